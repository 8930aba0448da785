/*
 * Shows the track-info dialog for one audio item without fetched details, filling only URL and
 * title and blanking the rest.
 */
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
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // Unlike the fetched-details path, the dialog is prepared before the fields are set.
        owner.prepareTrackInfoDialog();
        owner.infoUrl = item.url;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoTitle = item.title;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1584034813_bc8eccf0a8 owner;
}
