/*
 * Tells AudioplayerActivity which album to play and where its data lives: it names
 * AudioplayerPlaylistManager as the IntentService and as the owner of the current playlist,
 * returns this album's id and file names, and gives the resource ids of its files, titles,
 * descriptions and track types arrays. Reads and writes of the current playlist go to static
 * manager methods, so the state lives outside any one activity instance. The four factory methods
 * each return a fresh callback bound to this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034770_99ea7b50e7.
 */
public class Audioplayer_1584034770_99ea7b50e7 extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return AudioplayerPlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        // The action prefix is whatever the manager's static getPrefix returns; this class adds
        // nothing to it.
        return AudioplayerPlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Delegates to a static setter, so the stored playlist does not belong to this activity
        // object and can be read after it is gone.
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034770_99ea7b50e7";
    }

    @Override
    protected String getPlaylistName() {
        // Takes entry 3, the fourth title; album_titles needs at least four entries or the lookup
        // throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[3];
    }

    @Override
    protected String getPlaylistFileName() {
        // The file names are formed from "audioplayer_", the id returned above, and an extension:
        // ".json" here, ".cache" below.
        return "audioplayer_1584034770_99ea7b50e7.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034770_99ea7b50e7.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034770_99ea7b50e7_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034770_99ea7b50e7_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034770_99ea7b50e7_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034770_99ea7b50e7_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // Returns a new load listener for the given item on every call; it keeps a reference to
        // this activity.
        return new Audioplayer_1584034770_99ea7b50e7$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034770_99ea7b50e7$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1584034770_99ea7b50e7$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // There is no item parameter here, so this runnable holds only this activity.
        return new Audioplayer_1584034770_99ea7b50e7$19(this);
    }
}
