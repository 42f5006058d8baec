/*
 * Lifecycle callbacks shared by the MVP base views and BasePresenter; the views forward each one
 * to their presenter.
 */
package com.zaltatro.common.base.mvp;

/**
 * MVP控件与Presenter共用的生命周期回调
 */
public interface MvpLifecycle {
    void onCreate();

    void onSaveState();

    void onPause();

    void onShow();

    void onStop();

    void onHide();

    void onDestroy();
}
