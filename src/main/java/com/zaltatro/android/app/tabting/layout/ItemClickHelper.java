package com.zaltatro.android.app.tabting.layout;

import android.view.View;

/**
 * Hands the taps on a list's or a strip's items to one listener. With reclick on, a tap on the
 * item tapped last is told as a reclick instead.
 */
public class ItemClickHelper implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemReclick(View view);
    }

    private final OnItemClickListener listener;
    private final boolean reclick;
    private View lastClicked;

    public ItemClickHelper(OnItemClickListener listener, boolean reclick) {
        this.listener = listener;
        this.reclick = reclick;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (reclick && view == lastClicked) {
            listener.onItemReclick(view);
        } else {
            listener.onItemClick(view);
        }
        lastClicked = view;
    }
}
