package com.BrariTra.george_wassouf_2020;

/**
 * Forwards load progress for one item to the player. On error it keeps the message only for codes
 * -3 and -1, and ignores all other codes.
 */
final class TrackLoadListener implements AudioLoader.LoadListener {

    final AudioItem item;

    TrackLoadListener(Audioplayer_1584034782_265d9ed3eb audioplayer, AudioItem item) {
        this.owner = audioplayer;
        this.item = item;

    }

    @Override
    public final void onLoaded(PlaybackProgress progress) {
        // Pass the progress for this item on to the player
        owner.onTrackLoaded(item, progress);
    }

    @Override
    public final void onError(String message, int code) {
        // Keep the message when the code is -3 or -1
        if ((code == -3)
                || (code == -1)) {
            owner.errorMessage = message;
        }
    }

    final Audioplayer_1584034782_265d9ed3eb owner;
}
