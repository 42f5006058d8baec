/*
 * Holds two entry areas, left and right, whose clicks are tracked and then forwarded to an
 * ItemSelectListener as the clicked view's id. bind only calls the base bind because the entries
 * carry no per-item data.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.rec.callback.ItemSelectListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 入口
 */

public class EntranceHolder extends AudioBookBaseViewHolder {

    private ViewGroup leftEntry;
    private ViewGroup rightEntry;
    /**
     * May be null; in that case clicks are only tracked and passed to the base handler.
     */
    private ItemSelectListener listener;

    public EntranceHolder(View itemView, final DelegateFragment fragment, ItemSelectListener listener) {
        super(itemView, fragment);
        this.listener = listener;
        leftEntry = (ViewGroup) findView(R.id.ixj);
        rightEntry = (ViewGroup) findView(R.id.ixm);

        leftEntry.setOnClickListener(this);
        rightEntry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onEntryClick(v);
    }

    public void onEntryClick(View v) {
        super.onClick(v);
        // 回调
        if (listener != null) {
            // The receiver tells the two entries apart by view id alone, so changing the ids in
            // the layout changes what it receives.
            listener.onItemSelected(v.getId());
        }
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);
    }
}
