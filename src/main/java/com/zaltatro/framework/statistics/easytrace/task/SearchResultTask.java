package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * A trace of how a lyric search ended: its result code (svar1: -1 found, 18 nothing found, 0 the
 * search failed) and whether the user started it by hand (svar2: 1 or 0).
 */
public class SearchResultTask extends EasyTraceTask {
    public SearchResultTask(Context context, int resultCode, boolean byUser) {
        super(context, EasyTraceEvent.LYRIC_SEARCH_END);
        setSvar1(String.valueOf(resultCode));
        setSvar2(byUser ? "1" : "0");
    }
}
