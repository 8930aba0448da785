/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034780_a7c4446e7a$19 implements Runnable
{
	final Audioplayer_1584034780_a7c4446e7a activity;

	Audioplayer_1584034780_a7c4446e7a$19(final Audioplayer_1584034780_a7c4446e7a activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
