/*
 * A FrameLayout base that the user can drag around inside its parent and that can then slide
 * sideways to an edge once released. At construction, styled attributes set the edge mode, the top
 * and bottom margins and auto-snap, and then subclasses build their content. The view handles its
 * own touches. A press caches the parent's size, each move clamps the new position and applies it,
 * and release or cancel fixes the position. If the finger travelled more than 5 pixels, release
 * also reports the drag and can animate a snap. Position is held as left and top margins, with
 * right and bottom margins set to zero.
 */
package com.zaltatro.fanxing.allinone.common.widget.floatball;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;


public abstract class AbsFloatBallLayout extends FrameLayout implements View.OnTouchListener {
    /**
     * Raw screen coordinates of the previous touch event, so each move applies only the delta
     * since the last one.
     */
    private int lastX, lastY;
    /**
     * The press point, kept to test the 5 pixel movement threshold at release.
     */
    private int downX, downY;
    private int marginTop = 0;
    private int marginBottom = 0;
    /**
     * 0 snaps to the nearer side, 1 to the left, and any other value to the right.
     */
    private int edgeMode = 0;
    private boolean autoSnap = true;

    /**
     * Read from the parent on each press; they stay 0 until the first press with a parent
     * attached.
     */
    private int parentWidth, parentHeight;
    private boolean moved = false;
    private boolean draggable = true;

    public AbsFloatBallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public AbsFloatBallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, com.zaltatro.android.remix.R.styleable.FloatBallLayout, defStyleAttr, 0);
        edgeMode = typedArray.getInt(com.zaltatro.android.remix.R.styleable.FloatBallLayout_fbl_edgeMode, 0);
        marginTop = typedArray.getDimensionPixelOffset(com.zaltatro.android.remix.R.styleable.FloatBallLayout_fbl_marginTop, 0);
        marginBottom = typedArray.getDimensionPixelOffset(com.zaltatro.android.remix.R.styleable.FloatBallLayout_fbl_marginBottom, 0);
        autoSnap = typedArray.getBoolean(com.zaltatro.android.remix.R.styleable.FloatBallLayout_fbl_autoSnap, true);
        typedArray.recycle();
        // This runs inside the constructor, so a subclass's own field initializers have not run
        // yet when initContent is called.
        initContent(context);
        setOnTouchListener(this);
    }

    /**
     * The params take the view's current laid-out size, so width and height are fixed at their
     * present pixel values.
     */
    private FrameLayout.LayoutParams buildMarginParams(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(getWidth(), getHeight());
        params.setMargins(left, top, right, bottom);
        return params;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every event so that ancestors such as scroll containers cannot take over the
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false hands the event on to the view's normal handling, such as clicks.
        if (!draggable) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //按下记录第一个触摸点的坐标
                moved = false;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                downX = lastX;
                downY = lastY;
                ViewGroup parentView = (ViewGroup) getParent();
                if (parentView != null) {
                    parentView.getLocationInWindow(new int[2]);
                    parentWidth = parentView.getMeasuredWidth();
                    parentHeight = parentView.getMeasuredHeight();
                }
                if (v.getLayoutParams() instanceof MarginLayoutParams) {
                    // Turning the current left and top into margins keeps the view in place across
                    // later layout passes.
                    v.setLayoutParams(buildMarginParams(v.getLeft(), v.getTop(), 0, 0));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //跟随手指移动，限制在父容器范围和上下边距之内
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int dx = x - lastX;
                int dy = y - lastY;
                // Left is clamped first, then right. Example: left 700, width 100, parent 720, dx
                // 50 gives l 750 and r 850, so r becomes 720 and l becomes 620.
                int l = v.getLeft() + dx;
                if (l < 0) {
                    l = 0;
                }
                int r = l + v.getWidth();
                if (r > parentWidth) {
                    r = parentWidth;
                    l = r - v.getWidth();
                }
                int t = v.getTop() + dy;
                if (t < marginTop) {
                    t = marginTop;
                }
                int b = t + v.getHeight();
                // The same clamping applies vertically, within marginTop and parentHeight minus
                // marginBottom.
                if (b > parentHeight - marginBottom) {
                    b = parentHeight - marginBottom;
                    t = b - v.getHeight();
                }
                //修改marginLayoutParams
                if (v.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
                    lp.leftMargin = l;
                    lp.topMargin = t;
                    lp.rightMargin = 0;
                    lp.bottomMargin = 0;
                    v.setLayoutParams(lp);
                }
                // layout() moves the view at once, without waiting for a layout pass.
                v.layout(l, t, r, b);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setLayoutParams(buildMarginParams(v.getLeft(), v.getTop(), 0, 0));
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // A drag counts when either axis moved more than 5 pixels. onDragStart is called
                // here, at release.
                if (Math.abs(moveX - downX) > 5 || Math.abs(moveY - downY) > 5) {
                    moved = true;
                    onDragStart();
                }
                if (moved && autoSnap) {
                    snapToEdge();
                }
                break;
        }
        // moved is only set at release, so press and move return false. On a drag, returning true
        // at release consumes the up event, so the drag does not also act as a click.
        return moved;
    }

    //自动停靠在边缘，左边0，右边最大值
    private void snapToEdge() {
        int start = getLeft();
        int end;
        if (edgeMode == 0) {
            // Example with parent 720 and width 100: a left of 400 puts the centre at 450, which
            // is past 360, so end is 620. A left of 200 gives end 0.
            end = getLeft() + getWidth() / 2 > parentWidth / 2 ? parentWidth - getWidth() : 0;
        } else if (edgeMode == 1) {
            end = 0;
        } else {
            end = parentWidth - getWidth();
        }
        // The animation moves left from start to end over 300 ms with acceleration. Each frame
        // rebuilds the margins and keeps the current top.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(300L);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(
                animation -> {
                    int left = (Integer) animation.getAnimatedValue();
                    setLayoutParams(buildMarginParams(left, getTop(), 0, 0));
                }
        );
        animator.start();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    //初始化内容
    public abstract void initContent(Context context);

    //拖动超过阈值后松手时回调
    public void onDragStart() {
    }
}
