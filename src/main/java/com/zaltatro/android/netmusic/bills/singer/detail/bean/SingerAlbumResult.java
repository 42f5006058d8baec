package com.zaltatro.android.netmusic.bills.singer.detail.bean;

import java.util.ArrayList;

/** The albums the album store sells for a singer: status 1 with the albums in list. */
public class SingerAlbumResult {
    public int status;
    public ArrayList<AlbumItem> list = new ArrayList<>();

    /** One album on sale: its id, title, cover and the store page that sells it. */
    public static class AlbumItem {
        private long id;
        private String title;
        private String imageUrl;
        private String url;
        /** 1 while the album is on sale. */
        private int saleStatus;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isOnSale() {
            return saleStatus == 1;
        }

        public void setSaleStatus(int saleStatus) {
            this.saleStatus = saleStatus;
        }
    }
}
