package com.zaltatro.fanxing.allinone.common.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a plain list of items: subclasses create and bind the rows, this
 * holds the items and hands each row's clicks to the listener set on it.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which row was clicked. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<Object> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /** Replaces all items with the given ones (none for null) and redraws the list. */
    public void replaceItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /** The item at position, or null outside the list. */
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Makes a click on the row's view report position to the item click listener. */
    protected void bindClickListener(View itemView, final int position) {
        if (itemView == null) {
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }
}
