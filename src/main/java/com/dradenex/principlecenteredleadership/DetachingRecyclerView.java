package com.dradenex.principlecenteredleadership;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Simple extension to RecyclerView that detaches the adapter on detaching the
 * recycler view.
 */
public class DetachingRecyclerView extends RecyclerView {

    /**
     * {@inheritDoc}
     * @see RecyclerView#RecyclerView(Context, AttributeSet)
     */
    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     * @see RecyclerView#RecyclerView(Context, AttributeSet, int)
     */
    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Detaches the adapter on removing the recycler view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the adapter and recycling existing views on detach releases the adapter and its
        // views along with the window.
        swapAdapter(null, true);
    }
}
