package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.List;

/**
 * The partitions of the audio book recommendation page (status 1 is success), each with its tags and albums.
 */
public class AudiobookRecPartionsModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;
    private transient boolean cache;
    public transient ApmRecord netApmData;

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public static class DataBean implements INotObfuscateEntity {
        /** Seconds since the epoch when the server answered. */
        private long current_time;
        private List<ProgramPartitionsContentBean> partitions;

        public long getCurrent_time() {
            return current_time;
        }

        public List<ProgramPartitionsContentBean> getPartitions() {
            return partitions;
        }
    }
}
