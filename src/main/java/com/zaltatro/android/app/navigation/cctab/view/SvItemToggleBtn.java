/*
 * Image button whose drawable is tinted with the skin's alpha widget color, using one alpha at
 * rest and another while pressed, focused or selected. drawableStateChanged recomputes the tint on
 * every state change. The two setters call it, so a new alpha applies at once, and updateSkin
 * reapplies the tint when the skin changes.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SvItemToggleBtn extends KGImageView implements SkinAware {

    private float pressAlpha = 1f; //按下效果的透明度
    private float colorAlpha = 1f;

    public SvItemToggleBtn(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public SvItemToggleBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorAlpha(float colorAlpha) {
        this.colorAlpha = colorAlpha;
        drawableStateChanged();
    }

    public void setPressAlpha(float pressAlpha) {
        this.pressAlpha = pressAlpha;
        drawableStateChanged();
    }

    @Override
    public void updateSkin() {
        Drawable drawable = getDrawable();
        int color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
        // Always uses colorAlpha, whatever the current pressed, focused or selected state.
        color = SkinColorUtils.getAlphaColor(color, colorAlpha);
        if (drawable != null) {
            // mutate keeps the color filter from spreading to other drawables loaded from the same
            // resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        float tmp = colorAlpha;
        // In any of these states the tint uses pressAlpha. Otherwise the alpha is colorAlpha.
        if (isPressed() || isFocused() || isSelected()) {
            tmp = pressAlpha;
        }
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
            color = SkinColorUtils.getAlphaColor(color, tmp);
            // The same mutate-and-filter step as updateSkin, but with the alpha chosen for the
            // current state.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
