package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.tg.nativ.widget.NativeAdContainer;
import com.zaltatro.android.app.widget.AudioAdFitCenterImageView;
import com.zaltatro.android.remix.R;

/**
 * The ad part of a comment ad row: its frame (which reports how much of it shows), the native ad
 * container, the picture (coverView) or the video area (mediaView), the title, description,
 * action button with its download text, and the ad and app badges.
 */
public class AdLayoutHolder {
    public final CommentAdExposureLayout adView;
    public final NativeAdContainer bindView;
    public final ImageView coverView;
    public final AudioAdFitCenterImageView mediaView;
    public final TextView titleView;
    public final TextView descView;
    public final View actionButton;
    public final TextView downloadText;
    public final View adTag;
    public final View appBadge;

    public AdLayoutHolder(View root) {
        adView = (CommentAdExposureLayout) root.findViewById(R.id.cmt_ad_frame);
        bindView = (NativeAdContainer) root.findViewById(R.id.cmt_ad_container);
        coverView = (ImageView) root.findViewById(R.id.cmt_ad_cover);
        mediaView = (AudioAdFitCenterImageView) root.findViewById(R.id.cmt_ad_media);
        titleView = (TextView) root.findViewById(R.id.cmt_ad_title);
        descView = (TextView) root.findViewById(R.id.cmt_ad_desc);
        actionButton = root.findViewById(R.id.cmt_ad_action);
        downloadText = (TextView) root.findViewById(R.id.cmt_ad_download);
        adTag = root.findViewById(R.id.cmt_ad_tag);
        appBadge = root.findViewById(R.id.cmt_ad_app);
    }

    /** A video ad: the video area shows and the picture hides. */
    public void showVideoLayout() {
        mediaView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
    }

    /** A picture ad: the picture shows and the video area hides. */
    public void showImageLayout() {
        coverView.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.GONE);
    }
}
