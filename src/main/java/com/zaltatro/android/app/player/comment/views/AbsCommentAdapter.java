package com.zaltatro.android.app.player.comment.views;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the comment list adapters: a list adapter whose rows mix comments with section
 * headers.
 */
public abstract class AbsCommentAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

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

    /** Whether rows of this view type are the section headers that the list pins at its top; none here. */
    public boolean isSelectableType(int type) {
        return false;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return isSelectableType(viewType);
    }

    /** Called with a row's view once it is bound; nothing more to do here. */
    public void onViewBound(android.view.View view) {
    }

    /** The key a comment's row keeps its exposure records under: the hash of the comment's song. */
    protected String getEntityKey(com.zaltatro.android.app.common.comment.entity.CommentEntity entity) {
        return entity == null ? "" : entity.hash;
    }

    /** The title above the comments (e.g. all comments with their count); none here. */
    public String getHeaderTitle() {
        return null;
    }

    /** What the list shows above its comments: the header title. */
    public String getHeaderData() {
        return getHeaderTitle();
    }
}
