/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Callers start the service with an action Intent,
 * and onHandleIntent dispatches on that action: loadPlaylist and savePlaylist do the file work
 * through a Playlist.PlaylistLoader, and expansion builds a Playlist.PlaylistExpander from
 * string-array resources. Each step records a PlaylistStatus both in a field and in
 * SharedPreferences, so the static isLoading, isSaving and isExpanding checks can read it from any
 * ContextWrapper. The loaded or expanded playlist is held in a static field that EXPAND and SAVE
 * read back. A CANCEL intent is acted on in onStartCommand on the main thread, by flagging the
 * loader or expander that the worker checks.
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

/** <p>An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.</p>
 * <p>PlaylistManager is responsible for loading, expanding and saving playlists.</p>
 * <p>The desired action is encoded in the {@code action} Intent property.</p>
*/
public  class Audioplayer_1584034777_994b747ecd_PlaylistManager extends IntentService
{
  /**
   * Written by onStartCommand on the main thread and read on the worker thread, which is why it is
   * volatile.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Replaced on each load and each save; onDestroy and CANCEL set its state to CANCELLED to stop a
   * load in progress.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Static, so it outlives a single service instance; LOAD and EXPAND set it before broadcasting,
   * and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;


  public Audioplayer_1584034777_994b747ecd_PlaylistManager()
  {
    super("Audioplayer_1584034777_994b747ecd_PlaylistManager");
  }


  /**
   * Passes a max age of 0, which makes loadPlaylist skip the staleness check and accept a file of
   * any age, instead of the default that applies when the extra is absent.
   */
  static Intent newLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.action.LOAD",
      null, context, Audioplayer_1584034777_994b747ecd_PlaylistManager.class);
    intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }


  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }


  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }


  public static String getActionPrefix()
  {
    return "com.BrariTra.george_wassouf_2020" + ".Audioplayer_1584034777_994b747ecd.PlaylistManager.";
  }


  /**
   * Reads the persisted status, so it reflects the last setStatus even when no service instance is
   * running; EXPANDING counts as loading here and as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }


  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }


  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }


  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }


  @Override
  public void onDestroy()
  {
    // While the status is SAVING, the loader is left alone so the write in progress is not
    // interrupted; otherwise a pending or running load is marked CANCELLED.
    if (status != PlaylistStatus.SAVING && playlistLoader != null
      && (playlistLoader.isRunning() || playlistLoader.isPending()))
      playlistLoader.state =
      Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
      playlistExpander.cancel();
    super.onDestroy();
  }


  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    final String action = intent.getAction();
    if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME");
      // defaults to one day
      long maxUsableAgeMillis = intent.getLongExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS",
        86400000L);
      // An empty or null filename fails at once with ERROR_LOADING, and the error broadcast omits
      // FILENAME when it is null.
      if (filename == null || "".equals(filename))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist pl = loadPlaylist(filename, maxUsableAgeMillis);
      // Checked before the null test, so a cancelled load is reported as CANCELLED_LOADING through
      // the ERROR broadcast rather than as PLAYLIST_NOT_LOADED, whether the flag, the loader or
      // the expander was cancelled.
      if (cancelled || playlistLoader != null && playlistLoader.isCancelled() ||
        playlistExpander != null && playlistExpander.isCancelled())
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // Without cancellation, a null result carries STALE, NOT_FOUND or ERROR_LOADING from
      // loadPlaylist, or still LOADING if the loader reported failure; the status name is sent so
      // receivers can tell these apart.
      if (pl == null)
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
        return;
      }
      if (pl != null)
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.broadcast.PLAYLIST_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before the broadcast, so a receiver that calls getCurrentPlaylist
        // sees the new one.
        setCurrentPlaylist(pl);
        broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
        broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", pl.id);
        broadcastManager.sendBroadcast(broadcastIntent);
      }
      return;
    }
    else if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // The current playlist serves as the template: its id, name and metadata carry over, and the
      // tracks come from the resource arrays.
      Playlist templatePlaylist = getCurrentPlaylist();
      if (templatePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = templatePlaylist.id;
      // All four array ids must be supplied, because 0 is not a valid resource id and
      // getStringArray would throw Resources.NotFoundException.
      int filesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int tracktypesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME");
      // A save happens only when the filename is non-empty and SAVE_AFTER_EXPANDING is true; a
      // null filename still passes the empty test and then fails in savePlaylist with
      // ERROR_SAVING.
      boolean doSave = !"".equals(filename) &&
        intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      Playlist expandedPlaylist = null;
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, templatePlaylist.id);
        return;
      }
      else
      {
        Resources res = getResources();
        if (res != null)
        {
          playlistExpander = new Playlist.PlaylistExpander(
            templatePlaylist.id, templatePlaylist.name);
          if (playlistExpander != null)
          {
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] tracktypes = res.getStringArray(tracktypesResId);
            playlistExpander.description = templatePlaylist.description;
            playlistExpander.artwork = templatePlaylist.artwork;
            playlistExpander.author = templatePlaylist.author;
            playlistExpander.category = templatePlaylist.category;
            expandedPlaylist = playlistExpander.addTracks(files,
              titles, descriptions, tracktypes).build();
          }
        }
      }
      // The expander can be cancelled from onStartCommand or onDestroy while addTracks runs, and
      // that outcome takes precedence over any playlist that was built.
      if (playlistExpander != null && playlistExpander.isCancelled())
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      // AudioService is notified before the broadcast, and the expanded playlist then replaces the
      // template as the current one.
      setStatus(PlaylistStatus.EXPANDED);
      AudioService.onPlaylistExpanded(expandedPlaylist);
      if (expandedPlaylist != null)
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(expandedPlaylist);
        broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
      }
      // Saving after the broadcast moves the status on to SAVING and then to SAVED or
      // ERROR_SAVING, each with its own broadcast.
      if (doSave)
      {
        savePlaylist(expandedPlaylist, filename);
        return;
      }
      return;
    }
    else if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whichever playlist is current; if none is set, savePlaylist reports ERROR_SAVING.
      savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME"));
      return;
    }
    else if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.action.CANCEL".equals(action))
    {
      // cancelled and the loader are already done in onStartCommand
      return;
    }
  }


  /**
   * IntentService queues intents and handles them one by one, so a CANCEL seen only in
   * onHandleIntent would wait behind the job it targets. Handling it here on the main thread
   * reaches the running loader or expander at once, and the intent still goes on to
   * onHandleIntent, where it does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if (playlistLoader != null)
          playlistLoader.state =
          Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null)
          playlistExpander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }


  /**
   * Returns null when the loader is cancelled or reports failure, without a new status, and
   * returns null with STALE, NOT_FOUND or ERROR_LOADING for a stale file, a missing file or an
   * IOException.
   */
  private Playlist loadPlaylist(String filename, long maxUsableAgeMillis)
  {
    Playlist loadedPlaylist = null;
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null)
    {
      try
      {
        // The time is taken before loading, so the age is measured from the start of the request.
        long now = System.currentTimeMillis();
        playlistLoader.load(this, filename);
        if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
          return loadedPlaylist;
        long ageMillis = now - playlistLoader.timestamp;
        // A max age of 0 or less disables this check. For example, with the one-day default of
        // 86400000 and a file stamped 25 hours earlier, the age is 90000000, which is above the
        // limit, so the result is STALE; a timestamp in the future gives a negative age and is
        // also stale.
        if (maxUsableAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxUsableAgeMillis))
        {
          setStatus(PlaylistStatus.STALE);
          return loadedPlaylist;
        }
        loadedPlaylist = playlistLoader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is notified here, before onHandleIntent runs its cancellation check and
        // sends the broadcast.
        AudioService.onPlaylistLoaded(loadedPlaylist);
        return loadedPlaylist;
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return loadedPlaylist;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return loadedPlaylist;
      }
    }
    return loadedPlaylist;
  }


  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist == null || filename == null || "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Kept in the field so that onDestroy, seeing SAVING, leaves this writer running.
    playlistLoader = new Playlist.PlaylistLoader(playlist);
    if (playlistLoader == null)
    {
      return;
    }
    try
    {
      playlistLoader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }


  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }


  /**
   * STATUS always carries the current status name so receivers learn the kind of failure; FILENAME
   * and PLAYLIST_ID are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
      broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      broadcastIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(broadcastIntent);
  }


  /**
   * Keeps the field for broadcasts and persists the same value so that readStatus, called from
   * other components, sees it.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", status);
  }


  /**
   * Returns UNKNOWN until a status has been stored.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context.getSharedPreferences(
      "com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager", MODE_PRIVATE);
    if (preferences != null && preferences.contains("STATUS"))
    {
      String statusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(statusString);
    }
    return status;
  }


  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences(
      "com.BrariTra.george_wassouf_2020.Audioplayer_1584034777_994b747ecd.PlaylistManager", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus right after setStatus sees the new value.
        editor.commit();
      }
    }
  }
}
