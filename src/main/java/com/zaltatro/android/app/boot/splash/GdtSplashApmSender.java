/*
 * Holds one process-wide record of a splash load and turns it into a single APM_GDT_SPLASH report.
 * markStart stamps the start time and cache flag, markEnd stamps the end time, the ready flag and
 * the failure code, and sendApm sends only once both stamps are set. reset clears the fields and
 * drops the singleton, so the next getInstance starts fresh.
 */
package com.zaltatro.android.app.boot.splash;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;

/**
 * 记录优量汇闪屏加载的起止时间，并上报到APM
 */
public class GdtSplashApmSender {

    /**
     * -1 means not yet stamped; isTimeValid treats any value not above zero as missing.
     */
    private long startTime = -1;
    private long endTime = -1;

    private boolean fromCache = false;

    private boolean adReady = false;

    private int fsCode = -1;

    private volatile static GdtSplashApmSender instance;

    /**
     * Double-checked locking on the volatile field gives one shared instance across threads until
     * reset nulls it.
     */
    public static GdtSplashApmSender getInstance() {
        if (instance == null) {
            synchronized (GdtSplashApmSender.class) {
                if (instance == null) {
                    instance = new GdtSplashApmSender();
                }
            }
        }
        return instance;
    }

    public void markStart(boolean fromCache) {
        startTime = SystemClock.elapsedRealtime();
        this.fromCache = fromCache;
    }

    public void markEnd(boolean adReady, int fsCode) {
        endTime = SystemClock.elapsedRealtime();
        this.adReady = adReady;
        this.fsCode = fsCode;
    }

    private boolean isTimeValid() {
        return startTime > 0 && endTime > 0;
    }

    public void sendApm() {
        if (!isTimeValid()) {
            if (DebugLog.DEBUG) {
                DebugLog.print("GdtSplashApmSender", "send fail!because ts not valid");
            }
            return;
        }

        ApmDataEnum key = ApmDataEnum.APM_GDT_SPLASH;
        // 声明采集开始时间信息
        ApmReporter2.getInstance().recordTimePoint(key, startTime);
        boolean isSuc;
        if (adReady) {
            isSuc = true;
        } else {
            isSuc = false;
            String env = "E4";
            String position = "01";
            // The failure code is sent as its absolute value, so markEnd(false, -3) reports fs as
            // "3".
            String param = "" + Math.abs(fsCode);
            ApmReporter2.getInstance().putString(key, "te", env);
            ApmReporter2.getInstance().putString(key, "position", position);
            ApmReporter2.getInstance().putString(key, "fs", param);
        }
        // para1 is "2" when markStart flagged the load as coming from cache, and "1" otherwise.
        String state = fromCache ? "2" : "1";
        ApmReporter2.getInstance().putString(key, "para1", state);
        ApmReporter2.getInstance().putFlag(key, isSuc);
        // 此处采集总时长的内容
        ApmReporter2.getInstance().recordDuration(key, endTime);
        postApm(key);
    }

    private void postApm(final ApmDataEnum key) {
        // The values collected for the key are committed only when startRecord runs inside the
        // Runnable given to IpcHelper.execute with this target string.
        IpcHelper.execute("@1:@jit:ApmStatisManager", new Runnable() {
            @Override
            public void run() {
                ApmReporter2.getInstance().startRecord(key);
            }
        });
    }

    /**
     * 需要在闪屏消亡的时候执行
     */
    public static void reset() {
        // The fields are cleared as well as the reference, so a caller still holding the old
        // instance cannot send its stale stamps: isTimeValid fails on -1.
        if (instance == null) {
            return;
        }
        instance.startTime = -1;
        instance.endTime = -1;
        instance.fromCache = false;
        instance.adReady = false;
        instance.fsCode = -1;
        instance = null;
    }

    public static boolean hasInstance() {
        return instance != null;
    }
}
