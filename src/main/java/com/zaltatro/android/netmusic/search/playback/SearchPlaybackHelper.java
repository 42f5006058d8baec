package com.zaltatro.android.netmusic.search.playback;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.search.result.SearchResultListener;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Follows the song that the search results started playing: the song tab hands it the song, its
 * play info and the searched keyword, and start() reports the play from search and tells the
 * search screen, which counts it as a play action of its results.
 */
public class SearchPlaybackHelper {

    /** The search screen's action code of a song played from its results. */
    private static final int ACTION_PLAY = 1;

    private final DelegateFragment fragment;
    private final SearchResultListener listener;
    private String keyword;
    private KGSong currentSong;
    private String hash;
    private long audioId;
    private String albumId;

    public SearchPlaybackHelper(DelegateFragment fragment, SearchResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /** Starts with no song. */
    public void init() {
        currentSong = null;
        hash = null;
        audioId = 0;
        albumId = null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSong(KGSong song) {
        this.currentSong = song;
    }

    public KGSong getCurrentSong() {
        return currentSong;
    }

    public void setPlayInfo(String hash, long audioId, String albumId) {
        this.hash = hash;
        this.audioId = audioId;
        this.albumId = albumId;
    }

    /** Reports the play of the song set last; nothing when no song with a hash is set. */
    public void start() {
        if (currentSong == null || TextUtils.isEmpty(hash)) {
            return;
        }
        SearchTraceReporter.traceEvent(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.SEARCH_VALID_PLAY)
                .setKw(keyword)
                .setSh(hash)
                .setSongId(String.valueOf(audioId))
                .setAlbumId(albumId)
                .setSn(currentSong.getDisplayName()));
        if (listener != null) {
            listener.onSongItemClick2(ACTION_PLAY);
        }
    }
}
