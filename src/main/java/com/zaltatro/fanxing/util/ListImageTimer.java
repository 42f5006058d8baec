/*
 * Times the stages of one load relative to init(). mark records elapsed milliseconds under each
 * stage name. The first report after init adds an end entry and closes the run until the next
 * init. Only the complete case sends the entries, as JSON, to an analytics event. The shared
 * instance is built with a fixed page label and event key.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.pro.common.JsonUtils;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;

public class ListImageTimer {
    public static final ListImageTimer instance = new ListImageTimer("看-首屏图片加载", "fx_live_list_image_time");
    private static final String TAG = ListImageTimer.class.getSimpleName();
    private final Map<String, Long> timestamps = new HashMap<>();
    private boolean finished;
    private String pageName;
    private long startTime = -1;
    private String umsEventKey;

    public ListImageTimer(String pageName, String umsEventKey) {
        this.pageName = pageName;
        this.umsEventKey = umsEventKey;
    }

    /** Starts a new timing from now: earlier marks are dropped and the next report may go out. */
    public void init() {
        timestamps.clear();
        finished = false;
        startTime = System.currentTimeMillis();
    }

    public void mark(String stage) {
        if (finished) {
            return;
        }
        long now = System.currentTimeMillis();
        // A repeated stage name overwrites its earlier time, and marks after a report are ignored.
        timestamps.put(stage, now - startTime);
    }

    private void report(int reportType) {
        if (finished) {
            return;
        }
        // A report before any init (startTime -1) sends nothing and leaves finished false, so a
        // later report can still go out.
        if (startTime <= 0) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            timestamps.put("end", now - startTime);

            // 只有正常完成(reportType == 0)时才上报
            if (!TextUtils.isEmpty(umsEventKey) && reportType == 0) {
                String timeList = JsonUtils.timestamps2String(timestamps);

                if (!TextUtils.isEmpty(timeList)) {

                    // Each double quote becomes backslash-quote before the JSON text is passed as
                    // an event parameter.
                    timeList = timeList.replace("\"", "\\\"");
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), umsEventKey, null, timeList, null);

                }
            }
            // Partial and timeout reports also end the run, so a later reportComplete sends
            // nothing until init is called again. An exception before this point leaves the run
            // open.
            finished = true;
            startTime = -1;
            timestamps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportPartial() {
        report(1);
    }

    public void reportTimeout() {
        report(2);
    }

    public void reportComplete() {
        report(0);
    }
}
