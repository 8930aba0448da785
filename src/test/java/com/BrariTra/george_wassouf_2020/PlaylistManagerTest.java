/*
 * Drives PlaylistManager's load, save, expand and cancel jobs under Robolectric and checks each
 * outcome three ways: the status readStatus returns, the broadcasts a collector gathers, and the
 * playlist PlaylistManager holds. setUp resets Host, clears the held playlist and registers a new
 * collector before every test, so each test starts with no playlist and an empty broadcast list. A
 * request is an intent whose action is PREFIX plus "action." plus a name, carrying extras under
 * the EXTRA prefix. Each request is started as a service, then Host.run is called, and only then
 * do the tests assert.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Playlist jobs through one manager, PlaylistManager, run as a service. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for every extra key; for example, the file name travels under EXTRA + "FILENAME".
     */
    static final String EXTRA = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.";
    private static final String PREFIX = PlaylistManager.getPrefix();
    /**
     * Each broadcast the collector catches, in arrival order. JUnit builds a new instance for each
     * test, so the list starts empty, and index 0 is a test's first outcome.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        // The held playlist is static, so it is cleared here; otherwise a playlist set by an
        // earlier test could make a job succeed.
        PlaylistManager.setPlaylist(null);
        listen(app, PREFIX, broadcasts);
    }

    /**
     * Registers a receiver with the local broadcast manager for the five outcome actions, each
     * named prefix + "broadcast." + name, and appends every intent it receives to into.
     */
    static void listen(Context context, String prefix, List<Intent> into) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                into.add(intent);
            }
        }, filter);
    }

    /**
     * Builds an explicit intent for the manager class with no data URI; for example, "SAVE" gives
     * the action PREFIX + "action.SAVE".
     */
    static Intent request(Context context, Class<?> manager, String prefix, String action) {
        return new Intent(prefix + "action." + action, null, context, manager);
    }

    /**
     * An EXPAND request carries four array resource ids named after the album, the file to save
     * into, and SAVE_AFTER_EXPANDING set to true, so one run both expands and saves.
     */
    static Intent expand(Context context, Class<?> manager, String prefix, String album, String file) {
        return request(context, manager, prefix, "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", array(context, album, "files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array(context, album, "titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(context, album, "descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(context, album, "track_types"))
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * Looks up an array resource by name; for example, album A and name titles give
     * audioplayer_A_titles. getIdentifier returns 0 when no such array exists.
     */
    static int array(Context context, String album, String name) {
        return context.getResources().getIdentifier("audioplayer_" + album + "_" + name, "array",
                context.getPackageName());
    }

    /**
     * Returns the newest broadcast's action with PREFIX removed, for example
     * "broadcast.PLAYLIST_LOADED". It throws IndexOutOfBoundsException if nothing has arrived.
     */
    private String last() {
        return broadcasts.get(broadcasts.size() - 1).getAction().substring(PREFIX.length());
    }

    /**
     * Assertions are made only after both the service start and Host.run have returned.
     */
    private void run(Intent intent) {
        app.startService(intent);
        Host.run();
    }

    @Test
    public void loadsASavedPlaylist() throws Exception {
        Playlist saved = new Playlist("p1", "Saved");
        saved.files = new String[] {"http://localhost:8080/a.mp3"};
        // The file is written with PlaylistLoader itself, so the load reads the same format that
        // save produces.
        new Playlist.PlaylistLoader(saved).save(app, "saved.json");

        run(PlaylistManager.createLoadIntent(app, "saved.json"));

        // A file that was just written loads as FRESH. The first broadcast carries the playlist
        // id, and AudioService also holds the loaded playlist.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(app));
        assertEquals("broadcast.PLAYLIST_LOADED", last());
        assertEquals("p1", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertArrayEquals(saved.files, PlaylistManager.getPlaylist().files);
        assertEquals("p1", AudioService.playlist.id);
    }

    @Test
    public void aMissingOrStaleFileIsNotLoaded() throws Exception {
        run(PlaylistManager.createLoadIntent(app, "missing.json"));
        // A file that was never written gives NOT_FOUND, both as the stored status and as the
        // STATUS extra of PLAYLIST_NOT_LOADED.
        assertEquals(PlaylistStatus.NOT_FOUND, PlaylistManager.readStatus(app));
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", last());
        assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

        new Playlist.PlaylistLoader(new Playlist("old", "Old")).save(app, "old.json");
        File file = app.getFileStreamPath("old.json");
        // Backdates the file by 2 × 86,400,000 ms, which is 48 hours. The load then reports STALE
        // and leaves no playlist held.
        file.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        // The same load, built by hand from request() plus a FILENAME extra rather than through
        // createLoadIntent.
        run(request(app, PlaylistManager.class, PREFIX, "LOAD").putExtra(EXTRA + "FILENAME", "old.json"));
        assertEquals(PlaylistStatus.STALE, PlaylistManager.readStatus(app));
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", last());
        assertNull(PlaylistManager.getPlaylist());
    }

    @Test
    public void expandsFromTheArraysAndSavesWhatALaterLoadReads() {
        // Expansion works on the held playlist, so one is set first. Its id "base" and name "Base"
        // must survive both the expansion and the save.
        PlaylistManager.setPlaylist(new Playlist("base", "Base"));
        run(expand(app, PlaylistManager.class, PREFIX, "1584034788_46308194fd", "album.json"));

        assertEquals("broadcast.PLAYLIST_SAVED", last());
        // With SAVE_AFTER_EXPANDING set, the first broadcast is PLAYLIST_EXPANDED and the last is
        // PLAYLIST_SAVED.
        assertEquals("broadcast.PLAYLIST_EXPANDED", broadcasts.get(0).getAction().substring(PREFIX.length()));
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(app));
        Playlist expanded = PlaylistManager.getPlaylist();
        assertEquals("base", expanded.id);
        assertArrayEquals(new String[] {"Album 11 Track 1", "Album 11 Track 2"}, expanded.titles);

        // Clearing the held playlist makes the following load the only source of what is checked.
        PlaylistManager.setPlaylist(null);
        run(PlaylistManager.createLoadIntent(app, "album.json"));
        assertEquals("broadcast.PLAYLIST_LOADED", last());
        assertArrayEquals(expanded.files, PlaylistManager.getPlaylist().files);
        assertEquals("Base", PlaylistManager.getPlaylist().name);
    }

    @Test
    public void errorsAndCancels() throws Exception {
        // SAVE with a filename but no held playlist (setUp cleared it) fails with ERROR_SAVING.
        run(request(app, PlaylistManager.class, PREFIX, "SAVE").putExtra(EXTRA + "FILENAME", "x.json"));
        assertEquals(PlaylistStatus.ERROR_SAVING, PlaylistManager.readStatus(app));
        PlaylistManager.setPlaylist(new Playlist("p", "P"));
        // SAVE with a playlist but no FILENAME extra also fails, and this failure is broadcast as
        // ERROR.
        run(request(app, PlaylistManager.class, PREFIX, "SAVE"));
        assertEquals(PlaylistStatus.ERROR_SAVING, PlaylistManager.readStatus(app));
        assertEquals("broadcast.ERROR", last());

        PlaylistManager.setPlaylist(null);
        // EXPAND with no held playlist fails with ERROR_EXPANDING.
        run(expand(app, PlaylistManager.class, PREFIX, "1584034788_46308194fd", "album.json"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, PlaylistManager.readStatus(app));

        // A file holding text that is not JSON loads as ERROR_LOADING, not NOT_FOUND.
        try (java.io.FileOutputStream out = app.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
            out.write("not json".getBytes());
        }
        run(PlaylistManager.createLoadIntent(app, "broken.json"));
        assertEquals(PlaylistStatus.ERROR_LOADING, PlaylistManager.readStatus(app));
        assertEquals("broadcast.PLAYLIST_NOT_LOADED", last());

        // A cancel that arrives while a load or an expansion is under way turns it into a cancel.
        PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
        // Both onStartCommand and onHandleIntent are called directly on the test thread, so the
        // CANCEL is taken in before the load is handled. Start id 1 and flags 0 are simply the
        // values passed.
        manager.onStartCommand(request(app, PlaylistManager.class, PREFIX, "CANCEL"), 0, 1);
        manager.onHandleIntent(PlaylistManager.createLoadIntent(app, "missing.json"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, PlaylistManager.readStatus(app));
        PlaylistManager.setPlaylist(new Playlist("p", "P"));
        Host.run();
        // Earlier broadcasts are cleared so that index 0 is the outcome of the expansion below.
        broadcasts.clear();
        manager.onHandleIntent(expand(app, PlaylistManager.class, PREFIX, "1584034788_46308194fd", "a.json"));
        Host.run();
        assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void theStatusChecksReadTheStoredStatus() {
        PlaylistManager.setPlaylist(new Playlist("p", "P"));
        // A successful SAVE stores SAVED.
        run(request(app, PlaylistManager.class, PREFIX, "SAVE").putExtra(EXTRA + "FILENAME", "p.json"));
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(app));
        // Writes STATUS straight into the manager's preferences, whose file name is PREFIX without
        // its last character. All three checks then return true, which shows they read this stored
        // value.
        app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE).edit()
                .putString("STATUS", "EXPANDING").commit();
        assertTrue(PlaylistManager.isExpanding(app));
        assertTrue(PlaylistManager.isLoadingOrExpanding(app));
        assertTrue(PlaylistManager.isSavingOrExpanding(app));
    }
}
