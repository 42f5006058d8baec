package com.zaltatro.android.audiobook.rec.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The programs similar to an album (status 1 is success), one page at a time.
 */
public class SimilarProgramBean implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** A success whose page holds items. */
    public boolean isValid() {
        return isSuccess() && data != null && data.data_list != null && !data.data_list.isEmpty();
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int is_end;
        private int total_count;
        private List<SimilarData> data_list;

        /** 1 when this page is the last. */
        public int getIs_end() {
            return is_end;
        }

        public int getTotal_count() {
            return total_count;
        }

        public List<SimilarData> getData_list() {
            return data_list;
        }
    }
}
