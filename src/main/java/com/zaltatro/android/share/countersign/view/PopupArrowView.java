/*
 * Draws a filled triangle spanning the view's bounds as an arrow. It points down by default and up
 * when upsideDown is set. The colour and direction come from XML attributes in initAttrs or from
 * the setters, and onDraw builds a new paint and path from them on every draw.
 */
package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.ResourceIds;

public class PopupArrowView extends View {

    private boolean upsideDown = false;
    private int arrowColor = Color.BLACK;

    public PopupArrowView(Context context) {
        super(context);
        initAttrs(null);
    }

    public PopupArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public PopupArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // The background is made transparent even when there are no attributes, so only the
        // triangle shows.
        setBackgroundColor(Color.TRANSPARENT);
        if (attrs == null) {
            return;
        }
        // Index 0 is read as the colour and index 1 as the direction flag, following the order of
        // the styleable array bX. recycle returns the TypedArray once both are read.
        TypedArray array = getResources().obtainAttributes(attrs, ResourceIds.Styleable.bX);
        if (array != null) {
            arrowColor = array.getColor(0, arrowColor);
            upsideDown = array.getBoolean(1, false);
            array.recycle();
        }
    }

    /**
     * Unlike setColor, this does not call invalidate, so the new direction shows on the next draw.
     */
    public void setUpsideDown(boolean upsideDown) {
        this.upsideDown = upsideDown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(arrowColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        Path path = new Path();
        // Example on a 20 by 10 canvas: upside down, the base runs from (0,10) to (20,10) with the
        // tip at (10,0). Otherwise the base runs along the top with the tip at (10,10). The
        // integer halving puts the tip at 10 for a width of 21.
        if (upsideDown) {
            path.moveTo(0, canvas.getHeight());
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(canvas.getWidth() / 2, 0);
        } else {
            path.moveTo(0, 0);
            path.lineTo(canvas.getWidth() / 2, canvas.getHeight());
            path.lineTo(canvas.getWidth(), 0);
        }
        canvas.drawPath(path, mPaint);
    }

    public void setColor(int color){
        this.arrowColor = color;
        //重绘
        invalidate();
    }
}
