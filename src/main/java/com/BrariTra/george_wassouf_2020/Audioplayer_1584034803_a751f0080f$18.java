/*
 * Does the same dialog switch as the track-info listener without any fetched info: it keeps only
 * the item's title and url and blanks the other fields. Here prepareTrackInfoDialog is called
 * before the fields are filled, not after.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034803_a751f0080f$18
	implements Runnable
{

	final Audioplayer_1584034803_a751f0080f activity;
	final AudioItem item;

	Audioplayer_1584034803_a751f0080f$18(Audioplayer_1584034803_a751f0080f activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.prepareTrackInfoDialog();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
