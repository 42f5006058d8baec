/*
 * Keeps one process-wide list of weak references to fee play delegates so that a single call can
 * reset the fee state of every live delegate. Floating-overlay delegates add themselves when
 * constructed, and a fragment delegate calls resetAll when it is created, which hides any overlay
 * still showing. Because the references are weak, delegates can be collected without
 * unregistering, and cleared entries are pruned on each register and each resetAll. The list is
 * created lazily and is only touched while holding the instance lock.
 */
package com.zaltatro.framework.musicfees.mvfee.play;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * MV付费播放代理注册
 *
 */
public class MVFeeDelegateRegistry {
    private ArrayList<WeakReference<AbstractMvFeePlayDelegate>> delegates;

    private ArrayList<WeakReference<AbstractMvFeePlayDelegate>> getDelegateList() {
        if (delegates == null)
            delegates = new ArrayList<>();
        return delegates;
    }

    private MVFeeDelegateRegistry() {
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance loads this class, and class
     * loading guarantees that it is built once.
     */
    private static class SingletonHolder {
        private static MVFeeDelegateRegistry INSTANCE = new MVFeeDelegateRegistry();
    }

    public static MVFeeDelegateRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void register(AbstractMvFeePlayDelegate delegate) {
        removeCleared();
        getDelegateList().add(new WeakReference<>(delegate));
    }

    public void resetAll() {
        synchronized (this) {
            if (delegates == null) {
                return;
            }

            Iterator<WeakReference<AbstractMvFeePlayDelegate>> iter = delegates.iterator();
            while (iter.hasNext()) {
                WeakReference<AbstractMvFeePlayDelegate> ref = iter.next();
                if (ref == null || ref.get() == null) {
                    iter.remove();
                    continue;
                }

                AbstractMvFeePlayDelegate delegate = ref.get();
                delegate.resetFeeState();
            }
        }
    }

    private void removeCleared() {
        if (delegates == null) return;

        Iterator<WeakReference<AbstractMvFeePlayDelegate>> iter = delegates.iterator();
        while (iter.hasNext()) {
            WeakReference<AbstractMvFeePlayDelegate> ref = iter.next();
            if (ref == null || ref.get() == null) {
                iter.remove();
                continue;
            }
        }
    }
}
