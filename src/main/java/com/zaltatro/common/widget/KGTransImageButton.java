package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that turns see-through while pressed.
 */
public class KGTransImageButton extends ImageButton {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    private boolean enableTrans = true;

    public KGTransImageButton(Context context) {
        super(context);
    }

    public KGTransImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** false: the button keeps its alpha whatever its state. */
    public void setCanAlpha(boolean canAlpha) {
        enableTrans = canAlpha;
        if (!canAlpha) {
            setAlpha(normalAlpha);
        }
    }

    /** The alpha the button takes while pressed. */
    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (enableTrans) {
            setAlpha(isPressed() ? pressedAlpha : normalAlpha);
        }
    }
}
