package com.zaltatro.android.mymusic.playlist.mv.view;

import android.content.Context;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/** The view of a playlist's MV list, as its presenter sees it (MvPlaylistAdapter is one). */
public interface MvPlaylistView {
    int[] getSelectedIds();

    void setPlaybackListener(AnimationHelper.AnimationCallback callback);

    long[] getItemIdArray();

    Context getContext();

    KGRecyclerView getRecyclerView();

    /** Hears the clicks on the rows' menu items. */
    CommentListCallback getDelegate();

    MvPlaylistAdapter asAdapter();
}
