/*
 * Background service that loads, expands and saves one shared playlist, handling queued requests
 * one at a time and reporting each outcome through local broadcasts. LOAD reads a file through a
 * PlaylistLoader and stores the result in the static current field. EXPAND adds tracks from four
 * string-array resources to current, and SAVE writes current to a file, so LOAD or setCurrent must
 * come first. Every status change is also written to shared preferences, which lets the static
 * query methods report progress to other components. CANCEL is caught on the calling thread in
 * onStartCommand and sets volatile flags that the worker checks.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.BrariTra.george_wassouf_2020.Playlist.PlaylistExpander;
import com.BrariTra.george_wassouf_2020.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584034775_be2aa5de0a_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts are built on BASE_NAME, but extras use EXTRA_BASE_NAME, so extra keys
	 * cannot be formed from getActionPrefix.
	 */
	private static final String BASE_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034775_be2aa5de0a.PlaylistManager";
	private static final String EXTRA_BASE_NAME = "com.BrariTra.george_wassouf_2020.PlaylistManager";
	private static final String ACTION_LOAD = BASE_NAME + ".action.LOAD";
	private static final String ACTION_SAVE = BASE_NAME + ".action.SAVE";
	private static final String ACTION_EXPAND = BASE_NAME + ".action.EXPAND";
	private static final String ACTION_CANCEL = BASE_NAME + ".action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = BASE_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BASE_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BASE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BASE_NAME + ".broadcast.ERROR";
	private static final String EXTRA_STATUS = EXTRA_BASE_NAME + ".extra.STATUS";
	private static final String EXTRA_FILENAME = EXTRA_BASE_NAME + ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLIS = EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + ".extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE_NAME + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE_NAME + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";
	private static final String PREF_NAME = BASE_NAME;
	private static final String KEY_STATUS = "STATUS";
	private LocalBroadcastManager broadcaster;
	/**
	 * Mirrors the last value passed to setStatus; error and not-loaded broadcasts copy its name
	 * into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	/**
	 * Static, so it outlives each service instance and is shared with getCurrent and setCurrent;
	 * EXPAND and SAVE read it, while successful LOAD and EXPAND replace it.
	 */
	private static Playlist current;
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile; it
	 * is only ever set to true, so it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	// Builds a LOAD intent that accepts a playlist file of any age.
	static Intent newLoadIntent(Context aContext, String aFilename) {
		// A max age of 0 turns off the age check in loadPlaylist; an intent lacking this extra
		// gets the 86400000 ms (24 hour) default instead.
		Intent result = new Intent(ACTION_LOAD, null, aContext, Audioplayer_1584034775_be2aa5de0a_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, aFilename);
		result.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
		return result;
	}

