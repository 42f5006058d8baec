package com.zaltatro.android.netmusic.bills.singer.musician.entity;

import java.util.List;

/**
 * One page of the questions that one user asked or answered (read by Gson): status 1 on success;
 * the user comes once, in creator, for all the questions.
 */
public class UserHistoryResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private CreatorEntity creator;
        private List<QuestionEntity> question_list;

        public CreatorEntity getCreator() {
            return creator;
        }

        public List<QuestionEntity> getQuestion_list() {
            return question_list;
        }
    }
}
