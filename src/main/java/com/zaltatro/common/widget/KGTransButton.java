package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that turns see-through while pressed, and faint in its disabled mode.
 */
public class KGTransButton extends Button {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    private boolean enableTrans = true;

    private boolean disableMode;

    public KGTransButton(Context context) {
        super(context);
    }

    public KGTransButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true: the button looks disabled (faint) but still takes clicks. */
    public void setDisableMode(boolean disableMode) {
        this.disableMode = disableMode;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (enableTrans) {
            setAlpha(disableMode || !isEnabled() ? pressedAlpha : isPressed() ? pressedAlpha : normalAlpha);
        }
    }
}
