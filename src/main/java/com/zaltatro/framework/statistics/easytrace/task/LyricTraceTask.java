package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * A trace of the lyric of the playing song: the lyric's language (svar1), its id (kid), the song's
 * hash (sh) and the lyric's load state (svar2).
 */
public class LyricTraceTask extends EasyTraceTask {
    public LyricTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public LyricTraceTask(Context context, StatisticsItem item, Object language, String lyricId, String hash) {
        this(context, item);
        setSvar1(language == null ? null : String.valueOf(language));
        setKid(lyricId);
        setSh(hash);
    }

    public LyricTraceTask setLyricState(String state) {
        setSvar2(state);
        return this;
    }
}
