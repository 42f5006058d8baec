/*
 * Switches a shelf screen between four states (content, loading, network error and empty) by
 * toggling the list, the error container and the empty view, and by driving the shared load state
 * through LoadingViewHelper. The views are looked up in onViewCreated, so the show methods may
 * only run after that. Each show method also toggles emptyView, so it must be assigned before any
 * of them is called. createLoadState captures the failure view and so needs initViews to have run.
 * A click on the failure view is recorded and then calls onRetry, which subclasses can override.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

/**
 * 所有书架的
 */
public class CommonBookFavFragment extends BaseLongAudioBarFragment {

    protected View emptyView;
    protected View listView;
    /**
     * Stays null until createLoadState is called; the helper calls receive it as it is.
     */
    protected LoadInfo loadState = null;
    private KGLoadFailureCommonViewBase loadFailureView;
    private View networkErrorView;
    private View loadingView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    /**
     * Must run after initViews, because it captures loadFailureView; called earlier, the builder
     * gets null.
     */
    protected void createLoadState() {
        loadState = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
    }

    private void initViews() {
        networkErrorView = findViewById(R.id.c6r);
        listView = findViewById(R.id.xv);
        // The loading indicator and the failure view are children of the error container, so they
        // can only appear while that container is visible.
        loadingView = networkErrorView.findViewById(R.id.c75);
        loadFailureView = (KGLoadFailureCommonViewBase) networkErrorView.findViewById(R.id.d5u);
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void onRetryClicked(View retryableView) {
                onRetry();
            }

            @Override
            public void onClick(View v) {
                try {
                    // Click tracking failures are swallowed so that the retry still happens.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                onRetryClicked(v);
            }
        });
    }

    public void showContent() {

        networkErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Puts the shared load state into loading and then stops it, the same pair of calls
        // showEmpty makes.
        LoadingViewHelper.showLoadingView(loadState, loadFailureView);
        LoadingViewHelper.stopLoading(loadState);

        emptyView.setVisibility(View.GONE);
    }

    public void showLoading() {

        networkErrorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadState, loadFailureView);
    }

    public void showNetworkError() {

        networkErrorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // The retry view is shown only for a logged-in user; otherwise the error container stays
        // visible with its loading indicator hidden.
        if (UserPrefs.hasValidUser()) {
            LoadingViewHelper.showRetryView(loadState, loadFailureView);
        }
    }

    public void showEmpty() {

        networkErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        LoadingViewHelper.showLoadingView(loadState, loadFailureView);
        LoadingViewHelper.stopLoading(loadState);
    }


    /**
     * Empty hook called on retry clicks; subclasses override it to reload.
     */
    protected void onRetry() {

    }

}
