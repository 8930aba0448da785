/*
 * Fills the owner's track info fields from one AudioItem and an optional TrackInfo, then shows the
 * info dialog. A null TrackInfo leaves artist, album and genre empty, while title and URL still
 * come from the item.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034808_1442407329$17 implements TrackInfoListener
{
    final AudioItem item;
    final Audioplayer_1584034808_1442407329 owner;

    Audioplayer_1584034808_1442407329$17(final Audioplayer_1584034808_1442407329 enclosing, final AudioItem item1)
    {
        owner = enclosing;
        item = item1;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.infoTitle = item.title;
        if (trackinfo != null)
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
        owner.infoComment = "";
        owner.infoUrl = item.url;
        owner.updateTrackInfo();
        // prepareTrackInfoDialog and showDialog run only after every field is set and the ready
        // flag is true.
        owner.trackInfoReady = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
