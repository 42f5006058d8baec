package com.zaltatro.android.audiobook.helper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

/**
 * 加载视图辅助类.
 */
public class LoadingViewHelper {

    /**
     * 显示加载视图.
     *
     * @param loadInfo        LoadInfo实例
     * @param failureCommonView 失败视图
     */
    public static void showLoadingView(LoadInfo loadInfo, KGLoadFailureCommonViewBase failureCommonView) {
        // LoadInfo takes precedence; the failure view is used only when loadInfo is null. With
        // both null nothing is shown.
        if (loadInfo != null) {
            loadInfo.showLoading();
        } else {
            if (failureCommonView != null) {
                failureCommonView.showLoading();
            }
        }
    }

    /**
     * 显示操作失败视图.
     *
     * @param loadInfo        LoadInfo实例
     * @param failureCommonView 失败视图
     */
    public static void showRetryView(LoadInfo loadInfo, KGLoadFailureCommonViewBase failureCommonView) {
        // Without a LoadInfo there is no retry state, so this falls back to the same showFailure
        // call that showFailureView makes.
        if (loadInfo != null) {
            loadInfo.showRetry();
        } else {
            if (failureCommonView != null) {
                failureCommonView.showFailure();
            }
        }
    }

    /**
     * 显示加载失败视图.
     *
     * @param loadInfo        LoadInfo实例
     * @param failureCommonView 失败视图
     */
    public static void showFailureView(LoadInfo loadInfo, KGLoadFailureCommonViewBase failureCommonView) {
        if (loadInfo != null) {
            loadInfo.showFailure();
        } else {
            if (failureCommonView != null) {
                failureCommonView.showFailure();
            }
        }
    }

    /**
     * 取消动画.
     *
     * @param loadInfo LoadInfo实例
     */
    public static void stopLoading(LoadInfo loadInfo) {
        if (loadInfo != null) {
            loadInfo.stopLoading();
        }
    }

    /**
     * 执行动画.
     *
     * @param loadInfo LoadInfo实例
     */
    public static void startLoading(LoadInfo loadInfo) {
        if (loadInfo != null) {
            loadInfo.startLoading();
        }
    }

    /**
     * 显示提示信息.
     *
     * @param loadInfo    LoadInfo实例
     * @param errorMsg 提示信息
     */
    public static void showTip(LoadInfo loadInfo, String errorMsg) {
        // With no network the no-network state is shown first, and the tip is still set after it.
        if (loadInfo != null) {
            boolean networkValid = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
            if (!networkValid) {
                loadInfo.showNoNetwork();
            }
            loadInfo.showTip(errorMsg);
        } else {
            // Without a LoadInfo the message is shown as a toast instead.
            ToastUtils.show(KGCommonApplication.getContext(), errorMsg);
        }
    }

    /**
     * 重试逻辑（带网络检测）.
     *
     * @param loadInfo      LoadInfo实例
     * @param retryRunnable 重试逻辑
     */
    public static void retryWithNetworkCheck(LoadInfo loadInfo, Runnable retryRunnable) {
        // With a LoadInfo the runnable is only registered for a later retry and is not run.
        // Without one it runs at once, and a null runnable does nothing.
        if (loadInfo != null) {
            boolean networkValid = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
            if (!networkValid) {
                loadInfo.showNoNetwork();
            }
            loadInfo.setRetryAction(retryRunnable);
        } else {
            if (retryRunnable != null) {
                retryRunnable.run();
            }
        }
    }

    /**
     * 设置重试动作.
     *
     * @param loadInfo      LoadInfo实例
     * @param retryRunnable 重试逻辑
     */
    public static void setRetryAction(LoadInfo loadInfo, Runnable retryRunnable) {
        if (loadInfo != null) {
            loadInfo.setRetryAction(retryRunnable);
        }
    }
}
