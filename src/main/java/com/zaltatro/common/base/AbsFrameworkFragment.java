package com.zaltatro.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * The base of every page that the frame shows. The frame (the activity's fragment stack) hands its
 * own life cycle to the page through the onFragmentXxx callbacks: a page starts once
 * ({@link #onFragmentFirstStart()}), then is resumed and paused as it comes to the top of the stack or
 * leaves it.
 */
public class AbsFrameworkFragment extends FragmentCompat {

    /** The argument that carries the statistics path of the page that opened a page. */
    private static final String KEY_PREVIOUS_SOURCE_PATH = "frame_previous_source_path";

    private static final AtomicLong PAGE_KEYS = new AtomicLong(System.currentTimeMillis());

    private final long pageKey = PAGE_KEYS.incrementAndGet();
    private final Object firstStartLock = new Object();
    private final List<View> ignoredViews = new ArrayList<>();
    /** The view handed to onViewCreated: a page that another page drives as its delegate has no getView(). */
    private View createdView;
    private AbsFrameworkActivity hostActivity;
    private Context applicationContext;
    private int containerId;
    private int fragmentSourceType;
    private volatile boolean fragmentFirstStartInvoked;
    private volatile boolean fragmentDestroyed;
    private boolean invokeFragmentFirstStartBySelf;
    private boolean activityCreated;
    private boolean leaving;
    private boolean fromRestore;
    private boolean resumed;
    private boolean paused;
    private boolean framed;
    private boolean fragmentInitNotified;

    /**
     * The frame that shows the page hands it its activity; from then on the frame, not the page's own
     * life cycle, tells the page when it starts, resumes, pauses and stops.
     */
    public void setActivity(AbsFrameworkActivity activity) {
        hostActivity = activity;
        framed = activity != null;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    /** The activity that shows this page, also before the page is attached to it. */
    public AbsFrameworkActivity getHostActivity() {
        if (hostActivity == null && getActivity() instanceof AbsFrameworkActivity) {
            hostActivity = (AbsFrameworkActivity) getActivity();
        }
        return hostActivity;
    }

    public Context getHostContext() {
        Activity activity = getActivity();
        return activity != null ? activity : getHostActivity();
    }

    /** The context this page works in: its host's, or the application's before it has a host. */
    public Context getFragmentContext() {
        Context context = getHostContext();
        return context != null ? context : applicationContext;
    }

    public Context getApplicationContext() {
        Context context = getHostContext();
        if (context != null) {
            return context.getApplicationContext();
        }
        return applicationContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        applicationContext = context.getApplicationContext();
        if (context instanceof AbsFrameworkActivity) {
            hostActivity = (AbsFrameworkActivity) context;
        }
    }

    /** The page's life steps as they happen, for {@link #bindUntilEvent}. */
    private final BehaviorSubject<FragmentLifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    /** Ends the stream it is composed into once this page reaches the given step of its life. */
    public <T> Observable.Transformer<T, T> bindUntilEvent(final FragmentLifecycleEvent event) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeUntil(lifecycleSubject.takeFirst(new Func1<FragmentLifecycleEvent, Boolean>() {
                    @Override
                    public Boolean call(FragmentLifecycleEvent e) {
                        return e == event;
                    }
                }));
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentLifecycleEvent.CREATE);
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        notifyFragmentInit();
    }

    /** The page is made: {@link #onFragmentInit()} runs once. */
    public void notifyFragmentInit() {
        if (!fragmentInitNotified) {
            fragmentInitNotified = true;
            onFragmentInit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    /**
     * A page starts when it starts itself or when it is visible: a page that waits in a pager starts
     * when the pager shows it.
     */
    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentLifecycleEvent.START);
        if (!fragmentFirstStartInvoked && (invokeFragmentFirstStartBySelf || (!framed && getUserVisibleHint()))) {
            onFragmentFirstStart();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !framed && !fragmentFirstStartInvoked && isResumed()) {
            onFragmentFirstStart();
            dispatchFragmentResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentLifecycleEvent.RESUME);
        if (!framed) {
            dispatchFragmentResume();
        }
    }

    private void dispatchFragmentResume() {
        if (fragmentFirstStartInvoked && !resumed) {
            boolean afterPause = paused;
            resumed = true;
            paused = false;
            if (afterPause) {
                onFragmentResumeAfterPause();
            }
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.PAUSE);
        super.onPause();
        if (!framed && resumed) {
            resumed = false;
            paused = true;
            onFragmentPause();
        }
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.STOP);
        super.onStop();
        if (!framed && fragmentFirstStartInvoked) {
            onFragmentStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createdView = view;
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
        createdView = null;
        activityCreated = false;
        ignoredViews.clear();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentLifecycleEvent.DESTROY);
        super.onDestroy();
        synchronized (firstStartLock) {
            fragmentDestroyed = true;
            firstStartLock.notifyAll();
        }
    }

    /** Called once, when the page is created, before its views. */
    protected void onFragmentInit() {
    }

    /** Called once, when the page is first shown; it wakes the threads in {@link #waitForFragmentFirstStart()}. */
    public void onFragmentFirstStart() {
        setFragmentFirstStartInvoked();
    }

    public void setFragmentFirstStartInvoked() {
        synchronized (firstStartLock) {
            fragmentFirstStartInvoked = true;
            firstStartLock.notifyAll();
        }
    }

    public boolean isFragmentFirstStartInvoked() {
        return fragmentFirstStartInvoked;
    }

    /** The page starts itself when it starts, not when the frame shows it. */
    public void setInvokeFragmentFirstStartBySelf() {
        invokeFragmentFirstStartBySelf = true;
    }

    public boolean isInvokeFragmentFirstStartBySelf() {
        return invokeFragmentFirstStartBySelf;
    }

    /**
     * Blocks a worker thread until the page has first started (or is gone), so that loaded data reaches a page
     * that shows it. Never call it on the main thread.
     */
    public void waitForFragmentFirstStart() {
        if (disableWaitFirstStartInRTMode()) {
            return;
        }
        synchronized (firstStartLock) {
            while (!fragmentFirstStartInvoked && !isDetached() && !fragmentDestroyed) {
                try {
                    firstStartLock.wait(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** A page whose loading may go ahead before its first start answers true: nothing waits for it. */
    protected boolean disableWaitFirstStartInRTMode() {
        return false;
    }

    /** The page came to the top of the stack. */
    public void onFragmentResume() {
    }

    /** The page left the top of the stack. */
    public void onFragmentPause() {
    }

    public void onFragmentResumeAfterPause() {
    }

    public void onFragmentStop() {
    }

    public void onFragmentRestart() {
    }

    public void onPersistentFragmentRestart() {
    }

    /** Another page is about to cover this one. */
    public void onFragmentPreCovered() {
    }

    /** The page is closing: the frame takes it off the stack. */
    public void onFinishFragment() {
    }

    /** The page was slid away to the left, uncovering the page below. */
    public void onSlideScrollToLeftCallback() {
    }

    /** The page applies its style to the system status bar as it comes to the front. */
    public void updateSystemStatusBar() {
    }

    /** The page is opened again with new arguments. */
    public void onNewBundle(Bundle bundle) {
    }

    public void onBeforeEnterFragmentCallback(boolean first) {
    }

    /** The state of the page's screen within the frame (0 shown, 2 being covered). */
    public void onScreenStateChanged(int screenState) {
    }

    public void onSlideCallback(boolean slideOut) {
    }

    public void onSlideAfterAnimationCallback(boolean slideOut) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /** The skin changed: pages repaint what the skin colours. */
    protected void onSkinAllChanged() {
    }

    protected void onSkinColorChanged() {
    }

    /** The skin engine leaves the view (and the views below it) as it is: the page colours it itself. */
    public void removeViewFromSkinEngine(View view) {
        com.zaltatro.common.skinpro.manager.SkinManager2.removeFromSkinEngine(view);
    }

    /** The host page tells a page it holds (a tab) that the skin changed: the page repaints as on its own change. */
    public void onUpdateSkin() {
        if (isAlive()) {
            onSkinAllChanged();
        }
    }

    public void onInitSoftInputMode() {
    }

    public boolean isAlive() {
        Activity activity = getActivity();
        return isAdded() && !isDetached() && !isRemoving() && activity != null && !activity.isFinishing();
    }

    public boolean isActivityCreated() {
        return activityCreated;
    }

    public boolean isPageResume() {
        return resumed;
    }

    public boolean hasPaused() {
        return paused;
    }

    public boolean hasResume() {
        return resumed;
    }

    public boolean isLeaving() {
        return leaving;
    }

    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public boolean isFromRestore() {
        return fromRestore;
    }

    public void setFromRestore(boolean fromRestore) {
        this.fromRestore = fromRestore;
    }

    /** The page shows the playing bar at its foot. */
    public boolean hasPlayingBar() {
        return true;
    }

    public boolean hasKtvMiniBar() {
        return false;
    }

    public boolean hasAIMiniBar() {
        return false;
    }

    /** The playing bar shows the AI radio's style. */
    public boolean isAIRadioType() {
        return false;
    }

    public boolean isPlayerFragmentShowing() {
        return false;
    }

    /** The page closes with an animation. */
    public boolean hasFinishAnim() {
        return true;
    }

    /** 1: a page that opens its pages itself rather than on the page in front. */
    protected int getFragmentType() {
        return 0;
    }

    /** The frame hands the page its life cycle later, after its enter animation. */
    public boolean isKGFragmentLifeCycleDelay() {
        return false;
    }

    /** The side menus that sliding this page may open (0: none). */
    public int getTypeMenu() {
        return 0;
    }

    /** The menu card may not take this page's touches. */
    public boolean getDisallowMenuCardIntercept() {
        return false;
    }

    /** The page has a side menu of its own. */
    public boolean hasMenu() {
        return false;
    }

    public boolean isMenuOpen() {
        return false;
    }

    /** The page can be slid away to go back; as isSwipeBackEnabled says unless a page decides here. */
    public boolean canSlide() {
        return isSwipeBackEnabled();
    }

    /** Whether sliding the page away goes back; true unless the page turns it off. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean canVerticalSliding() {
        return false;
    }

    public boolean hasFakeNavigationBar() {
        return false;
    }

    /** How the page treats the system status bar; 0 is the frame's default. */
    public int getStatusBarActionType() {
        return 0;
    }

    public boolean onLayerChange() {
        return false;
    }

    public View getScrollableView() {
        return null;
    }

    /** The page's index within its parent pager, or 0. */
    public int getThisPage() {
        return 0;
    }

    public int getContainerId() {
        return containerId;
    }

    /** The frame gives each page it shows the id of the view that holds it; the frame then drives the page. */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
        framed = true;
    }

    public int getFragmentSourceType() {
        return fragmentSourceType;
    }

    public void setFragmentSourceType(int fragmentSourceType) {
        this.fragmentSourceType = fragmentSourceType;
    }

    /** A key that tells this page apart from every other, handed on with what it starts. */
    public long getPageKey() {
        return pageKey;
    }

    /** The statistics path of the page; pages that lead somewhere give their own. */
    public String getSourcePath() {
        return getClass().getSimpleName();
    }

    /**
     * The tag the page's exposure and staying statistics are filed under: its statistics path;
     * a page that keeps a record per instance gives its own.
     */
    public String getPageTag() {
        return getSourcePath();
    }

    public String getPagePath() {
        return getSourcePath();
    }

    /** The statistics path of the page that opened this one; empty when the frame didn't open it. */
    public String getPreviousSourcePath() {
        Bundle args = getArguments();
        String path = args == null ? null : args.getString(KEY_PREVIOUS_SOURCE_PATH);
        return path == null ? "" : path;
    }

    /** The page of the frame that this page stands in: its outermost host page, or itself. */
    public AbsFrameworkFragment getFrameworkFragment() {
        AbsFrameworkFragment page = this;
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof AbsFrameworkFragment) {
                page = (AbsFrameworkFragment) parent;
            }
        }
        return page;
    }

    public String getIdentifier() {
        return getSourcePath();
    }

    /** Views that take their own horizontal touches, so that sliding the page doesn't start on them. */
    public List<View> getIgnoredViews() {
        return ignoredViews;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    /** Forgets all the views added by addIgnoredView (the page's views go). */
    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    /** Opens a page over this one; back returns here. An activity class is started as an activity. */
    public void startFragment(Class<?> cls, Bundle args) {
        openPage(cls, args, true, false, false);
    }

    public void startFragment(Class<?> cls, Bundle args, boolean animate) {
        openPage(cls, args, animate, false, false);
    }

    /** With reuseExisting, a page of the class that is still open comes back with the new arguments. */
    public void startFragment(Class<?> cls, Bundle args, boolean animate, boolean reuseExisting) {
        openPage(cls, args, animate, false, reuseExisting);
    }

    /** Opens the page in the place of this one: back skips this page. */
    public void replaceFragment(Class<?> cls, Bundle args) {
        openPage(cls, args, true, true, false);
    }

    public void replaceFragment(Class<?> cls, Bundle args, boolean animate) {
        openPage(cls, args, animate, true, false);
    }

    /** As below, animated and without bringing back an open page of the class. */
    public void startFragmentWithTarget(AbsFrameworkFragment target, Class<?> cls, Bundle args) {
        startFragmentWithTarget(target, cls, args, true, false);
    }

    /** Opens the page from the target page (from this one without a target), as target.startFragment would. */
    public void startFragmentWithTarget(AbsFrameworkFragment target, Class<?> cls, Bundle args, boolean animate,
                                        boolean reuseExisting) {
        (target != null ? target : this).openPage(cls, args, animate, false, reuseExisting);
    }

    /** Opens the page, or brings back the one of the class that the user opened recently. */
    public void startFragmentFromRecent(Class<?> cls, Bundle args) {
        openPage(cls, args, true, false, true);
    }

    public void startFragmentFromRecent(Class<?> cls, Bundle args, boolean animate) {
        openPage(cls, args, animate, false, true);
    }

    private void openPage(Class<?> cls, Bundle args, boolean animate, boolean replace, boolean reuseExisting) {
        FragmentActivity activity = getActivity();
        if (activity == null || cls == null) {
            return;
        }
        Bundle arguments = args == null ? new Bundle() : new Bundle(args);
        if (!arguments.containsKey(KEY_PREVIOUS_SOURCE_PATH)) {
            arguments.putString(KEY_PREVIOUS_SOURCE_PATH, getSourcePath());
        }
        if (Activity.class.isAssignableFrom(cls)) {
            activity.startActivity(new Intent(activity, cls).putExtras(arguments));
            return;
        }
        // a page inside another page (a tab) opens its new page where the outermost page stands
        Fragment host = this;
        while (host.getParentFragment() != null) {
            host = host.getParentFragment();
        }
        ViewPagerFrameworkDelegate delegate = getDelegate();
        if (delegate != null && host instanceof AbsFrameworkFragment && ((AbsFrameworkFragment) host).getContainerId() != 0
                && Fragment.class.isAssignableFrom(cls)) {
            // a page of the frame: the frame opens the new page on its stack
            delegate.switchFragment((AbsFrameworkFragment) host, cls.asSubclass(Fragment.class), arguments, animate,
                    replace, reuseExisting);
            return;
        }
        FragmentManager manager = host.getFragmentManager();
        if (manager == null) {
            return;
        }
        String tag = cls.getName();
        Fragment existing = reuseExisting ? manager.findFragmentByTag(tag) : null;
        if (existing instanceof AbsFrameworkFragment && existing.isAdded()) {
            existing.getArguments().putAll(arguments);
            ((AbsFrameworkFragment) existing).onNewBundle(existing.getArguments());
            manager.popBackStack(tag, 0);
            return;
        }
        Fragment page = Fragment.instantiate(activity, cls.getName(), arguments);
        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(host.getId() != 0 ? host.getId() : android.R.id.content, page, tag);
        if (!replace) {
            transaction.addToBackStack(tag);
        }
        onFragmentPreCovered();
        transaction.commitAllowingStateLoss();
    }

    /** Closes the page: it leaves its stack of pages, or its activity ends when it is the first page. */
    public void finish() {
        finish(true);
    }

    public void finish(boolean animate) {
        if (!isAdded()) {
            return;
        }
        Fragment host = this;
        while (host.getParentFragment() != null) {
            host = host.getParentFragment();
        }
        ViewPagerFrameworkDelegate delegate = getDelegate();
        if (delegate != null && host instanceof AbsFrameworkFragment && ((AbsFrameworkFragment) host).getContainerId() != 0
                && host != delegate.getMainContainer()) {
            // a page of the frame: the frame shows the page under it
            delegate.popToPrevious((AbsFrameworkFragment) host, animate);
            return;
        }
        FragmentManager manager = host.getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
            if (!animate) {
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    public void finishWithoutAnimation() {
        finish(false);
    }

    public View findViewById(int id) {
        View view = getView() != null ? getView() : createdView;
        return view == null ? null : view.findViewById(id);
    }

    /** findViewById typed to what the caller assigns it to. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /** The frame of pages of the activity that shows this page, or null outside one. */
    public ViewPagerFrameworkDelegate getDelegate() {
        Activity activity = getActivity();
        return activity instanceof AbsBaseActivity ? ((AbsBaseActivity) activity).getDelegate() : null;
    }

    /** Opens the player page of the frame that shows this page. */
    public void showPlayerFragment(boolean animate) {
        showPlayerFragment(animate, null);
    }

    public void showPlayerFragment(boolean animate, Bundle args) {
        ViewPagerFrameworkDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.showPlayerWithArgs(animate, args);
        }
    }

    /** Opens the player page in the mode the playing bar gives (shown or not), as the frame's showPlayerByMode. */
    public void showPlayerFragment(boolean animate, boolean playingBarShow) {
        ViewPagerFrameworkDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.showPlayerByMode(animate, playingBarShow);
        }
    }

    /** The page in front of the frame that shows this page (of the task in front outside a frame). */
    public AbsFrameworkFragment getCurrentFragment() {
        ViewPagerFrameworkDelegate delegate = getDelegate();
        return delegate != null ? delegate.getCurrentFragment() : FragmentLauncher.getCurrentFragment();
    }

    /** The page under the front one in the frame that shows this page (the one a back returns to); null outside a frame. */
    public AbsFrameworkFragment getLastFragment() {
        ViewPagerFrameworkDelegate delegate = getDelegate();
        return delegate == null ? null : delegate.getPreviousFragment();
    }

    /** The main screen's page at the bottom of the frame that shows this page. */
    public MainFragmentContainer getMainFragmentContainer() {
        ViewPagerFrameworkDelegate delegate = getDelegate();
        if (delegate == null) {
            delegate = FragmentLauncher.getDelegate(FragmentLauncher.MAIN_TASK);
        }
        return delegate == null ? null : delegate.getMainContainer();
    }

    /** This page is the one in front of its frame. */
    public boolean isOnStackTop() {
        return getCurrentFragment() == this;
    }
}
