/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast over the
 * activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034770_99ea7b50e7$19 implements Runnable {
    final Audioplayer_1584034770_99ea7b50e7 activity;

    Audioplayer_1584034770_99ea7b50e7$19(Audioplayer_1584034770_99ea7b50e7 activity) {
      this.activity = activity;
    }
    
    @Override
    public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
