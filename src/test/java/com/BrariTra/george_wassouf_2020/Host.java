package com.BrariTra.george_wassouf_2020;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The host's part that Robolectric leaves to the caller: delivers what is posted to the main
 * thread, so that local broadcasts arrive.
 */
final class Host {
    private Host() {
    }

    static void run() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
