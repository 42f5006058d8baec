package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.base.AbsFrameworkFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The view that holds one page of the frame's stack. The frame gives it the page's container id, the
 * stack view slides it in and out, and the page's fragment is added into it.
 */
public class FragmentViewBase extends FrameLayout {

    /** The view leaves the playing bar as it is, shows it or hides it while it slides in. */
    public static final int PLAYING_BAR_NONE = 0;
    public static final int PLAYING_BAR_SHOW = 1;
    public static final int PLAYING_BAR_HIDE = 2;
    /** How long the frame waits before a page that asks for it gets its life cycle. */
    public static final long LIFECYCLE_DELAY = 300L;

    /** What the frame needs when the view has slid in: the page, its view, and the views it covers. */
    public static class EnterInfo {
        public final AbsFrameworkFragment fragment;
        public final FragmentViewBase view;
        public final FragmentViewBase leaveView;
        public final FragmentViewBase leaveChildView;
        public final boolean animated;

        public EnterInfo(AbsFrameworkFragment fragment, FragmentViewBase view, FragmentViewBase leaveView,
                         FragmentViewBase leaveChildView, boolean animated) {
            this.fragment = fragment;
            this.view = view;
            this.leaveView = leaveView;
            this.leaveChildView = leaveChildView;
            this.animated = animated;
        }
    }

    private final List<View> ignoredViews = new ArrayList<>();
    private AbsFrameworkFragment fragment;
    private EnterInfo enterInfo;
    private boolean slidingEnabled = true;
    private boolean verticalSlidingEnabled;

    public FragmentViewBase(Context context) {
        super(context);
        // a page takes the touches that fall on it, so the page below never gets them
        setClickable(true);
    }

    /** The page that this view holds; a cached page (kept for reuse) keeps its view. */
    public void attachFragment(AbsFrameworkFragment fragment, boolean cached) {
        this.fragment = fragment;
    }

    public AbsFrameworkFragment getFragment() {
        return fragment;
    }

    /** The page's view is in place: placeholders shown while the view slid in can go. */
    public void onFragmentReady(AbsFrameworkFragment fragment, boolean animated) {
    }

    /** The stack switches from this view to the destination. */
    protected void onSwitchTo(FragmentViewBase destination) {
    }

    /** The view has a background of its own, drawn before its page is there. */
    public boolean hasCustomBackground() {
        return false;
    }

    /** The view slides in before its page is made, showing what it draws itself. */
    public boolean isAnimationFirst() {
        return hasCustomBackground();
    }

    public int getPlayingBarType() {
        return PLAYING_BAR_NONE;
    }

    /** Places the view beside the stack, at the right, ready to slide in. */
    public void prepareEnter(int stackWidth, int stackHeight, android.os.Bundle arguments) {
        animate().cancel();
        setTranslationX(stackWidth > 0 ? stackWidth : getResources().getDisplayMetrics().widthPixels);
        setVisibility(VISIBLE);
    }

    public void resetPosition() {
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
        setVisibility(VISIBLE);
    }

    public void setEnterInfo(EnterInfo enterInfo) {
        this.enterInfo = enterInfo;
    }

    public EnterInfo getEnterInfo() {
        return enterInfo;
    }

    /** Views of the page that take their own sideways touches, so that sliding doesn't start on them. */
    public void setIgnoredViews(List<View> views) {
        ignoredViews.clear();
        if (views != null) {
            ignoredViews.addAll(views);
        }
    }

    protected boolean isOnIgnoredView(float rawX, float rawY) {
        int[] location = new int[2];
        for (View view : ignoredViews) {
            if (view != null && view.isShown()) {
                view.getLocationOnScreen(location);
                if (rawX >= location[0] && rawX < location[0] + view.getWidth()
                        && rawY >= location[1] && rawY < location[1] + view.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page may be slid away to go back. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setVerticalSlidingEnabled(boolean enabled) {
        verticalSlidingEnabled = enabled;
    }

    public boolean isVerticalSlidingEnabled() {
        return verticalSlidingEnabled;
    }
}
