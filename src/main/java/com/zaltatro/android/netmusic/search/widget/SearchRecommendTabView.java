/*
 * Builds a tab strip on SwipeMonitorLayoutTabView in which each tab is inflated from its own item
 * layout and added at content width and full height. The constructor turns off the last-tab
 * setting and the bottom line. On every selection change, each tab label is restyled for padding,
 * text size and indicator offset. Skin updates are ignored, so colors come only from the inflated
 * layout.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.utils.DisplayUtils;

public class SearchRecommendTabView extends SwipeMonitorLayoutTabView {
    public SearchRecommendTabView(Context context) {
        this(context, null);
    }

    public SearchRecommendTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecommendTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLastTabShow(false);
        setBottomLineVisible(false);
    }

    @Override
    protected View getItemView() {
        // The view is inflated with no parent, so any layout params on the XML root are dropped.
        // addTabView supplies WRAP_CONTENT by MATCH_PARENT params instead.
        return LayoutInflater.from(getContext()).inflate(R.layout.ly_search_recommend_tab_item, null);
    }

    @Override
    protected void onTabSelected(int index) {
        super.onTabSelected(index);
        // Every tab is visited, not only the old and new selection, so each label ends in a
        // consistent state. The first tab gets 18dp left padding and, when selected, a 3dp
        // indicator offset. The other tabs get 12dp on both sides and a 0 offset. The selected
        // label uses dimen el and the rest use eo, both read as raw pixels.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tv = tabContainer.getChildAt(i).findViewById(com.zaltatro.android.remix.R.id.dt1);
            if (i == 0) {
                if (i == index) setIndicatorPaddingLeft(DisplayUtils.dp2px(3f));
                tv.setPadding(DisplayUtils.dp2px(18f), 0, DisplayUtils.dp2px(12f), 0);
            } else {
                if (i == index) setIndicatorPaddingLeft(DisplayUtils.dp2px(0f));
                tv.setPadding(DisplayUtils.dp2px(12f), 0, DisplayUtils.dp2px(12f), 0);
            }
            if (i == index) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.zaltatro.android.remix.R.dimen.el));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.zaltatro.android.remix.R.dimen.eo));
            }
        }
    }

    @Override
    protected void addTabView(View view, TextView faceTextView) {
        // Tabs are laid out one after another in the container's LinearLayout, with each tab's
        // width set by its label and padding.
        tabContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateSkin() {
        // 不使用动态换肤
    }

}
