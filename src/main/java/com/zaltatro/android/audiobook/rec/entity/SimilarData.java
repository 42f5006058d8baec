/*
 * Holds one similar-album entry whose server fields are kept as strings and converted on read.
 * Play count, album id and episode total are parsed to int through StringUtils.parseInt with 0
 * passed as the fallback. The intro is filtered once through AudioBookTextUtils and the result is
 * cached. The play-times text comes from firstNonZeroStringOr over play_times and play_count.
 */
package com.zaltatro.android.audiobook.rec.entity;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.helper.AudioBookTextUtils;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.utils.StringUtils;

public class SimilarData implements INotObfuscateEntity{
    /**
     * Both play_times and play_count are raw strings, so numeric reads go through a parse rather
     * than a stored int.
     */
    private String play_times;
    private String play_count;//播放次数
    private String album_name;
    private String sizable_cover;
    private String intro; //简介
    private String audio_total; //总集数
    private String album_id;
    private int special_tag; //有声书的特殊标记

    //缓存过滤后的简介
    private String filterIntro = "";

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public int getPlay_count() {
        // The 0 passed here is the fallback given to StringUtils.parseInt.
        return StringUtils.parseInt(play_count,0);
    }

    public int getSpecial_tag() {
        return special_tag;
    }

    public void setSpecial_tag(int special_tag) {
        this.special_tag = special_tag;
    }

    public int getAlbum_id() {
        return StringUtils.parseInt(album_id,0);
    }

    public String getSizable_cover() {
        return sizable_cover;
    }

    public String getValidIntro() {
        // TextUtils.isEmpty treats null and "" alike, so an empty filter result is recomputed on
        // the next call, while a non-empty one is returned from the cache from then on.
        if (TextUtils.isEmpty(filterIntro)) {
            filterIntro = AudioBookTextUtils.filterIntro(intro);
        }
        return filterIntro;
    }

    public void setSizable_cover(String sizable_cover) {
        this.sizable_cover = sizable_cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getAudio_total() {
        return StringUtils.parseInt(audio_total,0);
    }

    public void setPlay_count(String play_count) {
        this.play_count = play_count;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setAudio_total(String audio_total) {
        this.audio_total = audio_total;
    }

    public String getPlay_times() {
        // play_times is passed first and play_count second, so play_count only stands in through
        // firstNonZeroStringOr's choice.
        return AudiobookViewUtils.firstNonZeroStringOr(this.play_times, this.play_count);
    }

    public void setPlay_times(String play_times) {
        this.play_times = play_times;
    }
}
