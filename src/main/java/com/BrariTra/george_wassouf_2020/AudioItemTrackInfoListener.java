/*
 * Receives metadata for one item and copies it onto the owner. Title and URL always come from the
 * item; artist, album and year come from the track info, or become empty when it is null; comment
 * is always cleared. It then updates the info, flags it ready and prepares the dialog before
 * showing dialog 2, having first removed dialog 3.
 */
package com.BrariTra.george_wassouf_2020;

final class AudioItemTrackInfoListener implements TrackInfoListener {

	final Audioplayer_1584034786_00dda2a561 owner;
	final AudioItem item;

	AudioItemTrackInfoListener(final Audioplayer_1584034786_00dda2a561 audioPlayerActivity, final AudioItem item) {
		this.owner = audioPlayerActivity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoUrl = item.url;
		owner.updateTrackInfo();
		owner.trackInfoReady = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}

}
