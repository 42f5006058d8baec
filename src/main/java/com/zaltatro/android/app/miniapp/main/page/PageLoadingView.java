/*
 * Contract for a page's loading view. It covers showing and hiding the loading and error states,
 * running the loading animation, and reporting loading timings and progress. It also takes the
 * title, icon and provider name, plus listeners for animation end, loading-state changes and
 * reload clicks.
 */
package com.zaltatro.android.app.miniapp.main.page;

import android.view.View;

public interface PageLoadingView {


    void showLoading();

    void hideLoading();

    void showErrorView();

    boolean isLoading();

    void resetLoading();

    void startLoadingAnimation();

    void stopLoadingAnimation();

    long getLoadingGoneTime();

    long getLoadingTime();

    void reloadPage();

    void setLoadingAnimEndListener(Runnable loadingAnimEndListener);

    void setLoadingStateChangeListener(LoadingStateListener loadingStateChangeListener);

    void setProgress(int progress);

    void setProvideName(String getName);

    void setReReloadClickListener(View.OnClickListener reReloadClickListener);

    void setTitle(String title);

    void setTopIcon(String topIcon);
}
