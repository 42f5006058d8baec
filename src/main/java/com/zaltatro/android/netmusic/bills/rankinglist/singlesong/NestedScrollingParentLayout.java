/*
 * A vertical LinearLayout that acts as a nested-scrolling parent. It scrolls itself between 0 and
 * topViewHeight so the top view collapses under the top bar before the child scrolls, and pulls
 * beyond the top go to a ScrollListener as deltas. onNestedPreScroll decides for each step whether
 * to move the layout, report a delta, or leave the step to the child. onNestedPreFling corrects
 * velocities whose sign disagrees with the last step, and flings the layout through an
 * OverScroller driven from computeScroll. topSlideStarted is set by the first reported delta and
 * cleared resetDelay ms after the nested scroll stops.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class NestedScrollingParentLayout extends LinearLayout implements NestedScrollingParent {

    public interface ScrollListener{
        /**
         * Gets each dy while the layout is pulled past its top.
         */
        void onScrollDelta(int delta);
        /**
         * Gets every requested scroll position before clamping, so values can be negative or above
         * topViewHeight.
         */
        void onScrollChanged(int dx, int dy);
        void onScrollEnd();
    }
    ScrollListener scrollListener;

    // ========头部区===========
    private View recommendView;
    private View topView;
    /**
     * The largest scroll offset: the top view's height minus the top bar height, set in
     * onSizeChanged.
     */
    private int topViewHeight;
    private View footerView;
    private int recommendHeight;

    // =========内容区===========
    private View contentView;
    private View stickyView;
    private SwipeViewPage viewPager;
    /**
     * dy of the latest pre-scroll; onNestedPreFling checks the fling velocity's sign against it.
     */
    private int lastDeltaY;
    private float lastScrollOffset;

    boolean logEnabled = true;
    // 开始 scrollDelta
    boolean topSlideStarted = false;
    boolean useFixedLayout = false;
    private OverScroller scroller;

    public void setResetTime(int time) {
        // Delay in ms between the end of a delta gesture and clearing topSlideStarted.
        this.resetDelay = time;
    }

    private int resetDelay = 300;
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            topSlideStarted = false;
        }
    };

    private int touchSlop;

    private int maxFlingVelocity, minFlingVelocity;

    public NestedScrollingParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }


    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {

        if (DebugLog.isDebugEnabled())
            DebugLog.debug("StickyNavLayout torahlog", "onStartNestedScroll:" + nestedScrollAxes);
        // Accepts only nested scrolls that include the vertical axis.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        DebugLog.info("StickyNavLayout torahlog", "onNestedScrollAccepted:" + axes);
    }

    @Override
    public void onStopNestedScroll(View child) {

        DebugLog.info("StickyNavLayout torahlog", "onStopNestedScroll");
        // onScrollEnd fires only for gestures that reported deltas. The flag is cleared later, so
        // steps arriving within resetDelay still go to the listener.
        if (topSlideStarted) {
            if (null != scrollListener) {
                scrollListener.onScrollEnd();
                postDelayed(resetRunnable, resetDelay);
            }
        }

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        DebugLog.info("StickyNavLayout torahlog", "onNestedScroll dyConsumed:" + dyConsumed + "|dyUnconsumed:" + dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        // Finger moving up while the top is not fully collapsed, so the layout itself should
        // scroll up first.
        boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;

        // Recorded before the early returns, so the fling check sees every step.
        lastDeltaY = dy;

        if(target == null)
            return;

        // A RecyclerView without a layout manager is left alone; the step is not consumed.
        if (target instanceof RecyclerView && ((RecyclerView) target).getLayoutManager() == null)
            return;

        boolean showTop;

        boolean canScrollVert = false;
        try {
            if (dy > 0)
                canScrollVert = ViewCompat.canScrollVertically(target, 1);
            else
                canScrollVert = ViewCompat.canScrollVertically(target, -1);
        } catch (NullPointerException e) {
            DebugLog.printException(e);
            return;
        }

        // Finger moving down, layout partly collapsed, and the child unable to scroll further
        // toward its top: the layout should scroll back down.
        showTop = dy < 0 && getScrollY() > 0 && !canScrollVert;

        if (DebugLog.isDebugEnabled() && logEnabled)
            DebugLog.debug("StickyNavLayout torahlog", "onNestedPreScroll 当次滑动（正数向上）:" + dy + "\nmTopViewHeight:" + topViewHeight + "\nhiddenTop:" + hiddenTop + "\nshowTop:" + showTop + "\ngetScrollY():" + getScrollY() + "\nhasStartOnTopSlide:" + topSlideStarted);

        // Example: topViewHeight 300, scrollY 100, dy 20 makes hiddenTop true, so the layout moves
        // to 120 and takes all 20. The whole dy is marked consumed even when scrollTo clamps at 0
        // or topViewHeight.
        if (!topSlideStarted && (hiddenTop || showTop)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        } else if(getScrollY() <= 0 && (dy < 0 || topSlideStarted)) {
            notifyScrollDelta(dy);
            consumed[1] = dy;
        }

    }

    private void notifyScrollDelta(int dy) {
        if (null != scrollListener) {
            // The flag is set only when a listener exists, so without one the layout never enters
            // delta mode.
            topSlideStarted = true;
            scrollListener.onScrollDelta(dy);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        DebugLog.warn("StickyNavLayout torahlog", "onNestedFling \nvelocityY:" + velocityY + "\nconsumed:" + consumed);

        // Every post-scroll fling is reported as consumed after it is logged.
        return true;
    }

    // ================防止向下加速数据异常=====================

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {


        // 向上加速 当前速度为正
        // 向下减速 当前速度为负值
        boolean hiddenTop;

        boolean normalData = true;

        // 速度异常 手势反了
        if (((lastDeltaY > 0) && (velocityY < 0)) ||
                (lastDeltaY < 0) && (velocityY > 0)) {
            normalData = false;
            if (DebugLog.isDebugEnabled())
                DebugLog.error("torahlog StickyNavLayout", "onNestedPreFling --- 异常数据 velocityY:" + velocityY + " --- predy:" + lastDeltaY);
            velocityY = -velocityY;
        }

        hiddenTop = velocityY > 0 && getScrollY() < topViewHeight;

        boolean canScrollVert = false;
        if ((!(target instanceof RecyclerView)) || (((RecyclerView) target).getLayoutManager() != null)) {
            try {
                // Despite the name, this is true when the target cannot scroll further toward its
                // top. It stays false for a RecyclerView without a layout manager, or when the
                // check throws.
                canScrollVert = !ViewCompat.canScrollVertically(target, -1);
            } catch (NullPointerException e) {
                DebugLog.printException(e);
            }
        }

        // 向下滑动
        boolean showTop = velocityY < 0 && getScrollY() > 0 && canScrollVert;

        // 日志输出
        if (DebugLog.isDebugEnabled())
            DebugLog.debug("torahlog StickyNavLayout", "onNestedPreFling --- \nY轴加速度:" + velocityY + "\nmTopViewHeight:" + topViewHeight + "\ngetScrollY():" + getScrollY() + "\naction1:" + (hiddenTop) + "\naction2:" + showTop);

        // 如果隐藏引用头部 或 需要恢复引用头部
        if (hiddenTop || showTop) {
            // 如果没开始滑动标题
            if (!topSlideStarted)
                // 由布局自身接管惯性滑动
                flingScroll((int) velocityY / 2);
            // 返回成功
            return true;
            // 没有滑动头部
        } else {
            // 速度异常时消费掉本次惯性滑动
            return !normalData;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        DebugLog.info("StickyNavLayout torahlog", "getNestedScrollAxes");
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    // =======================================================


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.j02);
        stickyView = findViewById(R.id.dt6);
        viewPager = (SwipeViewPage) findViewById(R.id.dsl);
        contentView = findViewById(R.id.erz);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // =========头部高度===============
        if (recommendView != null) {
            // Measures the recommend view separately to keep its height for the content-height
            // calculation.
            measureChild(recommendView, widthMeasureSpec, heightMeasureSpec);
            recommendHeight = recommendView.getMeasuredHeight();

        }

        if (useFixedLayout) {
            // In fixed mode the first and last children are measured with unbounded height, so
            // they take their full content height.
            getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            getChildAt(getChildCount() - 1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            if (footerView != null && recommendView != null) {
                // 如果有header 和 footer 撑开filter到底部;
                footerView.getLayoutParams().height = getMeasuredHeight() - DisplayUtils.getTopBarHeight(KGCommonApplication.getContext());
            }

            // The content fills the space below the top bar and the recommend view: for example,
            // 1920 - 150 - 0 = 1770. Once the top view has scrolled away, the content exactly
            // fills the visible area.
            contentView.getLayoutParams().height = getMeasuredHeight() - DisplayUtils.getTopBarHeight(KGCommonApplication.getContext()) - recommendHeight;

            // The layout's own height is the sum of its parts, which is taller than its window, so
            // it can scroll by up to topViewHeight.
            setMeasuredDimension(getMeasuredWidth(), contentView.getMeasuredHeight() + topView.getMeasuredHeight() + (footerView != null ? footerView.getMeasuredHeight() : 0) + ( (recommendView == null) ? recommendHeight : recommendView.getMeasuredHeight()) );

        } else {
            getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentView.getLayoutParams().height = getMeasuredHeight() - DisplayUtils.getTopBarHeight(KGCommonApplication.getContext()) - recommendHeight;

            setMeasuredDimension(getMeasuredWidth(), contentView.getMeasuredHeight() + topView.getMeasuredHeight() +  ((recommendView == null) ? recommendHeight : recommendView.getMeasuredHeight()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Heights stay frozen during a delta gesture, so topViewHeight does not change while the
        // listener is reacting.
        if (topSlideStarted) {
            return;
        }
        if (recommendView != null) {
            recommendHeight = recommendView.getMeasuredHeight();
        }


        // Example: a top view of 500 with a top bar of 150 lets the layout scroll 350 before the
        // content sticks under the bar.
        topViewHeight = topView.getMeasuredHeight() - DisplayUtils.getTopBarHeight(KGCommonApplication.getContext());

        DebugLog.info("StickyNavLayout torahlog", "onSizeChanged mTopViewHeight:" + topViewHeight);
    }
    //================惯性滑动=======================

    public void flingScroll(int vY) {
        // The fling is bounded to 0..topViewHeight, and a positive velocity collapses the top.
        // invalidate starts the computeScroll loop.
        scroller.fling(0, getScrollY(), 0, vY, 0, 0, 0, topViewHeight);
        invalidate();
    }


    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        DebugLog.debug("StickyNavLayout torahlog", "scrollTo y:" + y);

        if (null != scrollListener) {
            scrollListener.onScrollChanged(x, y);
        }

        // Clamps to 0..topViewHeight, after the listener has already seen the unclamped value.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // Unchanged positions, such as repeated requests clamped at an end, do not call
        // super.scrollTo again.
        if (y != getScrollY()) {
            lastScrollOffset = y;
            super.scrollTo(x, y);
        }

    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current position and invalidates to request the next
        // frame, until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }


    public View getRecommendView() {
        return recommendView;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }
}
