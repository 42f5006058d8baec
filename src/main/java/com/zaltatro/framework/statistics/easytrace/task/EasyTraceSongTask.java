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
}
