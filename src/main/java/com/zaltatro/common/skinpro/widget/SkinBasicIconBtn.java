/*
 * An accessible image button that tints its icon with one of two cached color filters built from
 * skin colors. The normal filter is used at rest; the pressed filter is used while the button is
 * pressed, selected or focused. updateColorFilters resolves the two SkinColorTypes, falling back
 * to BASIC_WIDGET and COMMON_WIDGET, and applyColorFilter picks between the cached filters.
 * updateSkin runs both, and drawable state changes repeat the pick unless refreshOnStateChange has
 * been cleared.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.zaltatro.common.accessibility.widget.AccessibilityImageButton;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class SkinBasicIconBtn extends AccessibilityImageButton implements SkinAware {
    public SkinBasicIconBtn(Context context) {
        super(context);
    }

    public SkinBasicIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicIconBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkinColorType normalColorType;
    public SkinColorType pressedColorType;
    /**
     * Cached filters. They stay null until updateColorFilters or setColorTypes fills them, and no
     * constructor here fills them.
     */
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public void updateColorFilters() {
        int normalColor = SkinManager2.getInstance().getColor(normalColorType == null ? SkinColorType.BASIC_WIDGET : normalColorType);
        int pressColor = SkinManager2.getInstance().getColor(pressedColorType == null ? SkinColorType.COMMON_WIDGET : pressedColorType);
        normalFilter = SkinManager2.getInstance().getColorFilter(normalColor);
        pressedFilter = SkinManager2.getInstance().getColorFilter(pressColor);
    }

    public void applyColorFilter() {
        setColorFilter(!isPressed() && !isSelected() && !isFocused() ? normalFilter : pressedFilter);
    }

    private boolean refreshOnStateChange = true;

    /**
     * When false, state changes no longer swap filters. The filter last applied stays until
     * applyColorFilter, updateSkin or setColorTypes runs.
     */
    public void setRefreshOnDrawableStateChanged(boolean refresh) {
        refreshOnStateChange = refresh;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (refreshOnStateChange)
            applyColorFilter();
    }

    @Override
    public void updateSkin() {
        updateColorFilters();
        applyColorFilter();
    }

    // 动态设置颜色
    public void setColorTypes(SkinColorType normalColor, SkinColorType pressColor) {

        // The types are stored, so the next updateSkin rebuilds the filters from
        // normalColorType and pressedColorType.
        normalColorType = normalColor;
        pressedColorType = pressColor;
        // Unlike updateColorFilters, this passes the arguments straight to getColor without
        // replacing nulls with the default types.
        int normalc = SkinManager2.getInstance().getColor(normalColor);
        int pressc = SkinManager2.getInstance().getColor(pressColor);

        normalFilter = SkinManager2.getInstance().getColorFilter(normalc);
        pressedFilter = SkinManager2.getInstance().getColorFilter(pressc);
        applyColorFilter();
    }
}
