package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/**
 * A {@link TingScrollableLayout} that can be pulled down to refresh: the pull starts only while the
 * header is fully shown and the list stands at its top; it never pulls from the end.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<TingScrollableLayout> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TingScrollableLayout createRefreshableView(Context context, AttributeSet attrs) {
        TingScrollableLayout layout = new TingScrollableLayout(context, attrs);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    protected boolean isReadyForPullStart() {
        TingScrollableLayout layout = getRefreshableView();
        return layout != null && layout.getCurY() <= 0 && layout.getHelper().isTop();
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
