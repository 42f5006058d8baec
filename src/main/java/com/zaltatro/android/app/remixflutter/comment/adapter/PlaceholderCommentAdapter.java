/*
 * Binds a fixed placeholder row inflated from layout z2 for ItemInfo items; the row carries no
 * data, so binding only checks the item type.
 */
package com.zaltatro.android.app.remixflutter.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.widget.multitype.ItemViewBinder;
import com.zaltatro.android.remix.R;

public class PlaceholderCommentAdapter extends ItemViewBinder {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast still runs, so any item other than ItemInfo throws ClassCastException even
        // though bindItem ignores it.
        bindItem((PlaceholderViewHolder) holder, (ItemInfo) item);
    }

    protected PlaceholderViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.z2, parent, false);
        return new PlaceholderViewHolder(view);
    }

    protected void bindItem(PlaceholderViewHolder holder, final ItemInfo item) {

    }

    /**
     * Holds no view references because nothing in the row is updated.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
