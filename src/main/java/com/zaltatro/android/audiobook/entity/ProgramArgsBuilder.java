/*
 * Collects the arguments for opening an album page through chained setters, each returning the
 * same builder, then writes them into a Bundle with toBundle.
 */
package com.zaltatro.android.audiobook.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.helper.AudioBookNavigator;

public class ProgramArgsBuilder {

    public int albumId;
    public String title;
    public String imageUrl;
    public String pSource;

    private int publishState;
    /**
     * Defaults to false, so toBundle writes false unless setBoughtFromPurchased is called.
     */
    private boolean boughtFromPurchased = false; //是否从已购页面跳转过来
    public String replaceSource;//上级来源替换

    public boolean newInstance = false;

    public boolean openMode;

    public int sourceType;
    public int startPosition;

    public int pageNum;

    public static ProgramArgsBuilder create() {
        return new ProgramArgsBuilder();
    }


    public ProgramArgsBuilder setAlbumId(int album_id) {
        this.albumId = album_id;
        return this;
    }


    public ProgramArgsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ProgramArgsBuilder setImageUrl(String imgUrl) {
        this.imageUrl = imgUrl;
        return this;
    }

    public ProgramArgsBuilder setPSource(String pSource) {
        this.pSource = pSource;
        return this;
    }


    public ProgramArgsBuilder setPublishState(int publishState) {
        this.publishState = publishState;
        return this;
    }

    public ProgramArgsBuilder setBoughtFromPurchased(boolean fromPurchase) {
        this.boughtFromPurchased = fromPurchase;
        return this;
    }

    public ProgramArgsBuilder setReplaceSource(String replaceSource) {
        this.replaceSource = replaceSource;
        return this;
    }


    /**
     * Fills the given Bundle, or a new one when it is null, and returns it; any key the caller
     * already set under the same name is overwritten.
     */
    public Bundle toBundle(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("albumid", albumId);
        args.putString("mTitle", title);
        args.putString("p_source", pSource);
        args.putString("imageurl", imageUrl);
        args.putInt(AudioBookNavigator.detailAlbumPlayCountKey, sourceType);
        args.putInt(AudioBookNavigator.detailAlbumSongTotalKey, pageNum);
        args.putBoolean(AudioBookNavigator.albumFromKey, openMode);

        args.putBoolean("p_buyed_from_purchased", boughtFromPurchased);
        args.putInt("p_publish", publishState);

        // The new-instance flag is written only when true, so a Bundle that already holds true for
        // it keeps that value.
        if (newInstance) {
            args.putBoolean("flag_new_instance", true);
        }

        // Both replace-source keys are written only for a non-empty replaceSource; null or ""
        // leaves them out.
        if (!TextUtils.isEmpty(replaceSource)) {
            args.putBoolean("need_replaace_source", true);
            args.putString("p_replaace_source", replaceSource);
        }
        // A start position of 0 or below writes nothing, so readers see whatever the Bundle
        // already held under that key, or the default.
        if (startPosition > 0) {
            args.putInt(AudioBookNavigator.tagIdKey, startPosition);
        }
        return args;
    }
}
