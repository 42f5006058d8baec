package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * A trace of an action on a playlist item: its source path (fo), the playlist's id (svar1), its
 * place in the list (ivar1, where there is one) and its global collection id.
 */
public class EasyTraceSongTask extends EasyTraceTask {
    public EasyTraceSongTask(Context context, StatisticsItem item, String source, String specialId,
                             String position, String globalCollectionId) {
        super(context, item, source);
        setSvar1(specialId);
        setIvar1(position);
        setGlobalCollectionId(globalCollectionId);
    }

    /**
     * A trace of a tap on a search suggestion: the suggestion (svar1), the keyword typed so far
     * (kw) and the suggestion's place in the list (ivar1).
     */
    public EasyTraceSongTask(Context context, StatisticsItem item, String suggestion, String keyword, int position) {
        super(context, item);
        setSvar1(suggestion);
        setKw(keyword);
        setIvar1(String.valueOf(position));
    }

    /**
     * A trace of an action on a song of a result list: its source path (fo), its place in the
     * list (ivar1), the place of the list's tab (ivar2), the code of the action (ivar3), the kind
     * of the search (ivar4), the tag the list is filtered by (svar2), where the trace comes from
     * (source_type) and whether the song carries a trace mark (trace_flag).
     */
    public EasyTraceSongTask(Context context, StatisticsItem item, String source, int position, int tabPosition,
                             int actionCode, int searchType, String tag, EasyTraceSource from, boolean traceMarked) {
        super(context, item, source);
        setIvar1(String.valueOf(position));
        setIvar2(String.valueOf(tabPosition));
        setIvar3(String.valueOf(actionCode));
        setIvar4(String.valueOf(searchType));
        setSvar2(tag);
        if (from != null) {
            setSourceType(from.getLabel());
        }
        setCustom("trace_flag", traceMarked ? "1" : "0");
    }
}
