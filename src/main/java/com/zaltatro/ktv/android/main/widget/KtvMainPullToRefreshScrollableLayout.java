package com.zaltatro.ktv.android.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * A main tab's scrolling page (header over a list) that can be pulled down to refresh: the pull
 * starts only while the header is fully shown and the list stands at its top.
 */
public class KtvMainPullToRefreshScrollableLayout extends PullToRefreshBase<KtvScrollableLayout> {

    public KtvMainPullToRefreshScrollableLayout(Context context) {
        super(context);
    }

    public KtvMainPullToRefreshScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected KtvScrollableLayout createRefreshableView(Context context, AttributeSet attrs) {
        KtvScrollableLayout layout = new KtvScrollableLayout(context, attrs);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    protected boolean isReadyForPullStart() {
        KtvScrollableLayout layout = getRefreshableView();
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
