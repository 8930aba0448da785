/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying track info could not
 * be obtained.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final AudioplayerActivity owner;

	TrackInfoErrorRunnable(AudioplayerActivity activity)
	{
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
