/*
 * Pull-to-refresh sticky wrapper that differs from its parent only in the layout it inflates for
 * the refreshable view.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

public class UserPullToRefreshStickyLayout extends PullToRefreshStickyLayout {
    public UserPullToRefreshStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createStickyLayout(context, attrs);
    }

    @Override
    protected StickyLayout createStickyLayout(Context context, AttributeSet attrs) {
        // The root of R.layout.bj4 must be a StickyLayout, both for this cast and for the parent's
        // refresh-start check; it gets MATCH_PARENT params because it is inflated without a
        // parent.
        StickyLayout stickyLayout = (StickyLayout) LayoutInflater.from(context).inflate(R.layout.bj4, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        stickyLayout.setLayoutParams(params);
        return stickyLayout;
    }
}
