package com.BrariTra.george_wassouf_2020;

/**
 * Shows the track info dialog with only the item's title and url, all other fields blank.
 */
final class Audioplayer_1584034803_a751f0080f$18
	implements Runnable
{

	final Audioplayer_1584034803_a751f0080f this$0;
	final AudioItem val$audioItem;

	Audioplayer_1584034803_a751f0080f$18(Audioplayer_1584034803_a751f0080f audioplayer_1584034803_a751f0080f, AudioItem audioitem)
	{
		this$0 = audioplayer_1584034803_a751f0080f;
		val$audioItem = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		// The helper calls run before the info fields are set, unlike the metadata callback, which
		// sets the fields first.
		this$0.prepareTrackInfoDialog();
		this$0.infoTitle = val$audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoUrl = val$audioItem.url;
		this$0.updateTrackInfo();
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
