package com.zaltatro.android.audiobook;

import android.view.View;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/** A header row of a program list: it shows the given view (view type 16) across one column. */
public class ListHeaderView implements RadioItem {

    public static final int VIEW_TYPE = 16;

    private final View view;

    public ListHeaderView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }
}
