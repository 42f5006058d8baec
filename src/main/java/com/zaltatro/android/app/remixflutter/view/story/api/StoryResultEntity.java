package com.zaltatro.android.app.remixflutter.view.story.api;

import java.util.List;

/**
 * A song's story as the story service answers it: status 1 with the story's author and its
 * pages (a cover picture and a text each).
 */
public class StoryResultEntity {

    private int status;
    private StoryDataBean data;

    public int getStatus() {
        return status;
    }

    public StoryDataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "StoryResultEntity{status=" + status + ", pages="
                + (data == null || data.list == null ? 0 : data.list.size()) + "}";
    }

    public static class StoryDataBean {
        private long userid;
        private long author_id;
        private String author_name;
        private String author_avatar;
        private List<StoryContentBean> list;

        public long getUserid() {
            return userid;
        }

        public long getAuthor_id() {
            return author_id;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public String getAuthor_avatar() {
            return author_avatar;
        }

        public List<StoryContentBean> getList() {
            return list;
        }

        public static class StoryContentBean {
            private String cover_url;
            private String intro;

            public String getCover_url() {
                return cover_url;
            }

            public String getIntro() {
                return intro;
            }
        }
    }
}
