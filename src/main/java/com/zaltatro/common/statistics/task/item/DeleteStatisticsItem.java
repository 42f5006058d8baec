package com.zaltatro.common.statistics.task.item;

import android.content.Context;

import com.zaltatro.common.statistics.bean.StatisticsData;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** The statistics report of a file's download or play ending, with the file's data as its fields. */
public class DeleteStatisticsItem extends StatisticsEvent {

    public DeleteStatisticsItem(Context context, StatisticsData data) {
        super(context, 0);
        put("category", data.getCategory());
        put("play_mode", data.getPlayMode());
        put("status", data.getStatus());
        put("source_type", data.getSourceType());
        put("time_value", data.getTimeValue());
        put("source", data.getSourceName());
        put("bitrate", data.getBitrate());
        put("filename", data.getFileName());
        put("hash", data.getHash());
        put("size", data.getSize());
    }
}
