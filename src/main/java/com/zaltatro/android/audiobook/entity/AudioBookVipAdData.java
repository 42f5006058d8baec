package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The banners of the VIP audio book pages (status 1 is success).
 */
public class AudioBookVipAdData implements INotObfuscateEntity {
    private int status;
    private int type;
    private List<AudioAdData> data;

    /** A successful answer that holds banners. */
    public static boolean isAvailable(AudioBookVipAdData ad) {
        return ad != null && ad.isSuccess() && ad.data != null && !ad.data.isEmpty();
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AudioAdData> getData() {
        return data;
    }

    public static class AudioAdData implements INotObfuscateEntity {
        private int album_id;
        /** 1 opens the redirect url, 0 the album. */
        private int function_type;
        private String title;
        private String sizable_cover;
        private String redirect_url;
        private int type;

        public int getAlbum_id() {
            return album_id;
        }

        public int getFunction_type() {
            return function_type;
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
