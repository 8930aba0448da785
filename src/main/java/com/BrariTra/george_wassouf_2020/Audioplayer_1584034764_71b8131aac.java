/*
 * Supplies the per-album settings that AudioplayerActivity works from: the IntentService class
 * that manages the playlist, the action prefix, the playlist id and display name, the names of the
 * JSON and cache files, and the resource ids of four string arrays. The current playlist is not
 * stored in this activity. It is read and written only through static methods of the manager
 * class, so it can be reached without an activity instance. The last four overrides build callback
 * objects, and each one is given this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034764_71b8131aac.
 */
public class Audioplayer_1584034764_71b8131aac extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // The return type limits this to IntentService subclasses; this value and the prefix,
        // getter and setter below all refer to the same manager class.
        return Audioplayer_1584034764_71b8131aac_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034764_71b8131aac_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034764_71b8131aac_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The value is passed straight to the manager's static setter, so a later
        // getCurrentPlaylist call on any instance of this activity reads it back.
        Audioplayer_1584034764_71b8131aac_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034764_71b8131aac";
    }

    @Override
    protected String getPlaylistName() {
        // Loads the whole album_titles array on each call and takes index 1, the second entry; if
        // the array has fewer than two entries this throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[1];
    }

    @Override
    protected String getPlaylistFileName() {
        // Built as "audioplayer_" plus the id from getPlaylistId plus ".json", and the cache name
        // below uses ".cache". Both are literals, so changing the id means editing all three
        // strings.
        return "audioplayer_1584034764_71b8131aac.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034764_71b8131aac.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034764_71b8131aac_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034764_71b8131aac_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034764_71b8131aac_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034764_71b8131aac_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // Each call makes a new listener that holds this activity and the given item; nothing is
        // reused between calls.
        return new Audioplayer_1584034764_71b8131aac$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034764_71b8131aac$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1584034764_71b8131aac$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Unlike the other three factories, this one receives no AudioItem, so the runnable it
        // returns holds only the activity.
        return new Audioplayer_1584034764_71b8131aac$19(this);
    }
}
