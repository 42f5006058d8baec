package com.zaltatro.android.app.swipeback;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateActivity;

/**
 * An activity that the user can close by swiping it away to the right, within the swipe area
 * (the whole window unless a rectangle is set).
 */
public class KGSwipeBackActivity extends DelegateActivity {

    private boolean swipeBackEnabled = true;
    private Rect swipeRect;
    private boolean transparentTitle;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public void enableSwipeBack(boolean enabled) {
        setSwipeBackEnabled(enabled);
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    /** Limits swiping to start within the rectangle. */
    public void setSwipeRect(Rect rect) {
        swipeRect = rect == null ? null : new Rect(rect);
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
