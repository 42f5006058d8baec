package com.zaltatro.android.netmusic.bills.newsongpublish;

import android.content.Context;

import com.zaltatro.android.app.tabting.modules.manager.NewSongFetcher;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import java.util.ArrayList;

/**
 * One page of the new-song list, fetched through NewSongFetcher (which reads the stored since-id
 * and the selected language and style tags itself). The songs of the last page fetched stay in a
 * cache that the list takes when it shows again; isBusy() tells that a fetch is filling it.
 */
public class NewSongRequest {
    private static volatile int busyCount;
    private static ArrayList<KGSong> cachedSongs;

    private final Context context;
    private final String source;

    public NewSongRequest(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    /** A page: the first one (refresh) or the next; display 1 asks for the volume the list shows. */
    public AlbumSongsResult fetchPage(int id, boolean firstPage, long sinceId, int display, String channelId,
                                      String extraId, int listState) {
        synchronized (NewSongRequest.class) {
            busyCount++;
        }
        try {
            AlbumSongsResult result = new NewSongFetcher().fetchNewSong(firstPage, display == 1);
            if (result != null && result.getSongs() != null) {
                setCachedSongs(new ArrayList<>(result.getSongs()));
            }
            return result;
        } finally {
            synchronized (NewSongRequest.class) {
                busyCount--;
            }
        }
    }

    /** As fetchPage, for a list shown from the cache (flag 1). */
    public AlbumSongsResult fetchPageWithFlag(int id, boolean firstPage, long sinceId, int display, int flag,
                                              String channelId, String extraId, int listState) {
        return fetchPage(id, firstPage, sinceId, display, channelId, extraId, listState);
    }

    public static boolean isBusy() {
        return busyCount > 0;
    }

    public static synchronized ArrayList<KGSong> takeCachedSongs() {
        return cachedSongs;
    }

    public static synchronized void setCachedSongs(ArrayList<KGSong> songs) {
        cachedSongs = songs;
    }
}
