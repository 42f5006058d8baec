package com.zaltatro.common.dialog8;

import android.app.Dialog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows the dialogs that are up, so that a page can close them all before it shows one of its own.
 * A dialog is tracked from {@link #onShown} until it is dismissed.
 */
public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    private final Set<Dialog> shown = Collections.newSetFromMap(new WeakHashMap<Dialog, Boolean>());

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /** The dialog is up now; it is forgotten again when it is dismissed. */
    public synchronized void onShown(Dialog dialog) {
        if (dialog != null) {
            shown.add(dialog);
        }
    }

    public synchronized void onDismissed(Dialog dialog) {
        shown.remove(dialog);
    }

    /** Dismisses every dialog that is still up. */
    public void dismissAll() {
        Dialog[] dialogs;
        synchronized (this) {
            dialogs = shown.toArray(new Dialog[0]);
            shown.clear();
        }
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
