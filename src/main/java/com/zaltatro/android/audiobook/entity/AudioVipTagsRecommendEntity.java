package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The VIP tags with the albums recommended under each (status 1 is success).
 */
public class AudioVipTagsRecommendEntity implements INotObfuscateEntity {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public boolean isValid() {
        return status == 1 && data != null && !data.isEmpty();
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int tag_id;
        private String tag_name;
        private int is_audio_novel;
        private List<CmmBookAlbum> albums;

        public int getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public int getIs_audio_novel() {
            return is_audio_novel;
        }

        public List<CmmBookAlbum> getAlbums() {
            return albums;
        }
    }
}
