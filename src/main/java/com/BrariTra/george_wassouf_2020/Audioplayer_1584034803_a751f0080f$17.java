package com.BrariTra.george_wassouf_2020;

/**
 * Shows the track info dialog once the metadata for one audio item arrives.
 */
final class Audioplayer_1584034803_a751f0080f$17
	implements TrackInfoListener
{

	final Audioplayer_1584034803_a751f0080f this$0;
	final AudioItem val$audioItem;

	Audioplayer_1584034803_a751f0080f$17(Audioplayer_1584034803_a751f0080f audioplayer_1584034803_a751f0080f, AudioItem audioitem)
	{
		this$0 = audioplayer_1584034803_a751f0080f;
		val$audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// The dialog with id 3 is removed before dialog 2 is shown, so the two are never open at
		// once.
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.infoTitle = val$audioItem.title;
		if(trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else
		{
			// Fields are blanked when no metadata came back, so values from an earlier track never
			// appear.
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoUrl = val$audioItem.url;
		this$0.updateTrackInfo();
		this$0.trackInfoReady = true;
		this$0.prepareTrackInfoDialog();
		this$0.showDialog(2);
	}
}
