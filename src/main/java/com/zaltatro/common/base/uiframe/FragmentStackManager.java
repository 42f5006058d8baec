package com.zaltatro.common.base.uiframe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tells whoever listens (views that adapt to the depth of the stack of pages) when pages are pushed
 * on the frame's stack or taken off it. Listeners are held weakly.
 */
public class FragmentStackManager {

    private static final FragmentStackManager INSTANCE = new FragmentStackManager();

    private final List<WeakReference<FragmentStackView.FragmentStackListener>> listeners = new ArrayList<>();

    public static FragmentStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(FragmentStackView.FragmentStackListener listener) {
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void addStackListener(FragmentStackView.FragmentStackListener listener) {
        addListener(listener);
    }

    public void addStackChangeListener(FragmentStackView.FragmentStackListener listener) {
        addListener(listener);
    }

    /** The stack went from previousDepth pages to currentDepth pages. */
    void notifyStackChanged(int previousDepth, int currentDepth) {
        List<FragmentStackView.FragmentStackListener> alive = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<FragmentStackView.FragmentStackListener>> it = listeners.iterator(); it.hasNext(); ) {
                FragmentStackView.FragmentStackListener listener = it.next().get();
                if (listener == null) {
                    it.remove();
                } else {
                    alive.add(listener);
                }
            }
        }
        for (FragmentStackView.FragmentStackListener listener : alive) {
            listener.onStackChanged(previousDepth, currentDepth);
        }
    }
}
