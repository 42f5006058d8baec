package com.zaltatro.fanxing.core.common.util;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

/** The app facts that live-service statistics events carry as their extra parameter. */
public class FxAppInfo {

    /** The app's version code and release channel, as "version,channel". */
    public static String getEventExtra(Context context) {
        return DisplayUtils.getVersionCode(context) + "," + DisplayUtils.getChannel(context);
    }

    /** The app that sends the user to the live service: its package name. */
    public static String getAppSource() {
        Context context = com.zaltatro.common.app.KGCommonApplication.getContext();
        return context == null ? "" : context.getPackageName();
    }
}
