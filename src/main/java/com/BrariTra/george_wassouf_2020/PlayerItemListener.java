/*
 * Passes a finished load of one item to the player's onTrackLoaded. On error it records the
 * message only for codes -1 and -3; other codes are ignored, and the player's stored message is
 * kept.
 */
package com.BrariTra.george_wassouf_2020;

final class PlayerItemListener implements AudioLoader.LoadListener
{
	final Audioplayer_1584034805_d72a9c78c0 player;
	final AudioItem item;

	PlayerItemListener(Audioplayer_1584034805_d72a9c78c0 player, AudioItem item) { this.player = player; this.item = item; }

	@Override public final void onLoaded(PlaybackProgress playbackProgress) { player.onTrackLoaded(item, playbackProgress); }

	@Override public final void onError(String errorMsg, int errorCode)
	{
		switch(errorCode)
		{
			case - 1: // drop through
			case - 3:
				player.errorMessage = errorMsg;
		}
	}
}
