package com.zaltatro.android.audiobook.nav.recmodule.data;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The books recommended to the listener personally (status 1 is success), each with the reason it is recommended.
 */
public class LBookPersonRecModel implements INotObfuscateEntity {
    private int status;
    private List<NavRecBook> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public List<NavRecBook> getData() {
        return data;
    }

    public void setData(List<NavRecBook> data) {
        this.data = data;
    }

    /** A success that holds books. */
    public boolean hasValidDatas() {
        return status == 1 && data != null && !data.isEmpty();
    }

    public static class NavRecBook implements INotObfuscateEntity {
        private int album_id;
        private String album_name;
        private String sizable_cover;
        private int audio_total;
        private String reason;
        private int special_tag;
        private int tag_id;
        /** The book's category name. */
        private String type;
        private transient boolean subscribed;

        public int getAlbum_id() {
            return album_id;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public String getSizable_cover() {
            return sizable_cover;
        }

        public int getAudio_total() {
            return audio_total;
        }

        public String getReason() {
            return reason;
        }

        public int getSpecial_tag() {
            return special_tag;
        }

        public int getTag_id() {
            return tag_id;
        }

        public String getType() {
            return type;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }
    }
}
