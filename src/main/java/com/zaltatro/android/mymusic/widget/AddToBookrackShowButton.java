/*
 * Provides a button whose look follows the current skin: headline-colored text and an outlined,
 * rounded, transparent-filled background stroked in the common widget color. Both constructors
 * apply the style once. updateSkin reapplies the color and the background, while the text size
 * from the nv dimension is set only at construction.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class AddToBookrackShowButton extends Button implements SkinAware {

    public AddToBookrackShowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public AddToBookrackShowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        updateTextColor();
        updateBackground();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nv));
    }

    @Override
    public void updateSkin() {
        updateTextColor();
        updateBackground();
    }

    public void updateTextColor() {
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
    }

    public void updateBackground() {
        setBackgroundDrawable(createBackgroundDrawable());
    }

    /**
     * A fresh drawable is built on each call, so every skin change reads the stroke color anew;
     * the stroke width comes from nr and the corner radius from o0, both in pixels.
     */
    public Drawable createBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.nr),
            SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));
        return drawable;
    }

}
