/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Each request sets a PlaylistStatus
 * that is kept in a volatile field and also written at once to private SharedPreferences, so other
 * components can check progress through the static helpers without a reference to the service. A
 * successful load or expand replaces the static currentPlaylist before its broadcast goes out.
 * Expand and save both work from that shared playlist, so a load or setCurrentPlaylist call must
 * come first. Cancel requests are handled in onStartCommand on the main thread, which flags the
 * running loader or expander while the worker is still busy.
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
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate thread.
 */
public class Audioplayer_1584034803_a751f0080f_PlaylistManager extends IntentService
{
	/**
	 * Actions the service accepts in its start intents; CANCEL is acted on in onStartCommand, and
	 * the other three in onHandleIntent.
	 */
	private static final String ACTION_LOAD				= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND			= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE				= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL			= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.action.CANCEL";
	/**
	 * Actions of the local broadcasts the service sends; ERROR and PLAYLIST_NOT_LOADED carry the
	 * status name under EXTRA_STATUS.
	 */
	private static final String ACTION_PLAYLIST_LOADED	= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_SAVED	= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED	= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_NOT_LOADED	= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_ERROR				= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager.broadcast.ERROR";

	/**
	 * Name of the private preferences file that holds the status; getPrefsPrefix returns it
	 * followed by a dot.
	 */
	private static final String SHARED_PREFS_KEY		= "com.BrariTra.george_wassouf_2020.Audioplayer_1584034803_a751f0080f.PlaylistManager";
	private static final String STATUS_KEY				= "STATUS";

	/**
	 * Extras read from start intents and written into broadcasts; only the filename, status and
	 * playlist id keys are visible outside this class.
	 */
	static final String EXTRA_FILENAME	= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISEC	= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS				= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID		= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID			= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID			= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID	= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent reads and replaces them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request and never cleared in this class, so once set it makes each later
	 * load or expand handled by this instance end as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Shared by all instances and by other classes through getCurrentPlaylist and
	 * setCurrentPlaylist; it is replaced after each successful load or expansion and read by
	 * expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Builds an intent that makes this service load the given playlist file
	 * without a limit on its age.
	 */
	static Intent createLoadIntent(Context context, String playlistFileName)
	{
		// A max age of 0 turns off the staleness check in loadPlaylist; an intent without this
		// extra would get the one-day default read in onHandleIntent instead.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034803_a751f0080f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISEC, 0L);

		return(intent);
	}

	private LocalBroadcastManager broadcastManager;

