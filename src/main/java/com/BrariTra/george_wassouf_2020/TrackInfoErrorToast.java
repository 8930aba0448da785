/*
 * Runnable that removes dialog 3 of the owning player and shows a long toast saying the track info
 * could not be fetched.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
    final Audioplayer_1584034808_1442407329 owner;

    TrackInfoErrorToast(final Audioplayer_1584034808_1442407329 enclosing)
    {
        owner = enclosing;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
