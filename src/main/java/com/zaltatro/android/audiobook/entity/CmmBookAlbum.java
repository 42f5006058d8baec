package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An album of a category's list (free or VIP books).
 */
public class CmmBookAlbum implements INotObfuscateEntity {
    private int album_id;
    private String album_name;
    private String author_name;
    private String sizable_cover;
    private String intro;
    private int audio_total;
    private String play_times;
    private int special_tag;

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAuthor_name() {
        return author_name;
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

    public int getSpecial_tag() {
        return special_tag;
    }
}
