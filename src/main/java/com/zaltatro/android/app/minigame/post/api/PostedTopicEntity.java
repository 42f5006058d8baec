package com.zaltatro.android.app.minigame.post.api;

import java.util.List;

/**
 * The topics the user has posted under, read with Gson: each with its "#topic#" text and the
 * number of posts under it.
 */
public class PostedTopicEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<UserTopicBean> user_topic;

        public List<UserTopicBean> getUser_topic() {
            return user_topic;
        }

        public static class UserTopicBean {
            private String topic;
            private int num;

            public String getTopic() {
                return topic;
            }

            public int getNum() {
                return num;
            }
        }
    }
}
