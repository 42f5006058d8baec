package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DateUtils2;

/**
 * Asks once a day, when the user leaves the daily recommendation without having played any of
 * its songs, whether to leave: "leave" is the dialog's negative choice, "stay" its positive one.
 */
public class ExitConfirmHelper {

    private static final String KEY_LAST_ASKED_DAY = "daily_bill_exit_confirm_day";

    /** Whether leaving now is to be confirmed: no daily song played yet, and not asked yet today. */
    public static boolean shouldConfirm() {
        if (DailyBillPlaySongCounter.getInstance().getPlayedNum() > 0) {
            return false;
        }
        return !DateUtils2.getToday().equals(
                DailyBillsPreference.getInstance().readString(KEY_LAST_ASKED_DAY, ""));
    }

    /** Shows the question and marks today as asked; false when there is no page to show it on. */
    public static boolean showConfirm(Context context, DialogClickListener listener) {
        if (context == null) {
            return false;
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage("今天为你推荐的歌还没听，确定离开吗？");
        dialog.setOnDialogClickListener(listener);
        dialog.show();
        DailyBillsPreference.getInstance().writeString(KEY_LAST_ASKED_DAY, DateUtils2.getToday());
        return true;
    }
}
