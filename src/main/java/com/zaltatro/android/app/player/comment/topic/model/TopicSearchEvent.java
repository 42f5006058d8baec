package com.zaltatro.android.app.player.comment.topic.model;

/**
 * A search in the topic pickers: its keyword and kind (2 a search to run at once, picked from the
 * suggestions; 3 the text being typed, for the fuzzy suggestions).
 */
public class TopicSearchEvent {
    private String keyword;
    private int type;

    public TopicSearchEvent setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public TopicSearchEvent setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }
}
