/*
 * Decides whether a song response is usable. It returns false for a null response, a null song
 * list or an empty list.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

public class SongListChecker {

    public static boolean hasSongs(AlbumSongsResult albumSongsResult) {
        return albumSongsResult != null && albumSongsResult.getSongs() != null && albumSongsResult.getSongs().size() > 0;
    }
}
