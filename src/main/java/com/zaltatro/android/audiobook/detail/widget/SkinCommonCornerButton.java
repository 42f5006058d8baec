/*
 * Gives a button a rounded rectangle background filled with the skin's COMMON_WIDGET color, with
 * the corner radius read from layout attributes. The background is built once, in the constructor.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonTransButton;

public class SkinCommonCornerButton extends SkinCommonTransButton {


    float cornerRadius = 0;
    /**
     * Read when the instance is created, before the constructor body runs; this class never reads
     * the skin color again.
     */
    int fillColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);

    public SkinCommonCornerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        applyBackground();
    }

    public SkinCommonCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.aC);
        // Index 0 of the styleable array is read as a pixel dimension, falling back to 3 px when
        // absent; recycle releases the TypedArray.
        cornerRadius = ta.getDimensionPixelSize(0, 3);
        ta.recycle();
    }

    private void applyBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        shape.setColor(fillColor);
        this.setBackgroundDrawable(shape);
    }


}
