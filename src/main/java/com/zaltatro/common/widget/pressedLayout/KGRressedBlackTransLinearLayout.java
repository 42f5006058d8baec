package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** A LinearLayout that a see-through black covers while it is touched. */
public class KGRressedBlackTransLinearLayout extends AbsPressedLinearLayout {

    public KGRressedBlackTransLinearLayout(Context context) {
        super(context);
    }

    public KGRressedBlackTransLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGRressedBlackTransLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void changeDrawableState() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isTouchState()) {
            canvas.drawColor(PressedOverlay.BLACK);
        }
    }
}
