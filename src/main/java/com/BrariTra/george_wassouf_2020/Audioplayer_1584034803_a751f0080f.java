/*
 * Sets up AudioplayerActivity for one album by returning its manager IntentService class, an
 * action prefix from that manager, its id, display name, JSON and cache file names, and four
 * string-array resource ids. Reading or replacing the current playlist always goes through static
 * methods on the manager, so that state is not owned by the activity. The factory overrides give
 * the base class new listener and runnable objects, and each one holds this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034803_a751f0080f.
 */
public class Audioplayer_1584034803_a751f0080f extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // The same manager class is used by the static calls in the next three overrides; they
        // must stay aligned.
        return Audioplayer_1584034803_a751f0080f_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        // The action prefix comes straight from the manager's static getPrefsPrefix.
        return Audioplayer_1584034803_a751f0080f_PlaylistManager.getPrefsPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034803_a751f0080f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The playlist is handed to a static setter, so it is kept by the manager class rather
        // than this instance.
        Audioplayer_1584034803_a751f0080f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034803_a751f0080f";
    }

    @Override
    protected String getPlaylistName() {
        // Index 14 selects the fifteenth title; album_titles must hold at least fifteen entries or
        // this throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[14];
    }

    @Override
    protected String getPlaylistFileName() {
        // "audioplayer_" + id + ".json"; the cache name below is the same stem ending in ".cache".
        return "audioplayer_1584034803_a751f0080f.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034803_a751f0080f.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034803_a751f0080f_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034803_a751f0080f_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034803_a751f0080f_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034803_a751f0080f_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // A new listener is returned on every call, bound to this activity and the given item.
        return new Audioplayer_1584034803_a751f0080f$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034803_a751f0080f$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1584034803_a751f0080f$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // There is no item here, so the error runnable receives only this activity.
        return new Audioplayer_1584034803_a751f0080f$19(this);
    }
}
