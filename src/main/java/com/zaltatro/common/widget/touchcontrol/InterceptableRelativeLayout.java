/*
 * A RelativeLayout whose children can be cut off from touches by a flag. With a translucent
 * navigation bar it also measures taller by the window's bottom inset, so its content extends
 * behind the bar.
 */
package com.zaltatro.common.widget.touchcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.common.widget.base.NavigationBarCompat;

public class InterceptableRelativeLayout extends RelativeLayout {


    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean intercepting = false;

    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While set, every event is intercepted and goes to this layout's own onTouchEvent; per
        // ViewGroup rules, a child in mid-gesture receives ACTION_CANCEL.
        if (intercepting) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 如果是透明NavigationBar的话，就要加上NavigationBar的高度
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            heightSize += NavigationBarCompat.getWindowBottomInset();
        }

        // The mode is kept and only the size grows, e.g. AT_MOST 1800 with a 120 inset becomes
        // AT_MOST 1920.
        final int newHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }

}
