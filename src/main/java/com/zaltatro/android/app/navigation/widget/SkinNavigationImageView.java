/*
 * Navigation icon that tints itself with the skin's primary text color and sets its view alpha
 * from a day or night base, dimming further while pressed, focused or selected. updateSkin
 * recomputes both the base alpha and the filter.
 */
package com.zaltatro.android.app.navigation.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinNavigationImageView extends ImageView implements SkinAware {
    private float alphaBase;
    private ColorFilter colorFilter;

    public SkinNavigationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinNavigationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshColors();
        applyColorFilter();
    }

    private void refreshColors() {
        // Night mode uses 0.3 and day mode 0.4 as the base opacity.
        alphaBase = SkinUtils.isNightMode() ? 0.3f : 0.4f;
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        colorFilter = SkinManager2.createColorFilter(color);
    }

    private void applyColorFilter() {
        setColorFilter(colorFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Focused counts as pressed, so a focused icon is dimmed further. In day mode that
        // gives 0.4 * 0.3 = 0.12.
        boolean pressed = isPressed() || isFocused() || isSelected();
        setAlpha(alphaBase * (pressed ? 0.3f : 1));
    }

    @Override
    public void updateSkin() {
        // Only the filter is reapplied here, so a new base alpha reaches the view on its next
        // drawable state change.
        refreshColors();
        setColorFilter(colorFilter);
    }
}
