/*
 * Adapter that inflates the same item layout for every position and hands each NavRecBook to a
 * NavRecBookViewHolder, which does all binding and click handling through the shared
 * RecBookListener.
 */
package com.zaltatro.android.audiobook.nav.recmodule;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel;
import com.zaltatro.android.audiobook.nav.recmodule.listener.RecBookListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class NavRecBookAdapter extends AbstractKGRecyclerAdapter<LBookPersonRecModel.NavRecBook> {
    private LayoutInflater inflater;
    private DelegateFragment fragment;

    private RecBookListener listener;

    public NavRecBookAdapter(DelegateFragment fragment, RecBookListener listener) {
        this.fragment = fragment;
        // The inflater is taken from the fragment once, at construction, with no saved state
        // passed in.
        this.inflater = fragment.getLayoutInflater(null);
        this.listener = listener;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new NavRecBookViewHolder(inflater.inflate(R.layout.b66, parent, false), fragment, listener);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Null holders are skipped; otherwise refresh casts the item to NavRecBook and binds it at
        // this position.
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }
}
