package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

/** A RelativeLayout that a see-through white covers while it is pressed or selected. */
public class KGPressedWhiteTransReLayout extends RelativeLayout implements SkinAware {

    public KGPressedWhiteTransReLayout(Context context) {
        super(context);
    }

    public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PressedOverlay.draw(this, canvas, PressedOverlay.WHITE);
    }

    @Override
    public void updateSkin() {
        invalidate();
    }
}
