// Stand-in for the entry class of the phone maker's audio kit (not served by any registry). The kit
// talks to a vendor audio service that only that maker's phones carry; this stand-in finds no such
// service: it reports code 2 (not connected) on a() and offers no feature.
package com.huawei.b.b.a;

import android.content.Context;

public class d_2 {
    /** The features that the kit may offer. */
    public enum a_2 {
        HWAUDIO_FEATURE_KARAOKE
    }

    public static final int RESULT_SERVICE_UNAVAILABLE = 2;

    private final e_2 callback;

    public d_2(Context context, e_2 callback) {
        this.callback = callback;
    }

    /** Connects to the vendor audio service; here there is none. */
    public void a() {
        if (callback != null) {
            callback.onResult(RESULT_SERVICE_UNAVAILABLE);
        }
    }

    /** Whether the feature is offered: never without the vendor service. */
    public boolean a(a_2 feature) {
        return false;
    }

    /** The feature's kit, or null when it isn't offered. */
    public Object b(a_2 feature) {
        return null;
    }

    /** Disconnects from the vendor audio service. */
    public void b() {
    }
}
