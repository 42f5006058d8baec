/*
 * Text view for an action with a selected look: when selected, its text and icons use the skin's
 * common widget color; otherwise the text uses secondary text color and the icons use primary text
 * color. The colors are read in the constructor and again in updateSkin, and every change goes
 * through applyColors. Separately, the view's alpha drops to 0.3 while it is pressed, selected or
 * focused.
 */
package com.zaltatro.android.mv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MvActionSkinFunctionTextView extends TextView implements SkinAware {
    private int primaryColor;
    private int commonColor;
    private int secondaryColor;

    private float disabledAlpha = 0.3f;
    private float enabledAlpha = 1.0f;

    public MvActionSkinFunctionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public MvActionSkinFunctionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }


    private void initColors() {
        DisplayUtils.dp2px(KGApplication.getContext(), 20.0f);
        DisplayUtils.dp2px(KGApplication.getContext(), 0.5f);
        primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        applyColors();
    }

    /**
     * Own flag set through setSelect; it is separate from the View selected state that
     * drawableStateChanged reads.
     */
    private boolean selected = false;

    public void setSelect(boolean select) {
        this.selected = select;
        applyColors();
    }

    /**
     * Selected uses one color for both text and icons; unselected splits them, so the icons stay
     * stronger than the text.
     */
    private void applyColors() {
        int textColor;
        int iconColor;
        if (selected) {
            textColor = commonColor;
            iconColor = textColor;
        } else {
            textColor = secondaryColor;
            iconColor = primaryColor;
        }
        // Only the icons present at this moment are filtered; icons set later stay unfiltered
        // until the next applyColors.
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(SkinManager2.getInstance().getColorFilter(iconColor));
            }
        }
        setTextColor(textColor);
    }

    @Override
    public void updateSkin() {
        primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        applyColors();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Unlike the icon view, a disabled state alone does not dim this view.
        float alpha = isPressed() || isSelected() || isFocused() ? disabledAlpha : enabledAlpha;
        setAlpha(alpha);
    }
}
