package com.zaltatro.android.userCenter.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose content is clipped to rounded corners of the given radius (px). */
public class RoundReleativeLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float roundPx;

    public RoundReleativeLayout(Context context) {
        super(context);
    }

    public RoundReleativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundReleativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundPx(float roundPx) {
        this.roundPx = roundPx;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (roundPx <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, roundPx, roundPx, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
