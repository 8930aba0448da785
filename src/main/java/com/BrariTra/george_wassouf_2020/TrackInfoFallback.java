/*
 * Runnable that shows the track info dialog with only the item's title and URL filled in, and
 * artist, album, genre and comment empty.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoFallback implements Runnable
{
    final AudioItem item;
    final Audioplayer_1584034808_1442407329 owner;

    TrackInfoFallback(final Audioplayer_1584034808_1442407329 enclosing, final AudioItem item)
    {
        owner = enclosing;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // Unlike the TrackInfo listener, this calls prepareTrackInfoDialog right after
        // clearTrackInfo, before the fields below are assigned.
        owner.prepareTrackInfoDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        owner.updateTrackInfo();
        // trackInfoReady is set before showDialog so the dialog is built from the fields set above.
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
