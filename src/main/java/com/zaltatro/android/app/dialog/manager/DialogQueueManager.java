package com.zaltatro.android.app.dialog.manager;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's dialogs that wait to be shown one after another. When the main screen goes,
 * {@link #clear()} drops them and closes the one on screen.
 */
public class DialogQueueManager {

    private static final List<Dialog> QUEUE = new ArrayList<>();

    public static synchronized void clear() {
        for (Dialog dialog : QUEUE) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        QUEUE.clear();
    }
}
