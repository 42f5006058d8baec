package com.zaltatro.android.audiobook.mainv2;

import com.zaltatro.android.audiobook.mainv2.abs.AbsDisRadioBannerFragment;

public class AbsDisRadioVipFragment extends AbsDisRadioBannerFragment {

    /**
     * Subclasses override these three empty hooks and call super first.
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
}
