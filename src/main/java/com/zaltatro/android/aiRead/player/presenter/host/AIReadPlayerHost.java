package com.zaltatro.android.aiRead.player.presenter.host;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;

/** The AI reading player page as its presenter sees it: the page, its views and its saved state. */
public class AIReadPlayerHost {
    private final DelegateFragment fragment;
    private final Bundle savedState;

    public AIReadPlayerHost(DelegateFragment fragment, Bundle savedState) {
        this.fragment = fragment;
        this.savedState = savedState;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    /** What the page saved before it was recreated; null on a first start. */
    public Bundle getSavedState() {
        return savedState;
    }

    public View findViewById(int id) {
        return fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    public boolean isAlive() {
        return fragment.isAlive();
    }
}
