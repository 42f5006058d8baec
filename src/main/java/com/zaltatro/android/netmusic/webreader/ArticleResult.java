package com.zaltatro.android.netmusic.webreader;

import java.util.List;

/**
 * The answer of the clean-article call: an error code (0 is success) and the extracted article,
 * its whole text and the text split into the pieces that are read aloud one by one.
 */
public class ArticleResult {
    private int errcode;
    private Data data;

    public int getErrcode() {
        return errcode;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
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
