package com.zaltatro.common.useraccount;

import android.content.Context;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.useraccount.app.LoginFinishEvent;

import de.greenrobot.event.EventBus;

/**
 * Runs an action that needs a signed-in user: at once when the user is signed in, else once the
 * sign-in page that it opens has signed the user in (its LoginFinishEvent). One action waits at a
 * time; a newer one replaces it, and release drops it as cancelled.
 */
public class LoginHelper {

    public interface LoginCallback {
        void onLoggedIn();

        void onCancelled();
    }

    /** A callback told of the sign-in, then that the check is over, after a sign-in or a cancel alike. */
    public interface Callback extends LoginCallback {
        void onLoginSuccess();

        void onComplete();

        @Override
        default void onLoggedIn() {
            onLoginSuccess();
            onComplete();
        }

        @Override
        default void onCancelled() {
            onComplete();
        }
    }

    private LoginCallback pending;
    private String logTag = "LoginHelper";

    /** The tag that this helper's log lines carry (the page that asks for the sign-in). */
    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void checkLogin(Context context, LoginCallback callback) {
        if (callback == null) {
            return;
        }
        if (UserPrefs.hasValidUser()) {
            callback.onLoggedIn();
            return;
        }
        pending = callback;
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "sign-in needed, opening the sign-in page");
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        KGSystemUtil.startLoginFragment(context, true, "");
    }

    public void onEventMainThread(LoginFinishEvent event) {
        LoginCallback callback = pending;
        pending = null;
        unregister();
        if (callback != null && UserPrefs.hasValidUser()) {
            callback.onLoggedIn();
        } else if (callback != null) {
            callback.onCancelled();
        }
    }

    public void release() {
        LoginCallback callback = pending;
        pending = null;
        unregister();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
