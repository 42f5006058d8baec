/*
 * Binds a card that shows a music circle's cover on a skin-tinted background and opens the
 * circle's detail page when tapped. bindData casts its input to DynamicCircleItem and calls
 * bindQrCode, which stores the group id as the item view's tag. The click listener is set once in
 * the constructor; it reads that tag back, checks the network and logs the visit.
 */
package com.zaltatro.android.mymusic.playlist.postguide.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.DynamicCircleItem;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

/**
 * 二维码
 */
public class QrCodeViewHolder extends KGCommRecyclerView.ViewHolder {
    /**
     * Used for Glide loads, context and statistics; the click listener reads it through
     * QrCodeViewHolder.this.
     */
    private DelegateFragment fragment;

    private KGCornerImageView cover;
    private View background;

    @Override
    public void bindData(Object obj, int pos) {
        DynamicCircleItem item = (DynamicCircleItem) obj;
        bindQrCode(item, pos);
    }

    public QrCodeViewHolder(View itemView, final DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;

        this.cover = (KGCornerImageView) itemView.findViewById(R.id.iuc);
        this.background = itemView.findViewById(R.id.h4);

        // 达人圈子
        itemView.setOnClickListener(new View.OnClickListener() {
            public void viewOnClick(View view) {
                if (!MusicStoreUtils.checkNetwork(QrCodeViewHolder.this.fragment.getContext())) {
                    return;
                }

                Object tag = view.getTag();
                // Only a Long tag opens the circle, so a click before any bind, when the tag is
                // still null, is ignored.
                if (tag instanceof Long) {
                    DynamicCircle circle = new DynamicCircle();
                    circle.setId((Long) tag);
                    MusicCircleUtils.openCircleDetail(circle, null);

                    PostGuideStatistics.trackVisitCircle(fragment);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                viewOnClick(view);
            }
        });
    }

    /**
     * super.bindData calls the base implementation, not the override above, so there is no loop.
     * It runs even for a null item, after which the method returns without touching the views.
     */
    public void bindQrCode(DynamicCircleItem item, int pos) {
        super.bindData(item, pos);

        if (item == null) {
            return;
        }

        itemView.setTag(item.groupId);
        // New layout params are built on every bind, replacing whatever the parent set, so the
        // card always fills the width, wraps its height and keeps a 30dp bottom margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtils.dip2px(30.0f);
        itemView.setLayoutParams(params);

        // Tints the background with the skin's secondary text colour at alpha 0.06, so it follows
        // the current skin.
        Drawable drawable = fragment.getContext().getResources().getDrawable(R.drawable.f8z);
        int color = SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.06f);
        SkinManager2.getInstance();
        drawable.setColorFilter(SkinManager2.getColorFilter(color));
        background.setBackgroundDrawable(drawable);

        // Decodes the cover at a 75dp square, with the default icon shown while loading and on
        // failure.
        com.bumptech.glide.Glide.with(fragment)
                .load(item.groupCover)
                .asBitmap()
                .override(DisplayUtils.dip2px(75.0f), DisplayUtils.dip2px(75.0f))
                .error(com.zaltatro.common.R.drawable.kg_playlist_postguide_qrcode_default_icon)
                .placeholder(com.zaltatro.common.R.drawable.kg_playlist_postguide_qrcode_default_icon)
                .into(cover);
    }
}
