package com.zaltatro.android.netmusic.bills.newsongpublish;

import android.widget.AbsListView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.exposure.LiveChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reports the new songs a list shows: when its scrolling stops, each song in the visible range
 * not seen before is marked exposed, and the live-stream check hears about their singers.
 */
public class NewSongExposureHelper {
    /** The kind of list the songs are shown in (0: the new-song tab). */
    private final int listType;
    private final LiveChecker liveChecker;
    private final Set<String> exposedHashes = new HashSet<>();
    private int firstVisible;
    private int visibleCount;

    public NewSongExposureHelper(int listType, LiveChecker liveChecker) {
        this.listType = listType;
        this.liveChecker = liveChecker;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = Math.max(0, Math.min(visibleItemCount, totalItemCount - firstVisibleItem));
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || view == null) {
            return;
        }
        ArrayList<LiveChecker.SongMusicInfo> shown = new ArrayList<>();
        for (int i = firstVisible; i < firstVisible + visibleCount && i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            if (!(item instanceof KGSong)) {
                continue;
            }
            KGSong song = (KGSong) item;
            if (song.getHash() == null || !exposedHashes.add(song.getHash())) {
                continue;
            }
            NewSongPublishManager.getInstance().markExposed(song.getMixId());
            shown.add(new LiveChecker.SongMusicInfo(song.getMixId(), song.getHash(), song.getSongName(),
                    song.getSingerInfos(), song.getSource()));
        }
        if (!shown.isEmpty() && liveChecker != null) {
            liveChecker.expose(shown, shown);
        }
    }
}
