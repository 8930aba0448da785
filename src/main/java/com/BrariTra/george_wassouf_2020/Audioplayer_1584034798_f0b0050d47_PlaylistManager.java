/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. onHandleIntent dispatches by action to loadPlaylist
 * or savePlaylist, or builds an expanded playlist from resource string arrays, and it keeps the
 * result in the static currentPlaylist that all later requests share. Each step goes through
 * setStatus, which records a PlaylistStatus both in a field and in SharedPreferences, so the
 * static helpers can query progress from any context. CANCEL is handled on the main thread in
 * onStartCommand, which flags the running loader or expander so the worker sees it afterwards.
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

public class Audioplayer_1584034798_f0b0050d47_PlaylistManager extends IntentService
{
	/**
	 * Created in onCreate; every broadcast goes through it, so results stay inside the app.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and writes these fields on the worker thread.
	 */
	private volatile boolean		cancelled;
	/**
	 * Static, so it outlives a single service instance: LOAD and EXPAND replace it, and EXPAND and
	 * SAVE read it.
	 */
	private static Playlist         	currentPlaylist;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader   loader;
	private volatile PlaylistStatus            status;

	static Intent createLoadIntent(Context context, String filename)
	{
		// Explicit intent aimed at this service; a max age of zero turns off the staleness check
		// in loadPlaylist, unlike the one-day default used when the extra is absent.
		Intent intent = new Intent("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.action.LOAD", null, context, Audioplayer_1584034798_f0b0050d47_PlaylistManager.class);
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns the loaded playlist, or null when it is stale, missing, unreadable, cancelled or
	 * failed; every status except the last two is set here for the caller to report.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		PlaylistStatus failure;
		try
		{
			// The time is taken before loading, so a slow load does not add to the measured age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed())
			{
				// Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age
				// exceeds the limit, so the status becomes STALE and null is returned.
				long age = now - loader.timestamp;
				// A positive max age rejects playlists older than it or dated in the future
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before the caller sends the loaded broadcast.
				AudioService.onPlaylistLoaded(playlist);
			}
			return playlist;
		}
		catch (FileNotFoundException e)
		{
			failure = PlaylistStatus.NOT_FOUND;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			failure = PlaylistStatus.ERROR_LOADING;
		}
		setStatus(failure);
		return playlist;
	}

