package com.zaltatro.android.audiobook.categoryRec.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An album of a book category page.
 */
public class BookAlbumBean implements INotObfuscateEntity {
    private int album_id;
    private String album_name;
    private String sizable_cover;
    private String intro;
    private int audio_total;
    private String play_times;
    private int play_count;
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

    public String getIntro() {
        return intro;
    }

    public int getAudio_total() {
        return audio_total;
    }

    /** The play count as the server formats it (e.g. "1.2万"). */
    public String getPlay_times() {
        return play_times;
    }

    public int getPlay_count() {
        return play_count;
    }

    public int getSpecial_tag() {
        return special_tag;
    }
}
