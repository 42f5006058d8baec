package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * A FrameLayout whose content is clipped to rounded corners (6dp unless set), as the cards of the
 * music circle feed are drawn. It redraws when the skin changes, so subclasses repaint there too.
 */
public class CommonCornerFrameLayout extends FrameLayout implements SkinAware {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public CommonCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCornerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerRadius = DisplayUtils.dip2px(6.0f);
        setWillNotDraw(false);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    private void updateClipPath(int w, int h) {
        clipPath.reset();
        bounds.set(0, 0, w, h);
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius <= 0 || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void updateSkin() {
        invalidate();
    }
}
