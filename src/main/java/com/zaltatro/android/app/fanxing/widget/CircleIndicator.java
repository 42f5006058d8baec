/*
 * Draws a row of dots for a pager, one dot per entry of circleStates: entries equal to 1 use the
 * active paint and all others the inactive one. The constructor reads spacing, gravity and an
 * optional elongation. onMeasure fixes the dot radius from the available height. onDraw places the
 * row by gravity and draws an active dot as a pill, elongation pixels wider, that pushes the later
 * dots right. selectItem or setCirclePoints supply the states and trigger a redraw.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.android.remix.ResourceIds;

public class CircleIndicator extends View {

    private static final int[] GRAVITY_ATTRS = new int[]{android.R.attr.gravity};
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gravity;
    private float radius;
    /**
     * Extra width of the active dot in pixels; at 0, every dot is a plain circle.
     */
    private float elongation;
    private int spacing;
    private int[] circleStates;
    private RectF rect = new RectF();

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        activePaint.setColor(0xff00a35f);
        inactivePaint.setColor(0xfff5f5f5);
        final TypedArray array = context.obtainStyledAttributes(attrs, GRAVITY_ATTRS);
        // Only the gravity attribute is requested, so it sits at index 0; when it is not set, the
        // dots are centred both ways.
        gravity = array.getInt(0, Gravity.CENTER);
        array.recycle();
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircleIndicator);
        // The styleable value replaces the 10dp set above; when it is absent, the fallback 10 is
        // used as pixels.
        spacing = (int) styledAttributes.getDimension(0, 10);
        elongation = styledAttributes.getDimension(1, 0);
        styledAttributes.recycle();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Sets the inactive dot colour.
     */
    public void setFillColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the active dot colour.
     */
    public void setStrokeColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    /**
     * Overwritten at the next measure, which derives the radius from the height.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height;
        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, the view asks for one dot diameter plus padding: radius 6
            // with paddings of 2 and 2 gives 16.
            height = (int) (2 * radius + getPaddingTop() + getPaddingBottom());
        }
        // Integer division sets the radius to half the inner height: height 17 with paddings of 2
        // and 2 gives 13 / 2 = 6.
        radius = (height - getPaddingTop() - getPaddingBottom()) / 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int[] circleStates = this.circleStates;
        int offset, firstItemX, firstItemY;

        if (circleStates == null || circleStates.length == 0) {
            return;
        }
        offset = circleStates.length;
        // The row width is all the diameters plus the elongation plus the gaps: 3 dots of radius
        // 6, spacing 10 and elongation 0 give 36 + 20 = 56.
        int totalLength = (int) (2 * radius * offset + elongation + spacing * (offset - 1));
        final int alignHorizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (alignHorizontal) {
            case Gravity.CENTER_HORIZONTAL:
                // Centring uses the whole width and ignores padding: width 100 and length 56 give
                // 50 - 28 + 6 = 28, and the next centres fall at 50 and 72.
                firstItemX = (int) (getWidth() / 2 - totalLength / 2 + radius);
                break;
            case Gravity.RIGHT:
                firstItemX = (int) (getWidth() - totalLength - getPaddingRight() + radius);
                break;
            default:
                firstItemX = (int) radius + getPaddingLeft();
                break;
        }
        Paint paint;
        int state;
        final int alignVertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Vertical placement does not subtract padding.
        switch (alignVertical) {
            case Gravity.CENTER_VERTICAL:
                firstItemY = getHeight() / 2;
                break;
            case Gravity.BOTTOM:
                firstItemY = (int) (getHeight() - radius);
                break;
            default:
                firstItemY = (int) radius;
                break;
        }
        for (int i = 0; i < offset; i++) {
            state = circleStates[i];
            // Any state other than 1 is drawn as inactive.
            paint = (state == 1) ? activePaint : inactivePaint;
            if (state == 1 && elongation > 0) {
                rect.left = firstItemX - radius;
                rect.top = firstItemY - radius;
                rect.right = firstItemX + elongation + radius;
                rect.bottom = firstItemY + radius;
                canvas.drawRoundRect(rect, radius, radius, paint);
                // The pill spans from this centre to this centre plus elongation, so every later
                // dot shifts right by the elongation.
                firstItemX += elongation;
            } else {
                canvas.drawCircle(firstItemX, firstItemY, radius, paint);
            }
            firstItemX += radius * 2 + spacing;
        }
    }

    public void selectItem(int count, int target) {
        int[] selc = new int[count];
        for (int i = 0; i < count; i++) {
            // A target outside 0 to count - 1 leaves every dot inactive; count 0 makes an empty
            // array, which onDraw skips.
            selc[i] = (i == target) ? 1 : 0;
        }
        this.circleStates = selc;
        invalidate();
    }

    public void setCirclePoints(int[] points) {
        // The caller's array is stored as is, so later changes to it show at the next draw.
        this.circleStates = points;
        invalidate();
    }
}
