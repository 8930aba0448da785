/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * saved playlist file, EXPAND builds a larger playlist from the current one plus string-array
 * resources, and SAVE writes the current playlist to a file. Results go out as local broadcasts
 * that carry the filename, the playlist id or the status name. The static currentPlaylist holds
 * the last loaded or expanded playlist for other classes. Each status change is written to private
 * SharedPreferences, so the static query methods can read it without a service instance. CANCEL is
 * handled on the main thread in onStartCommand, so it can stop work that is already running.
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

public class Audioplayer_1584034792_37b03aa28f_PlaylistManager extends IntentService {

	public static final String BASE_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034792_37b03aa28f.PlaylistManager";
	public static final String EXTRA_BASE_NAME = "com.BrariTra.george_wassouf_2020.PlaylistManager";

	public static final String LOAD_ACTION = BASE_NAME + ".action.LOAD";
	public static final String EXPAND_ACTION = BASE_NAME + ".action.EXPAND";
	public static final String SAVE_ACTION = BASE_NAME + ".action.SAVE";
	public static final String CANCEL_ACTION = BASE_NAME + ".action.CANCEL";

	public static final String PLAYLIST_LOADED_ACTION = BASE_NAME + ".broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_ACTION = BASE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_ACTION = BASE_NAME + ".broadcast.PLAYLIST_SAVED";
	public static final String ERROR_ACTION = BASE_NAME + ".broadcast.ERROR";

	public static final String FILENAME_EXTRA = EXTRA_BASE_NAME + ".extra.FILENAME";
	public static final String MAX_AGE_EXTRA = EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS";
	public static final String FILES_RES_ID_EXTRA = EXTRA_BASE_NAME + ".extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = EXTRA_BASE_NAME + ".extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_EXTRA = EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";
	public static final String STATUS_EXTRA = EXTRA_BASE_NAME + ".extra.STATUS";
	public static final String PLAYLIST_ID_EXTRA = EXTRA_BASE_NAME + ".extra.PLAYLIST_ID";

