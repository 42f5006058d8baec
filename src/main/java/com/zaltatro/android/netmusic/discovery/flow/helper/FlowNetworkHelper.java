package com.zaltatro.android.netmusic.discovery.flow.helper;

import com.zaltatro.android.netmusic.discovery.flow.banner.lifecycle.PageListener;

import java.util.ArrayList;

/**
 * Tells the feed's parts when the user signs in or out: the pages among its listeners get
 * onUserLogin or onUserLogout once per change.
 */
public class FlowNetworkHelper {
    private final ArrayList<Object> listeners = new ArrayList<>();
    private boolean loggedIn;

    public FlowNetworkHelper(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onLoginStateChanged(boolean loggedIn) {
        if (this.loggedIn == loggedIn) {
            return;
        }
        this.loggedIn = loggedIn;
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof PageListener) {
                if (loggedIn) {
                    ((PageListener) listener).onUserLogin();
                } else {
                    ((PageListener) listener).onUserLogout();
                }
            }
        }
    }
}
