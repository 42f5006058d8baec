/*
 * A ViewGroup that cycles through adapter items using only two child views stacked vertically: one
 * visible and the next one step away. start posts a runnable that starts a Scroller animation of
 * one step. computeScroll then drives scrollTo each frame. When the animation ends, computeScroll
 * advances currentPosition, schedules the next step while running, and marks the holders for
 * rebinding on the next layout. initScroller must be called before the view draws, since
 * computeScroll uses the scroller without a null check.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用两个子视图循环自动滚动展示 Adapter 中的内容
 */
public class AutoHorizontalScrollView extends ViewGroup {

    private int direction = 0;// 0为正向滚动，其他值为反向
    private int viewHeight;
    private int viewWidth;
    /**
     * Pause in milliseconds between the end of one scroll and the start of the next.
     */
    private int delayed = 5000;
    /**
     * Length in milliseconds of each scroll animation, passed to startScroll.
     */
    private int duration = 800;

    private Scroller scroller;
    /**
     * True while the Scroller reported motion on the previous computeScroll. Its falling edge is
     * what advances currentPosition, once per step.
     */
    private boolean scrolling;
    private boolean running;

    private int currentPosition = 0;
    private List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    /**
     * Set when a step finishes, so that onLayout rebinds only after the children have been
     * repositioned.
     */
    private boolean needsRebind;
    /**
     * Scales the step distance and the spacing between children. With 1, each step moves exactly
     * one view height.
     */
    private float heightScale = 1;
    private boolean childAlpha = false;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewHeight > 0) {
                // The step is signed. With viewHeight 100, heightScale 1 and direction 0 it is
                // 100, so from position 3 the scroll runs from y=300 to y=400. Any other direction
                // gives -100. While the height is still 0 this run does nothing and posts nothing
                // further.
                int current = (int) (viewHeight * (direction == 0 ? 1 : -1) * heightScale);
                
                scroller.startScroll(0, currentPosition * current, 0, current, duration);
                invalidate();
            }
        }
    };

    public AutoHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void initScroller() {
        scroller = new Scroller(getContext(), new LinearInterpolator());

    }

    public void initScroller(Interpolator interpolator) {
        scroller = new Scroller(getContext(), interpolator);

    }

    /**
     * Always creates exactly two holders, with view types 0 and 1, and discards the previous
     * children. currentPosition is not reset, so the new adapter is bound from the current
     * position.
     */
    public void setAdapter(Adapter adapter) {
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        ViewHolder holder = this.adapter.createViewHolder(this, 0);
        holders.add(holder);
        holders.add(this.adapter.createViewHolder(this, 1));

        for (int i = 0; i < holders.size(); i++) {
            ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(holders.get(i).itemView, layoutParams);
        }
        bindViews();
        requestLayout();
    }

    public void refresh(){
        bindViews();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (wMode) {
            case MeasureSpec.AT_MOST:
                viewWidth = wSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                viewWidth = wSize;
                break;
            case MeasureSpec.EXACTLY:
                viewWidth = wSize;
                break;
        }

        switch (hMode) {
            // AT_MOST takes the first child's measured height, making the view one item tall. With
            // no child, the previous viewHeight is kept.
            case MeasureSpec.AT_MOST:
                if (getChildAt(0) != null) {
                    viewHeight = getChildAt(0).getMeasuredHeight();
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                viewHeight = hSize;
                break;
            case MeasureSpec.EXACTLY:
                viewHeight = hSize;
                break;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (viewHeight <= 0) {
            return;
        }
        // Children are placed one step apart, starting at the scroll offset of the current
        // position. At position 3 with a 100-pixel step, the first child spans 300–400 and the
        // second 400–500, so a scroll to 400 brings the second child into view.
        int current = (int) (viewHeight * (direction == 0 ? 1 : -1) * heightScale);
        int start = currentPosition * current;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, start, getWidth(), start + viewHeight);
            start += current;
            // With childAlpha, each layout resets the children so only the first shows, and
            // computeScroll crossfades them during the move.
            if (childAlpha) {
                if (i == 0) {
                    child.setAlpha(1);
                    child.setVisibility(VISIBLE);
                } else {
                    child.setAlpha(0);
                    child.setVisibility(INVISIBLE);
                }
            }
        }
        // Rebinding after layout makes holder 0 show the new current item at the spot it now
        // occupies.
        if (needsRebind) {
            bindViews();
            needsRebind = false;
        }
    }

    public void start() {
        start(100);
    }

    /**
     * Any pending step is removed before posting, so repeated calls never queue two runnables.
     * updatePosition snaps the scroll to the current position before the delay starts.
     */
    public void start(long startDelay) {
        if(DebugLog.DEBUG){
            DebugLog.logDebug("devuser","AutoHorizontalScrollView start " + running);
        }
        AppUtils.trace();
        running = true;
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        updatePosition();
        postDelayed(scrollRunnable, startDelay);
    }

    /**
     * Only the pending runnable is removed. An animation already under way still finishes:
     * computeScroll then advances the position but schedules nothing, because running is false.
     */
    public void stop() {
        if(DebugLog.DEBUG){
            DebugLog.logDebug("devuser","AutoHorizontalScrollView stop " + running);
        }
        AppUtils.trace();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        updatePosition();
        running = false;
    }

    /**
     * Aligns the scroll offset with the child positions onLayout computes for currentPosition,
     * then rebinds both holders.
     */
    private void updatePosition() {
        requestLayout();
        int current = (int) (viewHeight * (direction == 0 ? 1 : -1) * heightScale);
        scrollTo(0, currentPosition * current);
        invalidate();
        bindViews();
    }

    private void scheduleNext() {
        postDelayed(scrollRunnable, delayed);
    }


    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrolling = true;
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (childAlpha) {
                if (getChildAt(0) != null && getChildAt(1) != null) {
                    // Fraction of the distance still remaining. From 300 to 400 with the current
                    // position at 325 it is 0.75, so the outgoing child has alpha 0.75 and the
                    // incoming one 0.25.
                    float alpha = (float) (scroller.getFinalY() - scroller.getCurrY()) / (float) (scroller.getFinalY() - scroller.getStartY());
                    getChildAt(0).setAlpha(alpha);
                    getChildAt(1).setAlpha(1 - alpha);
                    getChildAt(0).setVisibility(VISIBLE);
                    getChildAt(1).setVisibility(VISIBLE);
                }
            }
            invalidate();
        } else {
            if (scrolling) {
                // Runs only on the first frame after motion stops, because scrolling is cleared
                // just below.
                currentPosition++;
                requestLayout();
                getParent().requestLayout();
                if (running) {
                    scheduleNext();
                }
                needsRebind = true;
            }
            scrolling = false;
        }
    }


    private void bindViews() {
        if (holders == null || holders.size() <= 0) {
            return;
        }
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder viewHolder = holders.get(i);
            // Holder i shows item currentPosition + i. Positions grow without bound, so the
            // adapter receives ever-increasing indices and must map them onto its data itself.
            adapter.bindViewHolder(viewHolder, currentPosition + i);
        }
    }

    public void setDelayed(int delayed) {
        this.delayed = delayed;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public void setChildAlpha(boolean childAlpha) {
        this.childAlpha = childAlpha;
    }

    public static class ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public ViewHolder() {
        }
    }

    public int getCurPosition() {
        return currentPosition;
    }

    /**
     * viewType is 0 for the first holder and 1 for the second.
     */
    public interface Adapter<T extends ViewHolder> {
        T createViewHolder(ViewGroup parent, int viewType);

        void bindViewHolder(T holder, int position);
    }

}
