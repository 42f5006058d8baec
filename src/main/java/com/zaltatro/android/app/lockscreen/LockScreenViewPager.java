package com.zaltatro.android.app.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the lock screen, whose pages are swiped away to unlock. */
public class LockScreenViewPager extends ViewPager {

    /** Told when a page asks for the lock screen to go (e.g. after the user acted on an ad). */
    public interface PagerListener {
        void dismiss();
    }

    public LockScreenViewPager(Context context) {
        super(context);
    }

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
