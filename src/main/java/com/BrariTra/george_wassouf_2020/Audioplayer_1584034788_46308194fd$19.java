/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034788_46308194fd$19 implements Runnable {
final Audioplayer_1584034788_46308194fd activity;

Audioplayer_1584034788_46308194fd$19(Audioplayer_1584034788_46308194fd activity) {
this.activity = activity;
}

@Override
public final void run() {
activity.removeDialog(3);
// The activity is the context for the toast.
Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}

}
