/*
 * Binds playlist rows for collected playlists: Glide covers chosen by list type, position, name,
 * song count and skin, a subtitle of song count plus owner, no tags, and a 5dp top margin on the
 * first row. The overlay mask is shown only for the two special lists at position 0, and only once
 * their async image load succeeds. A fresh token object stored on the mask lets late load
 * callbacks notice that the row has since been rebound.
 */
package com.zaltatro.android.app.common.comment.addplaylist.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;

public class CollectPlaylistAdapter extends AddPlaylistBaseAdapter {

    public CollectPlaylistAdapter(DelegateFragment fragment) {
        super(fragment);
    }

    @Override
    public void bindCover(PlaylistItem items, final KGCornerImageView cover, final KGCornerImageView mask) {
        final Playlist playlist = items.playlist;
        // Each bind stores a new token on the mask; callbacks compare against it by reference and
        // ignore results that arrive after the row was recycled to another item.
        final Object bindToken = new Object();
        mask.setTag(bindToken);
        // Any non-default skin counts as night for choosing the background drawable.
        boolean night = !com.zaltatro.common.skinpro.utils.SkinUtils.isDefaultSkin();
        // Both special cases need position 0 and an exact name match; the same name at any other
        // position is treated as an ordinary list.
        final boolean love = playlist.getPosition() == 0
                && "我喜欢".equals(playlist.getListName());
        final boolean defaultFavorite = playlist.getPosition() == 0
                && "默认收藏".equals(playlist.getListName());

        // Example: default skin with 0 songs gives background f0_ and error drawable f08; a
        // non-default skin with 3 songs gives f07 for both.
        int background = night ?
                (playlist.getSongCount() > 0 ? R.drawable.f07 : R.drawable.f08) :
                R.drawable.f0_;
        int placeholder = playlist.getSongCount() > 0 ? R.drawable.f07 : R.drawable.f08;

        // The special lists replace both drawables with their own image and set the mask's image;
        // the mask's visibility is settled further down.
        if (love) {
            mask.setImageResource(R.drawable.fai);
            background = R.drawable.f04;
            placeholder = R.drawable.f04;
        } else if (defaultFavorite) {
            mask.setImageResource(R.drawable.fae);
            background = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large;
            placeholder = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large;
        }

        // List type 2 bypasses buildCoverUrl, resizes the icon URL with type 3 and never shows the
        // mask.
        if (playlist.getListType() == 2) {
            String url = DisplayUtils.resizeImageUrl(context, playlist.getIconUrl(), 3, false);
            mask.setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(fragment).load(url).placeholder(background).error(placeholder).into(cover);
        } else {
            String url = buildCoverUrl(playlist.getIconUrl(), playlist);
            if (defaultFavorite || love) {
                // In the default skin the cover first gets a cross-faded placeholder load, then a
                // second load of the same URL sets the cover and shows the mask; in a night skin
                // only that second load sets the cover, and only on success.
                if (!TextUtils.isEmpty(url) && playlist.getSongCount() > 0) {
                    if (!night) {
                        com.bumptech.glide.Glide.with(fragment).load(url).placeholder(background).error(placeholder).crossFade().into(cover);
                    }
                    com.bumptech.glide.Glide.with(fragment).load(url).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (mask.getTag() != bindToken) {
                                return;
                            }
                            cover.setImageDrawable(resource);
                            mask.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception ex, Drawable errorDrawable) {
                            super.onLoadFailed(ex, errorDrawable);
                            if (mask.getTag() != bindToken) {
                                return;
                            }
                            // On failure only the mask is hidden; this target leaves the cover
                            // unchanged.
                            mask.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // With no URL or no songs, the special lists show their static image with no
                    // network load.
                    mask.setVisibility(View.GONE);
                    cover.setImageResource(placeholder);
                }
            } else {
                mask.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(fragment).load(url).placeholder(background).error(placeholder).into(cover);
            }
        }
    }

    @Override
    public void bindTags(Playlist playlist, PlaylistTagView tagView) {
    }

    @Override
    public void bindSubtitle(PlaylistItem items, TextView subtitle, SkinSecondaryIconText count) {
        Playlist playlist = items.playlist;
        String oname = new StringBuilder("by").append(" ").append(playlist.getOname()).toString();
        subtitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        subtitle.setText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount())) + "    " + oname);
    }

    @Override
    public void bindItemMargin(int position, RelativeLayout layout) {
        // The cast requires the row root's parent to use LinearLayout params; only position 0 gets
        // 5dp, and every other row is reset to 0 so recycled rows lose it.
        LinearLayout.LayoutParams rvlp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        if (position == 0) {
            rvlp.topMargin = DisplayUtils.dip2px(5);
        } else {
            rvlp.topMargin = DisplayUtils.dip2px(0);
        }
    }

    /**
     * Replaces every "{size}" in the URL: source 2 always gets 100; otherwise yzone_songs paths
     * get 76, stdmusic and custom paths get 150, and others have the placeholder removed. Example:
     * ".../stdmusic/{size}/a.jpg" becomes ".../stdmusic/150/a.jpg". A null or empty URL is
     * returned unchanged.
     */
    public String buildCoverUrl(String url, Playlist playlist) {
        int source = playlist.getSource();
        if (!TextUtils.isEmpty(url)) {
            if (source == 2) {
                url = url.replace("{size}", "100");
            } else {
                if (url.contains("yzone_songs/{size}")) {
                    url = url.replace("{size}", "76");
                } else if (url.contains("stdmusic/{size}")) {
                    url = url.replace("{size}", "150");
                } else if (url.contains("custom/{size}")) {
                    url = url.replace("{size}", "150");
                } else {
                    url = url.replace("{size}", "");
                }
            }
        }
        return url;
    }
}
