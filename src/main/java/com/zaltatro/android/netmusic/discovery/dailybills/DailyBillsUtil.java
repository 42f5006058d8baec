/*
 * Static helpers for the daily list: a dialog gate, the feedback-dialog flag read from
 * DailyBillsPreference, and the page title.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.DialogClickListener;

public class DailyBillsUtil {
    public static boolean canShowDialog(Context context, DialogClickListener onClickListener) {
        // Always returns false, whatever the arguments.
        return false;
    }

    public static boolean shouldShowFeedbackDialog() {
        // Defaults to false when the flag has never been stored.
        return DailyBillsPreference.getInstance().readBoolean("show_feedback_dialog", false);
    }

    public static String buildTitle(String tag) {
        StringBuilder sb = new StringBuilder("每日歌曲推荐");
        // A null or empty tag leaves the base title alone; otherwise the tag is appended with no
        // separator.
        if (!TextUtils.isEmpty(tag)) {
            sb.append(tag);
        }
        return sb.toString();
    }
}
