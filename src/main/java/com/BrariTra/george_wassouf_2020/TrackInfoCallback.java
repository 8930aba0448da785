/*
 * Fills the activity's track-info fields from a lookup result for one item, then removes dialog 3
 * and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoCallback implements TrackInfoListener
{
	final Audioplayer_1584034775_be2aa5de0a activity;
    final AudioItem item;
    
	TrackInfoCallback(final Audioplayer_1584034775_be2aa5de0a activity,
					final AudioItem item)
	{
    	this.activity = activity;
    	this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		// Clearing comes before the assignments below so it cannot wipe the values they set.
		activity.clearTrackInfo();
		activity.infoTitle = this.item.title;
		// A null result leaves artist, album and genre empty rather than null; title and
		// description always come from the item.
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = this.item.description;
		// Fields are set before updateTrackInfo and the ready flag so the dialog shows complete
		// data.
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
