package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.android.app.FrameworkActivity;

/**
 * Holds what a page wants done once the user has signed in: a page that needs a signed-in user sets
 * its callback, opens the login page, and the login flow tells the manager how it ended. One
 * callback is held at a time; a new one replaces the old, and the callback clears itself when it runs.
 */
public class LoginCallbackManager {

    public interface Callback {
        void onLoginSuccess(FrameworkActivity activity);

        void onRegisterSuccess(FrameworkActivity activity);

        void onCancel(FrameworkActivity activity);
    }

    private static final LoginCallbackManager INSTANCE = new LoginCallbackManager();

    private Callback callback;

    public static LoginCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void register(Callback callback) {
        setCallback(callback);
    }

    public synchronized void clear() {
        callback = null;
    }

    public void clearCallback() {
        clear();
    }

    public void unregister() {
        clear();
    }

    private synchronized Callback current() {
        return callback;
    }

    /** The user signed in from the login page. */
    public void onLoginSuccess(FrameworkActivity activity) {
        Callback cb = current();
        if (cb != null) {
            cb.onLoginSuccess(activity);
        }
    }

    /** The user registered and is signed in. */
    public void onRegisterSuccess(FrameworkActivity activity) {
        Callback cb = current();
        if (cb != null) {
            cb.onRegisterSuccess(activity);
        }
    }

    /** The user left the login page without signing in. */
    public void onCancel(FrameworkActivity activity) {
        Callback cb = current();
        if (cb != null) {
            cb.onCancel(activity);
        }
    }
}
