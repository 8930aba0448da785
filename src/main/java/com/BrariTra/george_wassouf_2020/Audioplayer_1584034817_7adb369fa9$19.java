/*
 * Closes the outer player's dialog 3 and shows a long toast saying the track info could not be
 * obtained. It runs as a Runnable.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034817_7adb369fa9$19 implements Runnable {
    Audioplayer_1584034817_7adb369fa9$19(final Audioplayer_1584034817_7adb369fa9 outerInstance) {
        this.outer = outerInstance;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1584034817_7adb369fa9 outer;
}
