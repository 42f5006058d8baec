package com.zaltatro.android.app.player.recommend;

import android.text.TextUtils;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides what the player's recommend area loads: on a refresh every section (bits 1 similar
 * songs, 2 hot playlists, 4 snap chat, 8 kuqun), leaving out the similar songs of a song that had
 * none; once all sections are in (the timeout) the area is ready and reports the sections seen.
 */
public class RelatePresenter {
    private final RelateRecommendController controller;
    /** Set once every section loaded and the area reported what it shows. */
    public boolean ready;
    /** The songs (hashes) that had no similar songs. */
    private final Set<String> emptyHashes = new HashSet<>();
    /** Set when the last page of similar songs was passed and the pages started over. */
    private boolean pageWrapped;
    /** 1: the similar songs were changed to another page by the user; 0: as loaded with the song. */
    private int state;

    public RelatePresenter(RelateRecommendController controller) {
        this.controller = controller;
    }

    /** A refresh is due (isSystemChanged: the song changed by itself, not by the user). */
    public void onFlagChanged(boolean isSystemChanged) {
        int flags = 2 | 4 | 8;
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        if (TextUtils.isEmpty(hash) || !emptyHashes.contains(hash)) {
            flags |= 1;
        }
        boolean hasData = controller.getSimilarSongView() != null && controller.getSimilarSongView().hasData();
        controller.onSectionChanged(flags, hasData);
    }

    /** Every section is in: the area is ready and reports what is in sight. */
    public void onTimeout() {
        ready = true;
        controller.reportFlags(controller.getVisibleFlags());
    }

    /** The player shows again: the area reports anew once loaded. */
    public void reset() {
        ready = false;
    }

    /** The song changed: the page state starts over. */
    public void clear() {
        ready = false;
        pageWrapped = false;
        state = 0;
    }

    public void setPageFlag(boolean pageWrapped) {
        this.pageWrapped = pageWrapped;
    }

    /** The song of hash has no similar songs: they aren't asked for again. */
    public void recordEmpty(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            emptyHashes.add(hash);
        }
    }

    public void updateState(int state) {
        this.state = state;
    }
}
