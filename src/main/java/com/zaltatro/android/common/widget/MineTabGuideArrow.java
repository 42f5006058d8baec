package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small arrow beside a guide or hint label: a filled triangle in one colour. In the hint mode
 * it points right, towards what the label leads to; in the guide mode it points down, at the item
 * the guide is about.
 */
public class MineTabGuideArrow extends View {

    /** Points down, under a guide bubble. */
    public static final int ARROW_MODE_GUIDE = 0;
    /** Points right, after a hint text. */
    public static final int ARROW_MODE_HINT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int arrowMode = ARROW_MODE_GUIDE;

    public MineTabGuideArrow(Context context) {
        this(context, null);
    }

    public MineTabGuideArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineTabGuideArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setArrowMode(int mode) {
        if (arrowMode != mode) {
            arrowMode = mode;
            invalidate();
        }
    }

    public int getArrowMode() {
        return arrowMode;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        path.reset();
        if (arrowMode == ARROW_MODE_HINT) {
            path.moveTo(left, top);
            path.lineTo(right, (top + bottom) / 2f);
            path.lineTo(left, bottom);
        } else {
            path.moveTo(left, top);
            path.lineTo(right, top);
            path.lineTo((left + right) / 2f, bottom);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
