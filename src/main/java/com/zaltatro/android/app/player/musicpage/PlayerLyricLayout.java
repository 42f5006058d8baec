/*
 * A frame layout that, once given a PlayerRealLyricLayout, hands its dispatch, intercept and touch
 * handling to that layout's inherited versions. Touches arriving here are processed by the other
 * view's FrameLayout logic, while that view's own overrides return false. setTopMargin updates the
 * top margin only when the parent uses percent relative layout params.
 */
package com.zaltatro.android.app.player.musicpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;

public class PlayerLyricLayout extends FrameLayout {

    private PlayerRealLyricLayout mRealLyricLayout;

    public PlayerLyricLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLyricLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Until this is called, or after passing null, all three touch methods fall back to this
     * layout's own FrameLayout handling.
     */
    public void setRealLyricView(PlayerRealLyricLayout lyricLayout) {
        mRealLyricLayout = lyricLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mRealLyricLayout != null) {
            // Goes through superDispatchTouchEvent because the real layout's own
            // dispatchTouchEvent always returns false and would drop the event.
            return mRealLyricLayout.superDispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRealLyricLayout != null) {
            return mRealLyricLayout.superInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRealLyricLayout != null) {
            return mRealLyricLayout.superOnTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setTopMargin(int x) {
        // A null params value passes the cast, fails the instanceof test and only triggers a
        // relayout; non-margin params make the cast throw.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams instanceof PercentRelativeLayout.LayoutParams) {
            ((PercentRelativeLayout.LayoutParams) layoutParams).topMargin = x;
            // The preserved copy is package-private: filling it from the params and restoring
            // them sets its topMargin to x and leaves the params as they are.
            PercentLayoutHelper.PercentLayoutInfo info = ((PercentRelativeLayout.LayoutParams) layoutParams).getPercentLayoutInfo();
            info.fillMarginLayoutParams(layoutParams, 0, 0);
            info.restoreMarginLayoutParams(layoutParams);
        }
        // Requested in every case, so a changed margin is picked up by the next layout pass.
        requestLayout();
    }
}
