package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the AudioCacheMap registered under a file name to that file, and answers SAVED or ERROR
 * with the file name.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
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
        // IntentService handles one request at a time, so two saves from this service never
        // overlap.
        String fileName = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        // Without a registered map the answer is ERROR and the file is left as it was.
        String result = "ERROR";
        try {
            if (cache != null) {
                cache.write(this, fileName);
                result = "SAVED";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent("com.BrariTra.george_wassouf_2020.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the file name goes back, not the request's other extras.
        broadcast.putExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
