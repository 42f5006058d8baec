/*
 * Turns ProgramDataList items into rows of a KG recycler view, creating a ProgramViewHolder for
 * each row and binding the item at its position. The search keyword fixed at construction is given
 * to every holder, so each row can highlight it.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.ProgramDataList;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class ProgramListAdapter extends AbstractKGRecyclerAdapter<ProgramDataList> {

    private LayoutInflater inflater;

    private DelegateFragment fragment;
    private String keyword;
    private boolean hasData = false;


    public ProgramListAdapter(Context context, DelegateFragment fragment, String keyword) {
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Holders keep the keyword they were made with, so showing results for a new keyword needs
        // a new adapter.
        return new ProgramViewHolder(inflater.inflate(R.layout.cc8, parent, false), parent, this.fragment, keyword);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

}
