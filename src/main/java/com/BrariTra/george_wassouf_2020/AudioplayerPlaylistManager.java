/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeps the resulting playlist in a static field and reports each outcome as a local broadcast.
 * Every status change goes through setStatus, which stores it both in a volatile field and in
 * SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can query
 * progress from any Context without a service reference. Cancel requests bypass the queue:
 * onStartCommand sets the shared cancelled flag and cancels the live loader or expander on the
 * main thread, and the worker checks those signals after each long step.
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

/**
 * Background service for loading, saving and expanding the *current playlist*, which is stored
 * in memory here.
 */
public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Outgoing broadcast actions are built from this prefix; receivers must register for these
     * exact actions with the default category, which every broadcast here adds.
     */
    private static final String BROADCAST_PREFIX =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034770_99ea7b50e7.PlaylistManager.broadcast.";
    private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String ACTION_LOAD =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034770_99ea7b50e7.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034770_99ea7b50e7.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034770_99ea7b50e7.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034770_99ea7b50e7.PlaylistManager.action.CANCEL";
    /**
     * SharedPreferences file holding the persisted status under PREF_STATUS; getPrefix derives its
     * dotted prefix from this name.
     */
    private static final String PREFS_NAME =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034770_99ea7b50e7.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String EXTRA_FILENAME = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
    /**
     * Static, so the playlist outlives a single service instance: it is replaced only after a
     * successful load or expansion, or through setCurrentPlaylist, and it is read by
     * getCurrentPlaylist and by the expand and save actions.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set to true only by a cancel request and never cleared in this class, so once set, every
     * later load or expansion handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public AudioplayerPlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1584034770_99ea7b50e7_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a load started through this
     * intent accepts a saved playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null for every outcome except FRESH; when the loader reports cancellation or failure
     * without throwing, the status stays at what the caller set before, which is LOADING in
     * onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if(loader != null) {
            try {
                // The time is taken before loading, so age is measured from the request. With
                // maxAgeMillis 86400000 and a file stamped one hour earlier, age is 3600000 and
                // the playlist is FRESH; a stamp two days old, or one later than now (negative
                // age), gives STALE and a null result.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if(!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;

                    if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told about the playlist here, before onHandleIntent
                        // checks for cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e) {
                // FileNotFoundException is caught ahead of IOException because it is a subclass; a
                // missing file becomes NOT_FOUND with no stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the last persisted status and falls back to UNKNOWN when none has been stored; a
     * stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if(prefs != null) {
            if(prefs.contains(PREF_STATUS)) {
                ret = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return ret;
    }

    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename yields ERROR_SAVING plus an error broadcast;
     * otherwise the playlist is wrapped in a new loader, which replaces the loader field, and
     * written out, ending in SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if(loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change must go through here so that the field and the persisted copy read by
     * readStatus stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatusPref(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if(editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so once setStatus returns, readStatus in another
                // component already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so callers set the specific error status
     * before calling; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if(filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if(playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Returns the "current playlist".
     *
     * @return currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while saving so the write can finish; otherwise a pending or
        // running loader is marked cancelled directly, and an active expander is cancelled.
        if(status != PlaylistStatus.SAVING) {
            if(loader != null) {
                if(loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();

            if(ACTION_LOAD.equals(action)) {
                // Status becomes LOADING before anything else, so isLoadingOrExpanding is true for
                // the whole attempt.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after loading because a cancel request may arrive on the main thread
                    // while the load runs; any of the three cancellation signals turns the result
                    // into CANCELLED_LOADING.
                    if(!cancelled && (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())
                            ) {
                        // PLAYLIST_NOT_LOADED carries the status loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, so receivers can tell the causes apart.
                        if(playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            // Loaded OK
                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast is sent, so
                                // receivers that call getCurrentPlaylist get the new one.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        }
                    } else {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPl = currentPlaylist;

                // With no current playlist there is nothing to expand, so the request fails at
                // once with ERROR_EXPANDING and no playlist id.
                if(currentPl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String plid = currentPl.id;
                    // A missing extra leaves the resource id at 0, which Resources.getStringArray
                    // rejects with Resources.NotFoundException; nothing here catches it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename; a null filename passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;

                    // A cancel that arrived before expansion began skips building; since playlist
                    // stays null, the final !cancelled test keeps this from also being reported as
                    // ERROR_EXPANDING.
                    if(cancelled) {
                        // Already cancelled?
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPl.id);
                    } else if(currentPl != null) {
                        Resources res = getResources();

                        // With resources unavailable, playlist stays null and the request ends as
                        // ERROR_EXPANDING below unless cancelled.
                        if(res == null) {
                            // Error accessing resources
                        } else {
                            // Resources OK, try to expand
                            expander = new Playlist.PlaylistExpander(currentPl.id, currentPl.name);

                            if(expander != null) {
                                // The four resource arrays go together to addTracks after the
                                // current playlist's artist, artwork, album and genre are copied
                                // onto the expander.
                                String[] files = res.getStringArray(filesResId),
                                        titles = res.getStringArray(titlesResId),
                                        descriptions = res.getStringArray(descriptionsResId),
                                        trackTypes = res.getStringArray(trackTypesResId);
                                expander.artist = currentPl.artist;
                                expander.artwork = currentPl.artwork;
                                expander.album = currentPl.album;
                                expander.genre = currentPl.genre;

                                playlist = expander.addTracks(files, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }

                    // Cancellation of the expander wins over a built playlist, so a result that
                    // finished after a cancel request is discarded.
                    if(expander != null && expander.isCancelled()) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plid);
                    } else if(playlist != null) {
                        // Expanded OK
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service learns of the expanded playlist before it replaces the
                        // static current playlist and the UI broadcast goes out.
                        AudioService.onPlaylistExpanded(playlist);
                        // Tell the UI
                        if(playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Saving after expansion moves the status on from EXPANDED to SAVING and
                        // then to SAVED or ERROR_SAVING.
                        if(save) {
                            savePlaylist(playlist, filename);
                        }
                    } else if(!cancelled) {
                        // Not cancelled, but not expanded either
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plid);
                    }
                }
            } else if(ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; the status then ends as SAVED
                // or ERROR_SAVING, and ERROR_SAVING also covers a missing current playlist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist currentPl = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPl, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // do nothing here - the work is done in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before the intent is queued for the worker thread,
        // so the cancellation flags are set right away.
        if(intent != null) {
            final String action = intent.getAction();

            // Cancellation is handled here, not in onHandleIntent, because the worker thread may
            // still be busy with the very load or expansion being cancelled.
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if(expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still passed to super and so queued; onHandleIntent ignores
        // ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
