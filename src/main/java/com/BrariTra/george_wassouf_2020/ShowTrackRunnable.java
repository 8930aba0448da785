/*
 * Shows the track info dialog for an item using only its title and url, with artist, album, genre
 * and comment left empty. Unlike the TrackInfoListener version, it prepares the dialog before
 * filling the fields.
 */
package com.BrariTra.george_wassouf_2020;

final class ShowTrackRunnable implements Runnable
{
	final Audioplayer_1584034805_d72a9c78c0 player;
	final AudioItem item;

	ShowTrackRunnable(Audioplayer_1584034805_d72a9c78c0 player, AudioItem  item) { this.player = player; this.item = item; }

	@Override
	public final void run()
	{
		player.removeDialog(3);
		player.clearTrackInfo();
		player.prepareTrackInfoDialog();

		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoUrl = item.url;

		player.updateTrackInfo();

		player.trackInfoReady = true;

		player.showDialog(2);
	}
}
