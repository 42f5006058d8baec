/*
 * Extends the base pager so that a horizontal swipe past the first or last page is handed to the
 * parent and reported as an edge swipe. onInterceptTouchEvent and onTouchEvent run the same
 * routine before deferring to the base class. A down event records downX and asks ancestors not to
 * intercept. A move compares its distance from downX with the paging touch slop and the
 * PageBoundaryChecker to decide whether ancestors may take over, and up or cancel releases them.
 * disableTouch makes both methods return false, and setDisableLayout can freeze child layout.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.utils.DebugLog;

/**
 * 支持手势侧滑返回的ViewPager
 */
public class GiftSwipeViewPage extends ViewPager {
    //是否拦截滑动事件
    protected boolean intercepting;
    //定义视图的起始位置
    private float downX;
    /**
     * Scaled paging touch slop in pixels; when a boundary checker is set, movement within it
     * leaves the interception state unchanged.
     */
    private int touchSlop;
    private OnEdgeSwipeListener edgeListener;
    private PageBoundaryChecker boundaryChecker;
    /**
     * Volatile, so a write from another thread is seen by the next onLayout on the UI thread.
     */
    private volatile boolean layoutDisabled = false;
    private boolean touchDisabled = false;

    /**
     * After this call both touch methods return false without reaching the base pager, so the
     * pager neither intercepts nor handles touches.
     */
    public void disableTouch() {
        touchDisabled = true;
    }

    public GiftSwipeViewPage(final Context context, AttributeSet attrs) {
        super(context, attrs);
        intercepting = true;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float curX = ev.getX();

        // Checked before any state changes, so a disabled pager leaves downX and the parent
        // request as they were.
        if (touchDisabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                if (DebugLog.isDebug) {
                    DebugLog.log("MotionEvent", "DOWN-------x=" + ev.getX() + ",y=" + ev.getY());
                }

                //优化限制横向滑动
                getParent().requestDisallowInterceptTouchEvent(true);
                intercepting = true;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Positive deltaX means the finger moved right. Example with a slop of 16 px: down
                // at 100 and a move to 120 give 20, which on the first page (canGoPrevious false)
                // releases the parent and calls onSwipeEdge.
                float deltaX = (curX - downX);

                if (boundaryChecker != null) {
                    if (deltaX > touchSlop && !boundaryChecker.canGoPrevious()) {
                        //viewpager最左边
                        getParent().requestDisallowInterceptTouchEvent(false);
                        intercepting = false;
                        // The listener is called on every move event that passes the check, so a
                        // single gesture can report the edge several times.
                        if (edgeListener != null) {
                            edgeListener.onSwipeEdge();
                        }
                    } else if (deltaX < -touchSlop && !boundaryChecker.canGoNext()) {
                        //viewpager最右边
                        getParent().requestDisallowInterceptTouchEvent(false);
                        intercepting = false;
                        if (edgeListener != null) {
                            edgeListener.onSwipeEdge();
                        }
                    } else if (deltaX > touchSlop || deltaX < -touchSlop) {
                        //中间的位置
                        getParent().requestDisallowInterceptTouchEvent(true);
                        intercepting = true;
                    }
                } else {
                    // Without a boundary checker every move lets ancestors intercept, so edge
                    // detection needs a checker to be set.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    intercepting = false;
                }

                if (DebugLog.isDebug) {
                    DebugLog.log("MotionEvent", "MOVE-------x=" + ev.getX() + ",y=" + ev.getY());
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (DebugLog.isDebug) {
                    DebugLog.log("MotionEvent", "UP-------x=" + ev.getX() + ",y=" + ev.getY());
                }
                // Ancestors regain the right to intercept whenever the gesture ends or is
                // cancelled.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                intercepting = false;
            }
            break;
        }
        // The base pager gets the event after the flags are updated, and its return value decides
        // whether the event is consumed.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float curX = ev.getX();

        if (touchDisabled) {
            return false;
        }
        // Same routine as onTouchEvent, so downX and the parent request are set even when a child
        // consumes the down event and onTouchEvent never sees it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                if (DebugLog.isDebug) {
                    DebugLog.log("MotionEvent", "DOWN-------x=" + ev.getX() + ",y=" + ev.getY());
                }

                //优化限制横向滑动
                getParent().requestDisallowInterceptTouchEvent(true);
                intercepting = true;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = (curX - downX);

                if (boundaryChecker != null) {
                    if (deltaX > touchSlop && !boundaryChecker.canGoPrevious()) {
                        //viewpager最左边
                        getParent().requestDisallowInterceptTouchEvent(false);
                        intercepting = false;
                        if (edgeListener != null) {
                            edgeListener.onSwipeEdge();
                        }
                    } else if (deltaX < -touchSlop && !boundaryChecker.canGoNext()) {
                        //viewpager最右边
                        getParent().requestDisallowInterceptTouchEvent(false);
                        intercepting = false;
                        if (edgeListener != null) {
                            edgeListener.onSwipeEdge();
                        }
                    } else if (deltaX > touchSlop || deltaX < -touchSlop) {
                        //中间的位置
                        getParent().requestDisallowInterceptTouchEvent(true);
                        intercepting = true;
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    intercepting = false;
                }

                if (DebugLog.isDebug) {
                    DebugLog.log("MotionEvent", "MOVE-------x=" + ev.getX() + ",y=" + ev.getY());
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (DebugLog.isDebug) {
                    DebugLog.log("MotionEvent", "UP-------x=" + ev.getX() + ",y=" + ev.getY());
                }
                this.getParent().requestDisallowInterceptTouchEvent(false);
                intercepting = false;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setDisableLayout(boolean disableLayout) {
        layoutDisabled = disableLayout;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While disabled, children keep the positions of the last completed layout, though
        // measuring still runs.
        if (!layoutDisabled) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * 边缘滑动监听器接口
     */
    public interface OnEdgeSwipeListener {
        /**
         * 滑动到边缘
         */
        void onSwipeEdge();
    }

    /**
     * 页面边界检测接口
     */
    public interface PageBoundaryChecker {

        /**
         * 是否可以向右(上一页)滑动
         */
        boolean canGoPrevious();

        /**
         * 是否可以向左(下一页)滑动
         */
        boolean canGoNext();
    }
}
