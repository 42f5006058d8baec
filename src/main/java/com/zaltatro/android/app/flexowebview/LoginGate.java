package com.zaltatro.android.app.flexowebview;

import android.content.Context;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.UserLoginEvent;

import de.greenrobot.event.EventBus;

/**
 * Lets an action of a web page through once the user is signed in: at once when they are, else
 * after the login page that it opens has signed them in (UserLoginEvent). Leaving the login page
 * without signing in lets nothing through.
 */
public class LoginGate {

    /** Runs the action that needs a signed-in user. */
    public interface LoginGateListener {
        void onPass();
    }

    private LoginGateListener listener;

    public void check(Context context, LoginGateListener listener) {
        if (listener == null) {
            return;
        }
        if (UserPrefs.hasValidUser()) {
            listener.onPass();
            return;
        }
        AbsFrameworkFragment current = FragmentLauncher.getCurrentFragment();
        if (current == null) {
            return;
        }
        this.listener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FragmentLauncher.startLogin(current, "网页");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserLoginEvent event) {
        EventBus.getDefault().unregister(this);
        LoginGateListener pass = listener;
        listener = null;
        if (pass != null && UserPrefs.hasValidUser()) {
            pass.onPass();
        }
    }
}
