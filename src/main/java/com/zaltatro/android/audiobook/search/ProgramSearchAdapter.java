/*
 * Shows SingerAlbum entries in a recycler list. Each row is inflated from the cc_ layout into a
 * SingerAlbumViewHolder that also gets the owning fragment, and binding passes the item and its
 * position to the holder's refresh.
 */
package com.zaltatro.android.audiobook.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

public class ProgramSearchAdapter  extends AbstractKGRecyclerAdapter<SingerAlbum> {

    private DelegateFragment fragment;
    private LayoutInflater inflater;

    /**
     * Reads the inflater from the fragment once, so the fragment must be able to supply a layout
     * inflater when the adapter is built.
     */
    public ProgramSearchAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new SingerAlbumViewHolder(inflater.inflate(R.layout.cc_, parent, false), fragment);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

}
