package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;

/**
 * A tab of the moments pages whose videos are played in the list: the page it shows in, and the
 * title that its plays are reported under.
 */
public abstract class BaseMomentsTab implements MomentsContract.MomentsPage {

    protected final DelegateFragment fragment;

    public BaseMomentsTab(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public abstract String getTitle();

    @Override
    public DelegateFragment getFragment() {
        return fragment;
    }

    /** Plays are reported under the tab's title. */
    @Override
    public String getSourceName() {
        return getTitle();
    }
}
