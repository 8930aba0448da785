/*
 * Runnable that shows dialog 2 for an item without track info: the title and description come from
 * the item, and the artist, album and comment are empty.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034795_7b4af4ff76$18 implements Runnable {
    final Audioplayer_1584034795_7b4af4ff76 outer;
    final AudioItem item;

    Audioplayer_1584034795_7b4af4ff76$18(Audioplayer_1584034795_7b4af4ff76 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        // Unlike the TrackInfoListener version, prepareTrackInfoDialog runs here before the fields
        // are filled and before trackInfoReady is set.
        this.outer.prepareTrackInfoDialog();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.updateTrackInfo();
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
