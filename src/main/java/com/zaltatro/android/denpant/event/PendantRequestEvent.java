package com.zaltatro.android.denpant.event;

import com.zaltatro.android.common.delegate.DelegateFragment;

/** Asks for the user's avatar pendant to be loaded again, for the page that asked. */
public class PendantRequestEvent {
    private final DelegateFragment fragment;

    public PendantRequestEvent(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }
}
