package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * One tag of a playlist's similar tags: its name on a rounded chip, in the skin's headline text
 * colour, recoloured when the skin changes.
 */
public class SimilarTagTextView extends TextView implements SkinAware {

    public SimilarTagTextView(Context context) {
        super(context);
        updateSkin();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        SkinManager2 skin = SkinManager2.getInstance();
        setTextColor(skin.getColor(SkinColorType.HEADLINE_TEXT));
        GradientDrawable chip = new GradientDrawable();
        chip.setShape(GradientDrawable.RECTANGLE);
        chip.setCornerRadius(getHeight() / 2f);
        chip.setColor(SkinColorUtils.alphaColor(skin.getColor(SkinColorType.COMMON_WIDGET), 0.1F));
        setBackgroundDrawable(chip);
    }
}
