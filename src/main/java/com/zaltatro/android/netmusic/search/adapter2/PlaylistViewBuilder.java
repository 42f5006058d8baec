/*
 * Binds a playlist search result row from an AlbumSong. It fills in the title, an optional
 * contained-songs line, the track count and author, a play count and the cover. It then picks at
 * most one marker among overlayIcon, specialTag and tagView from the item's special tag and
 * playability flags. Highlight markup in the text fields is recolored to the current skin headline
 * color. Child views, including the overlay's position rules, are set up once per inflated row and
 * cached in a PlaylistViewHolder tag.
 */
package com.zaltatro.android.netmusic.search.adapter2;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinTextWithDrawable;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

public class PlaylistViewBuilder {
    private DelegateFragment fragment;

    public PlaylistViewBuilder(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The position argument is not read. When albumSong is null the view is returned without
     * rebinding.
     */
    public View getView(int position, View convertView, AlbumSong albumSong) {
        PlaylistViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ccv, null);
            holder = new PlaylistViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.ao9);
            holder.title = (TextView) convertView.findViewById(R.id.aoq);
            holder.durationText = (SkinTextWithDrawable) convertView.findViewById(R.id.lvy);
            holder.durationText.setSkinColorType(SkinColorType.SECONDARY_TEXT);
            holder.specialTag = (ImageView) convertView.findViewById(com.zaltatro.common.R.id.commom_special_item_tag_view);
            holder.trackCount = (TextView) convertView.findViewById(R.id.lvx);
            holder.containedSongs = (TextView) convertView.findViewById(R.id.lvz);
            holder.tagView = (PlaylistTagView) convertView.findViewById(R.id.lvv);
            holder.overlayIcon = (ImageView) convertView.findViewById(R.id.jdy);
            // Pins the overlay to the cover's top-left corner with a 2dp inset. The change is made
            // on the existing layout params, and only at inflation because the params stay with
            // the recycled view.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.overlayIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.ao9);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.ao9);
            params.topMargin = DisplayUtils.dip2px(2);
            params.leftMargin = DisplayUtils.dip2px(2);
            holder.overlayIcon.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }

        // Each field below is set or hidden on every bind so a recycled row never shows the
        // previous playlist's data.
        if (albumSong != null) {
            int skinColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);

            // The priority value is used as the highlight color number to look for in the markup
            // strings below.
            int highlightColor = albumSong.getPriority();

            String contained;

            if (!TextUtils.isEmpty(albumSong.getSubtitle())) {
                String subtitle = albumSong.getSubtitle().toString();

                // Recolors only when the colors differ, since replacing a value with itself
                // changes nothing. For example, priority 255 and skin 100 turn every "255" in the
                // subtitle into "100" before Html.fromHtml parses it.
                if (skinColor != highlightColor) {
                    subtitle = subtitle.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));
                }
                holder.title.setText(Html.fromHtml(subtitle));
            } else {
                holder.title.setText("");
            }


            if (!TextUtils.isEmpty(albumSong.getDescription())) {
                contained = albumSong.getDescription().toString();
                // Replaced without the inequality check used for the title. When both colors are
                // equal, replaceAll just returns the same text.
                contained = contained.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));

                holder.containedSongs.setVisibility(View.VISIBLE);
                holder.containedSongs.setText(Html.fromHtml("包含歌曲" + "\"" + contained + "\""));
            } else {
                holder.containedSongs.setVisibility(View.GONE);
            }

            String sorce;

            // An empty album name falls back to the "暂无昵称" placeholder. The two leading spaces
            // separate the author from the count, as in "20首,  by name".
            if (!StringUtils.isEmpty(albumSong.getAlbumName())) {
                sorce = "  by " + albumSong.getAlbumName();
            } else {
                sorce = "  by 暂无昵称";
            }

            holder.trackCount.setText(albumSong.getBitrate() + "首," + sorce);

            // A file size of 0 or below hides the count view, so a recycled row keeps no old
            // number.
            if (albumSong.getFileSize() > 0) {
                String durationString = CountFormatter.formatPlayCount(albumSong.getFileSize());
                holder.durationText.setText(durationString);
                holder.durationText.setVisibility(View.VISIBLE);
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            // The sized URL is stored on the cover view's tag and is the same URL Glide loads at
            // the end of this block.
            String coverUrl = albumSong.getCover();
            coverUrl = DisplayUtils.getSizedImageUrl(fragment.getContext(), coverUrl, 2, false);
            holder.cover.setTag(coverUrl);

            // The checks run in priority order and show at most one marker. The pay-block overlay
            // wins first, then the special tag, and only when neither applies is the playlist tag
            // view considered.
            if (MusicFeeUtils.isPayBlockTplEnabled(albumSong.getSpecial_tag())) {
                PlayerUtils.showViews(holder.overlayIcon);
                PlayerUtils.hideViews(holder.specialTag);
                PlayerUtils.hideViews(holder.tagView);
            } else if(MusicFeeUtils.parseTransParam(albumSong.getSpecial_tag())) {
                PlayerUtils.hideViews(holder.overlayIcon);
                PlayerUtils.showViews(holder.specialTag);
                PlayerUtils.hideViews(holder.tagView);
            } else{
                PlayerUtils.hideViews(holder.overlayIcon);
                PlayerUtils.hideViews(holder.specialTag);

                // A playable item with file type 2 or higher gets the blue style, a preview item
                // gets the gold style, and anything else hides the tag view.
                if (albumSong.isPlayable() && albumSong.getFileType() >= 2) {
                    holder.tagView.applySmallBlueStyle();
                    PlayerUtils.showViews(holder.tagView);
                } else if (albumSong.isPreview()) {
                    holder.tagView.applySmallGoldStyle();
                    PlayerUtils.showViews(holder.tagView);
                } else {
                    PlayerUtils.hideViews(holder.tagView);
                }
            }
            Glide.with(fragment.getContext()).load(coverUrl).placeholder(R.drawable.e33).into(holder.cover);
        }

        return convertView;
    }

    private static class PlaylistViewHolder {
        ImageView cover;
        TextView title;
        TextView trackCount;
        SkinTextWithDrawable durationText;
        TextView containedSongs;
        ImageView specialTag;
        ImageView overlayIcon;
        PlaylistTagView tagView;
    }
}
