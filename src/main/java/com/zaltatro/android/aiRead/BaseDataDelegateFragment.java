/*
 * Base fragment that switches a page between loading, content, empty and failure states.
 * bindViews, called from onViewCreated, finds the four views by id. Each show method makes one
 * view visible, hides the rest, and passes the current load task and failure view to
 * LoadingViewHelper. The ViewContract.HintView calls map onto those methods. Tapping the failure
 * view retries through onRetry2, an empty hook for subclasses, but only when the network is
 * available.
 */
package com.zaltatro.android.aiRead;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

public class BaseDataDelegateFragment extends DelegateFragment implements ViewContract.HintView {

    /**
     * Null until restartRequest first runs; each state method passes it to LoadingViewHelper as it
     * is.
     */
    private LoadInfo requestTask = null;

    protected View loadingView;
    protected KGLoadFailureCommonViewBase failureView;
    protected KGLoadEmptyCommonView emptyView;
    protected View contentView;

    /** The layout that scrolls the page's header away above its tabs, on a page with tabs. */
    protected View scrollContainer;

    /** Readies a page of swiped tabs before its delegates are bound: the title bar over the tabs. */
    protected void prepareSwipeTabs() {
        enableTitleDelegate();
    }

    // 重新开始数据请求
    protected void restartRequest() {
        // The previous task, null on the first call, is passed to startLoading before a fresh one
        // is built with the failure view.
        LoadingViewHelper.startLoading(requestTask);
        requestTask = LoadReporter.newBuilder()
                .setFailureView(failureView)
                .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    protected void bindViews(View view) {
        loadingView = view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        contentView = view.findViewById(R.id.a1c);
        emptyView = (KGLoadEmptyCommonView) view.findViewById(R.id.a90);

        if (failureView != null) {
            failureView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // Taps while offline do nothing, so onRetry2 runs only with a network.
                    if (!isNetworkAvailable()) {
                        return;
                    }
                    onRetry2();
                }

                @Override
                public void onClick(View v) {
                    try{ DataCollector.getInstance().collectClick(v); }catch(Throwable th){}
                    handleClick(v);
                }
            });
        }
    }

    protected boolean isNetworkAvailable() {
        return MusicStoreUtils.isNetworkAvailable(getContext());
    }

    protected void onRetry2() {

    }

    public void showLoading() {
        PlayerUtils.showViews(loadingView);
        LoadingViewHelper.showLoadingView(requestTask, failureView);

        PlayerUtils.hideViews(contentView);
        PlayerUtils.hideViews(emptyView);
    }

    public void showContent() {
        PlayerUtils.showViews(contentView);
        LoadingViewHelper.showLoadingView(requestTask, failureView);

        PlayerUtils.hideViews(loadingView);
        PlayerUtils.hideViews(emptyView);
        LoadingViewHelper.stopLoading(requestTask);
    }

    /**
     * Hides the loading, content and empty views and hands the failure view to showFailureView;
     * onResume2 calls this.
     */
    protected void hideAll() {
        LoadingViewHelper.showFailureView(requestTask, failureView);
        PlayerUtils.hideViews(loadingView);
        PlayerUtils.hideViews(contentView);
        PlayerUtils.hideViews(emptyView);
    }

    protected void showEmpty(String... msg) {
        LoadingViewHelper.showLoadingView(requestTask, failureView);
        PlayerUtils.hideViews(loadingView);
        PlayerUtils.hideViews(contentView);
        PlayerUtils.showViews(emptyView);
        // Only the first message is used; with none the empty view keeps its current text.
        if (msg != null && msg.length > 0) {
            emptyView.setText(msg[0]);
        }
        // Ends tracking of the load task once the empty state is shown, as showContent does.
        LoadingViewHelper.stopLoading(requestTask);
    }

    @Override
    public void showLoadingState() {
        showLoading();
    }

    @Override
    public void onResume2() {
        hideAll();
    }

    @Override
    public void showContentState() {
        showContent();
    }

    @Override
    public void showHints(String... message) {
        showEmpty(message);
    }

    @Override
    public boolean hasAIMiniBar() {
        return true;
    }
}
