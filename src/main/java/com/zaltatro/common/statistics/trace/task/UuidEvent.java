package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * Reports a uuid that another app shares with this one, under the given item.
 */
public class UuidEvent extends StatisticsEvent {
    private final String uuid;

    public UuidEvent(Context context, StatisticsItem item, String uuid) {
        super(context, item);
        this.uuid = uuid;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.put("uuid", uuid);
    }
}
