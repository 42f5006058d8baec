/*
 * Draws a ring that is stroked with a two-colour linear gradient on top of the circular image that
 * the base view draws. The constructor reads the start and end colours, the stroke width and the
 * angle from styled attributes. The angle is normalized into 0..359 and must be a multiple of 45,
 * and updateOrientation turns it into a GradientDrawable orientation. updateGradient builds the
 * shader from that orientation and the current bounds, and it runs on every size change and angle
 * change. onDraw strokes the ring only when the stroke width is positive.
 */
package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.widget.CircleImageView;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @description 渐变圆形控件
 */
public class GradientCircleImage extends CircleImageView {

    private int startColor;
    private int endColor;
    private int angle;
    private Paint paint;
    private float strokeWidth;
    /**
     * updateGradient switches on this field, so it must be set before the first size change. init
     * sets it, and each normalized multiple of 45 (0 to 315) matches one case in
     * updateOrientation.
     */
    private GradientDrawable.Orientation orientation;

    public GradientCircleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientCircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The reads below use indexes 0 (start colour), 1 (end colour), 2 (angle) and 3 (stroke
        // width). Both colours fall back to white.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.GradientCircleImage,
                defStyleAttr, 0);

        try
        {
            startColor = a.getColor(0, Color.WHITE);
            endColor = a.getColor(1, Color.WHITE);
            strokeWidth = a.getDimension(3, 0);
            // The value is read as a float and truncated. For example, 44.9 becomes 44 and then
            // fails the multiple-of-45 check.
            angle = (int) a.getFloat(2, 0);
            // This maps any integer into 0..359. For example, -45 gives -45 % 360 = -45, then +360
            // = 315, then % 360 = 315. 405 gives 45.
            angle = ((angle % 360) + 360) % 360;
            if (angle % 45 != 0)
                throw new XmlPullParserException(
                        a.getPositionDescription() + "<GradientCircleImage> tag requires 'angle' attribute to "
                                + "be a multiple of 45");

            updateOrientation();
        } catch (XmlPullParserException ex)
        {
            // The checked exception is rethrown unchecked with an empty stack trace. The finally
            // block still recycles the typed array.
            RuntimeException exception = new RuntimeException(ex);
            exception.setStackTrace(new StackTraceElement[]{});
            throw exception;
        } finally
        {
            a.recycle();
        }

        // The paint is created only after the attributes are read, because it needs strokeWidth.
        // It gets no shader until the first onSizeChanged.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The shader end points depend on the view's bounds, so the gradient is rebuilt whenever
        // the size changes.
        updateGradient();
    }

    /**
     * The start colour sits at (x0, y0) and the end colour at (x1, y1). Points come from
     * getLeft/getTop/getRight/getBottom, the bounds in the parent, shifted to local coordinates.
     */
    private void updateGradient() {
        float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        LinearGradient gradient;

        switch (orientation) {
            case TOP_BOTTOM:
                x0 = getLeft();
                y0 = getTop();
                x1 = getLeft();
                y1 = getBottom();
                break;
            case BOTTOM_TOP:
                x0 = getLeft();
                y0 = getBottom();
                x1 = getLeft();
                y1 = getTop();
                break;
            case LEFT_RIGHT:
                x0 = getLeft();
                y0 = getTop();
                x1 = getRight();
                y1 = getTop();
                break;
            case RIGHT_LEFT:
                x0 = getRight();
                y0 = getTop();
                x1 = getLeft();
                y1 = getTop();
                break;
            case TL_BR:
                x0 = getLeft();
                y0 = getTop();
                x1 = getRight();
                y1 = getBottom();
                break;
            case BR_TL:
                x0 = getRight();
                y0 = getBottom();
                x1 = getLeft();
                y1 = getTop();
                break;
            case TR_BL:
                x0 = getRight();
                y0 = getTop();
                x1 = getLeft();
                y1 = getBottom();
                break;
            case BL_TR:
                x0 = getLeft();
                y0 = getBottom();
                x1 = getRight();
                y1 = getTop();
                break;
        }

        // Subtracting getLeft/getTop moves the end points into the view's own coordinates. For
        // example, with TL_BR on a view at left 100, top 50, sized 80x80, the gradient runs from
        // (0,0) to (80,80).
        gradient = new LinearGradient(x0 - getLeft(), y0 - getTop(), x1 - getLeft(), y1 - getTop(),
                startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (strokeWidth > 0) {
            // A stroke is centered on its path, so taking the stroke width off the diameter keeps
            // the ring inside the view. For example, at 100x80 with a stroke of 4, the radius is
            // min(38, 48) = 38, and the outer edge sits at 40.
            float radius = Math.min((getHeight() - strokeWidth) / 2,
                    (getWidth() - strokeWidth) / 2);
            canvas.drawCircle(getWidth()/2.0F, getHeight()/2.0F, radius, paint);
        }
    }

    public void setGradientAngle(int angle) {
        // This uses the same normalization and multiple-of-45 rule as init, but throws
        // IllegalArgumentException. The gradient is rebuilt right away from the current bounds.
        angle = ((angle % 360) + 360) % 360;
        if (angle % 45 != 0) {
            throw new IllegalArgumentException("angle must be a multiple of 45");
        }
        this.angle = angle;
        updateOrientation();
        updateGradient();
        invalidate();
    }

    /**
     * The gradient is not rebuilt here. A width of 0 or less turns the ring off in onDraw.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        this.paint.setStrokeWidth(this.strokeWidth);
        invalidate();
    }

    private void updateOrientation() {
        // Angles count counter-clockwise from pointing right. 0 runs left to right, 90 runs bottom
        // to top, 180 runs right to left, and 270 runs top to bottom. Each diagonal lies between
        // its two neighbours.
        switch (angle) {
            case 0:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case 45:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 90:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case 135:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;
            case 180:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 225:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 270:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 315:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
        }
    }
}
