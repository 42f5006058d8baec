/*
 * Fluent builder that collects album detail arguments and starts LongAudioDetailFragment. Each
 * setter stores one field and returns this, so calls can be chained from create(). launch writes
 * every field into a new Bundle, so the same builder can be launched again with the values it has
 * at that point. The start goes through the given fragment, or through FragmentLauncher when the
 * fragment is null.
 */
package com.zaltatro.android.audiobook.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentLauncher;

public class LongAudioDetailBuilder {

    private int albumId;
    private String title;
    private String imageUrl;
    private boolean newInstance;
    private int sortType;
    private int pageType;
    private String identifier;
    private boolean autoPlay;
    private String source;
    /**
     * No method here changes formSource, so "p_form_source" is always written as 0.
     */
    private int formSource;
    private boolean updateMineProgram;

    /**
     * albumId starts at 0, title and imageUrl at null, and newInstance at false until a setter
     * changes them.
     */
    public LongAudioDetailBuilder() {
        this.sortType = 0;
        this.pageType = 0;
        this.identifier = "";
        this.autoPlay = false;
        this.source = "";
        this.formSource = 0;
        this.updateMineProgram = false;
    }

    public static LongAudioDetailBuilder create() {
        return new LongAudioDetailBuilder();
    }

    public LongAudioDetailBuilder setAlbumId(int albumId) {
        this.albumId = albumId;
        return this;
    }

    public LongAudioDetailBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public LongAudioDetailBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public LongAudioDetailBuilder setNewInstance(boolean newInstance) {
        this.newInstance = newInstance;
        return this;
    }

    /**
     * Written under AudioBookNavigator.detailAlbumPlayCountKey; callers pass play counts or
     * priorities here.
     */
    public LongAudioDetailBuilder setSortType(int sortType) {
        this.sortType = sortType;
        return this;
    }

    /**
     * Written under AudioBookNavigator.detailAlbumSongTotalKey; callers pass audio or song totals
     * here.
     */
    public LongAudioDetailBuilder setPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    public LongAudioDetailBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Stored under AudioBookNavigator.albumFromKey.
     */
    public LongAudioDetailBuilder setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public LongAudioDetailBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public LongAudioDetailBuilder setUpdateMineProgram(boolean updateMineProgram) {
        this.updateMineProgram = updateMineProgram;
        return this;
    }

    public void launch(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putString("mTitle", title);
        bundle.putString("imageurl", imageUrl);
        bundle.putInt(AudioBookNavigator.detailAlbumPlayCountKey, sortType);
        bundle.putInt(AudioBookNavigator.detailAlbumSongTotalKey, pageType);
        bundle.putBoolean("flag_new_instance", newInstance);
        bundle.putBoolean(AudioBookNavigator.albumFromKey, autoPlay);
        // The identifier keys are written only for a non-empty identifier, so the default "" or
        // setIdentifier(null) leaves both out. Whenever they are written,
        // "key_use_identifier_source" is false.
        if (!TextUtils.isEmpty(identifier)) {
            bundle.putString("key_identifier", identifier);
            bundle.putBoolean("key_use_identifier_source", false);
        }
        bundle.putInt("p_form_source", formSource);
        // "p_source" is "" by default, but setSource(null) writes null.
        bundle.putString("p_source", source);
        bundle.putBoolean("update_mine_program", updateMineProgram);
        if (delegateFragment != null) {
            delegateFragment.startFragment(LongAudioDetailFragment.class, bundle);
        } else {
            FragmentLauncher.startFragment(LongAudioDetailFragment.class, bundle);
        }
    }

}
