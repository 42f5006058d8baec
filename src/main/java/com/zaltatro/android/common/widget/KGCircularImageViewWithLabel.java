package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round avatar with a ring around it: the ring is drawn while the label is shown and has a
 * width (setRingWidth, in pixels); setmIsShowCircle(false) shows the picture whole.
 */
public class KGCircularImageViewWithLabel extends KGCircularImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showLabel = true;
    private int ringWidth;

    public KGCircularImageViewWithLabel(Context context) {
        this(context, null);
    }

    public KGCircularImageViewWithLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGCircularImageViewWithLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
    }

    public void setIsShowLabel(boolean showLabel) {
        if (this.showLabel != showLabel) {
            this.showLabel = showLabel;
            invalidate();
        }
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = Math.max(0, ringWidth);
        ringPaint.setStrokeWidth(this.ringWidth);
        invalidate();
    }

    public void setmIsShowCircle(boolean showCircle) {
        setRound(showCircle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLabel && ringWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
        }
    }
}
