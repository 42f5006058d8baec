package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns see-through while pressed.
 */
public class KGTransImageView extends ImageView {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    private boolean enableTrans = true;

    public KGTransImageView(Context context) {
        super(context);
    }

    public KGTransImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (enableTrans) {
            setAlpha(isPressed() ? pressedAlpha : normalAlpha);
        }
    }
}
