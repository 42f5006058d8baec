package com.zaltatro.android.app;

import android.content.Intent;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

/**
 * Routes the intent that started the main screen as a new intent is routed: the page it names
 * (its "key_fragment_class_full_name" and "key_fragment_args") opens in the main screen's frame.
 */
public class IntentRouter {

    public static void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        ViewPagerFrameworkDelegate delegate = FragmentLauncher.getDelegate(FragmentLauncher.MAIN_TASK);
        if (delegate != null) {
            delegate.openFragmentFromIntent(intent);
        }
    }
}
