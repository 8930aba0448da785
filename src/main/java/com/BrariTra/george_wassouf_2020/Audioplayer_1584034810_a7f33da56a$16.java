/*
 * Load listener bound to one AudioItem: a successful load passes that item and its
 * PlaybackProgress to the owner's onTrackLoaded, and an error may store its message in the owner's
 * errorMessage.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034810_a7f33da56a$16 implements AudioLoader.LoadListener {
    Audioplayer_1584034810_a7f33da56a$16(Audioplayer_1584034810_a7f33da56a app, AudioItem item) {
        this.owner = app;
        this.item = item;
    }

    @Override
    public final void onLoaded(PlaybackProgress result) {
        owner.onTrackLoaded(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only the messages for codes -3 and -1 are kept
        if (code == -3 || code == -1) {
            owner.errorMessage = message;
        }
    }

    final Audioplayer_1584034810_a7f33da56a owner;
    final AudioItem item;
}
