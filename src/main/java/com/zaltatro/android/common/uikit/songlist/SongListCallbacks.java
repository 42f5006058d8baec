/*
 * Declares the listener contracts a song list reports through. Each extends the empty marker
 * SongListEvent, so UIKitSongListView.handleEvent can accept any of them and route it with an
 * instanceof chain. An object implementing several is registered only for the first type matched.
 */
package com.zaltatro.android.common.uikit.songlist;

import android.util.SparseArray;

import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

public interface SongListCallbacks {

    interface SongListEvent {

    }

    interface SongsListener extends SongListEvent {
        void onSongsChanged(List<KGMusic> musics, int start, int end);
    }

    interface RangeListener extends SongListEvent {
        void onRangeChanged(int start, int end);
    }

    interface PositionListener extends SongListEvent {
        void onPositionSelected(int position);
    }

    interface StateListener extends SongListEvent {
        void onStart();

        void onEnd();
    }

    interface BatchActionListener extends SongListEvent {
        void onBatchAction(ArrayList<KGMusic> checked, ArrayList<Integer> pos, BatchDialog batchDialog);
    }

    interface CheckedListener extends SongListEvent {
        void onCheckedChanged(int count, SparseArray<KGMusic> musics);
    }

    /**
     * Called from the view's scroll handling: onLastItemReached when the adapter's last row shows,
     * onAutoLoad once as the data end comes into view, and onPreLoad within a few songs of the end
     * or whenever the data is empty.
     */
    interface LoadListener extends SongListEvent {
        void onLastItemReached();

        void onAutoLoad();

        void onPreLoad();
    }

    interface ItemActionListener extends SongListEvent {
        void onItemAction(KGMusic music, int pos, BatchDialog batchDialog);
    }

    interface RangeActionListener extends SongListEvent {
        void onRangeAction(int topMinPos, int checkedCount, int[] checkedPositions);
    }
}
