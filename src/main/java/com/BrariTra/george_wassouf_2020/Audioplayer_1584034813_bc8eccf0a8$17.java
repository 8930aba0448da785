/*
 * Receives fetched track details for one audio item, fills the owner's info fields from them, then
 * opens the track-info dialog.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034813_bc8eccf0a8$17 implements TrackInfoListener {

    final AudioItem item;

    Audioplayer_1584034813_bc8eccf0a8$17(Audioplayer_1584034813_bc8eccf0a8 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown. trackInfoReady is set only after the
        // track fields are updated.
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.infoUrl = item.url;
        // A null result still shows the dialog, with artist, album and genre blanked rather than
        // left over from the previous track.
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment field is always emptied, and title and URL come from the item rather than
        // the fetched details.
        owner.infoComment = "";
        owner.infoTitle = item.title;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }

    final Audioplayer_1584034813_bc8eccf0a8 owner;
}
