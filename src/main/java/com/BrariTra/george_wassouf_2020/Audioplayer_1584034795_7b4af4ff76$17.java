/*
 * Fills the outer player's track-info fields from a TrackInfo result, then shows dialog 2 in place
 * of dialog 3.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034795_7b4af4ff76$17 implements TrackInfoListener {
    final Audioplayer_1584034795_7b4af4ff76 outer;
    final AudioItem item;

    Audioplayer_1584034795_7b4af4ff76$17(Audioplayer_1584034795_7b4af4ff76 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        // The title and description come from the item and the artist and album from the result,
        // while the comment is always blanked.
        this.outer.infoTitle = this.item.title;
        // A null trackInfo leaves artist and album empty, while the item's own title and
        // description still show.
        this.outer.infoArtist = trackInfo != null ? trackInfo.artist : "";
        this.outer.infoAlbum = trackInfo != null ? trackInfo.album : "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.updateTrackInfo();
        // The fields are filled and trackInfoReady is set before prepareTrackInfoDialog and
        // showDialog(2) run.
        this.outer.trackInfoReady = true;
        this.outer.prepareTrackInfoDialog();
        this.outer.showDialog(2);
    }
}
