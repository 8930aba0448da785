/*
 * Runs playlist loading, expansion and saving as queued requests on an IntentService worker thread
 * and reports results through LocalBroadcastManager broadcasts. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so other components can poll it with
 * readStatus without binding. A load reads a file through Playlist.PlaylistLoader and, if it is
 * new enough, stores the result in the process-wide loadedPlaylist. An expand requires that
 * playlist, adds tracks from four string-array resources through Playlist.PlaylistExpander and
 * replaces it, and a save writes it to a file. A cancel intent is caught in onStartCommand before
 * it is queued, where it flags the cancelled field and the current loader and expander so the
 * request being handled sees it.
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
 * IntentService hands intents to onHandleIntent one at a time on its worker thread, so loads,
 * expands and saves never overlap within an instance. onStartCommand and onDestroy run on the main
 * thread and touch the volatile fields below.
 */
public class Audioplayer_1584034764_71b8131aac_PlaylistManager extends IntentService
{
    /**
     * Returns the prefix shared by the action and broadcast strings of this class.
     */
    public static String getActionPrefix ()
        { return "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager."; }

    /**
     * Extra keys are shared by request intents and result broadcasts; receivers read EXTRA_STATUS
     * as a PlaylistStatus name and EXTRA_PLAYLIST_ID as a playlist id.
     */
    static final String EXTRA_FILENAME =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Request actions, matched in onHandleIntent and, for ACTION_CANCEL, in onStartCommand; only
     * ACTION_LOAD has an intent builder in this class.
     */
    private static final String ACTION_LOAD =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions; every broadcast sent here also carries CATEGORY_DEFAULT.
     */
    static final String ACTION_PLAYLIST_LOADED =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR =
        "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.broadcast.ERROR";

    /**
     * Private preferences file holding the last status under KEY_STATUS, written by persistStatus
     * and read by readStatus.
     */
    private static final String PREFS_NAME =
            "com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread changes it
     * through setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives this service instance and stays visible in the process
     * through getLoadedPlaylist; the expand request takes its input from here.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Current loader and expander, kept so onStartCommand and onDestroy can mark them cancelled
     * from the main thread; ioTask is replaced by each load and each save.
     */
    private volatile Playlist.PlaylistLoader    ioTask = null;
    private volatile Playlist.PlaylistExpander  expandTask = null;
    /**
     * Set only by a cancel intent; onHandleIntent checks it after a load and before and after an
     * expand.
     */
    private volatile boolean cancelled;

    /*
    *************  Static convenience methods for creating intents to start this service ***********
     */

