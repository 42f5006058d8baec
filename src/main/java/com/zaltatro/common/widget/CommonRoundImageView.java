package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture cut to a circle. setIsRoundImage(false) shows it whole, for
 * pictures that a loader has shaped already.
 */
public class CommonRoundImageView extends ImageView {

    private final Path clip = new Path();
    private boolean round = true;

    public CommonRoundImageView(Context context) {
        super(context);
    }

    public CommonRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsRoundImage(boolean round) {
        if (this.round != round) {
            this.round = round;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!round || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
