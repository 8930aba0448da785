/*
 * Runnable for when track info cannot be fetched; the outer player serves as the toast's Context,
 * and the text comes from the unable_to_get_track_info string resource.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034795_7b4af4ff76$19 implements Runnable {
    final Audioplayer_1584034795_7b4af4ff76 outer;

    Audioplayer_1584034795_7b4af4ff76$19(Audioplayer_1584034795_7b4af4ff76 outer) {
        this.outer = outer;
    }

    /**
     * Failure path: closes dialog 3 and shows a long toast.
     */
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
