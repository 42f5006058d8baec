package com.zaltatro.android.netmusic.discovery.adapter.common;

import android.view.View;

import com.zaltatro.android.common.entity.KGSong;

/**
 * The rows of the discovery recommendation lists.
 */
public final class RecommendAdapter {
    private RecommendAdapter() {
    }

    /** Told when a song row is tapped: the statistics path of the row, the tapped view and the song. */
    public interface OnSongClickListener {
        void onSongClick(String sourcePath, View view, KGSong song);
    }
}
