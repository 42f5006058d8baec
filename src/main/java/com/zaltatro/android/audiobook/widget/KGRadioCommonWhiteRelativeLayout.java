/*
 * A RelativeLayout whose background follows its state and the skin. When it can be pressed, it
 * uses the skin widget colour at 40% alpha while pressed, selected, or focused, and is transparent
 * otherwise. When it cannot be pressed, it is transparent. The background is recomputed on state
 * changes, skin updates, and setNormalColor.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGRadioCommonWhiteRelativeLayout extends RelativeLayout implements SkinAware {
    public KGRadioCommonWhiteRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinCommonWhiteText);
        // Defaults to true when the attribute is absent.
        canPress = a.getBoolean(0, true);
        a.recycle();
    }

    public KGRadioCommonWhiteRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private SkinColorType normalColor = SkinColorType.PRIMARY_TEXT;

    private boolean canPress;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateBackground();
    }

    public void setNormalColor(SkinColorType normalColor) {
        this.normalColor = normalColor;
        updateBackground();
    }

    /**
     * Does not refresh the background. The new value takes effect at the next state change or
     * updateSkin.
     */
    public void setIsCanPress(boolean isPress) {
        canPress = isPress;
    }

    /**
     * The setBackgroundColor call that runs last in each branch decides what is drawn.
     */
    private void updateBackground() {
        int bg = SkinManager2.getInstance().getColor(normalColor);
        if (canPress) {
            bg = (isPressed() || isSelected() || isFocused()) ? Color.WHITE : bg;
            setBackgroundColor(bg);

            int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            // Example: the widget colour at 0.40 alpha keeps its RGB with about 40% opacity.
            int selectedBackColor = SkinColorUtils.applyAlpha(color, 0.40f);

            setBackgroundColor((isPressed() || isSelected() || isFocused()) ? selectedBackColor : Color.TRANSPARENT);

        } else {
            setBackgroundColor(bg);

            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void updateSkin() {
        updateBackground();
    }
}
