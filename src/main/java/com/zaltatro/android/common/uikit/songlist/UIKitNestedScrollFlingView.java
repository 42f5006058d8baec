/*
 * Clamps every scroll to the range from 0 to getMaxScrollHeight() and reports the position to two
 * optional listeners. One listener gets it as a fraction and the other as a (position, max) pair,
 * both from scrollTo and from each computeScroll pass. On a size change, a set content view is
 * sized to the parent's height minus the status bar.
 */
package com.zaltatro.android.common.uikit.songlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class UIKitNestedScrollFlingView extends NestedScrollFlingView implements SongListListeners {

    private final static String TAG = "UIKitNestedScrollFlingView";

    private SongListListeners.FloatListener scrollProgressListener;
    private SongListListeners.IntPairListener scrollListener;
    private View contentView;
    private int flingOffset = 0;

    public UIKitNestedScrollFlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 使用Nested滚动Fling模式
        setUseNestedFlingMode(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int statusbarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        // Runs only when a content view is set, and its params must be LinearLayout.LayoutParams
        // or the cast throws; e.g. a parent 1920 high with a 60 px status bar gives 1860.
        if (contentView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            // 父容器高度减去状态栏高度
            lp.height = ((View)getParent()).getHeight() - statusbarHeight;
        }
    }

    public int getCurY() {
        return getScrollY();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps y into the range from 0 to max before scrolling; e.g. with max 400, -30 becomes 0
        // and 500 becomes 400.
        if (y < 0)
            y = 0;
        if (y > getMaxScrollHeight())
            y = getMaxScrollHeight();
        super.scrollTo(x, y);
        if( DebugLog.enabled ) {
            DebugLog.log(TAG, "scrollTo() " + y + ", " + getMaxScrollHeight());
        }
        if (scrollProgressListener != null) {
            // Example: y 100 of max 400 gives 0.25; with max 0, y is clamped to 0 and 0f / 0 gives
            // NaN.
            float progress = (float) y / getMaxScrollHeight();
            scrollProgressListener.onProgress(progress);
        }
        if (scrollListener != null) {
            scrollListener.onPairChanged(y, getMaxScrollHeight());
        }
    }

    @Override
    public void computeScroll() {
        // Listeners get the position as it stands before super.computeScroll() runs its step.
        int curY = getScrollY();
        if( DebugLog.enabled ) {
            DebugLog.log(TAG, "computeScroll() " + curY + ", " + getMaxScrollHeight());
        }
        if (scrollProgressListener != null) {
            float progress = (float) curY / getMaxScrollHeight();
            scrollProgressListener.onProgress(progress);
        }
        if (scrollListener != null) {
            scrollListener.onPairChanged(curY, getMaxScrollHeight());
        }
        super.computeScroll();
    }

}
