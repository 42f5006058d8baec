/*
 * Draws a step marker: a dot centred in the view, with one horizontal line from the left edge to
 * the dot and another from the dot to the right edge. Four Paint objects hold the look. initPaints
 * sets them up, the public setters restyle them, and onSizeChanged caches the geometry that onDraw
 * reads. The setters only change paint state and nothing here triggers a redraw, so a new style
 * appears on the next onDraw.
 */
package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

public class LinePointView extends View {

    /**
     * Both sizes are converted from dp to pixels once, when the view is constructed.
     */
    private int dotRadius = DisplayUtils.dpToPx(2.5f);
    private int strokeWidth = DisplayUtils.dpToPx(1.0f);

    private String activeStrokeColor = "#FFFCCA5B";
    private String activeFillColor = "#FFFFD77D";
    private String inactiveStrokeColor = "#E8EAEE";
    private String inactiveFillColor = "#FFF4F4F4";
    /**
     * The line colours reuse the dot colours. The inactive line matches the inactive fill, and the
     * active line matches the active stroke.
     */
    private String inactiveLineColor = inactiveFillColor;
    private String activeLineColor = activeStrokeColor;
    private String transparentColor = "#00000000";
    private String emptyColor = transparentColor;
    private String blankColor = emptyColor;

    private Paint dotStrokePaint;
    private Paint dotFillPaint;
    private Paint leftLinePaint;
    private Paint rightLinePaint;

    /**
     * Set only in onSizeChanged. Before the first size change they are all 0, so anything drawn
     * sits at the origin.
     */
    private float centerX;
    private float centerY;
    private float startX;
    private float endX;

    public LinePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LinePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Both constructors call this. The left line starts transparent and the right line starts
     * inactive, so a fresh view shows an inactive dot with a line only on its right.
     */
    private void initPaints() {
        dotStrokePaint = new Paint();
        dotStrokePaint.setAntiAlias(true);
        dotFillPaint = new Paint();
        dotFillPaint.setAntiAlias(true);

        leftLinePaint = new Paint();
        rightLinePaint = new Paint();

        setCircleStyle(false);

        leftLinePaint.setStrokeWidth(strokeWidth);
        rightLinePaint.setStrokeWidth(strokeWidth);
        leftLinePaint.setColor(Color.parseColor(transparentColor));
        rightLinePaint.setColor(Color.parseColor(inactiveLineColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画线
        canvas.drawLine(startX, centerY, centerX, centerY, leftLinePaint);
        // The lines are drawn before the dot, so the dot covers the point where they meet at the
        // centre.
        canvas.drawLine(endX, centerY, centerX, centerY, rightLinePaint);

        //画点
        canvas.drawCircle(centerX, centerY, dotRadius, dotFillPaint);
        // The outline is drawn after the fill at the same radius, so it stays visible on top of
        // the filled disc.
        canvas.drawCircle(centerX, centerY, dotRadius, dotStrokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: for a 100 by 20 view, the centre is at (50, 10), the left line runs from 0 to
        // 50 and the right line from 100 back to 50.
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        startX = 0;
        endX = w;
    }

    //圆点的样式
    public void setCircleStyle(boolean active) {
        // The styles are set again on every call, which lets initPaints use this to configure the
        // dot paints for the first time.
        dotStrokePaint.setStrokeWidth(strokeWidth);
        dotStrokePaint.setStyle(Paint.Style.STROKE);
        dotFillPaint.setStrokeWidth(1);
        dotFillPaint.setStyle(Paint.Style.FILL);
        if (active) { //激活的点
            dotStrokePaint.setColor(Color.parseColor(activeStrokeColor));
            dotFillPaint.setColor(Color.parseColor(activeFillColor));
        } else { //未激活的点
            dotStrokePaint.setColor(Color.parseColor(inactiveStrokeColor));
            dotFillPaint.setColor(Color.parseColor(inactiveFillColor));
        }
    }


    //隐藏左侧线
    public void hideLeftLine() {
        // setColor replaces the alpha with the colour's own alpha. So calling setLeftLineStyle
        // after this makes the line visible again. The same holds for the right line.
        leftLinePaint.setAlpha(0);
    }

    //隐藏右侧线
    public void hideRightLine() {
        rightLinePaint.setAlpha(0);
    }

    //设置左侧线的样式
    public void setLeftLineStyle(boolean active) {
        if (active) {
            leftLinePaint.setColor(Color.parseColor(activeLineColor));
        } else {
            leftLinePaint.setColor(Color.parseColor(inactiveLineColor));
        }
    }

    //设置右侧线的样式
    public void setRightLineStyle(boolean active) {
        if (active) {
            rightLinePaint.setColor(Color.parseColor(activeLineColor));
        } else {
            rightLinePaint.setColor(Color.parseColor(inactiveLineColor));
        }
    }
}
