package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034813_bc8eccf0a8$18
    implements Runnable
{

    final AudioItem item;

    Audioplayer_1584034813_bc8eccf0a8$18(Audioplayer_1584034813_bc8eccf0a8 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Same result as a track-info load returning null, except the nav buttons are shown before
        // the fields are updated, not after.
        owner.removeDialog(3);
        owner.startDisplayTimeObservable();
        owner.showNavButtonsIfNarrow();
        owner.trackUrl = item.url;
        owner.artistImgUrl = "";
        owner.markupDescription = "";
        owner.otherInfo = "";
        owner.base64Pic = "";
        owner.albumName = item.album;
        owner.updateMediaNotification();
        owner.currentTrackInfoValid = true;
        owner.showDialog(2);
    }

    final Audioplayer_1584034813_bc8eccf0a8 owner;
}
