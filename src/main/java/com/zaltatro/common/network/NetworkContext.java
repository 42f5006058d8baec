package com.zaltatro.common.network;

import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * What the app's requests say about the client: the base of the User-Agent header, naming the
 * system, the device and the app's version.
 */
public class NetworkContext {

    /** "Android&lt;sdk&gt;-&lt;model&gt;-&lt;version code&gt;", e.g. "Android34-Pixel 7-10120". */
    public static String getBaseUserAgent() {
        return "Android" + Build.VERSION.SDK_INT + "-" + Build.MODEL + "-"
                + DisplayUtils.getVersionCode(KGCommonApplication.getContext());
    }
}
