package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A section of the user page that scrolls away above the sticky tabs of StickyNavLayout: the page
 * header, or the recommended-friends card added below it. The section's views are added to it at
 * run time and stack top to bottom.
 */
public class StickyNavChildView extends LinearLayout {
    public StickyNavChildView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StickyNavChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public StickyNavChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
