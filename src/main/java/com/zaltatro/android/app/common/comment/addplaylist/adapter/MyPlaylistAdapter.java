/*
 * Binds playlist rows for the user's own playlists: covers go through Glide for position 1 and
 * through PlaylistActions for every other position, tags and the default title come from
 * PlaylistActions, and the subtitle depends on share status and list type. Margins are left to the
 * layout.
 */
package com.zaltatro.android.app.common.comment.addplaylist.adapter;

import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;

public class MyPlaylistAdapter extends AddPlaylistBaseAdapter {

    public MyPlaylistAdapter(DelegateFragment fragment) {
        super(fragment);
    }

    @Override
    public void bindCover(PlaylistItem items, KGCornerImageView cover, KGCornerImageView mask) {
        Playlist playlist = items.playlist;
        // Requests the cover URL with size argument 76.
        String url = playlist.getUrl(76);

        int fallback;

        // Example: a list named like string b1h gets f04 whatever its count; otherwise 5 songs
        // gives f07 and 0 songs gives f08.
        if (context.getString(R.string.b1h).equals(playlist.getListName())) {
            fallback = R.drawable.f04;
        } else if (playlist.getSongCount() > 0) {
            fallback = R.drawable.f07;
        } else {
            fallback = R.drawable.f08;
        }

        // The default skin always uses f0_ as the placeholder; other skins reuse the fallback.
        int placeholder = com.zaltatro.common.skinpro.utils.SkinUtils.isDefaultSkin() ? R.drawable.f0_ : fallback;

        // At position 1 the URL is loaded only with songs, a non-empty URL and a name other than
        // b1h; otherwise the fallback drawable itself is loaded. Other positions let
        // PlaylistActions set both cover and mask.
        if (playlist.getPosition() == 1) {
            (playlist.getSongCount() > 0 && !TextUtils.isEmpty(url)
                    && !context.getString(R.string.b1h).equals(playlist.getListName())
                    ? Glide.with(fragment.getActivity()).load(url)
                    : Glide.with(fragment).load(Integer.valueOf(fallback)))
                    .placeholder(placeholder).error(fallback).crossFade().into(cover);
        } else {
            PlaylistActions.loadPlaylistIcon(fragment.getActivity(), playlist, cover, mask);
        }
    }

    @Override
    public void bindTags(Playlist playlist, PlaylistTagView tagView) {
        PlaylistActions.updatePlaylistTag(tagView, playlist);
    }

    @Override
    public void bindSubtitle(PlaylistItem items, TextView subtitle, SkinSecondaryIconText count) {
        Playlist playlist = items.playlist;
        String oname = new StringBuilder("by").append(" ").append(playlist.getOname()).toString();
        // A positive share status or a private playlist gets a fixed literal in secondary text
        // color at 0.3 alpha, instead of the real count.
        if ((playlist.getShareStatus() > 0) || PlaylistActions.isPrivatePlaylist(playlist)) {
            subtitle.setText("0首");
            subtitle.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.SECONDARY_TEXT, 0.3f));
        } else {
            subtitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            // The "by owner" suffix is added only when the list type is not 0.
            subtitle.setText(new StringBuilder()
                    .append(context.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount())))
                    .append(playlist.getListType() == 0 ? "" : ("    " + oname)).toString());
        }
    }

    /**
     * Left empty, so rows keep whatever margin their layout defines.
     */
    @Override
    public void bindItemMargin(int position, RelativeLayout layout) {}
}
