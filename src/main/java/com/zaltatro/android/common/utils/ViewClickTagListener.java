package com.zaltatro.android.common.utils;

import android.view.View;

import com.zaltatro.android.common.widget.TagClickListener;

/**
 * The heart listener of a song row that only needs the tapped view: the view carries the row's
 * item as its tag and, after the tap, its new favourite state.
 */
public class ViewClickTagListener implements TagClickListener {

    /** Told of a tap on a row's heart. */
    public interface TagClickCallback {
        void onTagClick(View view);
    }

    private final TagClickCallback callback;

    public ViewClickTagListener(TagClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.onTagClick(view);
        }
    }

    /** The callback reads the item and its state from the view, so nothing more is done here. */
    @Override
    public void onTagClick(View view, Object tag, boolean fav) {
    }
}
