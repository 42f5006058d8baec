package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager under a {@link SwipeTabView}. A {@link PageScrollListener} decides whether the user may
 * swipe to the previous or the next page; a swipe past the last page is handed to the
 * {@link ParentPageCallback}, so that an outer pager can move on. Touches can be switched off.
 */
public class SwipeViewPage extends ViewPager {

    /**
     * Whether a swipe towards the previous page (left) or the next page (right) is allowed. Each
     * question hands on to the next name, so a listener overrides the one it knows; all allow by
     * default.
     */
    public interface PageScrollListener {
        default boolean canSlideLeft() {
            return canSwipeLeft();
        }

        default boolean canSwipeLeft() {
            return canSwipePrevious();
        }

        default boolean canSwipePrevious() {
            return canLeftSwipe();
        }

        default boolean canLeftSwipe() {
            return canScrollLeft();
        }

        default boolean canScrollLeft() {
            return canSwipeBack();
        }

        default boolean canSwipeBack() {
            return canScroll();
        }

        default boolean canScroll() {
            return isSecondPage();
        }

        /** The listener's own page animation runs; no swipe pages meanwhile. */
        default boolean isAnimating() {
            return false;
        }

        /** Of a two-page pager: whether it stands on its second page, so a swipe back is allowed. */
        default boolean isSecondPage() {
            return true;
        }

        default boolean canSlideRight() {
            return canSwipeRight();
        }

        default boolean canSwipeRight() {
            return canSwipeNext();
        }

        default boolean canSwipeNext() {
            return canRightSwipe();
        }

        default boolean canRightSwipe() {
            return canSwipeForward();
        }

        default boolean canSwipeForward() {
            return isFirstPage();
        }

        /** Of a two-page pager: whether it stands on its first page, so a swipe on is allowed. */
        default boolean isFirstPage() {
            return true;
        }

        /** Whether the pager may page at all now, in either direction. */
        default boolean isPageSwipeable() {
            return true;
        }

        /** A swipe of the user's settled the pager on the page at the position. */
        default void onSwipeStateChanged(int position) {
        }

        /** The user's drag of the pages began on the page at the position. */
        default void onScrollStart(int position) {
        }

        /** The user's drag ended; the pager stands on (or settles to) the page at the position. */
        default void onScrollEnd(int position) {
        }
    }

    public interface SwipeCallback extends PageScrollListener {
    }

    public interface SwipeListener extends PageScrollListener {
        /** The user's swipe selected the page at the position (smoothly, so smoothScroll is true). */
        default void onSwipeSelect(int position, boolean smoothScroll) {
        }
    }

    public interface OnSwipeListener extends PageScrollListener {
    }

    /**
     * Told when the user swipes on past the last page. Each name hands on to the next, so a
     * callback overrides the one it knows.
     */
    public interface ParentPageCallback {
        default void onSwipeToParent() {
            onSwipeOverEnd();
        }

        default void onSwipeOverEnd() {
            onLastPageSwipe();
        }

        default void onLastPageSwipe() {
            onSwipeEdge();
        }

        default void onSwipeEdge() {
            onEdgeScroll();
        }

        default void onEdgeScroll() {
            onEdgeReached();
        }

        default void onEdgeReached() {
            notifyParent();
        }

        default void notifyParent() {
            requestDisallowIntercept();
        }

        /** The parent keeps from taking the swipes of its own pager for itself. */
        default void requestDisallowIntercept() {
            onPagerTouchStart();
        }

        /** A swipe that an inner pager hands up has begun: the page keeps its own parent from taking it. */
        default void onPagerTouchStart() {
        }

        /** A page asks to go back to the parent's first page; a parent with pages shows it. */
        default void resetToFirstPage() {
        }
    }

    private final List<PageScrollListener> scrollListeners = new ArrayList<>();
    private ParentPageCallback parentPageCallback;
    private final int touchSlop;
    private float downX;
    private boolean swipeBlocked;
    private boolean edgeReported;
    private boolean touchDisabled;
    private boolean dragging;

