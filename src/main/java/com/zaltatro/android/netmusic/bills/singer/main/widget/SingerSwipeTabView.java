/*
 * Builds a horizontal row of text tabs from a list of labels and highlights one tab at a time.
 * setTabArray replaces every tab view and selects the first. A click is logged to the data
 * collector, matched back to its tab index, reported to the listener and then made current.
 * setCurrentItem makes the chosen tab larger, bold and white, with an optional left icon taken by
 * index from setDrawables, and resets every other tab. Drawables must be set before a selection
 * for that selection to show its icon.
 */
package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class SingerSwipeTabView extends LinearLayout implements View.OnClickListener, SkinAware {

    public interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    private List<TextView> tabViews;
    protected OnTabSelectedListener listener;
    private int currentIndex;

    /**
     * The value is in dp and is converted to pixels each time the tabs are rebuilt.
     */
    private int tabPadding = 10;
    private List<Drawable> drawables;


    public SingerSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabViews = new ArrayList<>();
        init();
    }

    public SingerSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabViews = new ArrayList<>();
        init();
    }

    protected void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTabArray(List<? extends CharSequence> tabs) {
        // Null or empty input leaves the existing tabs and the selection untouched.
        if (tabs == null || tabs.size() == 0)
            return;

        removeAllViews();
        tabViews.clear();
        // This local holds the pixel value and hides the dp field of the same name.
        int tabPadding = DisplayUtil.dip2px(getContext(), this.tabPadding);
        for (int i = 0; i < tabs.size(); i++) {
            CharSequence cs = tabs.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(cs);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            tv.setCompoundDrawablePadding(DisplayUtil.dip2px(getContext(), 4f));
            tv.setPadding(tabPadding, 0, tabPadding, 0);
            tv.setOnClickListener(this);
            addView(tv);
            tabViews.add(tv);
        }

        // Rebuilding always resets the selection to tab 0 without notifying the listener.
        setCurrentItem(0);
    }

    public void setDrawables(List<Drawable> drawables) {
        // A null list is ignored, so any icons set earlier remain. The list is kept by reference
        // and read again on each selection.
        if (drawables != null)
            this.drawables = drawables;
    }


    /**
     * With no listener set, a click does nothing, and the highlighted tab does not change either.
     * The listener runs before restyling, so getCurrentItem inside the callback still returns the
     * previous index.
     */
    public void dispatchTabClick(View tab) {
        if (listener == null || tabViews == null)
            return;

        for (int i = 0; i < tabViews.size(); i++) {
            if (tabViews.get(i) == tab) {
                listener.onTabSelected(i);
                setCurrentItem(i);
                break;
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The index is not range checked: an out-of-range value is stored and leaves every tab styled
     * as unselected.
     */
    public void setCurrentItem(int index) {
        currentIndex = index;
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView tab = tabViews.get(i);
                if (i == currentIndex) {
                    tab.setSelected(true);
                    tab.setTextSize(19);
                    tab.setTextColor(Color.WHITE);
                    tab.getPaint().setFakeBoldText(true);
                    // Icons match tabs by position: tab i gets drawables.get(i) at its intrinsic
                    // size, and tabs past the end of the list get none.
                    if (drawables != null && i < drawables.size()) {
                        tab.setCompoundDrawablesWithIntrinsicBounds(drawables.get(i), null, null, null);
                    }
                } else {
                    tab.setSelected(false);
                    tab.setTextSize(15);
                    tab.setTextColor(getResources().getColor(R.color.a6i));
                    tab.getPaint().setFakeBoldText(false);
                    tab.setCompoundDrawables(null, null, null, null);
                }
            }
        }

        invalidate();
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    @Override
    public void updateSkin() {
    }

    @Override
    public void onClick(View v) {
        try {
            // Any tracking failure is swallowed, so the tab switch still happens.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        dispatchTabClick(v);
    }
}
