package com.zaltatro.android.app;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

/** Takes the user back to the main page from a page of the frame. */
public class ActivityLauncher {

    /**
     * Brings the main page to the front over the pages opened since; finish also closes the page
     * that asks.
     */
    public static void launch(DelegateFragment fragment, boolean finish) {
        if (fragment == null) {
            return;
        }
        ViewPagerFrameworkDelegate delegate = fragment.getDelegate();
        if (delegate != null) {
            delegate.showFragment(delegate.getMainContainer(), true);
        }
        if (finish) {
            fragment.finish();
        }
    }

    /** The main page comes to the front before the caller starts it anew. */
    public static void prepareForMain(DelegateFragment fragment, boolean finish) {
        launch(fragment, finish);
    }
}
