package com.zaltatro.android.common.adapter;

import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

/**
 * The base of the song, program and download list adapters of a KGRecyclerView: the rows show the
 * items of {@link #mDatas}; a list can refresh its playing or selection state with an animation
 * callback, and gives the positions and ids of its rows for batch actions.
 */
public abstract class BaseRecyclerAdapter<T> extends AbstractKGRecyclerAdapter<T> {

    public BaseRecyclerAdapter() {
    }

    /** Shows these items. */
    public BaseRecyclerAdapter(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /** The footer area's place in the rows' numbering (right after the last row); -1 without a footer. */
    public int getFooterPosition() {
        KGRecyclerView list = getRecyclerView();
        return list != null && list.footerAreaCount() > 0 ? getCount() : -1;
    }

    /** Refreshes the rows' playing or selection state; the callback hears when a row's animation ends. */
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        notifyDataSetChanged();
    }

    /** The positions of the rows, 0 to getCount() - 1. */
    public int[] getSelectedIds() {
        int[] positions = new int[getCount()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        return positions;
    }

    /** The ids of the rows, in order. */
    public long[] getItemIdArray() {
        long[] ids = new long[getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getItemId(i);
        }
        return ids;
    }
}
