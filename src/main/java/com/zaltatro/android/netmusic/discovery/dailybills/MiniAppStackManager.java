package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.common.useraccount.UserLoginEvent;

import de.greenrobot.event.EventBus;

/**
 * Holds what a page wants done once the user signs in from the login page it opened (the daily
 * recommendations' login prompt closes itself): the action runs once, on the next sign-in, and a
 * newer action replaces one that hasn't run.
 */
public class MiniAppStackManager {

    /** Run on the main thread once the sign-in has been taken in. */
    public interface LoginSuccessAction {
        void onLoginSuccess();
    }

    private static final MiniAppStackManager INSTANCE = new MiniAppStackManager();

    private LoginSuccessAction loginSuccessAction;

    private MiniAppStackManager() {
    }

    public static MiniAppStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setLoginSuccessAction(LoginSuccessAction action) {
        loginSuccessAction = action;
        EventBus bus = EventBus.getDefault();
        if (action != null && !bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    public void onEventMainThread(UserLoginEvent event) {
        LoginSuccessAction action;
        synchronized (this) {
            action = loginSuccessAction;
            loginSuccessAction = null;
            EventBus.getDefault().unregister(this);
        }
        if (action != null) {
            action.onLoginSuccess();
        }
    }
}
