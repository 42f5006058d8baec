package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * The listening tab's scrolling page: a header over a list that scroll as one until the header
 * sticks at its maximum offset. It is the view a {@link PullToRefreshScrollView} pulls.
 */
public class TingScrollableLayout extends KtvScrollableLayout {

    public TingScrollableLayout(Context context) {
        super(context);
    }

    public TingScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TingScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
