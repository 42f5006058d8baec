package com.zaltatro.android.app.tabting.recommend;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * The listen tab's top tab strip: each tab a title (id dt1) in its own box, the selected one
 * larger and bold. Without the AI entry beside it (dispose AI) the tabs share the whole width;
 * else they keep their own width with {@link #dividerView} between them.
 */
public class SwipeXTingTabView extends SwipeTabView {

    private static final float SELECTED_SIZE_SP = 18f;
    private static final float NORMAL_SIZE_SP = 15f;

    /** The row that holds the tab boxes. */
    protected LinearLayout songNameView;
    /** Space between tabs, in px. */
    protected int dividerView;
    /** A fixed tab width in px (0: the tab's own width). */
    protected int tagIconView;
    /** Bottom margin of the titles, in dp. */
    protected int spacerView;

    private boolean disposeAI;

    public SwipeXTingTabView(Context context) {
        super(context);
    }

    public SwipeXTingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeXTingTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        songNameView = tabContainer;
        dividerView = Math.round(12 * getResources().getDisplayMetrics().density);
        initViews();
    }

    /** Subclasses set their own sizes and colours here, once the row exists. */
    protected void initViews() {
    }

    @Override
    protected View getItemView() {
        RelativeLayout box = new RelativeLayout(getContext());
        TextView title = new TextView(getContext());
        title.setId(R.id.dt1);
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box.addView(title, params);
        return box;
    }

    @Override
    protected void updateTabSelection(int index) {
        super.updateTabSelection(index);
        updateTabStyle(index);
    }

    /** The tab at position gets the selected size and weight, the others the normal ones. */
    protected void updateTabStyle(int position) {
        for (int i = 0; i < songNameView.getChildCount(); i++) {
            TextView title = (TextView) songNameView.getChildAt(i).findViewById(R.id.dt1);
            if (title != null) {
                boolean selected = i == position;
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? SELECTED_SIZE_SP : NORMAL_SIZE_SP);
                title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }
    }

    /** Lays the tabs out again for the AI entry state, with the tab at position selected. */
    public void setTabItemSizeAndMargin(int position) {
        for (int i = 0; i < songNameView.getChildCount(); i++) {
            View tab = songNameView.getChildAt(i);
            LinearLayout.LayoutParams params = disposeAI
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(tagIconView > 0 ? tagIconView : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = disposeAI || i == 0 ? 0 : dividerView;
            tab.setLayoutParams(params);
        }
        updateTabStyle(position);
    }

    /** True when the AI entry beside the strip is gone, so the tabs may take the whole width. */
    public void setDisposeAI(boolean disposeAI) {
        this.disposeAI = disposeAI;
        setTabItemSizeAndMargin(getCurrentItem());
    }
}
