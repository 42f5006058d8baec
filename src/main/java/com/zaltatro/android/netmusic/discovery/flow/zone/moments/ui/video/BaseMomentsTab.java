package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab of the moments pages whose videos are played in the list: the page it shows in, and the
 * title that its plays are reported under.
 */
public abstract class BaseMomentsTab {

    protected final DelegateFragment fragment;

    public BaseMomentsTab(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public abstract String getTitle();
}
