package com.zaltatro.android.audiobook;

import android.view.View;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * A row of the long-audio lists that belongs to a screen (the fragment that shows it) and takes clicks.
 */
public class AudioBookBaseViewHolder<T extends RadioItem> extends KGBookRecRecyclerView.BookRecViewHolder<T>
        implements View.OnClickListener {
    protected DelegateFragment fragment;

    public AudioBookBaseViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
    }

    /**
     * Declared here so that rows which extend this class raw bind a {@link RadioItem}.
     */
    @Override
    public void bind(T data, int position) {
        super.bind(data, position);
    }

    /**
     * Binds the last item again, so that the row shows the item's current state.
     */
    public void updateView() {
        if (data != null) {
            bind(data, position);
        }
    }

    @Override
    public void onClick(View v) {
        // rows handle their own clicks; the ones that reach here need nothing more.
    }
}
