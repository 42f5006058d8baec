package com.zaltatro.common.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with rounded corners, or drawn as an oval; each corner may have its own radius. */
public class RoundedImageView extends ImageView {

    public static final int CORNER_TOP_LEFT = 0;
    public static final int CORNER_TOP_RIGHT = 1;
    public static final int CORNER_BOTTOM_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 3;

    private final float[] radii = new float[4];
    private boolean oval;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth;
    /** Draws the picture as it is, without rounding (an animated GIF that keeps its own frames). */
    private boolean forbidRound;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The same radius (pixels) on every corner. */
    public void setCornerRadius(float radius) {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
        invalidate();
    }

    /** The radius (pixels) of one corner, CORNER_TOP_LEFT to CORNER_BOTTOM_LEFT. */
    public void setCornerRadius(int corner, float radius) {
        radii[corner] = radius;
        invalidate();
    }

    /** The largest corner radius. */
    public float getCornerRadius() {
        float max = 0;
        for (float r : radii) {
            max = Math.max(max, r);
        }
        return max;
    }

    /** With forbid, the picture is drawn as it is, not rounded. */
    public void setForbiddonTransToRoundDrawable(boolean forbid) {
        forbidRound = forbid;
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public boolean isOval() {
        return oval;
    }

    /** The colour of the border drawn along the edge, when it has a width. */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** The width (pixels) of the border; 0 draws none. */
    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (forbidRound) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clip.reset();
        if (oval) {
            clip.addOval(bounds, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, new float[] {radii[0], radii[0], radii[1], radii[1], radii[2], radii[2],
                    radii[3], radii[3]}, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the edge; doubling keeps its full width inside the clip.
            borderPaint.setStrokeWidth(borderWidth * 2);
            save = canvas.save();
            canvas.clipPath(clip);
            canvas.drawPath(clip, borderPaint);
            canvas.restoreToCount(save);
        }
    }
}
