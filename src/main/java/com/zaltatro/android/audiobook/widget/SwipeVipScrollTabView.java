/*
 * A horizontal scroll view holding one swipeable tab strip. It keeps the selected tab in view and
 * widens the tabs when together they are narrower than the view. setCurrentItem records the wanted
 * tab, and the strip's layout callback then scrolls to it, jumping the first time and animating
 * after that. Touch handling decides when the parent may take a gesture. With disallowIntercept
 * off, the parent gets it only at a scroll edge. With it on, a drag that turns horizontal stays
 * here.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaltatro.android.audiobook.mainv2.widget.RadioVipSwipeTabView;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

public class SwipeVipScrollTabView extends HorizontalScrollView implements SkinAware {
    private RadioVipSwipeTabView tabView;
    private int tabLength = 0;
    private boolean autoSetBackground = false;
    private boolean forbiddenSetBackground = false;
    private int currentItem = -1;
    private boolean isInitialScroll = true;

    /**
     * A pending selection is applied only after a layout that changed size and gave the strip a
     * width, because item positions come from child widths that are zero before layout. Resetting
     * currentItem to -1 stops later layouts from scrolling again.
     */
    SwipeMonitorLayoutTabView.OnLayoutChangeListener layoutChangeListener = new SwipeMonitorLayoutTabView.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(boolean changed, int left, int top, int right, int bottom) {
            if (changed && currentItem >= 0 && tabView.getWidth() > 0) {
                if (isInitialScroll) scrollToItem(currentItem);
                else
                    smoothScrollToItem(currentItem);

                //reset
                currentItem = -1;
            }
            adjustTabWidths();
        }
    };

    private int unusedTabWidth = 0;
    /**
     * Stays 0 until the first adjustment that finds a width. Once it is positive, canAdjustTabs
     * blocks any further widening, even if the tabs change later.
     */
    private int cachedTabsTotalWidth = 0;

    private int touchSlop;
    private float touchStartX;

    // 分发touch事件控制
    private boolean disallowIntercept = false;
    private int touchDownX;
    private int touchDownY;
    private boolean isHorizontalDrag;

    /**
     * Fallback width for the scroll math before this view has been laid out.
     */
    private int screenWidth = DisplayUtil.getScreenWidth(getContext());

    public SwipeVipScrollTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        readAttributes(context, attrs);

        // A third of the platform's paging slop, so a small horizontal move at a scroll edge is
        // enough to hand the gesture to the parent.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context)) / 3;

        // Must run after readAttributes, because the new strip copies the two background flags
        // read there.
        initTabView();
    }

    public SwipeVipScrollTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeScrollTabView);
        if (a == null) return;
        autoSetBackground = a.getBoolean(0, false);
        forbiddenSetBackground = a.getBoolean(1, false);
        a.recycle();
    }

    private void initTabView() {
        tabView = new RadioVipSwipeTabView(getContext());
        tabView.setId(com.zaltatro.android.remix.R.id.dt6);
        tabView.setAutoSetBg(autoSetBackground);
        tabView.setForbiddenSetBackground(forbiddenSetBackground);
        tabView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabView.setBackgroundColor(0x00000000);
        tabView.setLayoutChangeListener(layoutChangeListener);
        addView(tabView);
    }

    /**
     * A replacement strip gets the layout listener and the current skin. It does not get the
     * background flags from the XML attributes.
     */
    public void setCustomTabView(RadioVipSwipeTabView _tabView) {
        removeView(tabView);
        tabView = _tabView;
        tabView.setLayoutChangeListener(layoutChangeListener);
        addView(_tabView);
        updateSkin();
    }

    private void adjustTabWidths() {
        if (!canAdjustTabs()) {
            return;
        }

        cachedTabsTotalWidth = computeTabsTotalWidth();
        int tabContainerWidth = getWidth();
        int tabCount = tabView.getItemCount();

        int lastTabWidth = getItemWidth(tabCount - 1);

        if (cachedTabsTotalWidth == 0 || tabContainerWidth == 0 || tabCount < 2) {
            return;
        }

        // Padding is added only when all the tabs together are narrower than this view. A wider
        // strip simply scrolls.
        if (tabContainerWidth > cachedTabsTotalWidth) {
            int tabPadding = computeTabPadding(cachedTabsTotalWidth, lastTabWidth);
            for (int tabNo = 0; tabNo < tabView.getItemCount(); tabNo++) {
                View tabView = this.tabView.getTabContent().getChildAt(tabNo);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = tabView.getWidth() + tabPadding * 2;
                tabView.setLayoutParams(params);
            }
        }
    }

    private boolean canAdjustTabs() {
        int tabCount = tabView.getItemCount();
        return tabView.isReady() && tabCount >= 2 && cachedTabsTotalWidth <= 0;
    }

    private int computeTabsTotalWidth() {
        int totalWidth = 0;
        for (int i = 0; i < tabView.getItemCount(); i++) {
            totalWidth += getItemWidth(i);
        }
        return totalWidth;
    }

    /**
     * Spreads the width left over, after all tabs and half of the last one, across 2n - 1
     * half-paddings. This leaves the last tab's midpoint near the right edge. Example: a
     * 1000-pixel view with four 200-pixel tabs gives 1000 - 100 - 600 = 300, and 300 / 7 = 42.
     * Each tab grows to 284, so the last one starts at 852 and its midpoint sits at 994.
     */
    private int computeTabPadding(int totalWidth, int lastTabWidth) {
        int tabCount = tabView.getItemCount();
        int leftoverWidth = getWidth() - lastTabWidth / 2 - (totalWidth - lastTabWidth);
        return leftoverWidth / (tabCount * 2 - 1);
    }

    public SwipeTabView getSwipeTabView() {
        return tabView;
    }

    public void setTabLength(int length) {
        tabLength = length;
    }

    /**
     * Scrolls at once only if the tab already has a width. Either way currentItem stays set, so
     * the next layout that changes size scrolls to the tab again.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        if (getItemWidth(item) > 0) {
            smoothScrollToItem(item);
        }
    }

    /**
     * x is the distance that centres the tab. It is negated when the tab's right edge already lies
     * within the container width. Example: in a 1000-pixel container, a tab at left 1200 with
     * width 200 ends past 1000, so x = |1200 - 400| = 800 and the tab lands at 400, centred.
     */
    public void smoothScrollToItem(int item) {
        final boolean nearRight = hasSpaceAfterItem(item);
        final int distance = computeCenterOffset(item);
        final int x = nearRight ? -distance : distance;
        smoothScrollTo(x, 0);
        isInitialScroll = false;
    }

    /**
     * Same position rule as smoothScrollToItem, without animation. Both clear isInitialScroll, so
     * any later pending selection animates.
     */
    public void scrollToItem(int item) {
        final boolean nearRight = hasSpaceAfterItem(item);
        final int distance = computeCenterOffset(item);
        final int x = nearRight ? -distance : distance;
        scrollTo(x, 0);
        isInitialScroll = false;
    }

    private boolean hasSpaceAfterItem(int item) {
        final int right = getItemLeft(item) + getItemWidth(item);
        return getContainerWidth() - right > 0;
    }

    private int getContainerWidth() {
        return getWidth() > 0 ? getWidth() : screenWidth;
    }

    private int computeCenterOffset(int item) {
        final int tabWidth = getItemWidth(item);
        final int leftFromCenter = (getContainerWidth() - tabWidth) / 2;
        final int leftFromStart = getItemLeft(item);
        final int left = Math.abs(leftFromStart - leftFromCenter);
        return left;
    }

    int getItemWidth(int item) {
        return getSwipeTabView().getItemView(item).getWidth();
    }

    /**
     * Sums the widths of all earlier tabs, so it treats the tabs as sitting edge to edge with no
     * margins between them.
     */
    int getItemLeft(int item) {
        int itemLeft = 0;
        for (int i = 0; i < item; i++) {
            itemLeft += getItemWidth(i);
        }
        return itemLeft;
    }

    @Override
    public void updateSkin() {
        tabView.updateSkin();
    }

    public void setDisallowIntercept(boolean disallow) {
        disallowIntercept = disallow;
    }

    /**
     * Active only while disallowIntercept is on. Down always blocks the parent. During a move,
     * once the horizontal offset beats the vertical one, the gesture is locked horizontal and the
     * parent stays blocked; otherwise the parent may take it. Up and cancel clear the lock.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!disallowIntercept) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int xOffset = (int) event.getX() - touchDownX;
                int yOffset = (int) event.getY() - touchDownY;
                // Float division: horizontal movement with no vertical movement gives infinity,
                // which locks the gesture horizontal. No movement at all gives NaN, which fails
                // the test and falls through to the zero-offset check below.
                float xAndY = Math.abs(xOffset * 1.0f) / Math.abs(yOffset);
                // x方向移动距离大于y方向，锁定为水平滚动
                if (xAndY > 1f && !isHorizontalDrag) {
                    isHorizontalDrag = true;
                }
                if (isHorizontalDrag || (Math.abs(xOffset) == 0 && Math.abs(yOffset) == 0)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!disallowIntercept) {
            return interceptHorizontalTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Used while disallowIntercept is off. Down blocks the parent. A move past the slop toward an
     * edge the strip cannot scroll past releases the parent, so a rightward drag at scroll 0 goes
     * to the parent. Up and cancel always release.
     */
    public boolean interceptHorizontalTouch(MotionEvent event) {

        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = x - touchStartX;

                if (dx > touchSlop && !canScrollLeft()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (dx < -touchSlop && !canScrollRight()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * True while the scroll offset is below the strip width minus the visible width, meaning there
     * is more content past the right edge.
     */
    private boolean canScrollRight() {
        int visibleWidth = getWidth();
        int scrollOffset = getScrollX();
        int maxScrollOffset = tabView.getWidth() - visibleWidth;
        return scrollOffset < maxScrollOffset;
    }

    private boolean canScrollLeft() {
        return getScrollX() > 0;
    }
}
