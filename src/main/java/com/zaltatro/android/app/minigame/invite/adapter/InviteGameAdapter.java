/*
 * Adapter for a mixed list in which String entries become section headers and AppItem entries
 * become game rows. getItemViewType maps String to 1 and AppItem to 2, and newViewHolder inflates
 * ItemInfo or AppItemViewHolder to match. Binding passes the raw list object to the holder.
 */
package com.zaltatro.android.app.minigame.invite.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

public class InviteGameAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference: setItems replaces it without copying.
     */
    private List<Object> items = new ArrayList<>();
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        bindItem((ItemViewHolder) u, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        return newViewHolder(viewgroup, i);
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setItems(List<Object> list) {
        items = list;
    }

    /**
     * Must be set before holders are created, because AppItemViewHolder copies the listener in its
     * constructor.
     */
    public void setListener(ItemClickListener itemclicklistener) {
        listener = itemclicklistener;
    }

    public ItemViewHolder newViewHolder(ViewGroup viewgroup, int i) {
        if (i == 1) {
            return new ItemInfo(LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.by1, viewgroup, false));
        }
        if (i == 2) {
            return new AppItemViewHolder(LayoutInflater.from(viewgroup.getContext())
                    .inflate(R.layout.by0, viewgroup, false), listener);
        } else {
            // getItemViewType returns only 1 or 2, so this branch is not reached through the
            // adapter.
            return null;
        }
    }

    public void bindItem(ItemViewHolder itemviewholder, int i) {
        itemviewholder.bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        if (items.get(i) instanceof String) {
            return 1;
        }
        if (items.get(i) instanceof AppItem) {
            return 2;
        } else {
            // Any other entry, such as null or an Integer, throws during layout.
            throw new IllegalStateException();
        }
    }

    public interface ItemClickListener {
        void onItemClick(AppItem gameItem);
    }
}
