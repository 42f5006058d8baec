package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A section of the user page that scrolls away above the sticky tabs of StickyNavLayout: the page
 * header, or the recommended-friends card added below it. The section's view is added to it at
 * run time.
 */
public class StickyNavChildView extends RelativeLayout {
    public StickyNavChildView(Context context) {
        super(context);
    }

    public StickyNavChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyNavChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
