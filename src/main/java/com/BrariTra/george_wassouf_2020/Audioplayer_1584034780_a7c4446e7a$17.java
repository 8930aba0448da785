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
		// Dialog 3 is removed before the info dialog 2 is shown.
		this.activity.removeDialog(3);
		Audioplayer_1584034780_a7c4446e7a.access$5300(this.activity);
		this.activity.trackTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year left blank and only
		// the item's title and description filled in.
		if (trackInfo != null)
		{
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackAlbum = trackInfo.album;
			this.activity.trackYear = trackInfo.year;
		}
		else
		{
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackYear = "";
		}
		this.activity.trackComment = "";
		this.activity.trackDescription = this.item.description;
		Audioplayer_1584034780_a7c4446e7a.access$5100(this.activity);
		// Set before dialog 2 is shown, so the flag is already true when the dialog opens.
		this.activity.showingTrackInfo = true;
		Audioplayer_1584034780_a7c4446e7a.access$5500(this.activity);
		this.activity.showDialog(2);
	}
}
