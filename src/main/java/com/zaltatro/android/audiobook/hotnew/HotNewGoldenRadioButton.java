/*
 * A radio button whose text color follows its checked state. Unchecked text uses the skin's basic
 * widget color and checked text uses a fixed color parsed from a hex string. updateSkin loads both
 * colors in the constructor, and every drawable-state change reapplies the one that matches, so
 * toggling the check repaints the text with no extra calls.
 */
package com.zaltatro.android.audiobook.hotnew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class HotNewGoldenRadioButton extends RadioButton implements SkinAware {

    private int normalColor;
    private int checkedColor;

    public HotNewGoldenRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    public HotNewGoldenRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    @Override
    protected void drawableStateChanged() {
        // Runs after the superclass refresh so the text color matches the new checked state.
        super.drawableStateChanged();
        updateTextColor();
    }

    private void updateTextColor() {
        if (!isChecked()) {
            this.setTextColor(normalColor);
        } else {
            this.setTextColor(checkedColor);
        }
    }

    /**
     * Called from both constructors and through the SkinAware contract; colors are reloaded before
     * they are applied so the current state gets the current skin's color.
     */
    @Override
    public void updateSkin() {
        loadColors();
        updateTextColor();
    }

    /**
     * Only the unchecked color depends on the skin; the checked color is the same under every
     * skin.
     */
    private void loadColors() {
        normalColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        checkedColor = Color.parseColor("#d3a058");
    }
}
