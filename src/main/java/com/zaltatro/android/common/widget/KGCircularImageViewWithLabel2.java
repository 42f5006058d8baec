package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.common.widget.CircleImageView;

/**
 * A round avatar (with the ring of {@link CircleImageView}) that can carry a label: a round mark of
 * labelSize pixels at its lower right corner, drawn while the label is shown.
 */
public class KGCircularImageViewWithLabel2 extends CircleImageView {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showLabel;
    private int labelSize;

    public KGCircularImageViewWithLabel2(Context context) {
        this(context, null);
    }

    public KGCircularImageViewWithLabel2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGCircularImageViewWithLabel2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
    }

    public void setIsShowLabel(boolean showLabel) {
        if (this.showLabel != showLabel) {
            this.showLabel = showLabel;
            invalidate();
        }
    }

    /** The label's size in pixels. */
    public void setLabelSize(int labelSize) {
        this.labelSize = Math.max(0, labelSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLabel && labelSize > 0 && getWidth() > 0 && getHeight() > 0) {
            float radius = labelSize / 2f;
            canvas.drawCircle(getWidth() - radius, getHeight() - radius, radius, labelPaint);
        }
    }
}
