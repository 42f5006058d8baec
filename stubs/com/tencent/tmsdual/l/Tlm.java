/*
 * Stand-in for the dual-SIM SDK's licence manager (a closed library that checks a signed licence
 * file bundled with the host app). No licence can be had, so this stand-in always refuses: no
 * licence is loaded and every check answers false.
 */
package com.tencent.tmsdual.l;

import android.content.Context;

import java.util.Properties;

public final class Tlm {
    /** A loaded licence and its properties (key, code, kcurl, lc_sdk_channel). */
    public static final class Licence {
        public final Properties properties = new Properties();
    }

    private static Tlm instance;

    /** Always null: no licence is ever loaded. */
    public final Licence licence = null;

    private Tlm() {
    }

    public static synchronized Tlm getInstance(Context context) {
        if (instance == null) {
            instance = new Tlm();
        }
        return instance;
    }

    public static Tlm a(Context context) {
        return getInstance(context);
    }

    /** Refuses: there is no valid licence. */
    public boolean checkLicence() {
        return false;
    }

    public boolean a() {
        return checkLicence();
    }
}
