package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.lyric.LyricData;

/**
 * A trace of a searched lyric that was put to use: the lyric's id (kid), its file type (fs: krc,
 * lrc or txt, from the file's name), its kind (svar1: line, word or static, from the lyric's data),
 * whether the copy worked (svar2: 1 or 0) and whether the lyric names its contributor (ivar1).
 */
public class LyricApplyTask extends EasyTraceTask {
    public LyricApplyTask(Context context, StatisticsItem item, String lyricPath, LyricData lyricData,
                          String lyricId, int state, boolean hasContributor) {
        super(context, item);
        setKid(lyricId);
        if (lyricPath != null && lyricPath.lastIndexOf('.') >= 0) {
            setFs(lyricPath.substring(lyricPath.lastIndexOf('.') + 1));
        }
        if (lyricData != null) {
            setSvar1(String.valueOf(lyricData.getLyricType()));
        }
        setSvar2(String.valueOf(state));
        setIvar1(hasContributor ? "1" : "0");
    }
}
