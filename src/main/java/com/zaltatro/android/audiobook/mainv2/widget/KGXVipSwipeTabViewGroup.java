/*
 * Wraps a KGXVipSwipeTabView inside a KGXMineSwipeTabViewScrollContainer, both inflated from one
 * layout. setTabArray, or setTabArrays with string resource ids, builds the TabItem list, passes
 * the texts to the tab view and marks the spacing as pending. Spacing is computed once the
 * container has a measured width, either immediately or later in onSizeChanged. Tab clicks come
 * back through onTabClick and reach the OnTabSelectedListener as an index, and skin updates are
 * forwarded to the tab view.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zaltatro.android.app.tabting.x.KGXMineSwipeTabViewScrollContainer;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.ktv.framework.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class KGXVipSwipeTabViewGroup extends FrameLayout implements KGXVipSwipeTabView.OnTabClickListener, SkinAware {

    protected KGXVipSwipeTabView tabView;
    protected KGXMineSwipeTabViewScrollContainer scrollContainer;

    protected int selectedIndex;
    protected boolean selectionEnabled = false;

    private int defaultSpacing;
    private int itemSpacing;

    private List<SwipeTabView.TabItem> tabItems;
    private SwipeTabView.OnTabSelectedListener tabSelectedListener;

    private boolean layoutPending = false;

    public KGXVipSwipeTabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KGXVipSwipeTabViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 绘制选项卡文本，代替 {@link KGXVipSwipeTabViewGroup#setTabArray(List)}
     *
     * @param arrTabStrId 选项卡文本ID
     */
    public void setTabArrays(List<Integer> arrTabStrId) {
        // A null or empty list is ignored, and the current tabs stay in place.
        if (arrTabStrId == null || arrTabStrId.size() == 0) {
            return;
        }

        List<CharSequence> list = new ArrayList<CharSequence>();
        for (int id : arrTabStrId) {
            // Each id is resolved with getString, so every entry must be a string resource.
            list.add(getContext().getString(id));
        }
        setTabArray(list);
    }

    /**
     * 绘制选项卡文本
     *
     * @param arrTabStr 选项卡文本
     */
    public void setTabArray(List<? extends CharSequence> arrTabStr) {
        // An empty list is ignored, so tabItems keeps its previous contents.
        if (ListUtils.isEmpty(arrTabStr)) {
            return;
        }

        tabItems = new ArrayList<SwipeTabView.TabItem>();
        for (int i = 0; i < arrTabStr.size(); i++) {
            // Items are indexed 0 to n-1 in list order.
            tabItems.add(new SwipeTabView.TabItem(i, arrTabStr.get(i)));
        }

        tabView.setTabArray(arrTabStr);
        // The flag is set before the spacing update. If the container is not measured yet, it
        // stays true so that onSizeChanged can finish the job.
        layoutPending = true;
        updateItemSpacing();
    }

    public void setTabSelectedListener(SwipeTabView.OnTabSelectedListener l) {
        tabSelectedListener = l;
    }

    private void initViews() {
        defaultSpacing = 0;
        itemSpacing = defaultSpacing;
        LayoutInflater.from(getContext()).inflate(R.layout.kg_audio_vip_tab_group_item, this);
        scrollContainer = findViewById(com.zaltatro.android.remix.R.id.gn8);
        // Uses the same dimension as the tab view's start margin, so the scroll offset lines up
        // with the first tab.
        scrollContainer.setStartOffset(getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.a6c));
        scrollContainer.setKeepSelectItemMiddle(true);
        tabView = findViewById(com.zaltatro.android.remix.R.id.dt6);
        // Spacing 0 is applied before any tabs exist.
        tabView.setItemInterval(itemSpacing);
        tabView.setTabIndicatorColor(Color.parseColor("#26EBD2A4"));
        tabView.setOnTabClickListener(this);
    }

    private void updateItemSpacing() {
        if (tabItems == null || tabItems.isEmpty()) {
            return;
        }
        // A measured width of 0 means the container has not been laid out yet, so the update waits
        // for onSizeChanged.
        if (scrollContainer.getMeasuredWidth() == 0) {
            return;
        }
        if (!layoutPending) {
            return;
        }
        // Cleared before computing, so each setTabArray leads to at most one recompute.
        layoutPending = false;
        // The base rule returns defaultSpacing, which is 0. The tab view is touched only when the
        // value changes, which avoids a needless relayout.
        int newSpacing = computeItemSpacing(tabItems);
        if (itemSpacing != newSpacing) {
            itemSpacing = newSpacing;
            tabView.setItemInterval(itemSpacing);
        }
        scrollContainer.getMeasuredWidth();
    }

    protected void notifyTabSelected(SwipeTabView.TabItem item) {
        if (item == null) {
            return;
        }
        if (tabSelectedListener != null) {
            // Only the item's index is reported, not the item itself.
            tabSelectedListener.onTabSelected(item.index);
        }
    }

    protected int computeItemSpacing(List<SwipeTabView.TabItem> tabItems) {
        return defaultSpacing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs the update that setTabArray deferred, if the container now has a width.
        super.onSizeChanged(w, h, oldw, oldh);
        updateItemSpacing();
    }

    @Override
    public void updateSkin() {
        if (tabView != null) {
            tabView.updateSkin();
        }
    }

    @Override
    public void onTabClick(SwipeTabView.TabItem tabItem) {
        notifyTabSelected(tabItem);
    }

    public KGXVipSwipeTabView getTabView() {
        return tabView;
    }
}
