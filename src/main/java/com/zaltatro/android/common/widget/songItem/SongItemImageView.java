/*
 * Tints its drawable from the current skin colors. A StateListDrawable gets the common-widget
 * filter when pressed, selected or focusable, and the basic-widget filter otherwise. Any other
 * drawable is tinted SRC_IN with the basic-alpha color. The tint is reapplied on every drawable
 * state change and on updateSkin, which each constructor calls so the filters exist early.
 * Optional state-based dimming lowers alpha to 0.3.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SongItemImageView extends ImageView implements SkinAware {

    private ColorFilter pressedColorFilter;
    private ColorFilter normalColorFilter;
    private boolean changeAlphaOnState = false;

    public SongItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public SongItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    public SongItemImageView(Context context) {
        super(context);
        updateSkin();
    }

    /**
     * Builds the normal filter from BASIC_WIDGET and the pressed filter from COMMON_WIDGET. Plain
     * drawables read BASIC_ALPHA_WIDGET separately in applyColorFilter.
     */
    private void refreshColorFilters() {
        int basicColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
        int commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        normalColorFilter = SkinManager2.createColorFilter(basicColor);
        pressedColorFilter = SkinManager2.createColorFilter(commonColor);
    }

    private void applyColorFilter() {
        if (getDrawable() != null) {
            // Only the StateListDrawable's current child is tinted, which is why this runs again
            // on each drawable state change.
            if (getDrawable() instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) getDrawable();
                if (isPressed() || isSelected() || isFocusable()) {
                    stateListDrawable.getCurrent().mutate().setColorFilter(pressedColorFilter);
                } else {
                    stateListDrawable.getCurrent().mutate().setColorFilter(normalColorFilter);
                }
            } else {
                int alphaColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
                // mutate keeps the tint from reaching other views that share this drawable's
                // state.
                getDrawable().mutate().setColorFilter(alphaColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
        // When enabled, pressed, focused or selected dims the view to 0.3 alpha, and any other
        // state restores 1.
        if (changeAlphaOnState) {
            setAlpha((isPressed() || isFocused() || isSelected()) ? 0.3f : 1f);
        }
    }

    @Override
    public void updateSkin() {
        refreshColorFilters();
        applyColorFilter();
        invalidate();
    }

    /**
     * Turning this on applies the matching alpha at once. Turning it off leaves whatever alpha is
     * current, possibly 0.3.
     */
    public void setChangeAlpha(boolean changeAlpha) {
        changeAlphaOnState = changeAlpha;
        if(changeAlpha){
            setAlpha((isPressed() || isFocused() || isSelected()) ? 0.3f : 1f);
        }
    }

}
