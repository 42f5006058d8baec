package com.zaltatro.common.statistics.task.item;

import android.content.Context;

import com.zaltatro.common.filemanager.entity.KGFile;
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

    /**
     * The data of a deleted file: the source type, the play mode and the time value given, the
     * file's name, hash, bitrate and size (placeholders when there is no file).
     */
    public static StatisticsData createItem(KGFile file, int sourceType, int playMode, long timeValue) {
        StatisticsData data = new StatisticsData();
        data.setCategory("音乐");
        data.setPlayMode(playMode);
        data.setStatus(0);
        data.setSourceType(sourceType);
        data.setTimeValue(timeValue);
        data.setSourceName(file == null ? "未知来源" : file.getSource());
        data.setBitrate(file == null ? 0 : file.getBitrate());
        data.setFileName(file == null ? "" : file.getDisplayName());
        data.setHash(file == null ? "nohash" : file.getFileHash());
        data.setSize(file == null ? 0L : file.getFileSize());
        return data;
    }
}
