/*
 * Icon button whose color filter follows the skin's primary text color each time updateSkin runs.
 * Once it is given any press alpha other than 1, it shows at 0.3 opacity while pressed, selected
 * or focused; the stored value only switches dimming on, and the dimmed level stays 0.3.
 */
package com.zaltatro.android.audiobook.playstate.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;

public class SkinNtIconImgView extends SkinBasicIconBtn implements SkinAware {
    /**
     * With the default of 1, applyColorFilter leaves the alpha untouched.
     */
    private float pressAlpha = 1;

    public SkinNtIconImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinNtIconImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateSkin() {
        // The color is read from the current skin on every call, so a new skin takes effect the
        // next time updateSkin runs.
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        setColorFilter(SkinManager2.getInstance().getColorFilter(color));
    }

    @Override
    public void applyColorFilter() {
        if (pressAlpha != 1) {
            setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1);
        }
    }

    public void setPressAlpha(float pressAlpha) {
        this.pressAlpha = pressAlpha;
    }
}
