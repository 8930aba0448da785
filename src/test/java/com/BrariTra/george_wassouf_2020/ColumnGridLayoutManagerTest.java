/*
 * Checks how ColumnGridLayoutManager picks its column count from the grid's width, and that the
 * player's track grid drops its adapter when the player closes. Each layout test sets the grid's
 * width to a multiple of the available screen width, then compares the span count that
 * computeSpanCount returns or that the manager keeps.
 */
package com.BrariTra.george_wassouf_2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {
    private Context context;
    private ColumnGridLayoutManager manager;
    private RecyclerView grid;
    private int screenWidth;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Widths below are multiples of this value, so the expected counts hold whatever screen is
        // configured.
        screenWidth = ScreenUtils.getAvailableWidth(context);
        manager = new ColumnGridLayoutManager(context, 2);
        grid = new DetachingRecyclerView(context);
        grid.setLayoutManager(manager);
        // Set by hand, so the manager measures this grid.
        manager.recyclerViewRef = new WeakReference<>(grid);
    }

    @Test
    public void adaptiveColumnsKeepTheItemWidthNearestTheEstimate() {
        // The estimate is a half screen; twice the screen's width holds it best at four columns.
        grid.layout(0, 0, 2 * screenWidth, 100);
        assertEquals(4, manager.computeSpanCount(2));
        // Wider than the ninth try still stops at the requested count plus eight.
        grid.layout(0, 0, 20 * screenWidth, 100);
        assertEquals(10, manager.computeSpanCount(2));
    }

    @Test
    public void zeroWidthKeepsTheRequestedCountAndRetriesAfterLayout() {
        // Before any layout the width is zero, so the requested count of 2 is returned unchanged.
        assertEquals(2, manager.computeSpanCount(2));
        grid.layout(0, 0, 3 * screenWidth, 100);
        // A global layout at three screens wide makes the manager recompute: with a half-screen
        // estimate that gives 3 / 0.5 = 6 columns.
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(6, manager.getSpanCount());
    }

    @Test
    public void thePlayersTrackGridDropsItsAdapterWhenThePlayerCloses() {
        Host.reset();
        Host.bindServices();
        ActivityController<Audioplayer_1584034764_71b8131aac> player =
                Robolectric.buildActivity(Audioplayer_1584034764_71b8131aac.class).setup();
        Host.run();
        RecyclerView tracks = player.get().findViewById(R.id.track_grid);
        assertNotNull(tracks.getAdapter());
        player.pause().stop().destroy();
        // Destroying the player must leave the grid with no adapter.
        assertNull(tracks.getAdapter());
    }
}
