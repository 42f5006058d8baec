package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An album guessed for the listener, with its place in the guessed list.
 */
public class AudioGuessItemLikeData implements INotObfuscateEntity {
    private int album_id;
    private String album_name;
    private String sizable_cover;
    private String intro;
    private int audio_total;
    private String play_times;
    private transient int dataIndex;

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

    /** 1-based place in the guessed list. */
    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
}
