/*
 * Vertical nested-scroll parent that scrolls itself between 0 and topViewHeight to hide or reveal
 * the top view before its scrolling child gets the movement. When it is already at the top and the
 * user keeps pulling down, it stops scrolling and passes the raw drag to ScrollListener.onFling.
 * It marks this "top slide" with topSlideStarted until resetRunnable clears it after the gesture
 * ends. onMeasure makes the total height exceed the screen, so that scrolling by topViewHeight
 * leaves the content filling the area below the status bar. An OverScroller drives scrollToContent
 * and flingContent through computeScroll, and every scroll passes through the clamping scrollTo.
 */
package com.zaltatro.android.userCenter.newest.view;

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

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private View topView;
    private View recommendView;
    private View extraView;
    private View contentView;
    private SwipeViewPage swipePage;
    private View tabHeader;

    /**
     * Maximum scroll offset, set in onSizeChanged as the top view's height minus the status bar
     * height.
     */
    private int topViewHeight;
    private int recommendHeight;

    private OverScroller scroller;
    private int touchSlop;
    private int maxFlingVelocity, minFlingVelocity;
    private boolean scrollDisabled;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Extra switch for log(); lines are written only when DebugLog is also enabled.
     */
    boolean logEnabled = true;

    private void log(String msg) {
        if (DebugLog.isEnabled() && logEnabled)
            DebugLog.info("StickyNavLayout devlog", msg);
    }

    /**
     * 为 true 时，滑动交给 scrollListener 处理；停止滑动后经过 resetTime 才恢复为 false
     */
    boolean topSlideStarted = false;

    /**
     * Delay in milliseconds, passed to postDelayed, before topSlideStarted returns to false after
     * a top slide ends.
     */
    public void setResetTime(int time) {
        this.resetTime = time;
    }

    private int resetTime = 300;

    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            topSlideStarted = false;
        }
    };

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (DebugLog.isEnabled())
            DebugLog.info("StickyNavLayout devlog", "onStartNestedScroll:" + nestedScrollAxes);
        // While disabled, no new nested scroll is accepted; a scroll already in progress is not
        // affected.
        if (scrollDisabled)
            return false;
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        DebugLog.debug("StickyNavLayout devlog", "onNestedScrollAccepted:" + nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        DebugLog.debug("StickyNavLayout devlog", "onStopNestedScroll");
        // topSlideStarted can only be true when a listener was set, since startTopFling sets it
        // only then. The reset is delayed by resetTime rather than done at once.
        if (topSlideStarted) {
            if (scrollListener != null) {
                scrollListener.onRecommendRemoved();
                postDelayed(resetRunnable, resetTime);
            }
        }
        if (scrollListener != null)
            scrollListener.onScrollReset();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        DebugLog.debug("StickyNavLayout devlog", "onNestedScroll dyConsumed:" + dyConsumed + "|dyUnconsumed:" + dyUnconsumed);

    }

    /**
     * Sign of the last pre-scroll delta, used by onNestedPreFling to spot a fling velocity
     * pointing the opposite way.
     */
    private int lastDy;

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy > 0 is the finger moving up. action1 means hide the top view: the parent takes the
        // scroll while any of the top view is still shown.
        boolean action1 = dy > 0 && getScrollY() < topViewHeight;
        lastDy = dy;
        if (scrollListener != null) {
            scrollListener.onPreScroll();
        }
        // Both early returns leave consumed untouched, so the child gets the whole scroll.
        if (target == null) {//修正 target 为空可能造成的 crash
            return;
        }
        if (target instanceof RecyclerView
                && ((RecyclerView) target).getLayoutManager() == null)
            return;
        boolean canScrollUp;
        try {
            // The direction checked follows dy. For dy < 0 the value means the target can still
            // scroll toward its top.
            canScrollUp = dy > 0 ?
                    ViewCompat.canScrollVertically(target, 1) : ViewCompat.canScrollVertically(target, -1);
        } catch (NullPointerException e) {
            DebugLog.printException(e);
            return;
        }
        // action2 means reveal the top view: the finger moves down, the parent is scrolled, and
        // the child is already at its top.
        boolean action2 = dy < 0 && getScrollY() > 0 && !canScrollUp;//topView need be shown, and target can't scroll up
        if (DebugLog.isEnabled()) {
            log("onNestedPreScroll " +
                    "当次滑动（正数向上）:" + dy + "\n" +
                    "mTopViewHeight:" + topViewHeight + "\n" +
                    "hiddenTop:" + action1 + "\n" +
                    "showTop:" + action2 + "\n" +
                    "getScrollY():" + getScrollY() + "\n" +
                    "hasStartOnTopSlide:" + topSlideStarted);

        }
        // The parent takes the full dy even when scrollTo clamps it. For example, with
        // topViewHeight 440 and scrollY 430, dy 30 only moves 10, yet the child gets nothing. At
        // scrollY 0, pulling down with dy -20 skips this branch.
        if (!topSlideStarted && (action1 || action2)) {//topSlide 还没开始
            scrollBy(0, dy);
            consumed[1] = dy;
        } else if (getScrollY() <= 0 && (dy < 0 || topSlideStarted)) {
            startTopFling(dy);
            consumed[1] = dy;
        }
    }

    /**
     * Without a listener nothing happens and no top slide starts.
     */
    private void startTopFling(int velocityY) {
        if (scrollListener != null) {
            topSlideStarted = true;
            scrollListener.onFling(velocityY);
        }

    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        DebugLog.warn("StickyNavLayout devlog", "onNestedFling \n" +
                "velocityY:" + velocityY + "\n" +
                "consumed:" + consumed);
        // Returning true claims every fling the child did not consume.
        boolean result = true;
        return result;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean result;
        boolean bugScroll = true;
        // A velocity whose sign disagrees with the last drag is flipped. bugScroll becomes false,
        // which makes the method return true even when neither action applies, so the child does
        // not fling. For example, lastDy 25 with velocityY -3000 becomes 3000.
        if ((lastDy > 0 && velocityY < 0) || (lastDy < 0 && velocityY > 0)) {
            if (DebugLog.isEnabled())
                DebugLog.error("devlog StickyNavLayout", "onNestedPreFling --- 异常数据 velocityY:" + velocityY + " --- predy:" + lastDy);
            velocityY = -velocityY;
            bugScroll = false;
        }
        boolean action1 = velocityY > 0 && getScrollY() < topViewHeight;
        boolean canScrollUp;
        if (target instanceof RecyclerView && ((RecyclerView) target).getLayoutManager() == null) {
            canScrollUp = false;
        } else {
            try {
                // Here canScrollUp is true when the target can no longer scroll toward its top.
                canScrollUp = !ViewCompat.canScrollVertically(target, -1);
            } catch (NullPointerException e) {
                DebugLog.printException(e);
                canScrollUp = false;
            }
        }
        boolean action2 = velocityY < 0 && getScrollY() > 0 && canScrollUp;
        if (DebugLog.isEnabled()) {
            DebugLog.info("devlog StickyNavLayout", "onNestedPreFling --- \n" +
                    "Y轴加速度:" + velocityY + "\n" +
                    "mTopViewHeight:" + topViewHeight + "\n" +
                    "getScrollY():" + getScrollY() + "\n" +
                    "action1:" + action1 + "\n" +
                    "action2:" + action2);

        }
        // The parent flings itself at half speed, truncated to int: 3000 becomes 1500. It returns
        // true so the child does not fling. During a top slide the parent does not fling, but the
        // fling is still claimed.
        if (action1 || action2) {
            if (!topSlideStarted)
                flingContent((int) velocityY / 2);
            result = true;
        } else {
            result = !bugScroll;
        }
        return result;
    }

    @Override
    public int getNestedScrollAxes() {
        DebugLog.debug("StickyNavLayout devlog", "getNestedScrollAxes");
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // topView and contentView are used without null checks in onMeasure and onSizeChanged, so
        // these ids must exist. recommendView and extraView come only from their setters.
        topView = findViewById(R.id.ihl);
        tabHeader = findViewById(R.id.dt6);
        swipePage = (SwipeViewPage) findViewById(R.id.dsl);
        contentView = findViewById(R.id.ihm);
    }

    /**
     * Set through setExtraView. In this mode the last child and extraView are also sized.
     */
    boolean fillScreenMode = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // recommendHeight is refreshed here and in onSizeChanged, and it is subtracted from the
        // content height below.
        if (recommendView != null) {
            measureChild(recommendView, widthMeasureSpec, heightMeasureSpec);
            recommendHeight = recommendView.getMeasuredHeight();
        }
        // The first child, and in this mode also the last child, is remeasured with an unspecified
        // height, so it reports its full height.
        if (fillScreenMode) {
            getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            getChildAt(getChildCount() - 1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (extraView != null && recommendView != null) {
                // extraView gets the layout height minus the status bar only when a recommend view
                // is also present.
                extraView.getLayoutParams().height = getMeasuredHeight() - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            }
            // Makes content fill the screen below the status bar and the recommend view. For
            // example, 1920 - 60 - 200 gives 1660. The new value applies on the next pass; the sum
            // below uses the current measured height.
            contentView.getLayoutParams().height = getMeasuredHeight()
                    - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext()) - recommendHeight;
            int measureWidth = getMeasuredWidth();
            // The total exceeds the layout's own height. For example, top 500 + content 1660 +
            // recommend 200 gives 2360, leaving room to scroll the top away. With no recommend
            // view it adds 0, because removeRecommendView zeroes recommendHeight.
            int measureHeight = topView.getMeasuredHeight() +
                    contentView.getMeasuredHeight() + (extraView == null ? 0 : extraView.getMeasuredHeight()) +
                    (recommendView == null ? recommendHeight : recommendView.getMeasuredHeight());
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentView.getLayoutParams().height = getMeasuredHeight()
                    - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext()) - recommendHeight;
            int measureWidth = getMeasuredWidth();
            int measureHeight = topView.getMeasuredHeight() + contentView.getMeasuredHeight()
                    + (recommendView == null ? recommendHeight : recommendView.getMeasuredHeight());
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

    /**
     * Only stores the view and the mode and redraws. The new mode takes effect when the layout is
     * next measured.
     */
    public void setExtraView(View extraView, boolean needFullScreen) {
        this.extraView = extraView;
        this.fillScreenMode = needFullScreen;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroll range is frozen during a top slide so it does not change in the middle of a
        // gesture.
        if (topSlideStarted)
            return;
        if (recommendView != null) {
            recommendHeight = recommendView.getMeasuredHeight();
        }
        // A status-bar-high strip of the top view stays visible at full scroll. For example, 500 -
        // 60 gives a range of 0 to 440.
        topViewHeight = topView.getMeasuredHeight() - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        DebugLog.debug("StickyNavLayout devlog", "onSizeChanged" +
                " mTopViewHeight:" + topViewHeight);
    }

    public void resetScroll() {
        // Goes through the overridden scrollTo, so the listener is told of the reset.
        scrollTo(0, 0);
        invalidate();
    }

    /** Scrolls the top view away, so the content starts at the top; computeScroll applies the frames. */
    public void scrollToContent() {
        // The distance is what remains to the maximum. For example, scrollY 100 with topViewHeight
        // 440 scrolls 340.
        scroller.startScroll(0, getScrollY(), 0, topViewHeight - getScrollY());
        invalidate();
    }

    /**
     * Positive velocity scrolls toward hiding the top view. The fling is bounded to
     * 0..topViewHeight and animated by computeScroll.
     */
    public void flingContent(int velocityY) {
        scroller.fling(0, getScrollY(),
                0, velocityY,
                0, 0,
                0, topViewHeight);
        invalidate();
    }

    private float lastScrollY;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * onFling receives raw drag deltas during a top slide, not a fling velocity. onScrolled gets
     * every requested position before clamping. onScrollReset follows every nested scroll stop.
     * onRecommendRemoved follows the end of a top slide. onPreScroll is called on every
     * pre-scroll.
     */
    public interface ScrollListener {
        void onFling(int velocityY);

        void onScrolled(int x, int y);

        void onScrollReset();

        void onRecommendRemoved();

        void onPreScroll();
    }

    ScrollListener scrollListener;

    public void setDisableScroll(boolean disable) {
        this.scrollDisabled = disable;
    }

    /**
     * Every scroll path, including scrollBy and the OverScroller, ends here. For example, y -50
     * reaches the listener as -50 but is applied as 0, and y 500 with a range of 440 is applied as
     * 440.
     */
    @Override
    public void scrollTo(int x, int y) {
        DebugLog.info("StickyNavLayout devlog", "scrollTo y:" + y);
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y);
        }
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // Skips the super call when the clamped position is unchanged.
        if (y != getScrollY()) {
            lastScrollY = y;
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the scroller by one frame and keeps invalidating until the scroll or fling
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * The view is added at the given child index. Its height is read on the next measure.
     */
    public void setRecommendView(View recommendView, int index) {
        this.recommendView = recommendView;
        addView(recommendView, index);
    }

    public View getRecommendView() {
        return recommendView;
    }

    /**
     * Zeroing recommendHeight removes its share from the content height and the total height on
     * the next measure.
     */
    public void removeRecommendView() {
        if (recommendView != null) {
            removeView(recommendView);
            recommendView = null;
            recommendHeight = 0;
        }
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }
}
