/*
 * Keeps a process-wide set of FeeTopBarListener objects, held weakly, and tells each live one when
 * the top bar shows or hides and for which song. register, unregister and notifyEntries each first
 * drop listeners that have been collected. When debug logging is on, they also insist on running
 * on the main looper.
 */
package com.zaltatro.framework.musicfees.feestengtopbar.listener;

import android.os.Looper;
import android.util.SparseArray;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeeTopBarListenerRegistry {


    /**
     * volatile together with the double-checked lock in getInstance makes every thread see a fully
     * built single instance.
     */
    private static volatile FeeTopBarListenerRegistry sInstance;

    private FeeTopBarListenerRegistry() {
    }

    public static FeeTopBarListenerRegistry getInstance() {
        if (sInstance == null) {
            synchronized (FeeTopBarListenerRegistry.class) {
                if (sInstance == null) {
                    sInstance = new FeeTopBarListenerRegistry();
                }
            }
        }
        return sInstance;
    }

    private void checkMainThread() {
        if (DebugLog.enabled) {
            // The thread check runs only when DebugLog is enabled; otherwise calls from other
            // threads are not checked.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new RuntimeException("not MainLooper");
            }
        }
    }

    /**
     * Listeners are keyed by their hashCode. Weak references let a listener be garbage-collected
     * even if it never calls unregister.
     */
    private SparseArray<WeakReference<FeeTopBarListener>> entries = new SparseArray<>();

    public void register(FeeTopBarListener entry) {
        checkMainThread();

        purgeDeadRefs();
        if (entry == null) {
            return;
        }
        int idx = entries.indexOfKey(entry.hashCode());
        // If a listener with the same hashCode is already present, the new one is ignored rather
        // than replacing it.
        if (idx < 0) {
            entries.put(entry.hashCode(), new WeakReference<FeeTopBarListener>(entry));
        }
    }

    public void unregister(FeeTopBarListener entry) {
        checkMainThread();

        purgeDeadRefs();
        if (entry == null) {
            return;
        }
        int idx = entries.indexOfKey(entry.hashCode());
        if (idx >= 0) {
            entries.remove(entry.hashCode());
        }
    }

    public void notifyEntries(boolean show, KGSong kgSong) {
        checkMainThread();

        // purgeDeadRefs returns true when no entries remain, so with no listeners this returns
        // before the loop.
        boolean purged = purgeDeadRefs();
        if (purged) {
            return;
        }
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            WeakReference<FeeTopBarListener> value = entries.valueAt(i);
            FeeTopBarListener item = value.get();
            // A referent can still be collected between the purge and this read, so it is
            // null-checked again.
            if (item != null) {
                item.onTopBarUpdate(show, kgSong);
            }
        }
    }

    /**
     * Returns true when the map is empty, either from the start or after the dead entries are
     * removed.
     */
    private boolean purgeDeadRefs() {
        if (entries == null || entries.size() == 0) {
            return true;
        }

        ArrayList<Integer> deadIdx = new ArrayList<>();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            WeakReference<FeeTopBarListener> value = entries.valueAt(i);
            FeeTopBarListener item = value.get();
            if (item == null) {
                deadIdx.add(i);
            }
        }

        for (Integer idx : deadIdx) {
            entries.removeAt(idx);
        }
        return entries.size() == 0 ? true : false;
    }

}
