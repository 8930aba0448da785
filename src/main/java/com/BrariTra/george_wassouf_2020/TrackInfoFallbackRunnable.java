/*
 * Fills the outer player's track-info fields from the AudioItem alone: title and URL come from the
 * item, and artist, album, genre and comment are left empty. It then marks the info ready and
 * shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoFallbackRunnable implements Runnable {
    TrackInfoFallbackRunnable(final Audioplayer_1584034817_7adb369fa9 outerInstance,
            final AudioItem item) {
        this.outer = outerInstance;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        // The chained assignment sets infoGenre, infoAlbum and infoArtist to the same empty
        // string.
        outer.infoArtist = (outer.infoAlbum = outer.infoGenre = "");
        outer.infoComment = "";
        outer.infoUrl = item.url;
        outer.updateTrackInfo();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    final Audioplayer_1584034817_7adb369fa9 outer;
    final AudioItem item;
}
