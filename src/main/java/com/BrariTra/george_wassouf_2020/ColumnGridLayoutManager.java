/*
 * Adjusts a grid's span count to the measured width of the RecyclerView it is attached to. On
 * attach, computeSpanCount either returns the stored count or, if the view has no width yet,
 * registers a one-shot layout listener that recomputes after layout. When ScreenUtils enables
 * adaptive columns, it searches up to nine counts for the item width closest to the available
 * width divided by the current count. Every setSpanCount call also records its value in
 * columnCount, so the next computation starts from the last span set.
 */
package com.BrariTra.george_wassouf_2020;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    // Last span count that was set
    protected int columnCount;
    /**
     * Holds the view only weakly; it starts empty, is set on attach and emptied on detach, and
     * while empty computeSpanCount returns its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView view) {
            recyclerView = view;
        }

        /**
         * Removes itself before recomputing, so it runs once per registration; computeSpanCount
         * may register a fresh listener if the width is still zero.
         */
        @Override
        public final void onGlobalLayout() {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The cast requires the view's layout manager to be a GridLayoutManager.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(computeSpanCount(columnCount));
        }
    }

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    protected final int computeSpanCount(int columnCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return columnCount;
        }

        // A zero width means the view has not been laid out, so the count is kept and recomputed
        // after layout.
        if (recyclerView.getWidth() == 0) {
            final ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return columnCount;
        }

        Context context = recyclerView.getContext();

        if (ScreenUtils.useAdaptiveColumns(context)) {
            int width = recyclerView.getWidth();
            int availableWidth = ScreenUtils.getAvailableWidth(context);
            // The target width of an item (estimated width)
            int estimate = availableWidth / columnCount;
            int targetColumnCount = columnCount;
            int bestDelta = Integer.MAX_VALUE;
            int previousDelta = Integer.MAX_VALUE;
            int newColumnCount;

            // Example: available width 1000, columnCount 2, view width 1200 gives estimate 500; 2
            // columns give 600 (delta 100), 3 give 400 (delta 100, not better), 4 give 300 (delta
            // 200 grows), so 2 is returned.
            for (int i = 0; i < 9; i++) {
                newColumnCount = columnCount + i;
                int actualWidth = width / newColumnCount;

                int currentDelta = Math.abs(actualWidth - estimate);
                if (currentDelta < bestDelta) {
                    bestDelta = currentDelta;
                    targetColumnCount = newColumnCount;
                } else if (currentDelta > previousDelta) {
                    // Stop once the difference grows again
                    return targetColumnCount;
                }
                previousDelta = currentDelta;
            }
            return targetColumnCount;
        } else {
            return columnCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        int targetSpanCount = computeSpanCount(columnCount);
        setSpanCount(targetSpanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        // Recording the span here makes later recomputations start from the last span set rather
        // than the constructor value.
        columnCount = spanCount;
    }
}
