/*
 * Keeps a playlist list's touch gestures from being taken by the parent until the drag direction
 * is known. On touch down the parent is barred from intercepting, and the down point is stored.
 * The first move past the paging slop decides the gesture: a vertical move frees the parent, and a
 * horizontal one keeps it barred. Touch up or cancel frees the parent and clears the flag for the
 * next gesture.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.datacollect.view.KgDataRecylerView;

public class UserCenterPlayListDataRecylerView extends KgDataRecylerView {
    private float downX;
    private float downY;
    /**
     * Set on the first move past the slop in a gesture, so the direction is judged only once per
     * gesture.
     */
    private boolean hasIntercepted;
    /**
     * Paging touch slop from the platform's view configuration, scaled for screen density.
     */
    private final int touchSlop;

    public UserCenterPlayListDataRecylerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UserCenterPlayListDataRecylerView(Context context, AttributeSet attributeSet, int i10) {
        super(context, attributeSet, i10);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    private void setParentDisallowIntercept(boolean z10) {
        getParent().requestDisallowInterceptTouchEvent(z10);
    }

    // Blocks parent interception on touch down and releases it once a vertical drag passes the slop.
    @Override // android.view.ViewGroup, android.view.View
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        float x10 = motionEvent.getX();
        float y10 = motionEvent.getY();
        int action = motionEvent.getAction();
        // 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    float f10 = x10 - this.downX;
                    float f11 = y10 - this.downY;
                    // Example with a slop of 16: a first move of dx 20 and dy 5 sets the flag but
                    // keeps the parent barred. Later vertical moves in the same gesture are then
                    // not checked again.
                    if (!this.hasIntercepted && (Math.abs(f10) >= this.touchSlop || Math.abs(f11) >= this.touchSlop)) {
                        this.hasIntercepted = true;
                        if (Math.abs(f11) >= this.touchSlop) {
                            setParentDisallowIntercept(false);
                        }
                    }
                } else if (action == 3) {
                    setParentDisallowIntercept(false);
                    this.hasIntercepted = false;
                }
            } else {
                setParentDisallowIntercept(false);
                this.hasIntercepted = false;
            }
        } else {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            setParentDisallowIntercept(true);
            this.hasIntercepted = false;
        }
        // The event always reaches the list itself, whatever happened to the parent.
        return super.dispatchTouchEvent(motionEvent);
    }
}
