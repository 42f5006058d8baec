package com.zaltatro.android.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zaltatro.android.common.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the rows come from a WheelViewAdapter, the current item sits in the
 * middle, a drag or fling turns the wheel and it settles on the nearest row. Listeners hear each
 * change of the current item and the start and end of each scroll.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private int itemHeight;
    /** How far the rows are dragged from the rest position of currentItem, in pixels. */
    private float scrollOffset;
    private boolean scrolling;
    private float lastTouchY;
    private int lastScrollerY;
    private boolean justifying;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    /** When set, drawn behind the middle row instead of the indicator lines. */
    protected Drawable centerDrawable;
    private Paint linePaint;

    private final List<View> rowCache = new ArrayList<>();
    private final List<WheelChangedListener> changedListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(0xffcccccc);
        linePaint.setStrokeWidth(1);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.viewAdapter = adapter;
        rowCache.clear();
        itemHeight = 0;
        scrollOffset = 0;
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel to index (wrapped on a cyclic wheel, else clamped) and tells the changed
     * listeners when the current item differs.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, index);
        }
        invalidate();
    }

    /** Redraws the rows; with clearCaches the row views are asked of the adapter anew. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            rowCache.clear();
        }
        invalidate();
    }

    public void addChangedListener(WheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (WheelChangedListener l : new ArrayList<>(changedListeners)) {
            l.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingStarted() {
        for (WheelScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrollingStarted(this);
        }
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            l.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (WheelScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrollingFinished(this);
        }
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** The height of one row: the measured height of the first row, or 40dp without rows. */
    protected int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        View first = getRow(0, 0);
        if (first != null) {
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = first.getMeasuredHeight();
        }
        if (itemHeight <= 0) {
            itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    private View getRow(int slot, int index) {
        while (rowCache.size() <= slot) {
            rowCache.add(null);
        }
        View row = viewAdapter == null ? null : viewAdapter.getItem(index, rowCache.get(slot), null);
        rowCache.set(slot, row);
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() > 0) {
            drawItems(canvas);
        }
        drawCenterIndicator(canvas);
    }

    private void drawItems(Canvas canvas) {
        int count = getItemsCount();
        int h = getItemHeight();
        int half = visibleItems / 2 + 1;
        int center = getHeight() / 2;
        int width = getWidth();
        int slot = 0;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View row = getRow(slot++, index);
            if (row == null) {
                continue;
            }
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            row.layout(0, 0, width, h);
            int save = canvas.save();
            canvas.translate(0, center - h / 2f + i * h + scrollOffset);
            row.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /** Draws the marks around the middle row: centerDrawable when set, else two lines. */
    protected void drawCenterIndicator(Canvas canvas) {
        int center = getHeight() / 2;
        int offset = getItemHeight() / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
            centerDrawable.draw(canvas);
        } else {
            canvas.drawLine(0, center - offset, getWidth(), center - offset, linePaint);
            canvas.drawLine(0, center + offset, getWidth(), center + offset, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    notifyScrollingStarted();
                }
                doScroll(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!scrolling) {
                    scrolling = true;
                    notifyScrollingStarted();
                }
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    justifying = false;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the rows by dy pixels, stepping the current item each time a whole row passes. */
    private void doScroll(float dy) {
        int count = getItemsCount();
        int h = getItemHeight();
        scrollOffset += dy;
        int steps = (int) (scrollOffset / h);
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                target = 0;
                steps = currentItem;
                if (scrollOffset - steps * h > 0) {
                    scrollOffset = steps * h;
                }
            } else if (target >= count) {
                target = count - 1;
                steps = currentItem - target;
                if (scrollOffset - steps * h < 0) {
                    scrollOffset = steps * h;
                }
            }
        } else {
            target = ((target % count) + count) % count;
        }
        scrollOffset -= steps * h;
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChanged(old, target);
        }
        invalidate();
    }

    /** Settles the rows on the nearest item. */
    private void justify() {
        int h = getItemHeight();
        int offset = Math.round(scrollOffset);
        if (Math.abs(offset) > h / 2) {
            offset = offset > 0 ? offset - h : offset + h;
        }
        if (offset == 0 || Math.abs(offset) == h) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -offset, 200);
        invalidate();
    }

    private void finishScrolling() {
        scrollOffset = 0;
        justifying = false;
        invalidate();
        if (scrolling) {
            scrolling = false;
            notifyScrollingFinished();
        }
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            boolean stuck = !cyclic && ((currentItem == 0 && scrollOffset >= 0 && delta > 0)
                    || (currentItem == getItemsCount() - 1 && scrollOffset <= 0 && delta < 0));
            if (stuck) {
                scroller.forceFinished(true);
            } else {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (!justifying && Math.round(scrollOffset) != 0) {
            justify();
        } else {
            finishScrolling();
        }
    }
}
