/*
 * Runs on an IntentService worker thread. It reads the cache file named in the request's FILENAME
 * extra and hands the parsed map to AudioCacheService.registerCache under that name. It then sends
 * a local broadcast whose action ends in the outcome. A missing file and other read failures are
 * reported apart, and in both cases nothing is registered.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file into an AudioCacheMap, registers it under the file's name, and answers
 * LOADED, FILE_NOT_FOUND or ERROR with the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FILENAME");
        String result = "LOADED";
        try {
            AudioCacheService.registerCache(fileName, AudioCacheMap.read(this, fileName));
        } catch (FileNotFoundException e) {
            // This catch must come before the IOException one, its superclass, or a missing file
            // would be reported as ERROR.
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.BrariTra.george_wassouf_2020.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // All the request's extras are copied, so receivers can tell which file and request this
        // answer belongs to.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
