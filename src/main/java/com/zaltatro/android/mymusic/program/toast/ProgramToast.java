/*
 * Shows short custom-icon toasts for follow, unfollow and batch-delete results, using the
 * application context so no Activity is needed. The Tip variants prefer caller-supplied text from
 * ProgramTips: the primary pair for follow and the secondary pair for unfollow. They fall back to
 * fixed string resources when tips is null or the chosen text is empty. Every path ends in
 * showToast, which calls AppUtils.beforeShowToast before showing.
 */
package com.zaltatro.android.mymusic.program.toast;

import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.mymusic.program.entity.ProgramTips;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.AppUtils;

public class ProgramToast {

    public static void showFollowResult(boolean success) {
        if (success) {
            showToast(KGCommonApplication.getContext().getString(R.string.kg_longaudio_follow_success),
                    com.zaltatro.android.remix.R.drawable.fio);
        } else {
            showToast(KGCommonApplication.getContext().getString(R.string.kg_longaudio_follow_failed),
                    com.zaltatro.android.remix.R.drawable.doy);
        }
    }

    public static void showUnfocusResult(boolean success) {
        if (success) {
            showToast(KGCommonApplication.getContext().getString(R.string.kg_tip_unfoucusprogram_success),
                    com.zaltatro.android.remix.R.drawable.dp0);
        } else {
            showToast(KGCommonApplication.getContext().getString(R.string.kg_tip_unfoucusprogram_fail),
                    com.zaltatro.android.remix.R.drawable.doy);
        }
    }

    /**
     * Uses the same icons as the unfollow result: dp0 on success, doy on failure.
     */
    public static void showBatchDeleteResult(boolean success) {
        if (success) {
            showToast(KGCommonApplication.getContext().getString(R.string.kg_longaudio_batch_delete_success),
                    com.zaltatro.android.remix.R.drawable.dp0);
        } else {
            showToast(KGCommonApplication.getContext().getString(R.string.kg_longaudio_batch_delete_failed),
                    com.zaltatro.android.remix.R.drawable.doy);
        }
    }

    /**
     * For example, if success is true and positiveText is "X", the toast shows "X" with the fio
     * icon. If success is false and negativeText is empty, it falls back to
     * showFollowResult(false).
     */
    public static void showFollowTip(boolean success, ProgramTips tips) {
        if (tips == null || TextUtils.isEmpty(tips.getPrimaryText(success))) {
            showFollowResult(success);
            return;
        }
        String tip = tips.getPrimaryText(success);
        if (success) {
            showToast(tip, com.zaltatro.android.remix.R.drawable.fio);
        } else {
            showToast(tip, com.zaltatro.android.remix.R.drawable.doy);
        }
    }

    /**
     * Mirrors showFollowTip but reads the secondary texts. It falls back to showUnfocusResult and
     * uses dp0 instead of fio on success.
     */
    public static void showUnfocusTip(boolean success, ProgramTips tips) {
        if (tips == null || TextUtils.isEmpty(tips.getSecondaryText(success))) {
            showUnfocusResult(success);
            return;
        }
        String tip = tips.getSecondaryText(success);
        if (success) {
            showToast(tip, com.zaltatro.android.remix.R.drawable.dp0);
        } else {
            showToast(tip, com.zaltatro.android.remix.R.drawable.doy);
        }
    }

    /**
     * beforeShowToast runs before every toast, and each toast uses LENGTH_SHORT with the given
     * icon.
     */
    private static void showToast(String hint, int drawResId) {
        AppUtils.beforeShowToast();
        CustomToast.showCustomIconToast(KGCommonApplication.getContext(),
                drawResId,
                hint,
                Toast.LENGTH_SHORT)
                .show();
    }
}
