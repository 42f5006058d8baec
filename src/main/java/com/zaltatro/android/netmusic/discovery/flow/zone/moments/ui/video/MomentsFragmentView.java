package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;

/** A page that hosts a moments video list, seen as the list's page: the fragment, and the source path its plays are reported under. */
public class MomentsFragmentView implements MomentsContract.MomentsPage {

    private final DelegateFragment fragment;

    public MomentsFragmentView(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public DelegateFragment getFragment() {
        return fragment;
    }

    @Override
    public String getSourceName() {
        return fragment.getSourcePath();
    }
}
