package com.zaltatro.fanxing.core.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a share text on the clipboard from the screen that shows it, so that the user can paste it
 * into the app they share to.
 */
public class MainTaskRunner {

    public static void run(final Activity activity, final String text) {
        if (activity == null || text == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                }
            }
        });
    }
}
