/*
 * Picks a fee mode from MusicFeesChecker based on click type, requested quality and login state,
 * and shows a MusicFeesDialog only for modes 0 and 2.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;

import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker;
import com.zaltatro.framework.musicfees.ui.MusicFeesDialog;

public class MusicFeeDialogHelper {

    public static MusicFeesDialog showMusicFeeDialog(Context context, int clickType,
            int quality, FeeCallback feeCallBack, int disFeeWay, String disFeeWayUrl, String from) {
        int i = 0;

        // Click type 1 uses the primary fee modes; any other click type uses the "other" modes.
        if (clickType == 1) {
            i = quality == QualityLevel.QUALITY_HIGHEST.getValue() ? MusicFeesChecker.getHighestFeeMode() : MusicFeesChecker.getFeeMode();
        } else {
            if (quality == QualityLevel.QUALITY_HIGHEST.getValue()) {
                i = MusicFeesChecker.getOtherHighestFeeMode();
                // mode 1 is only kept for a logged-in user
                if (!UserPrefs.isLogin() && i == 1) {
                    i = 0;
                }
            } else {
                i = MusicFeesChecker.getOtherFeeMode();
            }
        }

        MusicFeesDialog dialog = null;
        // Any mode other than 0 or 2 leaves dialog null, so nothing is shown and null is returned.
        // Example: highest quality, click type 2, logged out, other-highest mode 1, gives i reset
        // to 0 and a dialog shown in mode 0.
        if (i == 0) {
            dialog = new MusicFeesDialog(context, i, quality, clickType, feeCallBack, disFeeWay, disFeeWayUrl, from);
        } else if (2 == i) {
            dialog =
                    new MusicFeesDialog(context, i, quality, clickType, feeCallBack, disFeeWay, disFeeWayUrl, from);
        }
        if (dialog != null) {
            dialog.setClickType(clickType);
            dialog.show();
        }
        return dialog;
    }
}
