package com.zaltatro.android.aiRead.make.webreader;

import java.util.List;

/**
 * The server's cleaned text of a web article, read by Gson: errcode 0 is a good answer (20010 a bad
 * parameter, 1 an article it could not parse); data holds the whole text and its sentences in
 * reading order.
 */
public class AIArticleResult {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        private List<String> lists;

        public String getContent() {
            return content;
        }

        public List<String> getLists() {
            return lists;
        }
    }
}