// Loads the playlist file; returns null if it is missing, stale or unreadable.
	private Playlist loadPlaylist(String aFilename, long aMaxAgeMillis) { 
		PlaylistLoader theLoader = null;
		Playlist thePlaylist = null;
		// Stored in the field before loading so onStartCommand or onDestroy can mark it cancelled
		// mid-load.
		loader = new PlaylistLoader();
		theLoader = loader;
		if (theLoader != null) {
			try {
				// The time is taken before the read, so a slow load does not add to the file's
				// measured age.
				final long now = System.currentTimeMillis();
				theLoader.load(this, aFilename);
				// These early returns leave status as the caller set it, which is LOADING when
				// called from onHandleIntent.
				if (theLoader.isCancelled() || theLoader.hasFailed()) return null;
				final long age = now - theLoader.timestamp;
				// Example: with the 86400000 ms default and a file stamped 90000000 ms before now,
				// age exceeds the limit and the result is STALE; a timestamp later than now gives
				// a negative age and is also treated as stale.
				if (aMaxAgeMillis > 0 && 
					(age < 0 || age > aMaxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				thePlaylist = theLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told about the playlist before the caller sends
				// BROADCAST_PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(thePlaylist);
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return thePlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise it returns the enum constant named
	 * by the stored string.
	 */
	static PlaylistStatus readStatus(ContextWrapper aContextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = aContextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			final String name = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}

	public Audioplayer_1584034775_be2aa5de0a_PlaylistManager() {
		super("Audioplayer_1584034775_be2aa5de0a_PlaylistManager");
	}

	public static String getActionPrefix() {
		return BASE_NAME + ".";
	}

	static void setCurrent(Playlist aPlaylist) {
		current = aPlaylist;
	}

	/**
	 * Null or empty arguments are reported as ERROR_SAVING without any file being written.
	 */
	private void savePlaylist(Playlist aPlaylist, String aFilename) {
		if (aPlaylist == null || aFilename == null || 
			"".equals(aFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFilename, null);
			return;
		}
		// SAVING is set before the write so isSavingOrExpanding and onDestroy see a save in
		// progress.
		setStatus(PlaylistStatus.SAVING);
		loader = new PlaylistLoader(aPlaylist);
		PlaylistLoader theLoader = loader;
		if (theLoader == null) return;
		try {
			theLoader.save(this, aFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(aFilename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFilename, null);
		}
	}

	/**
	 * Updates the field and the stored preference together so static readers and broadcasts report
	 * the same status.
	 */
	private void setStatus(PlaylistStatus aStatus) {
		status = aStatus;
		saveStatus(KEY_STATUS, aStatus);
	}

	private void broadcastSaved(String aFilename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, aFilename);
		broadcaster.sendBroadcast(i);
	}

	private void saveStatus(String aKey, PlaylistStatus aStatus) {
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(aKey, aStatus.name());
		// commit writes synchronously, so the status is stored before the next step on the worker
		// thread runs.
		editor.commit();
	}

	private void broadcastError(String aFilename, String aPlaylistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (aFilename != null) i.putExtra(EXTRA_FILENAME, aFilename);
		if (aPlaylistId != null) i.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
		broadcaster.sendBroadcast(i);
	}

	static Playlist getCurrent() {
		return current;
	}

	static boolean isExpanding(ContextWrapper aContextWrapper) 
	{
		return (readStatus(aContextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) 
	{
		PlaylistStatus aStatus = readStatus(aContextWrapper);
		return (aStatus == PlaylistStatus.LOADING || 
			aStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) 
	{
		PlaylistStatus aStatus = readStatus(aContextWrapper);
		return (aStatus == PlaylistStatus.SAVING || 
			aStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
// Local broadcast manager for this application's components.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader running a save is left alone; only loads and expansions are marked cancelled on
		// destruction.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent aIntent) {
		if (aIntent == null) return;
		Playlist playlist = null;
		Intent broadcastIntent = null;

		final String action = aIntent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String aFilename = aIntent.getStringExtra(EXTRA_FILENAME);
			final long aMaxAgeMillis = 
				aIntent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 
				86400000L);
			if (aFilename == null || "".equals(aFilename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(aFilename, null);
			} else {
				playlist = loadPlaylist(aFilename, aMaxAgeMillis);
				// Cancellation is checked before the null result, so a cancelled load reports
				// CANCELLED_LOADING through BROADCAST_ERROR rather than PLAYLIST_NOT_LOADED.
				if (cancelled || 
					(loader != null && loader.isCancelled()) || 
					(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(aFilename, null);
				} else if (playlist == null) {
					broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Here status is NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist, or still
					// LOADING if the loader itself failed or was cancelled.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					if (playlist != null) {
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist becomes current only on success; a failed load leaves the
						// previous current in place.
						current = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion needs a prior LOAD or setCurrent; with no current playlist it fails at
			// once.
			Playlist aPlaylist = current;
			if (aPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
			} else {
				final String aPlaylistId = aPlaylist.id;
				final int aFilesResId = aIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int aTitlesResId = aIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int aDescriptionsResId = 
					aIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int aTrackTypesResId = 
					aIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String aFilename = aIntent.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion is skipped when the filename is empty or the flag was not
				// supplied.
				final boolean aSaveAfterExpanding = 
					(!"".equals(aFilename) && 
					aIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, aPlaylist.id);
				} else if (aPlaylist == null) {
					playlist = null;
				} else {
					Resources theSystemResources = getResources();
					if (theSystemResources == null) {
						playlist = null;
					} else {
						// The expander starts from the current playlist's id and name, and the
						// artist, album, genre and category are copied below, so the result keeps
						// that metadata.
						expander = 
							new PlaylistExpander(aPlaylist.id, aPlaylist.name);
						if (expander == null) {
							playlist = null;
						} else {
							// The four arrays come from resource ids carried in the intent, each
							// defaulting to 0 when not supplied.
							String[] files = 
								theSystemResources.getStringArray(aFilesResId);
							String[] titles = 
								theSystemResources.getStringArray(aTitlesResId);
							String[] descriptions = 
								theSystemResources.getStringArray(aDescriptionsResId);
							String[] trackTypes = 
								theSystemResources.getStringArray(aTrackTypesResId);
							expander.artist = aPlaylist.artist;
							expander.album = aPlaylist.album;
							expander.genre = aPlaylist.genre;
							expander.category = aPlaylist.category;
							playlist = 
								expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// An expander cancelled from the main thread while running reports
				// CANCELLED_EXPANDING even when build returned a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, aPlaylistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is notified before current is replaced and the broadcast goes
					// out.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						current = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					// The save runs after the EXPANDED broadcast, so receivers get EXPANDED first
					// and then SAVED or ERROR.
					if (aSaveAfterExpanding) {
						savePlaylist(playlist, aFilename);
					}
				} else if (!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, aPlaylistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// SAVE writes the shared current playlist; savePlaylist sets SAVING again and reports
			// a null current as ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			final String aFilename = aIntent.getStringExtra(EXTRA_FILENAME);
			Playlist aPlaylist = current;
			savePlaylist(aPlaylist, aFilename);
		} else if (ACTION_CANCEL.equals(action)) {
// Cancellation is handled in onStartCommand.
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
	 * while another intent is still being handled.
	 */
	@Override
	public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
		if (aIntent != null) {
			final String action = aIntent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, but onHandleIntent does nothing with
		// it.
		return super.onStartCommand(aIntent, aFlags, aStartId);
	}
}
