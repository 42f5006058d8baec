package com.zaltatro.android.app.eq.util;

import android.view.View;

import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.XCommonLoadingLayout;

/**
 * The loading state of the sound-effect pages: showLoading shows the loading layout, hides the
 * failure view and starts a LoadInfo that shows the failure view should the load fail or time
 * out; hideLoading and showView end it as loaded, the latter showing the view with the content.
 */
public class LoadingHelper {

    public static LoadInfo showLoading(XCommonLoadingLayout loadingLayout, KGLoadFailureCommonViewBase failureView) {
        if (failureView != null) {
            failureView.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
        LoadInfo.Builder builder = new LoadInfo.Builder();
        if (failureView != null) {
            builder.setFailureView(failureView);
        }
        return builder.build();
    }

    public static void hideLoading(XCommonLoadingLayout loadingLayout, LoadInfo loadInfo) {
        if (loadingLayout != null) {
            loadingLayout.stopLoading(true);
        }
        if (loadInfo != null) {
            loadInfo.succeed();
        }
    }

    /** Ends the loading and shows view, when there is one. */
    public static void showView(XCommonLoadingLayout loadingLayout, LoadInfo loadInfo, View view) {
        hideLoading(loadingLayout, loadInfo);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
