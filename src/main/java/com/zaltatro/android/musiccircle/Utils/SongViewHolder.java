/*
 * Caches a song row's views, looked up once from the row view: cover, name, play icon, more
 * button, divider, avatar, info layout, card and description.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * @des 歌曲条目的控件
 */

public class SongViewHolder {
    public ImageView cover = null;
    public TextView songName = null;   // 歌名
    public ImageView playIcon = null;

    public View moreView = null;
    public View divider = null;

    public ImageView avatar = null;
    public LinearLayout infoLayout = null;
    /** The song's card (tapped to open it) and its description line. */
    public View cardLayout = null;
    public TextView descView = null;

    /**
     * A null itemView leaves every field null. The song name id comes from the common module's R
     * class, and all the other ids from this module's R class.
     */
    public SongViewHolder(View itemView) {
        if (itemView == null) {
            return;
        }
        cover = (ImageView) itemView.findViewById(R.id.ayf);
        songName = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_song_name);
        playIcon = (ImageView) itemView.findViewById(R.id.gau);
        moreView = itemView.findViewById(R.id.gyd);
        divider = itemView.findViewById(R.id.i40);

        avatar = (ImageView) itemView.findViewById(R.id.mjk);
        infoLayout = (LinearLayout) itemView.findViewById(R.id.mkw);
        cardLayout = itemView.findViewById(R.id.song_card_layout);
        descView = (TextView) itemView.findViewById(R.id.song_card_desc);
    }
}
