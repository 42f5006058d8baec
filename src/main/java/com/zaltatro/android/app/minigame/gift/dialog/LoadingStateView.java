/*
 * Switches a root view among loading, content and hidden states, and holds a failure view that can
 * carry a retry listener. showContent and hideAll report the load to LoadReporter as succeeded or
 * cancelled, tying each report to the failure view.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;

public class LoadingStateView {
    private final View rootView;
    private final KGLoadFailureCommonView1 failureView;
    private final CommonLoadingView loadingView;

    public LoadingStateView(View rootView) {
        this.rootView = rootView;
        failureView = rootView.findViewById(R.id.ksc);
        failureView.applyCompactLayout();
        loadingView = rootView.findViewById(R.id.kri);
    }

    public void showContent() {
        // Reports the load as done and hides only the loading view. failureView's visibility is
        // left unchanged.
        LoadReporter.newBuilder().setFailureView(failureView).setLoadType(1).build().succeed();

        rootView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {

        // Hides the failure view so only the spinner shows; no load report is made here.
        rootView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        rootView.setVisibility(View.GONE);

        // The load is reported as cancelled before the views are hidden.
        LoadReporter.newBuilder().setFailureView(failureView).setLoadType(1).build().cancel();
        failureView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Retry is wired to a click anywhere on the failure view.
     */
    public void setRetryListener(View.OnClickListener listener) {
        failureView.setOnClickListener(listener);
    }
}
