/*
 * Listener that fills the activity's info fields from a TrackInfo, using the item's title and URL
 * and empty strings when the info is null, then removes dialog 3, marks the info ready, prepares
 * and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoHandler implements TrackInfoListener {

	final AudioplayerActivity owner;
	final AudioItem item;

	TrackInfoHandler(AudioplayerActivity activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo aTrackInfo) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		if (aTrackInfo != null) {
			owner.infoArtist = aTrackInfo.artist;
			owner.infoAlbum = aTrackInfo.album;
			owner.infoGenre = aTrackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoUrl = item.url;
		owner.updateTrackInfo();
		owner.trackInfoReady = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