	/**
	 * Static, so any activity or service can read the status written by the worker; it gives
	 * UNKNOWN until a status has been stored, and valueOf works because storeStatus always writes
	 * an enum name().
	 */
	static PlaylistStatus readStatus(ContextWrapper contextwrapper)
	{
		PlaylistStatus playliststatus;
		SharedPreferences sharedpreferences;
		playliststatus = PlaylistStatus.UNKNOWN;
		sharedpreferences = contextwrapper.getSharedPreferences("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedpreferences != null && sharedpreferences.contains("STATUS"))
			playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return playliststatus;
	}

	public static String getActionPrefix()
	{
		return "com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null or empty filename, or a null playlist, ends in ERROR_SAVING without touching storage;
	 * otherwise the playlist is written and the outcome broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else
		{
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field, so a CANCEL arriving during the write can still mark
			// this loader.
			loader = new Playlist.PlaylistLoader(playlist);
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			catch(IOException ioexception)
			{
				ioexception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The field feeds broadcastError, and the preference copy feeds readStatus and the is*
	 * helpers, so the two must be set together.
	 */
	private void setStatus(PlaylistStatus playliststatus)
	{
		status = playliststatus;
		storeStatus("STATUS", status);
	}

	private void broadcastSaved(String playlistFilename)
	{
		Intent intent = new Intent();
		intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", playlistFilename);
		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(String key, PlaylistStatus playliststatus)
	{
		SharedPreferences sharedpreferences;
		sharedpreferences = getSharedPreferences("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putString(key, playliststatus.name());
				// commit writes synchronously, so a status read right after setStatus returns
				// already sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers must call setStatus before this; null filename or
	 * id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextwrapper)
	{
		return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here as well.
	 */
	static boolean isLoading(ContextWrapper contextwrapper)
	{
		PlaylistStatus playliststatus = readStatus(contextwrapper);
		return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextwrapper)
	{
		PlaylistStatus playliststatus = readStatus(contextwrapper);
		return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set up before any intent is handled, because onHandleIntent runs only after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Stop unfinished loader and expander work, but let a save run to its end
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day, when the extra is absent.
				long maxAgeMillis = intent.getLongExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked even when a playlist came back, so a late CANCEL
					// discards the result and leaves currentPlaylist unchanged.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}else
						if(playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory("android.intent.category.DEFAULT");
							// Set before the broadcast so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
							loadedIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}else
						{
							// The STATUS extra carries why nothing was loaded, such as STALE,
							// NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory("android.intent.category.DEFAULT");
							notLoadedIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
				}else
				{
					// A missing or empty filename is reported as an error without trying to load.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}else
				if("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.action.EXPAND".equals(action))
				{
					setStatus(PlaylistStatus.EXPANDING);
					// Expansion starts from the playlist kept by an earlier LOAD or EXPAND;
					// without one, it goes to the error branch at the end.
					Playlist source = currentPlaylist;
					if(source != null)
					{
						String playlistId = source.id;
						// Resource ids default to 0 when their extras are missing.
						int filesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID", 0);
						int titlesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID", 0);
						int descriptionsResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
						int trackTypesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
						String saveFilename = intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME");
						// "".equals(null) is false, so a missing FILENAME with
						// SAVE_AFTER_EXPANDING true still requests a save, which savePlaylist then
						// reports as ERROR_SAVING.
						boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						Resources resources;
						Playlist expanded;
						if(cancelled)
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, source.id);
							expanded = null;
						}else
							if(source != null)
							{
								resources = getResources();
								if(resources != null)
								{
									// The expander takes the source's id, name and metadata, then
									// the four string arrays in the order files, titles,
									// descriptions, track types.
									expander = new Playlist.PlaylistExpander(source.id, source.name);
									if(expander != null)
									{
										expander.author = source.author;
										expander.category = source.category;
										expander.description = source.description;
										expander.artwork = source.artwork;
										expanded = expander.addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId), resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId)).build();
									}else
									{
										expanded = null;
									}
								}else
								{
									expanded = null;
								}
							}else
							{
								expanded = null;
							}
						// A cancel during addTracks or build wins over any result, just as a
						// cancelled load does.
						if(expander != null && expander.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}else
							if(expanded != null)
							{
								setStatus(PlaylistStatus.EXPANDED);
								AudioService.onPlaylistExpanded(expanded);
								Intent expandedIntent = new Intent();
								expandedIntent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory("android.intent.category.DEFAULT");
								// Replaced before broadcasting, so a save following this one also
								// writes the expanded playlist.
								currentPlaylist = expanded;
								expandedIntent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
								broadcastManager.sendBroadcast(expandedIntent);
								if(saveAfterExpanding)
									savePlaylist(expanded, saveFilename);
							}else if(!cancelled)
							{
								setStatus(PlaylistStatus.ERROR_EXPANDING);
								broadcastError(null, playlistId);
							}
					}else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
				}else
					if("com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.action.SAVE".equals(action))
					{
						setStatus(PlaylistStatus.SAVING);
						savePlaylist(currentPlaylist, intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME"));
					}else
						// Cancelling is handled in onStartCommand
						"com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.action.CANCEL".equals(action);

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread as soon as the intent arrives, not after queued work, so it can
		// mark the running loader or expander cancelled; super still queues the intent, and
		// onHandleIntent ignores CANCEL.
		if (intent != null && "com.BrariTra.george_wassouf_2020.Audioplayer_1584034798_f0b0050d47.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public Audioplayer_1584034798_f0b0050d47_PlaylistManager()
	{
		super("Audioplayer_1584034798_f0b0050d47_PlaylistManager");
		// Starts as UNKNOWN so broadcastError always has a status name to send.
		status = PlaylistStatus.UNKNOWN;
	}
}
