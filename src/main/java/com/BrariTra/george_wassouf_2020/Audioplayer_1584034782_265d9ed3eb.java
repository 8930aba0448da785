/*
 * Configures AudioplayerActivity for one album, and the base class reads the values it returns.
 * These are the manager IntentService class, a prefix from that manager, the album id and display
 * name, the names of its JSON and cache files, and four string-array resource ids. The current
 * playlist is read and written only through static methods of the manager. The factory overrides
 * create named listener and task objects. Each is given this activity and, except for the error
 * task, the AudioItem it concerns.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034782_265d9ed3eb.
 */
public class Audioplayer_1584034782_265d9ed3eb extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return Audioplayer_1584034782_265d9ed3eb_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        // The action prefix is taken from the manager's static getPrefsName, returned unchanged.
        return Audioplayer_1584034782_265d9ed3eb_PlaylistManager.getPrefsName();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034782_265d9ed3eb_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Stored through the manager's static setter, so the playlist is held outside this
        // activity instance.
        Audioplayer_1584034782_265d9ed3eb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034782_265d9ed3eb";
    }

    @Override
    protected String getPlaylistName() {
        // Reads album_titles and returns index 8, the ninth entry; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[8];
    }

    @Override
    protected String getPlaylistFileName() {
        // Built from "audioplayer_", the id above and ".json"; the cache name below repeats the
        // stem with ".cache".
        return "audioplayer_1584034782_265d9ed3eb.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034782_265d9ed3eb.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034782_265d9ed3eb_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034782_265d9ed3eb_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034782_265d9ed3eb_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034782_265d9ed3eb_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // Each call builds a new TrackLoadListener tied to this activity and the given item.
        return new TrackLoadListener(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new TrackInfoReadyCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoResetTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // TrackInfoErrorTask is constructed with only this activity; no item is involved.
        return new TrackInfoErrorTask(this);
    }
}
