/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist from a
 * file, expanding the current playlist with tracks from string-array resources, and saving it to a
 * file. Each step records a PlaylistStatus in the volatile field and in a private
 * SharedPreferences file, so the static isLoading, isSaving and isExpanding checks can read it
 * from any Context. Results go out as local broadcasts whose actions share the BROADCAST prefix.
 * The loaded or expanded playlist is kept in a static field shared by all instances. A CANCEL
 * intent is acted on in onStartCommand on the main thread, while a queued job may still be
 * running.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584034813_bc8eccf0a8_PlaylistManager extends IntentService
{
    private static final String STATUS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
    private static final String FILENAME = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
    private static final String FILES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String MAX_AGE_MILLISECS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Also serves as the base of getActionPrefix, and it is a prefix of both ACTION and BROADCAST.
     */
    private static final String PREFS_FILE = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034813_bc8eccf0a8.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Actions are this prefix plus LOAD, EXPAND, SAVE or CANCEL. Only LOAD has a constant; the
     * others are built by concatenation where they are used, so any change to a suffix must be
     * made at each of those places.
     */
    private static final String ACTION = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034813_bc8eccf0a8.PlaylistManager.action.";
    private static final String LOAD_ACTION = ACTION + "LOAD";
    static final String EXTRA_PLAYLIST_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
    private static final String DEFAULT_FILENAME = "";
    private static final String BROADCAST = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034813_bc8eccf0a8.PlaylistManager.broadcast.";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. The int product stays well below Integer.MAX_VALUE before
     * it is widened to long. This is the maximum age used when a LOAD intent carries no
     * MAX_AGE_MILLISECS extra.
     */
    private static final long DAY_MILLISECS = (24 * 3600 * 1000);

    /**
     * Shared by every instance. It is set by a fresh load, by an expansion or by
     * setCurrentPlaylist, and it is the playlist that EXPAND and SAVE work on.
     */
    private static Playlist playlist = null;

    /**
     * Last status set by this instance, UNKNOWN until the first setStatus. setStatus also persists
     * it, and broadcastError reports this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written by the worker thread and read by onStartCommand and onDestroy on the main thread;
     * volatile makes the latest loader visible there so it can be cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate, which runs before any intent is handled, so every broadcast method can
     * use it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1584034813_bc8eccf0a8_PlaylistManager()
    {
        super("Audioplayer_1584034813_bc8eccf0a8_PlaylistManager");
    }

    /**
     * Passing a max age of 0 makes loadPlaylist skip the freshness check, so a load built here
     * accepts a playlist of any age. An intent without the extra would get the one-day default
     * instead.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1584034813_bc8eccf0a8_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return (intent);
    }

    /**
     * Loads a playlist from a file.
     * 
     * @param filename
     *            The playlist's filename.
     * @param maxAgeMillisecs
     *            The maximum age of the playlist in millisecs. If this is zero or less the playlist's age is ignored
     *            and it is loaded. If the playlist is stale this method returns null.
     * @return The playlist if it was successfully loaded and it is fresh, or null otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Stored in the field rather than a local so that a CANCEL or onDestroy can mark this
        // loader cancelled while load is running.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The age is measured against the moment the load started.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled or failed load sets no status here and returns null, so status stays
                // LOADING. The caller then reports either a cancellation or PLAYLIST_NOT_LOADED.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long ageMillisecs = now - loader.timestamp;

                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                    // the age is 90,000,000, which is over the limit, so the playlist is STALE. A
                    // timestamp in the future gives a negative age, which is also STALE unless
                    // maxAge is 0 or less.
                    if ((maxAgeMillisecs <= 0) || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException x)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException x)
            {
                x.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }

    /**
     * Gets the playlist's status.
     * 
     * @return The PlaylistStatus value.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // Falls back to UNKNOWN when the key has never been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        if (prefs != null)
        {
            if (prefs.contains(STATUS_KEY))
            {
                String name = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name no longer matches a
                // PlaylistStatus constant, for example after a constant is renamed.
                status = PlaylistStatus.valueOf(name);
            }
        }

        return (status);
    }

    public static String getActionPrefix()
    {
        return (PREFS_FILE + ".");
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        Audioplayer_1584034813_bc8eccf0a8_PlaylistManager.playlist = playlist;
    }

    /**
     * Saves the current playlist to a file.
     * 
     * @param playlist
     *            The playlist.
     * @param filename
     *            The playlist's filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean isPlaylistSaved = false;

        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING.
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared loader field. While status is SAVING, onDestroy leaves this
            // loader's state alone.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    isPlaylistSaved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
                catch (IOException x)
                {
                    x.printStackTrace();
                }
            }
        }

        // Reached on every failure path, including an IOException from save. Every failed save
        // therefore ends in ERROR_SAVING and an ERROR broadcast, whose FILENAME extra is left out
        // when filename is null.
        if (!isPlaylistSaved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so readStatus in other components sees the new value once this
     * returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST + "PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field, so callers set the status before broadcasting and the intent carries
        // that new status.
        intent.putExtra(STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return (playlist);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts both as loading and as saving, so isLoading and isSaving are both true
        // during an expansion.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress, the loader's state is not touched. An active expander is
        // cancelled in every case.
        if (status != PlaylistStatus.SAVING)
        {
            if ((loader != null) && (loader.isPending() || loader.isRunning()))
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (LOAD_ACTION.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(FILENAME);
                // When the extra is missing, loads older than one day are refused.
                final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, DAY_MILLISECS);

                if (filename != null && !"".equals(filename))
                {
                    Playlist p = loadPlaylist(filename, maxAgeMillisecs);

                    // The result is thrown away if CANCEL has arrived at any time or if either
                    // worker reports cancellation. The expander checked here may be one left over
                    // from an earlier EXPAND job.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled()))
                    {
                        if (p != null)
                        {
                            if (p != null)
                            {
                                Intent msg = new Intent();

                                msg.setAction(BROADCAST + "PLAYLIST_LOADED");
                                msg.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared current playlist changes only when a load is fresh
                                // and was not cancelled.
                                playlist = p;
                                msg.putExtra(FILENAME, filename);
                                msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(msg);
                            }
                        }
                        else
                        {
                            Intent msg = new Intent();

                            msg.setAction(BROADCAST + "PLAYLIST_NOT_LOADED");
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                            // the loader failed without throwing.
                            msg.putExtra(STATUS, status.name());
                            msg.putExtra(FILENAME, filename);

                            broadcastManager.sendBroadcast(msg);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // A missing or empty filename is reported as a loading error without trying to
                    // read a file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ((ACTION + "EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes a local copy so that the whole expansion works on one playlist even if the
                // static field is reassigned meanwhile.
                Playlist pl = playlist;

                if (pl != null)
                {
                    // Captured before expanding so that the error broadcasts below can name the
                    // playlist.
                    final String nextPlaylistId = pl.id;
                    int filesResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    int trackTypesResId = 0;
                    boolean saveAfterExpanding = false;
                    String filename = DEFAULT_FILENAME;

                    // Any missing resource-id extra stays 0. getStringArray then throws
                    // Resources.NotFoundException, which is not caught in this method.
                    filesResId = intent.getIntExtra(FILES_RES_ID, filesResId);
                    titlesResId = intent.getIntExtra(TITLES_RES_ID, titlesResId);
                    descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, descriptionsResId);
                    trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, trackTypesResId);
                    filename = intent.getStringExtra(FILENAME);
                    // Saving needs both the flag and a filename that is not empty. A null filename
                    // passes this test and is then rejected by savePlaylist with ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;

                    // Checked before any resources are read, so a service that was already
                    // cancelled does no work.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                    }
                    else
                    {
                        if (pl != null)
                        {
                            Resources resources = getResources();

                            if (resources != null)
                            {
                                // Kept in the field so that CANCEL or onDestroy can call cancel on
                                // it. The id, name, description, artwork and author are carried
                                // over from the current playlist.
                                expander = new Playlist.PlaylistExpander(pl.id, pl.name);

                                if (expander != null)
                                {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    expander.description = pl.description;
                                    expander.artwork = pl.artwork;
                                    expander.author = pl.author;

                                    // The four arrays are passed side by side, one entry per track
                                    // in each.
                                    expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // A cancelled expander wins over a result: the expansion is reported as
                    // cancelled even if build returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, nextPlaylistId);
                    }
                    else
                    {
                        if (expanded != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expanded);

                            if (expanded != null)
                            {
                                Intent msg = new Intent();

                                msg.setAction(BROADCAST + "PLAYLIST_EXPANDED");
                                msg.addCategory(Intent.CATEGORY_DEFAULT);
                                // Becomes the current playlist, so a later SAVE writes the
                                // expanded version.
                                Audioplayer_1584034813_bc8eccf0a8_PlaylistManager.playlist = expanded;
                                msg.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                                broadcastManager.sendBroadcast(msg);
                            }

                            // The save runs inside this same job. It moves the status on from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(expanded, filename);
                            }
                        }
                        else if (!cancelled)
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, nextPlaylistId);
                        }
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, and the error broadcast
                    // carries neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((ACTION + "SAVE").equals(action))
            {
                // Saves whatever the shared current playlist is at the time this job runs.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(FILENAME);

                savePlaylist(Audioplayer_1584034813_bc8eccf0a8_PlaylistManager.playlist, filename);
            }
            else if ((ACTION + "CANCEL").equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if ((ACTION + "CANCEL").equals(intent.getAction()))
            {
                // Never reset in this class, so every job this instance still handles sees a
                // cancellation.
                cancelled = true;

                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // stopSelf() without a start id stops the service even with intents still queued,
                // which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed to super and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
