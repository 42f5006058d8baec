/*
 * Styles a RadioButton through three states: checked, pressed, and neither. Checked uses
 * checkedBackground with text color a63, and pressed uses checkedBackground with
 * HEADLINE_PRESSED_TEXT. Neither uses drawable aus with HEADLINE_TEXT, and checked takes priority
 * over pressed. Neither constructor styles the view; drawableStateChanged applies the style on
 * each state change.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 可换肤的RadioGroup button
 *
 */
public class SwitchTabView extends RadioButton implements SkinAware {

    /**
     * Null until set through the setter or captured in updateSkin. While null, the checked and
     * pressed states show no background.
     */
    private Drawable checkedBackground;

    public SwitchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void saveBackground() {
        this.checkedBackground = getBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }

    private void updateState() {
        if (checkedBackground != null) {
            // The filter tints the held drawable with the current COMMON_WIDGET color before it is
            // used.
            checkedBackground.setColorFilter(SkinManager2.getInstance().getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        }
        if (isChecked() || isPressed()) {
            setBackgroundDrawable(checkedBackground);
        } else {
            setBackgroundDrawable(null);
        }
        // Example: a button that is both checked and pressed takes the checked branch, so it shows
        // a63 text rather than the pressed color.
        if (isChecked()) {
            setBackgroundDrawable(checkedBackground);
            setTextColor(getResources().getColor(R.color.a63));
        } else if (isPressed()) {
            setBackgroundDrawable(checkedBackground);
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_PRESSED_TEXT));
        } else {
            // The unchecked background and HEADLINE_TEXT color are read on every call, so a skin
            // change shows on the next state change.
            setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        }
    }

    /**
     * Takes effect on the next state change or updateSkin.
     */
    public void setCheckedBackgroundDrawable(Drawable checkedBackground) {
        this.checkedBackground = checkedBackground;
    }

    @Override
    public void updateSkin() {
        // While checked or pressed, the current background is captured as the checked background,
        // then the state is restyled.
        if (isChecked() || isPressed()) {
            saveBackground();
        }
        updateState();
    }
}
