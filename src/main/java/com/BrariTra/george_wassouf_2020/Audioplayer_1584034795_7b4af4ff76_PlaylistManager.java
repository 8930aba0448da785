/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND builds a larger playlist from string-array resources on
 * top of the static current playlist, and SAVE writes the current playlist to a file. Each step
 * records a PlaylistStatus, both in a volatile field and in private SharedPreferences, so the
 * static helpers such as getStatus and isLoading can read progress from any ContextWrapper.
 * Outcomes go out as local broadcasts carrying the filename, the playlist id or the status name,
 * and AudioService is told about loaded and expanded playlists. A CANCEL intent is acted on in
 * onStartCommand, which sets the cancelled flag and marks the active loader and expander
 * cancelled; the worker checks these after loading or building.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584034795_7b4af4ff76_PlaylistManager extends  IntentService {
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent assigns them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile Playlist.PlaylistLoader playlistFile;
	
    private static final String PACKAGE_PREFIX = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034795_7b4af4ff76.PlaylistManager.";
    private static final String PREFERENCES_NAME = "com.BrariTra.george_wassouf_2020.Audioplayer_1584034795_7b4af4ff76.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.";
    
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECONDS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    
    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    
    private static final String RESULT_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String RESULT_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String RESULT_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String RESULT_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String RESULT_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
    
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * Mirrored into preferences by setStatus; broadcastError and the NOT_LOADED broadcast send its
	 * name, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent; once set, every later LOAD or EXPAND handled by the same
	 * service instance reports as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it is shared by all instances and callers; LOAD and EXPAND replace it, while
	 * EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1584034795_7b4af4ff76_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist; if the extra were absent,
		// onHandleIntent would fall back to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
		return intent;
	}

	public Audioplayer_1584034795_7b4af4ff76_PlaylistManager() {
		super("Audioplayer_1584034795_7b4af4ff76_PlaylistManager");
	}
	
	/**
	 * Returns the loaded playlist, or null when the loader was cancelled or failed, the file is
	 * stale, not found, or an IOException occurs; a cancelled or failed loader leaves the status
	 * at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
		Playlist originalPlaylist = null;
		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null) {
			try {
				// The time is taken before the load, so the time spent reading does not count
				// toward the file's age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// No playlist is returned.
				} else {
					final long fileAge = now - playlistFile.timestamp;
					// With maxAgeMillis 86,400,000 and a file stamped 90,000,000 ms before now,
					// fileAge exceeds the limit and the result is STALE and null; a negative age
					// means a timestamp in the future.
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						// Too old, or dated in the future, so not returned.
						setStatus(PlaylistStatus.STALE);
					} else {
						originalPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified here, before onHandleIntent sends the LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(originalPlaylist);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return originalPlaylist;
	}
	
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (settings != null && settings.contains("STATUS")) {
			// A missing key yields UNKNOWN; the stored value is a PlaylistStatus name written by
			// saveStatus.
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		Audioplayer_1584034795_7b4af4ff76_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * The status ends as SAVED with a saved broadcast, or as ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					
				} catch (final IOException e) {
					// The exception is only printed; the check below turns the leftover SAVING
					// status into ERROR_SAVING.
					e.printStackTrace();
				}
			}
	
			if (!status.equals(PlaylistStatus.SAVED) ) {	
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The status is written to preferences, so the static getStatus helpers see the same value
		// as the field.
		saveStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent result = new Intent();
    	result.setAction(RESULT_PLAYLIST_SAVED);
    	result.addCategory(Intent.CATEGORY_DEFAULT);
    	result.putExtra(EXTRA_FILENAME, filename);
    	
    	broadcastManager.sendBroadcast(result);
	}
	
	private void saveStatus(String statusKey, PlaylistStatus status) {			
		final SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
	            editor.putString(statusKey, status.name());
	            // commit writes synchronously, so the new status is stored before the next step
	            // runs.
	            editor.commit();
			}
        }
	}
	
	/**
	 * The current status goes into the broadcast, so each caller sets the status first; the
	 * filename and id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent result = new Intent();
    	result.setAction(RESULT_ERROR);
    	result.addCategory(Intent.CATEGORY_DEFAULT);
    	result.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
    		result.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	
    	broadcastManager.sendBroadcast(result);
	}
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
    	return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	// EXPANDING also counts as loading.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast in this service goes through this local manager, so it must exist before
		// any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Don't cancel loading if saving
		if (status != PlaylistStatus.SAVING && (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))) {
			playlistFile.state  = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist playlist = null;
			final String action = intent.getAction();
			final String packagePrefix = getPackagePrefix();
			
			if (ACTION_LOAD.equals(action)) {
								
				// LOADING is stored before anything else, so isLoading reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);	
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, DateUtils.DAY_IN_MILLIS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked after the load returns, so a cancel that arrives
					// mid-load still yields CANCELLED_LOADING instead of a LOADED broadcast.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Audioplayer_1584034795_7b4af4ff76_PlaylistManager.currentPlaylist = playlist;
				            	final Intent result = new Intent();
				            	result.setAction(RESULT_PLAYLIST_LOADED);
				            	result.addCategory(Intent.CATEGORY_DEFAULT);
				                result.putExtra(EXTRA_FILENAME, filename);
				                result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				            	
				                broadcastManager.sendBroadcast(result);
							}
						} else {		            
			            	final Intent result = new Intent();
			            	result.setAction(RESULT_PLAYLIST_NOT_LOADED);
			            	result.addCategory(Intent.CATEGORY_DEFAULT);
			            	result.putExtra(EXTRA_STATUS, status.name());
			                result.putExtra(EXTRA_FILENAME, filename);
			            	
			                broadcastManager.sendBroadcast(result);
						}
					}
				}
			} else if ((packagePrefix + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;
				
				// EXPAND builds on whatever playlist the last LOAD, EXPAND or setCurrentPlaylist
				// left here.
				final Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					final String originalPlaylistId = originalPlaylist.id;
					// Expand the original playlist
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);							
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);	
					final String filename = intent.getStringExtra(EXTRA_FILENAME);		
					// Saving needs the flag and a filename that is not empty; a null filename
					// passes this test and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
					} else {						
						if (originalPlaylist != null) {
							Resources resources = getResources();
							
							if (resources != null) {
								playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
								if (playlistExpander != null) {									
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									
									// The metadata is copied from the original playlist before
									// build, so the expanded playlist keeps its description,
									// album, artist and artwork.
									playlistExpander.description = originalPlaylist.description;
									playlistExpander.album = originalPlaylist.album;
									playlistExpander.artist = originalPlaylist.artist;
									playlistExpander.artwork = originalPlaylist.artwork;
                                    
                                    playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                    
								}
							}
		                }
	                }				
					
					// A cancel may reach the expander while it builds, so this is checked again
					// after building.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else {
						if (playlist != null) {
							// On success the status is EXPANDED, AudioService is notified, the
							// current playlist is replaced and the EXPANDED broadcast is sent,
							// with the optional save only after that.
							setStatus(PlaylistStatus.EXPANDED);
		                   	
							AudioService.onPlaylistExpanded(playlist);
							
			                if (playlist != null) {
								final Intent result = new Intent();
		                    	result.setAction(RESULT_PLAYLIST_EXPANDED);
		                    	result.addCategory(Intent.CATEGORY_DEFAULT);
		                    	
		                        Audioplayer_1584034795_7b4af4ff76_PlaylistManager.currentPlaylist = playlist;
				                result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				           
								broadcastManager.sendBroadcast(result);
			                }
			                
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						} else if (!cancelled) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, originalPlaylistId);
						}
					}					
				} else {
					// With no current playlist there is nothing to expand, so the error goes out
					// without a filename or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((packagePrefix + "action.SAVE").equals(action)) {
				playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);	
				
				// SAVING is set here and again inside savePlaylist, after that method has checked
				// its arguments.
				setStatus(PlaylistStatus.SAVING);	
				
				savePlaylist(playlist, filename);
			} else if ((packagePrefix + "action.CANCEL").equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}
	
	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Cancel requests take effect here, ahead of the work queued for onHandleIntent.
		if (intent != null && (PACKAGE_PREFIX + "action.CANCEL").equals(intent.getAction())) {
			cancelled  = true;
			
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// The service is asked to stop, which also runs the cancellation checks in onDestroy.
			this.stopSelf();
		}	
		// The CANCEL intent is still passed to the superclass, so IntentService queues it; its
		// branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);

	}
}
