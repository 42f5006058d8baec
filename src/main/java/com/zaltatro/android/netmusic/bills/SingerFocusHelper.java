/*
 * Gives the user feedback for following and unfollowing a singer: toasts for success and failure,
 * and a confirmation dialog shown before an unfollow. Each toast method picks a resource string by
 * the focus flag and passes it to ToastUtils, and the two success shortcuts only fix that flag.
 * The dialog is returned without being shown, so the caller attaches the button actions and shows
 * it.
 */
package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.utils.ToastUtils;

public final class SingerFocusHelper {
    /**
     * A true flag selects the follow success text and false selects the unfollow success text.
     */
    public static void showFocusResultToast(Context context, boolean focus) {
        String focusResultTips;
        if (focus) {
            focusResultTips = context.getResources().getString(R.string.focus_singer_success);
        } else {
            focusResultTips = context.getResources().getString(R.string.unfocus_singer_success);
        }
        ToastUtils.showToast(context, focusResultTips);
    }

    public static void showFocusSuccessToast(Context context) {
        showFocusResultToast(context, true);
    }

    public static void showUnfocusSuccessToast(Context context) {
        showFocusResultToast(context, false);
    }

    /**
     * Makes the same choice as showFocusResultToast, but with the failure texts, read through
     * Context.getString.
     */
    public static void showFocusFailureToast(Context context, boolean focus) {
        String focusResultTips;
        if (focus) {
            focusResultTips = context.getString(R.string.focus_singer_failed);
        } else {
            focusResultTips = context.getString(R.string.unfocus_singer_failed);
        }
        ToastUtils.showToast(context, focusResultTips);
    }

    public static BaseDialog2 createDefaultUnfocusDialog(Context context) {
        return createUnfocusDialog(context, null);
    }

    public static BaseDialog2 createUnfocusDialog(Context context, String tips) {
        View layout = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.nt, null);
        String tipsContent = tips;
        // Null or empty tips fall back to the default unfollow tip read through the application
        // context, which is how createDefaultUnfocusDialog gets its text by passing null. The tip
        // goes into a text view inside the inflated body layout.
        if (TextUtils.isEmpty(tips)) {
            tipsContent = KGApplication.getContext().getResources().getString(R.string.unfocus_singer_tip);
        }
        BaseDialog2 dialog = new BaseDialog2(context);
        ((TextView) layout.findViewById(com.zaltatro.android.remix.R.id.dzp)).setText(tipsContent);
        dialog.setTitleVisible(true);
        dialog.setTitleVisible(false);
        dialog.setButtonMode(2);
        dialog.setBodyView(layout);
        dialog.setNegativeHint(context.getString(R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(context.getString(R.string.unfocus_singer_btn));
        return dialog;
    }
}
