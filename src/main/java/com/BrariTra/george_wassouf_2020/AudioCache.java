/*
 * Declares a cache of downloaded audio files whose keys are track urls in the shown callers.
 * Implementations record each key's size, status and file, and start, cancel or delete downloads.
 * Status changes go to a Listener.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.PendingIntent;

/**
 * A cache of downloaded audio files, keyed by url.
 */
public interface AudioCache {
    interface Listener {
        void onStatusChanged(String key, CacheItem.Status status);
    }

    void setItemSize(String key, int size);

    void updateItemState(String key, int size, CacheItem.Status status);

    void setItemStatus(String key, CacheItem.Status status);

    boolean downloadFile(String fromUri);

    boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String fromUri);

    boolean deleteCache(String key);

    CacheItem getCacheItem(String key);

    boolean hasItem(String key);

    boolean hasFile(String key);

    String getFilePath(String key);

    String getItemFileName(String key);

    String getCacheDirectory();
}