    public SwipeViewPage(Context context) {
        this(context, null);
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageScrollListener(PageScrollListener listener) {
        scrollListeners.clear();
        addPageScrollListener(listener);
    }

    public void setScrollListener(PageScrollListener listener) {
        setPageScrollListener(listener);
    }

    public void setSwipeCallback(SwipeCallback callback) {
        setPageScrollListener(callback);
    }

    public void setSwipeListener(PageScrollListener listener) {
        setPageScrollListener(listener);
    }

    public void addScrollListener(PageScrollListener listener) {
        addPageScrollListener(listener);
    }

    public void addPageScrollListener(PageScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void setParentPageCallback(ParentPageCallback callback) {
        parentPageCallback = callback;
    }

    public void setTouchDisabled(boolean disabled) {
        touchDisabled = disabled;
    }

    public boolean isTouchDisabled() {
        return touchDisabled;
    }

    public boolean isSwipeEnabled() {
        return !touchDisabled;
    }

    public void disableSwipe() {
        touchDisabled = true;
    }

    public void enableSwipe() {
        touchDisabled = false;
    }

    /** Whether a swipe turns the pages (as enableSwipe and disableSwipe). */
    public void setSlidingEnabled(boolean enabled) {
        touchDisabled = !enabled;
    }

    public void scrollToPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void selectPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void switchToItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void setCurrentPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    /** The pages changed: the adapter's views are made again. */
    public void notifyDataSetChanged() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Readies the pager before its pages are set: no gesture is in progress. */
    public void setup() {
        resetState();
    }

    /** Forgets the gesture in progress. */
    public void resetState() {
        swipeBlocked = false;
        edgeReported = false;
    }

    /** The edge swipe is reported to the parent page anew: the next one past the end is heard. */
    public void resetParentState() {
        resetState();
    }

    /** The page in view changed: what was reported to the parent page is forgotten. */
    public void refreshParentState() {
        resetState();
    }

    public void release() {
        scrollListeners.clear();
        parentPageCallback = null;
        setOnPageChangeListener((PageChangeListener) null);
    }

    /** Tells the fragment of each page that its page left view. */
    public void pauseFragments() {
        for (AbsFrameworkFragment fragment : pageFragments()) {
            fragment.onFragmentPause();
        }
    }

    /** Tells the fragment of each page that its page is back in view. */
    public void resumeFragments() {
        for (AbsFrameworkFragment fragment : pageFragments()) {
            fragment.onFragmentResume();
        }
    }

    /** The fragments whose views are this pager's pages. */
    private List<AbsFrameworkFragment> pageFragments() {
        List<AbsFrameworkFragment> found = new ArrayList<>();
        if (getContext() instanceof FragmentActivity) {
            collectPageFragments(((FragmentActivity) getContext()).getSupportFragmentManager(), found);
        }
        return found;
    }

    private void collectPageFragments(FragmentManager manager, List<AbsFrameworkFragment> found) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof AbsFrameworkFragment && fragment.getView() != null && fragment.getView().getParent() == this) {
                found.add((AbsFrameworkFragment) fragment);
            }
            collectPageFragments(fragment.getChildFragmentManager(), found);
        }
    }

    private boolean allows(boolean towardsPrevious) {
        for (PageScrollListener listener : scrollListeners) {
            if (listener.isAnimating() || !listener.isPageSwipeable()) {
                return false;
            }
            if (towardsPrevious ? !listener.canSlideLeft() : !listener.canSlideRight()) {
                return false;
            }
        }
        return true;
    }

    /** Decides, once the finger has moved past the slop, whether this gesture may page; true if it may. */
    private boolean followGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swipeBlocked && !dragging && Math.abs(dx) > touchSlop) {
                    swipeBlocked = !allows(dx > 0);
                    dragging = !swipeBlocked;
                    if (dragging) {
                        for (PageScrollListener listener : new ArrayList<>(scrollListeners)) {
                            listener.onScrollStart(getCurrentItem());
                        }
                    }
                    PagerAdapter adapter = getAdapter();
                    if (dx < 0 && !edgeReported && parentPageCallback != null && adapter != null
                            && getCurrentItem() >= adapter.getCount() - 1) {
                        edgeReported = true;
                        parentPageCallback.onSwipeToParent();
                    }
                }
                break;
            default:
                break;
        }
        return !swipeBlocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchDisabled || !followGesture(ev)) {
            return false;
        }
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            for (PageScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollEnd(getCurrentItem());
            }
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a pointer index that the platform lost between events
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchDisabled || !followGesture(ev)) {
            return false;
        }
        int before = getCurrentItem();
        boolean handled;
        try {
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            for (PageScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollEnd(getCurrentItem());
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getCurrentItem() != before) {
            for (PageScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onSwipeStateChanged(getCurrentItem());
                if (listener instanceof SwipeListener) {
                    ((SwipeListener) listener).onSwipeSelect(getCurrentItem(), true);
                }
            }
        }
        return handled;
    }
}
