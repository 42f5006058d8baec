/*
 * Shows a row of round images for the given effect items, followed by one trailing row from the
 * base adapter, for which this class builds a small image footer. Positions before the last are
 * typed 2 and bound to items by index, while the last keeps the base adapter's type. setItems
 * swaps in the list and footer flag and refreshes every row.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.eq.adapter.EqBaseAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;

import java.util.List;

public class MultiRoomAdapter extends EqBaseAdapter {
    private List<EffectHelper.EffectItem> items;
    private boolean footerVisible;

    public void setItems(List<EffectHelper.EffectItem> items, boolean footerVisible) {
        this.items = items;
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        // The footer is a 35dp square frame holding the image rotated 90 degrees, tinted with the
        // white_40alpha color and pinned to the bottom.
        FrameLayout arrow = new FrameLayout(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.dp2px(35f), DisplayUtils.dp2px(35f));
        arrow.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setImageResource(R.drawable.fiv);
        imageView.setRotation(90f);
        imageView.setColorFilter(parent.getResources().getColor(com.zaltatro.common.R.color.white_40alpha));
        FrameLayout.LayoutParams begParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        begParams.gravity = Gravity.BOTTOM;
        arrow.addView(imageView, begParams);
        return new ArrowViewHolder(arrow);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 2 builds a 35dp CircleImageView here; every other type goes to the base
        // adapter.
        if (viewType != 2) {
            return super.onCreateViewHolder(parent, viewType);
        }
        CircleImageView imageView = new CircleImageView(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.dp2px(35f), DisplayUtils.dp2px(35f));
        imageView.setLayoutParams(layoutParams);
        return new AvatarViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                // Type 1 rows stay GONE until an item list is set and the footer flag is on.
                boolean hasItem = items != null && footerVisible;
                holder.itemView.setVisibility(hasItem ? View.VISIBLE : View.GONE);
                break;
            case 2:
                Context context = holder.itemView.getContext();
                // Type 2 positions run from 0 to count minus 2, so they index the items list
                // directly.
                EffectHelper.EffectItem item = items.get(position);
                com.bumptech.glide.Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.euk).into((ImageView) holder.itemView);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a total of one row the base type is used; otherwise every position but the last is
        // type 2. For example, three items and a base count of 1 give four rows: 0 to 2 are images
        // and 3 comes from the base adapter.
        int count = getItemCount();
        if (count == 1) {
            return super.getItemViewType(position);
        }
        if (position >= 0 && position < count - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Adds the items to whatever rows the base adapter counts; a null list adds none.
        int count = super.getItemCount();
        return count + (items != null ? items.size() : 0);
    }

    private static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public AvatarViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ArrowViewHolder extends RecyclerView.ViewHolder {
        public ArrowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
