/*
 * Fills the player's track info fields from a finished lookup for one item, then shows the info
 * dialog. A null result leaves artist, album and genre empty, while the title and url always come
 * from the item.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034805_d72a9c78c0$17 implements TrackInfoListener
{
	final Audioplayer_1584034805_d72a9c78c0 player;
	final AudioItem item;

	Audioplayer_1584034805_d72a9c78c0$17(Audioplayer_1584034805_d72a9c78c0 player, AudioItem  item) { this.player = player; this.item = item; }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the collected fields.
        player.removeDialog(3);
        player.clearTrackInfo();

        player.infoTitle = item.title;
        if(trackInfo != null)
        {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        }
        else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }

        player.infoComment = "";
        player.infoUrl = item.url;

        player.updateTrackInfo();

        player.trackInfoReady = true;

        player.prepareTrackInfoDialog();

        player.showDialog(2);
    }
}
