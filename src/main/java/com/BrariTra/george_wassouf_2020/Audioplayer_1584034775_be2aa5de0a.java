/*
 * Binds AudioplayerActivity to one album by returning its manager IntentService, action prefix,
 * id, display name, file names and resource array ids. The current playlist goes through the
 * manager's static getCurrent and setCurrent, so it is held outside this activity. For each
 * AudioItem, the factory overrides create a load listener, a track-info listener and a fallback
 * runnable, and they also create an error runnable that needs no item. Each of these objects is
 * constructed with this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034775_be2aa5de0a.
 */
public class Audioplayer_1584034775_be2aa5de0a extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // Every other manager call in this class goes to the same class, so replacing it here
        // means replacing the static calls below too.
        return Audioplayer_1584034775_be2aa5de0a_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034775_be2aa5de0a_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034775_be2aa5de0a_PlaylistManager.getCurrent();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The playlist is handed to the manager's static setCurrent, so it is not stored in this
        // activity instance.
        Audioplayer_1584034775_be2aa5de0a_PlaylistManager.setCurrent(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034775_be2aa5de0a";
    }

    @Override
    protected String getPlaylistName() {
        // Picks index 5, the sixth title, from album_titles; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[5];
    }

    @Override
    protected String getPlaylistFileName() {
        // Stem "audioplayer_" + id; the playlist file ends in ".json" and the cache file below
        // ends in ".cache".
        return "audioplayer_1584034775_be2aa5de0a.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034775_be2aa5de0a.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034775_be2aa5de0a_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034775_be2aa5de0a_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034775_be2aa5de0a_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034775_be2aa5de0a_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // A fresh PlaybackLoadCallback is built on every call, holding this activity and the given
        // item.
        return new PlaybackLoadCallback(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoReadyRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Gets only the activity, because this factory receives no AudioItem.
        return new TrackInfoFailedRunnable(this);
    }
}
