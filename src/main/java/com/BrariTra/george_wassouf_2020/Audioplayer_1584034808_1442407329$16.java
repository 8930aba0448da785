/*
 * Receives AudioLoader results for one AudioItem and forwards them to the owning player; a
 * successful load passes the item and its progress to onTrackLoaded.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034808_1442407329$16 implements AudioLoader.LoadListener
{
    final AudioItem item;
    final Audioplayer_1584034808_1442407329 owner;

    Audioplayer_1584034808_1442407329$16(final Audioplayer_1584034808_1442407329 enclosing, final AudioItem item)
    {
        this.owner = enclosing;
        this.item = item;
    }

    @Override
    public final void onLoaded(final PlaybackProgress progress)
    {
        this.owner.onTrackLoaded(this.item, progress);
    }

    @Override
    public final void onError(final String message, final int code)
    {
        // Only codes -3 and -1 store the message on the owner; other codes are ignored.
        if (code == -3 || code == -1){
            this.owner.errorMessage = message;
        }
    } 
}
