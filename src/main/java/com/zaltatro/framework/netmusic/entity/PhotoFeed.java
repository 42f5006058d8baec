package com.zaltatro.framework.netmusic.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of music photo cards in the all-results search list (row type 13).
 */
public class PhotoFeed implements ItemType {
    private List<PhotoItem> items = new ArrayList<>();

    @Override
    public int getItemType() {
        return 13;
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public void setItems(List<PhotoItem> items) {
        this.items = items != null ? items : new ArrayList<PhotoItem>();
    }

    /**
     * One card: the article it opens, the author's avatar (header) and name, the cover picture,
     * the title and how many likes it has.
     */
    public static class PhotoItem {
        private String articleId;
        private String header;
        private String nickname;
        private String cover;
        private String title;
        private int likeNum;

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }
    }
}
