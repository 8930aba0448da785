/*
 * Opens each of the twenty launcher rows in turn and builds a player from the activity intent that
 * row starts. For each player it checks that the grid lists two tracks named after the row's
 * album, and that track info for the first track opens a dialog that starts with its title. It
 * also checks that the kind of fallback the player creates matches whether the album is listed in
 * OWN_CALLBACKS. Services and the broadcast manager are reset and bound again for every row.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Each launcher row opens its album, which lists its own playlist and shows a track's info. */
@RunWith(RobolectricTestRunner.class)
public class EveryAlbumTest {
    /** The albums whose players have callbacks of their own. */
    private static final List<String> OWN_CALLBACKS = Arrays.asList("1584034764_71b8131aac",
            "1584034767_b221a9f8e4", "1584034770_99ea7b50e7", "1584034775_be2aa5de0a", "1584034780_a7c4446e7a",
            "1584034782_265d9ed3eb", "1584034786_00dda2a561", "1584034788_46308194fd", "1584034795_7b4af4ff76",
            "1584034798_f0b0050d47", "1584034803_a751f0080f", "1584034805_d72a9c78c0", "1584034808_1442407329",
            "1584034810_a7f33da56a", "1584034813_bc8eccf0a8", "1584034817_7adb369fa9");

    @Test
    public void everyRowOpensItsAlbumWhichListsItsTracksAndShowsTrackInfo() throws Exception {
        // Twenty rows, where row r opens "Album r+1".
        for (int row = 0; row < 20; row++) {
            Host.reset();
            Host.bindServices();
            MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
            ListView albumList = launcher.findViewById(R.id.album_list);
            // The view is null; only the position and id select the row.
            albumList.performItemClick(null, row, row);
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            // The started intent names the player class, which is loaded by name and built with
            // that same intent so it receives the row's extras.
            AudioplayerActivity player = (AudioplayerActivity) Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(AudioplayerActivity.class), opened)
                    .setup().get();
            Host.run();

            String album = "Album " + (row + 1);
            String name = player.getClass().getSimpleName();
            RecyclerView grid = player.findViewById(R.id.track_grid);
            TextView first = (TextView) grid.getLayoutManager().findViewByPosition(0);
            assertEquals(name, album + " Track 1", first.getText().toString());
            assertEquals(name, 2, grid.getAdapter().getItemCount());

            first.performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Waits for the info lookup queued on the player's executor before Host.run shows its
            // dialog.
            player.trackInfoExecutor.submit(() -> { }).get();
            Host.run();
            assertTrue(name, player.trackInfoReady);
            String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
            assertTrue(name + ": " + text, text.startsWith("Title: " + album + " Track 1"));
            AudioItem item = new AudioItem("", "", "", "");
            // Strips "Audioplayer_" from the class name, so Audioplayer_1584034764_71b8131aac is
            // looked up as 1584034764_71b8131aac. The fallback's simple name must start with
            // AudioplayerActivity$ exactly when the album is not listed.
            boolean own = OWN_CALLBACKS.contains(name.substring("Audioplayer_".length()));
            assertEquals(name, own, !player.createTrackInfoFallback(item).getClass().getSimpleName()
                    .startsWith("AudioplayerActivity$"));
        }
    }
}
