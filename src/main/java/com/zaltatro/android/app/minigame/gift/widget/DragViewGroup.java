/*
 * Lets the user drag the first child sideways, then either snaps it back or slides it off and
 * reports the result. A ViewDragHelper receives every touch event through onInterceptTouchEvent
 * and onTouchEvent. Its callback captures only the child cached in onFinishInflate, keeps that
 * child at the vertical origin and fades it as it moves. On release, the distance of the child's
 * left edge picks one of three outcomes, and the listener hears about a release at the origin or a
 * finished slide-out.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * @Description: 侧滑容器，横向拖拽第一个子 view 可使其滑出消失
 */
public class DragViewGroup extends FrameLayout {

    private ViewDragHelper dragHelper;
    /**
     * Set in onFinishInflate to child 0; while it is null no view can be captured, because
     * tryCaptureView compares against it.
     */
    private View dragView;
    private OnDragReleasedListener dragReleasedListener;

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = getChildAt(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true claims the gesture from its down event, so the helper receives the moves
        // and the up that end in onViewReleased.
        return true;
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void computeScroll() {
        // Drives the snap-back started by smoothSlideViewTo: each frame advances the child and
        // schedules another frame until settling finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setOnDragReleasedListener(OnDragReleasedListener dragReleasedListener) {
        this.dragReleasedListener = dragReleasedListener;
    }

    /**
     * Field initializers run before the constructor bodies call initDragHelper, so the helper is
     * created with this callback already assigned.
     */
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return dragView == child;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Alpha falls linearly with distance: a left of 200 or -200 gives 0.5, and 400 gives
            // 0. The proposed left is returned unchanged, so horizontal movement is not bounded.
            dragView.setAlpha(1 - Math.abs(left) / 400f);
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Pins the child to top 0, so vertical finger motion never moves it.
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The helper has already moved the child by offsetting it, so getLeft holds how far
            // the drag went when the finger lifts.
            if (Math.abs(dragView.getLeft()) < 200) {        // 拖拽距离小于 200，返回
                if (dragView.getLeft() == 0) {                // view 已经处于初始位置
                    if (dragReleasedListener != null) {
                        dragReleasedListener.onReturned();
                    }
                } else {                                      // view 没有回到初始位置，非点击事件，滑动返回
                    dragView.setAlpha(1);
                    // Alpha is reset because the fade is only recomputed while dragging. Example:
                    // released at left 150, the child glides back to 0 while computeScroll keeps
                    // the helper settling.
                    dragHelper.smoothSlideViewTo(dragView, 0, 0);
                    ViewCompat.postInvalidateOnAnimation(DragViewGroup.this);
                }
            } else {  // 拖拽距离不小于 200，消失
                int targetX;
                // Zero cannot reach this branch, since the distance is at least 200. A release at
                // -250 targets minus the child width, and one at 250 targets plus it.
                if (dragView.getLeft() <= 0) {        // 向左移动消失
                    targetX = -dragView.getWidth();
                } else {                              // 向右移动消失
                    targetX = dragView.getWidth();
                }
                // Animates translationX on top of the already offset left over 200 ms; onDismissed
                // fires from onAnimationEnd, which also runs after a cancel.
                ObjectAnimator animator = ObjectAnimator.ofFloat(dragView, "translationX", targetX);
                animator.setDuration(200).addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (dragReleasedListener != null) {
                            dragReleasedListener.onDismissed();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        }
    };

    public interface OnDragReleasedListener {
        void onDismissed();     // 滑出动画结束，view 已消失
        void onReturned();      // 未拖动即松手，view 处于原位
    }
}
