/*
 * Routes each touch gesture either to the parent's normal dispatchTouchEvent or to
 * superDispatchTouchEvent. On ACTION_DOWN it records the start point and whether the layout was
 * already scrolling. It also checks whether the press landed in a registered touch view.
 * ACTION_MOVE marks the gesture horizontal when the X distance first passes the touch slop and
 * exceeds the Y distance. Only a press inside a registered view that turns horizontal goes to
 * superDispatchTouchEvent, and that state clears on ACTION_UP. onInterceptTouchEvent reads the
 * scrolling flag that dispatchTouchEvent sets before passing the down event on.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SingerScrollableLayout extends KtvScrollableLayout {

    /**
     * Down position in this view's coordinates; move deltas are measured from it.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Scaled slop from ViewConfiguration; the X distance must pass this before the drag direction
     * is decided.
     */
    private int touchSlop;
    /**
     * True until the first move whose X distance passes the slop; only that move can set
     * horizontalDrag.
     */
    private boolean firstMove;
    private boolean horizontalDrag;
    /**
     * Holds the result for the last view tested, and the loop stops at the first hit, so true
     * means one registered view contains the down point.
     */
    private boolean touchInView;
    /**
     * Filled only through addTouchView, which drops nulls; the same view may be added twice.
     */
    private List<View> touchViews = new ArrayList<>();
    /** A touch that comes while the header still flings stops the fling and reaches no child. */
    private boolean interceptWhenScrolling;
    /**
     * isScrolling() sampled at each ACTION_DOWN; onInterceptTouchEvent reads it for that same
     * down.
     */
    private boolean downWhileScrolling;

    public SingerScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public SingerScrollableLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        this.touchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
    }

    public void addTouchView(View view) {
        if (view != null)
            touchViews.add(view);
    }

    public void setInterceptWhenScrolling(boolean intercept) {
        this.interceptWhenScrolling = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All three conditions must hold; any other event falls back to the parent's interception
        // rules.
        if (interceptWhenScrolling && downWhileScrolling && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Sampled before the event is passed on, so the interception check for this same
                // down already sees the new value.
                downWhileScrolling = isScrolling();
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                firstMove = true;
                // Reset on every down, so a horizontal drag from an earlier gesture cannot route
                // this one.
                horizontalDrag = false;
                // Hit testing uses raw screen coordinates, and this layout is passed to ViewUtils
                // along with the view; with no registered views the test is skipped.
                if (!CollectionUtils.isEmpty(touchViews)) {
                    for (View view : touchViews) {
                        touchInView = view != null && ViewUtils.isTouchPointInView(view, this, ev.getRawX(), ev.getRawY());
                        DebugLog.debug("yijunwu", touchViews.size() + "checkHitView : " + touchInView);
                        if (touchInView) {
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float touchDx = ev.getX() - touchStartX;
                float touchDy = ev.getY() - touchStartY;

                // Example with slop 8: a first qualifying move of dx 10, dy 4 sets horizontalDrag.
                // A move of dx 10, dy 12 leaves it false, and later moves can't change it because
                // firstMove is then false. A move of dx exactly 8 passes the outer check but not
                // the inner one, so firstMove stays true.
                if (Math.abs(touchDx) >= touchSlop) {
                    if (Math.abs(touchDx) > touchSlop) {
                        // only the first move past the slop decides the drag direction
                        if (firstMove && Math.abs(touchDx) > Math.abs(touchDy)) {
                            horizontalDrag = true;
                        }
                        firstMove = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both flags clear before the up event itself is routed, so the next gesture
                // starts with no routing carried over.
                if (touchInView && horizontalDrag) {
                    touchInView = false;
                    horizontalDrag = false;
                    DebugLog.debug("yijunwu", "isTouchPointInView UP");
                    return super.superDispatchTouchEvent(ev);
                }
        }
        // Once both flags hold, each later move of the gesture goes to superDispatchTouchEvent;
        // otherwise the parent's dispatch runs.
        if (touchInView && horizontalDrag) {
            DebugLog.debug("yijunwu", "isTouchPointInView" + ev.getAction());
            return super.superDispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
