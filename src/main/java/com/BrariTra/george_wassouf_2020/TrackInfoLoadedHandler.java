/*
 * Applies a TrackInfo result to the outer player. It closes dialog 3 and clears the old fields,
 * takes the title and URL from the AudioItem and the artist, album and genre from the result, then
 * prepares and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoLoadedHandler implements TrackInfoListener {
    TrackInfoLoadedHandler(final Audioplayer_1584034817_7adb369fa9 outerInstance,
            final AudioItem item) {
        this.outer = outerInstance;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.infoTitle = item.title;

        // A null result still opens the dialog. The three metadata fields become empty strings, as
        // in TrackInfoFallbackRunnable.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else
            outer.infoArtist = (outer.infoAlbum = outer.infoGenre = "");

        outer.infoComment = "";

        outer.infoUrl = item.url;
        outer.updateTrackInfo();
        // trackInfoReady is set only after updateTrackInfo, so the info dialog opens with the new
        // values.
        outer.trackInfoReady = true;
        // Unlike TrackInfoFallbackRunnable, this prepares the dialog after the fields are filled
        // and trackInfoReady is set.
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }

    final Audioplayer_1584034817_7adb369fa9 outer;
    final AudioItem item;
}
