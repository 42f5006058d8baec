package com.zaltatro.android.audiobook.mainv2;

import com.zaltatro.android.audiobook.mainv2.abs.AbsDisRadioBannerFragment;

public class AbsDisRadioVipFragment extends AbsDisRadioBannerFragment {

    /**
     * Subclasses override these empty hooks and call super first.
     */
    @Override
    public int getDisplayType() {
        return 1;
    }

    public void onFirstShow() {

    }

    public void isVisibleToUser() {

    }

    public void refreshSkinViews() {

    }

    /** The page's loading, failure and content states. */
    public void showLoading() {

    }

    public void showFailure() {

    }

    public void showContent() {

    }
}
