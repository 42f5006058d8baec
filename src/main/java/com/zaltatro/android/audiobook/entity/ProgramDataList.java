package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * A program that a program search finds, with the words of it that matched.
 */
public class ProgramDataList implements INotObfuscateEntity {
    private String album_id;
    private String album_name;
    private String sizable_cover;
    private String keyword;

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getSizable_cover() {
        return sizable_cover;
    }

    public String getKeyword() {
        return keyword;
    }
}
