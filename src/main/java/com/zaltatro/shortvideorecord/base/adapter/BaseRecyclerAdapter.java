package com.zaltatro.shortvideorecord.base.adapter;

import android.view.View;

/**
 * A short-video list adapter whose row taps go to an {@link OnItemClickListener}.
 */
public abstract class BaseRecyclerAdapter<T> extends AbsRecyclerAdapter<T> {

    /** Hears taps on rows, with the row's position. */
    public interface OnItemClickListener extends RecyclerListener {
        @Override
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setListener(listener);
    }
}
