package com.zaltatro.android.common.delegate;

import android.app.Activity;

/**
 * A part of a page that works on the page's activity (its window and content view). The page
 * calls onDestroy when it goes away; a delegate lets go of what it holds there.
 */
public class BaseDelegate {

    /** The activity the delegate works on; cleared by a delegate when it is destroyed. */
    protected Activity songNameView;

    public BaseDelegate(Activity activity) {
        this.songNameView = activity;
    }

    public void onDestroy() {
    }
}
