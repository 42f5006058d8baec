/*
 * A checkbox that uses one color for all three arguments of the base class's setColors, instead of
 * separate skin colors. After inflation it loads two icon drawables, keeps bitmap copies of them
 * in base-class fields, and calls applyStubColor. That color is the stub set by the caller, or the
 * skin's BASIC_WIDGET color when the stub is null. updateSkin repeats the same step, so only a
 * null stub follows skin changes.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

/**
 * 主要用于在不同的皮肤色下checkbox颜色都一致.
 *
 */
public class SkinCheckBoxWithSameColor extends AbsSkinCheckBox {
    public SkinCheckBoxWithSameColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridable. Both ids are read only in onFinishInflate, so a change made after inflation has
     * no effect.
     */
    protected int getPressDrawableId() {
        return R.drawable.kg_check_on_icon;
    }

    protected int getNormalDrawableId() {
        return R.drawable.kg_check_off_icon;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pressedDrawable = getResources().getDrawable(getPressDrawableId());
        normalDrawable = getResources().getDrawable(getNormalDrawableId());

        // The casts require both resources to decode to a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        if (pressedDrawable != null && ((BitmapDrawable) pressedDrawable).getBitmap() != null) {
            pressedBitmapDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) pressedDrawable).getBitmap());
        }
        if (normalDrawable != null && ((BitmapDrawable) normalDrawable).getBitmap() != null) {
            normalBitmapDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) normalDrawable).getBitmap());
        }

        applyStubColor();
    }

    /**
     * An Integer, so null can mean no override. A stub of 0 is a real color, not an unset one.
     */
    private Integer stubColor = null;

    public void setStubColor(Integer stub) {
        this.stubColor = stub;
        applyStubColor();
    }

    protected Integer getStubColor() {
        return stubColor;
    }

    public void applyStubColor() {
        // Each argument resolves the same way, so setColors receives three equal values.
        setColors(getStubColor() != null ? getStubColor() : SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), getStubColor() != null ? getStubColor() : SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), getStubColor() != null ? getStubColor() : SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
    }

    @Override
    public void updateSkin() {
        applyStubColor();
    }
}
