/*
 * Tab strip for parent categories that draws each tab as a plain TextView. The selected tab is set
 * apart by size, weight and alpha, and an external container is scrolled to keep it in view.
 * Clicks go through onTabClick, which ignores repeat clicks, records the previous index, restyles
 * through selectTab and then notifies the listener. setTabViewScrollContainer must be called
 * before any tab is selected, because selectTab uses the container directly.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

/***
 * 父歌单列表tab view
 */
public class SpecialParentCategorySwipeTabView extends SwipeTabView {

    private SwipeTabViewScrollContainer scrollContainer;

    public SpecialParentCategorySwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialParentCategorySwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // The base setup runs first so that bottomDivider and tabContainer exist before they are
        // changed here.
        super.initView();
        bottomDivider.setVisibility(GONE);
        this.setAutoSetBg(false);
        // The background is fully transparent and auto background is off, so the parent's
        // background shows through.
        this.setBackgroundColor(0x00000000);
        setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        setIndicatorWidth(DisplayUtils.dpToPx(22));
        tabContainer.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void addTab(SwipeTabView.TabItem item) {
        // padding stays 0, so each tab ends up with 5dp of padding on the left and right.
        int padding = 0;
        TextView textView = new TextView(getContext());
        textView.setIncludeFontPadding(false);
        // Every tab shares this id. Each child of tabContainer is the TextView itself, so a lookup
        // by id inside a child finds that same view.
        textView.setId(R.id.dt1);
        textView.setOnClickListener(tabClickListener);
        textView.setText(item.title);
        textView.setPadding(DisplayUtils.dpToPx(padding + 5), 0, DisplayUtils.dpToPx(padding + 5), 0);
        // The tag holds the tab index; onTabClick and selectTab rely on it being an Integer.
        textView.setTag(item.getIndex());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));

        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
        LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(-2, -1);
        // Every tab except the first gets a 20dp gap on its left.
        if (item.getIndex() != 0) {
            paramsTv.leftMargin = DisplayUtils.dpToPx(20);
        }
        tabContainer.addView(textView, paramsTv);
    }


    @Override
    protected void onTabClick(View v) {
        if (!isEnabled()) {
            return;
        }
        // Clicking the tab that is already selected does nothing, so the listener and onTabChanged
        // fire only on a real change.
        if ((Integer) v.getTag() == selectedIndex) {
            return;
        }
        // The previous index is saved before selectedIndex is overwritten.
        lastSelectedIndex = selectedIndex;
        selectedIndex = (Integer) v.getTag();
        selectTab(selectedIndex);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(selectedIndex);
        }

        onTabChanged(selectedIndex);
    }

    @Override
    protected void selectTab(int position) {
        // Every tab is restyled, not just the old and new ones, so the result does not depend on
        // the prior state. The selected tab is 16dp, bold and opaque; the others are 15dp, normal
        // weight and 60% alpha.
        super.selectTab(position);
        int c_size = tabContainer.getChildCount();
        for (int i = 0; i < c_size; i++) {
            View child = tabContainer.getChildAt(i);
            TextView textView = (TextView) child.findViewById(R.id.dt1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (i == position) ? 16f : 15f);
            textView.setTypeface(Typeface.defaultFromStyle((i == position) ? Typeface.BOLD : Typeface.NORMAL));
            textView.setAlpha(i == position ? 1f : 0.6f);

            textView.setPadding(DisplayUtils.dpToPx(5), 0, DisplayUtils.dpToPx(5), 0);
            textView.setBackgroundColor(0x00000000);
        }

        setSelectedPosition(position);
        // Scrolls the external container with offset 0 so the chosen tab comes into view.
        scrollContainer.scrollToTab(this, position, 0, false);
        invalidate();
    }

    @Override
    public void updateSkin() {
        // Only colors are reapplied here; the size, weight and alpha set by selectTab stay as they
        // were.
        setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        int c_size = tabContainer.getChildCount();
        for (int i = 0; i < c_size; i++) {
            View child = tabContainer.getChildAt(i);
            TextView textView = (TextView) child.findViewById(R.id.dt1);
            textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }
    }

    public void setTabViewScrollContainer(SwipeTabViewScrollContainer scrollContainer) {
        this.scrollContainer = scrollContainer;
    }
}
