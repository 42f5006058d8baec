/*
 * A LinearLayout that draws its own rounded-rectangle background and rebuilds it when the skin
 * changes. The constructor, setBgCorner and updateSkin all end in applyBackground. Corner radii
 * set once therefore persist across skin switches while the fill color is chosen again each time.
 * Under the white or simple skin the fill is opaque white; under any other skin it is the skin's
 * BOLD_LINE color.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class AIMakeSkinBGRelativeLayout extends LinearLayout implements SkinAware {
    public static final float defaultCorner = DisplayUtils.dpToPx(7.0f);
    /**
     * Eight radii in GradientDrawable order: an x and y pair per corner, starting top-left and
     * going clockwise; starts at defaultCorner for all slots.
     */
    private final float[] cornerRadii;

    public AIMakeSkinBGRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIMakeSkinBGRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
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

    private void refreshBackground() {
        applyBackground();
    }

    public void setBgCorner(int corner) {
        setRadii(corner, corner, corner, corner);
        applyBackground();
    }

    /**
     * Writes both slots of a corner with the same value so each corner is a circular arc; values
     * go to GradientDrawable unchanged, as pixels.
     */
    private void setRadii(int leftTop, int rightTop, int rightBottom, int letfBottom) {
        cornerRadii[1] = leftTop;
        cornerRadii[0] = leftTop;
        cornerRadii[3] = rightTop;
        cornerRadii[2] = rightTop;
        cornerRadii[5] = rightBottom;
        cornerRadii[4] = rightBottom;
        cornerRadii[7] = letfBottom;
        cornerRadii[6] = letfBottom;
    }

    private void applyBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(cornerRadii);
        // The white and simple skins take a fixed white fill instead of a skin color; every other
        // skin falls through to BOLD_LINE.
        if (SkinUtils.isWhiteSkin() || SkinUtils.isSimpleSkin()) {
            drawable.setColor(Color.parseColor("#FFFFFF"));
        } else {
            drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
        // Full drawable alpha adds no extra transparency on top of the chosen color.
        drawable.setAlpha(255);
        setBackground(drawable);
    }

    @Override
    public void updateSkin() {
        refreshBackground();
    }
}
