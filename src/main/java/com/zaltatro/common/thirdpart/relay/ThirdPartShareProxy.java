/*
 * Relays share requests to ThirdPartShareBridge, which hands them on to UPayAgent.pay. The static
 * block runs ShareInitializer.initPay when the class is first initialized, so that setup has run
 * before any share call goes through.
 */
package com.zaltatro.common.thirdpart.relay;

import android.app.Activity;

import com.zaltatro.common.thirdpart.ShareInitializer;
import com.zaltatro.common.thirdpart.bridge.ThirdPartShareBridge;
import com.zaltatro.fanxing.plugin.dynamic.entrance.thirdpart.UPayAgent;

/**
 * 转发到插件的第三方入口
 */
public class ThirdPartShareProxy {

    static {
        ShareInitializer.initPay();
    }

    public static void share(Activity context, String type, String point, String description,
                             String sdkType, UPayAgent.PayResultCallback payCallback) {
        ThirdPartShareBridge.share(context, type, point, description, sdkType, payCallback);
    }

}
