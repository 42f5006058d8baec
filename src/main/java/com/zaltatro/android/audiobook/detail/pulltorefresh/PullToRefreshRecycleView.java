/*
 * Plugs a vertical RecyclerView into the pull-to-refresh base class. createRefreshableView
 * supplies the scrolling child, and the methods here read it back through the inherited
 * mRefreshableView field, cast to RecyclerView. The base class asks isReadyForPullStart and
 * isReadyForPullEnd whether a drag may begin a pull from the top or from the bottom. Both checks
 * use the layout manager to find the first or last visible child, then compare that child's edge
 * with the RecyclerView's own top or bottom coordinate.
 */
package com.zaltatro.android.audiobook.detail.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

public class PullToRefreshRecycleView extends PullToRefreshBase {


    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecycleView(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected RecyclerView createRecycleView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setOverScrollMode(PullToRefreshBase.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    /**
     * 指定下拉刷新组件滚动位置的判断
     */
    @Override
    protected boolean isReadyForPullStart() {
        return isAtTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAtBottom();
    }

    private boolean isAtTop() {
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) mRefreshableView)
                .getLayoutManager();
        // Child 0 of the layout manager is the first attached view. With no children (an empty
        // list, or one not yet laid out) a pull from the top is refused.
        View topChild = layoutManager.getChildAt(0);
        if (topChild == null) {
            return false;
        }
        int firstVisiblePos = layoutManager.getPosition(topChild);// 第一个显示的孩子的索引
        // Positions 0 and 1 may still count as the top; anything further down cannot.
        if (firstVisiblePos > 1) {
            return false;
        }
        // 拿到第一个孩子
        View firstVisiableChildView = ((RecyclerView) mRefreshableView).getChildAt(0);
        if (firstVisiableChildView == null) {
            return false;
        }
        // When position 1 sits flush with the list's top, item 0 has scrolled fully out, so the
        // list is not at its top.
        if (firstVisiblePos == 1
                && firstVisiableChildView.getTop() == ((RecyclerView) mRefreshableView).getTop()) {
            return false;
        }
        // Otherwise the list is ready only if the first child has not moved above the list's top
        // coordinate. For example, a child top of 0 against a list top of 0 passes, and -5 does
        // not.
        return firstVisiableChildView.getTop() >= ((RecyclerView) mRefreshableView).getTop();
    }

    private boolean isAtBottom() {
        RecyclerView.Adapter adapter = ((RecyclerView) mRefreshableView).getAdapter();
        // No adapter, or an adapter with no items, counts as already at the bottom, so an empty
        // list allows a pull from the end.
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) mRefreshableView)
                .getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int totalItemCount = manager.getItemCount();
            int lastVisiblePosition = manager.findLastVisibleItemPosition();
            if (lastVisiblePosition >= totalItemCount - 1) {// 最后一个Item和整个ListView都显示完了//
                // Converts the adapter position to a child index. For example, with positions 20
                // to 24 visible and 24 last, the child index is 4.
                int childIndex = lastVisiblePosition
                        - manager.findFirstVisibleItemPosition();
                View lastVisibleChild = ((RecyclerView) mRefreshableView)
                        .getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    DebugLog.debug("PullToRefreshRecycleView", "lastVisiblePosition : " + lastVisiblePosition
                            + "lastItemPosition : " + totalItemCount
                            + "lastVisibleChild.getBottom() : " + lastVisibleChild.getBottom()
                            + " mRefreshableView.getBottom() : " + ((RecyclerView) mRefreshableView).getBottom());
                    // Ready only when the last item's bottom edge does not pass the list's bottom
                    // coordinate.
                    return lastVisibleChild.getBottom() <= ((RecyclerView) mRefreshableView)
                            .getBottom();
                }
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            int lastVisiblePosition = manager.findLastVisibleItemPosition();

            if (lastVisiblePosition >= -1) {
                int childIndex = lastVisiblePosition
                        - manager.findFirstVisibleItemPosition();
                View lastVisibleChild = ((RecyclerView) mRefreshableView)
                        .getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    int bottom = lastVisibleChild.getBottom();
                    int listViewBottom = ((RecyclerView) mRefreshableView)
                            .getBottom();
                    return bottom <= listViewBottom;
                }
            }
        }
        // Any other layout manager, or a last item that is not yet visible, means the list is not
        // at the bottom.
        return false;
    }

    @Override
    protected AnimationStyle getLoadingAnimationStyle() {
        return AnimationStyle.mapIntToValue(5);
    }

}
