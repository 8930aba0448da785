/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string when track info
 * cannot be obtained.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034764_71b8131aac$19 implements Runnable {
    final Audioplayer_1584034764_71b8131aac activity;

    Audioplayer_1584034764_71b8131aac$19(Audioplayer_1584034764_71b8131aac activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
