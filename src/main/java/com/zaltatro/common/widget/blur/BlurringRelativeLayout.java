package com.zaltatro.common.widget.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import com.zaltatro.common.widget.blur.delegate.BlurDelegate;

/**
 * A RelativeLayout that, behind its children, draws a blurred copy of another view (the blurred view) under a tinted overlay; the
 * work is BlurDelegate's.
 */
public class BlurringRelativeLayout extends RelativeLayout implements IBlurringView {
    private final BlurDelegate blurDelegate;

    public BlurringRelativeLayout(Context context) {
        this(context, null);
    }

    public BlurringRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurDelegate = new BlurDelegate(this, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void setBlurredView(View view) {
        blurDelegate.setBlurredView(view);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        blurDelegate.onDraw(canvas);
    }

    @Override
    public void setBlurRadius(int radius) {
        blurDelegate.setBlurRadius(radius);
    }

    @Override
    public void setDownsampleFactor(int factor) {
        blurDelegate.setDownsampleFactor(factor);
    }

    @Override
    public void setOverlayColor(int color) {
        blurDelegate.setOverlayColor(color);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        blurDelegate.onDetachedFromWindow();
    }
}
