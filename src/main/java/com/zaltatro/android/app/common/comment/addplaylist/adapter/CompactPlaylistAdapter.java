/*
 * Binds compact playlist rows: a resized Glide cover with the mask always hidden, an HTML title
 * taken from the item rather than the playlist, a subtitle limited to a width derived from the
 * screen, a visible formatted track count, and a 6dp top margin on the first row.
 */
package com.zaltatro.android.app.common.comment.addplaylist.adapter;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;

public class CompactPlaylistAdapter extends AddPlaylistBaseAdapter {

    /**
     * Screen width minus 100dp, computed once in the constructor; subtitle width is limited only
     * while this is positive.
     */
    protected int maxTextWidth = 0;

    public CompactPlaylistAdapter(DelegateFragment fragment) {
        super(fragment);
        maxTextWidth = DisplayUtils.getScreenWidth(fragment.getContext())
                - DisplayUtils.dip2px(100);
    }

    @Override
    public void bindCover(PlaylistItem items, KGCornerImageView cover, KGCornerImageView mask) {
        mask.setVisibility(View.GONE);
        com.bumptech.glide.Glide.with(fragment).load(DisplayUtils.resizeImageUrl(context, items.playlist.getIconUrl(), 2, false)).placeholder(R.drawable.kg_playlist_default_item_icon).into(cover);
    }

    @Override
    public void bindTitle(PlaylistItem items, TextView title) {
        title.setText(Html.fromHtml(items.title.toString()));
    }

    @Override
    public void bindTags(Playlist playlist, PlaylistTagView tagView) {
    }

    @Override
    public void bindSubtitle(PlaylistItem items, TextView subtitle, SkinSecondaryIconText count) {
        int textWidthMax = 0;
        if (maxTextWidth > 0) {
            textWidthMax = maxTextWidth - DisplayUtils.dip2px(62);
            subtitle.setMaxWidth(textWidthMax);
        }

        Playlist playlist = items.playlist;
        String oname = new StringBuilder("by").append(" ").append(playlist.getOname()).toString();
        subtitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        subtitle.setText(context.getResources().getString(R.string.numofsongs, String.valueOf(playlist.getSongCount())) + ",   " + oname);
        // The count view is made visible on every bind and shows the item's trackCount, not the
        // playlist's song count.
        count.setVisibility(View.VISIBLE);
        count.setText(CountFormatter.format(items.trackCount));
    }

    @Override
    public void bindItemMargin(int position, RelativeLayout layout) {
        // Only position 0 gets 6dp; other rows are reset to 0 so recycled views do not keep the
        // first row's margin.
        LinearLayout.LayoutParams rvlp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        if (position == 0) {
            rvlp.topMargin = DisplayUtils.dip2px(6);
        } else {
            rvlp.topMargin = DisplayUtils.dip2px(0);
        }
    }
}
