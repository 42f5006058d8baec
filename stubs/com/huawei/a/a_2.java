// Stand-in for the device check of the phone maker's SDK (not served by any registry): b() tells
// whether the app runs on one of that maker's phones, which is all the player asks of it.
package com.huawei.a;

import android.os.Build;

public final class a_2 {
    private a_2() {
    }

    public static boolean b() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HUAWEI".equalsIgnoreCase(Build.BRAND);
    }
}
