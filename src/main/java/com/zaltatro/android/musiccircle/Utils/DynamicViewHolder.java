/*
 * Caches the views of a feed card, found once by id in the constructor, so that binders such as
 * KtvOpusBinder can set visibility, text, images and click listeners directly. These include the
 * header, the media boxes, the cover, the text fields, the opus info row, the rank and score icons
 * and the card's layout sections.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.views.MediaBoxLayout;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.remix.R;

public class DynamicViewHolder {
    public LinearLayout headerLayout = null;
    public MediaBoxLayout mediaBox = null; // 媒体区域容器
    public ImageView playButton = null; // 播放按钮
    public ImageView closeIcon = null;
    public TextView titleText = null;

    public ImageView albumCover = null; // 封面
    public TextView nameText = null;
    public TextView timeText = null;
    public View bottomDivider = null;

    public MediaBoxLayout sideMediaBox = null;
    public ScaleAnimatorImageView animatedImage = null;

    public LinearLayout actionLayout = null;
    public LinearLayout contentLayout = null;
    public MediaBoxLayout coverBox = null;
    public TextView opusNameText = null; //作品名
    public ImageView scoreIcon = null; //打分显示
    public TextView listenCountText = null; //听歌人数

    public ImageView rankIcon = null;
    /** The card's main part and its extra part, hidden when a forwarded opus shows instead. */
    public View mainLayout = null;
    public View extraLayout = null;

    /**
     * A null itemView returns before any lookup and leaves every field null. Binders such as
     * KtvOpusBinder dereference these fields without null checks, so the row view passed in must
     * contain them.
     */
    public DynamicViewHolder(View itemView){
        if(itemView == null){
            return;
        }

        // An id the inflated layout lacks gives null from findViewById, so a field is usable only
        // if its view exists in that row.
        headerLayout = (LinearLayout) itemView.findViewById(R.id.i4m);
        mediaBox = (MediaBoxLayout) itemView.findViewById(R.id.i4n);
        playButton = (ImageView) itemView.findViewById(R.id.i4p);
        titleText = (TextView) itemView.findViewById(R.id.e0d);
        albumCover = (ImageView) itemView.findViewById(R.id.i4o);
        nameText = (TextView) itemView.findViewById(R.id.i3f);
        timeText = (TextView) itemView.findViewById(R.id.h1s);
        closeIcon = (ImageView) itemView.findViewById(R.id.ijo);
        animatedImage = (ScaleAnimatorImageView) itemView.findViewById(R.id.fa5);
        sideMediaBox = (MediaBoxLayout) itemView.findViewById(R.id.fa4);
        coverBox = (MediaBoxLayout) itemView.findViewById(R.id.i4r);
        bottomDivider = itemView.findViewById(R.id.gas);
        actionLayout = (LinearLayout) itemView.findViewById(R.id.ijp);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.ijq);
        opusNameText = (TextView) itemView.findViewById(R.id.ijr);
        scoreIcon = (ImageView) itemView.findViewById(R.id.ijs);
        listenCountText = (TextView) itemView.findViewById(R.id.iju);
        rankIcon = (ImageView) itemView.findViewById(R.id.ijt);
        mainLayout = itemView.findViewById(R.id.dynamic_card_main);
        extraLayout = itemView.findViewById(R.id.dynamic_card_extra);

    }
}
