/*
 * Binds a single banner row with a cover, title, subtitle, optional action icon and badge, and a
 * row-wide click listener. initViews looks up the views once, makes the content layout visible and
 * hides the badge. updateBanner copies every value from a BannerInfo onto those views, so it
 * relies on initViews having run first.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.BannerInfo;
import com.zaltatro.android.remix.R;

/**
 * 歌手详情页-嘉宾信息-横幅条
 */
public class SingerBannerHolder extends AbsIntroHolder {

    public SingerBannerHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cfp);
    }

    private ImageView coverImage;
    private ImageView badgeImage;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView actionImage;
    private View contentLayout;
    private View dividerView;
    private View arrowView;
    private View bottomView;

    @Override
    protected void initViews() {
        super.initViews();
        coverImage = (ImageView) findView(R.id.cv_);
        badgeImage = (ImageView) findView(R.id.m26);
        titleText = (TextView) findView(R.id.cv3);
        // Middle ellipsis keeps both the start and the end of a long title visible.
        titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        subtitleText = (TextView) findView(R.id.cv9);
        actionImage = (ImageView) findView(R.id.m27);
        contentLayout = findView(R.id.cv1);
        dividerView = findView(R.id.a5k);
        arrowView = findView(R.id.a_s);
        bottomView = findView(R.id.a5l);
        contentLayout.setVisibility(View.VISIBLE);
        badgeImage.setVisibility(View.GONE);
    }

    public void updateBanner(BannerInfo bannerInfo) {
        // A null banner returns early and leaves the previous contents in place.
        if (bannerInfo == null) {
            return;
        }
        titleText.setText(bannerInfo.getTitle());
        subtitleText.setText(bannerInfo.getSubtitle());
        // The default image is set first, so the cover shows it straight away in both branches
        // below.
        coverImage.setImageResource(bannerInfo.getDefaultImageRes());
        if (bannerInfo.hasImageUrl()) {
            Glide.with(getContext())
                    .load(bannerInfo.getImageUrl())
                    .placeholder(bannerInfo.getDefaultImageRes())
                    .into(coverImage);
        } else {
            coverImage.setImageResource(bannerInfo.getDefaultImageRes());
        }
        if (bannerInfo.hasActionImage()) {
            actionImage.setImageResource(bannerInfo.getActionImageRes());
            actionImage.setVisibility(View.VISIBLE);
        } else {
            actionImage.setVisibility(View.GONE);
        }
        if (bannerInfo.isShowBadge()) {
            badgeImage.setVisibility(View.VISIBLE);
        } else {
            badgeImage.setVisibility(View.GONE);
        }
        // The listener is attached to the whole row, and each bind replaces the previous listener.
        songItemContent.setOnClickListener(bannerInfo.getClickListener());
    }
}
