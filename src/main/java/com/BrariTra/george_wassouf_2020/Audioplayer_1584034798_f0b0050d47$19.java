/*
 * A Runnable that, when run, removes dialog 3 of the owning activity and shows a long toast saying
 * the track info could not be obtained.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034798_f0b0050d47$19 implements Runnable {

	Audioplayer_1584034798_f0b0050d47$19(final Audioplayer_1584034798_f0b0050d47 thisActivity) {
		this.owner = thisActivity;
	}
	
	final Audioplayer_1584034798_f0b0050d47 owner;
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();			
	}
}
