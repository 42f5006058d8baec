package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The songs that can be mixed under an AI-read work (status 1 is success), one page at a time.
 */
public class AIOpusBgMusicListModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public boolean isValid() {
        return status == 1 && data != null && data.data_list != null && !data.data_list.isEmpty();
    }

    public DataBean getData() {
        return data;
    }

    public List<BGSongSummaryInfo> getDataList() {
        return data == null ? null : data.data_list;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int total_count;
        private List<BGSongSummaryInfo> data_list;

        public int getTotal_count() {
            return total_count;
        }
    }

    /** A background song, named by its mix song id (the album audio id). */
    public static class BGSongSummaryInfo implements INotObfuscateEntity {
        private String mixsongid;

        public String getMixsongid() {
            return mixsongid;
        }

        public void setMixsongid(String mixsongid) {
            this.mixsongid = mixsongid;
        }
    }
}
