/*
 * Adapts a BookAlbumBean to BookItemData and adds a click listener and two counters, all set
 * through chained setters. The album getters read the bean directly, so setAlbum must run before
 * them or they throw NullPointerException. getCategoryId and hasFlag use only the counters.
 */
package com.zaltatro.android.audiobook.categoryRec.viewmodel;

import android.view.View;

import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemData;
import com.zaltatro.android.audiobook.categoryRec.entity.BookAlbumBean;
import com.zaltatro.android.audiobook.rec.PageEdgeUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.common.utils.StringUtils;

public class AlbumItemViewModel implements BookItemData {
    private BookAlbumBean album;
    private View.OnClickListener clickListener;

    /**
     * These counters are separate from the album's own play figures and are set only through
     * setPlayCounts.
     */
    private int playTimes=0;
    private int playCount=0;


    public AlbumItemViewModel setAlbum(BookAlbumBean album) {
        this.album = album;
        return this;
    }

    public AlbumItemViewModel setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public String getTitle() {
        return album.getAlbum_name();
    }

    @Override
    public int getItemId() {
        return album.getAlbum_id();
    }

    @Override
    public int getTagGroupId() {
        return album.getSpecial_tag();
    }

    @Override
    public int getPlayCount() {
        // Chooses between the album's play_times and play_count through firstNonZeroOr, then
        // converts the result with StringUtils.toInt, falling back to 0.
        return StringUtils.toInt(AudiobookViewUtils.firstNonZeroOr(album.getPlay_times(),album.getPlay_count()),0);
    }

    @Override
    public String getCoverUrl() {
        return album.getSizable_cover();
    }

    public String getIntro() {
        return album.getIntro();
    }
    @Override
    public String getDescription() {
        String s=getIntro();
        return AudioBookNavigator.extractFirstLine(s);
    }

    @Override
    public int getEpisodeCount() {
        return album.getAudio_total();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }


    public AlbumItemViewModel setPlayCounts(int playTimes, int playCount) {
        this.playTimes=playTimes;
        this.playCount=playCount;
        return this;
    }


    @Override
    public int getCategoryId() {
        // Returns the playCount counter, not a value taken from the album.
        return playCount;
    }

    @Override
    public boolean hasFlag(int flag) {
        // Answers from the two counters and the flag through PageEdgeUtils.isInLastRowIndex.
        return PageEdgeUtils.isInLastRowIndex(playTimes, playCount, flag);
    }
}
