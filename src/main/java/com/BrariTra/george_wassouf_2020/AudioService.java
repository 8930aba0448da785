package com.BrariTra.george_wassouf_2020;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays tracks with one MediaPlayer: a track's cached file when the cache has it, else its url.
 */
public class AudioService extends Service implements AudioLoader {
    /** The playlist that playback runs through, as its PlaylistManager last loaded or expanded it. */
    static volatile Playlist playlist;
    /** The cache the player's downloads go to, handed on by the player. */
    AudioCache cache;
    private MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        // Static and volatile, so a playlist set on one thread is seen by the others.
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public void load(AudioItem item, LoadListener listener) {
        // A cached file wins over the url. A null or empty source is reported as -3 without
        // touching the player.
        String source = ((cache != null) && cache.hasFile(item.url)) ? cache.getFilePath(item.url) : item.url;
        if ((source == null) || source.isEmpty()) {
            listener.onError(getString(R.string.no_playable_source, item.title), -3);
            return;
        }
        try {
            // MediaPlayer takes a data source only when idle, so it is reset before each track.
            player.reset();
            player.setDataSource(source);
            // Blocks the calling thread until ready, for a url too.
            player.prepare();
            player.start();
            listener.onLoaded(new PlaybackProgress(player.getCurrentPosition(), player.getDuration()));
        } catch (IOException | RuntimeException e) {
            listener.onError(getString(R.string.unable_to_play, item.title), -1);
        }
    }
}
