/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched, in the
 * activity's context.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034803_a751f0080f$19
	implements Runnable
{

	final Audioplayer_1584034803_a751f0080f activity;

	Audioplayer_1584034803_a751f0080f$19(Audioplayer_1584034803_a751f0080f activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
