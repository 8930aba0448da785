package com.BrariTra.george_wassouf_2020;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the tracks of the current playlist.
 */
public class AudioService extends Service {
    /** The playlist that playback runs through, as its PlaylistManager last loaded or expanded it. */
    static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
