package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;

/**
 * A rounded bar of 0..100: the done part in the skin's COMMON_WIDGET colour over a faint track,
 * unless colours of its own are set.
 */
public class SkinCustomProgressBar extends View implements SkinAware {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private float cornerRadius;
    private Integer progressColor;
    private Integer backgroundColor;

    public SkinCustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** {@code progress} out of 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setBackgroundProgressColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    @Override
    public void updateSkin() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int widget = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        paint.setColor(backgroundColor != null ? backgroundColor : SkinColorUtils.withAlpha(widget, 0.1f));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(progressColor != null ? progressColor : widget);
        rect.right = getWidth() * progress / 100f;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
