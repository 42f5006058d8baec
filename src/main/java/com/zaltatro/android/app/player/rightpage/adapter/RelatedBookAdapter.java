/*
 * Binds book entries to list rows, and any item type that implements the nested item interface can
 * be shown. Each bind goes through the holder's refresh, which casts the item and fills the cover,
 * title, optional subtitle, listen and episode counts and a category tag. Views are looked up once
 * in the holder constructor and reused on every rebind, so each bind sets every view it shows.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * 有声书 Adapter
 */
public class RelatedBookAdapter<T extends RelatedBookAdapter.BookItem> extends AbstractKGRecyclerAdapter<T> {

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.b1f, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Dispatches through the holder's refresh override rather than calling bindData directly,
        // so the holder does the cast to the item interface.
        holder.refresh(getItem(position), position);
    }

    /**
     * Static, because it reads nothing from the adapter; the tag layout is public so code outside
     * the holder can reach it.
     */
    public static class BookViewHolder extends KGRecyclerView.ViewHolder {
        private KGCornerImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private TextView listenCountText;
        private TextView episodeCountText;
        public BookTagMixLayout tagLayout;

        @Override
        public void refresh(Object data, int position) {
            bindData((BookItem) data, position);
        }

        public BookViewHolder(View itemView) {
            super(itemView);
            coverImage = (KGCornerImageView) itemView.findViewById(R.id.emo);
            titleText = (TextView) itemView.findViewById(R.id.ems);
            subtitleText = (TextView) itemView.findViewById(R.id.emt);
            listenCountText = (TextView) itemView.findViewById(R.id.emv);
            episodeCountText = (TextView) itemView.findViewById(R.id.emw);
            tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
        }

        public void bindData(BookItem data, int position) {
            // Hands the item to the base refresh first, then sets each view below from the item's
            // getters.
            super.refresh(data, position);
            int color = itemView.getContext().getResources().getColor(com.zaltatro.common.R.color.white_60alpha);
            // Tints the left compound drawable of the listen count with the translucent white
            // colour, reapplied on every bind.
            DrawableCompat.setTint(listenCountText.getCompoundDrawables()[0], color);

            AudiobookViewUtils.setCountText(data.getListenCount(), listenCountText);
            AudiobookViewUtils.setBookTagLabel(data.getCategoryId(), tagLayout);
            // The formatted episode count is followed by a fixed unit suffix.
            episodeCountText.setText(AudioBookFormatter.formatNumber(data.getEpisodeCount()) + "集");
            titleText.setText(data.getTitle());

            String coverUrl = data.getCoverUrl();
            // A null URL becomes an empty string and skips resizing; otherwise the URL is
            // rewritten through getSizedImageUrl with size option 3, and the placeholder shows
            // until Glide has loaded the image.
            if (coverUrl == null) {
                coverUrl = "";
            } else {
                coverUrl = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), coverUrl, 3, false);
            }
            Glide.with(itemView.getContext())
                    .load(coverUrl)
                    .placeholder(R.drawable.f3d)
                    .into(coverImage);

            String subtitle = data.getSubtitle();
            // A null or empty subtitle hides the view with GONE; the VISIBLE branch is needed to
            // undo that when a recycled row later gets a subtitle.
            if (TextUtils.isEmpty(subtitle)) {
                subtitleText.setVisibility(View.GONE);
            } else {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(subtitle);
            }
        }
    }

    /**
     * Contract an item type must meet to be listed; the holder reads each getter on every bind.
     */
    public interface BookItem {
        public String getTitle();

        public String getSubtitle();

        public int getCategoryId();

        public int getEpisodeCount();

        public int getListenCount();

        public String getCoverUrl();
    }
}
