package com.zaltatro.android.audiobook.detail.base;

/**
 * A tab page of the album detail page, told by its host when it shows or hides and asked whether
 * it shows its own loading state. T is the album data the host hands it.
 */
public interface SubFragmentCallback<T> {

    void onVisibleChanged(boolean visible);

    boolean isLoadingEnabled();

    void onPageShown();

    void onPageHidden();
}
