/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.util;

import android.content.Context;
import android.widget.Toast;

import com.qq.e.comm.managers.GDTADManager;

public class MessageUtil {
    /** Shows a short toast from the SDK's application context. */
    public static void showToast(String message) {
        Context context = GDTADManager.getInstance().getAppContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
