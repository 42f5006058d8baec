/*
 * A video feed list that keeps one item highlighted and dims everything above and below it with a
 * dark mask painted over the children. When scrolling settles, onScrollIdle snaps the list so an
 * item's top meets the list top, then setHighlight moves the clear window and the mask rectangles
 * onto that item and notifies the listener. A vertical fling moves the highlight by one item.
 * Touches are swallowed while scrollState is fling, which covers framework flings and pending
 * snaps, until the list settles again. A black spacer after the first footer leaves room for the
 * last item to be scrolled to the top.
 */
package com.zaltatro.android.app.fanxing.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zaltatro.android.app.fanxing.spv.FanxingSpvFeedAdapter;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带高亮遮罩的视频信息流列表.
 */
public class VideoFeedListView extends VideoFeedPullToRefreshListView.BaseRefreshListView {

    private Paint transparentPaint = new Paint();
    private Paint maskPaint = new Paint();

    /**
     * Adapter position of the highlighted item; -1 until the first layout picks item 0.
     */
    private int highlightIndex = -1;
    private OnHighlightChangeListener highlightListener;

    private int screenWidth;

    /**
     * 可用的屏幕高度.
     */
    private int availableHeight;

    /**
     * 非mask区域.
     */
    private Rect highlightRect;

    /**
     * mask区域.
     */
    private Rect topMaskRect;
    private Rect bottomMaskRect;

    /**
     * 当前高亮的部分.
     */
    private View highlightItemView;

    private int defaultScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    /**
     * Starts at a value no scroll state uses, so touches are not blocked before the first scroll;
     * set to fling during a snap and back to idle by setHighlight.
     */
    private int scrollState = Integer.MIN_VALUE;

    private GestureDetector gestureDetector;

    /**
     * 第一个item的高度.
     */
    private int firstItemHeight;

    /**
     * 脚注空白在的view.
     */
    private View footerSpacerView;
    /**
     * 要添加的footer view.
     */
    private View pendingFooterView;

    private int[] highlightLocation = new int[2];

    /**
     * Filled by the overridden setOnScrollListener; the one real scroll listener passes each event
     * to these in the order they were added, skipping null entries.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<>();

    public VideoFeedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(getContext(), new FlingGestureListener());
        initHighlight();
    }

    /**
     * Returns true only when a scroll starts; no adapter, a position at or past the data size, or
     * the highlighted position itself give false. A jump of more than one item takes 450ms,
     * otherwise 300ms: from highlight 2, position 5 takes 450ms and position 3 takes 300ms. The
     * highlight moves later, once the scroll settles.
     */
    public boolean scrollToPosition(int position) {
        if (getAdapter() == null || position >= getDataSize()) {
            return false;
        }
        if (position != highlightIndex) {
            if (Math.abs(position - highlightIndex) > 1) {
                smoothScrollToPositionFromTop(position, 0, 450);
            } else {
                smoothScrollToPositionFromTop(position, 0, 300);
            }
            return true;
        }
        return false;
    }


    /**
     * 高亮变化监听
     */
    public interface OnHighlightChangeListener {
        /**
         * 高亮改变事件.
         *
         * @param highlightIndex 高亮的item索引.
         * @param itemView 高亮的item view.
         */
        void onHighlightChanged(int highlightIndex, View itemView);
    }

    public void setListener(OnHighlightChangeListener listener) {
        this.highlightListener = listener;
    }

    public View getHighlightItemView() {
        return highlightItemView;
    }

    public int getHighlightItemIndex() {
        return highlightIndex;
    }

