/*
 * Shows the track-info dialog for one item using only its title and description, with artist,
 * album, genre and comment left empty.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoReadyRunnable implements Runnable
{
	final Audioplayer_1584034775_be2aa5de0a activity;
    final AudioItem item;
    
	TrackInfoReadyRunnable(final Audioplayer_1584034775_be2aa5de0a activity,
						final AudioItem item)
	{
    	this.activity = activity;
    	this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearTrackInfo();
		// Unlike the lookup callback, the dialog is prepared here before the fields are filled.
		activity.prepareTrackInfoDialog();
		activity.infoTitle = this.item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = this.item.description;
		activity.updateTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
