package com.zaltatro.common.useraccount;

import android.app.Activity;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;

/**
 * The default end of a sign-in made on an account screen: the main screen hears that the
 * password sign-in (mode 1) from the screen's entrance is done.
 */
public class LoginSuccessHandler {

    /** followUp: the sign-in goes on to a step of its own (a fee page, a link). */
    public static void handle(Activity activity, boolean followUp) {
        FrameworkActivity host = activity instanceof FrameworkActivity
                ? (FrameworkActivity) activity : FragmentLauncher.getHostActivity();
        if (host == null) {
            return;
        }
        host.getLoginHelper().onLoginSuccess(followUp, false, 1, KgUserLoginAndRegActivity.entrance, true, host);
    }
}
