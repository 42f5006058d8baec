package com.zaltatro.android.app.pendant;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A frame that tells its callback once each time it comes into sight: attached, shown and with a
 * part of it on the screen.
 */
public class ExposureLayout extends FrameLayout {
    public interface ExposeCallback {
        void onExposed();
    }

    private ExposeCallback exposeCallback;
    private boolean exposed;
    private final Rect visibleRect = new Rect();
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            checkExposure();
            return true;
        }
    };

    public ExposureLayout(Context context) {
        super(context);
    }

    public ExposureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExposeCallback(ExposeCallback exposeCallback) {
        this.exposeCallback = exposeCallback;
    }

    private void checkExposure() {
        boolean inSight = isShown() && getGlobalVisibleRect(visibleRect) && visibleRect.width() > 0 && visibleRect.height() > 0;
        if (inSight && !exposed) {
            exposed = true;
            if (exposeCallback != null) {
                exposeCallback.onExposed();
            }
        } else if (!inSight) {
            exposed = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        exposed = false;
        super.onDetachedFromWindow();
    }
}
