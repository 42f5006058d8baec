package com.zaltatro.android.netmusic.bills.selectedtopics;

import java.util.ArrayList;

/** One page of the selected topics: whether the server answered status 1, the total and the page's topics. */
public class TopicsResult {
    private boolean success;
    private int total;
    /** Null until a page was parsed in full. */
    private ArrayList<TopicItem> topics;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<TopicItem> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<TopicItem> topics) {
        this.topics = topics;
    }
}
