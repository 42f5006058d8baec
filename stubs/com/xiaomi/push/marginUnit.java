/* Stand-in for the Mi push SDK's app-info helper (under its obfuscated name), which can't be had here: without the SDK no app is registered. */
package com.xiaomi.push;

import android.content.Context;

public final class marginUnit {
    private marginUnit() {
    }

    /** The push app id the SDK registered; null, as nothing registers without the SDK. */
    public static String getAppId(Context context) {
        return null;
    }
}
