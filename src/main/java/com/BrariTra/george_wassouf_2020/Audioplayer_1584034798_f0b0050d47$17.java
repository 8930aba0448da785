package com.BrariTra.george_wassouf_2020;

/**
 * Receives the track info of an audio item and shows it in the track info dialog.
 */
final class Audioplayer_1584034798_f0b0050d47$17 implements TrackInfoListener {
	
	/**
	 * The activity and item are fixed at construction; the listener always reports on that item.
	 */
	Audioplayer_1584034798_f0b0050d47$17(final Audioplayer_1584034798_f0b0050d47 thisActivity, final AudioItem item) {
		this.owner = thisActivity;
		this.item = item;
	}
	
	final Audioplayer_1584034798_f0b0050d47 owner;
	final AudioItem item;
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed and dialog 2 shown with the new fields; updateTrackInfo must run
		// after the fields are set.
		owner.removeDialog(3);
		// Clearing runs before any field is set, so fields this listener never assigns, such as
		// genre and url, keep what clearTrackInfo leaves.
		owner.clearTrackInfo();
		
		owner.infoTitle = item.title;
		
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			// With no track info the dialog still opens, showing empty strings rather than values
			// from an earlier item.
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		// The description comes from the item, so it is filled even when trackInfo is null.
		owner.infoDescription = item.description;
		
		owner.updateTrackInfo();
		
		owner.trackInfoReady = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
