package com.BrariTra.george_wassouf_2020;

/**
 * One url known to the audio cache: where its file goes, its size, its download status and
 * whether the file is in the cache.
 */
public class CacheItem {
    public enum Status {
        READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
    }

    public final String key;
    public String path = "";
    public int size;
    /**
     * A new item starts READY, with no path, size 0 and no file in the cache.
     */
    public Status status = Status.READY;
    /** True while the downloaded file is in the cache. */
    public boolean cached;

    public CacheItem(String key) {
        this.key = key;
    }

    /** The item of a key the cache does not know. */
    public static CacheItem empty() {
        // A new object on each call, so a caller may change it without touching any stored item.
        return new CacheItem("");
    }
}
