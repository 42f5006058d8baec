package com.zaltatro.android.app.swipeback;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.swipeback.SwipeBackLayout;

/**
 * An activity that the user can close by swiping it away to the right, within the swipe area
 * (the whole window unless a rectangle is set).
 */
public class KGSwipeBackActivity extends DelegateActivity {

    private boolean swipeBackEnabled = true;
    private Rect swipeRect;
    private boolean transparentTitle;
    private SwipeBackLayout swipeBackLayout;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(enabled);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSwipeBackLayout();
    }

    /** The layout that lets the user swipe this screen away; it takes the content in when asked. */
    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.attachToActivity(this);
            swipeBackLayout.setEnableGesture(swipeBackEnabled);
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && swipeBackLayout.getParent() != content) {
            if (swipeBackLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) swipeBackLayout.getParent()).removeView(swipeBackLayout);
            }
            swipeBackLayout.removeAllViews();
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeViewAt(0);
                swipeBackLayout.addView(child);
            }
            content.addView(swipeBackLayout);
        }
        return swipeBackLayout;
    }

    public void enableSwipeBack(boolean enabled) {
        setSwipeBackEnabled(enabled);
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    /** Limits swiping to start within the rectangle; later changes to it apply too. */
    public void setSwipeRect(Rect rect) {
        swipeRect = rect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackLayout != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeBackLayout.setEnableGesture(swipeBackEnabled
                    && (swipeRect == null || swipeRect.contains((int) ev.getX(), (int) ev.getY())));
        }
        return super.dispatchTouchEvent(ev);
    }

    public void resetSwipeRect(Rect rect) {
        swipeRect = null;
    }

    public void setTransparentTitle(boolean transparent) {
        transparentTitle = transparent;
        if (getTitleDelegate() != null && transparent) {
            getTitleDelegate().setBackgroundAlpha(0);
        }
    }

    public void setPageBackground(Drawable background) {
        getWindow().setBackgroundDrawable(background);
    }

    /** Closes the activity as a finished swipe does. */
    public void scrollToFinishActivity() {
        finishWithoutAnimation();
    }

    public void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }
}
