/*
 * RecyclerView adapter that shows avatars for a list of FanxingValidResult items, capped at
 * maxCount rows, and passes taps on an item to the ItemClickListener given at construction.
 * setItems and setMaxCount change the shown data and trigger a full refresh; every holder is
 * created from one layout and bound to the item at its position.
 */
package com.zaltatro.android.app.player.toppop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.ArrayList;
import java.util.List;

public class TopPopAdapter extends RecyclerView.Adapter {

    /**
     * Owned list, refilled in place by setItems; getItems returns this same list.
     */
    private List<FanxingValidResult> items = new ArrayList<>();

    // Upper bound on the number of items shown
    private int maxCount = 10;

    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(FanxingValidResult fanxingValidResult);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i10) {
        // The cast relies on onCreateViewHolder only ever creating ItemViewHolder.
        bindItemViewHolder((ItemViewHolder) viewHolder, i10);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i10) {
        return createItemViewHolder(viewGroup, i10);
    }

    public TopPopAdapter(Context context, ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setItems(List<FanxingValidResult> list) {
        // A null list is ignored, keeping the current items.
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i10) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qu, viewGroup, false));
    }

    public void bindItemViewHolder(ItemViewHolder itemViewHolder, int i10) {
        itemViewHolder.bind(this.items.get(i10), i10);
    }

    public void setMaxCount(int i10) {
        // Refreshes only when the cap actually changes.
        if (this.maxCount != i10) {
            this.maxCount = i10;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int i10 = 0;
        if (this.items != null) {
            // Rows shown are the smaller of list size and cap; e.g. 14 items with cap 10 give 10,
            // 6 items give 6.
            i10 = this.items.size() > this.maxCount ? this.maxCount : this.items.size();
        }
        return i10;
    }

    public List<FanxingValidResult> getItems() {
        // Returns the live list, so changes made through it are not followed by a refresh.
        return this.items;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;

        View clickArea;

        public ItemViewHolder(View view) {
            super(view);
            this.avatarView = (ImageView) view.findViewById(R.id.fpz);
            this.clickArea = view.findViewById(R.id.fpy);
        }

        public void bind(final FanxingValidResult fanxingValidResult, int i10) {
            if (fanxingValidResult == null) {
                return;
            }
            // The same head icon serves as placeholder while loading and as the image when loading
            // fails.
            Glide.with(this.avatarView.getContext()).load(fanxingValidResult.avatarUrl).placeholder(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon).error(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon).into(this.avatarView);
            // A new listener is set on every bind, so a recycled holder reports the item it was
            // last bound to.
            this.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Failures in data collection are swallowed so that the click still reaches
                    // the listener.
                    try {
                        DataCollector.getInstance().collect(view);
                    } catch (Throwable th) {
                    }
                    handleClick(view);
                }

                public void handleClick(View view) {
                    if (TopPopAdapter.this.clickListener != null) {
                        TopPopAdapter.this.clickListener.onItemClick(fanxingValidResult);
                    }
                }
            });
        }
    }
}
