package com.BrariTra.george_wassouf_2020;

import android.content.Context;

/**
 * Screen measures for laying out the track grid.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * Whether the grid picks its column count from the width it gets.
     */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The width of the screen in pixels.
     */
    public static int getAvailableWidth(Context context) {
        // The full display width, not the width of the grid's parent; it changes when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