	/**
	 * Set in onCreate, and every result and error intent goes through it, so only receivers in
	 * this process see them.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because onStartCommand and onDestroy, on the main thread, mark these cancelled
	 * while the worker thread is using them; the loader field also holds the saver created in
	 * savePlaylist.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * In-memory copy of the last status; setStatus also persists it, and broadcastError and the
	 * not-loaded broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand, and read by LOAD and EXPAND on the worker thread.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives a service instance; EXPAND needs it already set by an earlier LOAD,
	 * EXPAND or setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1584034792_37b03aa28f_PlaylistManager() {
		super("Audioplayer_1584034792_37b03aa28f_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
		// While status is SAVING the loader is the saver from savePlaylist, so it is left to
		// finish; only a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null &&
			(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, which is how CANCEL reaches
		// work already inside onHandleIntent; the intent is still passed on, so its later turn in
		// onHandleIntent does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (loader != null)  {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				Audioplayer_1584034792_37b03aa28f_PlaylistManager.this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				// The default is 1000*60*60*24 = 86,400,000 ms, one day; createLoadIntent sends 0,
				// which turns off the age check in loadPlaylist.
				final long maxAgeMillis = intent.getLongExtra(MAX_AGE_EXTRA, 1000 * 60 * 60 * 24);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loadPlaylist returns, so a cancel takes priority over any
					// playlist it produced.
					if (cancelled || loader != null && loader.isCancelled()
						|| expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_LOADED_ACTION);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(FILENAME_EXTRA, filename);
							broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
							broadcaster.sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction(PLAYLIST_NOT_LOADED_ACTION);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is null here, and the status name tells receivers why, e.g.
						// STALE, NOT_FOUND or ERROR_LOADING as left by loadPlaylist.
						broadcast.putExtra(STATUS_EXTRA, status.name());
						broadcast.putExtra(FILENAME_EXTRA, filename);
						broadcaster.sendBroadcast(broadcast);
					}
				}
            } else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist oldCurrent = currentPlaylist;
				if (oldCurrent == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				Playlist playlist = null;
				// Each id must name a string-array resource; an absent extra gives 0, which
				// getStringArray cannot resolve.
				int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// Saving needs SAVE_EXTRA set and a non-empty name; a null filename passes this
				// test, and savePlaylist then reports ERROR_SAVING.
				boolean save = !"".equals(filename) ? intent.getBooleanExtra(SAVE_EXTRA, false) : false;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldCurrent.id);
				} else {
					final Resources res = getResources();
					if (res != null) {
						// The expanded playlist keeps the old id and name, and below also the
						// artist, artwork, album and genre, so receivers can match it by
						// PLAYLIST_ID_EXTRA.
						expander = new Playlist.PlaylistExpander(oldCurrent.id, oldCurrent.name);
						if (expander != null) {
							final String[] files =
								res.getStringArray(filesResId);
							final String[] titles =
								res.getStringArray(titlesResId);
							final String[] descriptions =
								res.getStringArray(descriptionsResId);
							final String[] types =
								res.getStringArray(trackTypesResId);

							expander.artist = oldCurrent.artist;
							expander.artwork = oldCurrent.artwork;
							expander.album = oldCurrent.album;
							expander.genre = oldCurrent.genre;

							playlist = expander.addTracks(files, titles, descriptions, types).build();
						}
					}
				}

				// A cancel during addTracks or build shows up on the expander. When the cancelled
				// flag was already set, the earlier branch has broadcast, and the last branch
				// skips that case.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldCurrent.id);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(PLAYLIST_EXPANDED_ACTION);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
					// The save runs after the expanded broadcast, so receivers get
					// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
					if (save) {
						savePlaylist(playlist, filename);
					}
				} else if (!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldCurrent.id);
				}
            } else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				savePlaylist(playlist, filename);
            } else if (CANCEL_ACTION.equals(action)) {
				// handled in onStartCommand()
            }
        }
    }

	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and the file is
	 * fresh enough; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled or failed load with no exception returns null and leaves the caller's status
	 * unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus newStatus;
			try {
				long loadStart = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: the load starts at 10,000 ms and the file is stamped 4,000, so age
					// is 6,000; with maxAgeMillis 5,000 the file is STALE, and with 0 it is used.
					// A stamp later than loadStart gives a negative age, which is also STALE.
					long age = loadStart - loader.timestamp;
					// a saved playlist older than maxAgeMillis is not used
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
				return result;
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only after one of the two exceptions.
			setStatus(newStatus);
		}
		return result;
	}

	/**
	 * Both writes happen on each change: the volatile field for this instance, and the preference
	 * for the static getters.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		savePreference("STATUS", newStatus);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING,
		// with an error broadcast that carries the filename.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; onDestroy leaves it running while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)  {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction(PLAYLIST_SAVED_ACTION);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(FILENAME_EXTRA, filename);
				broadcaster.sendBroadcast(broadcast);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 means the saved file is used whatever its timestamp.
		Intent result = new Intent(LOAD_ACTION, null, context, Audioplayer_1584034792_37b03aa28f_PlaylistManager.class);
		result.putExtra(FILENAME_EXTRA, filename);
		result.putExtra(MAX_AGE_EXTRA, 0L);
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = getStatus(wrapper);
		return playlistStatus == PlaylistStatus.LOADING ||
			playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = getStatus(wrapper);
		return playlistStatus == PlaylistStatus.SAVING ||
			playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the status persisted by setStatus, or UNKNOWN if none was ever written; valueOf throws
	 * if the stored string names no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = wrapper.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			String stat = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(stat);
		}
		return result;
	}

	/**
	 * The prefix shared by every action string above; the extras use EXTRA_BASE_NAME instead.
	 */
	public static String getNamePrefix() {
		return Audioplayer_1584034792_37b03aa28f_PlaylistManager.BASE_NAME + ".";
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ERROR_ACTION);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included, so receivers can tell a cancel from an error; the
		// filename and id are added only when non-null.
		broadcast.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			broadcast.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1584034792_37b03aa28f_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePreference(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so getStatus in another component sees the new
				// value once this returns.
				editor.commit();
			}
		}
	}
}