    private void initHighlight() {
        transparentPaint.setColor(Color.TRANSPARENT);
        maskPaint.setColor(AppContext.get().getColor(R.color.black_80));

        screenWidth = DisplayUtils.getScreenWidth(getContext());
        availableHeight = DisplayUtils.getAvailableHeight(getContext());

        highlightRect = new Rect(0, 0, screenWidth, 0);
        // The highlight starts with zero height at the top, so the bottom mask first covers the
        // whole available height.
        bottomMaskRect = new Rect(0, highlightRect.bottom, screenWidth, availableHeight);

        topMaskRect = new Rect();
        topMaskRect.right = DisplayUtils.getScreenWidth(getContext());

        // The super call installs the only listener the list really has; every later
        // setOnScrollListener call, including the one below, just adds to scrollListeners.
        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (int i = 0; i < scrollListeners.size(); i++) {
                    if (scrollListeners.get(i) != null) {
                        scrollListeners.get(i).onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                for (int i = 0; i < scrollListeners.size(); i++) {
                    if (scrollListeners.get(i) != null) {
                        scrollListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount,
                                totalItemCount);
                    }
                }
            }
        });

        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollIdle(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The upper bound is inclusive, so an index one past the last visible item still
                // counts as on screen.
                if (highlightIndex >= firstVisibleItem
                        && highlightIndex <= firstVisibleItem + visibleItemCount) {

                    View itemView = highlightItemView;
                    View firstChild = getChildAt(0);
                    // At the very top the first child stands in for the stored view, keeping the
                    // window on whatever is laid out at position 0.
                    if (highlightIndex == 0 && firstVisibleItem == 0 && firstChild != null) {
                        itemView = firstChild;
                    }

                    if (itemView != null) {
                        // The window and both masks move with the item; the bottom mask reaches a
                        // full available height below the item, past the list bottom.
                        highlightRect.top = itemView.getTop();
                        highlightRect.bottom = highlightRect.top + itemView.getHeight();
                        topMaskRect.top = 0;
                        topMaskRect.bottom = highlightRect.top;
                        bottomMaskRect.top = highlightRect.bottom;
                        bottomMaskRect.bottom = bottomMaskRect.top + availableHeight;
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("VideoFeedListView", "onScroll: item index invalid");
                    }
                    // With the highlighted item off screen, the window and top mask shrink to
                    // nothing and the bottom mask spans from 0 to the available height, dimming
                    // everything.
                    highlightRect.bottom = highlightRect.top = 0;
                    topMaskRect.bottom = topMaskRect.top = 0;
                    bottomMaskRect.top = highlightRect.bottom;
                    bottomMaskRect.bottom = bottomMaskRect.top + availableHeight;
                }
            }
        });
    }

    /**
     * Touch-scroll states are not stored, so dragging with a finger never enters the blocking
     * fling state.
     */
    private void onScrollIdle(AbsListView view, int scrollState) {
        if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            this.scrollState = scrollState;
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            final int firstPosition = getFirstVisiblePosition();
            // When the list settles on the footer or spacer, past the data, it jumps back so the
            // last item is at the top.
            if (firstPosition >= getDataSize()) {
                setSelectionFromTop(getDataSize() - 1, 0);
                return;
            }

            if (DebugLog.isDebug) {
                DebugLog.debug("VideoFeedListView", "first position: " + firstPosition + ", count:" + getChildCount());
            }

            final int headerCount = getHeaderViewsCount();
            final View actualFirstView = getChildAt(headerCount);
            if (actualFirstView != null && actualFirstView.getTop() == 0) {
                setHighlight(firstPosition, actualFirstView);
            } else if (actualFirstView != null) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("VideoFeedListView", "top: " + Math.abs(actualFirstView.getTop()) + ", height:" + actualFirstView.getHeight() / 2);
                }

                // Snaps forward when more than a quarter of the item has left the top, unless it
                // is the last item: with a 400px item, a top of -120 is past 100 and the next item
                // is highlighted, while -80 scrolls back to the same item.
                if (Math.abs(actualFirstView.getTop()) > actualFirstView.getHeight() / 4
                        && firstPosition != getDataSize() - 1) {
                    final View nextView = getChildAt(headerCount + 1);
                    // show next one
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollToPositionFromTop(firstPosition + 1, 0, 300);
                        }
                    });
                    // The highlight is set after 300ms, the length of the smooth scroll, so the
                    // window lands as the scroll ends.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setHighlight(firstPosition + 1, nextView);
                        }
                    }, 300);
                } else {
                    // show the first one
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollToPositionFromTop(firstPosition, 0, 300);
                        }
                    });
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setHighlight(firstPosition, actualFirstView);
                        }
                    }, 300);
                }
                // Marks the list as flinging so dispatchTouchEvent swallows touches until the
                // delayed setHighlight resets the state.
                this.scrollState = OnScrollListener.SCROLL_STATE_FLING;
            }
        }
    }

    /**
     * Because the snapped item sits at the list top, the window runs from 0 to the item's height
     * rather than from its current top. The listener hears only of a changed index, and the state
     * reset here unblocks touches; itemView must not be null.
     */
    private void setHighlight(int highlightIndex, View itemView) {
        int previousHighlightIndex = this.highlightIndex;

        this.highlightIndex = highlightIndex;
        this.highlightItemView = itemView;

        highlightRect.top = 0;
        highlightRect.bottom = highlightRect.top + itemView.getHeight();
        topMaskRect.top = 0;
        topMaskRect.bottom = highlightRect.top;
        bottomMaskRect.top = highlightRect.bottom;
        bottomMaskRect.bottom = bottomMaskRect.top + availableHeight;

        highlightRect.right = screenWidth;
        topMaskRect.right = screenWidth;
        bottomMaskRect.right = screenWidth;

        if (previousHighlightIndex != highlightIndex && highlightListener != null) {
            highlightListener.onHighlightChanged(highlightIndex, itemView);
        }
        scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * When the wrapped adapter is a FanxingSpvFeedAdapter, its own count is used, which leaves
     * header and footer views out; for any other adapter, getAdapter's count is used as is.
     */
    private int getDataSize() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof FanxingSpvFeedAdapter)) {
            return getAdapter().getCount();
        }
        return ((FanxingSpvFeedAdapter) adapter).getCount();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            // 强制滯留, 防止用户在高速滑动的状态下点击按钮
            return true;
        }

        // 交给手势检测处理.
        if (gestureDetector.onTouchEvent(ev)) {
            // The gesture detector sees each event first; when onFling consumes it, the list never
            // gets it and starts no fling of its own.
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void addFooterView(View v) {
        // A footer added before the first layout waits in pendingFooterView, since the spacer
        // height needs firstItemHeight.
        if (firstItemHeight == 0) {
            pendingFooterView = v;
        } else {
            addFooterView(v, null, false);
        }
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        // Only the first footer gets a spacer after it; later footers are added as is.
        if (getFooterViewsCount() == 0) {
            super.addFooterView(v, data, isSelectable);

            footerSpacerView = new View(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

            if (v.getMeasuredHeight() == 0) {
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }
            // The spacer takes the screen height left over after the first item's height and the
            // footer's: 1800 available, a 600 first item and a 100 footer give 1100, so the last
            // item can scroll up to the top.
            params.height = availableHeight - firstItemHeight - Math.max(0, v.getMeasuredHeight());
            footerSpacerView.setLayoutParams(params);
            footerSpacerView.setBackgroundColor(Color.BLACK);

            super.addFooterView(footerSpacerView, null, false);
        } else {
            super.addFooterView(v, data, isSelectable);
        }
    }

    /**
     * 添加监听器.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Adds rather than replaces, so setting a new listener does not remove earlier ones.
        scrollListeners.add(listener);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // 首次布局时高亮第一个item, 并添加等待中的footer.
        if (highlightIndex == -1) {
            View view = getChildAt(0);
            if (view != null) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("VideoFeedListView", "layoutChildren: " + view.getHeight());
                }
                highlightItemView = view;
                highlightRect.bottom = highlightRect.top + view.getHeight();
                setHighlight(0, view);

                // firstItemHeight is set before the pending footer is added, because
                // addFooterView(View) defers again while it is zero.
                firstItemHeight = view.getHeight();

                if (pendingFooterView != null) {
                    addFooterView(pendingFooterView);
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (DisplayUtils.isLargeScreen()) {
            // On large screens the sizes are read again in a task posted to the main thread, which
            // runs after this configuration callback.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    screenWidth = DisplayUtils.getCurrentScreenWidth();
                    availableHeight = DisplayUtils.getCurrentAvailableHeight();

                    if (highlightItemView != null) {
                        setHighlight(highlightIndex, highlightItemView);
                    }

                    // The spacer is resized only if a footer had been deferred; its new height is
                    // the available height minus half the first item's height, e.g. 2000 - 600/2 =
                    // 1700.
                    if (footerSpacerView != null && footerSpacerView.getLayoutParams() != null && pendingFooterView != null) {
                        ViewGroup.LayoutParams params = footerSpacerView.getLayoutParams();
                        params.height = availableHeight - firstItemHeight / 2;
                        footerSpacerView.setLayoutParams(params);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.drawRect(topMaskRect, maskPaint);
        canvas.drawRect(highlightRect, transparentPaint);
        // The footer's position is read before the bottom mask is drawn, so the mask stops at the
        // footer.
        updateFooterMask();
        canvas.drawRect(bottomMaskRect, maskPaint);

    }

    private void updateFooterMask() {
        if (pendingFooterView != null) {
            pendingFooterView.getLocationInWindow(highlightLocation);
            // When the footer's window y lies in (0, getBottom()], the bottom mask ends 10px below
            // the footer's top; otherwise it reaches the list bottom.
            if (highlightLocation[1] > 0 && highlightLocation[1] <= getBottom()) {
                // 边界计算有误差, 但是不会有明显影响.
                bottomMaskRect.bottom = pendingFooterView.getTop() + 10;
            } else {
                bottomMaskRect.bottom = getBottom();
            }

            // 如果列表当前为空, 全部不绘制
            if (getAdapter() == null || getDataSize() <= 0) {
                bottomMaskRect.bottom = bottomMaskRect.top;
            }
        }
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            float dY = Math.abs(e2.getY() - e1.getY());
            float dX = Math.abs(e2.getX() - e1.getX());

            if (DebugLog.isDebug) {
                DebugLog.debug("VideoFeedListView", "onFling: deltaX:" + (int) dX
                        + ", deltaY:" + (int) dY + ", v:" + velocityY
                        + ", state:" + scrollState);
            }

            // Flings that are at least as horizontal as vertical are left to the list.
            if (dX >= dY) {
                return false;
            }

            if (highlightIndex == -1) {
                return true;
            }

            final int count = getDataSize();
            if (velocityY > 0) {
                // 手指向下滑, 高速向上 -_-!
                if (highlightIndex == 0) {
                    // Toward earlier items the fling is passed on at item 0; otherwise the first
                    // visible position is scrolled to the top.
                    return false;
                }

                smoothScrollToPositionFromTop(getFirstVisiblePosition(), 0, 300);
            } else {
                // Toward later items the fling is passed on at the last item; if the list rests
                // between items it is snapped at once, otherwise it scrolls on to the next item.
                if (highlightIndex >= count - 1) {
                    return false;
                }

                if (getFirstVisiblePosition() != highlightIndex) {
                    // 立即调整位置.
                    onScrollIdle(VideoFeedListView.this, OnScrollListener.SCROLL_STATE_IDLE);
                } else {
                    smoothScrollToPositionFromTop(highlightIndex + 1, 0, 300);
                }
            }

            // Returning true consumes the event, so the list's own fling does not follow.
            return true;
        }
    }
}
