/*
 * Runnable that removes dialog 3 from the owner and shows a long toast with the
 * unable_to_get_track_info string, using the owner as the context.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {

	final Audioplayer_1584034786_00dda2a561 owner;

	TrackInfoFailureRunnable(final Audioplayer_1584034786_00dda2a561 audioPlayerActivity) {
		this.owner = audioPlayerActivity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
