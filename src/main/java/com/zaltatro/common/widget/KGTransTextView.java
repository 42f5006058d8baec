package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that turns see-through while pressed.
 */
public class KGTransTextView extends TextView {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    private boolean enableTrans = true;

    public KGTransTextView(Context context) {
        super(context);
    }

    public KGTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalAlpha(float alpha) {
        normalAlpha = alpha;
        refreshDrawableState();
    }

    public void setPressedAlpha(float alpha) {
        pressedAlpha = alpha;
        refreshDrawableState();
    }

    /** false: the view keeps its alpha whatever its state. */
    public void setEnableTrans(boolean enable) {
        enableTrans = enable;
        if (!enable) {
            setAlpha(normalAlpha);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (enableTrans) {
            setAlpha(isPressed() ? pressedAlpha : normalAlpha);
        }
    }
}
