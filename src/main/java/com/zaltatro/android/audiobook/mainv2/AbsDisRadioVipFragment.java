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

    /** The page showed for the first time: the banner part starts as on any show. */
    protected void notifyFirstShow() {
        onFragmentShow();
    }

    public void isVisibleToUser() {

    }

    public void refreshSkinViews() {

    }

    /** The page's loading, failure and content states. */
    public void showLoading() {
        showLoadingPage();
    }

    public void showFailure() {

    }

    public void showContent() {
        showContentPage();
    }

    /** The loading and content states by the names some pages give them. */
    public void showLoadingPage() {

    }

    public void showContentPage() {

    }

    /** How the page lays out its list; the VIP page sets 1 once its rows are built. */
    protected int listMode;

    protected void setListMode(int listMode) {
        this.listMode = listMode;
    }
}
