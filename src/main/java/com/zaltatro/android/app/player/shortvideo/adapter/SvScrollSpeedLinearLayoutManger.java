/*
 * Vertical linear layout manager whose smoothScrollToPosition uses its own scroller, which moves
 * at a fixed time per pixel and stops with the target item centred in the list.
 */
package com.zaltatro.android.app.player.shortvideo.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;

public class SvScrollSpeedLinearLayoutManger extends KGLinearLayoutManager {

    /**
     * Milliseconds per pixel for smooth scrolls; 0 falls back to the speed of
     * LinearSmoothScroller.
     */
    private float scrollSpeed = 0.8f;


    public SvScrollSpeedLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);

    }

    public SvScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new SpeedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SpeedSmoothScroller extends LinearSmoothScroller {

        SpeedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SvScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            if (scrollSpeed == 0) {
                return super.calculateSpeedPerPixel(displayMetrics);
            }
            // At 0.8, a 1000-pixel scroll takes about 800 ms whatever the screen density.
            return scrollSpeed;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Distance that lines up the item's centre with the box's centre. A box of 0..1000 and
            // a view of 200..400 give 500 - 300 = 200; the cast truncates toward zero.
            return (int) (boxStart + (boxEnd - boxStart) / 2f - (viewStart + (viewEnd - viewStart) / 2f));
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }

    public void setScrollSpeed(float speed) {
        this.scrollSpeed = speed;
    }
}
