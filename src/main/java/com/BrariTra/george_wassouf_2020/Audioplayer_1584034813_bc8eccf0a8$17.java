package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034813_bc8eccf0a8$17 implements TrackInfoListener {

    final AudioItem item;

    Audioplayer_1584034813_bc8eccf0a8$17(Audioplayer_1584034813_bc8eccf0a8 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown. currentTrackInfoValid is set only after
        // the track fields and the media notification are updated.
        owner.removeDialog(3);
        owner.startDisplayTimeObservable();
        owner.trackUrl = item.url;
        if(trackinfo != null)
        {
            owner.artistImgUrl = trackinfo.artistImgUrl;
            owner.markupDescription = trackinfo.markupDescription;
            owner.otherInfo = trackinfo.otherInfo;
        } else
        {
            // With no track info, fields are blanked rather than kept, so values from the previous
            // track are not shown.
            owner.artistImgUrl = "";
            owner.markupDescription = "";
            owner.otherInfo = "";
        }
        owner.base64Pic = "";
        owner.albumName = item.album;
        owner.updateMediaNotification();
        owner.currentTrackInfoValid = true;
        owner.showNavButtonsIfNarrow();
        owner.showDialog(2);
    }

    final Audioplayer_1584034813_bc8eccf0a8 owner;
}
