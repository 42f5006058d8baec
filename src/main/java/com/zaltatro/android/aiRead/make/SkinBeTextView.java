/*
 * TextView whose background is a transparent rounded rectangle with a 1 dp outline. The outline
 * takes the skin's COMMON_WIDGET color at construction, and setColor replaces it. updateSkin
 * rebuilds the drawable with the stored color rather than reading the skin again.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinBeTextView extends TextView implements SkinAware {

    /**
     * Only the constructor and setColor change it; updateSkin reuses it as it is.
     */
    private int strokeColor;

    public SkinBeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        updateBackground();
    }

    public void setColor(int color) {
        strokeColor = color;
        updateBackground();
    }

    /**
     * A new drawable with 2 dp corners and a 1 dp stroke is built on every call and replaces the
     * current background.
     */
    private void updateBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dip2px(2.0F));
        drawable.setStroke(DisplayUtils.dip2px(1.0F), strokeColor);
        drawable.setColor(Color.TRANSPARENT);
        setBackground(drawable);
    }

    @Override
    public void updateSkin() {
        updateBackground();
    }
}
