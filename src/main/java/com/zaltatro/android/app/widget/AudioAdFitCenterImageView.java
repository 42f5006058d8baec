package com.zaltatro.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for covers and ad pictures: with a scale above 0 its height is its width times the
 * scale; in matrix mode the picture fills the width and is cut at the bottom; its corners are
 * rounded by the given radii (all alike with setRoundPx) unless rounding is off; and while pressed
 * it shows a light mask unless that is turned off.
 */
public class AudioAdFitCenterImageView extends ImageView {
    private static final int PRESSED_MASK = 0x33000000;

    private float scale;
    private boolean matrixMode;
    private boolean showRound = true;
    private boolean needDrawStateMask = true;
    private float[] radii;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Matrix fitMatrix = new Matrix();

    public AudioAdFitCenterImageView(Context context) {
        super(context);
    }

    public AudioAdFitCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioAdFitCenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The height as a multiple of the width; 0 or less leaves the height to the layout. */
    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    /** Whether the picture is scaled to the view's width through the image matrix, top first. */
    public void setMatrixMode(boolean matrixMode) {
        this.matrixMode = matrixMode;
        if (matrixMode) {
            setScaleType(ScaleType.MATRIX);
            updateMatrix();
        }
        invalidate();
    }

    /** The radii of the four corners, two values (x, y) each, from the top left clockwise. */
    public void setRadiis(float[] radii) {
        this.radii = radii == null ? null : radii.clone();
        invalidate();
    }

    public void setRoundPx(int radius) {
        float r = radius;
        setRadiis(new float[]{r, r, r, r, r, r, r, r});
    }

    public void setShowRound(boolean showRound) {
        this.showRound = showRound;
        invalidate();
    }

    public void setNeedDrawStateMask(boolean needDrawStateMask) {
        this.needDrawStateMask = needDrawStateMask;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scale > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * scale));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean round = showRound && radii != null && radii.length == 8;
        int saved = canvas.save();
        if (round) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        if (needDrawStateMask && isPressed()) {
            canvas.drawColor(PRESSED_MASK);
        }
        canvas.restoreToCount(saved);
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (!matrixMode || drawable == null || viewWidth <= 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float factor = (float) viewWidth / drawable.getIntrinsicWidth();
        fitMatrix.reset();
        fitMatrix.setScale(factor, factor);
        setImageMatrix(fitMatrix);
    }
}
