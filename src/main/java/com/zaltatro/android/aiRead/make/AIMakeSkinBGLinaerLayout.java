/*
 * A LinearLayout that paints its own rounded-rectangle background in the current skin's BOLD_LINE
 * color, and repaints it when the skin changes. The constructor fills every corner slot with the
 * default radius and builds the first background. setBgCorner overwrites the radii and rebuilds
 * it. updateSkin rebuilds it with the same radii but a color looked up again, so custom corners
 * survive skin switches.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class AIMakeSkinBGLinaerLayout extends LinearLayout implements SkinAware {
    /**
     * Evaluated once when the class loads and shared by every instance as the starting radius.
     */
    public static final float defaultCorner = DisplayUtils.dpToPx(7.0f);
    /**
     * Eight values in GradientDrawable's order: an x and y radius for each corner, clockwise from
     * top-left.
     */
    private final float[] cornerRadii;

    public AIMakeSkinBGLinaerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIMakeSkinBGLinaerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float[] fArr = new float[8];
        cornerRadii = fArr;
        float f = defaultCorner;
        fArr[0] = f;
        cornerRadii[1] = f;
        cornerRadii[2] = f;
        cornerRadii[3] = f;
        cornerRadii[4] = f;
        cornerRadii[5] = f;
        cornerRadii[6] = f;
        cornerRadii[7] = f;
        refreshBackground();
    }

    private void refreshBackground()
    {
        applyBackground();
    }

    public void setBgCorner(int corner)
    {
       setRadii(corner,corner,corner,corner);
       applyBackground();
    }

    /**
     * Each corner owns two adjacent slots (x then y), so one int sets both and the corner stays
     * circular; setBgCorner passes the same value four times for uniform rounding.
     */
    private void setRadii(int leftTop, int rightTop, int rightBottom, int letfBottom)
    {
        cornerRadii[1] = leftTop;
        cornerRadii[0] = leftTop;
        cornerRadii[3] = rightTop;
        cornerRadii[2] = rightTop;
        cornerRadii[5] = rightBottom;
        cornerRadii[4] = rightBottom;
        cornerRadii[7] = letfBottom;
        cornerRadii[6] = letfBottom;
    }

    private void applyBackground()
    {
        // A new drawable is built on each call instead of changing the old one, so the current
        // radii and skin color are both read again every time.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(cornerRadii);
        drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        setBackground(drawable);
    }

    @Override
    public void updateSkin() {
        refreshBackground();
    }
}
