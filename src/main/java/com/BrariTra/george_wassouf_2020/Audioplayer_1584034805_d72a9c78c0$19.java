/*
 * Removes dialog 3 on the player and tells the user, in a long toast, that track info could not be
 * obtained.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034805_d72a9c78c0$19 implements Runnable
{
	final Audioplayer_1584034805_d72a9c78c0 player;

	Audioplayer_1584034805_d72a9c78c0$19(Audioplayer_1584034805_d72a9c78c0 player) { this.player = player; }

	@Override public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
