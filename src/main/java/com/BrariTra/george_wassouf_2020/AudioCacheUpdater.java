/*
 * Marks one key as downloaded in a named cache file, on an IntentService worker thread behind a
 * foreground notification. It edits the map AudioCacheService has registered under that name if
 * there is one, or else reads the file, or else starts an empty map with the default capacity. It
 * then writes the map back and broadcasts the outcome with the request's extras.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that finished under another cache file in that file, and answers SAVED or
 * ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started as a foreground service, it shows that it is at work.
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.KEY");
        String result = "SAVED";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                try {
                    cache = AudioCacheMap.read(this, fileName);
                } catch (FileNotFoundException e) {
                    // A missing file is no error here: the download is recorded in a new map,
                    // which write then creates.
                    cache = new AudioCacheMap(AudioCacheService.defaultCapacity(), null);
                }
            }
            // Path and cached flag are set before the status, so a listener told of DOWNLOADED
            // finds a complete item. A registered map is the live one, so its users see the change
            // at once.
            cache.setItemPath(key, intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.PATH"));
            cache.setItemCached(key, true);
            cache.setItemStatus(key, CacheItem.Status.DOWNLOADED);
            cache.write(this, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.BrariTra.george_wassouf_2020.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
