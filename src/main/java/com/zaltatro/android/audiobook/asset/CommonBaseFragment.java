/*
 * Base page with a loading view, an error view and a content view, and each show*State method
 * makes exactly one of them visible. The contract's showContent, showLoading and onResume2 map
 * onto those three states. The error view's retry button reports the click and then calls
 * onRetryClick, which subclasses override.
 */
package com.zaltatro.android.audiobook.asset;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 公共的基类页面
 */
public class CommonBaseFragment extends BaseLongAudioBarFragment implements ViewContract.RetryView {
    /**
     * Not assigned in this class; a subclass must set it before any show*State call, because each
     * of those calls changes its visibility.
     */
    protected View contentView;
    private View loadingView;
    private View errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the layout exists when initViews looks up the loading and error
        // views.
        initViews();
    }

    private void initViews() {
        loadingView = findViewById(R.id.c6p);
        errorView = findViewById(R.id.d5n);
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click reporting is swallowed, so a reporting failure never
                // stops the retry.
                try {
                    DataCollector.getInstance().reportClick(v);
                } catch (Throwable th) {
                }
                handleClick(v);

            }

            private void handleClick(View v) {
                onRetryClick();
            }
        });
    }

    public void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }


    public void showErrorState() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }


    public void showContentState() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }


    /** The contract's content, loading and failure states are this page's three views. */
    @Override
    public void showContent() {
        showContentState();
    }

    @Override
    public void showLoading() {
        showLoadingState();
    }

    @Override
    public void onResume2() {
        showErrorState();
    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    /**
     * Default no-op, called by the error view's retry button.
     */
    protected void onRetryClick() {

    }
}
