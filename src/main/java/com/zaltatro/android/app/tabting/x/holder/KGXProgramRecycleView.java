/*
 * Manages touch interception for a list view. While a finger is down the parent may not intercept,
 * and once a move is clearly vertical the parent is allowed to take it back. Window visibility
 * changes are passed to an optional listener as a boolean.
 */
package com.zaltatro.android.app.tabting.x.holder;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.common.utils.DebugLog;

public class KGXProgramRecycleView extends KGBookRecRecyclerView {
    private int touchSlop;

    private float lastX;
    private float lastY;

    private TouchIntentListener touchListener;

    public KGXProgramRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public KGXProgramRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        // The paging touch slop is the distance a vertical move must exceed before the parent may
        // take the gesture.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // lastX and lastY are set only on down, so every move is measured from the down
                // point.
                lastX = event.getX();
                lastY = event.getY();
                DebugLog.debug("", "MotionEvent.ACTION_DOWN: lastX:" + lastX + "|lastY:" + lastY);
                //按下时禁止父控件拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                //x轴移动差值和y轴移动差值
                final float xDiff = Math.abs(x - lastX);
                final float yDiff = Math.abs(y - lastY);

                //竖直方向拦截设置为false
                if (yDiff > xDiff && yDiff > touchSlop) {
                    ViewParent vp = getParent();
                    if (vp != null) vp.requestDisallowInterceptTouchEvent(false);
                } else {
                    if (touchListener != null) {
                        touchListener.onVerticalIntent();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting the block here means the next gesture starts with normal parent
                // interception.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event still reaches the superclass, whatever the parent was allowed to do.
        return super.dispatchTouchEvent(event);
    }

    private VisibilityListener visibilityListener;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibilityListener != null) {
            // Only VISIBLE reports true; INVISIBLE and GONE both report false.
            visibilityListener.onVisibilityChanged(visibility == View.VISIBLE);
        }
    }

    public void setTouchListener(TouchIntentListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchIntentListener {
        void onVerticalIntent();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
