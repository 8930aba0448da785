/*
 * Runs LOAD, EXPAND and SAVE requests through each of the twenty playlist manager services.
 * MANAGERS pairs each service with the album id that forms its action prefix and its file name.
 * For each manager the test seeds a playlist through the static setter, expands and saves it, then
 * clears it and loads it back from the file. It also checks that a cancel delivered before an
 * expansion ends that expansion with a single CANCELLED_EXPANDING broadcast. The intents and the
 * broadcast listener come from PlaylistManagerTest helpers, and current() finds the static setter
 * and getter by signature instead of by name.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** LOAD, EXPAND and SAVE through each of the twenty managers, under its own action prefix. */
@RunWith(RobolectricTestRunner.class)
public class EveryPlaylistManagerTest {
    /**
     * Each pair holds a manager class name and its album id. The class names do not follow one
     * pattern, so the id is listed separately for the prefix and the file.
     */
    static final String[][] MANAGERS = {
            {"Audioplayer_1584034751_f1edb855f0_PlaylistManager", "1584034751_f1edb855f0"},
            {"Audioplayer_1584034764_71b8131aac_PlaylistManager", "1584034764_71b8131aac"},
            {"Audioplayer_1584034767_b221a9f8e4_PlaylistManager", "1584034767_b221a9f8e4"},
            {"AudioplayerPlaylistManager", "1584034770_99ea7b50e7"},
            {"Audioplayer_1584034772_6e0d434a90_PlaylistManager", "1584034772_6e0d434a90"},
            {"Audioplayer_1584034775_be2aa5de0a_PlaylistManager", "1584034775_be2aa5de0a"},
            {"Audioplayer_1584034777_994b747ecd_PlaylistManager", "1584034777_994b747ecd"},
            {"Audioplayer_1584034780_a7c4446e7a_PlaylistManager", "1584034780_a7c4446e7a"},
            {"Audioplayer_1584034782_265d9ed3eb_PlaylistManager", "1584034782_265d9ed3eb"},
            {"Audioplayer_1584034786_00dda2a561_PlaylistManager", "1584034786_00dda2a561"},
            {"PlaylistManager", "1584034788_46308194fd"},
            {"Audioplayer_1584034792_37b03aa28f_PlaylistManager", "1584034792_37b03aa28f"},
            {"Audioplayer_1584034795_7b4af4ff76_PlaylistManager", "1584034795_7b4af4ff76"},
            {"Audioplayer_1584034798_f0b0050d47_PlaylistManager", "1584034798_f0b0050d47"},
            {"Audioplayer_1584034803_a751f0080f_PlaylistManager", "1584034803_a751f0080f"},
            {"Audioplayer_1584034805_d72a9c78c0_PlaylistManager", "1584034805_d72a9c78c0"},
            {"Audioplayer_1584034808_1442407329_PlaylistManager", "1584034808_1442407329"},
            {"Audioplayer_1584034810_a7f33da56a_PlaylistManager", "1584034810_a7f33da56a"},
            {"Audioplayer_1584034813_bc8eccf0a8_PlaylistManager", "1584034813_bc8eccf0a8"},
            {"Audioplayer_Module_PlaylistManager", "1584034817_7adb369fa9"},
    };

    @Test
    public void eachManagerExpandsSavesAndLoadsItsAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] entry : MANAGERS) {
            // Fresh services and a fresh broadcast manager for each manager, so the previous
            // manager's broadcasts are not collected.
            Host.reset();
            Class<?> manager = Class.forName("com.BrariTra.george_wassouf_2020." + entry[0]);
            // For example, the id 1584034764_71b8131aac gives the prefix
            // com.BrariTra.george_wassouf_2020.Audioplayer_1584034764_71b8131aac.PlaylistManager.,
            // under which that manager's actions and broadcasts are named.
            String prefix = "com.BrariTra.george_wassouf_2020.Audioplayer_" + entry[1] + ".PlaylistManager.";
            List<Intent> broadcasts = new ArrayList<>();
            PlaylistManagerTest.listen(app, prefix, broadcasts);
            String file = entry[1] + ".json";

            // Seeds a new playlist for the album, which the expand request then fills.
            current(manager, true).invoke(null, new Playlist(entry[1], "Album"));
            app.startService(PlaylistManagerTest.expand(app, manager, prefix, entry[1], file));
            Host.run();
            // Expansion broadcasts PLAYLIST_EXPANDED and then PLAYLIST_SAVED, at indexes 0 and 1.
            assertEquals(entry[0], prefix + "broadcast.PLAYLIST_EXPANDED", broadcasts.get(0).getAction());
            assertEquals(entry[0], prefix + "broadcast.PLAYLIST_SAVED", broadcasts.get(1).getAction());
            Playlist expanded = (Playlist) current(manager, false).invoke(null);
            assertEquals(entry[0], 2, expanded.titles.length);
            // AudioService's static playlist also ends up holding the two expanded titles.
            assertEquals(entry[0], 2, AudioService.playlist.titles.length);

            // Clears the current playlist, so the load must come from the saved file.
            current(manager, true).invoke(null, (Playlist) null);
            app.startService(PlaylistManagerTest.request(app, manager, prefix, "LOAD")
                    .putExtra(PlaylistManagerTest.EXTRA + "FILENAME", file)
                    .putExtra(PlaylistManagerTest.EXTRA + "MAX_AGE_MILLISECS", 0L));
            Host.run();
            // The load's broadcast is the third overall, at index 2, and it carries the album id.
            assertEquals(entry[0], prefix + "broadcast.PLAYLIST_LOADED", broadcasts.get(2).getAction());
            assertEquals(entry[0], entry[1], broadcasts.get(2).getStringExtra(PlaylistManagerTest.EXTRA + "PLAYLIST_ID"));
            // The loaded files must match the expanded ones item for item.
            assertArrayEquals(entry[0], expanded.files, ((Playlist) current(manager, false).invoke(null)).files);

            // A cancel before an expansion ends it as cancelled, with one broadcast.
            broadcasts.clear();
            Intent cancel = PlaylistManagerTest.request(app, manager, prefix, "CANCEL");
            // The service is started by hand and given the cancel and then the expansion, in that
            // order. Idling its worker looper then waits until both have run.
            Service service = Host.start(cancel);
            service.onStartCommand(cancel, 0, 1);
            service.onStartCommand(PlaylistManagerTest.expand(app, manager, prefix, entry[1], file), 0, 2);
            shadowOf(Host.workerLooper(service)).idle();
            Host.run();
            // Exactly one broadcast: the cancelled expansion sends neither EXPANDED nor SAVED.
            assertEquals(entry[0], 1, broadcasts.size());
            assertEquals(entry[0], "CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(PlaylistManagerTest.EXTRA + "STATUS"));
        }
    }

    /** The manager's static setter (one Playlist parameter) or getter of its current playlist. */
    static Method current(Class<?> manager, boolean setter) {
        // Returns the first declared static method that fits: the setter takes exactly one
        // Playlist, and the getter takes nothing and returns a Playlist.
        for (Method method : manager.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && (setter
                    ? method.getParameterCount() == 1 && method.getParameterTypes()[0] == Playlist.class
                    : method.getParameterCount() == 0 && method.getReturnType() == Playlist.class)) {
                // Lets the test call the method even when it is not public.
                method.setAccessible(true);
                return method;
            }
        }
        // Fails the test, naming the manager, when no method fits.
        throw new AssertionError(manager + " has no current playlist " + (setter ? "setter" : "getter"));
    }
}
