package com.zaltatro.android.audiobook.helper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.loadinfo.LoadInfo;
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
        // LoadInfo takes precedence; the failure view is used only when loadInfo is null. Either
        // way the failure view goes while the page loads or shows its content.
        if (loadInfo != null) {
            loadInfo.notifyContentShown();
        } else {
            if (failureCommonView != null) {
                failureCommonView.onContentShown();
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
        // The failure view carries the retry, so this shows it as showFailureView does.
        if (loadInfo != null) {
            loadInfo.showLoadFailed();
        } else {
            if (failureCommonView != null) {
                failureCommonView.onLoadFailed();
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
            loadInfo.showLoadFailed();
        } else {
            if (failureCommonView != null) {
                failureCommonView.onLoadFailed();
            }
        }
    }

    /**
     * The load is done: it is reported as a success.
     *
     * @param loadInfo LoadInfo实例
     */
    public static void stopLoading(LoadInfo loadInfo) {
        if (loadInfo != null) {
            loadInfo.succeed();
        }
    }

    /**
     * Cancels the load, as when the page goes away.
     *
     * @param loadInfo LoadInfo实例
     */
    public static void startLoading(LoadInfo loadInfo) {
        if (loadInfo != null) {
            loadInfo.cancel();
        }
    }

    /**
     * 显示提示信息.
     *
     * @param loadInfo    LoadInfo实例
     * @param errorMsg 提示信息
     */
    public static void showTip(LoadInfo loadInfo, String errorMsg) {
        // The load fails with the message, which the failure view shows.
        if (loadInfo != null) {
            loadInfo.failWithMessage(errorMsg);
        } else {
            // Without a LoadInfo the message is shown as a toast instead.
            ToastUtils.show(KGCommonApplication.getContext(), errorMsg);
        }
    }

    /**
     * The tip of a failed load goes away: the page shows its content again.
     *
     * @param loadInfo LoadInfo实例
     */
    public static void hideTip(LoadInfo loadInfo) {
        if (loadInfo != null) {
            loadInfo.notifyContentShown();
        }
    }

    /**
     * 重试逻辑（带网络检测）.
     *
     * @param loadInfo      LoadInfo实例
     * @param retryRunnable 重试逻辑
     */
    public static void retryWithNetworkCheck(LoadInfo loadInfo, Runnable retryRunnable) {
        // With a LoadInfo the load is marked failed and its failure view, with its retry, shows;
        // the runnable is not run. Without one it runs at once, and a null runnable does nothing.
        if (loadInfo != null) {
            loadInfo.showLoadFailed();
        } else {
            if (retryRunnable != null) {
                retryRunnable.run();
            }
        }
    }

    /**
     * Marks the load as failed; the failure view carries the retry.
     *
     * @param loadInfo      LoadInfo实例
     * @param retryRunnable 重试逻辑
     */
    public static void setRetryAction(LoadInfo loadInfo, Runnable retryRunnable) {
        if (loadInfo != null) {
            loadInfo.fail();
        }
    }
}
