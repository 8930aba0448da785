/*
 * Passes the result of loading one audio item back to the outer player. A success hands over the
 * item and its progress, and on failure only two error types record a message.
 */
package com.BrariTra.george_wassouf_2020;

final class AudioItemCallback implements AudioLoader.LoadListener {
    AudioItemCallback(final Audioplayer_1584034817_7adb369fa9 outerInstance,
            final AudioItem item) {
        this.outer = outerInstance;
        this.item = item;
    }

    @Override
    public final void onLoaded(final PlaybackProgress progress) {
        outer.onTrackLoaded(item, progress);
    }

    @Override
    public final void onError(final String errorMsg, final int errorType) {
        // Error types other than -3 and -1 are dropped silently. For these two, the message is
        // only stored on the outer player, not shown.
        if (errorType == -3 || errorType == -1)
            outer.errorMessage = errorMsg;
    }

    final Audioplayer_1584034817_7adb369fa9 outer;
    final AudioItem item;
}
