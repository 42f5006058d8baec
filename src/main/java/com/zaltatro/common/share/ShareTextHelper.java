/*
 * Holds one pending toast text in a static field and shows it once; it also shows a ShareContent's
 * own text when that content asks for a toast.
 */
package com.zaltatro.common.share;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 分享文案辅助类：负责缓存分享等待提示语，并在合适的时机统一弹出
 */

public class ShareTextHelper {

    private static String pendingText;

    public static void setPendingText(String text) {
        pendingText = text;
    }

    public static void clearPendingText() {
        pendingText = null;
    }

    /**
     * Clears the text even when it was empty, so each stored text is shown at most once.
     */
    public static void showPendingText() {
        if (!TextUtils.isEmpty(pendingText)) {
            ToastUtils.show(KGCommonApplication.getContext(), pendingText);
        }
        pendingText = null;
    }

    public static void resetPendingText() {
        pendingText = null;
    }

    public static void onShareStarted(ShareContent shareContent) {

    }

    public static void onShareFinished(ShareContent shareContent) {
    }

    /**
     * Shows nothing for null content, when showToast is off, or when the text is empty.
     */
    public static void showShareToast(ShareContent shareContent) {
        if (shareContent == null) {
            return;
        }
        if (!shareContent.showToast) {
            return;
        }
        if (!TextUtils.isEmpty(shareContent.getShareText())) {
            ToastUtils.show(KGCommonApplication.getContext(), shareContent.getShareText());
        }
    }
}
