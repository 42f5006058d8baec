package com.zaltatro.android.app.minigame.post.api;

import java.util.List;

/**
 * The topics matching a search, read with Gson: each with its "#topic#" text and the number of
 * posts under it. The picker also builds one for a topic the user types (num -1).
 */
public class SearchTopicEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String topic;
        private int num;

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
