/*
 * Pull-to-refresh wrapper whose refreshable view is a StickyLayout inflated from a layout
 * resource. A refresh pull may start only while that layout's own scroll offset is 0, meaning its
 * header is fully expanded, and pulling from the end is never allowed.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

public class PullToRefreshStickyLayout extends PullToRefreshBase {
    public PullToRefreshStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createStickyLayout(context, attrs);
    }

    protected StickyLayout createStickyLayout(Context context, AttributeSet attrs) {
        // Inflated with no parent, so the root's XML layout params are not applied and full-size
        // LinearLayout params are set explicitly; the layout's root must be a StickyLayout for
        // this cast.
        StickyLayout stickyLayout = (StickyLayout) LayoutInflater.from(context).inflate(R.layout.cpg, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        stickyLayout.setLayoutParams(params);
        return stickyLayout;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // The cast holds because createRefreshableView returns the inflated StickyLayout.
        return mRefreshableView != null && ((StickyLayout) mRefreshableView).getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

}
