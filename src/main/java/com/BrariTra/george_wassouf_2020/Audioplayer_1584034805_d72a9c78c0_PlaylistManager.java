/*
 * Runs playlist load, expand and save jobs one queued intent at a time on the IntentService worker
 * thread, and reports each outcome through LocalBroadcastManager broadcasts. onHandleIntent
 * dispatches on the action. Every step records its progress through setStatus, which keeps a
 * volatile copy and commits it to private SharedPreferences so the static status queries can read
 * it from other components. The static currentPlaylist is the hand-off between jobs: a successful
 * load sets it, expansion reads and replaces it, and a save writes it out. Cancel intents are
 * acted on in onStartCommand on the main thread, while a job may still be running.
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

public class Audioplayer_1584034805_d72a9c78c0_PlaylistManager extends IntentService {

    /**
     * Set once in onCreate and used by every broadcast helper, so broadcasts can only be sent
     * after the service has been created.
     */
    private LocalBroadcastManager broadcaster;

    private static final String ACTION_PREFIX = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034805_d72a9c78c0.PlaylistManager.";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Read only by the expand action: when true and the filename extra is not the empty string,
     * the expanded playlist is saved right after the expanded broadcast.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * The broadcast actions and the playlist-id extra are package-visible so receivers can match
     * them; every broadcast sent here also carries CATEGORY_DEFAULT.
     */
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and change these
     * objects' state while onHandleIntent may be using them on the worker thread; each job
     * replaces the loader or expander with a new instance.
     */
    private volatile Playlist.PlaylistLoader playlistStore = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and not reset anywhere in this class, so later load and expand jobs
     * handled by the same service instance see it as true.
     */
    private volatile boolean cancelled = false;
    /**
     * Static, so the playlist outlives this service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;


    /**
     * The status lives under a single key in this private preferences file; readStatus reads it
     * and putStatus writes it.
     */
    private static final String STATUS_PREFS_FILENAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034805_d72a9c78c0.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    public Audioplayer_1584034805_d72a9c78c0_PlaylistManager() {
        super("Audioplayer_1584034805_d72a9c78c0_PlaylistManager");
    }

    /**
     * Builds an explicit load intent with a max age of 0, which turns off the staleness check in
     * loadPlaylist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034805_d72a9c78c0_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns the loaded playlist, or null when loading was cancelled, failed, found a stale copy,
     * found no file or hit an I/O error. On cancellation or failure the status is left as the
     * caller set it, LOADING. A fresh result is also passed to AudioService before returning.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // now is taken before load runs, so time spent loading is not counted in the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // the loader was cancelled or failed
                } else {
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // now, age exceeds the limit and the playlist is marked STALE. A timestamp
                    // later than now gives a negative age and is also stale. With maxAgeMillis 0
                    // neither test applies.
                    long age = now - playlistStore.timestamp;
                    if (maxAgeMillis > 0 &&
                            (age < 0 || age > maxAgeMillis)) {
                        // playlist is stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when no status has been stored; otherwise the stored name must match a
     * PlaylistStatus constant, because valueOf throws for any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(STATUS_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(KEY_STATUS)) {
                result = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other components replace the shared playlist that later expand and save jobs work on.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename; otherwise, or when save throws
     * IOException, it sets ERROR_SAVING and broadcasts an error. On success it sets SAVED and
     * broadcasts the filename, returning early so the error path is skipped.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null &&
                filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Both copies are updated: the field feeds the status extra of outgoing broadcasts, and the
     * committed preference is what the static status checks read.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the status is stored before the worker thread moves on and
     * any later readStatus call sees it.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(STATUS_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which step failed; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the field, so they work without a
     * reference to the running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still pending or running is marked CANCELLED unless a save is in progress, so
        // destroying the service does not cut a save short; an active expander is cancelled
        // regardless of status.
        if (status != PlaylistStatus.SAVING && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra defaults to 24 hours (24 * 60 * 60 * 1000 = 86,400,000
                // ms); createLoadIntent always supplies 0 instead.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancel that lands after
                    // loading still reports CANCELLED_LOADING through an error broadcast and
                    // leaves currentPlaylist unchanged.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // loading was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on a successful load, which makes
                            // the playlist available to later expand and save jobs.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        // A null result without cancellation ends here; the status extra tells
                        // STALE, NOT_FOUND and ERROR_LOADING apart, and a loader that failed
                        // leaves LOADING in it.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    // cannot load the playlist because a filename was not provided
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion builds a new playlist from the current one plus tracks taken from four
                // string-array resources whose ids come from the intent.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = null;
                final Playlist playlistToBeExpanded = currentPlaylist;
                if (playlistToBeExpanded != null) {
                    String playlistId = playlistToBeExpanded.id;
                    // Each id defaults to 0 when its extra is missing, and getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve, so callers must
                    // send all four.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty-string test, so with the flag set
                    // savePlaylist is called and reports ERROR_SAVING.
                    boolean shouldSavePlaylist = !("".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Resources resources;
                    if (cancelled) {
                        // the expansion was cancelled before it started
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToBeExpanded.id);
                    } else if (playlistToBeExpanded != null &&
                            (resources = getResources()) != null) {
                        // The expander is given the source playlist's id and name here and its
                        // description, author, artwork and category below, then receives the
                        // resource tracks.
                        playlistExpander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.name);
                        if (playlistExpander != null) {
                            String[] files_of_tracks_to_expand = resources.getStringArray(files_res_id);
                            String[] titles_of_tracks_to_expand = resources.getStringArray(titles_res_id);
                            String[] descriptions_of_tracks_to_expand = resources.getStringArray(descriptions_res_id);
                            String[] track_types = resources.getStringArray(track_types_res_id);
                            playlistExpander.description = playlistToBeExpanded.description;
                            playlistExpander.author = playlistToBeExpanded.author;
                            playlistExpander.artwork = playlistToBeExpanded.artwork;
                            playlistExpander.category = playlistToBeExpanded.category;
                            playlist = playlistExpander.addTracks
                                    (files_of_tracks_to_expand,
                                            titles_of_tracks_to_expand,
                                            descriptions_of_tracks_to_expand,
                                            track_types
                                    )
                                    .build();
                        }
                    }
                    // A cancel arriving from onStartCommand during addTracks or build is caught
                    // here and reported as CANCELLED_EXPANDING with the source playlist id.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // On success the status becomes EXPANDED, AudioService is told first, then the
                    // expanded playlist replaces currentPlaylist and is broadcast, and any
                    // requested save runs last.
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        if (shouldSavePlaylist) {
                            //save the playlist
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand; a load or
                    // setCurrentPlaylist must come first.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment.
                setStatus(PlaylistStatus.SAVING);
                playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
