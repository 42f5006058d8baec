package com.zaltatro.android.app.player.comment.adapter.holder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.discovery.advertise.widget.GlobalVisibilityObserver;

/**
 * The frame of a comment list ad: while it is attached it tells its observer how much of it shows
 * each time the list scrolls or lays out, so that the ad's exposure can be reported.
 */
public class CommentAdExposureLayout extends FrameLayout {
    private GlobalVisibilityObserver observer;
    private final Rect visibleRect = new Rect();
    private boolean listening;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            dispatchVisibility();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            dispatchVisibility();
        }
    };

    public CommentAdExposureLayout(Context context) {
        super(context);
    }

    public CommentAdExposureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlobalVisibilityObserver(GlobalVisibilityObserver observer) {
        this.observer = observer;
        if (observer != null && isAttachedToWindow()) {
            startListening();
            dispatchVisibility();
        }
    }

    /** The observer is dropped and the layout stops watching the screen. */
    public void release() {
        observer = null;
        stopListening();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observer != null) {
            startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopListening();
        super.onDetachedFromWindow();
    }

    private void startListening() {
        if (!listening) {
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            listening = true;
        }
    }

    private void stopListening() {
        if (listening) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            listening = false;
        }
    }

    private void dispatchVisibility() {
        GlobalVisibilityObserver current = observer;
        if (current == null) {
            return;
        }
        float area = (float) getWidth() * getHeight();
        float percent = 0f;
        if (area > 0 && isShown() && getGlobalVisibleRect(visibleRect)) {
            percent = visibleRect.width() * (float) visibleRect.height() / area;
        }
        current.onVisibilityChanged(Math.min(1f, percent));
    }
}
