/*
 * Tab bar that hides both the bottom line and the selection indicator. It restyles every tab title
 * each time a tab is selected: 18 dp and fake bold for the chosen tab, 15 dp and regular for the
 * others. When disabled, the whole bar drops to 60% opacity.
 */
package com.zaltatro.android.app.personalfm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * tab 视图，选中项标题放大加粗
 */
public class MiddlePageSwipeTabView extends SwipeTabView {

    public MiddlePageSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddlePageSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        setBottomLineVisible(false);
        // This tab bar shows no indicator: updateIndicator below does nothing.
        setHideIndicator(true);
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bwc, null);
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        // Every child is restyled, not only the new selection, so the previously selected tab
        // returns to 15 dp regular; this relies on each tab item containing a TextView with id
        // dt1.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tabItemView = tabContainer.getChildAt(i);
            TextView tvTitle = tabItemView.findViewById(R.id.dt1);
            if (i == position) {
                setTabTextStyle(true, tvTitle);
            } else {
                setTabTextStyle(false, tvTitle);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dimming is applied to the whole bar, so every tab fades together while disabled.
        setAlpha(enabled ? 1.0f : 0.6f);
    }

    protected void updateIndicator() {
    }

    private void setTabTextStyle(boolean select, TextView tvTitle) {
        // The dp values are converted to pixels and passed as COMPLEX_UNIT_PX, so the title size
        // ignores the user's font scale; fake bold thickens the stroke without needing a bold
        // typeface.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, select ? DisplayUtil.dpToPx(getContext(), 18) : DisplayUtil.dpToPx(getContext(),15));
        tvTitle.getPaint().setFakeBoldText(select);
    }
}
