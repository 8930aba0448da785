/*
 * Fills the activity's info fields with only the item's title and URL, leaving the rest empty,
 * then marks the info ready and swaps dialog 3 for dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoRunnable implements Runnable {

	final AudioplayerActivity owner;
	final AudioItem item;

	TrackInfoRunnable(AudioplayerActivity activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// Unlike TrackInfoHandler, the dialog is prepared before the fields are set.
		owner.prepareTrackInfoDialog();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		owner.updateTrackInfo();
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
