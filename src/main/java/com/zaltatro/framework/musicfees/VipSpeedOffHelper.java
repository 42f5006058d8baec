package com.zaltatro.framework.musicfees;

import android.app.Activity;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Tells the user that the VIP's faster downloads are off (the membership ended), with the way to
 * the membership's buy page.
 */
public class VipSpeedOffHelper {

    public static void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setButtonMode(MessageDialog.MODE_BOTH);
        dialog.setMessage(R.string.vip_speed_off_message);
        dialog.setPositiveHint(R.string.vip_speed_off_buy);
        dialog.setNegativeHint(R.string.bind_phone_close);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                MusicFeeDispatcher.startVipPurchase(activity, 1, 2, 2, null, 0, "");
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }
}
