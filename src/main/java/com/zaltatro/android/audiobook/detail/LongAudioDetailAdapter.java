/*
 * Recycler adapter for TitleIndex items. Every view type inflates the same layout and wraps it in
 * a NoticeViewHolder given the parent and activity, and binding hands the item at a position, with
 * that position, to the holder's refresh.
 */
package com.zaltatro.android.audiobook.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.detail.widget.TitleIndex;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class LongAudioDetailAdapter extends AbstractKGRecyclerAdapter<TitleIndex> {
    private LayoutInflater inflater;
    private AbsFrameworkActivity activity;

    public LongAudioDetailAdapter(AbsFrameworkActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.a4i, parent, false);
        return new NoticeViewHolder(view, parent, activity);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // A null holder is skipped, so no item is fetched for it.
        if (holder != null)
            holder.refresh(getItem(position), position);
    }
}
