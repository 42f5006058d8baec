/*
 * Implements a horizontal slider that is centered on a middle value. It draws a track with end
 * dots and a center marker, a gradient fill from the center to the thumb, and a thumb bitmap. A
 * drag that starts inside a vertical band around the track moves thumbX. updateValueFromX turns
 * that position into value, and the value-changed listener fires on each new value. On release,
 * the selected listener fires if the value differs from the last one released or set. setValue
 * goes the other way: updateThumbForValue places the thumb without notifying either listener.
 * Optional chevrons around the thumb pulse through an animator on the arrowDistance property and
 * stop on the first touch.
 */
package com.zaltatro.android.app.eq.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.eq.util.EqFlags;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class GuzhengChord extends View {
    /**
     * This is null while the thumb sits at the center. It is rebuilt by updateGradient each time
     * thumbX changes.
     */
    private Shader gradient;

    private int textSize;
    private int markerWidth;
    private int markerHeight;
    private int circleRadius;
    private int barHeight;
    private int pointerRadius;
    private int pointerOverlap;
    private int pointerOffset;
    private int pointerWidth;
    private int pointerHeight;
    private int touchHeight;
    private int trackPadding;
    private Paint paint;
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;
    private int textColor;

    /**
     * The default range is -100..100, so the middle value is 0. The position math below scales the
     * right half by maxValue and the left half by minValue.
     */
    private int maxValue = 100;
    private int minValue = -100;
    private int value;
    /**
     * This holds the last value sent to the value-changed listener. lastReleasedValue holds the
     * last value sent to the selected listener or given to setValue.
     */
    private int notifiedValue;
    private int lastReleasedValue;

    private boolean dragging;

    private Rect thumbRect;
    private Path pointerPath;

    /**
     * The thumb's x position in view pixels. It is always kept between trackPadding/2 and width -
     * trackPadding/2 while dragging.
     */
    private int thumbX;
    private Bitmap thumb;
    private boolean arrowsAnimating;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowDistance;
    private ObjectAnimator arrowAnimator;

    private OnValueChangedListener valueChangedListener;
    private OnSelectedListener selectedListener;

    public interface OnValueChangedListener {
        void onValueChanged(int distance);
    }

    public interface OnSelectedListener {
        void onSelected(int distance);
    }

    public GuzhengChord(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuzhengChord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barHeight = DisplayUtils.dip2px(3.0F);
        primaryColor = getResources().getColor(R.color.a5i);
        secondaryColor = getResources().getColor(R.color.a5m);
        accentColor = Color.parseColor("#ff4a52");
        textColor = getResources().getColor(R.color.az);
        circleRadius = DisplayUtils.dip2px(4.0F); // radius
        markerWidth = DisplayUtils.dip2px(3.0F);
        markerHeight = DisplayUtils.dip2px(9.0F);
        // Half of this is how far each track end sits from the view edge. It is also the thumb's
        // width, and half of it is the thumb's half-width.
        trackPadding = DisplayUtils.dip2px(33.0F); // distance from edge
        touchHeight = DisplayUtils.dip2px(35.0F);

        thumbRect = new Rect();

        pointerRadius = DisplayUtils.dip2px(17.0F); // radius
        pointerWidth = DisplayUtils.dip2px(10.0F);
        pointerHeight = DisplayUtils.dip2px(5.0F);
        pointerOverlap = DisplayUtils.dip2px(1.0F);
        textSize = DisplayUtils.dip2px(15.0F);
        pointerOffset = DisplayUtils.dip2px(50.0F);
        pointerPath = new Path();

        arrowWidth = DisplayUtils.dip2px(17.0F);
        arrowHeight = DisplayUtils.dip2px(20.0F);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);

        value = 0;

        // The width is still 0 here, so thumbX comes out 0. onSizeChanged places it again once the
        // view has a size.
        updateThumbForValue(value);
    }

    /**
     * The arguments are in max-then-min order. The thumb does not move until the next setValue or
     * size change.
     */
    public void setRange(int maxValue, int minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    /**
     * Both trackers are reset to the new value. No listener fires now, and a later drag or release
     * notifies only when the value differs from this one.
     */
    public void setValue(int value) {
        this.value = value;
        // Don't notify here
        notifiedValue = this.value;
        lastReleasedValue = this.value;
        updateThumbForValue(this.value);
        invalidate();
    }

    public void setArrowAnimating(boolean arrowsAnimating) {
        this.arrowsAnimating = arrowsAnimating;
        if (this.arrowsAnimating) {
            // The animator sets arrowDistance through getArrowDistance/setArrowDistance by
            // property name. It goes from 45dp to 40dp and back, 1 s each way, forever. Each call
            // with true creates and starts a new animator.
            arrowAnimator = ObjectAnimator.ofInt(this, "arrowDistance", DisplayUtils.dip2px(45.0F), DisplayUtils.dip2px(40.0F));
            arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            arrowAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            arrowAnimator.setDuration(1000);
            arrowAnimator.start();
        } else {
            if (arrowAnimator != null) {
                arrowAnimator.cancel();
                invalidate();
                arrowAnimator = null;
            }

            // Turning the arrows off also clears this EqFlags bit if it is set.
            if (EqFlags.isFlagSet(134217728)) {
                EqFlags.clearFlag(134217728);
            }
        }
    }

    public void setThumb(Bitmap b) {
        this.thumb = b;
        invalidate();
    }

    public int getArrowDistance() {
        return arrowDistance;
    }

    /**
     * This is called on every animation frame, so it invalidates to redraw the chevrons.
     */
    public void setArrowDistance(int arrowDistance) {
        this.arrowDistance = arrowDistance;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int xCenter = w/2;
        int yCenter = h/2;

        if (thumbX == xCenter) {
            gradient = null;
        } else if (thumbX > xCenter) {
            gradient = new LinearGradient(xCenter, yCenter, thumbX, yCenter, primaryColor,
                    accentColor, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(thumbX, yCenter, xCenter, yCenter, accentColor,
                    primaryColor, Shader.TileMode.CLAMP);
        }

        // This recomputes thumbX, thumbRect and the gradient for the new width from the current
        // value.
        updateThumbForValue(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int yCenter = getHeight() / 2;
        int xCenter = getWidth() / 2;

        // The paint is shared across every draw step, so each step sets its own colour and shader.
        // Clearing the shader here draws the track in flat primaryColor.
        paint.setShader(null);
        paint.setColor(primaryColor);
        canvas.drawRect(trackPadding / 2, yCenter - barHeight / 2,
                getWidth() - trackPadding/2, yCenter + barHeight/2, paint);

        canvas.drawCircle(trackPadding / 2, yCenter, circleRadius, paint);
        canvas.drawCircle(getWidth() - trackPadding/2, yCenter, circleRadius, paint);

        canvas.drawRect(xCenter - markerWidth/2, yCenter - markerHeight/2,
                xCenter + markerWidth/2, yCenter + markerHeight/2, paint);

        // The bubble shows only while dragging. A circle is raised pointerOffset above the track,
        // and a downward triangle points at the thumb.
        if (dragging) {
            canvas.drawCircle(thumbX, yCenter - pointerOffset, pointerRadius, paint);

            // This is the triangle's tip. The base is pointerHeight higher and sits pointerOverlap
            // inside the circle's bottom, which leaves no gap.
            int pointerYOffset = yCenter  - pointerOffset + pointerRadius + pointerHeight - pointerOverlap;

            pointerPath.reset();
            pointerPath.moveTo(thumbX, pointerYOffset);
            pointerPath.lineTo(thumbX - pointerWidth/2, pointerYOffset - pointerHeight);
            pointerPath.lineTo(thumbX + pointerWidth/2, pointerYOffset - pointerHeight);
            pointerPath.close();
            canvas.drawPath(pointerPath, paint);

            // The bubble shows the magnitude only, so -30 and 30 both read "30".
            String text = String.valueOf(Math.abs(value));
            float textW = paint.measureText(text);

            paint.setColor(textColor);
            // The text is centered horizontally by its measured width. It is centered vertically
            // on the bubble by offsetting the baseline by textSize/2.
            canvas.drawText(text, thumbX - textW/2, yCenter - pointerOffset + textSize/2, paint);
        }

        // Each drawLines call draws one chevron on each side of the thumb, pointing away from it,
        // at arrowDistance. The second call draws the same shape arrowWidth/2 closer to the thumb,
        // in secondaryColor.
        if (arrowsAnimating) {
            paint.setColor(primaryColor);
            // <
            canvas.drawLines(new float[] {
                            thumbX - arrowDistance, yCenter,
                            thumbX - arrowDistance + arrowWidth/2, yCenter - arrowHeight/2,
                            thumbX - arrowDistance, yCenter,
                            thumbX - arrowDistance + arrowWidth/2, yCenter + arrowHeight/2,
                            thumbX + arrowDistance, yCenter,
                            thumbX + arrowDistance - arrowWidth/2, yCenter - arrowHeight/2,
                            thumbX + arrowDistance, yCenter,
                            thumbX + arrowDistance - arrowWidth/2, yCenter + arrowHeight/2
                    },
                    paint);

            paint.setColor(secondaryColor);
            // >
            canvas.drawLines(new float[] {
                            thumbX - arrowDistance + arrowWidth/2, yCenter,
                            thumbX - arrowDistance + arrowWidth, yCenter - arrowHeight/2,
                            thumbX - arrowDistance + arrowWidth/2, yCenter,
                            thumbX - arrowDistance + arrowWidth, yCenter + arrowHeight/2,
                            thumbX + arrowDistance - arrowWidth/2, yCenter,
                            thumbX + arrowDistance - arrowWidth, yCenter - arrowHeight/2,
                            thumbX + arrowDistance - arrowWidth/2, yCenter,
                            thumbX + arrowDistance - arrowWidth, yCenter + arrowHeight/2
                    },
                    paint);
        }

        // The fill runs only between the center and the thumb, so nothing is drawn when the thumb
        // is at the center and gradient is null.
        if (thumbX > xCenter) {
            paint.setShader(gradient);
            canvas.drawRect(xCenter, yCenter - barHeight / 2, thumbX, yCenter + barHeight / 2, paint);
        } else if (thumbX < xCenter) {
            paint.setShader(gradient);
            canvas.drawRect(thumbX, yCenter - barHeight / 2, xCenter, yCenter + barHeight / 2, paint);
        }

        // The thumb bitmap is stretched into thumbRect, which is trackPadding wide and touchHeight
        // tall.
        canvas.drawBitmap(thumb, null, thumbRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int xPos = (int)event.getX();
        int yPos = (int)event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the band of touchHeight around the vertical center goes to the
                // base view, and no drag starts.
                if (yPos < getHeight()/2 - touchHeight/2 || yPos > getHeight()/2 + touchHeight/2) {
                    return super.onTouchEvent(event);
                }

                // This keeps parents from taking over the gesture, so a horizontal drag is not
                // stolen by a scrolling container.
                getParent().requestDisallowInterceptTouchEvent(true);

                dragging = true;

                if (arrowsAnimating) {
                    setArrowAnimating(false);
                }

                // The thumb jumps straight to the touch point on the press.
                setDistance(xPos);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }

                dragging = false;
                // The listener fires only when the released value differs from the last release or
                // setValue. Dropping the thumb back where it was notifies nothing.
                if (selectedListener != null && lastReleasedValue != value) {
                    selectedListener.onSelected(value);
                    lastReleasedValue = value;
                }

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setDistance(xPos);
                } else {
                    return super.onTouchEvent(event);
                }
                break;
        }

        // Returning true for handled events keeps the following MOVE and UP events coming to this
        // view.
        return true;
    }

    /**
     * This maps a position to a value with each half of the track scaled separately. With the
     * default range, width 400 and trackPadding 100, the center is 200 and each half spans 150 px.
     * x=275 gives 75/150*100 = 50, and x=125 gives 75/150*-100 = -50. Casting truncates toward
     * zero.
     */
    private void updateValueFromX(int xPos) {
        int xCenter = getWidth() / 2;

        if (xPos == xCenter) {
            value = (maxValue - minValue) / 2 + minValue;
        } else if (xPos > xCenter) {
            value = (int)((xPos-xCenter) * 1.0f/(xCenter - trackPadding/2) * maxValue);
        } else {
            value = (int)((xCenter-xPos) * 1.0f/(xCenter - trackPadding/2) * minValue);
        }
    }

    /**
     * This is the inverse of updateValueFromX. With the same numbers, value 50 gives 200 +
     * 150*(50/100) = 275, and -50 gives 200 - 150*(50/100) = 125. The divisor is half the range.
     */
    private void updateThumbForValue(int value) {
        int thumbPos;
        int middle = (maxValue - minValue)/2 + minValue;
        int yCenter = getHeight() / 2;

        if (value == middle) {
            thumbPos = getWidth()/2;
        } else if (value > middle) {
            thumbPos = (int)(getWidth()/2 + (getWidth()/2 - trackPadding/2) * (value * 1.0f / ((maxValue - minValue) / 2)));
        } else {
            thumbPos = (int)(getWidth()/2 - (getWidth()/2 - trackPadding/2) * Math.abs(value) * 1.0f / ((maxValue - minValue) / 2));
        }

        this.thumbX = thumbPos;

        updateGradient(thumbX);

        thumbRect.set(thumbX - trackPadding/2, yCenter - touchHeight/2,
                thumbX + trackPadding/2, yCenter + touchHeight/2);
    }

    private void setDistance(int xPos) {
        // The touch x is clamped to the track ends, so the value never passes the track's ends.
        if (xPos < trackPadding / 2) {
            xPos = trackPadding / 2;
        } else if (xPos > getWidth() - trackPadding/2) {
            xPos = getWidth() - trackPadding/2;
        }

        updateGradient(xPos);
        this.thumbX = xPos;
        int yCenter = getHeight() / 2;

        thumbRect.set(thumbX - trackPadding/2, yCenter - touchHeight/2,
                thumbX + trackPadding/2, yCenter + touchHeight/2);

        updateValueFromX(thumbX);

        // Sub-pixel moves that keep the same integer value do not call the listener again.
        if (valueChangedListener != null && notifiedValue != value) {
            valueChangedListener.onValueChanged(value);
            // Update notified value
            notifiedValue = value;
        }

        invalidate();
    }

    /**
     * The colour goes from primaryColor at the center to accentColor at xPos, whichever side xPos
     * is on. At the exact center no fill is drawn, so no shader is kept.
     */
    private void updateGradient(int xPos) {
        int yCenter = getHeight() / 2;
        int xCenter = getWidth() / 2;

        if (xPos == xCenter) {
            gradient = null;
        } else if (xPos > xCenter) {
            gradient = new LinearGradient(xCenter, yCenter, xPos, yCenter, primaryColor,
                    accentColor, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(xPos, yCenter, xCenter, yCenter, accentColor,
                    primaryColor, Shader.TileMode.CLAMP);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }
}
