/* Stand-in for the ad SDK's set-up helper of the mini-app rewarded video, which is not in the first commit: the stand-in SDK loads no ads, so there is nothing to set up. */
package com.zaltatro.android.app.miniapp.ad;

import com.qq.e.comm.constants.LoadAdParams;

public class AMSHelper {

    public static void initSdk() {
    }

    public static void initSettings() {
    }

    /** The parameters of an ad request: nothing set beyond the SDK's defaults. */
    public static LoadAdParams createLoadAdParams() {
        return new LoadAdParams();
    }
}
