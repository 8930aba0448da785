/*
 * Keeps an in-memory map of cached audio items keyed by download URL, starts downloads through
 * FileDownloader, saves and loads that map through AudioCacheSaver and AudioCacheLoader, and
 * reports every change as a local broadcast. A download goes from download() (status QUEUED, path
 * assigned, foreground notification, URL marked pending) to FileDownloaderReceiver, which updates
 * the map and the progress notification from the downloader's broadcasts. When the last active
 * download ends, the map is saved if it changed and the service leaves the foreground. Maps are
 * also kept in a static registry keyed by cache file name, so switching files can reuse a map and
 * a loaded file can be merged into the current one. Saves and loads are asynchronous and are
 * tracked by savingFileName and loadingFileName, which filter the result broadcasts.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service class for managing a cache of media files. Manages downloads to the cache, saving and
 * loading the cache from disk, and cache maintenance such as merging a loaded cache with the
 * current in-memory cache contents, and deleting cached files from storage.
 *
 * <p>
 * Any updates containing cache changes are broadcast via the LocalBroadcastManager so any
 * consumers can update their state accordingly.
 */
public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Set in onCreate and used for every outgoing status broadcast and every receiver
	 * registration, so all of this traffic stays inside the app process.
	 */
	LocalBroadcastManager broadcastManager;
	/**
	 * Number of downloads this service has put in the foreground; raised only by showForeground
	 * and lowered when a result arrives for the current file or a pending URL, then clamped at
	 * zero. Reaching zero triggers a save of a changed map and stopForeground(true).
	 */
	private int activeDownloads;
	private NotificationManager notificationManager;
	/**
	 * Built lazily by getNotificationBuilder and reused, so each progress update edits the same
	 * notification instead of building a new one.
	 */
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * URLs with a download in flight; set to null instead of left empty once its last entry is
	 * removed, so every reader must go through isPending or a null check.
	 */
	private Set<String> pendingDownloads;

	/**
	 * Creates the set on first use; being a set, adding a URL twice keeps a single entry, so the
	 * URL is removed by a single result.
	 */
	private void addPendingDownload(String fromUri) {
		if (pendingDownloads == null)
			pendingDownloads = new ArraySet<>();
		pendingDownloads.add(fromUri);
	}

	/**
	 * The item setters forward to the current map and quietly do nothing once onDestroy has set
	 * cacheMap to null.
	 */
	@Override
	public final void setItemSize(String key, int size) {
		if (cacheMap != null)
			cacheMap.setItemSize(key, size);
	}

	@Override
	public final void updateItemState(String key, int size, CacheItem.Status status) {
		if (cacheMap != null)
			cacheMap.updateItemState(key, size, status);
	}

	@Override
	public final void setItemStatus(String key, CacheItem.Status status) {
		if (cacheMap != null)
			cacheMap.setItemStatus(key, status);
	}

	public final void setItemCached(String key, boolean cached) {
		if (cacheMap != null)
			cacheMap.setItemCached(key, cached);
	}

	/**
	 * Handles results from AudioCacheUpdater, which FileDownloaderReceiver starts when a finished
	 * download belongs to a cache file other than the current one.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		/**
		 * @param context The Context in which the receiver is running.
		 * @param intent  The Intent being received. Type: {@code Intent}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// KEY carries the download URL and PATH the saved file path; an empty or missing key
			// makes the whole broadcast a no-op.
			if ("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String key = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.KEY");
				if ((key != null) && (key.length() > 0)) {
					String itemPath = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.PATH");
					boolean autoplay = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY", false);
					// The autoplay PendingIntent is sent before any bookkeeping; a
					// CanceledException is swallowed so a cancelled intent does not stop the
					// counters from being updated.
					if (autoplay) {
						PendingIntent pendingIntent = intent.getParcelableExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY_INTENT");
						if (pendingIntent != null) {
							try {
								pendingIntent.send();
							} catch (PendingIntent.CanceledException ignore) {
							}
						}
					}
					// Only a pending key lowers activeDownloads; any other key just has DOWNLOADED
					// broadcast so listeners update. Example: with two downloads active the
					// counter goes 2 to 1 and the service stays in the foreground; the second
					// result takes it to 0, saves if dirty and drops the foreground notification.
					if (isPending(key)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(key);
							if (pendingDownloads.isEmpty())
								pendingDownloads = null;
						}
						broadcastDownloaded(key, itemPath);
						activeDownloads--;
						// Clamping keeps an extra result from driving the counter negative, which
						// would otherwise make the next started download fail to reach zero again.
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					} else
						broadcastDownloaded(key, itemPath);
				}
			} else if ("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.KEY");
				// Cancelled and failed updates only clear the pending entry and lower the counter;
				// unlike the saved case they send nothing to listeners.
				if ((key != null) && (key.length() > 0) && isPending(key)) {
					if (pendingDownloads != null) {
						pendingDownloads.remove(key);
						if (pendingDownloads.isEmpty())
							pendingDownloads = null;
					}
					activeDownloads--;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			} else if ("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.KEY");
				if ((key != null) && (key.length() > 0) && isPending(key)) {
					if (pendingDownloads != null) {
						pendingDownloads.remove(key);
						if (pendingDownloads.isEmpty())
							pendingDownloads = null;
					}
					activeDownloads--;
					if (activeDownloads <= 0) {
						activeDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * @param context The Context in which the receiver is running.
		 * @param intent  The Intent being received. Type: {@code Intent}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String currentFile = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.AUDIO_CACHE_FILENAME");
			// True when the broadcast names the cache file this service currently uses; a missing
			// extra gives false. When no file has been chosen, currentFileName is "", so a
			// broadcast carrying "" also counts as current.
			boolean isCurrent = (currentFile != null) && currentFile.equals(currentFileName);

			// Each downloader event is accepted if it belongs to the current cache file or if the
			// current map already knows the URL; other events are ignored, apart from the
			// forwarding done for DOWNLOADED below.
			if ("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (isCurrent || cacheMap.hasItem(fromUri)) {
						String itemPath = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH");
						cacheMap.setItemStatus(fromUri, CacheItem.Status.DOWNLOADING);
						// Marking the URL pending here lets the later DOWNLOADED, CANCELLED or
						// ERROR broadcast for it be matched by isPending.
						addPendingDownload(fromUri);
						Intent statusBroadcast = new Intent();
						statusBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.DOWNLOADING");
						statusBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						statusBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
						statusBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", itemPath);
						broadcastManager.sendBroadcast(statusBroadcast);
					}
				}
			}
			// A separate if rather than else-if, but each action string matches at most one
			// branch, so a single branch runs per broadcast.
			if ("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (isCurrent || cacheMap.hasItem(fromUri)) {
						String itemPath = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH");
						// The item is marked cached and then set to DOWNLOADED, which fires
						// statusListener and so bumps lastChangeTime, making the map dirty for the
						// next save.
						cacheMap.setItemCached(fromUri, true);
						cacheMap.setItemStatus(fromUri, CacheItem.Status.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY", false);
						if (autoplay) {
							PendingIntent pendingIntent = intent.getParcelableExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY_INTENT");
							if (pendingIntent != null) {
								try {
									pendingIntent.send();
								} catch (PendingIntent.CanceledException ignore) {
								}
							}
						}
						// Computed before the URL is removed from pendingDownloads, because after
						// removal isPending would return false and the counter would never be
						// lowered.
						boolean downloadingItem = isCurrent || isPending(fromUri);
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty())
								pendingDownloads = null;
						}
						broadcastDownloaded(fromUri, itemPath);
						if (downloadingItem) {
							activeDownloads--;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
					// Runs for every DOWNLOADED broadcast from another cache file, whether or not
					// the current map knows the URL; the full original extras are copied and the
					// file name, key and path are set explicitly before AudioCacheUpdater is
					// started as a foreground service.
					if (!isCurrent) {
						// The download belongs to another cache file: let the updater record it there
						String itemPath = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH");
						// Requires a non-empty cache file name, URL and path, so a broadcast with
						// no file name extra is not forwarded.
						if ((currentFile != null) && (currentFile.length() > 0) &&
							(fromUri != null) && (fromUri.length() > 0) &&
							(itemPath != null) && (itemPath.length() > 0)) {
							Intent setDownloadedIntent = new Intent("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.action.SET_DOWNLOADED", null,
																	getApplicationContext(), AudioCacheUpdater.class);
							setDownloadedIntent.putExtras(intent.getExtras());
							setDownloadedIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.AUDIO_CACHE_FILENAME", currentFile);
							setDownloadedIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.KEY", fromUri);
							setDownloadedIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.PATH", itemPath);
							ContextCompat.startForegroundService(AudioCacheService.this, setDownloadedIntent);
						}
					}
				}
			} else if ("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (isCurrent || cacheMap.hasItem(fromUri)) {
						// Missing byte counts default to 0; both are cast to int for setProgress.
						long progressBytes = intent.getLongExtra("com.BrariTra.george_wassouf_2020.extra.PROGRESS_BYTES",0L);
						long totalBytes = intent.getLongExtra("com.BrariTra.george_wassouf_2020.extra.TOTAL_BYTES",0L);
						String progressPath = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH");
						String progressName = "";
						// The file name shown is whatever follows the last '/' or, if there is
						// none, the last '\'. Example: "/cache/audio/song.mp3" gives "song.mp3",
						// while a path with no separator is shown whole.
						if (progressPath != null) {
							int nameIx = progressPath.lastIndexOf('/');
							if (nameIx < 0)
								nameIx = progressPath.lastIndexOf('\\');
							if (nameIx >= 0) {
								nameIx++;
								progressName = progressPath.substring(nameIx);
							} else
								progressName = progressPath;
						}
						Notification notification = getNotificationBuilder().setContentText(progressName)
								.setProgress((int)totalBytes, (int)progressBytes, false).build();
						// Uses the same notification id as startForeground, so progress replaces
						// the foreground notification rather than adding a second one.
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			} else if ("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (isCurrent || cacheMap.hasItem(fromUri)) {
						// The map status becomes CANCELLED for any accepted URL, but the counter
						// is lowered only for the current file or a pending URL, mirroring the
						// DOWNLOADED branch.
						cacheMap.setItemStatus(fromUri, CacheItem.Status.CANCELLED);
						if (isCurrent || isPending(fromUri)) {
							if (pendingDownloads != null) {
								pendingDownloads.remove(fromUri);
								if (pendingDownloads.isEmpty())
									pendingDownloads = null;
							}
							activeDownloads--;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			} else if ("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (isCurrent || cacheMap.hasItem(fromUri)) {
						cacheMap.setItemStatus(fromUri, CacheItem.Status.ERROR);
						String message = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.ERROR_MESSAGE");
						// A non-empty downloader message is reported against the URL; otherwise a
						// generic error with an empty FILE extra is sent.
						if ((message != null) && (message.length() > 0)) {
							broadcastErrorFor(fromUri, message);
						} else
							broadcastError();
						if (isCurrent || isPending(fromUri)) {
							if (pendingDownloads != null) {
								pendingDownloads.remove(fromUri);
								if (pendingDownloads.isEmpty())
									pendingDownloads = null;
							}
							activeDownloads--;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Null-safe for both the set and the argument, so it returns false when nothing is pending.
	 */
	final boolean isPending(String fromUri) {
		return ((pendingDownloads != null) && (fromUri != null) && pendingDownloads.contains(fromUri));
	}

	@Override
	public final boolean downloadFile(String fromUri) {
		// Plain download: no overwrite and no autoplay.
		return download(fromUri, false, false, null);
	}

	@Override
	public final void cancelDownload(String fromUri) {
		// Only a QUEUED or DOWNLOADING item is cancelled; the status itself changes later, when
		// the downloader answers with its CANCELLED broadcast.
		if ((cacheMap != null) && (fromUri != null) && (fromUri.length() > 0)) {
			CacheItem.Status status = cacheMap.getItemStatus(fromUri);
			if ((status == CacheItem.Status.QUEUED) || (status == CacheItem.Status.DOWNLOADING)) {
				Intent cancelIntent = new Intent("com.BrariTra.george_wassouf_2020.FileDownloader.action.CANCEL", null,
												 getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
				cancelIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.TIMESTAMP", System.currentTimeMillis());
				// The cache file name and timestamp travel with the cancel request, in the same
				// way download() attaches them to the download request.
				cancelIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.AUDIO_CACHE_FILENAME", currentFileName);
				startService(cancelIntent);
			}
		}
	}

	/**
	 * Asks the loader to load the given cache file and merge it into the current cache,
	 * unless the file was already marked as not found or is the current cache file.
	 *
	 * @param fileName the cache file to merge
	 */
	public final void requestMerge(String fileName) {
		if (fileName.length() > 0) {
			boolean notFound = false;
			// The notfound_ flag is written by markNotFound after a successful merge or a missing
			// file, so each file name is merged at most once until the flag is removed.
			SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null)
				notFound = preferences.getBoolean("notfound_" + fileName, false);
			// Merging the current file into itself is refused; MERGE_AND_DELETE makes the loader's
			// result go through mergeCache instead of switchCache.
			if (!notFound && !fileName.equals(currentFileName)) {
				Intent mergeIntent = new Intent(this, AudioCacheLoader.class);
				mergeIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", fileName);
				mergeIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.MERGE_AND_DELETE", true);
				startService(mergeIntent);
			}
		}
	}

	/**
	 * Switches to the cache stored under the given file name, saving the current cache first.
	 *
	 * @param fileName the cache file to use
	 */
	public final void setCacheFile(String fileName) {
		if (fileName.length() > 0) {
			if (cacheMap != null) {
				// Three cases: same file returns at once; no file chosen yet switches with
				// autoLoad so entries gathered so far carry over into the new file's map;
				// otherwise the current map is registered and saved under its own name and the
				// switch starts without merging.
				if (fileName.equals(currentFileName))
					return;
				if ((currentFileName == null) || (currentFileName.length() <= 0)) {
					switchCache(fileName, true);
					return;
				}
				// Registering keeps the old map reachable through getCache, so switching back to
				// this file later reuses it instead of loading it again.
				AudioCacheService.registerCache(currentFileName, cacheMap);
				saveCacheFile(currentFileName);
			}
			switchCache(fileName, false);
		}
	}

	/**
	 * Deletes the cached file of the given key and resets its item to READY. The deletion runs
	 * asynchronously and its result is broadcast.
	 *
	 * @param key the key
	 * @return true if the key has a cached file, false otherwise
	 */
	@Override
	public final boolean deleteCache(String key) {
		// Returns false with no map, an empty key, or no network connectivity as reported by
		// ConnectivityHelper, even though deletion itself is local.
		if ((cacheMap == null) || (key == null) || (key.length() <=0) ||
			!ConnectivityHelper.isConnected()) {
			return false;
		}
		// True is returned whenever the map reports a file for the key, even if the path is empty
		// or the deletion later fails; the outcome arrives as a DELETED or ERROR broadcast.
		if (cacheMap.hasFile(key)) {
			String itemPath = cacheMap.getFilePath(key);
			if ((itemPath != null) && (itemPath.length() > 0)) {
				File itemFile = new File(itemPath);
				if (itemFile.exists()) {
					// DeleteFileTask receives the path through execute and reports success through
					// the callback.
					new DeleteFileTask(new DeleteFileTask.Callback() {
						@Override
						public void onResult(boolean success) {
							if (success) {
								// This callback runs later, so cacheMap may have been switched by
								// then, and the key is applied to whatever map is current at that
								// time; once the service is destroyed there is none.
								if (cacheMap != null) {
									cacheMap.setItemCached(key, false);
									cacheMap.setItemStatus(key, CacheItem.Status.READY);
								}
								broadcastDeleted(key, itemPath);
							} else
								broadcastErrorFor(key, getString(R.string.unable_to_delete_file, itemPath));
						}
					}).execute(itemPath);
				} else {
					// When the file is already gone, the item is reset at once, with no DELETED
					// broadcast.
					cacheMap.setItemCached(key, false);
					cacheMap.setItemStatus(key, CacheItem.Status.READY);
				}
			}
			return true;
		} else
			return false;
	}

	@Override
	public final CacheItem getCacheItem(String key) {
		// The getters return neutral values (an empty item, false, or "") once onDestroy has
		// cleared cacheMap.
		if (cacheMap != null)
			return cacheMap.getItem(key);
		else
			return CacheItem.empty();
	}

	@Override
	public final boolean hasItem(String key) {
		if (cacheMap != null)
			return cacheMap.hasItem(key);
		else
			return false;
	}

	@Override
	public final boolean hasFile(String key) {
		if (cacheMap != null)
			return cacheMap.hasFile(key);
		else
			return false;
	}

	@Override
	public final String getFilePath(String key) {
		if (cacheMap != null)
			return cacheMap.getFilePath(key);
		else
			return "";
	}

	@Override
	public final String getItemFileName(String key) {
		if (cacheMap != null)
			return cacheMap.getItemFileName(key);
		else
			return "";
	}

	/**
	 * Handles AudioCacheSaver results; only results for savingFileName are accepted, and each
	 * outcome clears it and then loads pendingFileName if one is set.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		/**
		 * @param context The Context in which the receiver is running.
		 * @param intent  The Intent being received. Type: {@code Intent}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				if ((file != null) && file.equals(savingFileName)) {
					// Only a successful save moves lastSaveTime, so after a cancelled or failed
					// save isDirty stays true and the next saveIfChanged tries again.
					lastSaveTime = System.currentTimeMillis();
					Intent savedBroadcast = new Intent();
					savedBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.SAVED");
					savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					savedBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", file);
					broadcastManager.sendBroadcast(savedBroadcast);

					// Clearing the name matters because saveCache refuses to start a save for the
					// name held in savingFileName.
					savingFileName = "";
					if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			if ("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				if ((file != null) && file.equals(savingFileName)) {
					broadcastCancelled(file);
					savingFileName = "";
					if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			if ("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				if ((file != null) && file.equals(savingFileName)) {
					broadcastError();
					savingFileName = "";
					if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}
	private AudioCacheSaverReceiver saverReceiver;
	private String savingFileName;

	/**
	 * Loads the cache stored under the given file name from disk. This call is asynch, and
	 * the result is reported by the loader's broadcasts.
	 *
	 * @param fileName the fileName to load the cache items for
	 */
	final void loadCache(String fileName) {
		// A request for the file already loading is dropped, so repeated LOAD_CACHE commands start
		// one load; loadingFileName is cleared by the loader receiver on success for the current
		// file, cancel, not-found or error.
		if ((fileName != null) && (fileName.length() > 0) &&
			!fileName.equals(loadingFileName)) {
			Intent loadCache = new Intent(this, AudioCacheLoader.class);
			loadCache.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", fileName);
			loadingFileName = fileName;
			startService(loadCache);
			// A pending file that is now loading no longer needs to wait for a save to finish.
			if (fileName.equals(pendingFileName))
				pendingFileName = "";
		}
	}
	private AudioCacheLoaderReceiver loaderReceiver;
	private String loadingFileName;

	/**
	 * Handles AudioCacheLoader results, split into merge loads (MERGE_AND_DELETE) and normal loads
	 * of the current file.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		/**
		 * @param context The Context in which the receiver is running.
		 * @param intent  The Intent being received. Type: {@code Intent}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				if ((file != null) && (file.length() > 0)) {
					boolean mergeAndDelete = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.MERGE_AND_DELETE", false);
					if (mergeAndDelete) {
						// mergeCache returns false when no map is registered under the loaded
						// name; only a successful merge bumps lastChangeTime, so the merged map
						// counts as dirty and is written by the next saveIfChanged.
						boolean merged = mergeCache(file);
						if (merged) {
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(file);
						}
					} else if (file.equals(currentFileName)) {
						// A normal load is accepted only for the current file; switchCache with
						// autoLoad merges the in-memory entries into the map registered under that
						// name and makes it current.
						switchCache(file, true);
						if (file.equals(pendingFileName))
							pendingFileName = "";
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(file);
						// Cleared after switchCache on purpose: if switchCache finds no registered
						// map it calls loadCache for the same name, and the still-set
						// loadingFileName makes that call a no-op instead of a second load.
						loadingFileName = "";
					}
				}
			}
			if ("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				if ((file != null) && file.equals(loadingFileName)) {
					broadcastCancelled(file);
					loadingFileName = "";
				}
			}
			if ("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.MERGE_AND_DELETE", false);
				// A merge source that does not exist is flagged so requestMerge never asks for it
				// again; a missing normal load is reported only if it is the load in progress.
				if (mergeAndDelete) {
					markNotFound(AudioCacheService.this, file);
				} else if ((file != null) && file.equals(loadingFileName)) {
					broadcastError();
					loadingFileName = "";
				}
			}
			if ("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.MERGE_AND_DELETE", false);
				// Errors during a merge load are not reported; only the in-progress normal load
				// produces an error broadcast.
				if (!mergeAndDelete && (file != null) && file.equals(loadingFileName)) {
					broadcastError();
					loadingFileName = "";
				}
			}
		}
	}
	/**
	 * Static and created lazily as a ConcurrentHashMap, so registered maps outlive a single
	 * service instance.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;
	/**
	 * Receives results of deletions run by the map itself and turns them into DELETED or ERROR
	 * broadcasts; attached to every map that becomes current.
	 */
	private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener() {
		@Override
		public void onDeleteResult(String key, String path, boolean success) {
			if (success)
				broadcastDeleted(key, path);
			else
				broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
		}
	};
	/**
	 * Replaced by switchCache and mergeCache and set to null in onDestroy, which is why most
	 * methods check it for null.
	 */
	private AudioCacheMap cacheMap = new AudioCacheMap(defaultCapacity(), deleteCallback);
	/**
	 * "" means no cache file has been chosen; saveCache ignores an empty name, so nothing is saved
	 * until setCacheFile picks a file.
	 */
	private String currentFileName = "";
	private String pendingFileName = "";

	/**
	 * Dirty when a change happened after the last save. Example: change at 1000 ms and save at 900
	 * ms is dirty; a save confirmed at 1200 ms makes it clean. Both times start at 0, so a fresh
	 * service is clean.
	 */
	private boolean isDirty() {
		return lastChangeTime > lastSaveTime;
	}
	private long lastChangeTime;

	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Set as the listener of each map that becomes current; every status change marks the map
	 * dirty, broadcasts STATUS_CHANGE with the status name and the key under FILE, and then
	 * forwards to listener if one is set.
	 */
	private AudioCache.Listener statusListener = new AudioCache.Listener() {
		@Override
		public void onStatusChanged(String key, CacheItem.Status status) {
			lastChangeTime = System.currentTimeMillis();
			Intent statusBroadcast = new Intent();
			statusBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.STATUS_CHANGE");
			statusBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			statusBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.STATUS", status.name());
			statusBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILE", key);
			broadcastManager.sendBroadcast(statusBroadcast);
			if (listener != null)
				listener.onStatusChanged(key, status);
		}
	};

	@Override
	public final String getCacheDirectory() {
		if (cacheMap != null)
			return cacheMap.getDirectory();
		else
			return "";
	}

	/**
	 * Tells listeners that a download was skipped because the file already exists, giving the URL
	 * and the existing path.
	 */
	private void broadcastAlreadyInCache(String itemUrl, String itemPath) {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.ALREADY_IN_CACHE");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", itemUrl);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", itemPath);
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.DELETED");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", toPath);
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	final void broadcastDownloaded(String fromUri, String toPath) {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.DOWNLOADED");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", toPath);
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	final void broadcastLoaded(String fileName) {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.LOADED");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	final void broadcastCancelled(String fileName) {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.CANCELLED");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	/**
	 * Errors share one action; FILE names the affected key, or is "" in broadcastError, which also
	 * carries no message.
	 */
	final void broadcastErrorFor(String file, String message) {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.ERROR");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.ERROR_MESSAGE", message);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILE", file);
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	final void broadcastError() {
		Intent updatesBroadcast = new Intent();
		updatesBroadcast.setAction("com.BrariTra.george_wassouf_2020.AudioCache.broadcast.ERROR");
		updatesBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		updatesBroadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILE", "");
		broadcastManager.sendBroadcast(updatesBroadcast);
	}

	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * Raising the counter here ties each foreground start to one later decrement; repeated calls
	 * reuse the same notification id, so only one notification is shown.
	 */
	private void showForeground(Notification notification) {
		activeDownloads++;
		startForeground(R.id.audio_download_notification, notification);
	}
	private long lastSaveTime;

	/**
	 * Saves the current cache to disk if it changed since the last save. This call is asynch.
	 */
	private void saveIfChanged() {
		// Saves under currentFileName, so with no file chosen nothing happens even if the map is
		// dirty.
		if (isDirty()) {
			saveCache(currentFileName, cacheMap);
		}
	}

	private AudioCache.Listener listener;
	static int defaultCapacity() {
		// Capacity passed to every AudioCacheMap this service creates.
		return 1024;
	}

	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			// Uses the "audio_cache" channel created in onCreate on Android O and later; ongoing
			// and alert-once, so repeated progress updates do not sound again.
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("").setOnlyAlertOnce(true)
					.setOngoing(true).setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Downloads a URL to the cache directory. If {@code overwrite} is {@code false} and the
	 * cached file of the same URL exists on local storage, it will not be downloaded and the
	 * existing item will be reported as already in cache.
	 * If {@code autoplay} is set to {@code true}, the given autoplay intent will be sent,
	 * so the item can be played immediately after it is downloaded.
	 *
	 * @param url     the url to download to the cache
	 * @param overwrite true to download even if the file is already cached
	 * @param autoplay true to autoplay
	 * @param autoplayIntent the intent to send to auto-play
	 * @return true if the file is already cached or is downloading
	 */
	@Override
	public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
		// A URL already in flight is reported as downloading, without starting a second download
		// or raising the counter again.
		if (isPending(url))
			return true;

		if ((cacheMap != null) && (url != null) && (url.length() > 0)) {
			// An existing file is reused only if it is still on disk; a map entry whose file was
			// removed falls through and is downloaded again.
			if (!overwrite && cacheMap.hasFile(url)) {
				String itemPath = cacheMap.getFilePath(url);
				File itemFile = new File(itemPath);
				if (itemFile.exists()) {
					cacheMap.setItemStatus(url, CacheItem.Status.READY);
					broadcastAlreadyInCache(url, itemPath);
					return true;
				}
			}

			// Only attempt the download if there is some type of network connectivity
			if (!ConnectivityHelper.isConnected())
				return false;

			// The item goes to QUEUED and gets its path before the request is sent, so the
			// downloader writes to the same path the map reports.
			cacheMap.setItemStatus(url, CacheItem.Status.QUEUED);
			File cacheDirectory = new File(cacheMap.getDirectory());
			// Creates the cache directory, which onCreate sets under the app cache directory,
			// before the downloader writes into it.
			cacheDirectory.mkdirs();
			String filePath = cacheMap.createFilePath(url);
			cacheMap.setItemPath(url, filePath);
			Intent downloader = new Intent(AudioCacheService.this, FileDownloader.class);
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", url);
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", cacheMap.getFilePath(url));
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.ACCEPT_HEADER", "audio/*");
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY", autoplay);
			// The cache file name lets the receivers tell results for this file from results for a
			// file switched away from.
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.AUDIO_CACHE_FILENAME", currentFileName);
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.TIMESTAMP", System.currentTimeMillis());
			if (autoplayIntent != null)
				downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY_INTENT", autoplayIntent);
			downloader.putExtra("com.BrariTra.george_wassouf_2020.extra.OVERWRITE", false);
			// A response of type text/html is rejected by the downloader.
			ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
			unacceptableMimeTypes.add("text/html");
			downloader.putStringArrayListExtra("com.BrariTra.george_wassouf_2020.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
			// Only a download that is started raises activeDownloads, so each one is lowered again
			// when it finishes, is cancelled or fails.
			Notification notification = getNotificationBuilder()
					.setContentText("")
					.build();
			// Foreground is entered before the downloader is started, and the URL is marked
			// pending afterwards.
			showForeground(notification);
			startService(downloader);
			addPendingDownload(url);
			return true;
		}
		return false;
	}

	/**
	 * Empty names are ignored; passing null removes the entry, as mergeCache does after absorbing
	 * a temporary file.
	 */
	public static void registerCache(String fileName, AudioCacheMap audioCache) {
		if ((fileName != null) && (fileName.length() > 0)) {
			if (cacheMaps == null)
				cacheMaps = new ConcurrentHashMap<>();
			if (audioCache != null)
				cacheMaps.put(fileName, audioCache);
			else
				cacheMaps.remove(fileName);
		}
	}

	public static AudioCacheMap getCache(String fileName) {
		if ((fileName != null) && (fileName.length() > 0) && (cacheMaps != null)) {
			return cacheMaps.get(fileName);
		}
		return null;
	}

	/**
	 * The flag goes through apply(), so it is written to disk asynchronously while the in-memory
	 * preferences update at once.
	 */
	private static void markNotFound(Context context, String fileName) {
		if ((fileName != null) && (fileName.length() > 0)) {
			SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putBoolean("notfound_" + fileName, true);
					editor.apply();
				}
			}
		}
	}

	private void saveCache(String fileName, AudioCacheMap audioCache) {
		// Each save registers the map under the file name first, then starts AudioCacheSaver as a
		// foreground service. A second save of the same name while one is in flight is dropped,
		// e.g. two SAVE_CACHE commands for "x" start one save.
		if ((fileName != null) && (fileName.length() > 0) && (audioCache != null) && !fileName.equals(savingFileName)) {
			Intent saveCache = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			AudioCacheService.registerCache(fileName, audioCache);
			saveCache.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", fileName);
			savingFileName = fileName;
			ContextCompat.startForegroundService(this, saveCache);
		}
	}

	private void saveCacheFile(String fileName) {
		saveCache(fileName, cacheMap);
	}

	/**
	 * If no map is registered for the file, a new map becomes current and a load is started;
	 * otherwise the registered map is reused. When autoLoad is set, the new or registered map first
	 * takes in the contents of the current one.
	 */
	private void switchCache(String fileName, boolean autoLoad) {
		// A registered map is reused with this service's listeners attached; otherwise a new map
		// is made current, registered, and filled by an asynchronous load. With autoLoad the
		// previous map's entries are merged into the new or registered one.
		AudioCacheMap audioCache = getCache(fileName);
		if (audioCache == null) {
			AudioCacheMap inMemory = cacheMap;
			cacheMap = new AudioCacheMap(defaultCapacity(), deleteCallback);
			if (autoLoad && (inMemory != null))
				cacheMap.mergeFrom(inMemory);
			cacheMap.listener = statusListener;
			AudioCacheService.registerCache(fileName, cacheMap);
			loadCache(fileName);
		} else {
			audioCache.deleteListener = deleteCallback;
			audioCache.listener = statusListener;
			if (autoLoad && (cacheMap != null) && (audioCache != cacheMap))
				audioCache.mergeFrom(cacheMap);
			cacheMap = audioCache;
		}
		currentFileName = fileName;
	}

	/**
	 * Used for merge loads: the map registered under the loaded name absorbs the current entries
	 * and becomes current, registered under currentFileName, while the loaded file is deleted,
	 * flagged not found and unregistered. Returns false when no map is registered for it.
	 */
	private boolean mergeCache(String tempFile) {
		if ((tempFile != null) && (tempFile.length() > 0) && !tempFile.equals(currentFileName)) {
			AudioCacheMap audioCache = getCache(tempFile);
			if (audioCache == null)
				return false;

			audioCache.deleteListener = deleteCallback;
			audioCache.listener = statusListener;
			if ((audioCache != cacheMap) && (cacheMap != null))
				audioCache.mergeFrom(cacheMap);
			cacheMap = audioCache;
			AudioCacheService.registerCache(currentFileName, cacheMap);

			// The merged file is looked up in the app's private files directory; the deletion
			// result is ignored.
			File tempCacheFile = getFileStreamPath(tempFile);
			String path = tempCacheFile.getAbsolutePath();
			if (tempCacheFile.exists()) {
				DeleteFileTask deleteTask = new DeleteFileTask(new DeleteFileTask.Callback() {
					@Override
					public void onResult(boolean success) {
					}
				});
				deleteTask.execute(path);
			}
			markNotFound(AudioCacheService.this, tempFile);
			AudioCacheService.registerCache(tempFile, null);
			return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding clients get the service through ServiceBinder rather than through the
		// broadcasts.
		return new ServiceBinder<>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again.
		return true; // invoke onRebind
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Static ConnectivityHelper context and AudioCacheMap directory are set before any map or
		// connectivity check uses them.
		ConnectivityHelper.context = getApplicationContext();
		AudioCacheMap.directory = new File(getCacheDir(), "audio").getPath();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("audio_cache",
					getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}

		// A map that was never created or is the shared EMPTY instance is replaced so the service
		// always starts with its own writable map.
		if ((cacheMap == null) || (cacheMap == AudioCacheMap.EMPTY))
			cacheMap = new AudioCacheMap(defaultCapacity(), deleteCallback);

		cacheMap.listener = statusListener;

		// Each receiver is registered once per instance; onDestroy unregisters it and sets the
		// field back to null.
		if (downloaderReceiver == null) {
			IntentFilter downloaded = new IntentFilter("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.DOWNLOADED");
			downloaded.addAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.DOWNLOADING");
			downloaded.addAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.PROGRESS");
			downloaded.addAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.CANCELLED");
			downloaded.addAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.ERROR");
			downloaded.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			broadcastManager.registerReceiver(downloaderReceiver, downloaded);
		}

		if (saverReceiver == null) {
			IntentFilter saved = new IntentFilter("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast.SAVED");
			saved.addAction("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast.CANCELLED");
			saved.addAction("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast.ERROR");
			saved.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			broadcastManager.registerReceiver(saverReceiver, saved);
			savingFileName = "";
		}

		if (loaderReceiver == null) {
			IntentFilter loaded = new IntentFilter("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.LOADED");
			loaded.addAction("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			loaded.addAction("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.CANCELLED");
			loaded.addAction("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast.ERROR");
			loaded.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			broadcastManager.registerReceiver(loaderReceiver, loaded);
			loadingFileName = "";
		}

		if (updaterReceiver == null) {
			IntentFilter saved = new IntentFilter("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast.SAVED");
			saved.addAction("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast.CANCELLED");
			saved.addAction("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast.ERROR");
			saved.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			broadcastManager.registerReceiver(updaterReceiver, saved);
		}
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		// Saving happens before cacheMap is cleared, because saveIfChanged reads it; the save runs
		// in AudioCacheSaver after this service is gone.
		saveIfChanged();
		if (cacheMap != null) {
			// Detaching the listeners stops a map still held in the static registry from calling
			// back into a destroyed service.
			cacheMap.listener = null;
			cacheMap.deleteListener = null;
		}
		cacheMap = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The action is read without a null check, so every start intent must carry one.
		String action = intent.getAction();
		if (action.equals("com.BrariTra.george_wassouf_2020.AudioCache.action.START")) {
			// let service continue running
		}
		else if (action.equals("com.BrariTra.george_wassouf_2020.AudioCache.action.SAVE_CACHE")) {
			String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
			// SAVE_CACHE without a file name saves the current file; with ONLY_IF_CHANGED it saves
			// only when the map is dirty.
			if ((file == null) || (file.length() == 0)) {
				if ((currentFileName != null) && (currentFileName.length() > 0))
					file = currentFileName;
			}
			boolean dirtyCheck = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.ONLY_IF_CHANGED", false);
			if (!dirtyCheck || isDirty())
				saveCacheFile(file);
		}
		else if (action.equals("com.BrariTra.george_wassouf_2020.AudioCache.action.LOAD_CACHE")) {
			String file = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
			// LOAD_CACHE without a file name reloads the current file; loadCache ignores an empty
			// name.
			boolean useCurrentFile = ((file == null) || (file.length() == 0)) &&
									 ((currentFileName != null) && (currentFileName.length() > 0));
			if (useCurrentFile)
				file = currentFileName;
			loadCache(file);
		}
		else if (action.equals("com.BrariTra.george_wassouf_2020.AudioCache.action.SET_ITEM")) {
			// nothing to do
		}
		else if (action.equals("com.BrariTra.george_wassouf_2020.AudioCache.action.DOWNLOAD")) {
			String key = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.BrariTra.george_wassouf_2020.extra.AUTOPLAY_INTENT");
			// DOWNLOAD forwards its extras to download(), whose result is not returned to the
			// caller.
			download(key, overwrite, autoplay, autoplayIntent);
		}
		else if (action.equals("com.BrariTra.george_wassouf_2020.AudioCache.action.DELETE")) {
			String key = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
			// DELETE goes through deleteCache, so it is ignored when offline or when no file is
			// cached for the key.
			deleteCache(key);
		}

		// If the system kills the service after onStartCommand() returns,
		// do not recreate it until it is explicitly started again.
		return START_NOT_STICKY;
	}
}
