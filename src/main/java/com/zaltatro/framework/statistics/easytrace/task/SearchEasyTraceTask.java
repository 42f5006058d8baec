package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * A trace of an action on a song of the song search results: the tag list's name (svar1), the
 * song's place in the list (ivar1), the place of the search in the session (ivar2), the code of
 * the action (ivar3), the kind of the search (ivar4), the tag the list is filtered by (svar2), the
 * search cursor and whether the song is highlighted.
 */
public class SearchEasyTraceTask extends EasyTraceTask {
    public SearchEasyTraceTask(Context context, StatisticsItem item, String tagName, int position,
                               int searchPosition, int actionCode, int searchType, String tag,
                               int cursor, boolean highlighted) {
        super(context, item);
        setSvar1(tagName);
        setIvar1(String.valueOf(position));
        setIvar2(String.valueOf(searchPosition));
        setIvar3(String.valueOf(actionCode));
        setIvar4(String.valueOf(searchType));
        setSvar2(tag);
        setCustom("cursor", String.valueOf(cursor));
        setCustom("highlight", highlighted ? "1" : "0");
    }

    public SearchEasyTraceTask setDuration(String duration) {
        setCustom("duration", duration);
        return this;
    }

    public SearchEasyTraceTask setMixId(String mixId) {
        setCustom("mixsongid", mixId);
        return this;
    }
}
