package com.zaltatro.android.app.tabting.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.tabting.feed.model.FooterEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the listen tab's bottom grid: each entry of the footer shows its picture and its
 * title (in a smaller card when compact). subtitle names the grid in the tab.
 */
public class VideoCardAdapter extends RecyclerView.Adapter<VideoCardAdapter.CardHolder> {

    private final DelegateFragment fragment;
    private final String subtitle;
    private final boolean compact;
    private final List<DiscoveryData.DiscoverySection.DiscoveryItem> items = new ArrayList<>();

    public VideoCardAdapter(DelegateFragment fragment, String subtitle, boolean compact) {
        this.fragment = fragment;
        this.subtitle = subtitle;
        this.compact = compact;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** Shows the footer's entries. */
    public void setData(FooterEntity entity) {
        items.clear();
        if (entity != null && entity.items != null) {
            items.addAll(entity.items);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compact ? 48 : 64,
                parent.getResources().getDisplayMetrics());
        ImageView cover = new ImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(cover, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(parent.getContext());
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 11 : 13);
        title.setSingleLine(true);
        card.addView(title);
        return new CardHolder(card, cover, title);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        DiscoveryData.DiscoverySection.DiscoveryItem item = items.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(fragment).load(item.iconUrl).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        CardHolder(View itemView, ImageView cover, TextView title) {
            super(itemView);
            this.cover = cover;
            this.title = title;
        }
    }
}
