package com.zaltatro.common.useraccount.event;

/**
 * Posted on the EventBus around a sign-in that UserLoginManager runs: STATE_START (with whether it
 * is the automatic sign-in at start) before the request, STATE_END once it is over.
 */
public class EventUserLogin {
    public static final int STATE_START = 1;
    public static final int STATE_END = 2;

    private final int state;
    private final boolean autoLogin;

    public EventUserLogin(int state) {
        this(state, false);
    }

    public EventUserLogin(int state, boolean autoLogin) {
        this.state = state;
        this.autoLogin = autoLogin;
    }

    public int getState() {
        return state;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }
}
