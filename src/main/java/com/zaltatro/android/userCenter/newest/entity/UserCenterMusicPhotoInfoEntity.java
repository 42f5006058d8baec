package com.zaltatro.android.userCenter.newest.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

/**
 * A page of a user's music photos and videos (articles), read by Gson with the server's field
 * names: a status, and the page's articles with how many there are in all. Each article keeps
 * whether a like request for it is running, which is local and not sent.
 */
public class UserCenterMusicPhotoInfoEntity implements PtcBaseEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements PtcBaseEntity {
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** One article: what it is, its cover and song, its state and its like and comment counts. */
        public static class ListBean implements PtcBaseEntity {
            private String article_id;
            private String type;
            private String title;
            private String cover;
            private int cover_ratio;
            private int quality;
            private int status;
            private String song_hash;
            private String song_name;
            private String singer_name;
            private int like_num;
            private int comment_num;
            private int is_like;
            private transient boolean likeRequesting;

            public String getArticle_id() {
                return article_id;
            }

            /** "video" for a video, else a photo article. */
            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getCover() {
                return cover;
            }

            /** The cover's height as a percentage of its width; 0 when unknown. */
            public int getCover_ratio() {
                return cover_ratio;
            }

            public int getQuality() {
                return quality;
            }

            public int getStatus() {
                return status;
            }

            public String getSong_hash() {
                return song_hash;
            }

            public String getSong_name() {
                return song_name;
            }

            public String getSinger_name() {
                return singer_name;
            }

            public int getLike_num() {
                return like_num;
            }

            public void setLike_num(int like_num) {
                this.like_num = like_num;
            }

            public int getComment_num() {
                return comment_num;
            }

            public void setComment_num(int comment_num) {
                this.comment_num = comment_num;
            }

            /** 1 when the user likes the article. */
            public int getIs_like() {
                return is_like;
            }

            public void setIs_like(int is_like) {
                this.is_like = is_like;
            }

            public boolean isLikeRequesting() {
                return likeRequesting;
            }

            public void setLikeRequesting(boolean likeRequesting) {
                this.likeRequesting = likeRequesting;
            }
        }
    }
}
