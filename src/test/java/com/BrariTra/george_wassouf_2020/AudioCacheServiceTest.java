/*
 * Exercises the audio cache service end to end under Robolectric. Each test drives it through its
 * public methods or through started intents, then calls Host.run so that started services run and
 * work posted to the main looper is delivered. A local receiver registered in setUp collects each
 * cache broadcast into one shared list. actions() strips the common prefix so assertions can
 * compare short names such as DOWNLOADED. A TrackServer opened per test serves the audio and is
 * closed in tearDown. Host.reset must come first in setUp, because it drops the
 * LocalBroadcastManager instance as well as the services left by earlier tests.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Downloads and the audio cache, through AudioCacheService and the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the cache broadcast actions. actions() cuts exactly this many characters
     * off each received action, so the receiver must only register actions that begin with it.
     */
    static final String BROADCAST = "com.BrariTra.george_wassouf_2020.AudioCache.broadcast.";
    /**
     * Prefix of intent extra keys, joined with names such as ERROR_MESSAGE or FILENAME when extras
     * are read or built.
     */
    static final String EXTRA = "com.BrariTra.george_wassouf_2020.extra.";
    /**
     * Cache file that setUp registers and makes current. Tests that switch files later check
     * whether it still exists in app storage.
     */
    private static final String ALBUM = "album.cache";
    /**
     * The broadcasts the setUp receiver gets, in arrival order. start() clears it so setup
     * broadcasts are never counted, and tests clear it again before the step they check.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;
    private AudioCacheService cache;
    private TrackServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the receiver below registers, so the receiver attaches to the fresh
        // broadcast manager and not to one left by an earlier test.
        Host.reset();
        // Runs each AsyncTask's background work directly on the thread that executes it, so tests
        // only need Host.run to deliver what that work posts to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // An intent that carries a category only matches a filter that lists it, so DEFAULT is
        // added for broadcasts sent with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only these seven actions are recorded; any other cache broadcast is ignored.
        for (String name : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR",
                "LOADED", "SAVED"}) {
            filter.addAction(BROADCAST + name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        server = new TrackServer();
        // Registers ALBUM before start() builds the service and makes ALBUM its cache file.
        AudioCacheService.registerCache(ALBUM, null);
        cache = start(ALBUM);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a service and has Host route started intents for its class to this instance instead
     * of a new one. It then selects the cache file, runs what that started, and clears the
     * resulting broadcasts so each test begins with an empty list.
     */
    private AudioCacheService start(String cacheFile) {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        Host.register(service);
        service.setCacheFile(cacheFile);
        Host.run();
        broadcasts.clear();
        return service;
    }

    /**
     * Action names without the BROADCAST prefix, in the order received; for example BROADCAST +
     * "DELETED" becomes "DELETED".
     */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction().substring(BROADCAST.length()));
        }
        return actions;
    }

    /**
     * Checks that the service accepts the download and runs the started work to completion. It
     * returns the full url, which is the key of the cache item.
     */
    private String download(String path) {
        String url = server.url(path);
        assertTrue(cache.downloadFile(url));
        Host.run();
        return url;
    }

    @Test
    public void downloadsAUrlIntoTheCache() {
        // A snapshot of the download notification taken at each progress broadcast, so the last
        // entry shows the state when the final progress was sent.
        List<Notification> progress = new ArrayList<>();
        IntentFilter progressFilter = new IntentFilter("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.PROGRESS");
        progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(shadowOf(notifications).getNotification(R.id.audio_download_notification));
            }
        }, progressFilter);
        String url = download("/audio/one.mp3");

        // containsAll passes whatever the order of these actions and whatever other actions arrive
        // alongside them.
        assertTrue(actions().containsAll(Arrays.asList("DOWNLOADING", "DOWNLOADED", "SAVED")));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(url).status);
        assertTrue(cache.hasFile(url));
        // The stored file must hold exactly as many bytes as the server sent.
        assertEquals(TrackServer.SIZE, new File(cache.getFilePath(url)).length());
        // The last progress notification must show a full bar: both its maximum and its progress
        // equal the file size.
        Notification last = progress.get(progress.size() - 1);
        assertEquals(TrackServer.SIZE, last.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(TrackServer.SIZE, last.extras.getInt(Notification.EXTRA_PROGRESS));

        // A second request for a url that is already DOWNLOADED is still accepted, but it only
        // reports ALREADY_IN_CACHE.
        broadcasts.clear();
        assertTrue(cache.downloadFile(url));
        Host.run();
        assertEquals(Arrays.asList("ALREADY_IN_CACHE"), actions());
    }

    @Test
    public void cancelsARunningDownload() throws Exception {
        String url = server.url("/slow/two.mp3");
        // Only queues the request; the next lines start the downloader by hand instead of through
        // Host.run, which would wait on the worker until the transfer ended.
        cache.downloadFile(url);
        Intent request = shadowOf(app).getNextStartedService();
        // onStartCommand hands the request to the worker thread and returns, so the transfer is
        // under way when the test cancels it.
        Host.start(request).onStartCommand(request, 0, 1);
        // Blocks up to ten seconds until the slow path has sent half its body, so the cancel hits
        // a download in progress; a timeout fails the test.
        assertTrue(server.halfSent.tryAcquire(10, TimeUnit.SECONDS));
        cache.cancelDownload(url);
        Host.run();

        assertEquals(CacheItem.Status.CANCELLED, cache.getCacheItem(url).status);
        assertFalse(cache.hasFile(url));
        // An interrupted transfer must never report DOWNLOADED.
        assertFalse(actions().contains("DOWNLOADED"));
    }

    @Test
    public void anHttpErrorOrAnHtmlAnswerEndsInError() {
        // A path the server does not serve; the ERROR broadcast's message carries the HTTP status
        // 404.
        String missing = download("/missing.mp3");
        assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(missing).status);
        // indexOf finds the ERROR broadcast among the others so its message can be read. If ERROR
        // is absent, indexOf gives -1 and get throws.
        assertTrue(broadcasts.get(actions().indexOf("ERROR")).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));

        broadcasts.clear();
        // A successful answer with an HTML content type is refused as well: the message names
        // text/html and nothing is kept as cached.
        String html = download("/html");
        assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(html).status);
        assertTrue(broadcasts.get(actions().indexOf("ERROR")).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertFalse(cache.hasFile(html));
    }

    @Test
    public void deletesACachedFile() {
        String url = download("/audio/three.mp3");
        File file = new File(cache.getFilePath(url));
        broadcasts.clear();

        // true only means the request was accepted; the file removal and the DELETED broadcast
        // happen during Host.run.
        assertTrue(cache.deleteCache(url));
        Host.run();

        assertEquals(Arrays.asList("DELETED"), actions());
        assertFalse(file.exists());
        // The deleted url keeps its item, which goes back to READY.
        assertEquals(CacheItem.Status.READY, cache.getCacheItem(url).status);
        assertFalse(cache.hasFile(url));

        // A delete that ends after the service is destroyed is still reported.
        String second = download("/audio/nine.mp3");
        broadcasts.clear();
        assertTrue(cache.deleteCache(second));
        // The service is destroyed before Host.run delivers the delete, yet DELETED must still
        // arrive.
        cache.onDestroy();
        Host.run();
        assertEquals(Arrays.asList("DELETED"), actions());
    }

    @Test
    public void aSavedCacheLoadsIntoANewServiceInstance() {
        String url = download("/audio/four.mp3");
        // SAVE_CACHE, sent as a started intent, writes the current map to its file.
        app.startService(new Intent("com.BrariTra.george_wassouf_2020.AudioCache.action.SAVE_CACHE", null, app,
                AudioCacheService.class));
        Host.run();
        cache.onDestroy();
        // Registers ALBUM again before the second instance is built, as setUp did for the first.
        AudioCacheService.registerCache(ALBUM, null);

        AudioCacheService restored = Robolectric.buildService(AudioCacheService.class).create().get();
        // This reset also drops the broadcast manager, so the setUp receiver records nothing from
        // here on; the test only checks the restored map.
        Host.reset();
        Host.register(restored);
        // LOAD_CACHE names the file through the FILENAME extra, and Host.run routes it to the
        // registered restored instance.
        app.startService(new Intent("com.BrariTra.george_wassouf_2020.AudioCache.action.LOAD_CACHE", null, app,
                AudioCacheService.class).putExtra(EXTRA + "FILENAME", ALBUM));
        Host.run();
        restored.setCacheFile(ALBUM);
        assertTrue(restored.hasFile(url));
        assertEquals(CacheItem.Status.DOWNLOADED, restored.getCacheItem(url).status);
    }

    @Test
    public void switchesCacheFilesAndMergesAnotherFileOnce() {
        String url = download("/audio/five.mp3");
        // After the switch the url is no longer found, but the ALBUM file stays on disk.
        cache.setCacheFile("second.cache");
        Host.run();
        assertFalse(cache.hasFile(url));
        assertTrue(app.getFileStreamPath(ALBUM).exists());

        // Merging brings ALBUM's entries into second.cache and removes the ALBUM file.
        cache.requestMerge(ALBUM);
        Host.run();
        assertTrue(cache.hasFile(url));
        assertFalse(app.getFileStreamPath(ALBUM).exists());
        // A second merge of the same file starts no service, since that file has already been
        // merged and removed.
        cache.requestMerge(ALBUM);
        assertNull(shadowOf(app).getNextStartedService());

        // What a new service holds before its first cache file is kept in that file's map.
        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        Host.register(fresh);
        String early = server.url("/audio/early.mp3");
        assertTrue(fresh.downloadFile(early));
        fresh.setCacheFile("third.cache");
        Host.run();
        assertTrue(fresh.hasFile(early));
    }

    @Test
    public void aDownloadFinishedUnderAnotherCacheFileIsRecordedThere() throws Exception {
        String url = server.url("/audio/six.mp3");
        // The download is only queued when the file switches. Host.run performs it while
        // other.cache is current, yet the item is recorded in ALBUM, which was current at the
        // request.
        cache.downloadFile(url);
        cache.setCacheFile("other.cache");
        Host.run();

        assertFalse(cache.hasFile(url));
        assertTrue(actions().contains("DOWNLOADED"));
        // Reads ALBUM straight from app storage, apart from the service, to see where the item was
        // recorded.
        assertTrue(AudioCacheMap.read(app, ALBUM).hasFile(url));
    }

    @Test
    public void refusesWithoutConnectivityAnEmptyUrlAndInvalidParameters() {
        // An empty url is refused at once.
        assertFalse(cache.downloadFile(""));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the request is refused. The original network info is put back so
        // the rest of the test can download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(cache.downloadFile(server.url("/audio/seven.mp3")));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        String url = download("/audio/eight.mp3");
        // When the download has finished, the service is no longer in the foreground.
        assertTrue(shadowOf(cache).isForegroundStopped());
        // A FileDownloader intent carrying only FROM_URI makes the downloader report ERROR with
        // the invalid-parameters message, and the item for that url turns ERROR.
        Intent invalid = new Intent(app, FileDownloader.class).putExtra(EXTRA + "FROM_URI", url);
        app.startService(invalid);
        // Cleared after startService but before Host.run, so the first recorded broadcast comes
        // from the invalid request.
        broadcasts.clear();
        Host.run();
        assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(url).status);
        assertEquals(app.getString(R.string.error_invalid_parameters), broadcasts.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }
}
