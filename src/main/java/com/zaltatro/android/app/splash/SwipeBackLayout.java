/*
 * Lets the user drag the screen leftward to close the hosting activity. onInterceptTouchEvent
 * takes over a gesture once it moves more than the touch slop sideways and less than it
 * vertically, unless the touch is on a ViewPager that is not on its first page. onTouchEvent then
 * scrolls the parent view with the finger, and on release a Scroller either slides it out and
 * finishes the activity or slides it back. onLayout supplies the width, the scrolled view and the
 * ViewPager list that the touch methods rely on, so touch handling needs a layout pass first.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zaltatro.android.remix.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends RelativeLayout {
    private final static String TAG = SwipeBackLayout.class.getSimpleName();

    private int touchSlop;

    /**
     * Raw screen coordinates of ACTION_DOWN, used to measure the total drag distance.
     */
    private int downX, downY;

    /**
     * Raw X of the previous event, so that each move scrolls by the step since the last event.
     */
    private int lastX;

    /**
     * Set in onLayout; half of it is the release threshold.
     */
    private int width;

    /**
     * Filled by onLayout and searched by findViewPagerAt, so that paging gestures stay with pagers
     * that are past their first page.
     */
    private List<ViewPager> viewPagers = new LinkedList<>();

    private Scroller scroller;

    /**
     * Set once a move passes the slop test and cleared on ACTION_UP; scrolling happens only while
     * it is set.
     */
    private boolean dragging;

    /**
     * Found by unwrapping the context; null when no Activity is in the chain.
     */
    private Activity activity;

    /**
     * The parent of this layout, not this view itself; it is the view scrolled during drags and
     * animations.
     */
    private View contentView;

    /**
     * Set when a release starts the slide-out; computeScroll finishes the activity only if it is
     * still set when the animation ends.
     */
    private boolean finishing;

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        scroller = new Scroller(context);
        activity = findActivity(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setContentView(View view) {
        contentView = (View) view.getParent();
    }

    /**
     * Walks ContextWrapper base contexts until it reaches an Activity, and returns null when the
     * chain ends without one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        ViewPager mViewPager = findViewPagerAt(viewPagers, event);

        Log.i(TAG, "mViewPager = " + mViewPager);

        // A pager showing any page but the first keeps the gesture; a pager on page 0, or no
        // pager, lets the swipe test run.
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX(),
                        currentY = (int) event.getRawY();
                // Intercepts only a mostly horizontal move, in either direction: with a slop of 8,
                // moving 20 px sideways and 3 px down returns true, and later events go to
                // onTouchEvent.
                if (Math.abs(downX - currentX) > touchSlop && Math.abs(currentY - downY) < touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Always returns true, so this view keeps receiving the rest of the gesture, including after
     * an ACTION_DOWN that no child took.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                // Positive when the finger moves left; scrollBy with a positive x shifts the
                // content left, so the content follows the finger.
                int deltaX = lastX - currentX;
                lastX = currentX;

                int currentY = (int) event.getRawY();
                if (Math.abs(downX - currentX) > touchSlop && Math.abs(currentY - downY) < touchSlop) {
                    dragging = true;
                }

                // Only a net leftward drag scrolls; a net rightward drag leaves the scroll
                // unchanged. For example, a down at 500 followed by moves to 480 and 450 scrolls
                // by 20 and then 30, reaching scrollX 50.
                if (downX - currentX > 0 && dragging) {
                    contentView.scrollBy(deltaX, 0);
                } else if ((downX - currentX) <= 0 && dragging) {
                    contentView.scrollBy(0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (contentView != null) {
                    // With a width of 1080 the threshold is 540: scrollX 600 slides out and
                    // finishes, while scrollX 50 slides back to 0.
                    if (contentView.getScrollX() >= width / 2) {
                        finishing = true;
                        scrollOut();

                    } else if (contentView.getScrollX() <= -width / 2) {
                        scrollBack();
                        finishing = false;
                    } else {
                        scrollBack();
                        finishing = false;

                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    private void collectViewPagers(final List<ViewPager> viewPagers, final ViewGroup viewGroup) {
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewPager) {
                viewPagers.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                collectViewPagers(viewPagers, (ViewGroup) child);
            }
        }
    }

    /**
     * Returns the first pager whose hit rectangle contains the event's view-relative point, or
     * null for an empty list.
     */
    private ViewPager findViewPagerAt(final List<ViewPager>viewPagers, final MotionEvent event) {
        if (viewPagers == null || viewPagers.size() == 0) {
            return null;
        }
        final Rect hitRect = new Rect();
        for (ViewPager viewPager : viewPagers) {
            viewPager.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                return viewPager;
            }
        }

        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a changed layout refreshes the width, the scrolled parent and the pager list.
        if (changed) {
            width = getWidth();
            setContentView(this);
            collectViewPagers(viewPagers, this);
            Log.i(TAG, "ViewPager size = " + viewPagers.size());
        }
    }

    /**
     * Animates from the current scroll to width - 1 over |dx| ms; for example, scrollX 600 with
     * width 1080 gives dx 480, a 479 px scroll lasting 480 ms.
     */
    private void scrollOut() {
        int dx = width - contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, dx - 1, 0, Math.abs(dx));
        postInvalidate();
    }

    /**
     * Animates scrollX back to 0 over as many milliseconds as pixels, so scrollX 50 takes 50 ms.
     */
    private void scrollBack() {
        int dx = -contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, dx, 0, Math.abs(dx));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller position to the parent and requests another frame. On the
        // final frame isFinished is true, and after a slide-out the activity finishes with the
        // given transition animations. An activity that was not found would be null at this point.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && finishing) {
                activity.finish();
                activity.overridePendingTransition(R.anim.d, R.anim.f);

            }
        }
    }
}
