/*
 * Forwards a share request unchanged to UPayAgent.pay, passing the activity, type, point,
 * description, SDK type and result callback straight through.
 */
package com.zaltatro.common.thirdpart.bridge;

import android.app.Activity;

import com.zaltatro.fanxing.plugin.dynamic.entrance.thirdpart.UPayAgent;

/**
 * 代理类
 */
public class ThirdPartShareBridge {
    public static void share(Activity context, String type, String point, String description,
                                   String sdkType, UPayAgent.PayResultCallback payCallback) {
        UPayAgent.pay(context, type, point, description, sdkType, payCallback);
    }
}
