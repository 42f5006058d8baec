/*
 * Tab strip that turns on the income tag, uses its own item layout and end margin, and sizes tab
 * items from how many labels fit across the available width. Each tab click is first handled by
 * the parent and then passed to an optional TabSelectedListener, which can veto the selection. If
 * the selection is not vetoed, an optional ScrollTopCallback also fires.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.swipeTab.SwipeTabView;

import java.util.List;

public class KGXRecSwipeTabViewGroup extends KGXFlexiblePopupSwipeTabViewGroup {

    private ScrollTopCallback scrollTopCallback;
    private TabSelectedListener tabSelectedListener;

    public KGXRecSwipeTabViewGroup(Context context) {
        super(context);
        // Every constructor sets showIncomeTag, which makes calculateTabItemWidth take the branch
        // that subtracts the next unplaced label's width.
        showIncomeTag = true;
    }

    public KGXRecSwipeTabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        showIncomeTag = true;
    }

    public KGXRecSwipeTabViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showIncomeTag = true;
    }

    public void setScrollTopCallback(ScrollTopCallback scrollTopCallback) {
        this.scrollTopCallback = scrollTopCallback;
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    @Override
    protected int getTabViewItemViewResId() {
        return R.layout.kg_x_rec_swipe_tabview_item_new;
    }

    @Override
    protected void onTabItemClick(SwipeTabView.TabItem item) {
        super.onTabItemClick(item);
        // Without a listener shouldIntercept stays false, so scroll-to-top always runs. With one,
        // the same veto flag is passed inverted as canBeSelected and also suppresses the scroll.
        boolean shouldIntercept = false;
        if (tabSelectedListener != null) {
            shouldIntercept = tabSelectedListener.shouldInterceptTab(item.index);
            tabSelectedListener.onTabSelected(item.index, !shouldIntercept);
        }

        if (scrollTopCallback != null && !shouldIntercept) {
            scrollTopCallback.onScrollToTop();
        }
    }

    @Override
    protected int calculateTabItemWidth(List<SwipeTabView.TabItem> labelList) {
        // A null or empty list gets the parent's width unchanged.
        if (labelList == null || labelList.isEmpty()) {
            return super.calculateTabItemWidth(labelList);
        }

        // The available width is the measured width of songItemContent minus both margins, so it
        // depends on that view already having been measured.
        int totalWidth = songItemContent.getMeasuredWidth() - startMargin - getEndMargin();
        songNameView.setTabItems(labelList);
        // The text size is set here so that the measureText calls below measure labels at that
        // size.
        incomeTagView.setTextSize(bottomLimitedFreeIcon);

        int i = 0;
        int nextIndex = 0;
        // Each label costs icon intrinsic width + text width + bottomFlagIcon. On exit, i is the
        // count that fit; nextIndex equals i, the index of the first label that was not placed.
        for (; i < labelList.size() && i < 5.0f; i = nextIndex) {
            int icoWidth = 0;
            if (labelList.get(i).iconResId != 0) {
                Drawable drawable = getResources().getDrawable(labelList.get(i).iconResId);
                if (drawable != null) {
                    icoWidth = drawable.getIntrinsicWidth();
                }
            }
            int labelWidth = labelList.get(i).title == null ? 0 : (int) incomeTagView.measureText(labelList.get(i).title.toString());
            if (totalWidth < (icoWidth + labelWidth + bottomFlagIcon)) {
                nextIndex = i;
                break;
            }
            totalWidth -= (icoWidth + labelWidth + bottomFlagIcon);
            nextIndex = i + 1;
        }

        int width;
        // Example: 300 px available and three 80 px labels fit, leaving 60 and i = 3. If no fourth
        // label exists, width = 60 / 3 = 20. If a fourth 80 px label exists, width = |60 - 80| / 3
        // = 6.
        if (!showIncomeTag || nextIndex > labelList.size() - 1) {
            // 剩余宽度按已排下的标签数平分
            width = i != 0 ? totalWidth / i : 0;
        } else {
            // 剩余宽度与下一个标签宽度之差按已排下的标签数平分
            int icoWidth = 0;
            if (labelList.get(nextIndex).iconResId != 0) {
                Drawable drawable = getResources().getDrawable(labelList.get(nextIndex).iconResId);
                if (drawable != null) {
                    icoWidth = drawable.getIntrinsicWidth();
                }
            }
            int labelWidth = labelList.get(nextIndex).title == null ? 0 : (int) incomeTagView.measureText(labelList.get(nextIndex).title.toString());
            totalWidth = Math.abs(totalWidth - (icoWidth + labelWidth + bottomFlagIcon));
            width = (int) (totalWidth * 1.0f / i);
        }

        // When no label fit (i == 0), the computed width is discarded and the parent's value is
        // returned. Otherwise the parent's value caps the result.
        if (i != 0) {
            return Math.min(width, super.calculateTabItemWidth(labelList));
        }

        return super.calculateTabItemWidth(labelList);
    }

    /**
     * This call does nothing if songItemContent has not been created.
     */
    public void setKeepSelectedItemMiddle(boolean keepSelectedItemMiddle) {
        if (songItemContent != null) {
            songItemContent.setKeepSelectItemMiddle(keepSelectedItemMiddle);
        }
    }

    @Override
    protected int getEndMargin() {
        // The end margin reads the same dimension that SwipeTabPopup uses as its list's left
        // padding.
        return getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin);
    }

    public interface ScrollTopCallback {
        void onScrollToTop();
    }

    /**
     * For each click, shouldInterceptTab is called before onTabSelected, and onTabSelected
     * receives the inverse of its result.
     */
    public interface TabSelectedListener {
        boolean shouldInterceptTab(int tabIndex);

        void onTabSelected(int tabIndex, boolean canBeSelected);
    }
}
