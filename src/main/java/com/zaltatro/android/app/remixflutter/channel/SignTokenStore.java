/*
 * Keeps one process-wide pair of signing tokens, which are set and cleared together.
 */
package com.zaltatro.android.app.remixflutter.channel;

public class SignTokenStore {

    private String primaryToken;
    private String secondaryToken;

    private volatile static SignTokenStore instance = null;
    private SignTokenStore() {
    }

    /**
     * Every call takes the class lock, so the store is created once; the inner block re-enters the
     * same lock.
     */
    public static SignTokenStore getInstance() {
        synchronized (SignTokenStore.class) {
            if (instance == null) {
                synchronized (SignTokenStore.class) {
                    instance = new SignTokenStore();
                }
            }
        }
        return instance;
    }

    public String getSecondaryToken() {
        return secondaryToken;
    }

    public String getPrimaryToken() {
        return primaryToken;
    }

    /**
     * Both values are replaced as given, nulls included.
     */
    public void setTokens(String primaryToken, String secondaryToken) {
        this.primaryToken = primaryToken;
        this.secondaryToken = secondaryToken;
    }

    public void clearTokens(){
        primaryToken = null;
        secondaryToken = null;
    }
}
