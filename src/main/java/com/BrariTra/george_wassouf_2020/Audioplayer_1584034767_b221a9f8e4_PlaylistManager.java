/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The current status is kept in a field and also
 * written to shared preferences, so other components can query it through the static readers
 * without reaching the service. A loaded or expanded playlist becomes the static current playlist,
 * which expand and save then work on, so a load or a call to setCurrentPlaylist must come first.
 * Cancel intents are caught in onStartCommand on the main thread and flag the volatile loader,
 * expander and cancelled fields that the worker checks.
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

public class Audioplayer_1584034767_b221a9f8e4_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name starts with this prefix, and getActionPrefix exposes it so
	 * receivers can rebuild those names.
	 */
	private static final String ACTION_PREFIX =
			"com.BrariTra.george_wassouf_2020.Audioplayer_1584034767_b221a9f8e4.PlaylistManager.";

	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";

	private static final String RES_PARAM_PLAYLIST_ID =
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.PLAYLIST_ID";
	private static final String RES_PARAM_STATUS =
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.STATUS";
	private static final String RES_PARAM_FILENAME = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILENAME";
	private static final String RES_PARAM_MAX_AGE_MILLISECS = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String RES_PARAM_FILES_RES_ID = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.FILES_RES_ID";
	private static final String RES_PARAM_TITLES_RES_ID = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TITLES_RES_ID";
	private static final String RES_PARAM_DESCRIPTIONS_RES_ID = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String RES_PARAM_TRACK_TYPES_RES_ID = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String RES_PARAM_SAVE_AFTER_EXPANDING = 
			"com.BrariTra.george_wassouf_2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Written by the worker thread and read from onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent, and nothing in this class sets it back to false, so it stays
	 * true for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Mirrors the value last persisted under the STATUS key, and its name is what the broadcasts
	 * report.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives a single service instance and other classes in the package can read
	 * or replace it through the accessors below.
	 */
	private static Playlist currentPlaylist;

    public Audioplayer_1584034767_b221a9f8e4_PlaylistManager() {
		super("Audioplayer_1584034767_b221a9f8e4_PlaylistManager");
	}
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so any cached copy of the file
     * is accepted.
     */
    static Intent createLoadIntent(Context appContext, String filename) {
		Intent intentLoad = new Intent(ACTION_LOAD, null, appContext,
				Audioplayer_1584034767_b221a9f8e4_PlaylistManager.class);
		intentLoad.putExtra(RES_PARAM_FILENAME, filename);
		intentLoad.putExtra(RES_PARAM_MAX_AGE_MILLISECS, 0L);
		return intentLoad;
    }

    /**
     * Updates the field and the preference together, so the worker's own reads and readStatus
     * agree.
     */
    private void setStatus(PlaylistStatus newStatus) {
	    this.status = newStatus;
	    persistStatus("STATUS", newStatus);
    }

    /**
     * Static so callers outside the service can check progress through any ContextWrapper. With no
     * stored value it reports UNKNOWN, and the stored string is always an enum name written by
     * persistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences pref = context.getSharedPreferences(
	    		"com.BrariTra.george_wassouf_2020.Audioplayer_1584034767_b221a9f8e4.PlaylistManager",
	    		Context.MODE_PRIVATE);
 	    if (pref != null && pref.contains("STATUS")) {
	    	status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	    }
	    return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return ( (status == PlaylistStatus.LOADING) 
    			|| (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return ( (status == PlaylistStatus.SAVING) 
    			|| (status == PlaylistStatus.EXPANDING) );
    }

    /**
     * commit writes synchronously, so the new status is stored before the worker moves on to its
     * next step or broadcast.
     */
    private void persistStatus(String key, PlaylistStatus newStatus) {
	    SharedPreferences pref = getSharedPreferences(
	    		"com.BrariTra.george_wassouf_2020.Audioplayer_1584034767_b221a9f8e4.PlaylistManager",
	    		Context.MODE_PRIVATE);
	    if (pref != null) {
		    SharedPreferences.Editor editor = pref.edit();
		    if (editor != null) {
			    editor.putString(key, newStatus.name());
		    	editor.commit();
		    }
	    }
	}

    @Override
	public void onCreate() {
    	super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
		// A loader that is saving is left alone so that a write in progress is not cancelled when
		// the service goes away, while a running or pending expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier request. The cancel intent is still queued
		// afterwards, but onHandleIntent does nothing with it.
		if ( (intent != null) && (ACTION_CANCEL.equals(intent.getAction())) ) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String ACTION = intent.getAction();
            if (ACTION_LOAD.equals(ACTION)) {
            	setStatus(PlaylistStatus.LOADING);
    		    String filename = intent.getStringExtra(RES_PARAM_FILENAME);
    		    // When the extra is missing this falls back to 24 hours, which is 86,400,000 ms.
    		    long maxAge = intent.getLongExtra
    		    		(RES_PARAM_MAX_AGE_MILLISECS, 24*60*60*1000);
    		    if ( (filename != null) && (!"".equals(filename)) ) {
				    Playlist cachedPlaylist = loadPlaylist(filename, maxAge);
				    // Cancellation wins over any result: even a playlist that was read is
				    // discarded, and the outcome is reported as CANCELLED_LOADING.
				    if (cancelled || ((loader != null) && loader.isCancelled())
	            			|| ((expander != null) && expander.isCancelled())) {
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
			            broadcastError(filename, null);
	            	} else if (cachedPlaylist != null) {
	            		if (cachedPlaylist != null) {
	            		    Intent broadcast = new Intent();
		            		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	            		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            		    // Set before broadcasting, so a receiver that calls getCurrentPlaylist
	            		    // sees the new playlist.
	            		    currentPlaylist = cachedPlaylist;
	            		    broadcast.putExtra(RES_PARAM_FILENAME, filename);
	            		    broadcast.putExtra(RES_PARAM_PLAYLIST_ID, cachedPlaylist.id);
	        				broadcastManager.sendBroadcast(broadcast);
	            		}
	            	} else {
	        		    // The status name tells receivers why nothing was loaded, for example
	        		    // STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist, or LOADING if
	        		    // the loader failed.
	        		    Intent broadcast = new Intent();
        		    	broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        		        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        	            broadcast.putExtra(RES_PARAM_STATUS, status.name());
        		        broadcast.putExtra(RES_PARAM_FILENAME, filename);
    					broadcastManager.sendBroadcast(broadcast);
	            	}
    		    } else {
            		// Reached for a null or empty filename.
            		setStatus(PlaylistStatus.ERROR_LOADING);
		            broadcastError(filename, null);
    		    }
            } else if (ACTION_EXPAND.equals(ACTION)) {
            	// Expanding needs a current playlist from an earlier load or from
            	// setCurrentPlaylist.
            	setStatus(PlaylistStatus.EXPANDING);
			    Playlist playlist = getCurrentPlaylist();
			    if (playlist != null) {
				    String playlistId = playlist.id;
				    // getStringArray below needs all four array ids, and an absent extra reads as
				    // 0, which names no resource.
				    int filesResId = intent.getIntExtra(RES_PARAM_FILES_RES_ID, 0);
				    int titlesResId = intent.getIntExtra(RES_PARAM_TITLES_RES_ID, 0);
				    int descResId = intent.getIntExtra(RES_PARAM_DESCRIPTIONS_RES_ID, 0);
				    int trackTypesResId = intent.getIntExtra(RES_PARAM_TRACK_TYPES_RES_ID, 0);
				    String filename = intent.getStringExtra(RES_PARAM_FILENAME);
				    // This needs both the flag and a filename that is not empty. A null filename
				    // still passes the test, and savePlaylist later rejects it as ERROR_SAVING.
				    boolean saveAfterExpanding = (
				    		(!"".equals(filename))
				    		&& (intent.getBooleanExtra(RES_PARAM_SAVE_AFTER_EXPANDING, false)) );
				    Playlist expandedPlaylist = null;
				    if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, playlist.id);
				    } else if (playlist != null) {
				    	Resources resources = getResources();
					    if (resources != null) {
			            	expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					    	if (expander != null) {
							    String[] filenames = resources.getStringArray(filesResId);
							    String[] titles = resources.getStringArray(titlesResId);
							    String[] descriptions = resources.getStringArray(descResId);
							    String[] trackTypes = resources.getStringArray(trackTypesResId);
							    // The expanded playlist keeps the artist, artwork and album of the
							    // playlist it was built from.
							    expander.artist = playlist.artist;
							    expander.artwork = playlist.artwork;
							    expander.album = playlist.album;
						    	expandedPlaylist = expander
						    			.addTracks(filenames, 
						    					titles, descriptions, trackTypes)
		            				.build();
						    }
					    }
				    }
				    // A cancel that reached the expander while it was building overrides any
				    // playlist it built.
				    if ( (expander != null) && (expander.isCancelled()) ) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			            broadcastError(null, playlistId);
				    } else if (expandedPlaylist != null) {
	            		setStatus(PlaylistStatus.EXPANDED);
	            		// AudioService is told first, then currentPlaylist is replaced and the
	            		// broadcast sent. The optional save runs last, so its SAVED or
	            		// ERROR_SAVING status replaces EXPANDED in the stored status.
	            		AudioService.onPlaylistExpanded(expandedPlaylist);
	            		if (expandedPlaylist != null) {
	            		    Intent broadcast = new Intent();
		            		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	            		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            		    currentPlaylist = expandedPlaylist;
	            		    broadcast.putExtra(RES_PARAM_PLAYLIST_ID, expandedPlaylist.id);
	        				broadcastManager.sendBroadcast(broadcast);
	            		}
				    	if (saveAfterExpanding) {
	            			savePlaylist(expandedPlaylist, filename);
				    	}
				    } else if (!cancelled) {
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
				    }
			    } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
			    }
            } else if (ACTION_SAVE.equals(ACTION)) {
            	// Saves whichever playlist is current at the moment this intent is handled.
            	setStatus(PlaylistStatus.SAVING);
            	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(RES_PARAM_FILENAME));
            } else if (ACTION_CANCEL.equals(ACTION)) {
            	// cancellation is handled in onStartCommand
            }
		}
	}

	/**
	 * Carries the current status name so receivers can tell a cancel from a failure, and adds the
	 * filename and id only when they are known.
	 */
	private void broadcastError(String filename, String playlistId) {
	    Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(RES_PARAM_STATUS, status.name());
        if (filename != null) {
	        broadcast.putExtra(RES_PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(RES_PARAM_PLAYLIST_ID, playlistId);
        }
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String filename) {
	    Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra(RES_PARAM_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Replaces the loader field so that onStartCommand and onDestroy can cancel this load.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new Playlist.PlaylistLoader();
    	Playlist cachedPlaylist = null;
		if (loader != null) {
			try {
				// now is taken before the load, so the time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();
		    	loader.load(this, filename);
            	// A cancelled or failed load sets no status here, so the status stays LOADING and
            	// the result is null.
            	if ( (!loader.isCancelled())
            			&& (!loader.hasFailed()) ) {
		            // Example: with a maxAge of 86,400,000 and a timestamp 90,000,000 ms before
		            // now, the age exceeds maxAge and the playlist is STALE. A timestamp later
		            // than now gives a negative age and is treated as expired too.
		            long age = now - loader.timestamp;
		            // a non-positive max age accepts any age
		            boolean expired = (maxAge > 0) ? (age < 0) || (age > maxAge) : false;
		            if (!expired) {
		        		// Only a fresh playlist is returned. A stale one is never read, and null
		        		// comes back.
		        		cachedPlaylist = loader.getPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
	            		AudioService.onPlaylistLoaded(cachedPlaylist);
		            } else {
		        		setStatus(PlaylistStatus.STALE);
		            }
	            }
			} catch(FileNotFoundException fnfe) {
        		// FileNotFoundException is caught before the more general IOException, so a
        		// missing file is reported as NOT_FOUND rather than ERROR_LOADING.
        		setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return cachedPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if ( (playlist != null) && (filename != null)
				&& (!"".equals(filename)) ) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now wraps the playlist being saved, and the SAVING status keeps
			// onDestroy from cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
		    	loader.save(this, filename);
	    		setStatus(PlaylistStatus.SAVED);
	            broadcastPlaylistSaved(filename);
	    		return;
			} catch(IOException ioe) {
	    		ioe.printStackTrace();
	   		}
		}
		// Reached on a null playlist, a null or empty filename, or an IOException. The error
		// broadcast carries the filename when there is one.
		setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

}
