package com.zaltatro.common.widget.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.widget.blur.delegate.BlurDelegate;

/**
 * A view that draws a blurred copy of another view (the blurred view) under a tinted overlay; the
 * work is BlurDelegate's.
 */
public class BlurringView extends View implements IBlurringView {
    private final BlurDelegate blurDelegate;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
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
