/*
 * Holds the views of the ranked-user card and paints the card's background for the current skin.
 * createHolder looks up each view by id, then calls applyBackground, which needs shadowView and
 * cardView. With the default skin, the card gets a rounded shadow behind it. With any other skin,
 * the shadow is removed and a thin border is drawn instead. Both cases fill the card with the
 * USER_RANK skin colour at 6dp corners.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.singer.follow.drawable.ShadowDrawable;
import com.zaltatro.android.netmusic.search.widget.HighlightSkinTextView;
import com.zaltatro.android.netmusic.search.widget.SingerLiveView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

/**
 * Has no follow views; binders reach the fields directly within this package.
 */
public class UserRankViewHolder {

    /**
     * Background host for the shadow, painted only with the default skin.
     */
    View shadowView;
    ImageView coverIcon;
    ImageView markIcon;
    ImageView labelIcon;
    RoundedImageView avatarImage;
    RelativeLayout rootLayout;
    ImageView tagIcon;
    HighlightSkinTextView nameText;
    HighlightSkinTextView subTitleText;
    HighlightSkinTextView descText;
    TextView fansText;
    TextView followText;
    SingerLiveView singerLiveView;
    View cardView;

    /**
     * applyBackground must run after shadowView and cardView are assigned; if either id is missing
     * from the layout, it fails on a null view.
     */
    public static UserRankViewHolder createHolder(View inflate) {
        final UserRankViewHolder viewHolder = new UserRankViewHolder();
        viewHolder.rootLayout = (RelativeLayout) inflate.findViewById(R.id.h1x);
        viewHolder.nameText = (HighlightSkinTextView) inflate.findViewById(R.id.djd);
        viewHolder.subTitleText = (HighlightSkinTextView) inflate.findViewById(R.id.lvd);
        viewHolder.descText = (HighlightSkinTextView) inflate.findViewById(R.id.lve);
        viewHolder.fansText = (TextView) inflate.findViewById(R.id.lvf);
        viewHolder.cardView = inflate.findViewById(R.id.lv7);
        viewHolder.followText = (TextView) inflate.findViewById(R.id.djh);
        viewHolder.tagIcon = (ImageView) inflate.findViewById(R.id.lv9);
        viewHolder.avatarImage = (RoundedImageView) inflate.findViewById(R.id.dj_);
        viewHolder.coverIcon = (ImageView) inflate.findViewById(R.id.cgp);
        viewHolder.labelIcon = (ImageView) inflate.findViewById(R.id.lv8);
        viewHolder.markIcon = (ImageView) inflate.findViewById(R.id.d2z);
        viewHolder.singerLiveView = (SingerLiveView) inflate.findViewById(R.id.lvl);
        viewHolder.shadowView = inflate.findViewById(R.id.dao);
        viewHolder.applyBackground();
        return viewHolder;
    }


    /**
     * Reads the active skin at the time of the call, so the card keeps that look until this runs
     * again. Each call replaces both backgrounds with new drawables.
     */
    public void applyBackground() {
        if (SkinUtils.isDefaultSkin()) {
            ShadowDrawable shDrawable = new ShadowDrawable();
            shDrawable.setCornerRadius(DisplayUtils.dpToPx(6.0F));
            // ARGB #0F000000 is black at alpha 15/255, about 6%.
            shDrawable.setColor(Color.parseColor("#0F000000"));
            // 0x19000000 is black at alpha 25/255, about 10%.
            shDrawable.setShadow(DisplayUtils.dpToPx(4.0F), 0, 0, 0x19000000);
            shadowView.setBackground(shDrawable);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(6.0F));
            // The fill colour is taken from SkinManager2 when this runs.
            gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
            cardView.setBackground(gradientDrawable);
        } else {
            // Clearing the shadow lets the stroke alone outline the card for non-default skins.
            shadowView.setBackground(null);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A 0.5dp border of black at alpha 0x14, which is 20/255, about 8%.
            gradientDrawable.setStroke(DisplayUtils.dpToPx(0.5f), Color.parseColor("#14000000"));
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(6.0F));
            gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
            cardView.setBackground(gradientDrawable);
        }
    }
}
