/*
 * A skinnable checkbox. It takes its normal and pressed drawables from the SkinTrueCustomCheckbox
 * styleable attributes, and its three widget colors from SkinManager2 on construction and on every
 * updateSkin call.
 */
package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

public class SkinTrueCustomCheckbox extends AbsSkinCheckBox {

    private int basicSkinColor;
    private int commonSkinColor;
    private int selectedSkinColor;

    public SkinTrueCustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        updateSkinColors();
    }

    @Override
    public void updateSkin() {
        updateSkinColors();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0 and 1 hold the normal and pressed drawables. Each is stored in both the
            // drawable field and its bitmap twin before the array is recycled.
            TypedArray array = context.obtainStyledAttributes(attrs, com.zaltatro.android.remix.R.styleable.SkinTrueCustomCheckbox);
            this.normalDrawable = (this.normalBitmapDrawable = array.getDrawable(0));
            this.pressedDrawable = (this.pressedBitmapDrawable = array.getDrawable(1));
            array.recycle();
        }
    }

    @Override
    public void setIsNotCheck(boolean isUnknown) {
        super.setIsNotCheck(isUnknown);
        setEnabled(!isUnknown);
    }

    public void updateSkinColors() {
        basicSkinColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        commonSkinColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // The first and third colors both read BASIC_WIDGET, so the selected color equals the
        // basic one.
        selectedSkinColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        setColors(basicSkinColor, commonSkinColor, selectedSkinColor);
    }
}
