package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Audioplayer_1584034803_a751f0080f$19
	implements Runnable
{

	final Audioplayer_1584034803_a751f0080f this$0;

	Audioplayer_1584034803_a751f0080f$19(Audioplayer_1584034803_a751f0080f audioplayer_1584034803_a751f0080f)
	{
		this$0 = audioplayer_1584034803_a751f0080f;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
