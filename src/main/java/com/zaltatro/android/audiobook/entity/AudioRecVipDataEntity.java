package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The VIP modules of the audio book page (status 1 is success): each module has a name, a style, its albums and
 * its featured banners.
 */
public class AudioRecVipDataEntity implements INotObfuscateEntity {
    private int status;
    private long current_time;
    private int type;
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

    public boolean isValid() {
        return data != null && !data.isEmpty();
    }

    /** Seconds since the epoch when the data was fetched. */
    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    /** The page the data is shown on (11 or 12). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
        private String module_name;
        private int style;
        private List<AlbumsVipBean> albums;
        private List<FeatureBean> feature;

        public String getModule_name() {
            return module_name;
        }

        public int getStyle() {
            return style;
        }

        public List<AlbumsVipBean> getAlbums() {
            return albums;
        }

        public List<FeatureBean> getFeature() {
            return feature;
        }

        public static class FeatureBean implements INotObfuscateEntity {
            private int album_id;
            private String title;
            private String sizable_cover;
            private String redirect_url;
            private int type;

            public int getAlbum_id() {
                return album_id;
            }

            public String getTitle() {
                return title;
            }

            public String getSizable_cover() {
                return sizable_cover;
            }

            public String getRedirect_url() {
                return redirect_url;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
