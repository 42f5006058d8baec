/*
 * Watches package install and removal broadcasts for one target package and reports its uninstall
 * through UmsAgent. The constructor registers the receiver and, if the target has no launch intent
 * at that moment, also sends a report; the receiver sends another when a removal broadcast names
 * the target. Reporting runs on a worker thread, reads stored app info through
 * SecureDataPersistence, and deletes that file once the upload succeeds, so a later report finds
 * no data.
 */
package com.zaltatro.android.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.util.UmsRequester;
import com.zaltatro.fanxing.util.FxLog;

import java.io.File;

public class AppInstallMonitor {
    private final String targetPackage;
    private final Context appContext;
    private boolean registered = false;

    public AppInstallMonitor(Context context, String targetPackage) {
        this.appContext = context;
        this.targetPackage = targetPackage;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");

        if (!registered) {
            FxLog.d("DKAppStateMonitor", "registerSysReceiver");
            // packageReceiver is a field initializer, so it already exists when the constructor
            // body hands it to registerReceiver.
            BroadcastHelper.registerReceiver(packageReceiver, intentFilter);
            registered = true;
            // A target missing at startup counts as uninstalled, but reportUninstall(false) sends
            // nothing if no stored info is found.
            if (!isAppInstalled(targetPackage)) {
                reportUninstall(false);
            }
        }
    }

    /**
     * A package counts as installed only when PackageManager returns a launch intent for it, so an
     * installed package with no launcher activity reads as absent. An exception also gives false.
     */
    public static boolean isAppInstalled(String endPackageName) {
        Intent launchIntentForApp;
        try {
            PackageManager packageManager = KGCommonApplication.getContext().getPackageManager();
            launchIntentForApp = packageManager
                    .getLaunchIntentForPackage(endPackageName);
        } catch (Exception e) {
            DebugLog.error(e);
            launchIntentForApp = null;
        }
        return launchIntentForApp != null;
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FxLog.d("DKAppStateMonitor", "mOnSuccessReceiver onReceive");
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED
                    .equals(intent.getAction())) {
                // 应用新安装
                String str = intent.getDataString();
                // The data string has the form "package:<name>", and substring(8) drops that
                // 8-character prefix: "package:com.example.app" gives "com.example.app". A string
                // of 8 characters or fewer carries no name and is ignored.
                if (str == null || str.length() <= 8) {
                    return;
                }
                String packName = str.substring(8);
                FxLog.d("DKAppStateMonitor", "mOnSuccessReceiver packageName:" + packName + ",dataString:" + str);
                // Installation of the target is only logged; nothing is reported.
                if (packName.equals(targetPackage)) {
                    FxLog.info("DKAppStateMonitor", "App install success");
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String str = intent.getDataString();
                if (str == null || str.length() <= 8) {
                    return;
                }
                String packName = str.substring(8);
                FxLog.d("DKAppStateMonitor", "mOnSuccessReceiver packageName:" + packName + ",dataString:" + str);
                if (packName.equals(targetPackage)) {
                    //卸载
                    FxLog.info("DKAppStateMonitor", "App remove success");
                    reportUninstall(true);
                }
            }
        }
    };

    /**
     * uninstalled is true when a removal broadcast confirmed the uninstall and false for the
     * startup check. With no stored info, the startup check stops early, while a broadcast still
     * reports, with an empty payload, channel and version.
     */
    private void reportUninstall(final boolean uninstalled) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                String json = SecureDataPersistence.readSecure(".app.cip");
                FxLog.info("DKAppStateMonitor", "App Info " + json);
                if (TextUtils.isEmpty(json)) {
                    if (!uninstalled) {
                        return;
                    }
                    json = "";
                }
                // Missing keys default to "", so the event is still sent with blank fields.
                String channelId = JsonHelper.getStringFromJson(json, "channel_id", "");
                String versionName = JsonHelper.getStringFromJson(json, "version_name", "");
                UmsAgent.onEventWithCallback(KGCommonApplication.getContext(), "dk_uninstall_success",
                        "", channelId, versionName, json.replaceAll("\"", "\\\\\\\""), new UmsRequester.UmsCallback() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                FxLog.info("DKAppStateMonitor", "App Info upload onSuccess");
                                // Deleting the file after a successful upload keeps the same info
                                // from being reported again; on failure the file stays for a later
                                // attempt.
                                FileUtils2.deleteFile(new File(SecureDataPersistence.STORAGE_DIR + '/' + ".app.cip"));
                            }

                            @Override
                            public void onFail(int statusCode, String message, Throwable throwable) {
                                FxLog.info("DKAppStateMonitor", "App Info upload onFail");
                            }
                        });
            }
        });
    }
}
