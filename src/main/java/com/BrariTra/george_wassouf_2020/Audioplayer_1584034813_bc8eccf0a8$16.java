/*
 * Reports the result of loading one audio item back to the owning player: success passes the item
 * and its progress to the owner, and some errors store their message there.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034813_bc8eccf0a8$16 implements AudioLoader.LoadListener {

    final AudioItem item;

    Audioplayer_1584034813_bc8eccf0a8$16(Audioplayer_1584034813_bc8eccf0a8 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(PlaybackProgress playbackprogress)
    {
        owner.onTrackLoaded(item, playbackprogress);
    }

    @Override
    public final void onError(String message, final int code)
    {
        // Any other error code is ignored.
        if(code == -3 || code == -1)
        {
            owner.errorMessage = message;
        }
    }

    final Audioplayer_1584034813_bc8eccf0a8 owner;
}
