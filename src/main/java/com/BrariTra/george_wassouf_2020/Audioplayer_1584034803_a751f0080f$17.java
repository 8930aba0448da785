/*
 * Fills the activity's track-info fields once info for an item arrives: it takes the title and url
 * from the item and the artist, album and genre from the result, blanking them when the result is
 * null and always blanking the comment. It then removes dialog 3, marks the info ready, prepares
 * the info dialog and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034803_a751f0080f$17
	implements TrackInfoListener
{

	final Audioplayer_1584034803_a751f0080f activity;
	final AudioItem item;

	Audioplayer_1584034803_a751f0080f$17(Audioplayer_1584034803_a751f0080f activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.infoTitle = item.title;
		if(trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
