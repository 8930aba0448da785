/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, handling one
 * queued intent at a time and choosing the job by the intent's action string. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so the static helpers can
 * read progress from any context without a service instance. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. The loaded or expanded playlist is
 * kept in a static field that getPlaylist, setPlaylist, EXPAND and SAVE all share. A CANCEL intent
 * is handled at once in onStartCommand, flagging the loader or expander while onHandleIntent may
 * still be working.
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

public class PlaylistManager extends IntentService{
	/**
	 * Static, so it outlives any one service instance; EXPAND reads it as its input, SAVE writes
	 * it out, and the load and expand broadcasts replace it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy change its state on the main thread while the
	 * worker thread is using it; loadPlaylist and savePlaylist each replace it with a new loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so every later intent this instance handles is treated as cancelled.
	 */
	private volatile boolean cancelled;
	public PlaylistManager() {
		super("Audioplayer_1584034788_46308194fd_PlaylistManager");
	}
	/**
	 * Reads the persisted status rather than the field, so it answers even when no service
	 * instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	public static String getPrefix() {
		return "com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.";
	}
	/**
	 * Without the max-age extra, onHandleIntent would fall back to a one-day limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				"com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.action.LOAD",
				null, context, PlaylistManager.class);
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
		// a max age of 0 disables the age check when loading
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return intent;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.action.CANCEL"
					.equals(action)) {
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
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader in SAVING state is left running so a save in progress is not cut off; pending
		// or running loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME");
				// 86400000 ms is 24 hours and applies only when the extra is absent.
				long maxAgeMillisecs = intent.getLongExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				// A null or empty filename never reaches the loader and is reported as
				// ERROR_LOADING.
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked only after the load returns, so a load cancelled
					// late still ends as CANCELLED_LOADING even though loadPlaylist may already
					// have told AudioService about the playlist.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) &&
							((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							// A null result here means STALE, NOT_FOUND or ERROR_LOADING, or a
							// cancelled or failed loader that left the status at LOADING; the
							// broadcast carries that status name.
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// A local snapshot keeps the same playlist in use even if setPlaylist replaces the
				// static field during expansion.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					String playlistToExpandId = playlistToExpand.id;
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a null filename still reads the flag,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename))? false :
							intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
					} else if (playlistToExpand != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, 
									playlistToExpand.name);
							// The four arrays are read from resources and passed together to
							// addTracks.
							String[] fileResNames = (expander != null)?
								res.getStringArray(filesResId) : null;
							String[] titles = (expander != null)? 
								res.getStringArray(titlesResId) : null;
							String[] descriptions = (expander != null)? 
								res.getStringArray(descriptionsResId) : null;
							String[] trackTypeStrings = (expander != null)? 
									res.getStringArray(trackTypesResId) : null;
							if (expander != null) {
								expander.description = playlistToExpand.description;
								expander.artwork = playlistToExpand.artwork;
								expander.author = playlistToExpand.author;
								expander.category = playlistToExpand.category;
								playlist = expander.addTracks(fileResNames, titles, descriptions, 
										trackTypeStrings).build();
							}
						}
					}
					// A cancelled expander decides the outcome before the result is checked; the
					// !cancelled guard below stops a second error broadcast after the early
					// cancellation branch has already sent one.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpandId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told, and the EXPANDED broadcast sent, before any save,
						// so the status only moves to SAVING afterwards.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToExpandId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the shared static playlist; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME"));
			}
		}
	}

    /**
     * The clock is read before loading, so age = now - loader.timestamp. For example, with the
     * 86400000 default and a timestamp two hours old, age is 7200000 and the playlist is FRESH. A
     * timestamp after now gives a negative age, which is STALE unless maxAgeMillisecs <= 0. A
     * cancelled or failed loader returns null and leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					if ((maxAgeMillisecs <= 0) ||
							((age >= 0) && (age <= maxAgeMillisecs))) {
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					    AudioService.onPlaylistLoaded(loadedPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * The playlist is wrapped in a new loader stored in the field, so onDestroy sees it in SAVING
	 * state and leaves it alone. Success returns early; an IOException or a null or empty input
	 * falls through to ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename); 
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(
				"com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager", MODE_PRIVATE);
		if ((pref != null) && pref.contains("STATUS")) {
			String statusName = pref.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored name matches no PlaylistStatus constant.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	/**
	 * The field feeds the STATUS extra of the error and not-loaded broadcasts; the preference
	 * feeds readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(
				"com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The static playlist is set before sending, so a receiver calling getPlaylist sees
			// the new playlist.
			PlaylistManager.currentPlaylist = playlist;
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			PlaylistManager.currentPlaylist = playlist;
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}
	/**
	 * Filename and playlist id are added only when non-null, so receivers must allow for either
	 * being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.BrariTra.george_wassouf_2020.Audioplayer_1584034788_46308194fd.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}
}
