package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.text.SkinColorTextView;

/**
 * A text button whose colour follows the skin once a colour type is chosen, and that can turn
 * see-through while pressed, selected or focused.
 */
public class SkinTextViewBtn extends SkinColorTextView {
    /** The opacity while pressed, selected or focused. */
    private static final float PRESSED_ALPHA = 0.3f;

    private boolean canAlpha;

    public SkinTextViewBtn(Context context) {
        this(context, null);
    }

    public SkinTextViewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinTextViewBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the button turns see-through while pressed, selected or focused. */
    public void setCanAlpha(boolean canAlpha) {
        if (this.canAlpha && !canAlpha) {
            setAlpha(1f);
        }
        this.canAlpha = canAlpha;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (canAlpha) {
            setAlpha(isPressed() || isSelected() || isFocused() ? PRESSED_ALPHA : 1f);
        }
    }
}
