package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * The short-video entry's controller: the screens that show the entry attach under an id while in
 * front and detach when they leave; release() drops them all when the host screen goes, and
 * reset() does so when the user signs out, as the entry is the user's own.
 */
public class ShortVideoController {

    private static final SparseArray<WeakReference<Activity>> attached = new SparseArray<>();

    public static synchronized void attach(Activity activity, int id) {
        attached.put(id, new WeakReference<>(activity));
    }

    public static synchronized void detach(int id) {
        attached.remove(id);
    }

    public static synchronized void release() {
        attached.clear();
    }

    public static void reset() {
        release();
    }
}
