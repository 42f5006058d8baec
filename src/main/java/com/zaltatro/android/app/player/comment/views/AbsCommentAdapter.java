package com.zaltatro.android.app.player.comment.views;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the comment list adapters: a list adapter whose rows mix comments with section
 * headers.
 */
public abstract class AbsCommentAdapter extends BaseAdapter {

    /**
     * The comment rows in list order, leaving out rows that hold no comment (section headers).
     * A fresh list each call.
     */
    public List<Object> getItems() {
        List<Object> items = new ArrayList<>();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Object item = getItem(i);
            if (item != null && !(item instanceof CharSequence)) {
                items.add(item);
            }
        }
        return items;
    }

    /** Redraws the list after its data changed. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
