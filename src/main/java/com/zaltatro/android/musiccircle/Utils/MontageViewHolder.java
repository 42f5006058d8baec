/*
 * Looks up the child views of a montage list item once and keeps them, so binding code can reach
 * them without searching the view tree again.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.RoundRelativeLayout;
import com.zaltatro.common.R;

public class MontageViewHolder {
    public RoundRelativeLayout rootLayout;
    public LinearLayout imagesLayout;
    public ImageView montageImage, image1, image2, image3, image4;
    public ImageView playIcon;
    public TextView songNameText;
    public View contentView = null;
    public View background;
    public ImageView coverImage = null;
    public MontageViewHolder(View view) {
        // With a null view every field stays null, so users must null-check before use.
        if (view == null) {
            return;
        }
        // findViewById returns null when an id is absent from this layout, so any field can be
        // null even with a valid view.
        rootLayout = (RoundRelativeLayout) view.findViewById(R.id.rl_sv_cc);
        imagesLayout = (LinearLayout) view.findViewById(R.id.dk_montage_imgs_layout);
        montageImage = (ImageView) view.findViewById(R.id.dk_montage_img);
        image1 = (ImageView) view.findViewById(R.id.dk_montage_img_1);
        image2 = (ImageView) view.findViewById(R.id.dk_montage_img_2);
        image3 = (ImageView) view.findViewById(R.id.dk_montage_img_3);
        image4 = (ImageView) view.findViewById(R.id.dk_montage_img_4);
        playIcon = (ImageView) view.findViewById(R.id.dk_montage_play_icon);
        songNameText = (TextView) view.findViewById(R.id.tv_song_name);
        // These two ids come from the remix R class; the rest come from the common one.
        contentView = view.findViewById(com.zaltatro.android.remix.R.id.i40);
        coverImage = (ImageView) view.findViewById(com.zaltatro.android.remix.R.id.mjk);
        background =  view.findViewById(R.id.v_bg);
    }
}
