/*
 * A web view that, when its flag is on, keeps the parent from taking over a mostly horizontal drag
 * that began near the top of the page content. On each down event it records the touch point. On
 * each move it compares the horizontal and vertical distances from that point. If the horizontal
 * distance is larger and the start point lies inside the top zone, it asks the parent not to
 * intercept. The event always goes on to the base class, so the page still gets it.
 */
package com.zaltatro.android.app.minigame.home.tab.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.BaseWebView;

/**
 * 开启ignorePart后，在顶部区域内横向滑动时禁止父控件拦截触摸事件
 */
public class GameSquareWebView extends BaseWebView {

    private float downX;
    private float downY;
    private boolean ignorePart;
    private final int scrollThreshold;

    public GameSquareWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameSquareWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The top zone's height in pixels comes from a dimension resource and is read once, in the
        // constructor.
        scrollThreshold = getResources().getDimensionPixelSize(R.dimen.amn);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ignorePart) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curMoveX = ev.getX();
                    float curMoveY = ev.getY();
                    if (Math.abs(curMoveX - downX) > Math.abs(curMoveY - downY)) {
                        // Adding getScrollY turns the touch position into a position in the page
                        // content, so the zone stays pinned to the page top. For example, with
                        // downY 40 and scrollY 300, 340 is tested, and the zone no longer applies
                        // once the page is scrolled past it.
                        if (downY + getScrollY() < scrollThreshold) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    break;

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setIgnorePart(boolean ignorePart) {
        this.ignorePart = ignorePart;
    }
}
