package com.zaltatro.android.app.lyrics_video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of effects to pick one from: each item shows its picture and name, the picked one is
 * drawn selected, and a tap picks the tapped item and tells the listener.
 */
public abstract class LyricsBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** An effect that the row lists. */
    public interface Item {
        String getName();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, Item item);
    }

    protected List<? extends Item> items = new ArrayList<Item>();
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public void setItems(List<? extends Item> items) {
        this.items = items == null ? new ArrayList<Item>() : items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** The picked item, or null when the position is outside the list. */
    public Item getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lyrics_effect_select_item, parent, false));
    }

    /** Shows the item's name and whether it is picked, and makes a tap pick it. */
    public void bindItem(final BaseViewHolder holder, int position) {
        if (position < items.size()) {
            holder.title.setText(items.get(position).getName());
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION || clicked >= items.size()) {
                    return;
                }
                selectedPosition = clicked;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(clicked, items.get(clicked));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public BaseViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.lyrics_effect_image);
            title = (TextView) itemView.findViewById(R.id.lyrics_effect_title);
        }
    }
}
