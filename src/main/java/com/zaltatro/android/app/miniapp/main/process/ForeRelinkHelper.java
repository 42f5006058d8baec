/*
 * Handles a relink request carried by an Intent: when its "class_name" extra is non-empty, it asks
 * the mini-app process manager to rebind that class and then turns the stored auto-relink
 * preference off.
 */
package com.zaltatro.android.app.miniapp.main.process;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

final class ForeRelinkHelper {

    static void handleRelink(Intent intent) {
        if (intent != null) {
            String className = intent.getStringExtra("class_name");
            DebugLog.log("kg_miniapp", "ForeRelinkService onStartCommand： " + className);
            if (!TextUtils.isEmpty(className)) {

                MiniAppProcessManager.getInstance().rebindKma(className);

                // Cleared only after a rebind was requested; a null intent or an empty class name
                // leaves the preference as it was.
                PreferenceManager2.getInstance().setAutoRelink(false);
            }
        }
    }
}
