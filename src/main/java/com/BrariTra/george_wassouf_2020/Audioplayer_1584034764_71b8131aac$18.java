/*
 * Fills the player activity's track-info fields for one AudioItem without any TrackInfo: it keeps
 * the item's title and URL and blanks everything else, then closes dialog 3 and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034764_71b8131aac$18 implements Runnable {
    final Audioplayer_1584034764_71b8131aac activity;
    final AudioItem item;

    Audioplayer_1584034764_71b8131aac$18(Audioplayer_1584034764_71b8131aac activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // prepareTrackInfoDialog runs here before the fields are filled, while updateTrackInfo
        // runs after them.
        this.activity.prepareTrackInfoDialog();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
