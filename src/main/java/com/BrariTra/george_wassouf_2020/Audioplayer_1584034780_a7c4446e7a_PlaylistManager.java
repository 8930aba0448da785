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
 * IntentService that handles load, expand and save requests one at a time on a worker thread,
 * keeping its status in memory and in shared prefs so other components can read it.
 */
public class Audioplayer_1584034780_a7c4446e7a_PlaylistManager extends IntentService {

    //Indicates the status of the Playlist Manager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //Hold a reference to the Playlist loader (if loading or saving a playlist)
    private volatile Playlist.PlaylistLoader loader;

    //Hold a reference to the Playlist expander (if expanding a playlist)
    private volatile Playlist.PlaylistExpander expander;

    //The currently selected and/or loaded playlist
    private static Playlist currentPlaylist;

    //Playlist cancel state
    private volatile boolean cancelled;

    //Broadcast manager for playlist events
    private LocalBroadcastManager broadcastManager;

    //Constants for identifying intent actions
    static final String ACTION_PREFIX = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034780_a7c4446e7a.PlaylistManager.";
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX +"action.CANCEL";

    //Constants for identifying broadcast actions
    static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    //Constants used to identify intent extras
    static final String EXTRA_PREFIX = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    //Constants for saving PlaylistManager state in shared prefs
    static final String PREFS_PLAYLIST_MANAGER = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034780_a7c4446e7a.PlaylistManager";
    static final String PREF_PLAYLIST_MANAGER_STATUS = "STATUS";

    static Intent createLoadIntent(Context context, String fileName) {
        // Construct an Intent tying it to the ACTION_LOAD action,
        // Assign the fileName argument to the EXTRA_FILENAME and
        // set EXTRA_MAX_AGE_MILLISECS to 0
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034780_a7c4446e7a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist, so any saved playlist is
        // accepted whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or the file is missing; the status
     * set here tells these cases apart.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        // Instantiate the playlist loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Load the playlist
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Check if the playlist is new enough, based on the maxAgeMillis argument.
                    long age = currentTimeMillis - loader.timestamp;
                    // A negative age means the timestamp lies in the future, and it is treated as
                    // stale too. Example: maxAgeMillis 86400000 and age 90000000 gives STALE.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Get the playlist.
                        playlist = loader.getPlaylist(this);
                        // Set the playlist manager's status to FRESH
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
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
     * Reads the status from prefs rather than the instance field, so callers outside the service
     * see the last persisted state. valueOf throws if the stored name is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Open up the shared prefs
        SharedPreferences sp = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if ((sp != null) && sp.contains(PREF_PLAYLIST_MANAGER_STATUS)) {
            // Read the playlist manager status
            String strStatus = sp.getString(PREF_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());
            // Create a PlaylistStatus instance using the status value read from the shared prefs
            status = PlaylistStatus.valueOf(strStatus);
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // True while the current status is LOADING or EXPANDING
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // True while the current status is SAVING or EXPANDING
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    public Audioplayer_1584034780_a7c4446e7a_PlaylistManager() {
        super("Audioplayer_1584034780_a7c4446e7a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create an instance of the broadcastManager, Use it to track playlist-related events
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // When the service is destroyed, cancel the loader or expander instances that are still at work
        if (!(status == PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always puts 0, which turns the check off.
                long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000));
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillisec);
                // The cancel check comes before the null check, so a cancelled load reports
                // CANCELLED_LOADING even if a playlist came back.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assign a reference to the loaded playlist to the currentPlaylist static
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries STALE, NOT_FOUND or ERROR_LOADING so receivers can tell why nothing
                    // was loaded.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Work on the playlist that is current when the request is handled
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist playlist = null;
                // Kept before expanding, so error broadcasts can still name the playlist after
                // currentPlaylist is replaced.
                String playlistID = current.id;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns off saving; a null name does not, and savePlaylist then
                // reports ERROR_SAVING.
                boolean bSaveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                } else {
                    if (current != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Instantiate the playlist expander.
                            expander = new Playlist.PlaylistExpander(current.id, current.name);
                            if (expander != null) {
                                // Read an array of audio file names from the resources identified by filesResId
                                String[] audioFiles = resources.getStringArray(filesResId);
                                // Read an array of audio titles from the resources identified by titlesResId
                                String[] audioTitles = resources.getStringArray(titlesResId);
                                // Read an array of audio descriptions from the resources identified by descriptionsResId
                                String[] audioDescriptions = resources.getStringArray(descriptionsResId);
                                // Read an array of audio track types from the resources identified by trackTypesResId
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Set up all the properties needed by the expander
                                expander.author = current.author;
                                expander.artwork = current.artwork;
                                expander.description = current.description;
                                expander.genre = current.genre;
                                // Expand the playlist and take the resulting playlist
                                playlist = expander.addTracks(audioFiles, audioTitles, audioDescriptions, trackTypes).build();
                            }
                        }
                    }
                }
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    // If the expanded playlist is not null, make it the current playlist and
                    // broadcast its playlist ID to all receivers
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast is
                        // sent, so receivers that call getCurrentPlaylist see it.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Save the playlist if the bSaveAfterExpanding Boolean attribute is true
                    if (bSaveAfterExpanding) {
                        savePlaylist(playlist, fileName);
                    }
                } else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current when the request runs; if none is set, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing
            }
        }
    }

    /**
     * Every status change is also written to prefs so the static readers stay in step with this
     * field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Assign the newStatus argument to the status attribute.
        status = newStatus;
        // Save the new status by invoking the saveStatus() method with the key PREF_PLAYLIST_MANAGER_STATUS
        saveStatus(PREF_PLAYLIST_MANAGER_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        // Obtain the shared prefs, using PREFS_PLAYLIST_MANAGER as the prefs identifying and Mode Private as a file mode,
        // and save the shared prefs reference
        SharedPreferences sp = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (sp != null) {
            // Initiate the sharedPreferences Editor
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                // Save the playlist status using the key argument
                editor.putString(key, newStatus.name());
                // commit is synchronous, so the status is on disk before the next step of the
                // worker thread runs.
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread, so cancel takes effect while onHandleIntent is still busy on the
     * worker; the CANCEL intent is then also queued, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel the playlist manager if the intent's action is ACTION_CANCEL and stop the service
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Stays set for the life of this instance, so any later load or expand in the same
                // instance is reported as cancelled.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return (super.onStartCommand(intent, flags, startId));
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        //Make sure the supplied playlist and fileName aren't null and the fileName doesn't equal an empty string
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Instantiate the playlist loader, passing in the playlist.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                // Save the playlist, passing in the context and fileName argument.
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        // Create a new intent with the action BROADCAST_PLAYLIST_SAVED, add the category Intent.CATEGORY_DEFAULT
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        // Broadcast the intent
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Always includes the current status name; the file name and playlist ID are added only when
     * they are not null.
     */
    private void broadcastError(String playlistFileName, String playlistID) {
        // Create a new intent with the action BROADCAST_ERROR, add the category Intent.CATEGORY_DEFAULT
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add EXTRA_STATUS extra, with the status value as its value
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFileName != null) {
            // Add EXTRA_FILENAME extra, with the playlistFileName value as its value
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playlistID != null) {
            // Add EXTRA_PLAYLIST_ID extra, with the playlistID value as its value
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        // Broadcast the intent
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
