package com.dradenex.principlecenteredleadership;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager which has a fixed column count, however the number of
 * spans used is computed to match the screen size -- determined by comparing
 * the desired cell width (1/column count) with the actual cell width in pixels
 * and selecting the span count which best matches.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int columnCount;
    protected WeakReference<RecyclerView> attachedRecyclerView = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int defaultColumnCount) {
        super(context, defaultColumnCount);
    }

    /**
     * Computes a suitable span count. This may be called before the recycler view has layout, in which case
     * the spacing calculation cannot be made and the {@code defaultSpanCount} is returned. This method installs
     * a {@link SpanCountUpdater} in the registered recycler view that will get invoked (a single time) when the
     * view is later laid out. The object in turn uses the saved column count to calculate the correct span count
     * and update it in this class.
     */
    protected final int computeSpanCount(int defaultSpanCount) {
        // The reference is cleared on detach, so a null here means no attached view and the
        // default is used.
        RecyclerView recyclerView = attachedRecyclerView.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        }

        /*
         * There is no size until the recycler view is laid out. In this case, the desired span count can't be calculated,
         * so it is computed again once the recycler view has been laid out.
         */
        if (recyclerView.getWidth() == 0) {
            // There is no size!
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SpanCountUpdater(recyclerView));
            // The listener registered above recomputes the count once the view has been laid out.
            return defaultSpanCount;
        }

        Context context = recyclerView.getContext();

        // Calculate the desired column size in screen and pixel size.
        if (ScreenUtils.isPortrait(context)) {
            int recyclerViewWidthPixels = recyclerView.getWidth();

            // Span counts from defaultSpanCount through defaultSpanCount + 8 are tested.
            final int maxColumnsToCheck = 9;
            // Calculate the desired column size.
            final int screenColumnWidthPixels = ScreenUtils.getScreenWidthPixels(context) / defaultSpanCount;
            int minDistance = Integer.MAX_VALUE;
            int previousDistance = Integer.MAX_VALUE;
            int result = defaultSpanCount;

            // Test span counts from the default span count up to eight more.
            for (int i = 0; i < maxColumnsToCheck; ++i) {
                int testSpanCount = defaultSpanCount + i;
                int actualSpanWidthPixels = recyclerViewWidthPixels / testSpanCount;
                // Continuing the example with a recycler width of 1000: 3 spans give 333 (distance
                // 27), and 4 spans give 250 (distance 110). The distance grows, so 3 is returned.
                int distance = Math.abs(actualSpanWidthPixels - screenColumnWidthPixels);
                // The comparison is strict, so on a tie the smaller span count wins.
                if (distance < minDistance) {
                    // This match is the new best result.
                    minDistance = distance;
                    result = testSpanCount;
                } else if (distance > previousDistance) {
                    // Span sizes are now moving further away from the screen size. Return the best result.
                    return result;
                }
                previousDistance = distance;
            }
            return result;
        } else {
            return defaultSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        attachedRecyclerView = new WeakReference<>(recyclerView);
        // columnCount holds whatever was last passed to setSpanCount, so each computation starts
        // from the most recently applied count.
        setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        // Dropping the reference makes later computeSpanCount calls fall back to the default
        // instead of measuring a detached view.
        attachedRecyclerView = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // The applied count is also the base for the next computeSpanCount call.
        columnCount = spanCount;
    }

    /**
     * Updates the span count after the recycler view is laid out and returns the column size to the one desired.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener is removed first so it runs only once per registration. Versions before
            // API 16 only have the older method name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // This assumes the view still uses a GridLayoutManager when the layout pass arrives.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Got size now. Re-try.
            int desiredSpanCount = computeSpanCount(columnCount);
            layoutManager.setSpanCount(desiredSpanCount);
        }
    }
}
