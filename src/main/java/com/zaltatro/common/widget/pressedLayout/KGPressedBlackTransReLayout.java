package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

/** A RelativeLayout that a see-through black covers while it is pressed or selected. */
public class KGPressedBlackTransReLayout extends RelativeLayout implements SkinAware {

    public KGPressedBlackTransReLayout(Context context) {
        super(context);
    }

    public KGPressedBlackTransReLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedBlackTransReLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        PressedOverlay.draw(this, canvas, PressedOverlay.BLACK);
    }

    @Override
    public void updateSkin() {
        invalidate();
    }
}
