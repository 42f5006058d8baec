package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The AI-read radios recommended on the audio book page (status 1 is success).
 */
public class AudioBookAIReadRadioModel implements INotObfuscateEntity {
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
        private String radio_id;
        private String title;
        private String img_url;
        private String play_count;

        public String getRadio_id() {
            return radio_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getPlay_count() {
            return play_count;
        }
    }
}
