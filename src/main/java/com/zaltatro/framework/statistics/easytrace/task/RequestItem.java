package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * The trace of an item the user opened or played from a list: where it was (fo), its id (svar1),
 * its place or other detail (svar2) and its global collection id; the setters hand back this
 * task, so a chain stays a RequestItem.
 */
public class RequestItem extends EasyTraceTask {
    public RequestItem(Context context, StatisticsItem item) {
        super(context, item);
    }

    public RequestItem(Context context, StatisticsItem item, String source, String id, String detail,
                       String globalCollectionId) {
        super(context, item);
        setFo(source);
        setSvar1(id);
        setSvar2(detail);
        setGlobalCollectionId(globalCollectionId);
    }

    /** The list the item belongs to, by its global collection id. */
    public RequestItem setListId(String listId) {
        setGlobalCollectionId(listId);
        return this;
    }

    public RequestItem setSongName(String songName) {
        setSn(songName);
        return this;
    }

    @Override
    public RequestItem setSource(String source) {
        super.setSource(source);
        return this;
    }

    @Override
    public RequestItem setKw(String keyword) {
        super.setKw(keyword);
        return this;
    }

    @Override
    public RequestItem setIvar1(String v) {
        super.setIvar1(v);
        return this;
    }
}
