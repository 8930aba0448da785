/*
 * Holds CacheItems in an access-ordered LinkedHashMap, so each get or put made through item,
 * getItem or hasFile moves that entry to the end. A put that takes the size past the capacity,
 * fixed at construction, evicts the least recently used entry. The setters create missing items on
 * demand, and status changes are sent to the AudioCache.Listener after the lock is released. Items
 * round-trip through a private app file as a JSON array via write and read, and mergeFrom folds
 * another map in.
 */
package com.BrariTra.george_wassouf_2020;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of one cache file, keyed by url, most recently used last. Past its capacity the
 * least recently used item is dropped and its file deleted.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onDeleteResult(String key, String path, boolean success);
    }

    /**
     * With capacity 0, each entry that item puts in is evicted at once, so EMPTY never holds an
     * item and setters on it change only a discarded object.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    /** Where downloaded files go; AudioCacheService sets it when it is created. */
    static String directory = "";

    AudioCache.Listener listener;
    DeleteListener deleteListener;
    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The third argument, true, selects access order, which makes the eldest entry the least
        // recently used one.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after each put and evicts at most one entry, the eldest. Example: with
                // capacity 2 holding a and b, putting c gives size 3, so a is removed.
                if (size() <= capacity) {
                    return false;
                }
                CacheItem item = eldest.getValue();
                // Only an item marked cached has a file to delete. The delete runs as an
                // asynchronous task, and deleteListener is read when the task reports, so a
                // listener set after eviction still hears the result.
                if (item.cached) {
                    final String key = item.key;
                    final String path = item.path;
                    new DeleteFileTask(new DeleteFileTask.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            if (AudioCacheMap.this.deleteListener != null)
                                AudioCacheMap.this.deleteListener.onDeleteResult(key, path, success);
                        }
                    }).execute(path);
                }
                return true;
            }
        };
    }

    /**
     * Fetches or creates the entry. The shown callers hold the map's lock or own an unshared map,
     * which matters because access order makes even get modify the LinkedHashMap.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item;
    }

    public synchronized void setItemSize(String key, int size) {
        item(key).size = size;
    }

    public void updateItemState(String key, int size, CacheItem.Status status) {
        setItemSize(key, size);
        setItemStatus(key, status);
    }

    public void setItemStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            item(key).status = status;
        }
        // The listener runs outside the lock, so other threads are not kept waiting on the map
        // while it works.
        if (listener != null)
            listener.onStatusChanged(key, status);
    }

    public synchronized void setItemCached(String key, boolean cached) {
        item(key).cached = cached;
    }

    public synchronized void setItemPath(String key, String path) {
        item(key).path = path;
    }

    /**
     * containsKey leaves access order untouched, unlike the get in hasFile and getItem.
     */
    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /** True when the key's file was downloaded into the cache. */
    public synchronized boolean hasFile(String key) {
        CacheItem item = items.get(key);
        return (item != null) && item.cached;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key yields CacheItem.empty() instead of null, and no entry is created.
        return (item != null) ? item : CacheItem.empty();
    }

    public CacheItem.Status getItemStatus(String key) {
        return getItem(key).status;
    }

    public String getFilePath(String key) {
        return getItem(key).path;
    }

    public String getItemFileName(String key) {
        return new File(getFilePath(key)).getName();
    }

    public String getDirectory() {
        return directory;
    }

    /** A path in the cache directory, distinct for each url, ending in the url's file name. */
    public String createFilePath(String url) {
        // Example: a url whose hashCode is -1 gives a name starting with ffffffff_, followed by
        // the file name URLUtil.guessFileName derives from the url.
        return new File(directory, Integer.toHexString(url.hashCode()) + "_"
                + URLUtil.guessFileName(url, null, null)).getPath();
    }

    /** Takes in the other map's items that this map lacks or holds no file for. */
    public void mergeFrom(AudioCacheMap other) {
        // Snapshots the other map's items under its own lock and only then locks this map, so the
        // two locks are never held together.
        List<CacheItem> otherItems;
        synchronized (other) {
            otherItems = new ArrayList<>(other.items.values());
        }
        synchronized (this) {
            for (CacheItem item : otherItems) {
                CacheItem own = items.get(item.key);
                // The other map's CacheItem object itself is stored, not a copy, and each put here
                // can evict this map's eldest entry.
                if ((own == null) || (!own.cached && item.cached))
                    items.put(item.key, item);
            }
        }
    }

    /** Writes the items to a file in the app's files directory. */
    void write(Context context, String fileName) throws IOException {
        // Items are serialised under the lock in access order, oldest first, so read rebuilds the
        // same order. The cached field is stored under the name flag, and the file is written
        // after the lock is released.
        JSONArray array = new JSONArray();
        try {
            synchronized (this) {
                for (CacheItem item : items.values()) {
                    array.put(new JSONObject().put("key", item.key).put("path", item.path)
                            .put("size", item.size).put("status", item.status.name()).put("flag", item.cached));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier content of the file.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads a map written by write.
     *
     * @throws FileNotFoundException when there is no such file
     */
    static AudioCacheMap read(Context context, String fileName) throws IOException {
        // The map gets no delete listener, and entries beyond the default capacity are evicted
        // while reading, earliest first, with their files deleted when marked cached.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Appends chunks of up to 8192 bytes until read signals the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            JSONArray array = new JSONArray(bytes.toString(StandardCharsets.UTF_8.name()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // item inserts the entry before its fields are filled, so a later insertion may
                // evict it with its fields already set.
                CacheItem item = map.item(json.getString("key"));
                item.path = json.getString("path");
                item.size = json.getInt("size");
                item.status = CacheItem.Status.valueOf(json.getString("status"));
                item.cached = json.getBoolean("flag");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return map;
    }
}
