package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * The tab strip of the comment pages (latest, hot ...): the common swipe tabs, which the page sets
 * up without their own background and bottom line.
 */
public class CmtSwipeTabView extends SwipeTabView {

    public CmtSwipeTabView(Context context) {
        super(context);
    }

    public CmtSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmtSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
