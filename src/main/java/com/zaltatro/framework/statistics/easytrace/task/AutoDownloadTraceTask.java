package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** A playlist's Wi-Fi auto-download was switched on (svar1 "1") or off ("0"), from the source path. */
public class AutoDownloadTraceTask extends EasyTraceTask {
    static final EasyTraceEvent AUTO_DOWNLOAD_SWITCH = new EasyTraceEvent(59401, "AUTO_DOWNLOAD_SWITCH", "歌单", "WiFi自动下载");

    public AutoDownloadTraceTask(Context context, boolean on, String sourcePath) {
        super(context, AUTO_DOWNLOAD_SWITCH);
        setSvar1(on ? "1" : "0");
        setFo(sourcePath);
    }
}
