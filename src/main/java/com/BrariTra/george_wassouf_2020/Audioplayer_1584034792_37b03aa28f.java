/*
 * Returns one album's configuration to AudioplayerActivity: its own IntentService manager, an
 * action prefix taken from that manager, and its id, display name, file names and four
 * string-array resource ids. The current playlist is read and stored only through static methods
 * of the manager, not in this activity. No listener or runnable factories are overridden, so those
 * come unchanged from AudioplayerActivity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034792_37b03aa28f.
 */
public class Audioplayer_1584034792_37b03aa28f extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // The manager named here is also the target of the static calls in the next three
        // overrides; keep them consistent.
        return Audioplayer_1584034792_37b03aa28f_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        // The action prefix is the value of the manager's static getNamePrefix, unchanged.
        return Audioplayer_1584034792_37b03aa28f_PlaylistManager.getNamePrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034792_37b03aa28f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // A static setter holds the playlist, so it is shared through the manager class rather
        // than this instance.
        Audioplayer_1584034792_37b03aa28f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034792_37b03aa28f";
    }

    @Override
    protected String getPlaylistName() {
        // Index 11 is the twelfth title; album_titles must have at least twelve entries, or this
        // throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[11];
    }

    @Override
    protected String getPlaylistFileName() {
        // "audioplayer_" + id + ".json"; the ".cache" name below shares the stem, so all three
        // literals must change together.
        return "audioplayer_1584034792_37b03aa28f.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034792_37b03aa28f.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034792_37b03aa28f_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034792_37b03aa28f_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034792_37b03aa28f_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034792_37b03aa28f_track_types;
    }
}
