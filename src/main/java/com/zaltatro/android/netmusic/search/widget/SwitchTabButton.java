/*
 * Styles a Button by its selected or focused state. When selected or focused, it uses
 * checkedBackground tinted with COMMON_WIDGET and text color a63. Otherwise it uses drawable aus
 * and the skin's HEADLINE_TEXT color. checkedBackground comes from the setter or, on updateSkin,
 * from the current background. drawableStateChanged re-runs the styling on every state change.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SwitchTabButton extends Button implements SkinAware {
    private Drawable checkedBackground;

    public SwitchTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor applies the style right away.
        updateState();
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
        // The filter is set on the drawable object held in checkedBackground, so the tint follows
        // the current COMMON_WIDGET color.
        if (checkedBackground != null) {
            checkedBackground.setColorFilter(SkinManager2.getInstance().getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        }
        if (isSelected() || isFocused()) {
            setBackgroundDrawable(checkedBackground);
        } else {
            setBackgroundDrawable(null);
        }
        // This branch decides the final background and text color.
        if (isSelected() || isFocused()) {
            setBackgroundDrawable(checkedBackground);
            // The selected text color is a fixed resource, so it does not change with the skin.
            setTextColor(getResources().getColor(R.color.a63));
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        }
    }

    /**
     * The drawable is only stored here and takes effect on the next state change or updateSkin.
     */
    public void setCheckedBackgroundDrawable(Drawable checkedBackground) {
        this.checkedBackground = checkedBackground;
    }


    @Override
    public void updateSkin() {
        // When selected or focused, the background in use at this moment becomes the checked
        // background before the restyle.
        if (isSelected() || isFocused()) {
            saveBackground();
        }
        updateState();
    }
}
