/*
 * A text view whose text, and optionally its compound drawables, use the skin's secondary-text
 * color, or the common-widget color while setSelect(true) is in effect. Its alpha drops to 0.3
 * while pressed, selected or focused. It also keeps two rounded outline drawables with a
 * transparent fill, one for the normal look and one for the selected look, and restrokes them on
 * each skin change. A disabled flag makes applyTextColor and drawableStateChanged return early, so
 * alpha stays at 0.3 and colors stay unchanged until the flag is cleared.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.RemixRes;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class UserCenterFunctionTextView extends TextView implements SkinAware {

    private int textColor;
    private int commonColor;
    private boolean disabled;
    private GradientDrawable normalBackground;
    private GradientDrawable selectedBackground;
    /**
     * pressedAlpha and normalAlpha are the two values drawableStateChanged switches between.
     */
    private float pressedAlpha = .3f;
    private float normalAlpha = 1.0f;
    /**
     * Set only by the three-argument constructor, from the first styled attribute; otherwise it
     * stays 1.0.
     */
    private float styleAlpha = 1.0f;
    private boolean selectedState = false;
    // 是否改变Icon的颜色
    private boolean tintIcons = false;

    /**
     * This constructor does not read styled attributes, so styleAlpha keeps its 1.0 default.
     */
    public UserCenterFunctionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackgrounds();
    }

    public UserCenterFunctionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, RemixRes.Styleable.UserCenterFunctionTextView);
        if (array != null) {
            if (array.hasValue(0)) {
                styleAlpha = array.getFloat(0, 1.0f);
            }
            array.recycle();
        }

        initBackgrounds();
    }

    /**
     * Enabling reapplies the current colors and recomputes alpha from the press, select and focus
     * state. Disabling fixes alpha at 0.3, and later state changes leave it there because both
     * update methods return early.
     */
    public void setDisabledView(boolean disable) {
        this.disabled = disable;
        if (!disable) {
            applyTextColor();
            drawableStateChanged();
        } else {
            setAlpha(.3f);
        }
    }

    private void initBackgrounds() {
        // 20dp corner radius and 0.5dp stroke, converted through the application context.
        int round = DisplayUtils.dipToPixels(KGApplication.getContext(), 20);
        int stroke = DisplayUtils.dipToPixels(KGApplication.getContext(), .5f);

        textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);

        normalBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.RECTANGLE);
        normalBackground.setColor(0x00000000);
        normalBackground.setCornerRadius(round);
        // The normal outline uses the text color at 30% alpha; the selected outline uses the full
        // common-widget color.
        normalBackground.setStroke(stroke, SkinColorUtils.applyAlpha(textColor, .3f));

        selectedBackground = new GradientDrawable();
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        selectedBackground.setColor(0x00000000);
        selectedBackground.setCornerRadius(round);
        selectedBackground.setStroke(stroke, commonColor);

        // Runs from the constructors, before setChangeIcon can be called, so this first call
        // colors only the text.
        applyTextColor();
    }

    /**
     * This flag is separate from the View's own selected state, which is what isSelected() in
     * drawableStateChanged reads.
     */
    public void setSelect(boolean isSelect) {
        this.selectedState = isSelect;
        applyTextColor();
    }

    /**
     * 是否改变icon的颜色
     *
     * @param changeIcon 是否改变icon的颜色
     */
    public void setChangeIcon(boolean changeIcon) {
        // Does not reapply colors; the change shows on the next setSelect, updateSkin or enable.
        this.tintIcons = changeIcon;
    }

    private void applyTextColor() {
        if (disabled) {
            return;
        }
        int iconColorFilterColor = textColor;
        int currentColor = textColor;

        if (selectedState) {
            iconColorFilterColor = commonColor;
            currentColor = commonColor;
        }

        // 改变图标的颜色
        if (tintIcons) {
            // Holds the left, top, right and bottom slots; empty slots are null and are skipped.
            Drawable[] drawables = getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(SkinManager2.getInstance().getColorFilter(iconColorFilterColor));
                }
            }
        }
        setTextColor(currentColor);
    }

    @Override
    public void updateSkin() {
        // Reloads both skin colors so the text, the tint and both outlines follow the new skin.
        textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        int stroke = DisplayUtils.dipToPixels(KGApplication.getContext(), .5f);

        normalBackground.setStroke(stroke, SkinColorUtils.applyAlpha(textColor, .3f));
        selectedBackground.setStroke(stroke, commonColor);

        normalBackground.invalidateSelf();
        selectedBackground.invalidateSelf();
        applyTextColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (disabled) {
            return;
        }
        // Each of pressed, selected and focused gives 0.3; only with none of them set does alpha
        // go back to 1.0.
        setAlpha((isPressed() || isSelected() || isFocused()) ? pressedAlpha : normalAlpha);
    }
}
