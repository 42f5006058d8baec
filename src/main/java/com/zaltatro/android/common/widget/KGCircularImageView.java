package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture cut to a circle. setRound(false) shows it whole, for
 * pictures that a loader has shaped already; setIsTrans(true) gives it a see-through press look.
 */
public class KGCircularImageView extends ImageView {

    private final Path clip = new Path();
    private boolean round = true;
    private boolean pressTranslucent;

    public KGCircularImageView(Context context) {
        super(context);
    }

    public KGCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRound(boolean round) {
        if (this.round != round) {
            this.round = round;
            invalidate();
        }
    }

    /**
     * true: the picture turns half see-through while pressed, the feedback of an item that can be
     * tapped; false (the default): it keeps its look.
     */
    public void setIsTrans(boolean trans) {
        if (pressTranslucent != trans) {
            pressTranslucent = trans;
            refreshDrawableState();
            if (!trans) {
                setAlpha(1f);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressTranslucent) {
            setAlpha(isPressed() ? 0.5f : 1f);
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
