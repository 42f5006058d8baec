package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * How many songs are downloading (svar1), and how many of them are paid ones (svar2).
 */
public class DownloadingCountTask extends EasyTraceTask {
    static final EasyTraceEvent DOWNLOADING_COUNT = new EasyTraceEvent(19010, "DOWNLOADING_COUNT", "统计", "正在下载歌曲数");

    public DownloadingCountTask(Context context, int total, int fee) {
        super(context, DOWNLOADING_COUNT);
        setSvar1(String.valueOf(total));
        setSvar2(String.valueOf(fee));
    }
}
