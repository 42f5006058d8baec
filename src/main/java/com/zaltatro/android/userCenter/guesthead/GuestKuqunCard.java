package com.zaltatro.android.userCenter.guesthead;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.kuqun.KuqunBgTransTextView;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;

/**
 * The group-chat (kuqun) card of the user page, as GuestKuqunDelegate builds and binds it.
 */
public class GuestKuqunCard {

    /** The card's views, looked up once (GuestKuqunDelegate.bindViews) and bound per group. */
    public static class CardHolder {
        public RelativeLayout childLayout;
        public RelativeLayout infoLayout;
        public ImageView coverView;
        public TextView nameView;
        public TextView descView;
        /** Up to three tag slots; tagViews holds the same three in order. */
        public TextView tagView1;
        public TextView tagView2;
        public TextView tagView3;
        public TextView[] tagViews;
        public TextView onlineView;
        public TextView statusHintView;
        public ImageView statusIcon;
        public SkinInverseBtn voiceBtn;
        public ImageView badgeView;
        public TextView badgeText;
        public ImageView fullIcon;
        public View heatLayout;
        public TextView heatText;
        public ImageView heatIcon;
        public KuqunBgTransTextView liveStatusView;
    }
}
