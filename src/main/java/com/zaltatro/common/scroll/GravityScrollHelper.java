package com.zaltatro.common.scroll;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a linear RecyclerView so that an item lines up with its start or end edge once a scroll
 * settles, instead of the centre that LinearSnapHelper uses. Gravity.START (or TOP) aligns the
 * first visible item with the start edge; Gravity.END (or BOTTOM) aligns the last one with the
 * end edge. Other layout managers fall back to centre snapping.
 */
public class GravityScrollHelper extends LinearSnapHelper {
    private final int gravity;
    /** When true a fling ends on an item edge; when false a fling runs free and snaps on settle. */
    private boolean allowIntercept = true;
    /**
     * When true the helper keeps snapping at the far end of the list too; when false, once the list
     * cannot scroll further in the snapping direction, it leaves the items where they are so the
     * last ones stay fully in view.
     */
    private boolean keepAlive;
    @Nullable
    private OrientationHelper verticalHelper;
    @Nullable
    private OrientationHelper horizontalHelper;

    public GravityScrollHelper(int gravity) {
        if (gravity == Gravity.TOP) {
            gravity = Gravity.START;
        } else if (gravity == Gravity.BOTTOM) {
            gravity = Gravity.END;
        }
        if (gravity != Gravity.START && gravity != Gravity.END) {
            throw new IllegalArgumentException("gravity must be START, END, TOP or BOTTOM");
        }
        this.gravity = gravity;
    }

    public void setAllowIntercept(boolean allowIntercept) {
        this.allowIntercept = allowIntercept;
    }

    public boolean isAllowIntercept() {
        return allowIntercept;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!allowIntercept) {
            return RecyclerView.NO_POSITION;
        }
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToEdge(targetView, getHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToEdge(targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = manager.canScrollHorizontally()
                ? getHorizontalHelper(manager) : getVerticalHelper(manager);
        if (gravity == Gravity.START) {
            return findStartView(manager, helper);
        }
        return findEndView(manager, helper);
    }

    private int distanceToEdge(View targetView, OrientationHelper helper) {
        if (gravity == Gravity.START) {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    /**
     * The item to align with the start edge: the first visible one when more than half of it
     * shows, else the next one. Null at the end of the list unless keepAlive is on.
     */
    @Nullable
    private View findStartView(LinearLayoutManager manager, OrientationHelper helper) {
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        if (!keepAlive && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        View child = manager.findViewByPosition(first);
        if (child == null) {
            return null;
        }
        int visible = helper.getDecoratedEnd(child) - helper.getStartAfterPadding();
        if (visible >= helper.getDecoratedMeasurement(child) / 2 && visible > 0) {
            return child;
        }
        return manager.findViewByPosition(first + 1);
    }

    /**
     * The item to align with the end edge: the last visible one when more than half of it shows,
     * else the one before. Null at the start of the list unless keepAlive is on.
     */
    @Nullable
    private View findEndView(LinearLayoutManager manager, OrientationHelper helper) {
        int last = manager.findLastVisibleItemPosition();
        if (last == RecyclerView.NO_POSITION) {
            return null;
        }
        if (!keepAlive && manager.findFirstCompletelyVisibleItemPosition() == 0) {
            return null;
        }
        View child = manager.findViewByPosition(last);
        if (child == null) {
            return null;
        }
        int visible = helper.getEndAfterPadding() - helper.getDecoratedStart(child);
        if (visible >= helper.getDecoratedMeasurement(child) / 2 && visible > 0) {
            return child;
        }
        return manager.findViewByPosition(last - 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
