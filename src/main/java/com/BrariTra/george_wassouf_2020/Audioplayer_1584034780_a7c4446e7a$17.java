/*
 * Handles a track-info result for the captured item. It dismisses dialog 3 and resets the
 * activity's info fields, takes title and description from the item and artist, album and year
 * from the result, then marks the info ready and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034780_a7c4446e7a$17 implements TrackInfoListener
{
	final Audioplayer_1584034780_a7c4446e7a activity;
	final AudioItem item;

	Audioplayer_1584034780_a7c4446e7a$17(final Audioplayer_1584034780_a7c4446e7a activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.infoTitle = this.item.title;
		// A null result gives empty strings for artist, album and year.
		if (trackInfo != null)
		{
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoYear = trackInfo.year;
		}
		else
		{
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoYear = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.description;
		this.activity.updateTrackInfo();
		this.activity.trackInfoReady = true;
		this.activity.prepareTrackInfoDialog();
		this.activity.showDialog(2);
	}
}
