/*
 * Runnable that fills the owner's track info from the item alone: title and URL come from the
 * item, and artist, album, year and comment are set to empty. After clearing and preparing the
 * info, it updates it, marks it ready, removes dialog 3 and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class AudioItemFallbackRunnable implements Runnable {

	final Audioplayer_1584034786_00dda2a561 owner;
	final AudioItem item;

	AudioItemFallbackRunnable(final Audioplayer_1584034786_00dda2a561 audioPlayerActivity, final AudioItem item) {
		this.owner = audioPlayerActivity;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.prepareTrackInfoDialog();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		owner.updateTrackInfo();
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}

}
