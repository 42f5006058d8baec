/*
 * Reuses the book recommendation RecyclerView adapter for video rooms. Every row is inflated from
 * one layout into a FanxingRoomViewHolder that shares the click listener given at construction,
 * and binding hands the adapter's item at that position to the holder.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

public class SpecialVideoRecAdapter extends BookRecAdapter {

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are made by newItemHolder, and the cast to the book holder type relies on that.
        bindItemHolder((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newItemHolder(parent, viewType);
    }

    public SpecialVideoRecAdapter(DelegateFragment delegateFragment,
                                  View.OnClickListener listener) {
        // The base class gets the activity, while rows are inflated with the fragment's context.
        super(delegateFragment.getActivity());
        inflater = LayoutInflater.from(delegateFragment.getContext());
        clickListener = listener;
    }

    public KGBookRecRecyclerView.BookRecViewHolder newItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.b4u, parent, false);
        return new FanxingRoomViewHolder(view, clickListener);
    }

    public void bindItemHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        // A null holder is skipped rather than bound.
        if (holder != null) {
            holder.bindData(getItem(position), position);
        }
    }
}
