/*
 * An image button, built on KGTransImageButton, that passes 0.5 to setPressedAlpha and tints its
 * image with a skin color filter. updateSkin takes the color from skinColorType, or from
 * BASIC_ALPHA_WIDGET when no type is set. setSkinColorType applies the new tint at once.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.KGTransImageButton;

public class SkinBasicAlphaTransBtn extends KGTransImageButton implements SkinAware {

    public SkinBasicAlphaTransBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPressedAlpha();
    }

    private void initPressedAlpha() {
        setPressedAlpha(0.5f);
    }

    public SkinColorType skinColorType;

    public void setSkinColorType(SkinColorType skinColorType) {
        this.skinColorType = skinColorType;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        this.setColorFilter(SkinManager2.createColorFilter(skinColorType == null ? SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET) : SkinManager2.getInstance().getColor(skinColorType)));

    }

}
