package com.BrariTra.george_wassouf_2020;

/**
 * Fills the player's info fields from the loaded metadata and then shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener
{
	final Audioplayer_1584034805_d72a9c78c0 player;
	final AudioItem item;

	TrackInfoCallback(Audioplayer_1584034805_d72a9c78c0 player, AudioItem  item) { this.player = player; this.item = item; }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        Audioplayer_1584034805_d72a9c78c0.access$5300(player);

        player.infoTitle = item.title;
        // With no metadata, artist, album and genre are cleared so values from the previous track
        // are not shown.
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

        Audioplayer_1584034805_d72a9c78c0.access$5100(player);

        // The flag is set only after all info fields are filled.
        player.showingTrackInfo = true;

        Audioplayer_1584034805_d72a9c78c0.access$5500(player);

        player.showDialog(2);
    }
}
