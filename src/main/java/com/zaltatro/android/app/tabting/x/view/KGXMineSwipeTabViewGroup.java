/*
 * A frame that hosts a KGXMineSwipeTabView inside a horizontal scroll container and keeps the
 * selected tab scrolled toward the middle. Tab texts, or string resource ids resolved to text,
 * become TabItems stored here and in the tab view, with matching positions. Page scroll offsets
 * and tab clicks pass through to the tab view and to OnTabSelectedListener. The spacing between
 * items is recomputed lazily: needsLayout is raised when tabs are set, the size changes or a
 * large-screen configuration changes, and it is consumed only once the container has a measured
 * width.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zaltatro.android.app.tabting.x.KGXMineSwipeTabViewScrollContainer;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class KGXMineSwipeTabViewGroup extends FrameLayout implements KGXMineSwipeTabView.OnTabClickListener, SkinAware {

    protected KGXMineSwipeTabViewScrollContainer scrollContainer;
    protected KGXMineSwipeTabView tabView;
    protected int currentIndex;
    protected boolean tabsReady = false;
    /**
     * Stays true until updateItemInterval actually runs, so a recompute requested before
     * measurement survives until the container has a width.
     */
    private boolean needsLayout = false;
    /**
     * Spacing returned by the default computeInterval; it starts at 0.
     */
    private int baseInterval;
    private int itemInterval;
    private List<SwipeTabView.TabItem> tabItems;
    private SwipeTabView.OnTabSelectedListener tabSelectedListener;

    public KGXMineSwipeTabViewGroup(Context context) {
        super(context);
        initViews();
    }

    public KGXMineSwipeTabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KGXMineSwipeTabViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void scrollToStart() {
        if (scrollContainer != null) {
            scrollContainer.scrollTo(0, 0);
        }
    }

    /**
     * Each integer is a string resource id resolved through the context.
     */
    public void setTabArrays(List<Integer> tabArray) {
        if (tabArray == null || tabArray.size() == 0) {
            return;
        }

        List<String> tabTexts = new ArrayList<>();
        for (int resId : tabArray) {
            tabTexts.add(getContext().getString(resId));
        }

        setTabArray(tabTexts);
    }

    /**
     * Every tab value is filled with 0, so the text list alone decides the tabs.
     */
    public void setTabArray(List<? extends CharSequence> tabTextArray) {
        if (CollectionUtils.isEmpty(tabTextArray)) {
            return;
        }
        List<Integer> tabValueList = new ArrayList<>();
        for (int i = 0; i < tabTextArray.size(); i++) {
            tabValueList.add(0);
        }
        setTabsWithValues(tabTextArray, tabValueList);
    }

    /**
     * Builds a local TabItem list with the same positions as the tab view's, used later to check
     * indices in selectTab.
     */
    public void setTabsWithValues(List<? extends CharSequence> tabTextArray, List<Integer> tabValueList) {
        if (CollectionUtils.isEmpty(tabTextArray) || CollectionUtils.isEmpty(tabValueList) || tabTextArray.size() != tabValueList.size()) {
            return;
        }
        this.tabItems = new ArrayList<>();
        for (int i = 0; i < tabTextArray.size(); i++) {
            tabItems.add(new SwipeTabView.TabItem(i, tabTextArray.get(i), tabValueList.get(i)));
        }
        tabView.setTabs(tabTextArray, tabValueList);
        needsLayout = true;
        updateItemInterval();
    }

    /**
     * Out-of-range indices and calls before any tabs are set are ignored. tabOnly marks the title
     * without the base setCurrentItem call; both paths scroll the container.
     */
    public void selectTab(int index, boolean tabOnly) {
        if (this.tabItems == null) {
            return;
        }
        if (index < 0 || index >= this.tabItems.size()) {
            return;
        }
        if (tabOnly) {
            selectTabOnly(index);
        } else {
            selectTabItem(tabItems.get(index));
        }
    }

    public void onTabScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void setTabSelectedListener(SwipeTabView.OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * The inflated layout must contain tab_view_container and tab_view of these exact types, or
     * the casts throw. The scroll start offset uses the same dimension as the tab view's start
     * margin.
     */
    private void initViews() {
        baseInterval = 0;
        itemInterval = baseInterval;
        LayoutInflater.from(getContext()).inflate(R.layout.kg_x_mine_tab_view_group_layout, this);
        scrollContainer = (KGXMineSwipeTabViewScrollContainer) findViewById(R.id.tab_view_container);
        scrollContainer.setStartOffset(getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin));
        scrollContainer.setKeepSelectItemMiddle(true);

        tabView = (KGXMineSwipeTabView) findViewById(R.id.tab_view);
        tabView.setWrapWidth(true);
        tabView.setItemInterval(itemInterval);
        tabView.setOnTabClickListener(this);
    }

    /**
     * The order of the guards matters: needsLayout is cleared only after the width check passes,
     * so an early call before measurement does not lose the request.
     */
    private void updateItemInterval() {
        if (tabItems == null || tabItems.isEmpty()) {
            return;
        }

        if (scrollContainer.getMeasuredWidth() == 0) {
            return;
        }

        if (!needsLayout) {
            return;
        }
        needsLayout = false;

        // Pushed to the tab view only on change, because setItemInterval re-applies margins and
        // requests layout.
        int itemInterval = computeInterval(tabItems);
        if (this.itemInterval != itemInterval) {
            this.itemInterval = itemInterval;
            this.tabView.setItemInterval(this.itemInterval);
        }

        int scrollViewWidth = scrollContainer.getMeasuredWidth();
        int selectedIndex = currentIndex;
    }

    private void selectTabItem(SwipeTabView.TabItem item) {
        tabView.setCurrentItem(item.position);
        scrollToTab(item.position);
    }

    private void selectTabOnly(int index) {
        tabView.setCurrentItemOnly(index);
        scrollToTab(index);
    }

    /**
     * Posted so the scroll runs after pending layout, when tab positions and widths are known.
     */
    public void scrollToTab(final int tabIndex) {
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.scrollToTab(tabView, tabIndex, true);
            }
        });
    }

    protected void notifyTabSelected(SwipeTabView.TabItem item) {
        if (item == null) {
            return;
        }
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(item.position);
        }
    }

    /**
     * Hook for subclasses. The default returns baseInterval, so tabs have no spacing unless it is
     * overridden.
     */
    protected int computeInterval(List<SwipeTabView.TabItem> tabItems) {
        return baseInterval;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //宽度发生变化时起作用
        needsLayout = true;
        updateItemInterval();
    }

    @Override
    public void updateSkin() {
        if (tabView != null) {
            tabView.updateSkin();
        }
    }

    /**
     * Clicks only notify the listener; the scroll and the pager are left to the caller.
     */
    @Override
    public void onTabClick(SwipeTabView.TabItem tab) {
        notifyTabSelected(tab);
    }

    public KGXMineSwipeTabView getTabView() {
        return tabView;
    }

    /**
     * Only on large screens are the tabs rebuilt and the interval recomputed after a configuration
     * change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tabView != null && DisplayUtils.isLargeScreen()) {
            tabView.refreshTabs();
            needsLayout = true;
            updateItemInterval();
            requestLayout();
            invalidate();
        }
    }
}
