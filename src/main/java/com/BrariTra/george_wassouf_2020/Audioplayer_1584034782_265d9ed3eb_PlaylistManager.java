/*
 * Background service that loads, expands and saves a playlist, one queued intent at a time on the
 * IntentService worker thread, and reports each outcome through local broadcasts. Every step
 * records a PlaylistStatus both in a volatile field and in private shared preferences, so the
 * static readStatus helpers can report progress to other components. The loaded or expanded
 * playlist lives in a static field read through getCurrentPlaylist. Expanding and saving act on
 * whatever that field holds, so a load or setCurrentPlaylist must come first. Cancel intents are
 * acted on in onStartCommand, which flags the running loader or expander.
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

public class Audioplayer_1584034782_265d9ed3eb_PlaylistManager extends IntentService {
	
	private static final String ACTION_LOAD = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034782_265d9ed3eb.PlaylistManager.action.LOAD";
	private static final String EXTRA_FILENAME = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String BROADCAST_PREFIX = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034782_265d9ed3eb.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String EXTRA_PLAYLIST_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String EXTRA_STATUS = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
		
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86400000. This default is used only when the load intent
	 * carries no max-age extra; createLoadIntent always passes 0.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000l;
	private static final String ACTION_EXPAND = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034782_265d9ed3eb.PlaylistManager.action.EXPAND";
	
	private static final String EXTRA_FILES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	private static final String ACTION_SAVE = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034782_265d9ed3eb.PlaylistManager.action.SAVE";

	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String ACTION_CANCEL = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034782_265d9ed3eb.PlaylistManager.action.CANCEL";

	private static final String PREFS_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034782_265d9ed3eb.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * Set only by a cancel intent and never cleared, so once set it affects every later intent
	 * handled by this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread;
	 * volatile makes the new loader visible to a cancel.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * The status as last set, so broadcasts can include it; the persisted copy in preferences is
	 * what the static helpers read.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives a single service instance; it is replaced after each successful load
	 * or expand, before the matching broadcast.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1584034782_265d9ed3eb_PlaylistManager() {
		super("Audioplayer_1584034782_265d9ed3eb_PlaylistManager");
	}

	/**
	 * A max age of 0 disables the freshness check in loadPlaylist, so a saved playlist of any age
	 * is accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584034782_265d9ed3eb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Returns the playlist only when loading succeeds and the saved timestamp is fresh enough;
	 * otherwise returns null with the reason left in status. Example: with maxAgeMillis 86400000
	 * and a timestamp 90000000 ms before now, age exceeds the limit, so status becomes STALE and
	 * null is returned. A future timestamp gives a negative age and is also stale. If the loader
	 * was cancelled or failed without an exception, status stays LOADING. FileNotFoundException
	 * must be caught before IOException because it is a subclass.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading so the age measures the saved data against the moment the
				// load began.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told about the playlist before onHandleIntent
						// broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when preferences are unavailable or no status has been stored yet. A stored
	 * string that is not a PlaylistStatus constant name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
            	status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
		return status;
	}

	/**
	 * Yields PREFS_NAME followed by a dot, which is not the exact name storeStatus and readStatus
	 * open.
	 */
	public static String getPrefsName() {
		
		return PREFS_NAME + ".";
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips saving and goes straight to ERROR_SAVING
	 * and an error broadcast. On success it returns early so the error path is not reached; an
	 * IOException falls through to it.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change is persisted at once, so the static query helpers see it even while this
	 * service is busy.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		storeStatus(PREFS_STATUS, status);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, which blocks only the worker thread and makes the new status
	 * readable immediately after it returns.
	 */
	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
	        final SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putString(key, status.name());
		        editor.commit();
	        }
		}
	}

	/**
	 * Receivers tell failures apart by the status name. Filename and playlist id are added only
	 * when non-null, so an expand error with no current playlist carries neither.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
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
	 * These helpers read the persisted status, so they reflect the last status written even after
	 * the service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader in the middle of a save is not marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS); 
				
				// A missing or empty filename fails with ERROR_LOADING before any loader is
				// created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation wins over a result: even a playlist that loaded successfully is
				// reported as CANCELLED_LOADING. A cancelled expander left from an earlier expand
				// intent also triggers this.
				if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						final Intent bintent = new Intent();
						bintent.setAction(BROADCAST_PLAYLIST_LOADED);
						bintent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so receivers calling getCurrentPlaylist get
						// this playlist.
						currentPlaylist = playlist;
						bintent.putExtra(EXTRA_FILENAME, filename);
						bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(bintent);
					}
				} else {
					// The status extra carries the reason for the null result: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING when the loader failed without throwing.
					final Intent bintent = new Intent();
					bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					bintent.putExtra(EXTRA_STATUS, status.name());
					bintent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(bintent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					final String playlistId = currentPlaylist.id;
					// A missing extra gives 0, which getStringArray rejects with
					// Resources.NotFoundException because 0 is never a valid resource id.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a non-empty filename. A null filename passes this
					// test, but savePlaylist then rejects it with ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	
					Playlist playlist = null;
					// On an earlier cancel, playlist stays null. The later else-if then skips a
					// second error broadcast because cancelled is still true.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					} else if (currentPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before building so a cancel arriving on the
							// main thread can stop this expander mid-build.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during the build overrides a playlist that was already built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (playlist != null) {
						// EXPANDED is persisted before the audio service is notified. If a save
						// follows, the status moves on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							final Intent bintent = new Intent();
							bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bintent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1584034782_265d9ed3eb_PlaylistManager.currentPlaylist = playlist;
							bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(bintent);
						}
						
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Expanding with no current playlist fails immediately, and the broadcast
					// carries no filename or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds; a null playlist ends in ERROR_SAVING.
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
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
		// The cancel intent is still passed on to be queued, where onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
