package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The free audio book categories with the albums recommended under each (status 1 is success).
 */
public class AudioFreeClassifyRecEntity implements INotObfuscateEntity {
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
        private List<AlbumsBean> albums;

        public int getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public List<AlbumsBean> getAlbums() {
            return albums;
        }

        public static class AlbumsBean implements INotObfuscateEntity {
            private int album_id;
            private String album_name;
            private String categary_name;
            private String play_times;
            private String sizable_cover;

            public int getAlbum_id() {
                return album_id;
            }

            public String getAlbum_name() {
                return album_name;
            }

            public String getCategary_name() {
                return categary_name;
            }

            public void setCategary_name(String categary_name) {
                this.categary_name = categary_name;
            }

            public String getPlay_times() {
                return play_times;
            }

            public String getSizable_cover() {
                return sizable_cover;
            }
        }
    }
}
