/*
 * A text view that colours itself by state. It uses a fixed highlight colour while pressed,
 * selected, or focused, and the skin's secondary text colour otherwise.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CategoryVipTabItemView extends TextView implements SkinAware {

    public CategoryVipTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public CategoryVipTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    /**
     * Colours are loaded on construction and again in updateSkin.
     */
    @Override
    protected void drawableStateChanged() {
        // Runs on every state change but only reapplies the cached colours. Before updateSkin has
        // run, both fields are still 0.
        super.drawableStateChanged();
        updateTextColor();
    }

    private int normalColor;
    private int selectedColor;

    private void loadColors() {
        normalColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        selectedColor = Color.parseColor("#d3a058");
    }

    @Override
    public void updateSkin() {
        loadColors();
        updateTextColor();
    }

    private void updateTextColor() {
        // Any one of the three states counts as selected.
        boolean selected = isPressed() || isSelected() || isFocused();
        setTextColor(selected ? selectedColor : normalColor);
    }

}
