/*
 * Stand-in for the vivo push SDK's client (com.vivo.push): the SDK is not part of this build, so no
 * device supports it, nothing registers and turning push on fails.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /** The state that turnOnPush reports when the push service can't be used. */
    public static final int STATE_UNSUPPORTED = 101;

    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_UNSUPPORTED);
        }
    }

    public String getRegId() {
        return null;
    }

    public boolean isSupport() {
        return false;
    }
}
