/*
 * Fills the activity's track-info fields for one AudioItem when its track info arrives, then
 * removes dialog 3 and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034767_b221a9f8e4$17 implements TrackInfoListener
{
    final Audioplayer_1584034767_b221a9f8e4 activity;
    final AudioItem item;

    Audioplayer_1584034767_b221a9f8e4$17 (Audioplayer_1584034767_b221a9f8e4 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackInfo)
    {
        activity.removeDialog (3);

        activity.clearTrackInfo ();
        // Title and description always come from the item, and the comment is always cleared.
        activity.infoTitle = item.title;
        // With no track info the artist and album fields are cleared so values from an
        // earlier item are not shown.
        if (trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
        }
        else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo ();
        // trackInfoReady is set only after updateTrackInfo has run with the new fields, and before
        // the dialog is prepared and shown.
        activity.trackInfoReady = true;
        activity.prepareTrackInfoDialog ();
        activity.showDialog (2);
    }
}
