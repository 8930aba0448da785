/*
 * Returns constants and resource ids that configure AudioplayerActivity for a single album, and
 * passes the current playlist through to static methods of the album's own IntentService manager.
 * The id appears again inside both file-name literals, and the display name is read at run time
 * from the shared album_titles array. No listener or runnable factories are overridden here, so
 * the defaults from AudioplayerActivity apply.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034777_994b747ecd.
 */
public class Audioplayer_1584034777_994b747ecd extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // This class is the target of the static prefix, getter and setter calls below; all four
        // must agree.
        return Audioplayer_1584034777_994b747ecd_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034777_994b747ecd_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034777_994b747ecd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The value is stored by a static manager method, not in this object, so it remains
        // available after this activity is destroyed.
        Audioplayer_1584034777_994b747ecd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034777_994b747ecd";
    }

    @Override
    protected String getPlaylistName() {
        // Index 6 selects the seventh title; album_titles must have at least seven entries or
        // ArrayIndexOutOfBoundsException is thrown.
        return getResources().getStringArray(R.array.album_titles)[6];
    }

    @Override
    protected String getPlaylistFileName() {
        // Composed as "audioplayer_" + "1584034777_994b747ecd" + ".json"; the cache name below
        // uses the same stem.
        return "audioplayer_1584034777_994b747ecd.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034777_994b747ecd.cache";
    }

    @Override
    protected int getFilesArray() {
        // Only a resource id is returned here. The base class is responsible for reading the
        // array.
        return R.array.audioplayer_1584034777_994b747ecd_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034777_994b747ecd_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034777_994b747ecd_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034777_994b747ecd_track_types;
    }
}
