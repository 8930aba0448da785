/*
 * Supplies AudioplayerActivity's hooks for one album. The manager class, its action prefix and its
 * current playlist come from Audioplayer_1584034751_f1edb855f0_PlaylistManager. The playlist id,
 * the playlist and cache file names and the four string-array resources are fixed values. The name
 * is entry 0 of album_titles. The file names must stay the same across runs, since the saved
 * playlist and cache state are read back from them.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034751_f1edb855f0.
 */
public class Audioplayer_1584034751_f1edb855f0 extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return Audioplayer_1584034751_f1edb855f0_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034751_f1edb855f0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034751_f1edb855f0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584034751_f1edb855f0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034751_f1edb855f0";
    }

    @Override
    protected String getPlaylistName() {
        return getResources().getStringArray(R.array.album_titles)[0];
    }

    @Override
    protected String getPlaylistFileName() {
        return "audioplayer_1584034751_f1edb855f0.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034751_f1edb855f0.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034751_f1edb855f0_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034751_f1edb855f0_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034751_f1edb855f0_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034751_f1edb855f0_track_types;
    }
}
