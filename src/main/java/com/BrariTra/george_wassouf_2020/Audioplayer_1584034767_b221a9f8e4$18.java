/*
 * Shows the track-info dialog for one item using only its own title and description, with artist,
 * album and comment cleared.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034767_b221a9f8e4$18 implements Runnable
{
    final Audioplayer_1584034767_b221a9f8e4 activity;
    final AudioItem item;

    Audioplayer_1584034767_b221a9f8e4$18 (Audioplayer_1584034767_b221a9f8e4 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run ()
    {
        activity.removeDialog (3);
        activity.clearTrackInfo ();
        // Unlike the track-info listener, this prepares the dialog before the fields are filled.
        activity.prepareTrackInfoDialog ();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo ();
        activity.trackInfoReady = true;
        activity.showDialog (2);
    }
}
