/*
 * Binds a list of effect items into rows built from one layout, each with a cover image, title,
 * new badge and label button. The label comes from EffectHelper and the item's mode. Tapping the
 * button, throttled to one click per 500 ms, tells the listener the row position and the item's
 * mode.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.eq.widget.GradientCircleImage;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.rx.RxViewUtil;
import rx.functions.Action1;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EffectHelper.EffectItem> items;
    private OnItemSelectListener listener;

    public RoomListAdapter(List<EffectHelper.EffectItem> items, OnItemSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Bounds-checked lookup that returns null, instead of throwing, for a null or empty list or an
     * out-of-range position.
     */
    public EffectHelper.EffectItem getItem(int position) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RoomViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    public RoomViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ct5, parent, false);
        return new RoomViewHolder(itemView);
    }

    public void bindItem(RoomViewHolder holder, int position) {
        EffectHelper.EffectItem item = items.get(position);
        holder.title.setText(item.getTitle());
        String label;
        // Type 1 items use their mode as the label index directly; the others go through
        // normalizeIndex, so mode 4 shows the label for 2.
        if (item.getType() == 1) {
            label = EffectHelper.getLabel(item.getMode());
        } else {
            int index = EffectHelper.normalizeIndex(item.getMode());
            label = EffectHelper.getLabel(index);
        }
        holder.labelButton.setText(label);
        // throttleFirst passes the first click and drops the rest within the next 500 ms; the
        // listener gets the position this row was bound at and the item's mode.
        RxViewUtil.clicks(holder.labelButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (listener != null) {
                    listener.onItemSelected(position, item.getMode());
                }
            }
        });
        holder.newBadge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        Context context = holder.itemView.getContext();
        // Glide shows the placeholder until the cover image has loaded.
        com.bumptech.glide.Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.euk).into(holder.cover);
    }

    /**
     * Looks up the row's views from the inflated layout once per holder, so binding only sets
     * their content.
     */
    public static class RoomViewHolder extends RecyclerView.ViewHolder {
        GradientCircleImage cover;
        TextView title;
        View newBadge;
        Button labelButton;

        public RoomViewHolder(View itemView) {
            super(itemView);
            cover = (GradientCircleImage) itemView.findViewById(R.id.azk);
            title = (TextView) itemView.findViewById(R.id.e3b);
            labelButton = (Button) itemView.findViewById(R.id.msu);
            newBadge = itemView.findViewById(R.id.mst);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, int effect);
    }

}
