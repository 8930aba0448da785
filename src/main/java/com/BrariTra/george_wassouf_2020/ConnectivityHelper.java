package com.BrariTra.george_wassouf_2020;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public final class ConnectivityHelper {
    /** The application context, handed on by AudioCacheService when it is created. */
    static Context context;

    private ConnectivityHelper() {
    }

    public static boolean isConnected() {
        // Until the context is set, the device counts as offline rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network means offline; a network that is known but still connecting also
        // counts as offline.
        return (network != null) && network.isConnected();
    }
}
