package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The AI-read works of a radio or a user (status 1 is success), one page at a time.
 */
public class AIOpusCollectionModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isValid() {
        return isSuccess() && data != null && data.data_list != null && !data.data_list.isEmpty();
    }

    public DataBean getData() {
        return data;
    }

    /** The number of works in all pages; -1 when unknown. */
    public int getTotalSize() {
        return data == null ? -1 : data.total_count;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int total_count;
        private List<KGAIOpusData> data_list;

        public List<KGAIOpusData> getData_list() {
            return data_list;
        }
    }
}
