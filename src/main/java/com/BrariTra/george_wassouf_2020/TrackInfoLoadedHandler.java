package com.BrariTra.george_wassouf_2020;

/**
 * When track info arrives, it swaps the waiting dialog (3) for the info dialog (2). A null info
 * clears artist, album and genre to empty strings instead of keeping stale values.
 */
final class TrackInfoLoadedHandler implements TrackInfoListener {
    TrackInfoLoadedHandler(final Audioplayer_1584034817_7adb369fa9 outerInstance,
            final AudioItem item) {
        this.outer = outerInstance;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo creditInfo) {
        outer.removeDialog(3);
        outer.cancelTrackInfoRequest();
        outer.itemName = item.name;

        if (creditInfo != null) {
            outer.artist = creditInfo.artist;
            outer.album = creditInfo.album;
            outer.genre = creditInfo.genre;
        } else
            outer.artist = (outer.album = outer.genre = "");

        outer.extra = "";

        outer.imageUrl = item.imageUrl;
        outer.updateTrackInfo();
        // infoReady is set only after updateTrackInfo, so the info dialog opens with the new
        // values.
        outer.infoReady = true;
        outer.resetTrackInfoDialog();
        outer.showDialog(2);
    }

    final Audioplayer_1584034817_7adb369fa9 outer;
    final AudioItem item;
}
