/*
 * Creates RecyclerView holders for recommended audiobook items by view type: 1 gives a text
 * holder, 2 a list holder and 3 a grid holder, each also given the fragment. Binding passes the
 * item at a position and the position to the holder's refresh.
 */
package com.zaltatro.android.audiobook.programtag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.TypedItem;
import com.zaltatro.android.audiobook.rec.widget.RecGridViewHolder;
import com.zaltatro.android.audiobook.rec.widget.RecListViewHolder;
import com.zaltatro.android.audiobook.rec.widget.RecTextViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class RecAudioBookAdapter extends AbstractKGRecyclerAdapter<TypedItem> {
    private LayoutInflater inflater;
    private Context context;
    private DelegateFragment fragment;

    public RecAudioBookAdapter(DelegateFragment fragment2) {
        this.fragment = fragment2;
        this.inflater = fragment2.getLayoutInflater();
        this.context = fragment2.getContext();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new RecTextViewHolder(this.inflater.inflate(R.layout.a4o, parent, false),
                    this.fragment);
        }
        if (viewType == 2) {
            return new RecListViewHolder(this.inflater.inflate(R.layout.a4u, parent, false),
                    this.fragment);
        }
        if (viewType == 3) {
            return new RecGridViewHolder(this.inflater.inflate(R.layout.a4j, parent, false),
                    this.fragment);
        }
        // Any other type gets no holder; onBoundViewHolder skips null holders, so such rows stay
        // unbound.
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    @Override
    public int getItemType(int position) {
        // Each item reports its own type; a null item falls back to the base adapter's type for
        // that position.
        return getItem(position) != null ? getItem(position).getType() : super.getItemType(position);
    }
}
