/*
 * Drives the first album's player activity under Robolectric, with its services bound through Host
 * and its tracks served by a TrackServer. Each test opens the activity, either on the playlist it
 * builds itself or on one that openWith saved beforehand. Tests act on the track grid's cells by
 * tapping them or through the long-press menu, then read back cell text, the status line or the
 * latest dialog. Host.run after each step delivers started services and work posted to the main
 * looper. Track info is read only after waiting on the player's own executor.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;

/** The album player, through its first album as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    /**
     * File in app storage that the player reads and writes. openWith saves its playlist here
     * before the activity starts.
     */
    private static final String PLAYLIST = "audioplayer_1584034764_71b8131aac.json";
    private Application app;
    private TrackServer server;
    private AudioplayerActivity player;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        server = new TrackServer();
        // Clears the manager's in-memory playlist, so the activity reads or builds it again
        // instead of reusing one from an earlier test.
        Audioplayer_1584034764_71b8131aac_PlaylistManager.setLoadedPlaylist(null);
        AudioCacheService.registerCache("audioplayer_1584034764_71b8131aac.cache", null);
        // Binds fresh service instances after the reset, so the activity connects to these.
        Host.bindServices();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void open() {
        // setupActivity takes the activity through to resume, and Host.run then delivers the
        // services and posts that it started.
        player = Robolectric.setupActivity(Audioplayer_1584034764_71b8131aac.class);
        Host.run();
    }

    /** Opens the player on a saved playlist of the given urls. */
    private void openWith(String... urls) throws IOException {
        // Titles are numbered from one, so the cell at position 0 reads "Track 1".
        Playlist playlist = new Playlist("1584034764_71b8131aac", "Album 2");
        playlist.files = urls;
        playlist.titles = new String[urls.length];
        playlist.descriptions = new String[urls.length];
        playlist.trackTypes = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            playlist.titles[i] = "Track " + (i + 1);
            playlist.descriptions[i] = "Description " + (i + 1);
            playlist.trackTypes[i] = "mp3";
        }
        // Saved before open(), so the activity loads this playlist instead of building its own.
        new Playlist.PlaylistLoader(playlist).save(app, PLAYLIST);
        open();
    }

    private TextView cell(int position) {
        RecyclerView grid = player.findViewById(R.id.track_grid);
        // findViewByPosition gives null for a cell that has not been laid out, so only cells on
        // screen can be used.
        return (TextView) grid.getLayoutManager().findViewByPosition(position);
    }

    private TextView status() {
        return player.findViewById(R.id.status_line);
    }

    /**
     * Long-presses a cell and picks the menu item at index action. In these tests 0 shows info, 1
     * downloads, 2 cancels and 3 deletes.
     */
    private void menu(int position, int action) {
        cell(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        Host.run();
    }

    private void trackInfo(int position) throws Exception {
        menu(position, 0);
        // Waits on an empty task queued behind the info lookup; Host.run then delivers the dialog
        // that the lookup posts.
        player.trackInfoExecutor.submit(() -> { }).get();
        Host.run();
    }

    private String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void listsThePlaylistExpandedOnTheFirstRunAndLoadedOnTheNext() {
        open();
        assertEquals("Album 2 Track 1", cell(0).getText().toString());
        assertEquals("Album 2 Track 2", cell(1).getText().toString());
        assertTrue(app.getFileStreamPath(PLAYLIST).exists());

        Audioplayer_1584034764_71b8131aac_PlaylistManager.setLoadedPlaylist(null);
        open();
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1584034764_71b8131aac_PlaylistManager.readStatus(app));
        assertEquals("Album 2 Track 2", cell(1).getText().toString());
    }

    @Test
    public void aTapPlaysTheTrackOrShowsWhyItCannot() throws Exception {
        String good = server.url("/audio/good.mp3");
        String bad = server.url("/audio/bad.mp3");
        // 185000 ms is 185 s, which is the 03:05 duration the status line shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(185000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
        // The third track has an empty url, so tapping it reports that there is nothing to play.
        openWith(good, bad, "");

        cell(0).performClick();
        assertEquals("Playing Track 1 00:00 / 03:05", status().getText().toString());
        cell(1).performClick();
        assertEquals("Unable to play Track 2", status().getText().toString());
        // The failure text goes both to the status line and to errorMessage.
        assertEquals("Unable to play Track 2", player.errorMessage);
        cell(2).performClick();
        assertEquals("Track 3 has nothing to play", status().getText().toString());
    }

    @Test
    public void trackInfoShowsTheCachedFilesTagsOrTheTitleOrAFailure() throws Exception {
        String url = server.url("/audio/tagged.mp3");
        openWith(url, server.url("/audio/plain.mp3"));
        // Downloads track 1 first, so a cached file exists to attach tag data to.
        menu(0, 1);
        String path = player.cacheService.getFilePath(url);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        // The year is registered too, yet the expected text holds only title, artist and location.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");

        trackInfo(0);
        assertTrue(player.trackInfoReady);
        assertEquals("Title: Track 1\nArtist: The Artist\nLocation: " + url, dialogText());

        trackInfo(1);
        // Track 2 was never downloaded, so the dialog shows only its playlist title and its url.
        assertEquals("Title: Track 2\nLocation: " + server.url("/audio/plain.mp3"), dialogText());

        // Makes reading the cached file throw, so the player shows a toast instead of a dialog.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());
        trackInfo(0);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCancelAndDeleteChangeTheCellsCachedState() throws Exception {
        String slow = server.url("/slow/slow.mp3");
        openWith(server.url("/audio/one.mp3"), slow);
        menu(0, 1);
        // A download marks the cell "(cached)", and a delete removes the mark.
        assertEquals("Track 1 (cached)", cell(0).getText().toString());
        menu(0, 3);
        assertEquals("Track 1", cell(0).getText().toString());

        cell(1).performLongClick();
        // Picks download on the slow track, but the downloader is started by hand so that it keeps
        // running on its worker while the test waits for half the body and then cancels through
        // the menu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        android.content.Intent request = shadowOf(app).getNextStartedService();
        Host.start(request).onStartCommand(request, 0, 1);
        assertTrue(server.halfSent.tryAcquire(10, java.util.concurrent.TimeUnit.SECONDS));
        menu(1, 2);
        assertEquals(CacheItem.Status.CANCELLED, player.cacheService.getCacheItem(slow).status);
        // A cancelled track's cell shows no cached mark.
        assertEquals("Track 2", cell(1).getText().toString());
        assertFalse(player.cacheService.hasFile(slow));
    }

    @Test
    public void theManifestsGlideModuleDecodesTheHeaderArtAtFullColour() throws Exception {
        open();
        // Reads Glide's private decode format by reflection; by this point the activity has set
        // Glide up through the module the manifest lists.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }
}
