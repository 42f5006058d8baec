package com.zaltatro.ktv.android.common.user;

import android.content.Context;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.UserPrefs;

/**
 * Keeps the sing pages' actions that need an account behind the login: a signed-in user's action
 * runs at once; otherwise the login page opens (the from tag tells it where from) and the action
 * does not run, so the user starts it again once signed in.
 */
public final class LoginGuard {
    private static final String DEFAULT_FROM = "ktv";

    private LoginGuard() {
    }

    /** Runs the action when signed in; else opens the login page. Returns whether it ran. */
    public static boolean runAfterLogin(Context context, String from, Runnable action) {
        if (UserPrefs.isLogin()) {
            if (action != null) {
                action.run();
            }
            return true;
        }
        startLogin(context, from, null);
        return false;
    }

    public static boolean login(Context context, String from, Runnable action) {
        return runAfterLogin(context, from, action);
    }

    public static void login(Context context) {
        startLogin(context);
    }

    /** Opens the login page; the action, if any, is left for the user to start again. */
    public static void startLogin(Context context, String from, Runnable action) {
        if (context != null) {
            KGSystemUtil.startLoginFragment(context, false, from != null ? from : DEFAULT_FROM);
        }
    }

    public static void startLogin(Context context) {
        startLogin(context, DEFAULT_FROM, null);
    }

    /** The session ran out: signs in again through the login page. */
    public static void relogin(Context context) {
        startLogin(context);
    }
}
