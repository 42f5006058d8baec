/*
 * Turns a list of AIReadRecordBean items into rows of a KG recycler view, with one
 * AiReadRecordViewHolder per row bound to the item at its position. The fragment given at
 * construction goes to every holder, so a row can ask it to delete its record.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;

public class AiReadRecordAdapter extends AbstractKGRecyclerAdapter<AIReadRecordBean> {

    private LayoutInflater inflater;

    private DelegateFragment fragment;

    public AiReadRecordAdapter(Context context, DelegateFragment fragment) {
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new AiReadRecordViewHolder(inflater.inflate(R.layout.at, parent, false), parent, this.fragment);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // A null holder is skipped; otherwise refresh casts the item back to AIReadRecordBean
            // and binds it.
            holder.refresh(getItem(position), position);
        }
    }

}
