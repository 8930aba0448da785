package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034780_a7c4446e7a$18 implements Runnable
{
	final Audioplayer_1584034780_a7c4446e7a activity;
	final AudioItem item;

	Audioplayer_1584034780_a7c4446e7a$18(final Audioplayer_1584034780_a7c4446e7a activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Used when no track info is available: same dialog as with track info, but artist, album
		// and year stay blank.
		this.activity.removeDialog(3);
		Audioplayer_1584034780_a7c4446e7a.access$5300(this.activity);
		Audioplayer_1584034780_a7c4446e7a.access$5500(this.activity);
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackYear = "";
		this.activity.trackComment = "";
		this.activity.trackDescription = this.item.description;
		Audioplayer_1584034780_a7c4446e7a.access$5100(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
