/*
 * Shows text on a filled background drawable in the skin's BOLD_LINE color, rounded only on its
 * top corners; updateSkin recolors that same drawable.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class LikeTipView extends TextView implements SkinAware {
    private GradientDrawable background;

    public LikeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public LikeTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    private void initBackground(){
        background = new GradientDrawable();
        background.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two corners get a 14 px radius.
        background.setCornerRadii(new float[]{14,14,14,14,0,0,0,0});
        setBackgroundDrawable(background);
    }

    @Override
    public void updateSkin() {
        // Reuses the existing drawable, so only its color changes; invalidate makes the change
        // show.
        background.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        invalidate();
    }
}
