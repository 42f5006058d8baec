package com.zaltatro.android.app.minigame.post.api;

import java.util.List;

/**
 * The hot topics of the game community, read with Gson: each with its "#topic#" text, the number
 * of posts under it, a picture and a line of description.
 */
public class HotTopicEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String topic;
            private int num;
            private String pic;
            private String content;

            public String getTopic() {
                return topic;
            }

            public int getNum() {
                return num;
            }

            public String getPic() {
                return pic;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
