package com.zaltatro.common.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * The app's rounded button. Its look comes from a style number or from an {@link AbsButtonState};
 * it dims while pressed or disabled.
 */
public class KGCommonButton extends Button {

    /** Filled with the accent colour. */
    public static final int STYLE_FILLED = 1;
    /** Outlined in the accent colour. */
    public static final int STYLE_OUTLINE = 2;
    /** Outlined in grey, for a done or inactive state. */
    public static final int STYLE_MUTED = 11;

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_SMALL = 5;

    static final int ACCENT = 0xFFCB1ECB;
    static final int MUTED = 0xFF797979;

    private AbsButtonState buttonState;
    private int style = STYLE_FILLED;

    public KGCommonButton(Context context) {
        this(context, null);
    }

    public KGCommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGCommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        updateSkin();
    }

    public void setButtonState(AbsButtonState state) {
        buttonState = state;
        updateSkin();
    }

    public AbsButtonState getButtonState() {
        return buttonState;
    }

    public void setStyle(int style) {
        this.style = style;
        buttonState = null;
        updateSkin();
    }

    public int getStyle() {
        return style;
    }

    /** 0: the normal height and text, 5: a small one. */
    public void setSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size == SIZE_SMALL ? 12 : 15);
        int v = dp(size == SIZE_SMALL ? 3 : 8);
        int h = dp(size == SIZE_SMALL ? 10 : 16);
        setPadding(h, v, h, v);
    }

    /** Draws the look again, after the state, the style or the skin changed. */
    public void updateSkin() {
        if (buttonState != null) {
            buttonState.applyTo(this);
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(45));
        if (style == STYLE_OUTLINE || style == STYLE_MUTED) {
            int color = style == STYLE_MUTED ? MUTED : ACCENT;
            bg.setColor(Color.TRANSPARENT);
            bg.setStroke(dp(1), color);
            setTextColor(color);
        } else {
            bg.setColor(ACCENT);
            setTextColor(Color.WHITE);
        }
        setBackground(bg);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        float alpha = !isEnabled() ? 0.3f : isPressed() ? 0.6f : 1f;
        Drawable bg = getBackground();
        if (bg != null) {
            bg.setAlpha((int) (alpha * 255));
        }
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
