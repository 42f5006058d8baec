package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The stack of the frame's page views, the top one last. It slides a view in when a page opens and
 * out when the user goes back (by back or by sliding the page away), and tells the frame what
 * happened.
 */
public class FragmentStackView extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final long ANIMATION_MS = 250;

    public interface ContainerStateListener {
        void onScrollStateChanged(int scrollState);

        /** A slide away was let go far enough: the view below becomes the page in front. */
        void onContainerSelected(FragmentViewBase destView, FragmentViewBase prevView);

        /** The views above the destination have slid away. */
        void onBackToContainer(FragmentViewBase destView);

        void onContainerScreenStateChanged(FragmentViewBase fragmentView, int triggerState);

        void onEnterAnimationEnd(FragmentViewBase.EnterInfo enterInfo);
    }

    /** Hears the depth of the stack change (through {@link FragmentStackManager}). */
    public interface FragmentStackListener {
        void onStackChanged(int previousDepth, int currentDepth);
    }

    private ContainerStateListener listener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean touchEnabled = true;

    public FragmentStackView(Context context) {
        super(context);
    }

    public void setContainerStateListener(ContainerStateListener listener) {
        this.listener = listener;
    }

    public int getScrollState() {
        return scrollState;
    }

    void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChanged(state);
            }
        }
    }

    /** While a side menu covers the stack, its pages take no touches. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // no touch reaches a page while the stack is covered or moving
        return !touchEnabled || scrollState == SCROLL_STATE_SETTLING || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !touchEnabled || scrollState == SCROLL_STATE_SETTLING || super.onTouchEvent(event);
    }

    public void addContainer(FragmentViewBase view) {
        int before = getChildCount();
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FragmentStackManager.getInstance().notifyStackChanged(before, getChildCount());
    }

    public void removeContainer(FragmentViewBase view) {
        if (view != null && view.getParent() == this) {
            int before = getChildCount();
            view.animate().cancel();
            removeView(view);
            FragmentStackManager.getInstance().notifyStackChanged(before, getChildCount());
        }
    }

    public FragmentViewBase getContainerAt(int index) {
        View child = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
        return child instanceof FragmentViewBase ? (FragmentViewBase) child : null;
    }

    /** The view in front. */
    public FragmentViewBase getTop1stContainerView() {
        return getContainerAt(getChildCount() - 1);
    }

    /** The view under the one in front. */
    public FragmentViewBase getTop2ndContainerView() {
        return getContainerAt(getChildCount() - 2);
    }

    /** Slides the entering view in over the view it leaves. */
    public void animateEnter(final FragmentViewBase enterView, final FragmentViewBase leaveView) {
        if (enterView == null) {
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        enterView.animate().translationX(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                onEntered(enterView, leaveView, true);
            }
        }).start();
    }

    /** Ends an open that runs without animation: the view in front stands in place at once. */
    public void completeTransition() {
        FragmentViewBase top = getTop1stContainerView();
        if (top != null) {
            top.resetPosition();
            onEntered(top, getTop2ndContainerView(), false);
        } else {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void onEntered(FragmentViewBase enterView, FragmentViewBase leaveView, boolean animated) {
        setScrollState(SCROLL_STATE_IDLE);
        if (leaveView != null) {
            leaveView.onSwitchTo(enterView);
        }
        if (enterView.getFragment() != null) {
            enterView.onFragmentReady(enterView.getFragment(), animated);
        }
        FragmentViewBase.EnterInfo info = enterView.getEnterInfo();
        enterView.setEnterInfo(null);
        // an open without animation tells the page it entered itself (the frame posts it)
        if (info != null && listener != null && animated) {
            listener.onEnterAnimationEnd(info);
        }
    }

    /** Slides the leaving view away, uncovering the view to go back to. */
    public void animateBack(final FragmentViewBase leaveView, final FragmentViewBase backView) {
        if (leaveView == null) {
            return;
        }
        if (backView != null) {
            backView.setVisibility(VISIBLE);
        }
        setScrollState(SCROLL_STATE_SETTLING);
        leaveView.animate().translationX(getWidth() > 0 ? getWidth() : leaveView.getWidth())
                .setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onBack(leaveView, backView);
                    }
                }).start();
    }

    private void onBack(FragmentViewBase leaveView, FragmentViewBase backView) {
        setScrollState(SCROLL_STATE_IDLE);
        leaveView.onSwitchTo(backView);
        if (listener != null && backView != null) {
            listener.onBackToContainer(backView);
        }
    }

    /** The user started sliding the view in front away. */
    void onContainerDragStarted() {
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    /** The user let the slid view go: it goes back (far enough) or returns to its place. */
    void onContainerDragReleased(final FragmentViewBase view, boolean goBack) {
        final FragmentViewBase below = getContainerAt(indexOfChild(view) - 1);
        if (!goBack || below == null) {
            setScrollState(SCROLL_STATE_SETTLING);
            view.animate().translationX(0).translationY(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }).start();
            return;
        }
        if (listener != null) {
            listener.onContainerSelected(below, view);
        }
        animateBack(view, below);
    }
}
