/*
 * Shows a grid of short-video cards, binding each TingSvVideoEntity in items either as a normal
 * video card or as an operate card whose look depends on action_type. Every in-range position
 * reports view type 0 and is bound through onBoundViewHolder, which attaches the click listener
 * and then picks bindOperateItem or bindVideoItem; out-of-range positions are left untouched.
 * setSameCityLabel and setHeaderEntity change shared state and then redraw only the first matching
 * item. Covers are loaded with Glide, and card clicks are tracked before being passed on to
 * OnItemClickListener.
 */
package com.zaltatro.android.app.tabting.recommend.shortvideo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.f.b.m;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.shortvideo.config.SvGifConfig;
import com.zaltatro.fanxing.tingtab.TingSvVideoEntity;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.widget.FxSkinDrawableTextView;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoAdapter extends KGRecyclerView.Adapter {

    /**
     * This is the backing list, and getItems hands it out live, so callers that change it must
     * notify the adapter themselves.
     */
    private List<TingSvVideoEntity> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Shown on action_type 3 operate cards in place of their cover_text; it is replaced only by
     * non-empty values.
     */
    private String sameCityLabel = "同城";
    /**
     * Holds the last header passed to setHeaderEntity and is read only inside that method.
     */
    private TingSvVideoEntity headerEntity;
    private Fragment fragment;

    /**
     * The context and inflater come from fragment.getActivity(), so the fragment must be attached
     * when the adapter is created. The fragment itself is kept for the Glide requests in
     * bindVideoItem.
     */
    public ShortVideoAdapter(final Fragment fragment, OnItemClickListener listener) {
        this.fragment = fragment;
        context = fragment.getActivity();
        inflater = LayoutInflater.from(fragment.getActivity());
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, view types -100 and -101 take a whole row (spanCount cells) and every other
        // type takes one cell, so with a span count of 3 there are three cards per row.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            final int spanCount = manager.getSpanCount();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemType = getItemViewType(position);
                    if (itemType == -100 || itemType == -101) {
                        return spanCount;
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same card layout; data is bound only at type 0 positions.
        return new ShortVideoViewHolder(inflater.inflate(R.layout.sv_video_list_item, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder genericHolder, int position) {
        // Positions outside items report a nonzero type and are skipped, and so is a null entry.
        if (getItemType(position) != 0) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        TingSvVideoEntity entity = items.get(position);
        if (entity == null) {
            return;
        }
        ShortVideoViewHolder viewHolder = (ShortVideoViewHolder) genericHolder;
        // The listener is set on every bind, so a recycled holder always reports its current
        // entity and position.
        bindClickListener(viewHolder, position);
        if (entity.isOperateType()) {
            bindOperateItem(viewHolder, entity);
        } else {
            bindVideoItem(viewHolder, position);
        }
    }

    @Override
    public int getItemType(int position) {
        if (position >= 0 && position < items.size()) {
            return 0;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void refresh() {

    }

    public List<TingSvVideoEntity> getItems(){
        return items;
    }

    /**
     * Returns the entity typed as OpusInfo, or null when the index is out of range.
     */
    public OpusInfo getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Checks the position and entity again, because it reads items directly instead of taking the
     * entity from its caller.
     */
    private void bindVideoItem(ShortVideoViewHolder holder, int position) {

        if (position < 0 || position >= items.size()) {
            return;
        }
        TingSvVideoEntity entity = items.get(position);
        if (holder == null || entity == null) {
            return;
        }

        // The animated cover is used only when gif_cover is set and GIF playback is enabled; it
        // skips the memory cache and keeps the source on disk. Otherwise the gif field's URL is
        // made absolute, set to size 373x497 and loaded without asGif.
        if (!TextUtils.isEmpty(entity.gif_cover) && SvGifConfig.isGifEnabled()) {
            // The default image is set first, so a recycled holder never shows the previous card's
            // cover while loading.
            holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.fx_listen_short_video_default_img));
            Glide.with(fragment).load(entity.gif_cover).asGif().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.fx_listen_short_video_default_img)
                    .into(new m(holder.coverImage, fragment));
        } else {
            holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.fx_listen_short_video_default_img));
            String gifUrl = ImageUrlUtil.getFullUrl(entity.gif);
            Glide.with(fragment).load(CloudImageHelper.replaceVideoImageSize(gifUrl, "373x497"))
                    .placeholder(R.drawable.fx_listen_short_video_default_img).into(holder.coverImage);
        }
        // Hidden here because a recycled holder may come from an operate card, which shows this
        // layout.
        holder.typeLayout.setVisibility(View.GONE);

        holder.titleText.setText(entity.title);

        // The count text gets the play icon. bindOperateItem clears that icon, so it must be set
        // again on every video bind.
        holder.popularityText.setText(formatCount(entity.views));
        Drawable playIcon = ContextCompat.getDrawable(context, R.drawable.fx_hear_page_video_icon_play_20x20);
        holder.popularityText.setCompoundDrawablesWithIntrinsicBounds(playIcon, null, null, null);

        String songStr = entity.getSong();
        // The song line is shown only when the entity has a song name.
        if (!TextUtils.isEmpty(songStr)) {
            holder.songNameText.setVisibility(View.VISIBLE);
            holder.songNameText.setText(songStr);
        } else {
            holder.songNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the entity and position at bind time; a click reaches the listener only when both
     * the listener and the entity are non-null.
     */
    private void bindClickListener(ShortVideoViewHolder holder, final int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        final TingSvVideoEntity entity = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            private void handleClick(View v) {
                if (listener != null && entity != null) {
                    listener.onItemClick(entity, position);
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed, so a failure there never blocks the item click.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * Empty labels are ignored. Only the first operate item with action_type 3 is redrawn, since
     * the label is read during binding; any later such item keeps its old text until it is bound
     * again.
     */
    public void setSameCityLabel(String sameCityLabel) {
        if (TextUtils.isEmpty(sameCityLabel)) {
            return;
        }
        this.sameCityLabel = sameCityLabel;
        if (items != null) {
            for (int i = 0, size = items.size(); i < size; i++) {
                TingSvVideoEntity entity = items.get(i);
                if (entity.isOperateType() && entity.action_type == 3) {
                    notifyItemChanged(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Copies the header's title1, title2, index, cover_text and videos onto the first item whose
     * action_type equals the header's, then redraws only that item; a null header is ignored. The
     * videos list reference is shared, not duplicated.
     */
    public void setHeaderEntity(TingSvVideoEntity headerEntity) {
        if (headerEntity == null) {
            return;
        }
        this.headerEntity = headerEntity;
        if (items != null) {
            for (int i = 0, size = items.size(); i < size; i++) {
                TingSvVideoEntity entity = items.get(i);
                if (this.headerEntity != null && this.headerEntity.action_type == entity.action_type) {
                    entity.title1 = this.headerEntity.title1;
                    entity.title2 = this.headerEntity.title2;
                    entity.index = this.headerEntity.index;
                    entity.cover_text = this.headerEntity.cover_text;
                    entity.videos = this.headerEntity.videos;
                    notifyItemChanged(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Operate cards show the type layout, hide the song line and drop the play icon. Types 1 and 2
     * use one icon with 16dip text, type 3 uses another with the same-city label at 24dip, and
     * type 4 uses a third at 24dip. Any other type keeps whatever icon and text size the recycled
     * holder had.
     */
    private void bindOperateItem(ShortVideoViewHolder holder, final TingSvVideoEntity entity) {
        holder.typeLayout.setVisibility(View.VISIBLE);
        holder.titleText.setText(entity.title1);
        holder.songNameText.setVisibility(View.GONE);
        holder.popularityText.setText(entity.title2);
        holder.popularityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.liveTag.setText(entity.cover_text);
        if (entity.action_type == 1) {
            holder.myFocusTag.setImageResource(com.zaltatro.android.remix.R.drawable.bwt);
            holder.liveTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (entity.action_type == 2) {
            holder.myFocusTag.setImageResource(com.zaltatro.android.remix.R.drawable.bwt);
            holder.liveTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (entity.action_type == 3) {
            holder.myFocusTag.setImageResource(com.zaltatro.android.remix.R.drawable.bws);
            holder.liveTag.setText(sameCityLabel);
            holder.liveTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        } else if (entity.action_type == 4) {
            holder.myFocusTag.setImageResource(com.zaltatro.android.remix.R.drawable.bww);
            holder.liveTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }

        List<TingSvVideoEntity.TingSvVideoIndex> gifs = entity.videos;
        // The cover is the first video's gif URL at 373x497, loaded as a bitmap so that it shows a
        // single frame. With no videos only a placeholder is shown: a mask image for type 3 and
        // the default image otherwise.
        if (gifs != null && !gifs.isEmpty()) {
            String gifUrl = ImageUrlUtil.getFullUrl(gifs.get(0).gif);
            Glide.with(context).load(CloudImageHelper.replaceVideoImageSize(gifUrl, "373x497"))
                    .asBitmap().placeholder(R.drawable.fx_listen_short_video_default_img).into(holder.coverImage);
        } else {
            if (entity.action_type == 3) {
                Glide.with(context).load((String) null)
                        .placeholder(R.drawable.fx_pub_label_img_mask_373x495).into(holder.coverImage);
            } else {
                Glide.with(context).load((String) null)
                        .placeholder(R.drawable.fx_listen_short_video_default_img).into(holder.coverImage);
            }
        }
    }

    /**
     * The thresholds are strict, so 10000 prints as 10000, 12345 as 1.2万 and 25,000,000 as 2.5千万.
     * String.format uses the default locale, so the decimal mark follows the device locale.
     */
    private String formatCount(int count) {
        if (count > 10000000) {
            return String.format("%.1f", count / 10000000.0) + "千万";
        }
        if (count > 10000) {
            return String.format("%.1f", count / 10000.0) + "万";
        }
        return "" + count;
    }

    public interface OnItemClickListener {
        void onItemClick(TingSvVideoEntity entity, int position);
    }

    /**
     * Looks up the card's views once; the song line gets a music icon tinted with the skin's
     * BASIC_ALPHA_WIDGET colour.
     */
    static class ShortVideoViewHolder extends KGRecyclerView.ViewHolder {

        ImageView coverImage;
        TextView liveTag;
        TextView titleText;
        ImageView myFocusTag;
        FxSkinDrawableTextView songNameText;
        Drawable musicIcon = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.fx_hear_page_video_icon_music_20x20);
        FxSkinDrawableTextView popularityText;
        View typeLayout;
        View coverLayout;

        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.fx_video_cover);
            liveTag = (TextView) itemView.findViewById(R.id.fx_video_live_tag);
            titleText = (TextView) itemView.findViewById(R.id.fx_video_title);
            popularityText = (FxSkinDrawableTextView) itemView.findViewById(R.id.fx_video_popularity);
            songNameText = (FxSkinDrawableTextView) itemView.findViewById(R.id.fx_video_songname);
            Drawable tintDrawable = tintDrawable(musicIcon,
                    SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET), PorterDuff.Mode.SRC_IN);
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized to
            // the drawable's minimum size first.
            tintDrawable.setBounds(0, 0, tintDrawable.getMinimumWidth(), tintDrawable.getMinimumHeight());
            songNameText.setCompoundDrawables(tintDrawable, null, null, null);
            myFocusTag = (ImageView) itemView.findViewById(R.id.fx_video_my_focus_tag);
            typeLayout = itemView.findViewById(R.id.sv_type_ll);
            coverLayout = itemView.findViewById(R.id.fx_video_cover_layout);
        }

        /**
         * Wraps the drawable with DrawableCompat so that tint and tint mode work on older platform
         * versions too. It returns the wrapper, which must be used in place of the original.
         */
        public static Drawable tintDrawable(Drawable drawable, int color, PorterDuff.Mode tintMode) {
            Drawable wrapedDrable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(wrapedDrable, color);
            DrawableCompat.setTintMode(wrapedDrable, tintMode);
            return wrapedDrable;

        }
    }

}
