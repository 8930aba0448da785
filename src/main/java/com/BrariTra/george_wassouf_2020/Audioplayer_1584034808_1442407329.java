/*
 * Binds one album to the shared AudioplayerActivity by answering each of its hooks with
 * album-specific values: the playlist manager service and its static accessors, the album id and
 * name, the names of its playlist and cache files, and the ids of its four track arrays. Each of
 * the four create methods builds a new callback that keeps this activity and, except for the error
 * one, the item.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034808_1442407329.
 */
public class Audioplayer_1584034808_1442407329 extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return Audioplayer_1584034808_1442407329_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034808_1442407329_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034808_1442407329_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584034808_1442407329_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034808_1442407329";
    }

    @Override
    protected String getPlaylistName() {
        // Index 16 is this class's position in MainActivity.ALBUMS, the list that opens it, so
        // both stay in step with album_titles.
        return getResources().getStringArray(R.array.album_titles)[16];
    }

    @Override
    protected String getPlaylistFileName() {
        // The JSON and cache names are the class name in lower case plus an extension, for example
        // audioplayer_1584034808_1442407329.json.
        return "audioplayer_1584034808_1442407329.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034808_1442407329.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034808_1442407329_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034808_1442407329_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034808_1442407329_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034808_1442407329_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1584034808_1442407329$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034808_1442407329$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoFallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoErrorToast(this);
    }
}
