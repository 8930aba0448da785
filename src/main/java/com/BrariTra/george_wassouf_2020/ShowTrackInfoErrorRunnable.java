/*
 * Runnable that dismisses the owner's dialog 3 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1584034810_a7f33da56a owner;

    ShowTrackInfoErrorRunnable(Audioplayer_1584034810_a7f33da56a app) {
        this.owner = app;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
