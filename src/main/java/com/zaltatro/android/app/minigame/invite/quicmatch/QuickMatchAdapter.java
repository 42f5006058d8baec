/*
 * Adapter for a mixed list in which String entries become header rows and AppItem entries become
 * QuickMatchViewHolder game rows. getItemViewType chooses type 1 or 2, newViewHolder inflates the
 * matching holder, and bindItem passes the raw list object to it. setItems swaps the list
 * reference without copying or notifying, so the caller must notify.
 */
package com.zaltatro.android.app.minigame.invite.quicmatch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.invite.adapter.ItemInfo;
import com.zaltatro.android.app.minigame.invite.adapter.ItemViewHolder;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

public class QuickMatchAdapter extends RecyclerView.Adapter {

    /**
     * Declares no methods; it is only stored by setClickListener.
     */
    public interface ItemClickListener {
    }

    private List<Object> items = new ArrayList<>();
    private ItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        bindItem((ItemViewHolder) u, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    public void setItems(List<Object> list) {
        items = list;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Type 1 inflates header layout by1 into ItemInfo; type 2 inflates row layout bzm into
     * QuickMatchViewHolder; any other type returns null.
     */
    public ItemViewHolder newViewHolder(ViewGroup viewGroup, int i) {
        if (i == 1) {
            return new ItemInfo(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.by1, viewGroup, false));
        }
        if (i == 2) {
            return new QuickMatchViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bzm, viewGroup, false));
        } else {
            return null;
        }
    }

    /**
     * Headers receive a String, and QuickMatchViewHolder receives an Object that it casts to
     * AppItem.
     */
    public void bindItem(ItemViewHolder holder, int i) {
        holder.bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Any entry that is neither a String nor an AppItem throws IllegalStateException during
        // layout.
        if (items.get(i) instanceof String) {
            return 1;
        }
        if (items.get(i) instanceof AppItem) {
            return 2;
        } else {
            throw new IllegalStateException();
        }
    }

}
