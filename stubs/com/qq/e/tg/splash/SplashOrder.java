/* Stand-in for the bundled ad SDK's splash order (not in the first commit): the stand-in SDK serves no ad, so an order has no click count and the plain image sub-type. */
package com.qq.e.tg.splash;

import android.content.Context;

import com.qq.e.comm.pi.SOI;

public class SplashOrder {
    private final String appId;

    public SplashOrder(Context context, String appId) {
        this.appId = appId;
    }

    public int getCl() {
        return 0;
    }

    public SOI.AdSubType getSubType() {
        return SOI.AdSubType.NORMAL;
    }
}
