package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The albums that the music library recommends to the listener (status 1 is success).
 */
public class AudioBookYuekuRecommendEntity implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private List<AlbumRecommendBean> albums;

        public List<AlbumRecommendBean> getAlbums() {
            return albums;
        }

        public static class AlbumRecommendBean implements INotObfuscateEntity {
            private int album_id;
            private String album_name;
            private String sizable_cover;
            private String play_times;
            private int special_tag;

            public int getAlbum_id() {
                return album_id;
            }

            public String getAlbum_name() {
                return album_name;
            }

            public String getSizable_cover() {
                return sizable_cover;
            }

            public String getPlay_times() {
                return play_times;
            }

            public int getSpecial_tag() {
                return special_tag;
            }
        }
    }
}
