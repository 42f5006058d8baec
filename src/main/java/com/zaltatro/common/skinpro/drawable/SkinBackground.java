package com.zaltatro.common.skinpro.drawable;

import android.graphics.drawable.ColorDrawable;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;

/**
 * Background that marks a row out: a light wash of the skin's COMMON_WIDGET colour as it is when
 * the background is made (a skin change makes a new one).
 */
public class SkinBackground extends ColorDrawable {

    public SkinBackground() {
        super(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.05f));
    }
}
