package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture with rounded corners.
 */
public class KGImageViewRoundAngle extends ImageView {
    private static final float CORNER_DP = 6f;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public KGImageViewRoundAngle(Context context) {
        super(context);
    }

    public KGImageViewRoundAngle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGImageViewRoundAngle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float radius = CORNER_DP * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
