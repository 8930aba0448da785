/*
 * Provides the album-specific values AudioplayerActivity works from: the manager service class, a
 * prefix obtained from it, the id, the display name, the storage file names and four string-array
 * resource ids. The current playlist is reached through the manager's static getLoadedPlaylist and
 * setLoadedPlaylist, so it is not state of this activity. The factory methods return per-item
 * listener and fallback objects and an item-free failure runnable, and each one holds this
 * activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034786_00dda2a561.
 */
public class Audioplayer_1584034786_00dda2a561 extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return Audioplayer_1584034786_00dda2a561_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        // The prefix comes from the manager's static getKeyPrefix and is passed through unchanged.
        return Audioplayer_1584034786_00dda2a561_PlaylistManager.getKeyPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034786_00dda2a561_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The playlist is passed to a static setter on the manager, so it can be read back without
        // this activity instance.
        Audioplayer_1584034786_00dda2a561_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034786_00dda2a561";
    }

    @Override
    protected String getPlaylistName() {
        // Index 9 gives the tenth title; album_titles needs ten or more entries, or this throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[9];
    }

    @Override
    protected String getPlaylistFileName() {
        // "audioplayer_" + id + ".json"; the cache name below keeps the same stem with ".cache",
        // and both must change if the id does.
        return "audioplayer_1584034786_00dda2a561.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034786_00dda2a561.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034786_00dda2a561_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034786_00dda2a561_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034786_00dda2a561_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034786_00dda2a561_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // A new AudioItemLoadListener is made per call, holding this activity and the item.
        return new AudioItemLoadListener(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new AudioItemTrackInfoListener(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioItemFallbackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The failure runnable receives only this activity, since this factory takes no item.
        return new TrackInfoFailureRunnable(this);
    }
}
