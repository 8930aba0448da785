/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * saved playlist file, EXPAND builds a fuller playlist from string-array resources on top of the
 * current one, and SAVE writes the current playlist out. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static readStatus helpers report
 * progress from any Context. Results leave as local broadcasts, and a loaded or expanded playlist
 * becomes the static currentPlaylist that EXPAND and SAVE read. CANCEL acts in onStartCommand on
 * the main thread, since the worker would reach it only after queued work.
 */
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

public class Audioplayer_1584034808_1442407329_PlaylistManager extends IntentService {
    /**
     * Shared prefix of the four ACTION_ strings, exposed by getActionPrefix so callers can match
     * them.
     */
    private static final String ACTION_PREFIX = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.";
    public static final String ACTION_LOAD = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.action.CANCEL";
    /**
     * Resource ids of parallel string arrays read by EXPAND; an id left at its default of 0 is not
     * a valid resource, so callers must supply all four.
     */
    public static final String EXTRA_FILES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
    /**
     * Only honoured when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Oldest acceptable age of a loaded playlist; onHandleIntent falls back to 86400000 ms, that
     * is 24 hours, when it is absent, and any value of 0 or less disables the check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
    /**
     * Private preferences file holding the last status under SHARED_PREF_STATUS, so it persists
     * across service instances.
     */
    private static final String SHARED_PREF_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034808_1442407329.PlaylistManager.broadcast.ERROR";
    /**
     * Static so it outlives each service instance; written by broadcastPlaylist and
     * setCurrentPlaylist, read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker; nothing resets it, so it
     * stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy cancel these tasks from the main thread while
     * the worker is using them.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;

    public Audioplayer_1584034808_1442407329_PlaylistManager() {
        super("Audioplayer_1584034808_1442407329_PlaylistManager");
    }

    /**
     * Reads the persisted status, giving UNKNOWN when the key is absent; a stored string that is
     * not an enum name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(SHARED_PREF_STATUS)) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, which makes loadPlaylist skip the age
     * check and accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034808_1442407329_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Returns the playlist only if the loader neither failed nor was cancelled and the file is
     * young enough; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING, or left
     * unchanged when the loader failed or was cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillSecs) {
        Playlist result = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Taken before load so the time spent loading does not add to the measured age.
                long now = System.currentTimeMillis();
                loadTask.load(this, filename);
                if (!loadTask.isCancelled() && !loadTask.hasFailed()) {
                    long loadTime = loadTask.timestamp;
                    long dt = now - loadTime;
                    // Example: a max age of 86400000 and a timestamp 3600000 ms before now give dt
                    // 3600000, within the limit, so FRESH; a timestamp in the future gives a
                    // negative dt and counts as STALE.
                    if (maxAgeMillSecs > 0 && (dt < 0 || dt > maxAgeMillSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    } else {
                        result = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent sends the
                        // LOADED broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must stay first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they work from
     * any component even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Writes the playlist through a PlaylistLoader wrapping it; a null playlist or a null or empty
     * filename ends at once with ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set before the loader is created so onDestroy leaves a save in progress alone.
        setStatus(PlaylistStatus.SAVING);
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask != null) {
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the preferences together, so readStatus callers see each change.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step or broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The current status name serves as the error reason; filename and playlistId are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it exists before any intent reaches onHandleIntent and the broadcast
        // helpers.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load is cancelled unless a save is in progress, since savePlaylist also runs through
        // loadTask; a pending or running expansion is always cancelled.
        if (!(status == PlaylistStatus.SAVING) && loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executed by the thread created by this Service
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, so a LOAD, EXPAND or SAVE blocks later intents until it
        // returns.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist pl = loadPlaylist(filename, maxAgeMillSecs);
                // Cancellation is checked after the load returns, so a playlist finished during a
                // cancel is discarded and reported as CANCELLED_LOADING.
                if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (pl != null) {
                    broadcastPlaylist(BROADCAST_PLAYLIST_LOADED, filename, pl);
                } else {
                    // The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still
                    // LOADING when the loader failed without throwing.
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(localIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current playlist, so a LOAD or setCurrentPlaylist must
                // have supplied one.
                Playlist firstPl = Audioplayer_1584034808_1442407329_PlaylistManager.currentPlaylist;
                if (firstPl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = firstPl.id;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off, but a null one does not, and then
                // savePlaylist reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist newPl = null;
                if (cancelled) {
                    // No return here: the expand result check below still runs
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, firstPl.id);
                } else if (firstPl != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander copies the current playlist's id, name, description,
                        // artwork and category, then adds tracks from the four parallel arrays.
                        expandTask = new Playlist.PlaylistExpander(firstPl.id, firstPl.name);
                        if (expandTask != null) {
                            expandTask.description = firstPl.description;
                            expandTask.artwork = firstPl.artwork;
                            expandTask.category = firstPl.category;
                            String[] tracks = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] track_type_strings = res.getStringArray(trackTypesResId);
                            newPl = expandTask.addTracks(tracks, titles, descriptions, track_type_strings).build();
                        }
                    }
                }
                // The main thread may cancel the expander during addTracks or build, so its own
                // state is checked as well as the cancelled flag.
                if (expandTask != null && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // Status becomes EXPANDED and AudioService is told before the broadcast, and
                // broadcastPlaylist also makes newPl the current playlist.
                if (newPl != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPl);
                    if (newPl != null) {
                        broadcastPlaylist(BROADCAST_PLAYLIST_EXPANDED, null, newPl);
                    }
                    // Saving moves the status on from EXPANDED to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(newPl, filename);
                        return;
                    }
                } else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current, which may be null before any load; savePlaylist then
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Sends nothing for a null playlist; otherwise sets currentPlaylist before sending, so a
     * receiver calling getCurrentPlaylist gets this playlist.
     */
    private void broadcastPlaylist(String playlistBroadcast, String filename, Playlist newPl) {
        if (newPl != null) {
            Intent localIntent = new Intent();
            localIntent.setAction(playlistBroadcast);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1584034808_1442407329_PlaylistManager.currentPlaylist = newPl;
            if (filename != null) {
                localIntent.putExtra(EXTRA_FILENAME, filename);
            }
            localIntent.putExtra(EXTRA_PLAYLIST_ID, newPl.id);
            broadcastManager.sendBroadcast(localIntent);
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach tasks the
     * worker is busy with.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                // Stops the service, which leads to onDestroy; the CANCEL intent is still handed
                // to super below, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
