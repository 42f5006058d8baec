/*
 * Builds a vertical LinearLayout to serve as a list header: a content area for views the caller
 * adds, an optional top divider, and a blank spacer whose height the caller sets, so the whole
 * header can shrink to zero. initLayout must run first. Before it, getLayout returns null,
 * addContentView does nothing, removeContentView returns false, and setHeaderHeight only records
 * the value, which buildLayout does not apply to the new spacer.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.remix.R;

/**
 * 用于放置header，同时 header可以返回0高度.
 */
public class ListHeaderContainer {
    //顶部是否显示分割线
    private boolean showTopDivider;

    /**
     * Children from top to bottom: contentLayout, then the divider if enabled, then footerView.
     */
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;

    private Context context;
    private ListView listView;
    private View footerView;
    private int headerHeight;
    private View topDivider;

    /**
     * 构造函数
     *
     * @param context  activity
     * @param listView listview
     */
    public ListHeaderContainer(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }


    /**
     * 初始化Header View的布局.
     */
    public void initLayout() {
        buildLayout();
    }

    /**
     * 设定Header高度.
     */
    public void setHeaderHeight(int h) {
        // The value is always kept in the field, but the spacer is resized only when it already
        // exists.
        headerHeight = h;
        if (footerView != null) {
            // The cast holds because buildLayout adds the spacer to a LinearLayout with
            // LinearLayout.LayoutParams. Setting the params again triggers a new layout pass with
            // the new height.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
            lp.height = headerHeight;
            footerView.setLayoutParams(lp);
        }
    }


    /**
     * 构建根布局
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(contentLayout, lp1);

        // Read only at build time, so changing showTopDivider later adds or removes nothing.
        if (showTopDivider) {
            topDivider = new View(context);
            int dividerSize = context.getResources().getDimensionPixelOffset(R.dimen.at4);
            LinearLayout.LayoutParams topDividerLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dividerSize);
            rootLayout.addView(topDivider, topDividerLayoutParams);
        }

        footerView = new View(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(footerView, lp2);
        // The root gets AbsListView.LayoutParams so it can be added to a ListView as a header row.
        rootLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 获取根布局
     *
     * @return 根布局
     */
    public LinearLayout getLayout() {
        return rootLayout;
    }


    /**
     * Appends the view at full width below earlier content views.
     */
    public void addContentView(View view) {
        if (contentLayout != null) {
            LinearLayout.LayoutParams lp = new
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(view, lp);
        }
    }

    /**
     * Returns true whenever the layout exists, even if the view was not a child of the content
     * area.
     */
    public boolean removeContentView(View view) {
        if (contentLayout != null) {
            contentLayout.removeView(view);
            return true;
        } else {
            return false;
        }
    }

}
