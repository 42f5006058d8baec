package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/** The confirmation on screen, so that it can be taken down (the network went, the screen goes). */
public class ConfirmDialogManager {
    private static final ConfirmDialogManager instance = new ConfirmDialogManager();

    private WeakReference<Dialog> showing = new WeakReference<>(null);

    public static ConfirmDialogManager getInstance() {
        return instance;
    }

    synchronized void onShown(Dialog dialog) {
        showing = new WeakReference<>(dialog);
    }

    synchronized void onDismissed(Dialog dialog) {
        if (showing.get() == dialog) {
            showing = new WeakReference<>(null);
        }
    }

    public void dismiss() {
        Dialog dialog;
        synchronized (this) {
            dialog = showing.get();
            showing = new WeakReference<>(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
