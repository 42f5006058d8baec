/*
 * Fills a RecyclerView with one avatar item per page entry, with a pulsing live indicator and a
 * badge for entries whose live status is 1. onCreateViewHolder and onBindViewHolder forward to the
 * public createHolder and bindHolder, which work on the inner ViewHolder type. Each bound entry is
 * stored in the item's root view tag, so the single click listener shared by all items can tell
 * which entry was tapped. Holders are recycled, so every bind sets the live state, margins and tag
 * again.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.widget.LivePulseView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.netmusic.entity.ListResponse;

import java.util.ArrayList;

public class LiveRankAdapter extends RecyclerView.Adapter {

    /**
     * Looks up the avatar, badge, title, pulse view and live layout once per inflated item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundedImageView avatar;
        public View badge;
        public TextView titleText;
        public LivePulseView pulseView;
        public LinearLayout liveLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            avatar = (RoundedImageView) itemView.findViewById(R.id.dj_);
            badge = itemView.findViewById(R.id.kmd);
            titleText = (TextView) itemView.findViewById(R.id.kmf);
            pulseView = (LivePulseView) itemView.findViewById(R.id.g11);
            liveLayout = (LinearLayout) itemView.findViewById(R.id.kme);
        }
    }

    /**
     * Supplies the context for inflation and for Glide loads; both createHolder and bindHolder
     * call fragment.getContext().
     */
    private DelegateFragment fragment;
    /**
     * Shared with the caller, not copied; the item count and the last-item margin check read its
     * size at the time of each call, and entries may be null.
     */
    private ArrayList<ListResponse.PageItem> items;
    private View.OnClickListener clickListener;

    public LiveRankAdapter(DelegateFragment fragment, ArrayList<ListResponse.PageItem> items, View.OnClickListener clickListener) {

        this.fragment = fragment;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {

        // Passing the parent without attaching keeps the layout's own params, while RecyclerView
        // adds the view itself.
        View rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.buo, parent, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((ViewHolder)holder, position);
    }

    public void bindHolder(ViewHolder holder, int position) {

        // A null entry clears the reused holder's avatar, live state and click tag, then returns.
        ListResponse.PageItem pageItem = items.get(position);
        if (pageItem == null) {
            com.bumptech.glide.Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.e39);
            holder.liveLayout.setVisibility(View.GONE);
            holder.pulseView.stop();
            holder.badge.setVisibility(View.GONE);
            holder.rootView.setTag(null);
            holder.rootView.setOnClickListener(null);
            return;
        }

        // icon
        com.bumptech.glide.Glide.with(fragment.getContext())
                .load(pageItem.getAvatarUrl())
                .placeholder(R.drawable.e39)
                .into(holder.avatar);

        // live
        if (pageItem.getLiveStatus() == 1) {
            // Live status 1 starts the pulse and shows the badge; any other value stops the pulse,
            // so a recycled holder never keeps animating for an entry that is not live.
            holder.liveLayout.setVisibility(View.VISIBLE);
            holder.pulseView.start();
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.liveLayout.setVisibility(View.GONE);
            holder.pulseView.stop();
            holder.badge.setVisibility(View.GONE);
        }
        // Set on every bind, after the pulse has been started or stopped.
        holder.pulseView.setColor(Color.WHITE);

        // margin
        if (position == 0) {
            ((RelativeLayout.LayoutParams)(holder.avatar.getLayoutParams())).leftMargin = DisplayUtils.dp2px(10);
        } else {
            ((RelativeLayout.LayoutParams)(holder.avatar.getLayoutParams())).leftMargin = DisplayUtils.dp2px(18);
        }
        // The first item gets a 10dp left margin and every other item 18dp; only the last gets a
        // 10dp right margin. With three items: position 0 has 10dp left and 0 right, position 1
        // has 18 and 0, position 2 has 18 and 10. A single item gets 10dp on both sides.
        if (position == items.size() - 1) {
            ((RelativeLayout.LayoutParams)(holder.avatar.getLayoutParams())).rightMargin = DisplayUtils.dp2px(10);
        } else {
            ((RelativeLayout.LayoutParams)(holder.avatar.getLayoutParams())).rightMargin = DisplayUtils.dp2px(0);
        }

        // The shared click listener must read the entry from the clicked view's tag, because the
        // same listener instance is attached to every item.
        holder.rootView.setTag(pageItem);
        // With no listener, only the tag is set and no click listener is attached by this bind.
        if (null != clickListener) {
            holder.rootView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {

        return (null == items ? 0 : items.size());
    }
}
