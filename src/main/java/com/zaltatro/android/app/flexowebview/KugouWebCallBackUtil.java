package com.zaltatro.android.app.flexowebview;

import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Hands the main activity's lifecycle to the web page that is open in it: the page registers
 * itself when it is created and removes itself when it goes, and the activity passes on new
 * intents, results, resume and pause.
 */
public class KugouWebCallBackUtil {

    /** What the open web page hears of the activity. */
    public interface Callback {
        void onNewIntent(Intent intent);

        void onActivityResume();

        void onActivityPause();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static WeakReference<Callback> callback = new WeakReference<>(null);

    public static synchronized void setCallback(Callback page) {
        callback = new WeakReference<>(page);
    }

    public static synchronized void removeCallback() {
        callback = new WeakReference<>(null);
    }

    public static synchronized Callback getCallBack() {
        return callback.get();
    }
}
