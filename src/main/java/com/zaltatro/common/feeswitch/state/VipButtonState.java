package com.zaltatro.common.feeswitch.state;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.widget.button.AbsButtonState;

/** The look of a "become VIP" button: a round button filled with the VIP gold, white text. */
public class VipButtonState extends AbsButtonState {

    @Override
    protected Drawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        bg.setCornerRadius(45 * density);
        bg.setColor(KGCommonApplication.getContext().getResources()
                .getColor(com.zaltatro.android.remix.R.color.kg_listmore_open_vip_gloden));
        return bg;
    }

    @Override
    protected int getTextColor() {
        return Color.WHITE;
    }
}
