package com.zaltatro.android.netmusic.bills.newsongpublish;

import com.zaltatro.android.app.tabting.modules.manager.NewSongFetcher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

/**
 * Looks for newly published songs and keeps them in the feed's new-song cache (kind 1), so the
 * home page shows them before its own request answers.
 */
public class NewSongPublishChecker {

    /** Checks on a background thread. */
    public void scheduleCheck() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkNow();
            }
        });
    }

    /** Checks on the calling thread, which must not be the main one (it waits for the network). */
    public void checkNow() {
        AlbumSongsResult result = new NewSongFetcher().fetchNewSong(true, true);
        if (result != null && result.getSongs() != null && !result.getSongs().isEmpty()) {
            new NewSongPublishCache(UserPrefs.getValidUserId(), 1).saveSongs(result.getSongs());
        }
    }
}
