/*
 * Supplies one album's configuration to AudioplayerActivity: the manager IntentService class and
 * its action prefix, and the current playlist, which is kept through the manager's static getter
 * and setter. It also returns the id, display name, JSON and cache file names, and four
 * string-array resource ids. The four factory overrides give the base class callbacks for loading
 * an item, for receiving track information, for the fallback case and for the error case. Each
 * callback is bound to this activity.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;

/**
 * The player of the album 1584034780_a7c4446e7a.
 */
public class Audioplayer_1584034780_a7c4446e7a extends AudioplayerActivity {
    @Override
    protected Class<? extends IntentService> getPlaylistManager() {
        // Names the manager service; the prefix, getter and setter below call static methods on
        // this same class.
        return Audioplayer_1584034780_a7c4446e7a_PlaylistManager.class;
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1584034780_a7c4446e7a_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1584034780_a7c4446e7a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Because the setter is static, the stored playlist is shared through the manager class
        // instead of living in this activity.
        Audioplayer_1584034780_a7c4446e7a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected String getPlaylistId() {
        return "1584034780_a7c4446e7a";
    }

    @Override
    protected String getPlaylistName() {
        // Index 7 is the eighth title. If album_titles has fewer than eight entries, this throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.album_titles)[7];
    }

    @Override
    protected String getPlaylistFileName() {
        // "audioplayer_" + id + ".json", matching the ".cache" name below; both repeat the id
        // literal returned above.
        return "audioplayer_1584034780_a7c4446e7a.json";
    }

    @Override
    protected String getCacheFileName() {
        return "audioplayer_1584034780_a7c4446e7a.cache";
    }

    @Override
    protected int getFilesArray() {
        return R.array.audioplayer_1584034780_a7c4446e7a_files;
    }

    @Override
    protected int getTitlesArray() {
        return R.array.audioplayer_1584034780_a7c4446e7a_titles;
    }

    @Override
    protected int getDescriptionsArray() {
        return R.array.audioplayer_1584034780_a7c4446e7a_descriptions;
    }

    @Override
    protected int getTrackTypesArray() {
        return R.array.audioplayer_1584034780_a7c4446e7a_track_types;
    }

    @Override
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        // Creates a new listener on every call; it holds this activity and the item whose load it
        // reports on.
        return new Audioplayer_1584034780_a7c4446e7a$16(this, item);
    }

    @Override
    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new Audioplayer_1584034780_a7c4446e7a$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1584034780_a7c4446e7a$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error runnable gets only this activity, as no item is passed in.
        return new Audioplayer_1584034780_a7c4446e7a$19(this);
    }
}
