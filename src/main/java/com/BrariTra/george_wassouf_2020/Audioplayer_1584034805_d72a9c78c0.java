/*
 * Gives the shared AudioplayerActivity what is specific to one album: the IntentService class and
 * static playlist accessors of its playlist manager, the album id, display name, file names and
 * track resource arrays. It also has factories for callbacks that are given this activity and, for
 * three of the four, the track item. Each override returns a constant or forwards one call, so the
 * class keeps no state.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034805_d72a9c78c0.
 */
public class Audioplayer_1584034805_d72a9c78c0 extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return Audioplayer_1584034805_d72a9c78c0_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034805_d72a9c78c0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        // Reads and writes both go through static methods of the manager class, so the activity
        // has no playlist field of its own.
        return Audioplayer_1584034805_d72a9c78c0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584034805_d72a9c78c0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034805_d72a9c78c0";
    }

    @Override
    protected String getPlaylistName() {
        // Index 15 pairs with this class's position in MainActivity.ALBUMS, whose rows show
        // album_titles in the same order; an album_titles array with fewer than 16 entries makes
        // this throw ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[15];
    }

    @Override
    protected String getPlaylistFileName() {
        return "audioplayer_1584034805_d72a9c78c0.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034805_d72a9c78c0.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034805_d72a9c78c0_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034805_d72a9c78c0_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034805_d72a9c78c0_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034805_d72a9c78c0_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        return new PlayerItemListener(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034805_d72a9c78c0$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowTrackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1584034805_d72a9c78c0$19(this);
    }
}
