package com.zaltatro.common.useraccount.app.h5;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the end of a sign-in's second verify on to the pages that wait for it. */
public class LoginStateManager {
    private static final LoginStateManager INSTANCE = new LoginStateManager();

    private final CopyOnWriteArrayList<SecondVerifyListener> listeners = new CopyOnWriteArrayList<>();

    public static LoginStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(SecondVerifyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SecondVerifyListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyVerifyResult(boolean result) {
        for (SecondVerifyListener listener : listeners) {
            listener.onVerifyResult(result);
        }
    }

    public void notifyVerifyCancel(boolean canReLogin) {
        for (SecondVerifyListener listener : listeners) {
            listener.onVerifyCancel(canReLogin);
        }
    }
}
