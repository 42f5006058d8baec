/*
 * Binds one song row of the search results. A holder of child views is built on first inflation
 * and reused through the view tag. Every bind then repaints the rounded background, the singer and
 * song texts, the listen count, the toggle button, the avatar, the cover and an optional banner.
 * The two click listeners are shared by all rows, and each clicked view carries its row position
 * as a tag. The banner loads asynchronously: the holder remembers the banner URL it was last bound
 * to, so a late result for a recycled row is dropped, and the banner's size is chosen from the
 * bitmap's shape using the pixel sizes computed once in the constructor.
 */
package com.zaltatro.android.netmusic.search.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.netmusic.entity.PageResponse;

public class SearchSongItemBuilder {
    private DelegateFragment fragment;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener toggleClickListener;
    /**
     * Banner sizes in pixels, 21dp by 12dp, converted once from the activity's density.
     */
    private int coverWidth, coverHeight;

    public SearchSongItemBuilder(DelegateFragment fragment,
                                 View.OnClickListener itemClickListener,
                                 View.OnClickListener toggleClickListener) {
        this.fragment = fragment;
        coverWidth = DisplayUtil.dip2px(fragment.getActivity(), 21f);
        coverHeight = DisplayUtil.dip2px(fragment.getActivity(), 12f);
        this.itemClickListener = itemClickListener;
        this.toggleClickListener = toggleClickListener;
    }

    public View getView(final int position, View convertView, PageResponse.FeedItem songInfo) {
        final SongItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cby, null);
            holder = new SongItemViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.lti);
            holder.singerName = (TextView) convertView.findViewById(R.id.gbt);
            holder.songName = (TextView) convertView.findViewById(com.zaltatro.common.R.id.tv_song_name);
            holder.toggleButton = (SongItemToggleBtn) convertView.findViewById(R.id.nn);
            holder.bannerImage = (ImageView) convertView.findViewById(R.id.ltj);
            holder.listenCount = (TextView) convertView.findViewById(R.id.ept);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.dj_);
            holder.background = convertView.findViewById(R.id.ltk);
            convertView.setTag(holder);
        } else {
            holder = (SongItemViewHolder) convertView.getTag();
        }
        // Both names are dereferenced here, so a FeedItem with a null song or singer name throws.
        final String songName = songInfo.getSongName().toString();
        String singerName = songInfo.getSingerName().toString();

        // A new 6dp rounded rectangle is built on every bind. It is filled with the skin's primary
        // text color scaled by an alpha of 0.02, so it follows the current skin.
        int radius = DisplayUtil.dip2px(fragment.getContext(), 6f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.02f));
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        holder.background.setBackground(drawable);

        holder.avatar.setOnClickListener(itemClickListener);
        // The position has to be re-set on every bind because the view is recycled; the shared
        // listener reads it from the clicked view.
        holder.avatar.setTag(position);
        holder.singerName.setText(Html.fromHtml(CountFormatter.recolorText(singerName,
                songInfo.getHighlightColor())));
        holder.songName.setText(Html.fromHtml(CountFormatter.recolorText(songName,
                songInfo.getHighlightColor())));
        // Zero or negative counts hide the label. Positive counts are formatted by CountFormatter
        // and followed by the fixed suffix.
        if (songInfo.getListenCount() > 0) {
            holder.listenCount.setText(CountFormatter.formatCount(songInfo.getListenCount()) + "人听过");
            holder.listenCount.setVisibility(View.VISIBLE);
        } else {
            holder.listenCount.setVisibility(View.GONE);
        }
        holder.toggleButton.setTag(position);
        holder.toggleButton.setOnClickListener(toggleClickListener);
        holder.toggleButton.setColorAlpha(0.6f);
        holder.toggleButton.setPressAlpha(0.3f);
        Glide.with(fragment).load(songInfo.getAvatarUrl())
                .placeholder(R.drawable.e39).into(holder.avatar);
        String coverUrl;
        // The backup URL is used when the main cover URL is empty. If both are empty, the
        // placeholder is set directly, so a recycled row does not keep the previous row's cover.
        if (!TextUtils.isEmpty(songInfo.getCoverUrl())) {
            coverUrl = songInfo.getCoverUrl();
        } else {
            coverUrl = songInfo.getBackupCoverUrl();
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(fragment).load(coverUrl)
                    .placeholder(R.drawable.cy0).into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.cy0);
        }

        // Stored before the empty check, so an item without a banner also clears the old URL, and
        // any pending load for the old item fails the match in the callback.
        holder.bannerUrl = songInfo.getBannerUrl();
        if (TextUtils.isEmpty(songInfo.getBannerUrl())) {
            holder.bannerImage.setVisibility(View.GONE);
        } else {
            holder.bannerImage.setVisibility(View.VISIBLE);
            final SongItemViewHolder finalHolder = holder;
            final String bannerUrl = songInfo.getBannerUrl();
            // asBitmap makes the result a Bitmap, but the raw SimpleTarget receives it as Object,
            // so onResourceReady casts it and forwards it.
            Glide.with(fragment).load(songInfo.getBannerUrl()).asBitmap().into(
                    new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            // Drops the bitmap when the holder has been rebound to another banner
                            // URL, which happens when the list recycles the row during the load.
                            if (bitmap != null && bannerUrl.equals(finalHolder.bannerUrl)) {
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                if (w > 0 && h > 0) {
                                    // clearly wider than tall: show at double width
                                    h += 10;
                                    // Example: a 120x100 bitmap compares 120 > 110 and gets
                                    // coverHeight*2 by coverHeight; a 105x100 bitmap fails 105 >
                                    // 110 and gets coverWidth by coverHeight.
                                    if (w > h) {
                                        setImageSize(coverHeight * 2, coverHeight, finalHolder.bannerImage);
                                    } else {
                                        setImageSize(coverWidth, coverHeight, finalHolder.bannerImage);
                                    }
                                    finalHolder.bannerImage.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
        }

        return convertView;
    }

    /**
     * Writes the size into the view's existing layout params. A zero dimension or a null view
     * leaves them unchanged.
     */
    private void setImageSize(int w, int h, ImageView imageView) {
        if (w != 0 && h != 0 && imageView != null) {
            imageView.getLayoutParams().width = w;
            imageView.getLayoutParams().height = h;
        }
    }

    private static class SongItemViewHolder {
        CircleImageView avatar;
        TextView singerName;
        TextView songName;
        SongItemToggleBtn toggleButton;
        ImageView bannerImage;
        /**
         * URL of the banner this row was last bound to; the async callback compares against it.
         */
        String bannerUrl;
        TextView listenCount;
        ImageView coverImage;
        View background;
    }
}
