package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn on a rounded card: corners of radius rxy, filled with the background
 * colour, and, when a shadow colour is set, a shadow of the given blur radius around it, moved down
 * by the magnifying offset. With a transparent shadow colour only the fill is drawn.
 */
public class RoundShadowRelativeLayoutView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int rxy;
    private int shadowColor = Color.TRANSPARENT;
    private int shadowRadius;
    private int magnifyingShadow;
    private int noShadowBgColor = Color.WHITE;

    public RoundShadowRelativeLayoutView(Context context) {
        this(context, null);
    }

    public RoundShadowRelativeLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundShadowRelativeLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // A blurred shadow layer is drawn only in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** The corner radius, in pixels. */
    public void setRxy(int rxy) {
        this.rxy = rxy;
        invalidate();
    }

    /** The shadow's colour and blur radius, in pixels; a transparent colour draws no shadow. */
    public void setShadow(int color, int radius) {
        this.shadowColor = color;
        this.shadowRadius = radius;
        invalidate();
    }

    /** How far, in pixels, the shadow is moved down below the card. */
    public void setMagnifyingShadow(int offset) {
        this.magnifyingShadow = offset;
        invalidate();
    }

    /** The card's fill colour. */
    public void setNoShadowBgColor(int color) {
        this.noShadowBgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean hasShadow = Color.alpha(shadowColor) != 0 && shadowRadius > 0;
        float inset = hasShadow ? shadowRadius : 0;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset - (hasShadow ? magnifyingShadow : 0));
        paint.setColor(noShadowBgColor);
        if (hasShadow) {
            paint.setShadowLayer(shadowRadius, 0, magnifyingShadow, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawRoundRect(rect, rxy, rxy, paint);
        super.onDraw(canvas);
    }
}
