package com.zaltatro.android.share.dynamic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.widget.CommonRoundImageView;

/**
 * An image view of the share cards that shows its picture cut to a circle; a subclass turns that
 * off in initShowRound, which each constructor calls, and setShowRound switches it later.
 */
public class DynamicShareRoundImageView extends CommonRoundImageView {

    public DynamicShareRoundImageView(Context context) {
        super(context);
        initShowRound();
    }

    public DynamicShareRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShowRound();
    }

    public DynamicShareRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShowRound();
    }

    /** Whether the picture shows as a circle; on by default. */
    protected void initShowRound() {
        setShowRound(true);
    }

    public void setShowRound(boolean showRound) {
        setIsRoundImage(showRound);
    }

    private final Path cornerClip = new Path();
    private final RectF cornerBounds = new RectF();
    private int roundPx;

    /** Shows the picture with corners rounded to this radius, in pixels, instead of as a circle. */
    public void setRoundPx(int roundPx) {
        this.roundPx = roundPx;
        setIsRoundImage(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundPx <= 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        cornerClip.reset();
        cornerBounds.set(0, 0, getWidth(), getHeight());
        cornerClip.addRoundRect(cornerBounds, roundPx, roundPx, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(cornerClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
