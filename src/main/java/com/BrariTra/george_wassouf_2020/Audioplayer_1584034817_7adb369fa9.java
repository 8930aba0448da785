/*
 * Configures the shared AudioplayerActivity for one album, the last of the twenty that
 * MainActivity lists. Playlist management goes to the service class and static methods of
 * Audioplayer_Module_PlaylistManager. The remaining hooks return this album's id, name, file
 * names, track array ids and new callbacks bound to this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034817_7adb369fa9.
 */
public class Audioplayer_1584034817_7adb369fa9 extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        return Audioplayer_Module_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        // This manager exposes its prefix as actionPrefix(), not getActionPrefix().
        return Audioplayer_Module_PlaylistManager.actionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_Module_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_Module_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034817_7adb369fa9";
    }

    @Override
    protected String getPlaylistName() {
        // Index 19 is the final entry of MainActivity.ALBUMS, so album_titles needs at least 20
        // titles or this throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[19];
    }

    @Override
    protected String getPlaylistFileName() {
        // Both file names are this class's name in lower case plus .json or .cache.
        return "audioplayer_1584034817_7adb369fa9.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034817_7adb369fa9.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034817_7adb369fa9_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034817_7adb369fa9_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034817_7adb369fa9_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034817_7adb369fa9_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        return new AudioItemCallback(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new TrackInfoLoadedHandler(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoFallbackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Only the error callback is built without an item.
        return new Audioplayer_1584034817_7adb369fa9$19(this);
    }
}
