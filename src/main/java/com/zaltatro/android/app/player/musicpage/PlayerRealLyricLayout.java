/*
 * A lyric container that refuses touch input through its normal entry points. It exposes its
 * inherited dispatch, intercept and touch handling through separate super-prefixed methods, which
 * PlayerLyricLayout calls to route its own events here. setTopMargin also calls onTopMarginChanged
 * after requesting layout. setVisibility forces GONE under the Run background style or a matching
 * user tag.
 */
package com.zaltatro.android.app.player.musicpage;

import com.zaltatro.android.app.player.sv.PlayStateHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.view.FakeTopFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;

public class PlayerRealLyricLayout extends FakeTopFrameLayout {

    public PlayerRealLyricLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerRealLyricLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false means a parent dispatching normally sees the event as unhandled; touches
        // reach this view's logic only through superDispatchTouchEvent.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * These three methods skip the false-returning overrides above and run FrameLayout's handling;
     * PlayerLyricLayout calls each from the matching override.
     */
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public boolean superInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setTopMargin(int x) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams instanceof PercentRelativeLayout.LayoutParams) {
            ((PercentRelativeLayout.LayoutParams) layoutParams).topMargin = x;
            // The preserved copy is package-private: filling it from the params and restoring
            // them sets its topMargin to x and leaves the params as they are.
            PercentLayoutHelper.PercentLayoutInfo info = ((PercentRelativeLayout.LayoutParams) layoutParams).getPercentLayoutInfo();
            info.fillMarginLayoutParams(layoutParams, 0, 0);
            info.restoreMarginLayoutParams(layoutParams);
        }
        requestLayout();
        // Runs synchronously with the params already updated, before the layout pass that
        // requestLayout scheduled.
        onTopMarginChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        // Every call, VISIBLE included, becomes GONE while the style is Run or userTag equals
        // "相关", the label the swipe pager gives its related tab. The view becomes visible again
        // only through a later setVisibility call made after those settings change.
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run
                || "相关".equals(PlayerSettings.userTag)) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

}
