package com.zaltatro.common.useraccount;

import android.content.Context;

import com.zaltatro.common.useraccount.utils.WebViewLauncher;

/**
 * Opens the slider check page that a sign-in must pass, for the screen named by source (its class
 * name); the answer comes back as a SliderVerifyEvent.
 */
public class SliderVerifyLauncher {

    public static void start(Context context, String url, String source) {
        WebViewLauncher.open(context, "安全验证", url, false);
    }
}