    static Intent createLoadIntent (Context context, String filename)
    {
        // Builds an explicit intent aimed at this class, with ACTION_LOAD and the file to read.
        Intent intent = new Intent (ACTION_LOAD, null, context,
                Audioplayer_1584034764_71b8131aac_PlaylistManager.class);
        intent.putExtra (EXTRA_FILENAME, filename);
        // zero milliseconds makes the loader accept the stored playlist regardless of its age
        intent.putExtra (EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /*
     ******************************  Main implementation  **********************************
     */

    public Audioplayer_1584034764_71b8131aac_PlaylistManager ()
        { super ("Audioplayer_1584034764_71b8131aac_PlaylistManager"); }


    /**
     * Returns playlist status without having to actually bind to the service
     *
     * @param contextWrapper Context from which to get the shared preferences file
     * @return The status
     */
    static PlaylistStatus readStatus (ContextWrapper contextWrapper)
    {
        // UNKNOWN is returned when no status was ever persisted; a stored name that is not a
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Reads the file that persistStatus writes with commit, so a status set on the worker
        // thread is visible here once setStatus has returned.
        SharedPreferences sp = contextWrapper.getSharedPreferences (
                Audioplayer_1584034764_71b8131aac_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if ((sp != null) && sp.contains (KEY_STATUS))
        {
            String statusName = sp.getString (
                    KEY_STATUS, PlaylistStatus.UNKNOWN.name ());
            result = PlaylistStatus.valueOf (statusName);
        }
        return result;
    }

    /**
     * Returns true if the playlist is currently being expanded.
     *
     * @param contextWrapper Context from which to get the shared preferences file
     * @return The expanding status
     */
    static boolean isExpanding (ContextWrapper contextWrapper)
    {
        return (Audioplayer_1584034764_71b8131aac_PlaylistManager.readStatus (contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the playlist is currently being either loaded or expanded.
     *
     * @param contextWrapper Context from which to get the shared preferences file
     * @return The loading/expanding status
     */
    static boolean isLoadingOrExpanding (ContextWrapper contextWrapper)
    {
        PlaylistStatus actStatus = Audioplayer_1584034764_71b8131aac_PlaylistManager.readStatus (contextWrapper);
        return ((actStatus == PlaylistStatus.LOADING) || (actStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns true if the playlist is currently being either saved or expanded.
     *
     * @param contextWrapper Context from which to get the shared preferences file
     * @return The saving/expanding status
     */
    static boolean isSavingOrExpanding (ContextWrapper contextWrapper)
    {
        PlaylistStatus actStatus = Audioplayer_1584034764_71b8131aac_PlaylistManager.readStatus (contextWrapper);
        return ((actStatus == PlaylistStatus.SAVING) || (actStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Sets the loaded playlist.
     */
    static void setLoadedPlaylist (Playlist playlist)
    {
        // Replaces the shared playlist directly, with no status change or broadcast; a later
        // expand or save works on this object.
        loadedPlaylist = playlist;
    }

    /**
     * Returns a reference to the most recently loaded or expanded playlist object in this
     * process, or null if no such object is available.
     */
    static Playlist getLoadedPlaylist ()
    {
        return loadedPlaylist;
    }

    @Override
    public void onCreate ()
    {
        super.onCreate ();
        // Set before any intent is handled, since every load, expand, save and error report sends
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance (this);
    }

    @Override
    public void onDestroy ()
    {
        // A save in progress is left to finish; other loader and expander work is cancelled.
        if (this.status != PlaylistStatus.SAVING)
        {
            // The loader is cancelled by writing CANCELLED into its state field, the same way
            // onStartCommand does.
            if (ioTask != null)
                if (ioTask.isPending () || ioTask.isRunning ())
                    ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // The expander is cancelled whatever the current status.
        if (expandTask != null)
            if (expandTask.isPending () || expandTask.isRunning ())
                expandTask.cancel ();

        super.onDestroy ();
    }

    /**
     * Loads, expands or saves a playlist as requested by the incoming Intent's action.
     *
     * @param intent An Intent describing the desired operation
     */
    @Override
    protected void onHandleIntent (Intent intent)
    {
        // A null intent or action is dropped with no status change and no broadcast.
        if (intent == null)
            return;

        final String action = intent.getAction ();
        if (action == null)
            return;

        //----------------------------------------  Load operation  ---------------------------------------
        // Load a playlist from a local file.  If successful, it becomes loadedPlaylist.

        if (ACTION_LOAD.equals (action))
        {
            // LOADING is persisted before the filename is checked, so pollers see it even for a
            // request that fails at once.
            this.setStatus (PlaylistStatus.LOADING);
            final String filename;
            final long maxAgeMillis;

            filename = intent.getStringExtra (EXTRA_FILENAME);
            // defaults to one day
            maxAgeMillis = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // An absent or empty filename ends the request with ERROR_LOADING; the error broadcast
            // carries EXTRA_FILENAME only when the value was not null.
            if ((filename == null) || ("".equals (filename)))
            {
                this.setStatus (PlaylistStatus.ERROR_LOADING);
                broadcastError (filename, null);
                return;
            }

            // On return the status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
            // if the loader reported cancel or failure without throwing.
            Playlist playlist = loadPlaylist (filename, maxAgeMillis);

            // A cancel request that arrived while loading is reported instead of the result.

            if (cancelled ||
                ((this.ioTask                   != null) && (this.ioTask.isCancelled ())) ||
                ((this.expandTask != null) && (this.expandTask.isCancelled ()) ))
            {
                // loadedPlaylist keeps its previous value here, though loadPlaylist may already
                // have passed a fresh playlist to AudioService.onPlaylistLoaded.
                this.setStatus (PlaylistStatus.CANCELLED_LOADING);
                broadcastError (filename, null);
            }

            else if (playlist != null)
            {
                if (playlist != null)
                {
                    Intent broadcast = new Intent ();
                    broadcast.setAction (ACTION_PLAYLIST_LOADED);
                    broadcast.addCategory (Intent.CATEGORY_DEFAULT);
                    // Only a successful, uncancelled load replaces the shared playlist; the status
                    // stays FRESH as set in loadPlaylist.
                    loadedPlaylist = playlist;
                    broadcast.putExtra (EXTRA_FILENAME, filename);
                    broadcast.putExtra (EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast (broadcast);
                }
            }

            else
            {
                // No playlist: report the status that loadPlaylist left behind
                Intent broadcast = new Intent ();
                broadcast.setAction (ACTION_PLAYLIST_NOT_LOADED);
                broadcast.addCategory (Intent.CATEGORY_DEFAULT);
                // EXTRA_STATUS tells receivers the cause, for example STALE when the stored file
                // was older than the allowed age or NOT_FOUND when it is missing.
                broadcast.putExtra (EXTRA_STATUS, this.status.name ());
                broadcast.putExtra (EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast (broadcast);
            }
        }

        //----------------------------------------  Expand operation  ---------------------------------------
        // Expand the playlist left by a load operation with the given resource arrays, optionally
        // saving the result to a file.  The expanded playlist replaces loadedPlaylist.

        else if (ACTION_EXPAND.equals (action))
        {
            Playlist playlist;
            String filename;
            Playlist expandedPlaylist = null;
            String originalPlaylistId;

            // EXPANDING is persisted before any check, so readStatus callers see it even if the
            // request fails at once.
            this.setStatus (PlaylistStatus.EXPANDING);

            playlist = loadedPlaylist;      // get a reference to the playlist they've already loaded
            if (playlist == null)
            {
                // Expanding needs a playlist left by an earlier load or setLoadedPlaylist in this
                // process.
                this.setStatus (PlaylistStatus.ERROR_EXPANDING);
                broadcastError (null, null);
                return;
            }
            // Kept apart so error broadcasts name the playlist that was being expanded rather than
            // the new object.
            originalPlaylistId = playlist.id;
            // Missing ids default to 0; each id is passed to getStringArray, so it must name a
            // string-array resource.
            final int filesResId  = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);

            filename = intent.getStringExtra (EXTRA_FILENAME);
            // Saving needs the flag and a non-empty filename; with the flag set and no filename
            // extra, savePlaylist is still reached and reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals (filename) &&     // empty means don't
                    intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);
            Resources resources = null;
            String[]  files = null;
            String[]  titles = null;
            String[]  descriptions = null;
            String[]  trackTypes = null;

            // A cancel request may have arrived after onHandleIntent () started running.

           if (cancelled)
            {
                this.setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError (null, playlist.id);
            }

            else if (playlist != null)
            {
                // Expansion only runs when resources are available; otherwise expandedPlaylist
                // stays null and the error branch below is taken.
                resources = this.getResources ();
                if (resources != null)
                {
                    // The expander starts from the loaded playlist's id and name, receives the
                    // four arrays through addTracks, and build yields the new playlist.
                    expandTask = new Playlist.PlaylistExpander
                            (playlist.id, playlist.name);
                    if (expandTask != null)
                    {
                        files = resources.getStringArray (filesResId);
                        titles = resources.getStringArray (titlesResId);
                        descriptions = resources.getStringArray (descriptionsResId);
                        trackTypes = resources.getStringArray (trackTypesResId);

                        expandedPlaylist = expandTask.addTracks (files, titles, descriptions, trackTypes).build ();
                    }
                }
            }

            // A cancel that reached the expander wins over any result, and loadedPlaylist is left
            // unchanged.
            if ((expandTask != null) && (expandTask.isCancelled ()))
            {
                this.setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError (null, originalPlaylistId);
            }

            else if (expandedPlaylist != null)
            {
                // AudioService is told before the broadcast goes out and before loadedPlaylist is
                // swapped.
                this.setStatus (PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded (expandedPlaylist);

                if (expandedPlaylist != null)
                {
                    Intent broadcast = new Intent ();
                    broadcast.setAction (ACTION_PLAYLIST_EXPANDED);
                    broadcast.addCategory (Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = expandedPlaylist;          // replace the old object reference
                    broadcast.putExtra (EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast (broadcast);
                }

                // The save runs on this worker thread after the expanded broadcast, so the status
                // moves on to SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                {
                    savePlaylist (expandedPlaylist, filename);
                }
            }
            else if (!cancelled)
            {
                // Reached when no playlist was built and no cancel was flagged, for example when
                // getResources returned null.
                this.setStatus (PlaylistStatus.ERROR_EXPANDING);
                broadcastError (null, originalPlaylistId);
            }
        }

        //----------------------------------------  Save operation  ---------------------------------------
        // Save loadedPlaylist to the given file

        else if (ACTION_SAVE.equals (action))
        {
            // SAVING is set here and again inside savePlaylist once its checks pass.
            this.setStatus (PlaylistStatus.SAVING);

            final String filename = intent.getStringExtra (EXTRA_FILENAME);

            // Saves whatever the shared playlist holds, the loaded or the expanded one; a null
            // there is reported as ERROR_SAVING.
            savePlaylist (Audioplayer_1584034764_71b8131aac_PlaylistManager.loadedPlaylist, filename);

        }

        //----------------------------------------  Cancel operation  ---------------------------------------
        // Nothing to do here; cancellation is handled in onStartCommand ().

        else if (ACTION_CANCEL.equals (action))
            {
            }

    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
     * can reach work already running on the worker thread.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        if (intent != null)
            if (ACTION_CANCEL.equals (intent.getAction ()))
            {
                cancelled = true;      // make onHandleIntent () obey!
                if (ioTask != null)
                    ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expandTask != null)
                    expandTask.cancel ();
                this.stopSelf ();
            }

        // The cancel intent is still passed on and queued; when onHandleIntent gets it, that
        // branch does nothing.
        return (super.onStartCommand (intent, flags, startId));
    }

    /**
     * Reads a playlist from the given file and accepts it if it is not older than maxAgeMillis
     * (zero or less accepts any age).
     *
     * @param filename     File to read
     * @param maxAgeMillis Maximum accepted age of the stored playlist
     * @return The playlist, or null if it is stale or could not be read
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis)
    {
        // Stays null unless the loader finishes without cancel or failure and the file passes the
        // age check.
        Playlist playlist = null;

        // The new loader replaces ioTask so a cancel request reaches this load.
        ioTask = new Playlist.PlaylistLoader ();
        if (ioTask != null)
        {
            try
            {
                // Age is measured from when the read began, not when it ended.
                final long timeAtStart = System.currentTimeMillis ();
                ioTask.load (this, filename);
                if (!ioTask.isCancelled () && !ioTask.hasFailed ())
                {
                    final long timeStamp = ioTask.timestamp;
                    final long playlistFileAge = timeAtStart - timeStamp;
                    // With maxAgeMillis 86400000 and a timestamp 90000000 ms before the start, the
                    // age exceeds the limit and the result is STALE; a negative age, meaning a
                    // timestamp after the start, is also stale, and maxAgeMillis 0 skips the
                    // check.
                    if ((maxAgeMillis > 0) &&
                            ((playlistFileAge < 0) ||
                             (playlistFileAge > maxAgeMillis)))
                    {
                        this.setStatus (PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The playlist is fetched only after the age check passes, and
                        // AudioService is notified before onHandleIntent decides between loaded
                        // and cancelled.
                        playlist = ioTask.getPlaylist (this);
                        this.setStatus (PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded (playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
                { this.setStatus (PlaylistStatus.NOT_FOUND); }
            catch (IOException ioe)
            {
                // FileNotFoundException is caught first because it is a subclass of IOException;
                // any other I/O failure is printed and becomes ERROR_LOADING.
                ioe.printStackTrace ();
                this.setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }



    /**
     * commit writes synchronously on the worker thread, so readStatus elsewhere sees the new value
     * once this returns; its boolean result is ignored.
     */
    private void persistStatus (String key, PlaylistStatus status)
    {
        SharedPreferences sp = getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor editor = sp.edit ();
            if (editor != null)
            {
                editor.putString (key, status.name ());
                editor.commit ();
            }
        }
    }


    /**
     * Every status change passes through here, keeping the field used in broadcasts and the
     * persisted copy read by readStatus in step.
     */
    private void setStatus (PlaylistStatus status)
    {
        this.status = status;
        this.persistStatus (KEY_STATUS, status);
    }

    /**
     * Called from both the expand and save branches; it ends with either ACTION_PLAYLIST_SAVED or
     * ACTION_ERROR.
     */
    private void savePlaylist (Playlist playlist, String filename)
    {

        // A null playlist or a null or empty filename fails before any write, with ERROR_SAVING
        // and no playlist id in the broadcast.
        if ((playlist == null) || (filename == null) || ("".equals (filename)))
        {
            this.setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
            return;
        }


        this.setStatus (PlaylistStatus.SAVING);
        // The save reuses ioTask, which onDestroy does not mark cancelled while the status is
        // SAVING.
        ioTask = new Playlist.PlaylistLoader (playlist);
        if (ioTask == null)
            return;

        try
        {
            // SAVED is set only after save returns; any IOException instead gives ERROR_SAVING and
            // an error broadcast.
            ioTask.save (this, filename);
            this.setStatus (PlaylistStatus.SAVED);

            broadcastPlaylistSaved (filename);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace ();
            this.setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        }
    }

    /**
     * Carries only the filename, with no status or playlist id.
     */
    private void broadcastPlaylistSaved (String filename)
    {
        Intent intent = new Intent ();
        intent.setAction
                (Audioplayer_1584034764_71b8131aac_PlaylistManager.ACTION_PLAYLIST_SAVED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (Audioplayer_1584034764_71b8131aac_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast (intent);
    }

    /**
     * Reads this.status, so callers set the error status first; the filename and playlist id
     * extras are added only when not null.
     */
    private void broadcastError (String filename, String playlistId)
    {
        Intent intent = new Intent ();
        intent.setAction (Audioplayer_1584034764_71b8131aac_PlaylistManager.ACTION_ERROR);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (Audioplayer_1584034764_71b8131aac_PlaylistManager.EXTRA_STATUS, this.status.name ());
        if (filename != null)
            intent.putExtra (Audioplayer_1584034764_71b8131aac_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra (Audioplayer_1584034764_71b8131aac_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast (intent);
    }
}
