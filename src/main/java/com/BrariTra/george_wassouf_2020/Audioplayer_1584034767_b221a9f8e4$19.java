/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string in place of
 * track info.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034767_b221a9f8e4$19 implements Runnable
{
    final Audioplayer_1584034767_b221a9f8e4 activity;

    Audioplayer_1584034767_b221a9f8e4$19 (Audioplayer_1584034767_b221a9f8e4 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run ()
    {
        activity.removeDialog (3);
        Toast.makeText (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
    }
}
