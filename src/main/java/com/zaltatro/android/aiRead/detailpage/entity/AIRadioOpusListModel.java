package com.zaltatro.android.aiRead.detailpage.entity;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * A page of the works of an AI-read radio (status 1 is success), with the radio's work count.
 */
public class AIRadioOpusListModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    /** A success whose page holds works. */
    public boolean hasValidData() {
        return status == 1 && data != null && data.data_list != null && !data.data_list.isEmpty();
    }

    public int getTotalCount() {
        return data == null ? 0 : data.total_count;
    }

    public List<KGAIOpusData> getOpusList() {
        return data == null ? null : data.data_list;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int total_count;
        private List<KGAIOpusData> data_list;
    }
}
