package com.zaltatro.android.app.player.comment.topic.model;

/**
 * Posted on the EventBus whenever a topic picker's search keyword is set: the result pages load
 * their results for it.
 */
public class MvResultAdapter {
    private final String keyword;

    public MvResultAdapter(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
