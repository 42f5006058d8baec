/*
 * A filter chip TextView whose look follows its drawable state. Pressed, selected or focused shows
 * a pill in pressedBgColor with pressedTextColor; other states drop the background and use the
 * skin's secondary text color. The pressed text color, and the pressed fill outside bold-line
 * skins, come from the fixed color resource ag rather than from the skin. updateSkin reloads the
 * colors and reapplies the look, and size changes call it so the radius tracks the height.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinAttrsVipFilterCornerTextView extends TextView implements SkinAware {
    public SkinAttrsVipFilterCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinAttrsVipFilterCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshSkin();
    }

    private void initColors() {
        loadColors();
    }

    private void refreshSkin() {
        updateSkin();
    }

    private Drawable createPressedBackground() {
        // Half the measured height makes the ends fully round; the drawable is installed here as
        // well as returned.
        float radius = (float)getMeasuredHeight() / 2;
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(radius);

        normal.setColor(pressedBgColor);
        setBackgroundDrawable(normal);
        return normal;
    }

    /**
     * Cached by loadColors and read by updateTextState on every state change.
     */
    private int secondaryTextColor;
    private int pressedBgColor;
    private int pressedTextColor;

    private void loadColors() {
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // Bold-line skins take the fill from the skin. Other skins pass the ag resource color
        // through SkinColorUtils.adjustColor with 0.04, so this fill stays the same when the skin
        // changes.
        if (SkinUtils.isBoldLineSkin()) {
            pressedBgColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        } else {
            pressedBgColor = SkinColorUtils.adjustColor(getResources().getColor(R.color.ag), 0.04f);
        }
        // The pressed text color is the fixed resource whatever the skin.
        pressedTextColor = getResources().getColor(R.color.ag);
    }

    @Override
    protected void drawableStateChanged() {
        // Runs on each press, selection or focus change, swapping the background and the text
        // color together.
        super.drawableStateChanged();
        updateTextState();
    }

    private void updateTextState() {
        if (isPressed() || isSelected() || isFocused()) {
            createPressedBackground();
            setTextColor(pressedTextColor);
        } else {
            // Removes the background entirely instead of drawing a transparent one.
            setBackgroundDrawable(null);
            setTextColor(secondaryTextColor);
        }
    }

    @Override
    public void updateSkin() {
        // Reloading first makes the look reapplied next pick up the new skin's secondary text
        // color and bold-line setting.
        loadColors();
        updateTextState();
    }
}
