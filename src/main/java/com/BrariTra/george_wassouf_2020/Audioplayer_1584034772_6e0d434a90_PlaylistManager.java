package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each request on the IntentService worker thread, one at a time, and reports results as
 * local broadcasts; the status is mirrored into private preferences so other components can read
 * it with readStatus.
 */
public class Audioplayer_1584034772_6e0d434a90_PlaylistManager extends IntentService {
    private static final String prefix = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034772_6e0d434a90.PlaylistManager.";
    private static final String PREFS_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034772_6e0d434a90.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.";
    // Actions
    public static final String ACTION_LOAD = prefix + "action.LOAD";
    public static final String ACTION_EXPAND = prefix + "action.EXPAND";
    public static final String ACTION_SAVE = prefix + "action.SAVE";
    public static final String ACTION_CANCEL = prefix + "action.CANCEL";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = prefix + "broadcast.ERROR";

    // Extras
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Preferences keys
    public static final String STATUS = "STATUS";

    // Volatile members: accessed by different threads
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL in onStartCommand on the main thread, read by the worker thread in
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The current Playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * Manager used to send the broadcasts.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1584034772_6e0d434a90_PlaylistManager() {
        super("Audioplayer_1584034772_6e0d434a90_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        // Create an Intent, with the target being this same class
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034772_6e0d434a90_PlaylistManager.class);

        // Add extras to the Intent
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check in loadPlaylist, so Playlists built through this method are
        // never treated as stale; the one-day default in onHandleIntent only applies when the
        // extra is absent.
        long maxAgeMillis = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        return intent;
    }

    /**
     * Load the Playlist identified by the file name.
     *
     * @param filename     the file name
     * @param maxAgeMillis the maximum age of the Playlist, in milliseconds
     * @return the Playlist, or null if the Playlist couldn't be loaded or is stale
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before loading so the time spent reading the file does not count toward
                // the Playlist's age.
                long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // Stop if loading was cancelled or failed.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Returns null without setting a status, so the status stays LOADING as set by
                    // onHandleIntent.
                    return playlist;
                }
                // Example: a timestamp of 90000000 ms and now 180000000 ms gives an age of
                // 90000000, which exceeds a one-day maximum of 86400000, so the result is STALE.
                long ageMillis = nowMillis - loader.timestamp;
                // A positive maximum age rejects Playlists that are too old.
                if ((maxAgeMillis > 0 ) &&
                        (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // The audio service is told before onHandleIntent broadcasts
                // BROADCAST_PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Read the last saved status.
     *
     * @param context a Context
     * @return the saved status, or UNKNOWN if none was saved.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS)) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getPrefix() {
        return prefix;
    }

    /**
     * Set the current Playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    private void savePlaylist(Playlist output, String filename) {
        if (output == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null here; broadcastError then leaves out the filename extra.
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field is reused for saving, so onDestroy checks for SAVING to avoid
        // cancelling a save in progress.
        loader = new Playlist.PlaylistLoader(output);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every status change is written synchronously to preferences, so readStatus in another
     * component sees it at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * Persist a status in the preferences.
     *
     * @param key   the Preference key
     * @param value the Preference value
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit blocks until the write is done, which is acceptable here because this
                // runs on the worker thread.
                editor.commit();
            }
        }
    }


    private void broadcastError(String filename, String playlistId) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(BROADCAST_ERROR);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status as it stands at the moment of the call, so callers set the error status
        // first.
        messageIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            messageIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(messageIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called by the system when the service is first created. Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Used to send the status broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*
     * Called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy() {
        // A running save is left to finish; only a pending or running load or expansion is
        // cancelled.
        if (status != PlaylistStatus.SAVING &&
                loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before validation, so even a rejected request passes through
                // it.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                if (filename == null ||
                        "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation takes precedence over a loaded result, so a Playlist loaded just
                // before a cancel is dropped and not made current.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (null != playlist) {
                        // A broadcast Intent indicating the playlist was loaded
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        // Add the category DEFAULT to the Intent.
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current Playlist is replaced only on success; NOT_LOADED and error
                        // paths keep the previous one.
                        currentPlaylist = playlist;
                        // Add the name of the Playlist file.
                        messageIntent.putExtra(EXTRA_FILENAME, filename);
                        // Add the Playlist's id to the Intent.
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        // Broadcasts the Intent.
                        broadcastManager.sendBroadcast(messageIntent);
                    }
                } else {
                    // A broadcast Intent indicating the playlist was not loaded
                    Intent messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    // Add the category DEFAULT to the Intent
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Add the status to the Intent
                    messageIntent.putExtra(EXTRA_STATUS, status.name());
                    // Add the name of the Playlist file to the Intent
                    messageIntent.putExtra(EXTRA_FILENAME, filename);
                    // Broadcasts the Intent.
                    broadcastManager.sendBroadcast(messageIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist output = null;
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // A missing resource id defaults to 0, which getStringArray rejects with
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
                boolean saveAfter = false;
                // A null filename passes this check, so saveAfter may be true with no name;
                // savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                // If cancelled, then don't expand the Playlist
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.name);
                        if (expander != null) {
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.album = playlist.album;
                            expander.artist = playlist.artist;
                            expander.artwork = playlist.artwork;
                            output = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // If the expansion was cancelled, keep the current Playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // If there is an expanded Playlist, replace the current Playlist with it.
                if (output != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Notify the audio service before any save operation.
                    AudioService.onPlaylistExpanded(output);
                    if (null != output) {
                        // A broadcast Intent indicating the playlist was expanded
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        // Add the category DEFAULT to the Intent.
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replace the current Playlist with the newly expanded Playlist.
                        currentPlaylist = output;
                        // Add the id of the expanded Playlist to the Intent.
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, output.id);

                        // Broadcasts the Intent.
                        broadcastManager.sendBroadcast(messageIntent);
                    }

                    // If requested, save the expanded Playlist.
                    if (saveAfter) {
                        // Runs on the same worker thread, so status moves from EXPANDED through
                        // SAVING to SAVED or ERROR_SAVING.
                        savePlaylist(output, filename);
                    }
                } else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Also set inside savePlaylist; it is only overwritten with ERROR_SAVING when the
                // Playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist output = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(output, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    // Called by the system every time a client explicitly starts the Service by calling Context.startService(Intent),
    // providing the arguments it supplied and a unique integer token representing the start request.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Handled here and not in onHandleIntent because requests are queued; doing it
                // here reaches a job that is already running on the worker thread.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service once the current request returns, discarding queued ones.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
