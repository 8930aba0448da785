/*
 * Passes the outcome of an AudioLoader load for one captured AudioItem to the player activity; on
 * error it stores the message only for codes -3 and -1.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034764_71b8131aac$16 implements AudioLoader.LoadListener {
    final Audioplayer_1584034764_71b8131aac activity;
    final AudioItem item;

    Audioplayer_1584034764_71b8131aac$16(Audioplayer_1584034764_71b8131aac activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(PlaybackProgress playbackProgress) {
        this.activity.onTrackLoaded(this.item, playbackProgress);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code is ignored, and errorMessage keeps its earlier value.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
