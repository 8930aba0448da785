/*
 * Load listener for one item: a successful load passes that item and its playback progress to the
 * outer player's onTrackLoaded, while errors can only set the outer player's error message.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034795_7b4af4ff76$16 implements AudioLoader.LoadListener {
    final Audioplayer_1584034795_7b4af4ff76 outer;
    final AudioItem item;

    Audioplayer_1584034795_7b4af4ff76$16(Audioplayer_1584034795_7b4af4ff76 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(PlaybackProgress progress) {
        this.outer.onTrackLoaded(this.item, progress);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message; other codes are ignored.
        if (code == -3 || code == -1) {
            this.outer.errorMessage = message;
        }
    }
}
