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
 * An {@link IntentService} subclass for managing playlists in a background thread.<br/>
 * Can load and save playlists and expand playlists.
 * <br/>
 * The last loaded or expanded playlist is kept in memory and can be read with
 * {@link #getLoadedPlaylist()}.
 */
public class Audioplayer_1584034786_00dda2a561_PlaylistManager extends IntentService {
	/**
	 * Shared prefix for broadcast and action names, so receivers can build the same strings
	 * through getKeyPrefix().
	 */
	final static private String NOTIFY_KEY_PREFIX = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034786_00dda2a561.PlaylistManager.";
	/**
	 * Status is persisted under this preferences file so the static status checks work without a
	 * running service.
	 */
	final static private String PREFS_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034786_00dda2a561.PlaylistManager";
	final static private String PREF_STATUS = "STATUS";

	/**
	 * Last loaded or expanded playlist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Set from onStartCommand on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the last value written to preferences; setStatus keeps both in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/*
	 * Local broadcasts notify interested activities of the results
	 * of loading, saving and expanding.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Convenience method for creating an Intent to load a Playlist in the background.
	 * @param context application context
	 * @param filename filename or URI of playlist
	 * @return the {@link android.content.Intent Intent}
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Passing 0 as the max age below disables the staleness check in loadPlaylist.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034786_00dda2a561_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Broadcast notification that playlist was loaded.
	 */
	private static final String PLAYLIST_LOADED = NOTIFY_KEY_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Intent broadcast when playlist was not loaded.
	 */
	private static final String PLAYLIST_NOT_LOADED = NOTIFY_KEY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Intent broadcast when playlist was saved.
	 */
	private static final String PLAYLIST_SAVED = NOTIFY_KEY_PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
	 * Intent broadcast when playlist was expanded.
	 */
	private static final String PLAYLIST_EXPANDED = NOTIFY_KEY_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Intent broadcast when an error loading, saving or expanding playlist occurred.
	 */
	private static final String ERROR = NOTIFY_KEY_PREFIX + "broadcast.ERROR";

	// Extra fields in the Intents
	/**
	 * Extra field in the Intent that specifies the status of the playlist.
	 * Holds a string equivalent of the enum {@link PlaylistStatus}.
	 */
	private static final String EXTRA_STATUS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
	/**
	 * Extra field in the Intent that specifies the playlist's unique ID.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Extra field in the Intent that specifies a filename or a URL.
	 */
	private static final String EXTRA_FILENAME = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
	/**
	 * The expand extras hold string-array resource IDs; a missing one reads as 0, which
	 * getStringArray rejects.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/*
	 * Maximum age of the loaded playlist in milliseconds.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Action strings that activities can use to communicate with this service
	private static final String ACTION_LOAD = NOTIFY_KEY_PREFIX + "action.LOAD";
	/**
	 * Saving always writes the playlist last kept in memory, not one carried by the Intent.
	 */
	private static final String ACTION_SAVE = NOTIFY_KEY_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = NOTIFY_KEY_PREFIX + "action.EXPAND";
	/**
	 * Cancel takes effect in onStartCommand, before the queued work runs, so it can stop an
	 * operation in progress.
	 */
	private static final String ACTION_CANCEL = NOTIFY_KEY_PREFIX + "action.CANCEL";

	/**
	 * Creates the service with a named worker thread.
	 */
	public Audioplayer_1584034786_00dda2a561_PlaylistManager() {
		// The name labels the single worker thread; intents are handled one at a time in arrival
		// order.
		super("Audioplayer_1584034786_00dda2a561_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Get a LocalBroadcastManager instance. This IntentService doesn't bind, it is started.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		 // Cancel any pending operations.
		if (status == PlaylistStatus.SAVING) {
			// Saving in progress is not cancelled.
		} else {
			// A save in progress is left running so the file is not left half written.
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) { 
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		// Cancellation flags are set before the superclass stops the worker, so loops polling them
		// can end.
		super.onDestroy();
	}
 
	/**
	 * Load a playlist from file and/or url.
	 * @param filename filename or URL of playlist
	 * @param maxAgeMillisecs maximum age of the playlist in milliseconds, or 0 for no limit
	 * @return loaded playlist on success, or null on error
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		try {
			loader = new Playlist.PlaylistLoader();
			if (loader != null) {
				// The time is taken before loading so a slow load does not make a file look older
				// than it is.
				long nowMillisecs = System.currentTimeMillis();
				loader.load(this, filename);
				// If loader was cancelled do nothing.
				if (loader.isCancelled() || loader.hasFailed()) {
					// Playlist was not loaded because it was cancelled during loading.
				} else {
					// Example: now 10,000 and lastModified 4,000 give age 6,000; with a max age of
					// 5,000 the playlist is stale.
					long ageMillisecs = nowMillisecs - loader.timestamp;
					// A negative age, meaning a modification time in the future, also counts as
					// stale when a limit is set.
					if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
						// A stale or cancelled load returns null, so the caller reports
						// PLAYLIST_NOT_LOADED or a cancel.
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told only after a successful parse with FRESH
						// status already stored.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file gets its own status, separate from other read errors.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Get the last known status of the playlist.
	 * @param context application context
	 * @return status of playlist loading, saving and expanding.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With no stored value the status is UNKNOWN; a stored name that is not an enum constant
		// makes valueOf throw.
		if ((sharedPrefs != null) && (sharedPrefs.contains(PREF_STATUS))) {
			String statusStr = sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			mStatus = PlaylistStatus.valueOf(statusStr);
		}
		return mStatus;
	}

	public static String getKeyPrefix() {
		return NOTIFY_KEY_PREFIX;
	}

	/**
	 * Set the loaded playlist.
	 * @param pl playlist to load
	 */
	static void setLoadedPlaylist(Playlist pl) {
		loadedPlaylist = pl;
	}

	/**
	 * Save a playlist to file.
	 * @param playlist playlist to save to file
	 * @param filename filename or URL of playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Empty or null input is reported as a save error without touching storage.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is set before the loader is made so onDestroy sees it and does not cancel the
		// write.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Set the status of the playlist.
	 * @param status status of playlist loading, saving and expanding.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every status change is written synchronously so other components read it at once.
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * Broadcast notification that playlist was saved.
	 * @param filename filename of playlist on storage
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);    
	}
 
	/**
	 * Store the status of the Playlist so that activities can
	 * re-sync their state from the “cached” status easily.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit blocks until written, so a status read right after sees this value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast error loading/saving/expanding playlist.
	 * @param filename filename of playlist on storage, or null if expanding error.
	 * @param playlistId unique ID of playlist in memory, or null if loading/saving error.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status so receivers can tell not found, error and cancel apart.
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
	 * Get the loaded playlist.
	 * @return loaded playlist, or null if not loaded.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Determine if the playlist is being expanded.
	 * @param context application context
	 * @return true if the last known status is expanding.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Determine if the playlist is being loaded or expanded.
	 * @param context application context
	 * @return true if the last known status is loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Determine if the playlist is being saved or expanded.
	 * @param context application context
	 * @return true if the last known status is saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
 
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents that omit the extra default to one day; createLoadIntent passes 0 for no
				// limit.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, android.text.format.DateUtils.DAY_IN_MILLIS);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation reports CANCELLED_LOADING even if a playlist was parsed.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							Intent onErrorIntent = new Intent();
							onErrorIntent.setAction(PLAYLIST_NOT_LOADED);
							onErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							onErrorIntent.putExtra(EXTRA_STATUS, status.name());
							onErrorIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(onErrorIntent);    
						} else {
							if (playlist != null) {
								Intent onSuccessIntent = new Intent();
								onSuccessIntent.setAction(PLAYLIST_LOADED);
								onSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The in-memory playlist is replaced before the broadcast so
								// receivers can read it with getLoadedPlaylist.
								Audioplayer_1584034786_00dda2a561_PlaylistManager.loadedPlaylist = playlist;
								onSuccessIntent.putExtra(EXTRA_FILENAME, filename);
								onSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(onSuccessIntent);    
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				boolean saveAfterExpanding = false;
				Playlist playlist = null;
				// Expanding needs an earlier load; without one it fails right away.
				Playlist loadedPlaylist = Audioplayer_1584034786_00dda2a561_PlaylistManager.loadedPlaylist;
				if (loadedPlaylist != null) {
					playlistId = loadedPlaylist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test too; savePlaylist then rejects it with an error
				// status.
				if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
					saveAfterExpanding = true;
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (!(loadedPlaylist == null)) {
						Resources res = getResources();
						if (res != null) {
							// The expander takes the id and name of the loaded playlist, and the
							// fields below copy its other metadata.
							this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
							if (expander != null) {
								String[] urlArray = res.getStringArray(filesResID);
								String[] titleCaptions = res.getStringArray(titlesResID);
								String[] descCaptions = res.getStringArray(descsResID);
								String[] trackTypesArray = res.getStringArray(trackTypesResID);
								expander.name = loadedPlaylist.name;
								expander.author = loadedPlaylist.author;
								expander.description = loadedPlaylist.description;
								expander.artwork = loadedPlaylist.artwork;
								playlist = expander.addTracks(urlArray, titleCaptions, descCaptions, trackTypesArray).build();
							}
						}
					}
				}
				// A cancel during expand is checked before success, so a partial result is never
				// published.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent onExpandSuccessIntent = new Intent();
						onExpandSuccessIntent.setAction(PLAYLIST_EXPANDED);
						onExpandSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1584034786_00dda2a561_PlaylistManager.loadedPlaylist = playlist;
						onExpandSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(onExpandSuccessIntent);    
					}
					if (saveAfterExpanding) {
						// Saving runs after the expanded broadcast, so listeners may see EXPANDED
						// before SAVED or a save error.
						savePlaylist(playlist, filename);
					}
				} else if (!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Audioplayer_1584034786_00dda2a561_PlaylistManager.loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here, not in onHandleIntent, because the worker may be busy with the operation
		// being cancelled.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// Cancel intents still reach onHandleIntent, which ignores them.
		return super.onStartCommand(intent, flags, startId);
	}

}
