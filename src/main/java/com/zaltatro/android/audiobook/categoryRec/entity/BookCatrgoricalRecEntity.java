package com.zaltatro.android.audiobook.categoryRec.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The sub-categories of a book category page, each with its albums (status 1 is success).
 */
public class BookCatrgoricalRecEntity implements INotObfuscateEntity {
    private int status;
    private long current_time;
    private List<DataBean> data;
    private transient boolean cache;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** A success that holds data. */
    public boolean isValid() {
        return status == 1 && data != null && !data.isEmpty();
    }

    /** Seconds since the epoch when the data was fetched. */
    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int tag_id;
        private String tag_name;
        private int style;
        private List<BookAlbumBean> albums;

        public int getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public int getStyle() {
            return style;
        }

        public List<BookAlbumBean> getAlbums() {
            return albums;
        }
    }
}
