package com.zaltatro.common.dialog8.manager;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered listeners when a purchase or a login made from a dialog has ended. */
public final class DialogShowManager {

    private static final DialogShowManager INSTANCE = new DialogShowManager();

    private final CopyOnWriteArrayList<DialogActionListener> listeners = new CopyOnWriteArrayList<>();

    private DialogShowManager() {
    }

    public static DialogShowManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DialogActionListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(DialogActionListener listener) {
        listeners.remove(listener);
    }

    public void register(DialogActionListener listener) {
        addListener(listener);
    }

    public void unregister(DialogActionListener listener) {
        removeListener(listener);
    }

    public void onBuyVip() {
        for (DialogActionListener l : listeners) {
            l.onSuccess();
            l.onVipChanged();
            l.onVipCheck();
        }
    }

    public void onLogin() {
        for (DialogActionListener l : listeners) {
            l.onLoginSuccess();
            l.onRefresh();
        }
    }

    public void onLogout() {
        for (DialogActionListener l : listeners) {
            l.onReset();
            l.onRefresh();
        }
    }

    public void onLoginCancel() {
        for (DialogActionListener l : listeners) {
            l.onIdle();
            l.onCancel();
        }
    }
}
