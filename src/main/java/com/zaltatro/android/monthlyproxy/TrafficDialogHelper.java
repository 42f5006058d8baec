package com.zaltatro.android.monthlyproxy;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Tells the user how much mobile data the app used outside the free-flow package, when the proxy
 * service reports it ("action_unicom_traffic_dialog"). On Wi-Fi no data was counted, so nothing
 * shows. {@code type} is the kind of report (kept for the message's wording by the caller).
 */
public class TrafficDialogHelper {

    public static void show(Activity activity, String traffic, boolean isWifi, int type) {
        if (isWifi || TextUtils.isEmpty(traffic) || activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.traffic_used, traffic));
        dialog.show();
    }
}
