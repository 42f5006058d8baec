package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The base of the LinearLayouts that show their own touch feedback: each change of the view's
 * state (pressed, selected, focused) reaches {@link #changeDrawableState()}, where a subclass
 * shows it. setEnable(false) turns the feedback off.
 */
public abstract class AbsPressedLinearLayout extends LinearLayout {
    protected boolean enable = true;

    public AbsPressedLinearLayout(Context context) {
        super(context);
    }

    public AbsPressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns the touch feedback on or off. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        changeDrawableState();
    }

    /** Whether the view shows itself as touched now. */
    protected boolean isTouchState() {
        return enable && (isPressed() || isSelected() || isFocused());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        changeDrawableState();
    }

    /** Shows the view's current state; called on each change of it. */
    public void changeDrawableState() {
    }
}
