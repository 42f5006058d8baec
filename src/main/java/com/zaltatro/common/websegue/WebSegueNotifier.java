/*
 * Keeps the most recently set WebSegueListener in a static weak reference and logs each set, so
 * holding it here does not keep the listener alive.
 */
package com.zaltatro.common.websegue;

import android.util.Log;

import java.lang.ref.WeakReference;

public class WebSegueNotifier {

    private static WeakReference<WebSegueListener> listener;

    public static void setListener2(WebSegueListener webSegueListener) {
        Log.d("WebSegueNotifier", "setListener() called with: webSegueListener = [" + webSegueListener + "]");
        listener = new WeakReference<WebSegueListener>(webSegueListener);
    }

}
