package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An album of a VIP module; the module's name and the page it is shown on (11 or 12) are set after parsing.
 */
public class AlbumsVipBean implements INotObfuscateEntity {
    private int album_id;
    private String album_name;
    private String sizable_cover;
    private String intro;
    private int audio_total;
    private String play_times;
    private transient String categoryName;
    private transient int type;

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getSizable_cover() {
        return sizable_cover;
    }

    /** The intro without surrounding blanks, never null. */
    public String getValidIntro() {
        return intro == null ? "" : intro.trim();
    }

    public int getAudio_total() {
        return audio_total;
    }

    public String getPlay_times() {
        return play_times;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
