package com.zaltatro.android.app.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A guide's dimming layer: the whole view in its background colour except a see-through hollow, a
 * rectangle (with round corners) at hollowX, hollowY of hollowWidth by hollowHeight pixels, that
 * shows what the guide points at.
 */
public class HollowView extends View {

    protected int hollowX;
    protected int hollowY;
    protected int hollowWidth;
    protected int hollowHeight;
    protected int roundCorner;
    private int layerColor = Color.TRANSPARENT;
    private Paint clearPaint;
    private final RectF hollowRect = new RectF();

    public HollowView(Context context) {
        this(context, null);
    }

    public HollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Sets the drawing up; subclasses add theirs after calling super. */
    protected void init() {
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** The dimming colour around the hollow (the view draws it itself, so the hollow stays clear). */
    @Override
    public void setBackgroundColor(int color) {
        layerColor = color;
        invalidate();
    }

    public void setRecRoundCorner(int radius) {
        roundCorner = radius;
    }

    public void setHollowX(int x) {
        hollowX = x;
    }

    public void setHollowY(int y) {
        hollowY = y;
    }

    public void setHollowWidth(int width) {
        hollowWidth = width;
    }

    public void setHollowHeight(int height) {
        hollowHeight = height;
    }

    public int getHollowX() {
        return hollowX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(layerColor);
        hollowRect.set(hollowX, hollowY, hollowX + hollowWidth, hollowY + hollowHeight);
        canvas.drawRoundRect(hollowRect, roundCorner, roundCorner, clearPaint);
    }
}
