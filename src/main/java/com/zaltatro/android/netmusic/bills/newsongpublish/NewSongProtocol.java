package com.zaltatro.android.netmusic.bills.newsongpublish;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;

import java.util.List;

/** What the new-song lists know before they ask the server. */
public class NewSongProtocol {

    /** The recommendation feed's new songs (kind 1) kept from an earlier start exist for the user, so they can be shown first. */
    public static boolean isOldSupportExist() {
        List<KGSong> songs = new NewSongPublishCache(UserPrefs.getValidUserId(), 1).load();
        return songs != null && !songs.isEmpty();
    }
}