	/**
	 * Creates the service; the name given to the superclass names its worker thread.
	 */
	public Audioplayer_1584034803_a751f0080f_PlaylistManager()
	{
		super("Audioplayer_1584034803_a751f0080f_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Every send...Broadcast method uses this manager, so broadcasts only work after onCreate
		// has run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While status is SAVING the loader belongs to savePlaylist and is not marked cancelled; a
		// pending or running load is.
		if((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// The expander is cancelled whatever the status is.
		if((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is one day; createLoadIntent always supplies 0, so this default
				// applies only to intents built elsewhere.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISEC, 86400000L);
				Playlist playlist = null;

				// A null or empty filename ends the request with ERROR_LOADING and an error
				// broadcast, and no load is tried.
				if(filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}

				// Checked after the load returns, so a cancel that arrives mid-load wins over any
				// result; a cancelled load sends ERROR with CANCELLED_LOADING, not
				// PLAYLIST_NOT_LOADED.
				if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				else
				{
					// A null playlist here becomes a PLAYLIST_NOT_LOADED broadcast that carries
					// whatever status loadPlaylist left, such as STALE or NOT_FOUND.
					sendPlaylistLoadedBroadcast(filename, playlist);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null, basePlaylist = Audioplayer_1584034803_a751f0080f_PlaylistManager.currentPlaylist;
				// Expansion builds on the shared playlist, so it fails at once without a prior
				// load or setCurrentPlaylist.
				if(basePlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}

				final String basePlaylistId = basePlaylist.id;
				// Each resource id defaults to 0 when absent; the four arrays are passed together
				// to addTracks.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs both a filename and the flag; a null filename still passes the
				// empty check here, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// A cancel that arrived before this point skips the work; the final else-if below
				// tests cancelled again, so no second error broadcast follows.
				if(cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, basePlaylist.id);
				}
				else
				{
					final Resources res = getResources();
					if(res != null)
					{
						expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
						if(expander != null)
						{
							final String[] filesArr         = res.getStringArray(filesResId);
							final String[] titlesArr        = res.getStringArray(titlesResId);
							final String[] descriptionsArr  = res.getStringArray(descriptionsResId);
							final String[] trackTypesArr    = res.getStringArray(trackTypesResId);

							// The expanded playlist keeps the base playlist's id, name and
							// metadata, and its tracks are added from the four resource arrays.
							expander.description = basePlaylist.description;
							expander.author = basePlaylist.author;
							expander.artwork = basePlaylist.artwork;
							expander.category = basePlaylist.category;

							playlist = expander.addTracks(filesArr, titlesArr, descriptionsArr, trackTypesArr).build();
						}
					}
				}

				// expander.cancel() from onStartCommand or onDestroy can land while addTracks
				// runs, so a cancelled expander overrides any playlist that was built.
				if(expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, basePlaylistId);
					return;
				}
				else if(playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is told before receivers hear of it;
					// sendPlaylistExpandedBroadcast also makes the expanded playlist the shared
					// currentPlaylist.
					AudioService.onPlaylistExpanded(playlist);

					sendPlaylistExpandedBroadcast(playlist);

					if(saveAfterExpanding)
					{
						// Runs on the same worker thread after the expanded broadcast, and sends
						// its own SAVED or ERROR broadcast.
						savePlaylist(playlist, filename);
					}
				}
				else if(!cancelled)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, basePlaylistId);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever the shared playlist is when the intent reaches the worker, not
				// when the intent was sent.
				savePlaylist(Audioplayer_1584034803_a751f0080f_PlaylistManager.currentPlaylist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				// Runs on the main thread as soon as the intent arrives; onHandleIntent would only
				// see it after the current request finished.
				cancelled = true;

				if(loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if(expander != null)
				{
					expander.cancel();
				}

				// stopSelf stops the service, so onDestroy runs and its own cancellation checks
				// apply as well.
				stopSelf();
			}
		}

		// The superclass still queues the cancel intent, and onHandleIntent ignores it.
		return(super.onStartCommand(intent, flags, startId));
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		// Each change is also written to preferences, so readStatus sees it from any context.
		saveStatus(STATUS_KEY, status);
	}

	public static String getPrefsPrefix()
	{
		return(SHARED_PREFS_KEY + ".");
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			final SharedPreferences.Editor ed = prefs.edit();
			if(ed != null)
			{
				ed.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the stored status is in
				// place before the broadcast that follows each setStatus.
				ed.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		// Returns UNKNOWN when no status has been stored yet.
		PlaylistStatus value = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS_KEY))
		{
			value = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return(value);
	}

	private void sendErrorBroadcast(String filename, String playlistId)
	{
		// send the error message
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which failure or cancellation happened, since load,
		// expand and save failures share this action.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if(loader != null)
		{
			try
			{
				// The time is taken before loading, so the age leaves out how long the load took.
				final long currentTime = System.currentTimeMillis();
				loader.load(this, filename);

				// a cancelled or failed load leaves no playlist to return
				if(loader.isCancelled() || loader.hasFailed())
				{
					return(playlist);
				}

				// a cached playlist older than the allowed age is not used
				long cacheAgeMillis = (currentTime - loader.timestamp);
				// With maxAgeMillis 86400000 and a cache written 90000000 ms before currentTime,
				// the age is over the limit and the result is STALE. A timestamp after currentTime
				// gives a negative age and is also STALE, and a maxAgeMillis of 0 accepts any age.
				if(maxAgeMillis > 0L && (cacheAgeMillis < 0L || cacheAgeMillis > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
					return(playlist);
				}

				// This is the only place a playlist reaches the caller; AudioService is told
				// before the loaded broadcast is sent.
				playlist = loader.getPlaylist(this);

				setStatus(PlaylistStatus.FRESH);

				AudioService.onPlaylistLoaded(playlist);
			}
			catch(FileNotFoundException fnfEx)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to give NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(playlist);
	}

	static Playlist getCurrentPlaylist()
	{
		return(Audioplayer_1584034803_a751f0080f_PlaylistManager.currentPlaylist);
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1584034803_a751f0080f_PlaylistManager.currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		// These helpers read the stored status, not the field, so they work without the service
		// instance and reflect the last request of any instance.
		return(readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);

		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);

		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist)
	{
		if(playlist != null)
		{
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The shared playlist is replaced before sending, so receivers that call
			// getCurrentPlaylist get the new one.
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(broadcastIntent);
		}
		else
		{
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);

			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void sendSavedBroadcast(String filename)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void savePlaylist(Playlist playlist, final String filename)
	{
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING.
		if(playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// The loader field is replaced with a saving loader; with status SAVING, onDestroy
			// leaves it alone, but a cancel in onStartCommand still marks it cancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null)
			{
				try
				{
					loader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					sendSavedBroadcast(filename);
					// Returning here skips the shared failure path below, which both an
					// IOException and rejected input reach.
					return;
				}
				catch(IOException ioEx) { ioEx.printStackTrace(); }
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	private void sendPlaylistExpandedBroadcast(Playlist playlist)
	{
		if(playlist != null)
		{
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Like the loaded broadcast, this replaces currentPlaylist before sending.
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
}
