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
 * Manages loading, saving and expansion of playlists, through actions passed
 * as Intents to onHandleIntent(). Also records the status of the playlist it
 * is dealing with via Shared Preferences
 * Interruptable by calling its CANCEL action
 */
public class Audioplayer_1584034810_a7f33da56a_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist survives between intents and service instances; a load replaces it
     * and an expansion replaces it with the expanded copy, and a save writes whatever it holds.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Kept in memory for onDestroy() and broadcastError(), and mirrored into shared preferences by
     * setStatus() so the static query methods can read it without an instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set from onStartCommand() on the caller's thread and read on the worker thread, hence
     * volatile; once set it is never cleared, so later expansions handled by this instance report
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1584034810_a7f33da56a_PlaylistManager() {
        super("Audioplayer_1584034810_a7f33da56a_PlaylistManager");
    }


    ///////////////////// CLASS METHODS //////////////////////////

    /**
     * Creates an intent that, when passed to startService(), will load a
     * playlist matching the given playlist file.
     *
     * @return the newly created intent
     */
    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1584034810_a7f33da56a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFile);
        // A maximum age of 0 turns off the staleness check, so a file loaded through this intent
        // is never reported as STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the given playlist file, deserialising it into an
     * object
     *
     * @param playlistFile the playlist file
     * @param maxAgeMilliSecs the maximum time elapsed since the playlist was
     *                      created, before it will be discarded instead of
     *                      loaded (use 0 to ignore this check).
     * @return the loaded playlist, or null if it could not be loaded
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeMilliSecs) {
        Playlist newPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long beforeRead = System.currentTimeMillis();
                loader.load(this, playlistFile);
                if (!loader.isCancelled() && !loader.hasFailed()) { // neither cancelled nor failed
                    // Age is measured from just before reading, so read time is not counted.
                    // Example: createdOn 1000, read started at 5000, age 4000 ms. A createdOn
                    // later than the read start gives a negative age, which counts as
                    // undetermined.
                    long playlistAgeMilliSecs = beforeRead - loader.timestamp;
                    if ((maxAgeMilliSecs>0) &&
                                ((playlistAgeMilliSecs < 0) ||  // playlist age not determined
                                (playlistAgeMilliSecs > maxAgeMilliSecs))) { // playlist too old
                        // A stale playlist returns null with no broadcast from here; the caller
                        // then sends PLAYLIST_NOT_LOADED carrying the STALE status.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before currentPlaylist is replaced and before
                        // PLAYLIST_LOADED goes out, both of which happen in onHandleIntent().
                        AudioService.onPlaylistLoaded(newPlaylist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other I/O failures so listeners can tell
                // "nothing saved yet" from a failed read.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Reads the status, saved in SharePrefs by the last Playlist
     * load, expansion or save.
     *
     * @return The status, or UNKNOWN if no status has been saved
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                cw.getSharedPreferences(PLAYLIST_MANAGER_ACTION_PREFIX, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            // valueOf throws if the stored name no longer matches an enum constant, for example
            // after one is renamed.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return PLAYLIST_ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    ///////////////////// NON-CLASS METHODS //////////////////////////

    /**
     * Saves the given playlist to the given file
     *
     * @param playlist the object to be saved
     * @param playlistFileName the name of the saved file to create/overwrite
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if ((playlist != null) && (playlistFileName != null) && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Saving reuses the loader field, so a CANCEL during a save marks this writer as
            // cancelled, while onDestroy() leaves it alone because status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            try {
                loader.save(this, playlistFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFileName);
                return; // success
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // if reach here, an error
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Committed synchronously so that readStatus() from another component sees the new state
        // at once.
        saveStatusPref(STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_BROADCAST_ACTION_PREFIX + ".PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatusPref(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs =
                getSharedPreferences(PLAYLIST_MANAGER_ACTION_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts details about the most recent error.

     * @param playlistFileName relevant if the error involved this playlist file.
     *                       Null if not relevant or no filename can be
     *                       determined
     * @param playlistId relevant if the error involved this playlist.
     *                       Null if not relevant or unknown
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_BROADCAST_ACTION_PREFIX + ".ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    ////////////////////////// SERVICE METHODS ////////////////////////////

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels loading unless a save is still in progress, and cancels
     * any expanding.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish so that a partly written playlist file is not left
        // behind.
        if ((status != PlaylistStatus.SAVING) &&
                (loader!=null) && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander!=null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Processes one of the actions passed as a Intent via a call to startService().
     * This is called on a background worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) { // load a playlist file
                setStatus(PlaylistStatus.LOADING);

                String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
                long playlistMaxAgeMilliSecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MS);
                if ((playlistFile != null) && !"".equals(playlistFile)) {
                    Playlist newPlaylist =
                            loadPlaylist(playlistFile, playlistMaxAgeMilliSecs);
                    // Cancellation is checked before the result, so a playlist that did load is
                    // still dropped and currentPlaylist stays unchanged if a cancel arrived
                    // meanwhile.
                    if (cancelled ||
                            ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_BROADCAST_ACTION_PREFIX + ".PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // kept so that it can later be expanded or saved
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_BROADCAST_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFile);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
                }
            } else if (ACTION_EXPAND.equals(action)) { // expand the current playlist from the given resources
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.id;
                    int musicFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name turns saving off here; a missing name (null) with the
                    // flag set still reaches savePlaylist(), which then reports ERROR_SAVING.
                    boolean isSaveAfterExpansion = "".equals(playlistFileName) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANSION, false);

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                            if (expander != null) {
                                // Resource ids default to 0 when the extra is absent, and
                                // getStringArray throws Resources.NotFoundException for id 0,
                                // which ends this intent without any broadcast.
                                String files[] = res.getStringArray(musicFilesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] = res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);

                                expandedPlaylist =
                                        expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_BROADCAST_ACTION_PREFIX + ".PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // kept so that it can later be saved
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (isSaveAfterExpansion) {
                            // The save follows the EXPANDED broadcast, so listeners see EXPANDED
                            // before PLAYLIST_SAVED or the error.
                            savePlaylist(expandedPlaylist, playlistFileName);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) { // save the current playlist to the given file
                setStatus(PlaylistStatus.SAVING);

                // A null currentPlaylist or a missing file name ends in ERROR_SAVING plus an error
                // broadcast.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is done in onStartCommand()
            }
        }
    }

    /**
     * Cancels any loading or expanding.

     * To handle async action (stop service) calls, perform the appropriate
     * action (stop/cancel, here) outside the normal onHandleIntent mechanism.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) &&
                ACTION_CANCEL.equals(intent.getAction())) {  //explicitly invoked cancel
            // Handled here because onHandleIntent() runs intents one by one on the worker thread,
            // so a CANCEL queued there would only run after the work it means to stop.
            cancelled = true;
            if (loader!=null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander!=null) {
                expander.cancel();
            }

            // stopSelf() leads to onDestroy(), which cancels the loader and expander again; this
            // call also cancels a save in progress.
            stopSelf();
        }
       // The super call still queues the CANCEL intent, which onHandleIntent() then ignores.
       return super.onStartCommand(intent, flags, startId);
    }


    //////////////////// CONSTANTS /////////////////////

    // Name of the shared preferences holding the status
    private static final String PLAYLIST_MANAGER_ACTION_PREFIX =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034810_a7f33da56a.PlaylistManager";

    // Prefix of the broadcast actions
    private static final String PLAYLIST_BROADCAST_ACTION_PREFIX =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034810_a7f33da56a.PlaylistManager.broadcast";

    // Prefix of the Intent actions handled by this service
    private static final String PLAYLIST_ACTION_PREFIX =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034810_a7f33da56a.PlaylistManager.";

    /**
     * Intent actions
     */
    // Load a playlist file
    public static final String ACTION_LOAD = PLAYLIST_ACTION_PREFIX + "action.LOAD";
    // Expand the current playlist, optionally saving it
    public static final String ACTION_EXPAND = PLAYLIST_ACTION_PREFIX + "action.EXPAND";
    // Save the current playlist to the given file
    public static final String ACTION_SAVE = PLAYLIST_ACTION_PREFIX + "action.SAVE";
    // Cancel any pending load or expand
    public static final String ACTION_CANCEL = PLAYLIST_ACTION_PREFIX + "action.CANCEL";

    /**
     * Intent extras
     */
    private static final String EXTRA_FILENAME =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANSION =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default maximum playlist age when loading (one day)
    private static final long DEFAULT_MAX_AGE_MS = 86400000L;

    // Used as property name in shared preferences
    // Value is the name of a PlaylistStatus enum element
    private static final String STATUS = "STATUS";

}
