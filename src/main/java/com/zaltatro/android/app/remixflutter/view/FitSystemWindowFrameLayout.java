/*
 * Detects the soft keyboard from the window's visible frame and sends the window insets to the
 * children again with only the bottom inset changed. dispatchApplyWindowInsets keeps the latest
 * insets in lastInsets. onGlobalLayout listens from attach to detach and compares the visible
 * bottom with the largest bottom seen so far. While the keyboard is up it re-dispatches lastInsets
 * with the keyboard height as the bottom inset; otherwise applyBottomPadding re-dispatches them
 * with normalBottomPadding. Until a first inset dispatch sets lastInsets, neither path changes
 * anything.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FitSystemWindowFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Only grows: it is 0 until the first global layout, which then sets it to the visible bottom.
     */
    private int maxVisibleBottom;
    private int normalBottomPadding;
    private WindowInsets lastInsets;
    private boolean keyboardVisible;
    private String ctag;

    public FitSystemWindowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemWindowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so a detached layout no longer
        // reacts to global layouts.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets windowInsets = super.dispatchApplyWindowInsets(insets);
        lastInsets = windowInsets;
        // Children get the incoming insets again unless those were consumed. The value returned is
        // that of the last child, or the super result when there are no children or the insets
        // were consumed.
        if (!insets.isConsumed()) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final WindowInsets childInsets = getChildAt(i).dispatchApplyWindowInsets(insets);
                windowInsets = childInsets;
            }
        }
        return windowInsets;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Asks for a new inset pass, so a child added after the last dispatch still receives
        // insets.
        ViewCompat.requestApplyInsets(child);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onGlobalLayout() {
        // The largest visible bottom seen so far is taken as the keyboard-free bottom edge.
        Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom > maxVisibleBottom) {
            maxVisibleBottom = rect.bottom;
        }
        // Example: with 1920 as the largest bottom and the keyboard raising the visible bottom to
        // 1100, keyboardHeight is 820 and becomes the bottom inset. When the bottom returns to
        // 1920 it is 0, and the normal padding is applied instead.
        int keyboardHeight = maxVisibleBottom - rect.bottom;
        keyboardVisible = keyboardHeight != 0;
        if (lastInsets != null && keyboardVisible){
            dispatchApplyWindowInsets(lastInsets.replaceSystemWindowInsets(lastInsets.getSystemWindowInsetLeft(), lastInsets.getSystemWindowInsetTop(), lastInsets.getSystemWindowInsetRight(), keyboardHeight));
        } else {
            applyBottomPadding();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    void applyBottomPadding() {
        if (!keyboardVisible) {
            if (lastInsets != null) {
                dispatchApplyWindowInsets(lastInsets.replaceSystemWindowInsets(lastInsets.getSystemWindowInsetLeft(), lastInsets.getSystemWindowInsetTop(), lastInsets.getSystemWindowInsetRight(), normalBottomPadding));
            }
        }
    }

    public void setNormalBottomPadding(int bottomPadding) {
        normalBottomPadding = bottomPadding;
        applyBottomPadding();
    }

    public String getCtag() {
        return ctag;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }
}
