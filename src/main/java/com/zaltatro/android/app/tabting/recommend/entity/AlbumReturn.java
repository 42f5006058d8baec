package com.zaltatro.android.app.tabting.recommend.entity;

import java.util.List;

/**
 * One page of the album tab (read by Gson): status 1 on success, and the albums of the page.
 */
public class AlbumReturn {
    private int status;
    private int errcode;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One album: its id, title and name, its artist, its cover (sizable, with a size placeholder)
         * and rank picture, its comment count, the page it opens and what a share says.
         */
        public static class ListBean {
            private int media_id;
            private String title;
            private String album_name;
            private String author_name;
            private String sizable_cover;
            private String rank_pic;
            private long comment_sum;
            private String topic_url;
            private String share_title;
            private String share_content;

            public int getMedia_id() {
                return media_id;
            }

            public String getTitle() {
                return title;
            }

            public String getAlbum_name() {
                return album_name;
            }

            public String getAuthor_name() {
                return author_name;
            }

            public String getSizable_cover() {
                return sizable_cover;
            }

            public String getRank_pic() {
                return rank_pic;
            }

            public long getComment_sum() {
                return comment_sum;
            }

            public String getTopic_url() {
                return topic_url;
            }

            public String getShare_title() {
                return share_title;
            }

            public String getShare_content() {
                return share_content;
            }
        }
    }
}
