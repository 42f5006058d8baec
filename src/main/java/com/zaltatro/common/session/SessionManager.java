package com.zaltatro.common.session;

/**
 * The page of the app's own host that is to be shown once the user has filled in their data
 * (a school check opened from a web page).
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile String pendingUrl;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    public String getPendingUrl() {
        return pendingUrl;
    }
}
