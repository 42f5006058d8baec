package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.android.app.FrameworkActivity;

/**
 * Carries the end of a login that the daily list asked for (its page needs a signed-in user) to
 * the callback it left with {@link LoginCallbackManager}: the main screen reports each step of the
 * login flow here.
 */
public class DailyBillManager {

    /** The user signed in. */
    public static final int LOGIN_SUCCESS = 1;
    /** The login page answered with a result: a new account was registered and signed in. */
    public static final int LOGIN_RESULT = 2;
    /** The login page closed; a callback still waiting then was given up. */
    public static final int LOGIN_FINISHED = 3;

    private static final DailyBillManager INSTANCE = new DailyBillManager();

    public static DailyBillManager getInstance() {
        return INSTANCE;
    }

    private DailyBillManager() {
    }

    public void onLoginState(int state, FrameworkActivity activity) {
        LoginCallbackManager callbacks = LoginCallbackManager.getInstance();
        switch (state) {
            case LOGIN_SUCCESS:
                callbacks.onLoginSuccess(activity);
                break;
            case LOGIN_RESULT:
                callbacks.onRegisterSuccess(activity);
                break;
            case LOGIN_FINISHED:
                callbacks.onCancel(activity);
                break;
            default:
                break;
        }
    }
}
