/*
 * Handles a failed track-info fetch by removing dialog 3 and showing a long toast; the activity's
 * stored track-info fields are left unchanged.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable
{
	final Audioplayer_1584034775_be2aa5de0a activity;
    
	TrackInfoFailedRunnable(final Audioplayer_1584034775_be2aa5de0a activity)
	{
    	this.activity = activity;
	}
 	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
	}
}
