/*
 * Closes the given activity and returns true when the feature flag is on and the intent's data URI
 * starts with the jdsales start prefix. Otherwise it returns false, which also happens if reading
 * the intent throws.
 */
package com.zaltatro.android.app.fanxing.support;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.liveroom.helper.flag.LiveRoomFlag;

public class JdSalesIntentHelper {
    public static boolean handleJdSalesIntent(Activity activity, Intent intent) {
        if (!LiveRoomFlag.getFlag()) {
            return false;
        }
        try {
            if (intent != null && intent.getData() != null) {
                boolean jdSales = intent.getData().toString().startsWith("kugou://start.fanxing?type=600&action=jdsales");
                if (jdSales) {
                    activity.finish();
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
