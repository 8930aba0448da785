/*
 * Robolectric tests of AudioCacheMap. With a capacity of 2, adding a third key evicts the least
 * recently used entry and deletes its cached file, reporting it to the listener. mergeFrom keeps
 * every key that holds a file in either map, plus keys only the other map knows.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    @Test
    public void pastItsCapacityTheLeastRecentlyUsedFileIsDeleted() throws Exception {
        // Runs AsyncTask background work inline; each idle() then runs what was posted to the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<String> deleted = new ArrayList<>();
        AudioCacheMap cache = new AudioCacheMap(2, (key, path, success) -> deleted.add(key + (success ? "" : "!")));
        File first = File.createTempFile("first", ".mp3", RuntimeEnvironment.getApplication().getCacheDir());
        cache.setItemPath("a", first.getPath());
        cache.setItemCached("a", true);
        cache.setItemStatus("b", CacheItem.Status.READY);
        // Reading a makes b the least recently used entry, so adding c evicts b, which had no
        // cached file and so is not reported.
        cache.getItem("a");
        cache.setItemStatus("c", CacheItem.Status.READY);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.hasItem("b"));
        assertTrue(deleted.isEmpty());

        cache.setItemStatus("d", CacheItem.Status.READY);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.hasItem("a"));
        assertFalse(first.exists());
        // The listener adds ! on failure, so exactly "a" means the file of a was deleted
        // successfully.
        assertEquals(List.of("a"), deleted);
    }

    @Test
    public void aMergeKeepsTheItemsThatHoldAFile() {
        // A null listener is enough here because the capacity of 10 is never passed.
        AudioCacheMap loaded = new AudioCacheMap(10, null);
        loaded.setItemCached("cached here", true);
        loaded.setItemStatus("known here", CacheItem.Status.ERROR);
        AudioCacheMap current = new AudioCacheMap(10, null);
        current.setItemCached("known here", true);
        current.setItemStatus("cached here", CacheItem.Status.CANCELLED);
        current.setItemStatus("only current", CacheItem.Status.READY);

        loaded.mergeFrom(current);

        assertTrue(loaded.hasFile("cached here"));
        assertTrue(loaded.hasFile("known here"));
        assertTrue(loaded.hasItem("only current"));
    }
}
