package com.zaltatro.android.netmusic.bills.singer.musician.entity;

import java.util.List;

/** One page of the public questions to a musician (read by Gson): status 1 on success. */
public class QuestionListResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<QuestionEntity> list;

        public List<QuestionEntity> getList() {
            return list;
        }
    }
}
