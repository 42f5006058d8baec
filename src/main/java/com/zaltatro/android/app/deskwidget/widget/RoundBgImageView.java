package com.zaltatro.android.app.deskwidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The preview of a desk widget background: a rounded square filled with the background's
 * gradient (top left to bottom right), outlined while it is the picked one.
 */
public class RoundBgImageView extends ImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int startColor;
    private int endColor;
    private boolean picked;

    public RoundBgImageView(Context context) {
        super(context);
        init();
    }

    public RoundBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(4f);
    }

    /** The gradient's two colours. */
    public void setBgColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /** Whether the background is the picked one; it is then outlined. */
    public void setPick(boolean picked) {
        this.picked = picked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = outlinePaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        fillPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        super.onDraw(canvas);
        if (picked) {
            canvas.drawRoundRect(bounds, radius, radius, outlinePaint);
        }
    }
}
