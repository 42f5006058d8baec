package com.qq.e.comm.plugin.qimei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.plugin.util.NetworkChecker;
import com.qq.e.comm.plugin.util.PvCounter;
import com.qq.e.comm.plugin.util.DeviceInfo2;
import com.qq.e.comm.plugin.util.SdkExecutors;
import com.qq.e.comm.util.GDTLogger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * @Description qimei 参数上报，每天最多一次
 */
@SdkMark(code = 55)
public class QimeiReporter {

    static {
        SdkLoadIndicator_55.trigger();
    }

    public static void report() {
        // A fast-path skip read without the lock. The real once-per-day guard is the re-check of
        // shouldReport() inside the synchronized block.
        if (reporting) {
            return;
        }
        if (NetworkChecker.isNetworkAvailable() && shouldReport()) {
            // Resolved on the calling thread and cached in a static, so later calls reuse it.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = DeviceInfo2.getUserAgent();
            }
            SdkExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    reporting = true;
                    synchronized (lock) {
                        // Another queued task may have sent and saved the time since the outer
                        // check, so test again under the lock.
                        if (shouldReport()) {
                            JSONObject args = new JSONObject();
                            try {
                                args.put("pv", GDTADManager.getInstance().getPM().getPluginVersion());
                                args.put("im", DeviceInfo2.getImei());
                                args.put("ai", DeviceInfo2.getAndroidId());
                                // boot time
                                args.put("bt", System.currentTimeMillis() - SystemClock.elapsedRealtime());
                                Locale loc = Locale.getDefault();
                                args.put("cc", loc.getCountry());
                                args.put("lg", loc.getLanguage());
                                args.put("tz", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
                                args.put("ir", DeviceInfo2.isRoot() ? 1 : 0);
                                Pair<Integer, Integer> pair = DeviceInfo2.getScreenSize();
                                // Width is always the shorter side, so 1920x1080 and 1080x1920
                                // both give sw 1080, sh 1920.
                                if (pair.first > pair.second) {
                                    args.put("sw", pair.second);
                                    args.put("sh", pair.first);
                                } else {
                                    args.put("sw", pair.first);
                                    args.put("sh", pair.second);
                                }
                                args.put("cv", DeviceInfo2.getCv());
                                args.put("rs", DeviceInfo2.getRs());
                                args.put("is", DeviceInfo2.getIs());
                                args.put("ua", userAgent);
                                // A null list makes JSONObject.put drop the "al" key.
                                args.put("al", buildAppListArgs());
                                ReportSender.send(1009, args);
                                // The time is saved only when building and sending finish without
                                // a JSONException, so a failed build is retried on a later call.
                                saveReportTime();
                            } catch (JSONException e) {
                                GDTLogger.w("report qimei args failed.", e);
                            }
                        }
                    }
                    reporting = false;
                }
            });
        }
    }

    private static boolean shouldReport() {
        // -1 means not yet loaded from PvCounter, and a stored 0 means never reported.
        if (lastReportTime == -1) {
            lastReportTime = PvCounter.getLong(QIMEI_REPORT_TIME, 0);
        }
        if (lastReportTime == 0) {
            return true;
        }
        // Limits reports to once per local calendar day, not once per 24 hours.
        return !DateUtils.isToday(lastReportTime);
    }

    /**
     * The configured list holds a version as its first entry, followed by package names
     * whose first install times are reported.
     */
    private static JSONObject buildAppListArgs() {
        SM sm = GDTADManager.getInstance().getSM();
        if (sm == null) {
            return null;
        }
        String _al = sm.getString("qimeiPackageNameList");
        if (TextUtils.isEmpty(_al)) {
            return null;
        }
        String[] al = _al.split(";");
        // Allows at most 21 entries, a version plus 20 packages.
        if (al == null || al.length <= 0 || al.length > 21) {
            return null;
        }
        if (TextUtils.isEmpty(al[0])) {
            return null;
        }
        JSONObject button = new JSONObject();
        try {
            button.put("alv", al[0]);
            JSONArray fit = new JSONArray();
            for (int i = 1; i < al.length; i++) {
                // One empty name, as in "v;a;;b", discards the whole list.
                if (TextUtils.isEmpty(al[i])) {
                    return null;
                }
                // Entries keep the configured order, and -1 marks a missing package.
                fit.put(getFirstInstallTime(al[i]));
            }
            button.put("fit", fit);
            return button;
        } catch (JSONException e) {
            return null;
        }
    }

    private static long getFirstInstallTime(String packageName) {
        Context context = GDTADManager.getInstance().getAppContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return info.firstInstallTime;
            }
        } catch (PackageManager.NameNotFoundException e) {
            GDTLogger.d("getFirstInstallTime Exception :" + e.getMessage());
        }
        return -1;
    }

    private static void saveReportTime() {
        lastReportTime = System.currentTimeMillis();
        PvCounter.putLong(QIMEI_REPORT_TIME, lastReportTime);
    }

    private static final String QIMEI_REPORT_TIME = "qimeiReportTime";
    private static volatile long lastReportTime = -1;
    private static volatile String userAgent = null;
    private static volatile boolean reporting = false;
    private static Object lock = new Object();
}
