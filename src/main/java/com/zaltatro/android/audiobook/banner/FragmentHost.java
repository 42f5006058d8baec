package com.zaltatro.android.audiobook.banner;

/**
 * A screen that holds banners and tells them when it is shown, hidden and gone.
 */
public interface FragmentHost {
    void addBannerListener(LifecycleCallback listener);
}
