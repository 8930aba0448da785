/*
 * Fills in AudioplayerActivity's per-album hooks. PlaylistManager serves as both the IntentService
 * class and the static holder of the current playlist, through getPlaylist and setPlaylist, and
 * its static getPrefix gives the action prefix. The remaining overrides return this album's id,
 * title, file names and string-array resource ids. The four factory overrides create fresh
 * callback objects bound to this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034788_46308194fd.
 */
public class Audioplayer_1584034788_46308194fd extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // The same class appears in the three static calls below, so these four overrides must
        // name one manager.
        return PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return PlaylistManager.getPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Stores the playlist through PlaylistManager's static setter, outside this activity's own
        // state.
        PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034788_46308194fd";
    }

    @Override
    protected String getPlaylistName() {
        // Index 10 selects the eleventh entry of album_titles; fewer entries make this throw
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[10];
    }

    @Override
    protected String getPlaylistFileName() {
        // Formed as "audioplayer_" + id + ".json"; the cache file name below follows the same
        // pattern with ".cache".
        return "audioplayer_1584034788_46308194fd.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034788_46308194fd.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034788_46308194fd_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034788_46308194fd_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034788_46308194fd_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034788_46308194fd_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // Each call returns a new listener that keeps this activity and the item passed in.
        return new Audioplayer_1584034788_46308194fd$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034788_46308194fd$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1584034788_46308194fd$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // No AudioItem is available to this factory, so the runnable holds only this activity.
        return new Audioplayer_1584034788_46308194fd$19(this);
    }
}
