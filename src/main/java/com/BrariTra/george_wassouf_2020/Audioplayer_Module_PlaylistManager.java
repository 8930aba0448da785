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

public class Audioplayer_Module_PlaylistManager extends IntentService {

    // Static field for the current playlist, fields for the current loader and expander tasks
    private static Playlist currentPlaylist;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile boolean cancelled;

    // Current status of the PlaylistManager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    // Preference keys
    private static final String STATUS = "STATUS";

    // IntentActions
    private static final String ACTION_LOAD = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.action.CANCEL";

    // Extras
    private static final String EXTRA_FILENAME = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";

    private static final String PREFERENCES = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";


    private LocalBroadcastManager broadcastManager;

    /**
     * Default constructor.
     */
    public Audioplayer_Module_PlaylistManager() {
        super("Audioplayer_1584034817_7adb369fa9_PlaylistManager");
    }

    /*
     * Returns the Intent to use to load the playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_Module_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /*
     * Loading the playlist with the given fileName, if not older than maxAge
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;


        // The loader is kept in a field so onStartCommand and onDestroy can mark it cancelled
        // while load runs on the worker thread.
        playlistFile = new Playlist.PlaylistLoader();

        if (playlistFile != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                // A cancelled or stopped loader leaves the status at LOADING and returns null; the
                // caller then checks the cancel flags.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    // The load of the last 'playlistFile' did not complete
                } else {
                    long timeStamp = playlistFile.timestamp;

                    // Compare the fileTimeStamp with the system time. If maxAge is positive and the
                    // difference is negative or larger than maxAge, the playlist is considered to be stale.
                    long deltaMillis = currentTimeMillis - timeStamp;
                    // A non-positive maxAge disables the age check, so createLoadIntent's 0L
                    // always accepts the file. A timestamp later than the clock gives a negative
                    // delta and counts as stale. Example: maxAge 86400000, file written 90000000
                    // ms ago, delta exceeds maxAge, status STALE and null is returned.
                    if (maxAge <= 0L || (deltaMillis >= 0L && deltaMillis <= maxAge)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                // Can not read the file because of an IOException
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /*
     * Reads the last stored status of the PlaylistManager from the preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // With no stored value the result is UNKNOWN, so a fresh install reads as neither loading,
        // saving nor expanding.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences != null) {
            String key = STATUS;
            if (preferences.contains(key)) {
                String statusName = preferences.getString(key, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name is no longer a
                // constant of PlaylistStatus, for example after renaming one.
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Returns the identifier prefix of all actions broadcasted by this class.
     *
     * @return the identifier prefix of all actions broadcasted by this class
     */
     public static String actionPrefix() {
        return "com.BrariTra.george_wassouf_2020.Audioplayer_1584034817_7adb369fa9.PlaylistManager.";
     }


    /**
     * Sets given playlist as the current playlist.
     * @param playlist the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }



    /*
     * Writes the given playlist to the specified file.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // An empty or null filename is rejected before any loader is made; the error broadcast
        // then carries no filename extra when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The status lives both in the field, read by broadcasts, and in preferences, read by the
     * static is... checks from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    /**
     * Sends the filename of the saved playlist.
     * @param filename filename of the saved playlist
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a reader calling readStatus right after sees the
                // new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status is sent with every error so receivers can tell a load, save, expand
        // or cancel failure apart.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the current playlist.
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /*
     * Called by the system when the service is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /*
     * Called by the system when the service is no longer used and is being destroyed
     */
    @Override
    public void onDestroy() {

        // A running save is not cancelled on destroy, so a playlist being written is not cut
        // short.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isRunning() || playlistFile.isPending()) {
                // Cancel the loader unless a playlist is being saved
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistBuilder != null) {
            if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
                // Cancel the running expansion
                playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }

    /*
     * Called for every call to Context.startService after onStartCommand() returns
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        // Load the playlist
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Default maximum age is one day
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            } else {
                Playlist playlist = loadPlaylist(fileName, maxAge);

                // If the load of the playlist is cancelled, set the status to cancelled and broadcast an error message
                if (cancelled || playlistFile != null && playlistFile.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // If no playlist was loaded, broadcast that it was not loaded
                if (playlist == null) {
                    Intent messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    messageIntent.putExtra(EXTRA_STATUS, status.name());
                    messageIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(messageIntent);
                } else {
                    if (playlist != null) {

                        // Broadcast the playlist
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast is sent so receivers
                        // calling getCurrentPlaylist see the new one.
                        Audioplayer_Module_PlaylistManager.setCurrentPlaylist(playlist);
                        messageIntent.putExtra(EXTRA_FILENAME, fileName);
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(messageIntent);
                    }
                }
            }
            return;
        }

        // Expands the playlist
        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = Audioplayer_Module_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                String playlistId = playlist.id;
                // Zero is used when a resource id extra is missing; getStringArray then throws
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this check, so saving is tried and savePlaylist reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist;

                // Expand the Playlist with the tracks from the given resources
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expandedPlaylist = null;
                } else {
                    Resources resources = this.getResources();

                    if (resources != null) {
                        playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (playlistBuilder != null) {

                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            Playlist.PlaylistExpander builder = playlistBuilder;
                            // The expander starts from the current playlist's tracks so new tracks
                            // are appended, not replacing them.
                            builder.files = playlist.files;
                            builder.titles = playlist.titles;
                            builder.descriptions = playlist.descriptions;
                            builder.trackTypes = playlist.trackTypes;
                            expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();

                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                }

                // If the expansion of the playlist is cancelled, broadcast an error message and return
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // Broadcast the playlist that is built
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    Intent messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the current one before the broadcast, and
                    // before any save, so later SAVE actions write it.
                    Audioplayer_Module_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                    messageIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(messageIntent);

                    // Save the expanded playlist if requested
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
            return;
        }

        // Write the playlist to the specified file
        if (ACTION_SAVE.equals(action)) {
            // Status is SAVING even before savePlaylist validates, so onDestroy leaves the loader
            // running meanwhile.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = Audioplayer_Module_PlaylistManager.getCurrentPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
            return;
        }



        // CANCEL intents still reach this queue after onStartCommand has acted on them; nothing
        // more is done here.
        if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }



    /*
     * Called by the system every time a client explicitly starts the service by calling
     * Context.startService, providing the arguments it supplied and a unique integer token
     * representing the start request
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            // Cancel the loading/building of the playlist
            if (ACTION_CANCEL.equals(action)) {

                // This runs on the main thread while onHandleIntent may be busy on the worker; the
                // volatile fields let the worker see it. The flag stays set for the life of this
                // instance, so later loads and expands on it report cancelled.
                cancelled = true;
                if (playlistFile != null) {

                    // Cancel the running load or save
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistBuilder != null) {
                    // Cancel the running expansion
                    playlistBuilder.cancel();
                }

                stopSelf();
            }
        }
        // The super call queues the intent for onHandleIntent, CANCEL included.
        return super.onStartCommand(intent, flags, startId);

    }


}
