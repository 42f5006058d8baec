package com.zaltatro.android.audiobook.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An album (book or program) as the recommendation lists carry it. An album with a redirect url is a web page
 * rather than a detail screen.
 */
public class AudioBookAlbumBean implements INotObfuscateEntity {
    private int album_id;
    private String album_name;
    private String sizable_cover;
    private String intro;
    private int audio_total;
    private String category_name;
    private long play_count;
    private String play_times;
    private String recommend_reason;
    private String redirect_url;
    private int source_type;
    private int special_tag;
    private int tagId;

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

    public String getCategory_name() {
        return category_name;
    }

    public long getPlay_count() {
        return play_count;
    }

    public String getPlay_times() {
        return play_times;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public boolean isH5() {
        return !TextUtils.isEmpty(redirect_url);
    }

    public int getSource_type() {
        return source_type;
    }

    public int getSpecial_tag() {
        return special_tag;
    }

    public int getTagId() {
        return tagId;
    }
}
