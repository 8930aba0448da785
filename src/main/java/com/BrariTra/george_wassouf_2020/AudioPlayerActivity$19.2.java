package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class AudioPlayerActivity$19
	implements Runnable
{

	final AudioPlayerActivity activity;

	AudioPlayerActivity$19(AudioPlayerActivity albumdisplay)
	{
		activity = albumdisplay;
	}

	@Override
	public final void run()
	{
		// The dialog with id 3 is removed before the toast; the duration 1 is Toast.LENGTH_LONG.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
