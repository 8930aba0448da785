package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user with a long toast that the track information could not be
 * retrieved.
 */
final class TrackInfoErrorTask implements Runnable {

    TrackInfoErrorTask(Audioplayer_1584034782_265d9ed3eb audioplayer) {
        owner = audioplayer;
    }
    @Override
    public final void run() {
        owner.removeDialog(3);
        // Use the Toast class to alert the user that the track information couldn't be retrieved
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1584034782_265d9ed3eb owner;

}
