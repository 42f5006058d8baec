package com.zaltatro.android.app.miniapp.main.page.outer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.main.page.PageNavigator;
import com.zaltatro.android.app.miniapp.main.page.delegate.AbsPageDelegate;
import com.zaltatro.android.app.miniapp.main.page.inner.InnerAboutPage;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a mini app in its own activity (the outer process): its web content and title come
 * from the page delegate ({@link #subPageContainer}), in the delegate's layout unless a subclass
 * makes its own content view. Pages are opened and closed through the activity's page navigator
 * ({@link #pageController}); a swipe to the right from the left edge closes the page while swipe
 * back is on, except on the views that scroll sideways themselves ({@link #registerRecyclerView}).
 */
public abstract class OuterAbsPage extends FragmentCompat implements Observer, PageNavigator {

    /** Closes pages through the activity: this page (closePage), or the page area (close). */
    public interface PageCloser {
        void closePage();

        void close();
    }

    protected final AbsPageDelegate subPageContainer;
    /** The activity's pages; null until the page is attached to the mini app's activity. */
    protected PageCloser pageController;
    /** The same as pageController, under the name the settings and result pages use. */
    protected PageCloser pageHost;

    private com.zaltatro.android.app.miniapp.main.process.PageNavigator navigator;
    private boolean delegateLayout;
    private boolean swipeBackEnabled = true;
    private final List<View> sideScrollingViews = new ArrayList<View>();

    public OuterAbsPage() {
        subPageContainer = new AbsPageDelegate(this, this);
    }

    public AbsPageDelegate getDelegate() {
        return subPageContainer;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity instanceof com.zaltatro.android.app.miniapp.main.process.PageNavigator) {
            navigator = (com.zaltatro.android.app.miniapp.main.process.PageNavigator) activity;
            pageController = new PageCloser() {
                @Override
                public void closePage() {
                    // pops the newest page of the activity's stack; the root page hides the page area
                    if (!navigator.isForeground()) {
                        navigator.dismiss();
                    }
                }

                @Override
                public void close() {
                    navigator.dismiss();
                }
            };
            pageHost = pageController;
        }
    }

    /** The context the page's dialogs and toasts use: its activity, or the application's before it has one. */
    public Context getPageContext() {
        Context context = getActivity();
        return context != null ? context : KGCommonApplication.getContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = createContentView(inflater, container, savedInstanceState);
        SwipeBackLayout root = new SwipeBackLayout(inflater.getContext());
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** The page's content view; by default the page delegate's (title, web content and loading views). */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        delegateLayout = true;
        return subPageContainer.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (delegateLayout) {
            subPageContainer.onViewCreated(view, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    /** The page shows again (resumed, or the page above it closed). */
    public void onPageResume() {
    }

    /** Another page opens above this one. */
    public void onPageLeave() {
    }

    /** The activity's back stack changed. */
    public void onBackStackChanged() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (delegateLayout) {
            subPageContainer.onDestroyView();
        }
        sideScrollingViews.clear();
    }

    @Override
    public void onChanged(Object state) {
        if (state instanceof MiniAppState) {
            onMiniAppEvent((MiniAppState) state);
        }
    }

    /** The mini app's state changed. */
    public void onMiniAppEvent(MiniAppState state) {
    }

    /** The placeholder of the status bar above the title (the delegate's layout). */
    public void setStatusBarPlaceholderVisible(boolean visible) {
        View root = getView();
        View placeholder = root == null ? null : root.findViewById(R.id.kto);
        if (placeholder != null) {
            placeholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    /** Whether the page takes the swipe back at all; a page that must not be left by a swipe answers false. */
    protected boolean isFeatureEnabled() {
        return true;
    }

    /** A list that scrolls sideways: a swipe that starts on it scrolls it, not the page back. */
    public void registerRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && !sideScrollingViews.contains(recyclerView)) {
            sideScrollingViews.add(recyclerView);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegateLayout && keyCode == KeyEvent.KEYCODE_BACK && subPageContainer.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void goBack() {
        if (navigator == null) {
            return;
        }
        try {
            navigator.goBack();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void close() {
        if (pageController != null) {
            pageController.closePage();
        }
    }

    /** Opens the current app's about page. */
    @Override
    public void attachFragment(FragmentCompat fragment) {
        AppRouteEntity info = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        Bundle bundle = new Bundle();
        bundle.putParcelable("current_app_info", info);
        openPage(0, InnerAboutPage.class, bundle);
    }

    @Override
    public void openPage(int pagePos, Class<? extends FragmentCompat> fragmentClass, Bundle args) {
        if (navigator == null) {
            return;
        }
        try {
            navigator.openPage(fragmentClass, args, null);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private boolean startsOnSideScrollingView(MotionEvent event) {
        Rect rect = new Rect();
        for (View view : sideScrollingViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /** The page's root: takes a rightward swipe from the left edge as closing the page. */
    private class SwipeBackLayout extends FrameLayout {
        private final int touchSlop;
        private final float edgeWidth;
        private float downX;
        private float downY;
        private boolean tracking;

        SwipeBackLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            edgeWidth = 24 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    tracking = swipeBackEnabled && isFeatureEnabled() && downX <= edgeWidth && !startsOnSideScrollingView(event);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    return tracking && event.getX() - downX > touchSlop
                            && Math.abs(event.getY() - downY) < event.getX() - downX;
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!tracking) {
                return super.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(Math.max(0, event.getX() + getTranslationX() - downX));
                    return true;
                case MotionEvent.ACTION_UP:
                    tracking = false;
                    if (event.getX() + getTranslationX() - downX > getWidth() / 3f) {
                        close();
                    }
                    setTranslationX(0);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    setTranslationX(0);
                    return true;
                default:
                    return true;
            }
        }
    }
}
