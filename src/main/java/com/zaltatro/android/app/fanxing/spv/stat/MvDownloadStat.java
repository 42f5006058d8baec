package com.zaltatro.android.app.fanxing.spv.stat;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** Reports an MV download that was started: the MV, whether it is an MV (1) or a short video (2), and the quality. */
public class MvDownloadStat {

    public static void report(MV mv, int videoType, AudioQuality quality) {
        if (mv == null) {
            return;
        }
        StatisticsEvent event = new StatisticsEvent(0);
        event.put("mv_id", mv.getMvId());
        event.put("hash", mv.getSingerName());
        event.put("video_type", videoType);
        event.put("quality", quality == null ? "" : quality.getName());
        StatisticsReporter.report(event);
    }
}
