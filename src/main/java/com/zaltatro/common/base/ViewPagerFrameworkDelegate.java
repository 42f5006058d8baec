/*
 * Runs the page stack of a screen whose content is a MenuCard: a left menu, a center
 * FragmentStackView and a right menu. A MainFragmentContainer sits at the bottom of the stack, and
 * each other page is a support-library fragment in its own FragmentViewBase container, whose view
 * id is also the fragment's tag. Opening a page goes through openFragment, called directly or from
 * DelegateHandler after a short delay. It either hands new arguments to a page of the same class,
 * pops back to a reused page, replaces the current page in place, or pushes a new container.
 * Lifecycle callbacks are queued as PendingAction batches that runPendingActions dispatches on the
 * main thread in a fixed order, while showFragment, backToContainer and applyFragmentConfig keep
 * currentFragment, the bars and the sliding flags in step with the top page. attachMenuCard must
 * run before startAndRestore and the open methods, because it sets the stack view and the handler
 * they use.
 */
package com.zaltatro.common.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentContainer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefs;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefsKey;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.CostTimer;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.barstate.PlayingBarStateListener;
import com.zaltatro.common.base.ktvplayingbar.PlayerStateCallback;
import com.zaltatro.common.base.pagechange.MenuPageChangeHandler;
import com.zaltatro.common.base.pageselect.PageSelectionListener;
import com.zaltatro.common.base.uiframe.FragmentMiniAppStackPage;
import com.zaltatro.common.base.uiframe.FragmentMiniAppSubPage;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.common.base.uiframe.FragmentViewFactory;
import com.zaltatro.common.base.uiframe.FragmentViewSettings;
import com.zaltatro.common.base.uiframe.FragmentViewSwipeBase;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.event.DelegateChangeEvent;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastCompat;
import com.zaltatro.common.widget.loading.LoadingApmHelper;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.fanxing.util.HotModeUtil;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import com.zaltatro.common.base.aiminibar.AiMiniBar;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers the instance with FragmentLauncher and refreshes the shared trace
 * flag; fields that need views (menuCard, stackView, handler) stay null until attachMenuCard runs
 * setupMenuCard.
 */
public class ViewPagerFrameworkDelegate {
    private static final String TAG = ViewPagerFrameworkDelegate.class.getName();

    /**
     * Static, so every instance shares it. Each constructor re-reads it from PreferenceStore, and
     * when it is true startTracing and endTracing wrap animated opens in Debug method tracing.
     */
    public static boolean traceEnabled;
    private final AbsFrameworkActivity activity;
    private final DelegateCallback callback;
    private MenuCard menuCard;
    private FragmentStackView stackView;
    /**
     * Cached top page. getCurrentFragment fills it lazily from the top container when it is null.
     * Opens, showFragment and the container listener overwrite it, often before the new page's
     * lifecycle callbacks have run.
     */
    private AbsFrameworkFragment currentFragment;
    private MainFragmentContainer mainContainer;
    /**
     * Set by startTracing only while DebugLog timing is on; endTracing subtracts it from the
     * current elapsed time to log how long an open took.
     */
    private long tracingStartTime;
    private PlayingBarController playingBarController;
    /**
     * A private Rect that setBottomTabRect copies into, so later changes to the caller's Rect do
     * not reach it.
     */
    private final Rect bottomTabRect = new Rect();
    private PlayerStateCallback ktvPlayingBar;
    private AiMiniBar aiMiniBar;
    private View leftMenuView;
    private View rightMenuView;
    private AbsFrameworkFragment rightMenuFragment;
    private AbsFrameworkFragment leftMenuFragment;
    /**
     * Scratch array that runPendingActions reuses between rounds. It is only reallocated when a
     * batch has more entries than its current length, so it grows to the largest batch seen.
     */
    private PendingAction[] pendingActionArray;
    /**
     * Queue of lifecycle batches; every access is synchronized on this delegate, and it is created
     * on first add.
     */
    private ArrayList<PendingAction> pendingActions;
    /**
     * Created in setupMenuCard. showMenuDelayed, cancelMenuDelayed, enqueueFragmentOpen and
     * restoreFragmentState use it without a null check, so they need attachMenuCard to have run.
     */
    private DelegateHandler handler;
    private PlayingBarStateListener stateListener;
    private boolean isInteractionLocked = false;
    private boolean isPlayingBarVisible = false;
    /**
     * Last MenuCard scroll state, written one animation frame after the menu reports it. Any value
     * other than 0 makes openFragment return early and stops the back key's move-to-background
     * handling at the root page.
     */
    private int pageScrollState = 0;
    /**
     * False while setupMenuCard wires the menu card and stack view, true once that has finished.
     */
    private boolean isInitialized = false;
    /**
     * Read from the saved bundle in attachMenuCard; saveFragmentState stores whether the player
     * page was on top when state was saved.
     */
    boolean restorePlayerState;
    /**
     * Static name of the page last resumed or opened. openFragment sets it to the target class
     * before that page exists.
     */
    public static String currentFragmentClassName = "";
    /**
     * Wall-clock time of the last root-page back press that showed the exit toast; a second press
     * within 2000 ms of it sends the task to the background.
     */
    private long lastBackPressTime;
    /*----------------------------------
     * fields for restore page state
     -----------------------------------*/
    /**
     * saved fragment classes, see {@link #saveFragmentCls(android.os.Bundle, String, int)}
     */
    public static final String RESTORE_FRAGMENTS_KEY = TAG + ":restore_fragmentclsls";
    /**
     * 保存播放器页是否打开
     */
    private static final String RESTORE_PLAYER_STATE_KEY = TAG + ":restore_player_fragment-state";
    /**
     * Key under which a page's own saved state bundle is nested inside the arguments of its
     * FragmentCls record; restoreSavedState reads it back from the same key.
     */
    public static String SAVE_STATE_KEY = "fragment_save_state";
    /**
     * These three constants are null. Menu lookups for source types 2, 3 and 4 therefore yield
     * null, and every caller skips null fragments.
     */
    private final static AbsFrameworkFragment fragmentType2 = null;
    private final static AbsFrameworkFragment fragmentType3 = null;
    private final static AbsFrameworkFragment fragmentType4 = null;
    /**
     * Read once from the platform's ViewConfiguration; enqueueFragmentOpen delays each queued open
     * by this many milliseconds.
     */
    private static final int pressedStateDuration = ViewConfiguration.getPressedStateDuration();
    /**
     * Player page classes are loaded by name on first use in openPlayerFragment and then kept
     * here, so later opens skip Class.forName.
     */
    Class childPlayerFragmentClass;
    Class remixPlayerFragmentClass;
    Class fmPlayFragmentClass;
    /**
     * True from the moment switchWithAnimation attaches the new fragment until the handler's
     * front-of-queue runnable starts the enter animation. While it is true, openFragment,
     * backToContainer's caller and popToPrevious refuse to act.
     */
    private boolean isSwitching = false;
    /**
     * Restore records. Keys are container ids as strings for pages recorded by saveFragmentCls, or
     * class names for saveFragmentStateByTag. The whole bundle is cleared when its parcelled size
     * reaches the limit in checkSavedStateSize.
     */
    private Bundle savedFragmentState = new Bundle();
    /**
     * Static tab index for the main page: attachMenuCard picks a default, then overrides it with
     * the saved index when the activity is recreated.
     */
    public static int currentTabIndex = 0;
    /**
     * Static; saveFragmentState always writes false for it, so a recreated activity reads false,
     * while a fresh one keeps the default true.
     */
    public static boolean isFirstInit = true;

    public AbsFrameworkActivity getActivity() {
        return activity;
    }

    /** Shows or hides the soft keyboard over the activity's focused view. */
    public void setKeyboardVisible(boolean visible) {
        // Uses the focused view when there is one, otherwise the decor view; with neither, or with
        // no input method service, the call does nothing.
        android.app.Activity activity = getActivity();
        android.view.View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus == null) {
            focus = activity == null ? null : activity.getWindow().getDecorView();
        }
        if (focus == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Showing needs a view to target, while hiding only needs the window token of that view.
        if (visible) {
            imm.showSoftInput(focus, 0);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public DelegateCallback getCallback() {
        return callback;
    }

    public ViewPagerFrameworkDelegate(AbsFrameworkActivity activity, DelegateCallback cb) {
        this.activity = activity;
        callback = cb;
        // Done in the constructor so the launcher can reach this delegate before any page is
        // opened.
        FragmentLauncher.attachDelegate(this);
        traceEnabled = PreferenceStore.isFragmentTransactionTraceEnabled();
    }

    /**
     * 抽屉视图关闭
     */
    public void closeMenu() {
        if (menuCard != null) {
            menuCard.closeDrawer(true);
        }
    }

    /**
     * 重置滑动状态
     */
    public void resetFragmentSliding(AbsFrameworkFragment fragment) {
        if (fragment == null) {
            return;
        }
        // A support fragment added to a container reports that container's view id from getId, so
        // this finds the page's FragmentViewBase; a view of another type is left alone.
        View viewBase = stackView.findViewById(fragment.getId());
        if (viewBase instanceof FragmentViewSwipeBase) {
            ((FragmentViewSwipeBase) viewBase).resetSwipe();
        }
    }

    public boolean isTopFragment(AbsFrameworkFragment fragment) {
        // True only when the fragment tagged with the top container's id is the same instance as
        // the one passed; an empty stack gives false.
        FragmentViewBase viewBase = stackView.getTop1stContainerView();
        if (viewBase == null) {
            return false;
        }
        return findFragmentByContainerId(viewBase.getId()) == fragment;
    }

    public boolean isMiniAppStackOnTop() {
        // Looks at the container just below the top one, not the top one itself.
        FragmentViewBase viewBase = stackView.getTop2ndContainerView();
        if (viewBase == null)
            return false;
        return viewBase instanceof FragmentMiniAppStackPage;
    }

    public void setMenuViewMode(int mode) {
        if (menuCard != null) {
            menuCard.setViewMode(mode);
        }
    }

    /**
     * One batch of lifecycle targets, each slot null or a fragment. runPendingActions calls first
     * start, persistent restart, resume, pause, resume-after-pause, restart, stop and finish in
     * that order for each batch, so a single batch can resume the entering page before it pauses
     * the leaving one.
     */
    static class PendingAction {
        AbsFrameworkFragment firstStartFragment;
        AbsFrameworkFragment restoreFragment;
        AbsFrameworkFragment resumeFragment;
        AbsFrameworkFragment pauseFragment;
        AbsFrameworkFragment restartFragment;
        AbsFrameworkFragment stopFragment;
        AbsFrameworkFragment finishFragment;
    }

    /**
     * Synchronized because batches may be queued from any thread, although they are only ever run
     * on the main thread.
     */
    private void addPendingAction(PendingAction pendingAction) {
        synchronized (this) {
            if (pendingActions == null) {
                pendingActions = new ArrayList<PendingAction>();
            }
            pendingActions.add(pendingAction);
        }
    }

    private boolean hasPendingActions() {
        synchronized (this) {
            return pendingActions != null && pendingActions.size() > 0;
        }
    }

    /**
     * Must be called on the main thread, or it throws. It keeps draining the queue until a round
     * finds it empty, so batches that callbacks queue while being dispatched are run in the same
     * call; it returns true when at least one round ran.
     */
    private boolean runPendingActions() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("pending action must run in main thread!");
        }
        boolean executed = false;
        while (true) {
            int size;
            synchronized (this) {
                if (pendingActions == null || pendingActions.size() == 0) {
                    break;
                }
                size = pendingActions.size();
                // The array is only reallocated when too small. List.toArray fills the first size
                // slots, and the loop below reads only those.
                if (pendingActionArray == null || pendingActionArray.length < size) {
                    pendingActionArray = new PendingAction[size];
                }
                pendingActions.toArray(pendingActionArray);
                pendingActions.clear();

                // Pairs are cancelled under the lock, before any dispatch. Scanning from the last
                // entry down to index 1, each restart target clears itself and the nearest earlier
                // stop of the same fragment. For example, the batches [stop A, pause B, restart A]
                // leave only pause B.
                int count = size - 1;

                // a stop followed later by a restart of the same fragment cancels out
                for (int i = count; i >= 1; --i) {
                    // The inner break means one restart cancels at most one stop, so two stops
                    // followed by one restart still dispatch one stop.
                    AbsFrameworkFragment restartFragment = pendingActionArray[i].restartFragment;
                    if (restartFragment != null) {
                        for (int j = i - 1; j >= 0; --j) {
                            if (restartFragment == pendingActionArray[j].stopFragment) {
                                pendingActionArray[i].restartFragment = null;
                                pendingActionArray[j].stopFragment = null;
                                break;
                            }
                        }
                    }
                }
            }

            // Dispatch runs outside the lock, so a callback can queue another batch, which the
            // next round of the outer loop picks up.
            for (int i = 0; i < size; ++i) {
                log("========i=" + i + "========");
                dispatchFragmentFirstStart(pendingActionArray[i].firstStartFragment);
                dispatchPersistentFragmentRestart(pendingActionArray[i].restoreFragment);
                dispatchFragmentResume(pendingActionArray[i].resumeFragment);
                dispatchFragmentPause(pendingActionArray[i].pauseFragment);
                // The same resume target is used twice. The second call only reaches pages whose
                // first start has already been invoked, and it comes after the pause of the
                // leaving page.
                dispatchFragmentResumeAfterPause(pendingActionArray[i].resumeFragment);
                dispatchFragmentRestart(pendingActionArray[i].restartFragment);
                dispatchFragmentStop(pendingActionArray[i].stopFragment);
                dispatchFragmentFinish(pendingActionArray[i].finishFragment);
                // Clearing the slot drops the reference, so the reused array does not keep
                // finished fragments alive.
                pendingActionArray[i] = null;
            }

            executed = true;
        }

        return executed;
    }

    /**
     * Requires only that the activity was created, not an earlier first start; also records the
     * page start with the event tracker.
     */
    private void dispatchFragmentFirstStart(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated()) {
            return;
        }
        if (DebugLog.DEBUG) {
            log("dispatchFragmentFirstStart=" + fragment.getClass().getSimpleName());
        }
        fragment.onFragmentFirstStart();
        /*
         * statistics fragment switch action
         */
        DataCollector.getEventTracker().trackFragmentStart(fragment.getClass().getName());
    }

    /**
     * Used for cached MvPageLoader pages that createFragment reuses, so it reaches only pages that
     * have already had their first start.
     */
    private void dispatchPersistentFragmentRestart(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated() || !fragment.isFragmentFirstStartInvoked()) {
            return;
        }
        if (DebugLog.DEBUG) {
            log("dispatchPersistentFragmentRestart=" + fragment.getClass().getSimpleName());
        }
        fragment.onPersistentFragmentRestart();
    }

    private void dispatchFragmentResumeAfterPause(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated() || !fragment.isFragmentFirstStartInvoked()) {
            return;
        }
        fragment.onFragmentResumeAfterPause();
    }

    /**
     * Unlike the other dispatchers, this does not require a previous first start; it needs only a
     * created activity.
     */
    private void dispatchFragmentResume(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated()) {
            return;
        }
        DataCollector.getPageTracker().trackFragmentResume(fragment.getClass().getName());

        if (DebugLog.DEBUG) {
            log("dispatchFragmentResume=" + fragment.getClass().getSimpleName());
        }
        fragment.onFragmentResume();

        // Records the resumed page as the current class name, overwriting what openFragment set
        // when the open began.
        currentFragmentClassName = fragment.getClass().getName();

        // A source-type-3 page with no KTV bar attached only gets an event posted. Other pages
        // have the KTV mini bar set from their own flag, may hide it unless they are type 3, and
        // get their bars laid out again.
        if (fragment.getFragmentSourceType() == 3 && ktvPlayingBar == null) {
            EventBus.getDefault().post(new DelegateChangeEvent(fragment.hasKtvMiniBar()));
        } else {
            notifyKtvMiniBar(fragment.hasKtvMiniBar(), fragment.getFragmentSourceType() != 3);
            updateBarsForFragment(fragment);
        }
    }

    /**
     * The menu-hidden callback runs for every dispatched batch, even when the batch has no pause
     * target or the target is not yet started.
     */
    private void dispatchFragmentPause(AbsFrameworkFragment fragment) {
        if (fragment != null && fragment.isActivityCreated() && fragment.isFragmentFirstStartInvoked()) {
            if (DebugLog.DEBUG) {
                log("dispatchFragmentPause=" + fragment.getClass().getSimpleName());
            }
            fragment.onFragmentPause();
        }
        if (callback != null) {
            callback.onMenuHidden();
        }
    }

    private void dispatchFragmentRestart(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated() || !fragment.isFragmentFirstStartInvoked()) {
            return;
        }
        if (DebugLog.DEBUG) {
            log("dispatchFragmentRestart=" + fragment.getClass().getSimpleName());
        }
        fragment.onFragmentRestart();
    }

    private void dispatchFragmentStop(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated() || !fragment.isFragmentFirstStartInvoked()) {
            return;
        }
        if (DebugLog.DEBUG) {
            log("dispatchFragmentStop=" + fragment.getClass().getSimpleName());
        }
        fragment.onFragmentStop();
    }

    /**
     * After the page's own finish call, the callback gets the index just below the page's
     * container. A page at stack index 3 reports 2. A page at index 0, or one whose container is
     * gone, gives -1 or -2 and reports nothing, so the container must still be in the stack when
     * this runs.
     */
    private void dispatchFragmentFinish(AbsFrameworkFragment fragment) {
        if (fragment == null || !fragment.isActivityCreated() || !fragment.isFragmentFirstStartInvoked()) {
            return;
        }

        fragment.onFinishFragment();

        int restoreIndex = indexOfContainer(fragment.getContainerId()) - 1;
        if (isValidIndex(restoreIndex)) {
            if (DebugLog.DEBUG) {
                log("dispatchFragmentFinish=" + fragment.getClass().getSimpleName());
            }
            if (callback != null) {
                callback.onFragmentPageLeave(restoreIndex);
            }
        }
    }

    public FragmentContainer createFragmentContainer() {
        // Resolves container ids for the fragment manager: the two menu ids map to the menu views
        // taken from the MenuCard, and any other id is searched in the stack view, with null when
        // it is absent.
        return new FragmentContainer() {
            @Override
            public View onFindViewById(int id) {
                if (id == R.id.comm_right_menu) {
                    return rightMenuView;
                }
                if (id == R.id.comm_left_menu) {
                    return leftMenuView;
                }
                View view = stackView.findViewById(id);
                if (view != null) {
                    return view;
                }
                return null;
            }

            // The host counts as having a view once the window has created its decor view.
            @Override
            public boolean onHasView() {
                Window window = getActivity().getWindow();
                return window != null && window.peekDecorView() != null;
            }
        };
    }

    /**
     * 获取左右菜单显示区域
     */
    public void getMenuRect(Rect rect) {
        if (menuCard != null) {
            menuCard.getMenuRect(rect);
        }
    }

    /**
     * 设置左右滑动冲突
     */
    public void setCurrentSlidingEnabled(boolean enable) {
        // Applies to the current page's container. It does nothing when there is no current page,
        // and it reports a cast failure only in the test environment.
        setFragmentSlidingEnabled(getCurrentFragment(), enable);
    }

    public void setSlideEnabled(boolean enable) {
        setCurrentSlidingEnabled(enable);
    }

    public void setSlideEnabled(AbsFrameworkFragment fragment, boolean enable) {
        setFragmentSlidingEnabled(fragment, enable);
    }

    public void setSlidingEnabled(boolean enable) {
        setCurrentSlidingEnabled(enable);
    }

    /** Whether the current page closes when slid aside. */
    public void setSwipeBackEnabled(boolean enable) {
        setCurrentSlidingEnabled(enable);
    }

    public void setSlideLocked(boolean locked) {
        // Locked means sliding disabled, so the flag is inverted here.
        setCurrentSlidingEnabled(!locked);
    }

    /**
     * findViewById may return a view that is not a FragmentViewBase; the cast failure is caught
     * and reported only in the test environment, otherwise ignored.
     */
    public void setFragmentSlidingEnabled(AbsFrameworkFragment fragment, boolean enableSlide) {
        if (fragment == null) {
            return;
        }

        try {
            FragmentViewBase viewBase = (FragmentViewBase) stackView.findViewById(fragment.getId());
            if (viewBase != null) {
                viewBase.setSlidingEnabled(enableSlide);
            }
        } catch (ClassCastException e) {
            if (DisplayUtils.isTestEnvironment()) {
                CrashReporter.reportWithInfo(e, "fragment: " + fragment.getClass().getName());
            }
        }
    }

    /**
     * 设置上下滑动冲突
     */
    public void setFragmentVerticalSlidingEnabled(AbsFrameworkFragment fragment, boolean enabled) {
        // This vertical variant casts without a catch, so a non-FragmentViewBase view at that id
        // throws ClassCastException.
        if (fragment == null) {
            return;
        }
        FragmentViewBase viewBase = (FragmentViewBase) stackView.findViewById(fragment.getId());
        if (viewBase != null) {
            viewBase.setVerticalSlidingEnabled(enabled);
        }
    }

    /**
     * Whether the page plays along with vertical drags (the player page in its normal mode): with
     * it off, a vertical drag stays inside the page, e.g. in a full-screen lyric.
     */
    public void setAutoPlay(AbsFrameworkFragment fragment, boolean autoPlay) {
        setFragmentVerticalSlidingEnabled(fragment, autoPlay);
    }

    public void attachMenuCard(MenuCard menuCard, Bundle savedInstanceState) {
        // Default main tab: 0 in hot mode, otherwise 99 when the online tab is enabled and the
        // environment is online, else 2. The saved index below overrides whichever is picked.
        if (!HotModeUtil.isHotModeEnabled()) {
            if (DisplayUtils.isOnlineTabEnabled() && EnvManager.isOnline()) {
                currentTabIndex = 99;
            } else {
                currentTabIndex = 2;
            }
        } else {
            currentTabIndex = 0;
        }
        // These keys are the ones saveFragmentState writes; a missing tab index falls back to 0
        // and a missing first-init flag to true.
        if (savedInstanceState != null) {
            restorePlayerState = savedInstanceState.getBoolean(RESTORE_PLAYER_STATE_KEY);

            /**
             * 保存上次主页面的tab位置
             */
            currentTabIndex = savedInstanceState.getInt("key_current_tab_index", 0);
            /**
             * 是否是首次进入
             */
            isFirstInit = savedInstanceState.getBoolean("key_isFirstInit", true);
        }
        // Wiring comes last, so the tab and restore flags are already set when setupMenuCard
        // creates the handler and attaches the listeners.
        setupMenuCard(menuCard);
    }

    private void log(String message) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("playerFramework", "ViewPagerFrameworkDelegate-->log," + message);
        }
    }

    private void setupMenuCard(MenuCard menuCard) {
        // isInitialized is false during the wiring below and becomes true only after every
        // listener is attached.
        isInitialized = false;
        this.menuCard = menuCard;
        rightMenuView = menuCard.getRightMenu();
        leftMenuView = menuCard.getLeftMenu();
        stackView = (FragmentStackView) menuCard.getContent();

        // The center item is selected before the page-change listener is attached, and menu
        // sliding starts off until a page with a menu turns it on in applyFragmentConfig.
        this.menuCard.setCustomTransformer(pageTransformer);
        setCenterMenuVisible(false);
        this.menuCard.setOnPageChangeListener(pageChangeListener);
        setMenuSlidingEnabled(false);
        // A new handler per setup; it holds the delegate through a weak reference.
        handler = new DelegateHandler(this);

        stackView.setContainerStateListener(containerStateListener);

        isInitialized = true;
        if (DebugLog.DEBUG) {
            DebugLog.info("ocean", "ViewPagerFrameworkDelegate.onCreate--2--");
        }
    }

    public void startAndRestore(Bundle savedInstanceState) {
        // The main container is pushed first so it always sits at stack index 0. Its failures are
        // swallowed (printed only in debug builds), and restore or completion still follows.
        CostTimer timer = new CostTimer("ViewPagerDelegate");
        timer.start();
        try {
            startMainFragmentContainer();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.printMessage(Log.getStackTraceString(e));
            }
        }

        // With saved state, pages are rebuilt on later frames and completion is posted; without
        // it, completion is reported at once.
        if (savedInstanceState != null) {
            restoreFragmentState(savedInstanceState);
        } else {
            callback.onRestoreCompleted();
        }
        timer.logTotalCost("startAndRestoreFragments");
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * 保存fragment的状态
     */
    public void saveFragmentState(Bundle outState) {

        // Container ids are written bottom to top under TAG. The main container's id is included,
        // but it has no FragmentCls record, so restoreFragmentState skips it.
        int containerViewCount = getStackSize();
        if (containerViewCount > 0) {
            ArrayList<Integer> containerList = new ArrayList<Integer>();
            for (int i = 0; i < containerViewCount; i++) {
                View viewBase = stackView.getChildAt(i);
                if (viewBase != null) {
                    containerList.add(viewBase.getId());
                }
            }
            outState.putIntegerArrayList(TAG, containerList);
        }

        // The main page's current tab is saved so attachMenuCard can reopen the same tab.
        if (getMainContainer() != null) {
            outState.putInt("key_current_tab_index", getMainContainer().getTab());
        }

        // Whether the player page is on top is stored under its own key and read back into
        // restorePlayerState.
        outState.putBoolean(RESTORE_PLAYER_STATE_KEY, isPlayerPageShown());
        checkSavedStateSize("");
        // The size check runs before the bundle is stored, so an oversized record set is cleared
        // and an empty bundle is written.
        outState.putBundle(RESTORE_FRAGMENTS_KEY, savedFragmentState);

        /**
         * 是否是首次进入
         */
        outState.putBoolean("key_isFirstInit", false);
        // Nulling the framework's own fragment-state keys makes the fragment managers restore
        // nothing themselves; pages come back only through restoreFragmentState and the recorded
        // class names.
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);

        DebugLog.verbose("ocean", getClass().getSimpleName() + ".onSaveInstanceState()-mSaveFragmentCls-" + outState);
    }

    public void onActivityResume() {
        // The page-selection listener is told whether the activity is in the foreground, and the
        // top page refreshes the system status bar on every resume.
        if (pageSelectionListener != null) {
            pageSelectionListener.setActivityResumed(true);
        }
        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.updateSystemStatusBar();
        }
    }

    public void onActivityPause() {
        if (pageSelectionListener != null) {
            pageSelectionListener.setActivityResumed(false);
        }
    }

    public PlayerStateCallback getKtvPlayingBar() {
        return ktvPlayingBar;
    }

    public void setKtvPlayingBar(PlayerStateCallback ktvPlayingBar) {
        this.ktvPlayingBar = ktvPlayingBar;
    }

    public void setStateListener(PlayingBarStateListener listener) {
        this.stateListener = listener;
    }

    public PlayingBarStateListener getStateListener() {
        return stateListener;
    }

    public void updateBarsForFragment(AbsFrameworkFragment fragment) {
        boolean shouldPlayingBarShow = fragment.hasPlayingBar();
        // The main container always asks for the playing bar; other pages use their own flag. The
        // AI mini bar flag fills the mini-display slot and the AI radio flag fills the force-show
        // slot.
        notifyBarVisibility(fragment instanceof MainFragmentContainer ? true : shouldPlayingBarShow, fragment.hasAIMiniBar(), false, fragment.isAIRadioType());
    }

    /**
     * A page's video enters (true) or leaves (false) full screen: the bars under the pages hide
     * meanwhile, and come back afterwards as the page on top has them.
     */
    public void setPlayerFullScreen(boolean fullScreen) {
        // Entering full screen hides the bars outright; leaving lays them out for the current top
        // page, which may differ from the page that entered full screen.
        if (fullScreen) {
            setPlayingBarVisibility(false, false, false);
            return;
        }
        // With no current page, leaving full screen changes nothing and the bars stay hidden.
        AbsFrameworkFragment top = getCurrentFragment();
        if (top != null) {
            updateBarsForFragment(top);
        }
    }

    public void setPlayingBarVisibility(boolean visible, boolean isMiniDisplay, boolean isForceShowPlayBar) {
        notifyBarVisibility(visible, isMiniDisplay, false, isForceShowPlayBar);
    }

    private void notifyBarVisibility(boolean visible, boolean isMiniDisplay, boolean isOnlyShowPlayerBar, boolean isForceShowPlayBar) {
        // All bar changes funnel through here; with no listener set, or after release, they are
        // dropped.
        if (stateListener != null) {
            stateListener.onBarStateChanged(visible, isMiniDisplay, isOnlyShowPlayerBar, isForceShowPlayBar);
        }
    }

    public void showPlayingBarOnly() {
        // The only caller that sets the only-player flag.
        notifyBarVisibility(true, false, true, false);
    }

    public void showAIMiniBar() {
        // Shows the bars with the mini display and force-show flags both set.
        notifyBarVisibility(true, true, false, true);
    }

    /** Lays the bars out again for the page on top (its playing bar and mini bar). */
    public void refreshMiniBar() {
        // Nothing happens when there is no current page.
        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment != null) {
            updateBarsForFragment(fragment);
        }
    }

    /** Hides the AI reading bar; the playing bar stays as the page on top wants it. */
    public void hideAIMiniBar() {
        // The playing bar keeps the top page's preference; an empty stack gives false and hides it
        // as well.
        notifyBarVisibility(hasPlayingBar(), false, false, false);
    }

    /** The AI reading bar once the screen has made one, else null. */
    public AiMiniBar getAiMiniBar() {
        return aiMiniBar;
    }

    public void setAiMiniBar(AiMiniBar aiMiniBar) {
        this.aiMiniBar = aiMiniBar;
    }

    /**
     * Shows or hides the AI reading bar: the bars are laid out again with the playing bar as the
     * page wants it, the mini bar as asked, and the AI radio state.
     */
    public void switchAiMiniBar(boolean hasPlayingBar, boolean showMiniBar, boolean isAIRadioType) {
        notifyBarVisibility(hasPlayingBar, showMiniBar, false, isAIRadioType);
    }

    /** Lays the bars out for an AI reading page once the AI bar exists. */
    public void attachAiReadBar(AbsFrameworkFragment fragment) {
        // Does nothing until setAiMiniBar has supplied a bar; the bar layout itself still comes
        // from the page's own flags.
        if (fragment == null || aiMiniBar == null) {
            return;
        }
        updateBarsForFragment(fragment);
    }

    /** Whether the page on top wants the playing bar. */
    public boolean hasPlayingBar() {
        AbsFrameworkFragment fragment = getCurrentFragment();
        return fragment != null && fragment.hasPlayingBar();
    }

    /** The page on top of the stack. */
    public AbsFrameworkFragment getTopFragment() {
        return getCurrentFragment();
    }

    /**
     * Lets go of what the screen handed in (its bars and listener) and of the pending messages,
     * when the screen goes away.
     */
    public void release() {
        // Removing all callbacks and messages with a null token drops queued opens and menu shows,
        // so none run after release; the listener and bar references are then dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stateListener = null;
        playingBarController = null;
        ktvPlayingBar = null;
        aiMiniBar = null;
    }


    /**
     * The screen area of the main page's bottom tab bar, as the screen lays it out: the full width
     * and the bar's height at the foot of the screen.
     */
    public void setBottomTabRect(Rect rect) {
        // Copies the values, so the stored rectangle is independent of the one passed.
        bottomTabRect.set(rect);
    }

    /** A page shows (true) or hides (false) the playing bar under it. */
    public void setPlayingBarShown(boolean shown) {
        if (playingBarController != null) {
            // Ignored until a PlayingBarController has been set.
            playingBarController.setVisible(shown);
        }
    }

    /** Enters (true) or leaves (false) drive mode, in which the queue only moves forward. */
    public void startDriveMode(boolean on) {
        com.zaltatro.framework.netmusic.label.NetMusicChecker.setDriveMode(on);
    }

    /** The playing bar the frame shows and hides, or null before the activity attached it. */
    public PlayingBarController getPlayingBarDelegate() {
        return playingBarController;
    }

    /** Lifts the playing bar above the page's own floating views (a page that moves the bar up calls it). */
    public void raiseBar() {
        View bar = playingBarController == null ? null : playingBarController.getPlayingBarView();
        if (bar != null) {
            // Lifts the bar by 8 dp converted to pixels; for example, density 3 gives a
            // translation Z of 24 px.
            bar.setTranslationZ(bar.getResources().getDisplayMetrics().density * 8);
        }
    }

    /** Puts the playing bar back at its own height, undoing raiseBar. */
    public void resetBar() {
        View bar = playingBarController == null ? null : playingBarController.getPlayingBarView();
        if (bar != null) {
            bar.setTranslationZ(0);
        }
    }

    public void setPlayingBarController(PlayingBarController controller) {
        playingBarController = controller;
        // A newly set controller is synced at once with the current page's playing-bar flag.
        if (playingBarController != null) {
            AbsFrameworkFragment fragment = getCurrentFragment();
            if (fragment != null) {
                playingBarController.setVisible(fragment.hasPlayingBar());
            }
        }
    }

    /**
     * Runs on every switch. It sets the playing bar, the KTV mini bar and the bar listener from
     * the page's flags, then menu sliding, then the page container's sliding flags.
     */
    private void applyFragmentConfig(AbsFrameworkFragment fragment) {
        if (fragment == null) {
            return;
        }

        // 调整播放条状态
        if (playingBarController != null) {
            // updateVisibility is the controller call used here; setPlayingBarController and
            // attachNewFragment use setVisible instead.
            playingBarController.updateVisibility(fragment.hasPlayingBar());
        }
        setKtvMiniBarVisible(fragment.hasKtvMiniBar());

        updateBarsForFragment(fragment);

        // 按要求开关侧边栏滑动
        if (menuCard != null) {
            // A page without a menu only turns sliding off; the sliding mode and intercept flag
            // keep their last values.
            boolean hasMenu = fragment.hasMenu();
            menuCard.setSlidingEnabled(hasMenu);
            if (hasMenu) {
                menuCard.setSlidingMode(fragment.getTypeMenu());
                menuCard.setDisallowIntercept(fragment.getDisallowMenuCardIntercept());
            }
        }

        // 按要求切换滑动冲突
        if (stackView != null) {
            // The container is looked up by the page's container id, which is also its fragment
            // tag.
            FragmentViewBase viewBase = (FragmentViewBase) stackView.findViewById(fragment.getContainerId());
            if (viewBase != null) {
                viewBase.setSlidingEnabled(fragment.canSlide());
                viewBase.setVerticalSlidingEnabled(fragment.canVerticalSliding());
            } else {
                // A missing container is reported as a non-fatal error that includes the stack
                // dump, and the page's sliding flags stay unchanged.
                String exStr = String.format(Locale.ENGLISH, "controlPlayingBarVisibility viewBase == null, containerId: %d, stack_size: %d", fragment.getContainerId(), stackView.getChildCount());
                CrashReporter.reportNonFatal(new NullPointerException(exStr + ", stack info: " + dumpStackInfo()));
            }
        }
    }

    /**
     * 对外提供设置KtvMiniBar的方法
     *
     * @param visible
     */
    public void setKtvMiniBarVisible(boolean visible) {
        // Passes false for the second flag; only hideKtvMiniBar and pages that are not source type
        // 3 pass true.
        notifyKtvMiniBar(visible, false);
    }

    private void notifyKtvMiniBar(boolean visible, boolean allowHide) {
        if (ktvPlayingBar != null) {
            // Both flags are forwarded to the KTV bar callback; nothing happens until
            // setKtvPlayingBar has been called.
            ktvPlayingBar.setMiniBarVisible(visible, allowHide);
        }
    }

    /**
     * 隐藏KtvMiniBar
     */
    public void hideKtvMiniBar() {
        // The only public path that passes true for the allow-hide flag.
        notifyKtvMiniBar(false, true);
    }


    /**
     * 显示KtvMiniBar
     */
    public void showKtvMiniBar() {
        setKtvMiniBarVisible(true);
    }

    /** Shows the KtvMiniBar for a page that has one, hides it for one that has none. */
    public void showKtvMiniBar(boolean show) {
        setKtvMiniBarVisible(show);
    }

    /**
     * miniApp fragment
     */
    public void startMiniAppFragment(Class<? extends Fragment> fragmentClass, Bundle arguments) throws InstantiationException, IllegalAccessException {
        // Arguments must not be null, since task_type is read from them for the page view before
        // anything else. The page is not recorded with saveFragmentCls, so it is not rebuilt when
        // the activity is recreated.
        CostTimer timer = new CostTimer("ViewPagerDelegate");
        timer.start();
        MainFragmentContainer miniContainer = new MainFragmentContainer();
        timer.logTotalCost("new a MiniFragmentContainer");

        // create fragment view
        final FragmentMiniAppStackPage miniPage = new FragmentMiniAppStackPage(activity, arguments.getInt("task_type"));
        // The page's id is not yet set when createFragment looks for an existing fragment in it.
        final AbsFrameworkFragment fragment = createFragment(fragmentClass, arguments, miniPage, false);

        // Marking first start as self-invoked keeps the posted batch below to a resume only.
        fragment.setInvokeFragmentFirstStartBySelf();
        fragment.setArguments(arguments);

        // The absolute hash code becomes both the view id and the fragment tag; for example, hash
        // -12345 gives id 12345 and tag "12345", which findFragmentByContainerId later uses.
        fragment.setContainerId(Math.abs(fragment.hashCode()));
        miniPage.setId(fragment.getContainerId());

        // add fragment view
        stackView.addContainer(miniPage);

        final FragmentManager fm = activity.getSupportFragmentManager();
        // The fragment is attached to its page view before the transaction that adds it to the
        // manager.
        miniPage.attachFragment(fragment, false);

        // Committing with state loss allowed and executing at once creates the fragment's view
        // now; failures are only logged.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(miniPage.getId(), fragment, String.valueOf(fragment.getContainerId()));
        try {
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            DebugLog.printThrowable(e);
        }

        // The new page becomes current before its resume is dispatched.
        currentFragment = fragment;

        // On the next animation frame, a batch is queued that resumes the page; it is skipped when
        // the activity is not created, and the queue is run at once.
        ViewCompat.postOnAnimation(stackView, new Runnable() {
            @Override
            public void run() {
                final PendingAction pendingAction = new PendingAction();
                if (fragment != null && fragment.isActivityCreated()) {
                    if (fragment.hasPlayingBar() && callback != null) {
                        callback.onPlayingBarChanged(isPlayingBarVisible, false);
                    }

                    miniPage.setIgnoredViews(fragment.getIgnoredViews());
                    menuCard.setIgnoredViews(fragment.getIgnoredViews());

                    // Both this flag and the already-invoked flag must be false for first start to
                    // be queued; here the self flag was set above, so it never is.
                    boolean invokeSelf = fragment.isInvokeFragmentFirstStartBySelf();
                    boolean invoked = fragment.isFragmentFirstStartInvoked();
                    if (!invokeSelf && !invoked) {
                        pendingAction.firstStartFragment = fragment;
                    }
                    pendingAction.resumeFragment = fragment;
                }
                addPendingAction(pendingAction);
                runPendingActions();
            }
        });
        // Bars and sliding are configured immediately, a frame before the posted resume.
        applyFragmentConfig(fragment);
        currentFragmentClassName = fragment.getClass().getName();
    }

    /**
     * 添加主页面容器作为栈底页面
     */
    private void startMainFragmentContainer() {
        // Same steps as a mini-app page, but the view comes from FragmentViewFactory and the
        // fragment is kept in mainContainer; nothing is recorded for restore, because the main
        // page is always rebuilt here.
        CostTimer timer = new CostTimer("ViewPagerDelegate");
        timer.start();
        // getMainContainer later falls back to the fragment at stack index 0 when this field is
        // null.
        mainContainer = new MainFragmentContainer();
        timer.logTotalCost("new a MainFragmentContainer");

        final MainFragmentContainer container = mainContainer;
        container.setInvokeFragmentFirstStartBySelf();
        container.setArguments(new Bundle());

        // Like every page, the container id is the absolute hash code and is reused as the view id
        // and fragment tag.
        container.setContainerId(Math.abs(container.hashCode()));

        // create fragment view
        final FragmentViewBase viewBase = FragmentViewFactory.getInstance().createFragmentView(activity, MainFragmentContainer.class, container.getArguments());
        // The view id must be set before the view is added, because the transaction below adds the
        // fragment under this id.
        viewBase.setId(container.getContainerId());

        // add fragment view
        stackView.addContainer(viewBase);

        final FragmentManager fm = activity.getSupportFragmentManager();
        viewBase.attachFragment(container, false);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(viewBase.getId(), container, String.valueOf(container.getContainerId()));
        try {
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            DebugLog.printThrowable(e);
        }

        // currentFragment is set right after the synchronous commit, so the main page is current
        // even before its posted resume.
        currentFragment = container;

        // Resume is deferred to the next animation frame, after the view is laid out; first start
        // is not queued because the self flag is set.
        ViewCompat.postOnAnimation(stackView, new Runnable() {
            @Override
            public void run() {
                final PendingAction pendingAction = new PendingAction();
                AbsFrameworkFragment fragment = container;
                if (fragment != null && fragment.isActivityCreated()) {
                    if (fragment.hasPlayingBar() && callback != null) {
                        callback.onPlayingBarChanged(isPlayingBarVisible, false);
                    }

                    viewBase.setIgnoredViews(fragment.getIgnoredViews());
                    menuCard.setIgnoredViews(fragment.getIgnoredViews());

                    boolean invokeSelf = fragment.isInvokeFragmentFirstStartBySelf();
                    boolean invoked = fragment.isFragmentFirstStartInvoked();
                    if (!invokeSelf && !invoked) {
                        pendingAction.firstStartFragment = fragment;
                    }
                    pendingAction.resumeFragment = fragment;
                }
                addPendingAction(pendingAction);
                runPendingActions();
            }
        });
        // Configuration runs now, so the bars and menu sliding match the main page before its
        // resume.
        applyFragmentConfig(container);
        currentFragmentClassName = container.getClass().getName();
    }

    /**
     * Parcelable restore record for one page: its class name, its container id and its arguments.
     * It is stored in savedFragmentState and turned back into a page by class name in
     * restoreFragmentState.
     */
    public static class FragmentCls implements Parcelable {
        public static final Creator<FragmentCls> CREATOR = new Creator<FragmentCls>() {
            @Override
            public FragmentCls createFromParcel(Parcel in) {
                return new FragmentCls(in);
            }

            @Override
            public FragmentCls[] newArray(int size) {
                return new FragmentCls[size];
            }
        };
        /**
         * The fields are written to and read from the parcel in the order class name, container
         * id, arguments, and the two methods must keep that order.
         */
        String className;
        Bundle arguments;
        Integer containerId;

        /**
         * The bundle is read with the application class loader, so parcelable values inside the
         * arguments can be loaded.
         */
        protected FragmentCls(Parcel in) {
            className = in.readString();
            containerId = in.readInt();
            arguments = in.readBundle(KGCommonApplication.getContext().getClassLoader());
        }

        private FragmentCls() {
        }


        /**
         * Starts containerId at 0, because writeToParcel unboxes it; also starts with an empty
         * class name and empty arguments.
         */
        public static FragmentCls create() {
            FragmentCls fragmentCls = new FragmentCls();
            fragmentCls.containerId = 0;
            fragmentCls.className = "";
            fragmentCls.arguments = new Bundle();
            return fragmentCls;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A StackOverflowError while writing is reported through AppUtils instead of thrown,
            // and the parcel then holds only what was written before it.
            try {
                dest.writeString(className);
                dest.writeInt(containerId);
                dest.writeBundle(arguments);
            } catch (StackOverflowError exception) {
                AppUtils.reportIssue(exception.getMessage());
            }
        }

        @Override
        public String toString() {
            // Produces a JSON string of the record for logs; a JSONException is logged and the
            // fields put so far are still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("containerId", containerId);
                jsonObject.put("cls", className);
                jsonObject.put("bundle", arguments);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * The stored flag is what onPlayingBarChanged receives whenever a page with a playing bar is
     * entered or returned to.
     */
    public void setPlayingBarVisible(boolean playingBarVisible) {
        isPlayingBarVisible = playingBarVisible;
    }

    /**
     * 普通播放页
     *
     * @param animateEnabled
     */
    private void openPlayer(boolean animateEnabled) {
        openPlayerWithArgs(animateEnabled, null);
    }

    private void openPlayerWithArgs(boolean animateEnabled, Bundle args) {
        // Refuses to open the player, showing a toast, only when the playback service is bound,
        // my-music is active, the FM player is not in use and the personal FM mode equals 1282;
        // otherwise the normal player opens.
        if (PlaybackServiceUtil.isServiceBound && MyMusicHelper.isMyMusicActive() && !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()
                && AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282) {
            ToastUtils.showToast(activity, "播放页暂不支持30秒模式");
            return;
        }
        //播放页
        openPlayerFragment(animateEnabled, false, args);
    }

    /**
     * 挂载到底部ContentView
     */
    public void addContentView(View view) {
        // The view is appended as the last child of the menu card's content with both layout
        // dimensions set to -1, which is MATCH_PARENT.
        View contentView = menuCard.getContent();
        if (contentView != null && contentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) contentView;
            group.addView(view, group.getChildCount(), new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public void removeContentView(View view) {
        View contentView = menuCard.getContent();
        if (contentView != null && contentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) contentView;
            group.removeView(view);
        }
    }

    /**
     * The second flag lands in openPlayerFragment's useFmPlayer parameter, so true opens the FM
     * player page.
     */
    private void openPlayerByMode(boolean animateEnabled, boolean miniDisplayEnabled) {
        openPlayerFragment(animateEnabled, miniDisplayEnabled, null);
    }

    /**
     * 开启播放详情页
     *
     * @param animateEnabled 是否需要动画
     * @param useFmPlayer    是否打开FM播放页
     */
    private void openPlayerFragment(boolean animateEnabled, boolean useFmPlayer, Bundle args) {
        // Child mode always opens the child player, whatever the flags. Otherwise the FM flag
        // chooses between the FM and remix players. Each open goes through switchFragment from the
        // current page, with no replace and no reuse.
        if (ChildModeUtils.isChildMode()) {
            try {
                // A failed class lookup here only prints the stack trace; in the branch below any
                // exception is logged instead.
                if (childPlayerFragmentClass == null) {
                    childPlayerFragmentClass = Class.forName("com.zaltatro.android.app.child.ChildPlayerPageFragment");
                }
                switchFragment(getCurrentFragment(), childPlayerFragmentClass, args, animateEnabled, false, false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {

                if (useFmPlayer) {
                    if (fmPlayFragmentClass == null) {
                        fmPlayFragmentClass = Class.forName("com.zaltatro.fm.play.FmPlayFragment");
                    }
                    switchFragment(getCurrentFragment(), fmPlayFragmentClass, args, animateEnabled, false, false);
                } else {
                    if (remixPlayerFragmentClass == null) {
                        remixPlayerFragmentClass = Class.forName("com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment");
                    }
                    switchFragment(getCurrentFragment(), remixPlayerFragmentClass, args, animateEnabled, false, false);
                }

            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public MenuCard getMenuCard() {
        return menuCard;
    }

    /**
     * Source type 1 gives the right menu. Type 5 gives the left menu when menu item 0 is shown,
     * else the right one. Types 2 to 4 give null constants, and any other type, or no current
     * page, gives null.
     */
    public AbsFrameworkFragment getCurrentMenuFragment() {
        AbsFrameworkFragment f = getCurrentFragment();
        if (f != null) {
            // The type comes from the current page, not the menu, so the answer changes as pages
            // are switched.
            int type = f.getFragmentSourceType();
            if (type == 1) {
                return rightMenuFragment;
            } else if (type == 2) {
                return fragmentType2;
            } else if (type == 3) {
                return fragmentType3;
            } else if (type == 4) {
                return fragmentType4;
            } else if (type == 5) {
                if (menuCard.getCurrentItem() == 0)
                    return leftMenuFragment;
                else
                    return rightMenuFragment;
            }
        }
        return null;
    }

    /**
     * Only source type 1 yields both menu fragments. Types 2 to 4 yield one null entry and any
     * other type an empty array, and the position arguments do not affect the result.
     */
    private AbsFrameworkFragment[] getMenuFragmentsForPage(int position, int positionOffsetPixels) {
        AbsFrameworkFragment f = getCurrentFragment();
        AbsFrameworkFragment[] fragments = new AbsFrameworkFragment[]{};
        if (f != null) {
            int type = f.getFragmentSourceType();
            switch (type) {
                case 1:
                    fragments = new AbsFrameworkFragment[]{leftMenuFragment, rightMenuFragment};
                    break;
                case 2:
                    fragments = new AbsFrameworkFragment[]{fragmentType2};
                    break;
                case 3:
                    fragments = new AbsFrameworkFragment[]{fragmentType3};
                    break;
                case 4:
                    fragments = new AbsFrameworkFragment[]{fragmentType4};
                    break;
            }
        }
        return fragments;
    }

    /**
     * Both type 1 and type 5 map to the right menu here, regardless of which menu item is showing.
     */
    public AbsFrameworkFragment getFragmentByType(int type) {
        switch (type) {
            case 1:
                return rightMenuFragment;
            case 2:
                return fragmentType2;
            case 3:
                return fragmentType3;
            case 4:
                return fragmentType4;
            case 5:
                return rightMenuFragment;
        }

        return null;
    }

    /**
     * The fragment is used as the message token, so cancelMenuDelayed can remove only that
     * fragment's pending show. When the message runs, though, the menus of whichever page is
     * current are shown.
     */
    public void showMenuDelayed(AbsFrameworkFragment fragment, long delayMillis) {
        if (fragment != null) {
            Object tag = fragment;
            // Requires attachMenuCard to have created the handler.
            Message msg = handler.obtainMessage(DelegateHandler.MSG_SHOW_MENU, tag);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Removes only show-menu messages whose token is this fragment.
     */
    public void cancelMenuDelayed(AbsFrameworkFragment fragment) {
        if (fragment != null) {
            Object tag = fragment;
            handler.removeMessages(DelegateHandler.MSG_SHOW_MENU, tag);
        }
    }

    private FragmentTransaction beginTransaction2() {
        return activity.getSupportFragmentManager().beginTransaction();
    }

    /**
     * Menus are created lazily. A menu type of 1 builds or shows the right menu, 0 the left and 2
     * both. Both come from the same callback factory and are told apart by their menu_index
     * argument; all additions and shows go into one transaction that is executed immediately.
     */
    public void showCurrentMenuFragment() {
        if (DebugLog.DEBUG) {
            DebugLog.debug("menu_trace", "showCurrentMenuFragment begin");
        }
        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.hasMenu()) {
            int tabMenu = fragment.getTypeMenu();
            FragmentTransaction ft = null;
            // Type 2 passes both this check and the left-menu check below, so both menus are
            // handled in one call.
            if (tabMenu == 1 || tabMenu == 2) {
                if (rightMenuFragment == null) {

                    //右侧菜单
                    rightMenuFragment = callback.createMenuFragment();
                    // When the callback returns null, no menu is added, and a later call tries
                    // again.
                    if (rightMenuFragment != null) {
                        Bundle args = new Bundle();
                        args.putString("menu_index", "right");
                        // Each menu is told at creation whether the menu card is in compact mode;
                        // the value is not updated afterwards.
                        args.putBoolean("mode", menuCard != null && menuCard.isCompactMode());
                        rightMenuFragment.setArguments(args);
                        ft = beginTransaction2();
                        ft.add(R.id.comm_right_menu, rightMenuFragment, "tag_right_menu_fragment_ting");
                    }
                }
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("menu_trace", "mRightMenuFragmentTing1:" + rightMenuFragment);
                }
                if (rightMenuFragment != null && !rightMenuFragment.isVisible()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.verbose("menu_trace", "mRightMenuFragmentTing2");
                    }
                    if (ft == null) {
                        ft = beginTransaction2();
                    }
                    ft.show(rightMenuFragment);
                }
            }
            if (tabMenu == 0 || tabMenu == 2) {
                if (leftMenuFragment == null) {
                    // The left menu comes from the same factory method as the right one; only its
                    // arguments and tag differ.
                    leftMenuFragment = callback.createMenuFragment();
                    if (leftMenuFragment != null) {
                        Bundle args = new Bundle();
                        args.putString("menu_index", "left");
                        args.putBoolean("mode", menuCard != null && menuCard.isCompactMode() ? true : false);
                        leftMenuFragment.setArguments(args);
                        if (ft == null) {
                            ft = beginTransaction2();
                        }
                        ft.add(R.id.comm_left_menu, leftMenuFragment, "tag_left_menu_fragment_ting");
                    }
                }
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("menu_trace", "mLeftMenuFragmentTing1:" + leftMenuFragment);
                }
                if (leftMenuFragment != null && !leftMenuFragment.isVisible()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.verbose("menu_trace", "mLeftMenuFragmentTing2:" + leftMenuFragment);
                    }
                    if (ft == null) {
                        ft = beginTransaction2();
                    }
                    ft.show(leftMenuFragment);
                }
            }
            // The indicator is set whenever the page has a menu, even when no transaction was
            // needed.
            menuCard.setIndicatorDrawable(R.drawable.comm_ic_menu_indic_ting);
            // The transaction is committed allowing state loss and executed now; failures are
            // printed only in debug builds.
            if (ft != null) {
                try {
                    if (DebugLog.DEBUG) {
                        DebugLog.verbose("menu_trace", "MenuFragmentTing commit");
                    }
                    ft.commitAllowingStateLoss();
                    activity.getSupportFragmentManager().executePendingTransactions();
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.printThrowable(e);
                    }
                }
            }

        }
        if (DebugLog.DEBUG) {
            DebugLog.debug("menu_trace", "showCurrentMenuFragment end");
        }
    }

    /**
     * Only MvPageLoader pages are cached, so other classes give null.
     */
    public FragmentViewBase getFragmentViewByClass(Class<?> cls) {
        return fragmentViewCache.get(cls.getName());
    }

    /**
     * Linear scan from the bottom of the stack; returns -1 when no container has the id.
     */
    private int indexOfContainer(int id) {
        int N = getStackSize();
        for (int i = 0; i < N; i++) {
            if (containerViewAt(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private FragmentViewBase containerViewAt(int index) {
        return stackView.getContainerAt(index);
    }

    /**
     * 设置小程序二级页 退出时的动画状态
     */
    public void setMiniPageExitAnim() {
        // Only acts when the top container is a mini-app sub-page.
        FragmentViewBase miniAppSubView = containerViewAt(getStackSize() - 1);
        if (miniAppSubView instanceof FragmentMiniAppSubPage)
            ((FragmentMiniAppSubPage) miniAppSubView).setMainPageExitAnim(true);
    }

    /**
     * -1 stands for no container at that index.
     */
    private int containerIdAt(int index) {
        FragmentViewBase viewBase = containerViewAt(index);
        if (viewBase != null) {
            return viewBase.getId();
        }
        return -1;
    }

    private int getStackSize() {
        return stackView.getChildCount();
    }

    /**
     * Valid means 0 up to size minus one, and an empty stack makes every index invalid.
     */
    private boolean isValidIndex(int index) {
        int N = getStackSize();
        return N > 0 && index >= 0 && index < N;
    }

    /**
     * Scans from the bottom, so the lowest page of that class is returned, or null when none
     * matches.
     */
    public AbsFrameworkFragment findFragmentByClass(Class<? extends Fragment> cls) {
        int N = getStackSize();
        for (int i = 0; i < N; i++) {
            AbsFrameworkFragment f = findFragmentByContainerId(containerViewAt(i).getId());
            if (f != null && f.getClass().getName() == cls.getName()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Every add and replace in this class tags the fragment with its container id as a string,
     * which is what makes this lookup work.
     */
    private AbsFrameworkFragment findFragmentByContainerId(int containerId) {
        return (AbsFrameworkFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(containerId));
    }

    /**
     * Walks the saved container ids from bottom to top and rebuilds each recorded page on a later
     * animation frame. Pages are opened without animation and flagged as restored. Ids without a
     * record, such as the main container's, are skipped, and unknown classes are logged.
     * Completion is then posted through the handler.
     */
    private void restoreFragmentState(Bundle savedInstanceState) {
        final ArrayList<Integer> containerList = savedInstanceState.getIntegerArrayList(TAG);
        Bundle restoreFragments = savedInstanceState.getBundle(RESTORE_FRAGMENTS_KEY);
        if (containerList != null && restoreFragments != null) {
            int N = containerList.size();
            for (int i = 0; i < N; i++) {
                try {
                    // Records are keyed by container id as a string, the same key saveFragmentCls
                    // used.
                    final FragmentCls cls = (FragmentCls) restoreFragments.getParcelable(String.valueOf(containerList.get(i)));

                    if (cls != null) {
                        // The activity's class loader lets parcelables nested in the arguments
                        // unparcel with the app's classes.
                        cls.arguments.setClassLoader(getActivity().getClassLoader());
                        final Class fragmentClass = Class.forName(cls.className);
                        // Each page opens on its own later frame. openFragment still returns early
                        // if the menu or stack is scrolling or a switch is in progress at that
                        // moment.
                        ViewCompat.postOnAnimation(stackView, new Runnable() {
                            @Override
                            public void run() {
                                openFragment(null, fragmentClass, cls.arguments, false, false, false, true);
                            }
                        });
                    }
                } catch (ClassNotFoundException e) {
                    DebugLog.logException(e);
                }
            }
        }

        // Completion is posted, not called, so onRestoreCompleted runs after this method returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                callback.onRestoreCompleted();
            }
        });
    }

    /**
     * Records the page under its container id, replacing any earlier record with that id, then
     * checks that the whole set still fits.
     */
    private void saveFragmentCls(Bundle arguments, String clsName, int containerId) {
        final FragmentCls cls = FragmentCls.create();

        cls.arguments = arguments;
        cls.className = clsName;
        cls.containerId = containerId;

        // The arguments are stored as passed; later writes to that same Bundle object also show up
        // in the record.
        savedFragmentState.putParcelable(String.valueOf(containerId), cls);
        if (DebugLog.DEBUG) {
            DebugLog.verbose("ocean-restore", getClass().getSimpleName() + ".addSaveFragmentBundle()--");
        }
        checkSavedStateSize(clsName);
    }

    /**
     * 删除fragment保存的状态
     */
    public void removeSavedFragmentState(AbsFrameworkFragment fragment) {
        // Both keys are removed because records may be keyed by class name
        // (saveFragmentStateByTag) or by container id (saveFragmentCls); a null fragment is
        // ignored.
        if (fragment != null) {
            String clsName = fragment.getClass().getName();
            String containerId = String.valueOf(fragment.getContainerId());
            savedFragmentState.remove(clsName);
            savedFragmentState.remove(containerId);
        }
    }

    /**
     * Nests the page's own outState under SAVE_STATE_KEY in its existing record, so after a
     * rebuild the page finds it in its arguments. With no record, nothing is nested.
     */
    public void saveNewFragmentState(Bundle outState, int containerId) {
        if (savedFragmentState != null) {
            FragmentCls cls = savedFragmentState.getParcelable(String.valueOf(containerId));
            if (cls != null) {
                if (cls.arguments == null) {
                    cls.arguments = new Bundle();
                }
                // Arguments are created first when the record has none.
                cls.arguments.putBundle(SAVE_STATE_KEY, outState);
            }
            savedFragmentState.putParcelable(String.valueOf(containerId), cls);
        }
        checkSavedStateSize("newFragment");
    }

    /**
     * Unlike saveFragmentCls, this record is keyed by class name, so restoreSavedState(className)
     * finds it; a second page of the same class overwrites it.
     */
    public void saveFragmentStateByTag(Bundle out, int containerId, String className) {
        if (savedFragmentState != null) {
            FragmentCls cls = new FragmentCls();
            cls.arguments = new Bundle();
            cls.arguments.putBundle(SAVE_STATE_KEY, out);
            cls.containerId = containerId;
            cls.className = className;
            // Holds the page's state under SAVE_STATE_KEY with the given container id and class
            // name.
            savedFragmentState.putParcelable(className, cls);
        }
        checkSavedStateSize(className);
    }

    private void checkSavedStateSize(String dataTag) {
        // Below Android 7.0 (API 24) the size is never checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        int size = 0;
        if (savedFragmentState == null) {
            size = 0;
        } else {
            // The size is measured by writing the bundle into a scratch Parcel and reading
            // dataSize, then recycling the parcel.
            Parcel out = Parcel.obtain();
            out.writeBundle(savedFragmentState);
            size = out.dataSize();
            out.recycle();
        }

        // At 409600 bytes or more, every restore record is dropped, not just the last one added,
        // and the tag of the caller is reported; for example, 300000 bytes is kept, while 409600
        // clears everything.
        if (size >= 409600) { // too large to be saved: clear it and report
            savedFragmentState.clear();
            ExceptionReporter.getInstance().report(11423281, dataTag);
        }
    }

    /**
     * Looks up a record by class name and returns its nested state with the activity's class
     * loader set, or null when there is no record.
     */
    public Bundle restoreSavedState(String clsName) {
        if (savedFragmentState != null) {
            FragmentCls cls = savedFragmentState.getParcelable(clsName);
            if (cls != null) {
                Bundle bundle = cls.arguments.getBundle(SAVE_STATE_KEY);
                bundle.setClassLoader(getActivity().getClassLoader());
                return bundle;
            }
        }
        return null;
    }

    /**
     * Falls back to the fragment in the top container only while no page has been cached.
     */
    public AbsFrameworkFragment getCurrentFragment() {
        if (currentFragment == null) {
            currentFragment = findTopFragment();
        }
        return currentFragment;
    }

    /**
     * The index never goes below 0; for example, with 3 containers it is 2, and with an empty
     * stack it is still 0.
     */
    private AbsFrameworkFragment findTopFragment() {
        int N = getStackSize();
        int index = Math.max(0, N - 1);

        final FragmentViewBase viewBase = stackView.getContainerAt(index);
        if (viewBase != null) {
            return findFragmentByContainerId(viewBase.getId());
        }

        return null;
    }

    /**
     * Builds a one-line description for crash reports, for example "size: 2,
     * [MainFragmentContainer, (fragment null)]".
     */
    private String dumpStackInfo() {
        StringBuilder builder = new StringBuilder();
        int size = getStackSize();
        builder.append("size: ").append(size).append(", [");
        for (int i = 0; i < size; ++i) {
            FragmentViewBase view = stackView.getContainerAt(i);
            if (i != 0) {
                builder.append(", ");
            }
            if (view == null) {
                builder.append("(view null)");
            } else {
                AbsFrameworkFragment fragment = findFragmentByContainerId(view.getId());
                if (fragment == null) {
                    builder.append("(fragment null)");
                } else {
                    builder.append(fragment.getClass().getSimpleName());
                }

            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * With one container the index is floored to 0, so the main page itself is returned; with 3
     * containers it is index 1.
     */
    public AbsFrameworkFragment getPreviousFragment() {
        int N = getStackSize();
        int index = Math.max(0, N - 2);
        final FragmentViewBase viewBase = containerViewAt(index);
        return viewBase == null ? null : findFragmentByContainerId(viewBase.getId());
    }

    /**
     * Both arrays are indexed like the stack; a missing view or fragment leaves null at that
     * index.
     */
    public FragmentStackSnapshot getStackSnapshot() {
        int N = getStackSize();
        AbsFrameworkFragment[] fragments = new AbsFrameworkFragment[N];
        View[] views = new View[N];
        for (int i = 0; i < N; i++) {
            FragmentViewBase viewBase = stackView.getContainerAt(i);
            views[i] = viewBase;
            if (viewBase == null) {
                fragments[i] = null;
            } else {
                fragments[i] = findFragmentByContainerId(viewBase.getId());
            }
        }

        FragmentStackSnapshot stack = new FragmentStackSnapshot();
        stack.views = views;
        stack.fragments = fragments;
        return stack;
    }

    /**
     * The cached field is used first; otherwise the fragment in the bottom container is taken and
     * cached.
     */
    public MainFragmentContainer getMainContainer() {
        if (mainContainer == null) {
            mainContainer = (MainFragmentContainer) findFragmentByContainerId(containerViewAt(0).getId());
        }
        return mainContainer;
    }

    /**
     * Same class name counts as the same page unless the arguments set flag_new_instance. A
     * RuntimeException while reading the flag is rethrown in debug builds; otherwise it is logged
     * and the page still counts as the same.
     */
    private boolean isSameFragment(AbsFrameworkFragment target, Class<? extends Fragment> source, Bundle arguments) {
        if (target == null || source == null) {
            return false;
        }

        log("compareFragment--target=" + target.getClass().getName() + "\tsource.getName()=" + source.getName());
        // Null target or class gives false before any name is compared.
        if (target.getClass().getName() == source.getName()) {
            try {
                // With flag_new_instance set, a second page of the same class is opened instead of
                // updating the current one.
                if (arguments != null && arguments.getBoolean("flag_new_instance")) {
                    return false;
                }
            } catch (RuntimeException e) {
                if (DebugLog.DEBUG) {
                    throw e;
                } else {
                    DebugLog.logException(e);
                }
            }
            return true;
        }

        return false;
    }

    /** Opens the page over the one shown now, animated, as a page's own startFragment does. */
    public void startFragment(Class<? extends Fragment> source, Bundle arguments) {
        // A null source page means the open is based on the current page; the open is animated,
        // with no replace, no reuse and no restore flag.
        openFragment(null, source, arguments, true, false, false, false);
    }

    public void switchFragment(AbsFrameworkFragment currentFragment,
                               Class<? extends Fragment> source, Bundle arguments, boolean postAnimation, boolean replaceMode, boolean reuseExisting) {
        // Forwards to openFragment with the restore flag off.
        openFragment(currentFragment, source, arguments, postAnimation, replaceMode, reuseExisting, false);
    }

    /**
     * 进行打开Fragment的处理
     */
    public void openFragment(AbsFrameworkFragment fromFragment,
                             final Class<? extends Fragment> source, Bundle bundle,
                             boolean postAnimation, boolean replaceMode, boolean reuseExisting, boolean isRestore) {
        // this flag lets a fragment open while the stack is still scrolling
        boolean openNewFragment = false;
        // When this argument is true the open may go ahead while the stack view is still
        // scrolling. A scrolling menu or a switch in progress still blocks it, and unreadable
        // arguments count as false.
        if (bundle != null) {
            try {
                openNewFragment = bundle.getBoolean("viewpager_framework_delegate_open_two_fragment", false);
            } catch (Exception e) {
                // unreadable arguments count as a normal open
            }
        }
        try {
            // Any block returns silently, so the request is dropped, not retried.
            if (pageScrollState != 0 || isSwitching || (!openNewFragment && stackView.getScrollState() != 0)) {
                return;
            }

            if (source == null) {
                return;
            }

            // An open menu is closed without animation before the switch.
            if (isMenuShowing()) {
                setCenterMenuVisible(false);
            }

            AbsFrameworkFragment current;
            // A given source page is used as the base only when its fragment type is 1; otherwise
            // the current page is.
            if (fromFragment != null && fromFragment.getFragmentType() == 1) {
                current = fromFragment;
            } else {
                current = getCurrentFragment();
            }
            if (current == null) {
                return;
            }

            // The arguments are copied, so later changes by the caller do not reach the new page;
            // null becomes an empty bundle.
            final Bundle arguments = bundle == null ? new Bundle() : new Bundle(bundle);
            //同一Fragment打开
            if (isSameFragment(current, source, arguments)) {
                // The new arguments are merged into the existing page, which gets onNewBundle and
                // stays on top; no page is opened.
                current.getArguments().putAll(arguments);
                current.onNewBundle(current.getArguments());
                return;
            }

            // From here on the open goes ahead: the name is recorded and the current page is told
            // it is about to be covered.
            currentFragmentClassName = source.getName();
            current.onFragmentPreCovered();
            LocationUtils.markFragmentOpen();

            // Reuse only happens when asked for and when a live page of that class is in the
            // stack. Its arguments are merged, and showFragment pops every page above it.
            AbsFrameworkFragment backupFragment = reuseExisting ? findFragmentByClass(source) : null;
            if (backupFragment != null && backupFragment.isAlive()) {
                backupFragment.getArguments().putAll(arguments);
                backupFragment.onNewBundle(arguments);

                showFragment(backupFragment, postAnimation);
                applyFragmentConfig(backupFragment);
            } else if (replaceMode) {
                // Replace mode keeps the current page's container and id. showFragment first pops
                // any page above the current one, then the new fragment is swapped into the same
                // container under the same tag.
                final int index = current.getContainerId();
                final View leaveView = stackView.findViewById(index);
                if (leaveView == null) {
                    AppUtils.reportIssue("replace mode, can not find container. targetContainerId: " + index +
                            " stack info: " + dumpStackInfo());
                    return;
                }
                final FragmentViewBase viewBase = leaveView instanceof FragmentViewBase ? (FragmentViewBase) leaveView : null;
                if (viewBase == null) {
                    AppUtils.reportIssue("replace mode, view is not FragmentViewBase. targetContainerId: " + index +
                            " stack info: " + dumpStackInfo() + " view info: " + leaveView.toString());
                    return;
                }
                // showFragment does nothing here when the current page is already on top.
                showFragment(current, postAnimation);
                final AbsFrameworkFragment fragment = createFragment(source, arguments, viewBase, isRestore);

                fragment.setContainerId(index);

                // The replacing page is marked as starting itself, and no lifecycle batch is
                // queued for it on this path.
                fragment.setInvokeFragmentFirstStartBySelf();
                // replaceFragment removes the old page's record for this container id before
                // saveFragmentCls writes the new one under the same key; in the reverse order the
                // new record would be deleted.
                replaceFragment(fragment);
                this.currentFragment = fragment;

                // activity 数据恢复
                saveFragmentCls(arguments, source.getName(), index);
                viewBase.setIgnoredViews(fragment.getIgnoredViews());
                menuCard.setIgnoredViews(fragment.getIgnoredViews());

                applyFragmentConfig(fragment);
            } else {
                // search cache fragment view base [fragment page]
                FragmentViewBase viewBase = fragmentViewCache.get(source.getName());
                // A cached view exists only for MvPageLoader classes. Such a view is reset and
                // taken out of the stack, so that it is added back on top below.
                if (viewBase == null) {
                    viewBase = FragmentViewFactory.getInstance().createFragmentView(activity, source, arguments);
                    if (MvPageLoader.class.isAssignableFrom(source)) {
                        fragmentViewCache.put(source.getName(), viewBase);
                    }
                } else {
                    viewBase.resetPosition();
                    stackView.removeContainer(viewBase);
                }

                // The leaving index is taken before showFragment pops pages above a given source
                // page.
                final int leaveContainerIndex = indexOfContainer(current.getContainerId());
                if (fromFragment != null) {
                    showFragment(current, false);
                }

                // Read after any pop and before the new view is added: the page under the leaving
                // one, which is stopped later. For example, with [Main, A, B] and B current, B is
                // paused and A stopped once C has entered.
                int childLeaveIndex = getStackSize() - 2;
                final FragmentViewBase leaveView = stackView.getContainerAt(leaveContainerIndex);
                final FragmentViewBase leaveChildView = stackView.getContainerAt(childLeaveIndex);
                // add fragment view
                stackView.addContainer(viewBase);
                // Animated opens are timed. The view is prepared with the stack's size, and
                // animation-first runs only when both the view and the settings allow it;
                // otherwise the fragment is attached first and the animation started afterwards.
                if (postAnimation) {
                    startTracing(source.getSimpleName());
                    viewBase.prepareEnter(stackView.getWidth(), stackView.getHeight(), bundle);

                    if (viewBase.isAnimationFirst() && FragmentViewSettings.getInstance().isAnimationFirstEnabled()) {
                        animateFirstFragment(current, source, arguments, viewBase, leaveView, leaveChildView, isRestore);
                    } else {
                        switchWithAnimation(current, source, arguments, viewBase, leaveView, leaveChildView, isRestore);
                    }
                } else {
                    // Without animation the page is attached at once and the stack view completes
                    // the transition straight away.
                    attachNewFragment(current, source, arguments, viewBase, leaveView, leaveChildView, false, isRestore);
                    stackView.completeTransition();
                }
            }
        } catch (Exception e) {
            // Any failure while opening is reported and printed, never thrown to the caller.
            CrashReporter.report(e);
            DebugLog.printThrowable(e);
        }
    }

    private void animateFirstFragment(final AbsFrameworkFragment currentFragment, final Class<? extends Fragment> source, final Bundle arguments,
                                      final FragmentViewBase viewBase, final FragmentViewBase leaveView, final FragmentViewBase leaveChildView, final boolean isRestore) {
        // The enter animation starts before the fragment exists; the fragment is attached on a
        // later post.
        stackView.animateEnter(viewBase, leaveView);
        // A bar type other than none sets the playing bar ahead of the fragment; show means
        // visible, any other value hidden.
        final int type = viewBase.getPlayingBarType();
        if (type != FragmentViewBase.PLAYING_BAR_NONE) {
            if (playingBarController != null) {
                playingBarController.updateVisibility(type == FragmentViewBase.PLAYING_BAR_SHOW);
            }
        }
        // Ends timing and attaches the fragment once the animation is under way.
        stackView.post(new Runnable() {
            @Override
            public void run() {
                endTracing("animationFirst");
                attachNewFragment(currentFragment, source, arguments, viewBase, leaveView, leaveChildView, true, isRestore);
            }
        });
    }

    private void switchWithAnimation(AbsFrameworkFragment currentFragment, Class<? extends Fragment> source, Bundle arguments,
                                     final FragmentViewBase viewBase, final FragmentViewBase leaveView, final FragmentViewBase leaveChildView, boolean isRestore) {
        // for new fragment
        attachNewFragment(currentFragment, source, arguments, viewBase, leaveView, leaveChildView, true, isRestore);
        // Set after the fragment is attached; while it is true, other opens and back navigation
        // are refused.
        isSwitching = true;
        // Posted to the front of the handler queue, so it runs before other pending messages,
        // clearing the flag and starting the animation.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                isSwitching = false;
                stackView.animateEnter(viewBase, leaveView);
                endTracing("fragmentFirst");
            }
        });
    }

    private void attachNewFragment(final AbsFrameworkFragment currentFragment, Class<? extends Fragment> source, Bundle arguments,
                                   final FragmentViewBase viewBase, final FragmentViewBase leaveView, final FragmentViewBase leaveChildView, final boolean animated, boolean isRestore) {
        // Any failure is reported and printed only in debug builds; the new view stays in the
        // stack.
        try {
            // create fragment instance
            final AbsFrameworkFragment fragment = createFragment(source, arguments, viewBase, isRestore);
            // set container id
            fragment.setContainerId(Math.abs(fragment.hashCode()));
            // Without animation the page starts itself, and the playing bar is set from its flag
            // right away.
            if (!animated) {
                fragment.setInvokeFragmentFirstStartBySelf();
                if (playingBarController != null) {
                    playingBarController.setVisible(fragment.hasPlayingBar());
                }
            }
            // The container id, view id and fragment tag are all the absolute hash code of the
            // fragment.
            viewBase.setId(fragment.getContainerId());
            viewBase.attachFragment(fragment, fragment instanceof MvPageLoader);
            addFragment(fragment);
            this.currentFragment = fragment;

            // Here currentFragment is the parameter, the page being left, not the field just
            // updated; it loses menu visibility and its user-visible hint.
            currentFragment.setMenuVisibility(false);
            currentFragment.setUserVisibleHint(false);
            if (animated) {
                // State 2 is given to the leaving page only when animated; the entering page gets
                // state 0 when its entry finishes.
                currentFragment.onScreenStateChanged(2);
            }
            // With animation-first off, the view keeps an EnterInfo that the stack view hands back
            // to onEnterAnimationEnd, which finishes the entry.
            if (!FragmentViewSettings.getInstance().isAnimationFirstEnabled()) {
                viewBase.setEnterInfo(new FragmentViewBase.EnterInfo(fragment, viewBase, leaveView, leaveChildView, animated));
            }
            // On the next post, the leaving page gets its slide callback and the new page gets
            // menu visibility and its user-visible hint.
            stackView.post(new Runnable() {
                @Override
                public void run() {
                    currentFragment.onSlideCallback(false);
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
            });

            applyFragmentConfig(fragment);

            // Entry is finished by this delayed runnable when the page is not animated or
            // animation-first is on. The delay is LIFECYCLE_DELAY for pages that ask for it and 10
            // ms otherwise.
            if (!animated || FragmentViewSettings.getInstance().isAnimationFirstEnabled()) {
                // It gives the page screen state 0 and then queues its enter batch through
                // onFragmentEntered.
                ViewCompat.postOnAnimationDelayed(stackView, new Runnable() {
                    @Override
                    public void run() {
                        fragment.onScreenStateChanged(0);
                        onFragmentEntered(fragment, viewBase, leaveView, leaveChildView, animated);
                    }
                }, fragment.isKGFragmentLifeCycleDelay() ? FragmentViewBase.LIFECYCLE_DELAY : 10L);
            }
            // activity 数据恢复
            saveFragmentCls(fragment.getArguments(), fragment.getClass().getName(), fragment.getContainerId());
        } catch (Exception e) {
            // The report includes nothing beyond the exception.
            CrashReporter.report(e);
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(e);
            }
        }
    }

    private AbsFrameworkFragment createFragment(Class<? extends Fragment> source, Bundle arguments, FragmentViewBase viewBase, boolean isRestore) throws IllegalAccessException, InstantiationException {
        // The container's existing fragment is reused only for MvPageLoader classes; any other
        // class gets a new instance even when one is found.
        AbsFrameworkFragment fragment = findFragmentByContainerId(viewBase.getId());
        // A reused page loses its leaving mark, its arguments are replaced in place, and its
        // persistent restart is dispatched now.
        if (fragment != null && MvPageLoader.class.isAssignableFrom(source)) {
            // reuse the cached fragment instance
            fragment.setLeaving(false);
            if (fragment.getArguments() != null) {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(arguments);
            } else {
                fragment.setArguments(arguments);
            }

            // This batch is run immediately, so the persistent restart happens before the page is
            // shown again.
            final PendingAction pendingAction = new PendingAction();
            pendingAction.restoreFragment = fragment;
            addPendingAction(pendingAction);
            runPendingActions();
        } else {
            // New pages come from the class's public no-argument constructor and get the activity
            // and arguments before notifyFragmentInit.
            fragment = (AbsFrameworkFragment) source.newInstance();
            fragment.setActivity(activity);
            fragment.setArguments(arguments);
            fragment.notifyFragmentInit();
        }
        // The restore flag is set on both reused and new pages.
        fragment.setFromRestore(isRestore);
        return fragment;
    }

    private void onFragmentEntered(AbsFrameworkFragment newFragment, FragmentViewBase viewBase, FragmentViewBase leaveView, FragmentViewBase leaveChildView, boolean postMessage) {

        // Builds one batch for an entry: first start when needed and resume for the new page,
        // pause for the page it covered, and stop for the page under that. Dispatch order then
        // gives resume, pause, resume-after-pause, stop.
        final PendingAction enterAction = new PendingAction();
        AbsFrameworkFragment fragment = findFragmentByContainerId(viewBase.getId());
        if (fragment != null && fragment.isActivityCreated()) {
            if (fragment.hasPlayingBar()) {
                if (callback != null) {
                    callback.onPlayingBarChanged(isPlayingBarVisible, false);
                }
            }
            if (postMessage) {
                newFragment.onBeforeEnterFragmentCallback(false);
            }
            viewBase.setIgnoredViews(fragment.getIgnoredViews());
            menuCard.setIgnoredViews(fragment.getIgnoredViews());

            // First start is queued only when the page neither starts itself nor has already been
            // started.
            boolean invokeSelf = fragment.isInvokeFragmentFirstStartBySelf();
            boolean invoked = fragment.isFragmentFirstStartInvoked();
            if (!invokeSelf && !invoked) {
                enterAction.firstStartFragment = fragment;
            }
            enterAction.resumeFragment = fragment;
        }

        // A missing view is looked up as id -1.
        fragment = findFragmentByContainerId(leaveView == null ? -1 : leaveView.getId());
        if (fragment != null && fragment.isActivityCreated()) {
            enterAction.pauseFragment = fragment;
        }

        // The page under the covered one is stopped; with [Main, A] and B entering, A is paused
        // and Main stopped.
        fragment = findFragmentByContainerId(leaveChildView == null ? -1 : leaveChildView.getId());
        if (fragment != null && fragment.isActivityCreated()) {
            enterAction.stopFragment = fragment;
        }
        // The batch is queued and run at once; the switch-finished callback comes after all its
        // callbacks.
        addPendingAction(enterAction);
        runPendingActions();
        // Reported after the lifecycle batch, even when the entered page was not found.
        if (callback != null) {
            callback.onFragmentSwitchFinished();
        }
    }

    /**
     * 解析打开Fragment的Intent
     *
     * @param intent 跳转的intent
     */
    public void openFragmentFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing class name ends the call quietly; the arguments bundle may be null.
        String clsName = intent.getStringExtra("key_fragment_class_full_name");
        if (clsName == null) {
            return;
        }
        Class<? extends Fragment> cls;
        try {
            // A dismiss-dialog broadcast goes out before the class is loaded, even if the load
            // then fails.
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.ACTION_DISMISS_DIALOG"));
            cls = (Class<? extends Fragment>) Class.forName(clsName);
            Bundle args = intent.getBundleExtra("key_fragment_args");
            // The activity sees the arguments first; the page then opens without animation,
            // replace or reuse.
            activity.onNewBundle(args);
            // Failures such as an unknown class are printed only in debug builds.
            switchFragment(null, cls, args, false, false, false);
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(e);
            }
        }
    }

    /**
     * 显示播放器页面，可指定是否播放动画
     *
     * @param animateEnabled true:显示动画  false:忽略显示动画
     */
    public void showPlayerPage(boolean animateEnabled) {
        openPlayer(animateEnabled);
    }

    public void showPlayerWithArgs(boolean animateEnabled, Bundle args) {
        openPlayerWithArgs(animateEnabled, args);
    }

    /**
     * 用于根据模式打开播放详情页
     */
    public void showPlayerByMode(boolean animateEnabled, boolean playingBarShow) {
        openPlayerByMode(animateEnabled, playingBarShow);
    }

    public void showPlayerFragment(boolean animateEnabled,
                                   boolean playingBarShow, Bundle args) {
        openPlayerFragment(animateEnabled, playingBarShow, args);
    }

    /**
     * 判断当前页面是否是播放详情页
     */
    public boolean isPlayerPageShown() {
        // Decided by simple class name, PlayerFragment or FmPlayFragment, so a class with another
        // name does not count.
        if (getCurrentFragment() == null || getCurrentFragment().getClass() == null) {
            return false;
        }
        return isPlayerFragmentName(getCurrentFragment().getClass().getSimpleName());
    }


    public boolean isPlayerPageScrolling() {
        if (stackView == null) {
            return false;
        }

        // Before setupMenuCard there is no stack view, so this is false.
        return isPlayerPageShown() && stackView.getScrollState() != 0;
    }

    public void setLeftMenuVisible(boolean smoothScroll) {
        // Menu card items are 0 for the left menu, 1 for the center and 2 for the right; each
        // switch is also reported to the trackers.
        if (menuCard != null) {
            menuCard.switchToItem(0, smoothScroll);
        }
        DataCollector.getPageTracker().trackMenuShown(leftMenuFragment);
        DataCollector.getEventTracker().setMenuShowing(true);
    }

    public void setRightMenuVisible(boolean smoothScroll) {
        if (menuCard != null) {
            menuCard.switchToItem(2, smoothScroll);
        }
        DataCollector.getPageTracker().trackMenuShown(rightMenuFragment);
        DataCollector.getEventTracker().setMenuShowing(true);
    }

    /**
     * 切换回中间内容页
     */
    public void setCenterMenuVisible(boolean smoothScroll) {
        // The menu counts as hidden for tracking even when there is no menu card yet.
        if (menuCard != null) {
            menuCard.switchToItem(1, smoothScroll);
        }
        DataCollector.getEventTracker().setMenuShowing(false);
    }

    /**
     * 获取当前的菜单项
     */
    public int getCurrentMenuIndex() {
        return menuCard.getCurrentItem();
    }

    public boolean isMenuShowing() {
        if (menuCard == null) {
            return false;
        }
        // Showing a menu means item 0 or item 2; requires a menu card.
        final int currentItem = menuCard.getCurrentItem();
        return currentItem == 2 || currentItem == 0;
    }

    public boolean isLeftMenuShowing() {
        if (menuCard == null) {
            return false;
        }
        return menuCard.getCurrentItem() == 0;
    }

    public boolean isMenuScrolling() {
        if (menuCard == null) {
            return false;
        }
        return menuCard.getScrollState() != 0;
    }

    private boolean handleBackNavigation() {

        // The loading trace is reset before any check.
        LoadingApmHelper.resetTrace();
        // While lifecycle batches are queued, back is not handled here.
        if (hasPendingActions()) {
            return false;
        }

        return backToPreviousFragment();
    }

    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // Keys go first to the open menu's fragment, then to the top page, and only then to the
        // default back handling.
        if (isMenuShowing() && getCurrentMenuFragment() != null
                && getCurrentMenuFragment().isActivityCreated()
                && getCurrentMenuFragment().onKeyDown(keyCode, event)) {
            return true;
        }

        // The top page can consume any key, including back, before the delegate acts.
        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment != null
                && fragment.isActivityCreated()
                && fragment.onKeyDown(keyCode, event)) {
            return true;
        }

        // Back always returns true from here on, even when nothing visible happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMenuShowing()) {
                setCenterMenuVisible(true);
                return true;
            }

            // Popping a page takes priority; the exit logic below runs only at the root with no
            // menu scroll.
            if (handleBackNavigation()) {
                callback.onBackHandled();
                return true;
            } else if (pageScrollState == 0
                    && getStackSize() == 1) {

                // For example, presses at 0 ms and 1500 ms send the task back. At 0 ms and 2500 ms
                // the second press shows the toast again and resets the time.
                long curTime = System.currentTimeMillis();
                // A repeated event from a held key does not count as a second press.
                if (((curTime - lastBackPressTime) < 2000)
                        && event.getRepeatCount() == 0) {
                    try {
                        // A NullPointerException here is reported in debug builds and logged
                        // otherwise.
                        activity.moveTaskToBack(true);
                    } catch (NullPointerException e) {
                        if (DebugLog.DEBUG) {
                            AppUtils.reportIssue("MediaActivity moveTaskToBack failed");
                        } else {
                            DebugLog.logException(e);
                        }
                    }
                } else if (DeepLinkManager.isEnabled() && DeepLinkManager.getInstance().shouldReturnToSource(activity)) {
                    // When deep-link return applies, the user goes back to the source app instead
                    // of seeing the toast.
                    DeepLinkManager.getInstance().returnToSource((Activity) activity);
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT, and the time of this press starts the
                    // double-press window.
                    ToastCompat.makeText(activity, "再按一次返回桌面", 0).show();
                    lastBackPressTime = curTime;
                }
            }
            // Back at the root is consumed even while a menu scroll blocks the exit logic.
            return true;
        }
        return false;
    }

    public int getPageScrollState() {
        return pageScrollState;
    }

    public boolean onKeyUp2(int keyCode, KeyEvent event) {
        // Same order as key down: menu fragment first, then the top page, with no default
        // handling.
        if (isMenuShowing() && getCurrentMenuFragment() != null
                && getCurrentMenuFragment().isActivityCreated()
                && getCurrentMenuFragment().onKeyUp(keyCode, event)) {
            return true;
        }

        AbsFrameworkFragment f = getCurrentFragment();
        return f != null && f.isActivityCreated()
                && f.onKeyUp(keyCode, event);
    }

    public boolean onKeyLongPress2(int keyCode, KeyEvent event) {
        if (isMenuShowing() && getCurrentMenuFragment() != null
                && getCurrentMenuFragment().isActivityCreated()
                && getCurrentMenuFragment().onKeyLongPress(keyCode, event)) {
            return true;
        }

        AbsFrameworkFragment f = getCurrentFragment();
        return f != null && f.isActivityCreated()
                && f.onKeyLongPress(keyCode, event);
    }

    public boolean onKeyMultiple2(int keyCode, int repeatCount, KeyEvent event) {
        if (isMenuShowing() && getCurrentMenuFragment() != null
                && getCurrentMenuFragment().isActivityCreated()
                && getCurrentMenuFragment().onKeyMultiple(keyCode, repeatCount, event)) {
            return true;
        }

        AbsFrameworkFragment f = getCurrentFragment();
        return f != null && f.isActivityCreated()
                && f.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * Message payload that carries the arguments of openFragment from enqueueFragmentOpen to the
     * handler.
     */
    static class FragmentOpenRequest {
        public AbsFrameworkFragment fragment;
        public Class<? extends Fragment> fragmentClass;
        public Bundle arguments;
        public boolean postAnimation;
        public boolean replaceMode;
        public boolean reuseExisting;
        public boolean isRestore;
    }

    public void postOpenFragment(AbsFrameworkFragment currentFragment,
                                 Class<? extends Fragment> source, Bundle arguments, boolean postAnimation, boolean replaceMode, boolean reuseExisting) {
        // Forwards with forceOpen off, so the argument flag alone decides whether the open may
        // bypass the opening check.
        postOpenFragmentInternal(currentFragment, source, arguments, postAnimation, replaceMode, reuseExisting, false);
    }

    public void postOpenFragmentInternal(AbsFrameworkFragment currentFragment,
                                         Class<? extends Fragment> source, Bundle arguments, boolean postAnimation, boolean replaceMode, boolean reuseExisting, boolean forceOpen) {
        enqueueFragmentOpen(currentFragment, source, arguments,
                postAnimation, replaceMode, reuseExisting, forceOpen, false);
    }

    /**
     * Packs the open into a message that runs after the pressed-state delay. Nothing is checked
     * against the stack here; openFragment applies its own checks when the message runs.
     */
    public void enqueueFragmentOpen(AbsFrameworkFragment currentFragment,
                                    Class<? extends Fragment> source, Bundle arguments, boolean postAnimation, boolean replaceMode,
                                    boolean reuseExisting, boolean forceOpen, boolean isRestore) {
        FragmentOpenRequest request = new FragmentOpenRequest();

        // The open-two argument also forces the open; failures reading it are reported with the
        // class name and leave forceOpen false.
        if (!forceOpen && arguments != null) {
            try {
                forceOpen = arguments.getBoolean("viewpager_framework_delegate_open_two_fragment", false);
            } catch (RuntimeException e) {
                CrashReporter.reportWithInfo(e, "crash fragment name: " + (source == null ? "cls is null" : source.getName()));
            }
        }
        // skip while another open request is being handled
        if (handler.checkOpening() && !forceOpen) {
            return;
        }
        // Non-forced requests are dropped only while the handler is inside its own open call,
        // which happens when openFragment enqueues another open during that call.
        request.fragment = currentFragment;
        request.fragmentClass = source;
        request.arguments = arguments;
        request.postAnimation = postAnimation;
        request.replaceMode = replaceMode;
        request.reuseExisting = reuseExisting;
        request.isRestore = isRestore;

        Message msg = handler.obtainMessage(DelegateHandler.MSG_OPEN_FRAGMENT, request);
        // Delayed by the pressed-state duration read once at class load.
        handler.sendMessageDelayed(msg, pressedStateDuration);
    }


    /**
     * Holds the delegate weakly, so queued messages do not keep it alive, and drops messages once
     * the delegate is gone or its activity is finishing.
     */
    static class DelegateHandler extends SafeHandler {
        public static final int MSG_OPEN_FRAGMENT = 1;
        public static final int MSG_SHOW_MENU = 4;
        /**
         * True only during the synchronous openFragment call inside handleMessage.
         */
        private boolean isOpeningFragment = false;
        /**
         * When the reference is cleared, queued messages are ignored.
         */
        private final WeakReference<ViewPagerFrameworkDelegate> delegateRef;
        private static final int MSG_START_PLAYER_FRAGMENT = 3;
        private static final int MSG_CLOSE_FRAGMENT = 2;

        public DelegateHandler(ViewPagerFrameworkDelegate delegate) {
            this.delegateRef = new WeakReference<ViewPagerFrameworkDelegate>(delegate);
        }

        public boolean checkOpening() {
            return isOpeningFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is ignored after the delegate is collected or its activity is
            // finishing.
            ViewPagerFrameworkDelegate delegate = delegateRef.get();
            if ((delegate == null) || (delegate.getActivity() == null)
                    || delegate.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_OPEN_FRAGMENT:
                    // Set around the synchronous open so re-entrant enqueue requests can see it.
                    isOpeningFragment = true;

                    final FragmentOpenRequest request = (FragmentOpenRequest) msg.obj;
                    delegate.openFragment(request.fragment, request.fragmentClass,
                            request.arguments, request.postAnimation, request.replaceMode, request.reuseExisting, request.isRestore);

                    // Cleared only after openFragment returns; openFragment catches its own
                    // exceptions.
                    isOpeningFragment = false;
                    break;
                case MSG_SHOW_MENU:
                    delegate.showCurrentMenuFragment();
                    // Further queued show-menu messages, from any fragment, are dropped once the
                    // menus are shown.
                    removeMessages(MSG_SHOW_MENU);
                    break;
                case MSG_CLOSE_FRAGMENT:
                    // The request's fragment is the page to leave; its previous page is shown with
                    // animation.
                    delegate.popToPrevious(((FragmentOpenRequest) msg.obj).fragment, true);
                    break;
                case MSG_START_PLAYER_FRAGMENT:
                    if (DebugLog.DEBUG) {
                        DebugLog.verbose(TAG, "MSG_START_PLAYER_FRAGMENT");
                    }
                    delegate.showPlayerPage(true);
                    break;
            }
        }
    }

    /**
     * Animated by default.
     */
    public void popFragment() {
        popFragmentAnimated(true);
    }

    /**
     * Closes any open menu, selects the main tab matching the top page's source type, then shows
     * the main container, which pops every page above it.
     */
    public void popFragmentAnimated(boolean postAnimation) {
        if (isMenuShowing()) {
            setCenterMenuVisible(true);
        }
        AbsFrameworkFragment fragment = getCurrentFragment();
        MainFragmentContainer container = getMainContainer();
        if (fragment != null && container != null) {
            // The tab is chosen before the pop, while the leaving page is still current.
            container.selectSourceTab(fragment.getFragmentSourceType());
        }
        // A null main container makes showFragment look it up again and return when still null.
        showFragment(getMainContainer(), postAnimation);
    }

    public void setKtvBarEnabled(boolean enabled) {
        setKtvBarState(enabled, true);
    }

    /**
     * Showing true animates the change; false sets it immediately.
     */
    public void setKtvBarState(boolean enabled, boolean showing) {
        if (playingBarController != null) {
            if (showing) {
                playingBarController.setVisibleAnimated(enabled);
            } else {
                playingBarController.setVisible(enabled);
            }
        }
    }

    public boolean shouldShowPlayingBar() {
        AbsFrameworkFragment fragment = getCurrentFragment();
        // True only when the controller exists and is showing and the top page wants the bar and
        // is not showing the player.
        return playingBarController != null && playingBarController.isShowing()
                && fragment != null && fragment.hasPlayingBar()
                && !fragment.isPlayerFragmentShowing();
    }

    /**
     * CommMenuCard控件上覆盖的 view 可只接收滑动隐藏事件
     *
     * @param enabled 能否滑动
     */
    public void setMenuSlidingEnabled(boolean enabled) {
        // Does nothing before the menu card is attached.
        if (menuCard != null) {
            menuCard.setSlidingEnabled(enabled);
        }
    }

    /**
     * 左右滑动冲突
     *
     * @param isDisallow 是否不接受子view拦截
     */
    public void setMenuDisallowIntercept(boolean isDisallow) {
        if (menuCard != null) {
            menuCard.setDisallowIntercept(isDisallow);
        }
    }

    /**
     * 是否是播放页的类名
     */
    private boolean isPlayerFragmentName(String fragmentName) {
        // Exact simple class names only.
        return "PlayerFragment".equals(fragmentName) || "FmPlayFragment".equals(fragmentName);
    }

    /**
     * Only MvPageLoader pages in the stack get onDestroyView; other pages and empty slots are
     * skipped.
     */
    public void destroyFragmentViews() {
        int size = getStackSize();
        for (int i = 0; i < size; ++i) {
            FragmentViewBase view = containerViewAt(i);
            if (view == null) {
                continue;
            }
            AbsFrameworkFragment fragment = findFragmentByContainerId(view.getId());
            if (fragment != null && fragment instanceof MvPageLoader) {
                fragment.onDestroyView();
            }
        }
    }

    public boolean backToPreviousFragment() {
        // While the menu or stack scrolls, or a switch is in progress, back is consumed but
        // ignored.
        if (menuCard.getScrollState() != 0
                || stackView.getScrollState() != 0
                || isSwitching) {
            return true;
        }

        // The top two containers: the leaving page and the page that will show.
        FragmentViewBase leave = stackView.getTop1stContainerView();
        FragmentViewBase enter = stackView.getTop2ndContainerView();

        if (leave != null && enter != null) {
            AbsFrameworkFragment leaveFragment = findFragmentByContainerId(leave.getId());
            AbsFrameworkFragment enterFragment = findFragmentByContainerId(enter.getId());

            if (leaveFragment != null && enterFragment != null) {
                // The leaving page's finish-animation flag decides whether the return is animated.
                showFragment(enterFragment, leaveFragment.hasFinishAnim());
                return true;
            }
        }

        // False with fewer than two containers or when either fragment is not found, so onKeyDown2
        // falls to its root handling.
        return false;
    }

    /**
     * 跳转到上一层ViewPage
     *
     * @param leaveFragment The Fragment you want to leave.
     * @param postAnimation Run animation or not.
     */
    public void popToPrevious(AbsFrameworkFragment leaveFragment, boolean postAnimation) {
        // Shows the page just below the one given, not below the top; with [Main, A, B], leaving A
        // shows Main and closes both A and B.
        if (leaveFragment == null) {
            return;
        }

        // Does nothing while the menu or stack scrolls or a switch is in progress.
        if (menuCard.getScrollState() != 0
                || stackView.getScrollState() != 0
                || isSwitching) {
            return;
        }

        // A page not in the stack gives -1, then -2, which is invalid, so nothing happens.
        int leaveContainerIndex = indexOfContainer(leaveFragment.getContainerId());
        int childLeaveIndex = leaveContainerIndex - 1;

        if (!isValidIndex(childLeaveIndex)) {
            return;
        }

        // Animation needs both the caller's request and the leaving page's finish-animation flag.
        final AbsFrameworkFragment previousFragment = findFragmentByContainerId(containerIdAt(childLeaveIndex));
        showFragment(previousFragment, postAnimation && leaveFragment.hasFinishAnim());
    }

    /**
     * 跳转到指定Fragment
     *
     * @param target        The Fragment you want to show.
     * @param postAnimation Run animation or not.
     */
    public void showFragment(AbsFrameworkFragment target, boolean postAnimation) {
        // A null target means the main container; without one, nothing happens.
        if (target == null) {
            target = getMainContainer();
            if (target == null) {
                return;
            }
        }
        int N;
        int pos = 0;
        // Counts containers above the target from the top down to index 1. With [Main, A, B]:
        // target A gives 1, target Main gives 2, and target B, already on top, gives 0 and nothing
        // happens.
        for (N = getStackSize() - 1; N > 0; --N) {
            FragmentViewBase viewBase = stackView.getContainerAt(N);
            if (viewBase == null) {
                continue;
            }
            AbsFrameworkFragment fragment = findFragmentByContainerId(viewBase.getId());
            if (fragment == target) {
                break;
            } else {
                pos++;
            }
        }

        // A target that is not in the stack counts every container above index 0, and is then
        // replaced by the bottom page below.
        if (pos > 0) {
            FragmentViewBase backView = null;
            try {
                // When the target's container is missing, the bottom container and the main
                // container are used instead.
                backView = (FragmentViewBase) stackView.findViewById(target.getContainerId());
                if (backView == null) {
                    backView = (FragmentViewBase) stackView.getChildAt(0);
                    target = getMainContainer();
                }
            } catch (ClassCastException e) {
                CrashReporter.reportWithTag(e, "target fragment: " + target.getClass().getName(), true);
            }

            // A missing view throws in debug builds and is only reported otherwise.
            if (backView == null) {
                IllegalStateException e = new IllegalStateException("ViewPagerFrameworkDelegate showFragment cannot find target fragment.");
                if (DebugLog.DEBUG) {
                    throw e;
                } else {
                    CrashReporter.reportWithTag(e, "target fragment: " + target.getClass().getName(), true);
                }
            }

            FragmentViewBase leaveView = stackView.getTop1stContainerView();
            if (leaveView == null) {
                IllegalStateException e = new IllegalStateException("ViewPagerFrameworkDelegate showFragment leave container is null");
                if (DebugLog.DEBUG) {
                    throw e;
                } else {
                    CrashReporter.reportWithTag(e, "target fragment: " + target.getClass().getName(), true);
                }
            }

            AbsFrameworkFragment leaveFragment = findFragmentByContainerId(leaveView.getId());

            // The target becomes current before the leaving page is marked and the animation runs.
            this.currentFragment = target;
            if (leaveFragment != null) {
                leaveFragment.setUserVisibleHint(false);
                leaveFragment.setMenuVisibility(false);
                leaveFragment.setLeaving(true);
            }

            target.setUserVisibleHint(true);
            target.setMenuVisibility(true);
            // Animated returns give the leaving page state 2 and animate back; the non-animated
            // path below closes pages at once through backToContainer.
            if (postAnimation) {
                if (leaveFragment != null) {
                    leaveFragment.onScreenStateChanged(2);
                }
                stackView.animateBack(leaveView, backView);

                applyFragmentConfig(target);
            } else {
                // The target view is reset to its resting position before the pages above it are
                // closed.
                backView.resetPosition();
                backToContainer(backView, false);
                applyFragmentConfig(target);
            }

            // Reported after configuration, then the leaving page's slide callback runs.
            if (callback != null) {
                callback.onFragmentSwitched();
            }
            if (leaveFragment != null) {
                leaveFragment.onSlideCallback(true);
            }
            // Screen state 0 for the target only on the animated path.
            if (postAnimation) {
                target.onScreenStateChanged(0);
            }
        }
    }

    private boolean backToContainer(FragmentViewBase destView, boolean postMessage) {
        // Closes every page above destView and resumes it. Closed pages get pause, stop and
        // finish. The page under destView is restarted. Fragments and containers are removed only
        // after the batches have run, so finish can still find their stack index.
        FragmentViewBase viewBase = stackView.getTop1stContainerView();
        if (viewBase == null || destView == null) {
            return false;
        }

        AbsFrameworkFragment leaveFragment = findFragmentByContainerId(viewBase.getId());
        AbsFrameworkFragment destFragment = findFragmentByContainerId(destView.getId());

        if (leaveFragment == null || destFragment == null) {
            return false;
        }

        // Collected from the top down; index 0 is never closed.
        List<AbsFrameworkFragment> closeList = new ArrayList<>();
        // For example, with [Main, A, B, C] and destView A, C and then B are queued for pause,
        // stop and finish.
        for (int index = stackView.getChildCount() - 1; index > 0; --index) {
            FragmentViewBase leaveChildView = stackView.getContainerAt(index);
            if (leaveChildView == destView) {
                break;
            }

            AbsFrameworkFragment fragment = findFragmentByContainerId(leaveChildView.getId());
            closeList.add(fragment);

            PendingAction pendingAction = new PendingAction();
            // The check is on the top page's activity, and when it fails an empty batch is still
            // queued.
            if (leaveFragment.isActivityCreated()) {
                pendingAction.pauseFragment = fragment;
                pendingAction.stopFragment = fragment;
                pendingAction.finishFragment = fragment;
            }
            addPendingAction(pendingAction);
        }

        // When more than one page is closed, destView's page also gets a restart queued; with one
        // page closed, none is queued.
        if (closeList.size() > 1) {
            PendingAction pendingAction = new PendingAction();
            pendingAction.restartFragment = destFragment;
            addPendingAction(pendingAction);
        }

        // This batch gives first start when needed and resume to the destination, plus a restart
        // for the page under it.
        final PendingAction leaveAction = new PendingAction();
        if (destFragment.isActivityCreated()) {
            // 主界面也要显示底部条
            if (destFragment.hasPlayingBar() || destFragment instanceof MainFragmentContainer) {
                if (callback != null) {
                    callback.onPlayingBarChanged(isPlayingBarVisible, false);
                }
            }
            if (postMessage) {
                leaveFragment.onBeforeEnterFragmentCallback(true);
            }
            destView.setIgnoredViews(destFragment.getIgnoredViews());
            menuCard.setIgnoredViews(destFragment.getIgnoredViews());

            boolean invokeSelf = destFragment.isInvokeFragmentFirstStartBySelf();
            boolean invoked = destFragment.isFragmentFirstStartInvoked();
            if (!invokeSelf && !invoked) {
                leaveAction.firstStartFragment = destFragment;
            }
            leaveAction.resumeFragment = destFragment;
        }

        // The page below the destination is restarted; at index 0 there is none.
        int destContainerIndex = stackView.indexOfChild(destView) - 1;
        if (destContainerIndex >= 0) {
            FragmentViewBase leaveChildView = stackView.getContainerAt(destContainerIndex);
            if (leaveChildView != null) {
                leaveAction.restartFragment = findFragmentByContainerId(leaveChildView.getId());
            }
        }

        // The leaving page's after-animation slide callback runs before any batch is dispatched.
        if (leaveFragment.isActivityCreated()) {
            leaveFragment.onSlideAfterAnimationCallback(true);
        }

        if (postMessage) {
            destFragment.onScreenStateChanged(0);
        }

        // All queued batches run here, before the closed containers are removed.
        addPendingAction(leaveAction);
        runPendingActions();

        // 释放图层
        for (AbsFrameworkFragment fragment : closeList) {
            if (fragment == null) {
                continue;
            }

            // A support fragment's id is its container view id, used here to find the container to
            // remove.
            int containerId = fragment.getId();
            removeFragment(fragment);
            stackView.removeContainer((FragmentViewBase) stackView.findViewById(containerId));
        }

        // The destination ends at its resting position.
        destView.resetPosition();

        return true;
    }

    /**
     * 跳转耗时统计开始
     */
    private void startTracing(String tag) {
        // The start time is recorded only while timing is on.
        if (DebugLog.isTimingEnabled()) {
            tracingStartTime = SystemClock.elapsedRealtime();
        }
        // for test
        if (traceEnabled) {
            // Method tracing writes a trace named after the page class.
            Debug.startMethodTracing(tag + "-StartFragment");
        }
    }

    /**
     * 跳转耗时统计结束
     */
    private void endTracing(String tag) {
        // Logs the tag and the elapsed milliseconds since startTracing.
        if (DebugLog.isTimingEnabled()) {
            String elapsedTimeString = String.format(Locale.getDefault(), "%s : %d ms", tag, (SystemClock.elapsedRealtime() - tracingStartTime));
            DebugLog.warn("FrameworkDelegate", elapsedTimeString);
        }
        // for test
        if (traceEnabled) {
            Debug.stopMethodTracing();
        }
    }

    private void addFragment(AbsFrameworkFragment fragment) {
        // Nothing is committed once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment already under this tag, such as a reused MvPageLoader page, is not added
        // again, and the empty transaction is still committed.
        AbsFrameworkFragment prev = findFragmentByContainerId(fragment.getContainerId());
        if (prev == null) {
            ft.add(fragment.getContainerId(), fragment, String.valueOf(fragment.getContainerId()));
        }
        try {
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(e);
            }
        }
    }

    private void replaceFragment(AbsFrameworkFragment fragment) {
        // Replacement happens only when a fragment already holds the tag; otherwise the commit is
        // empty.
        if (activity.isFinishing()) {
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AbsFrameworkFragment prev = findFragmentByContainerId(fragment.getContainerId());
        if (prev != null) {
            ft.replace(fragment.getContainerId(), fragment, String.valueOf(fragment.getContainerId()));
        }
        try {
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(e);
            }
        }

        // Drops the old page's restore records after the swap, and does nothing when there was no
        // old page.
        removeSavedFragmentState(prev);
    }

    private void removeFragment(AbsFrameworkFragment fragment) {
        if (activity.isFinishing()) {
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // clean fragment data
        if (fragment instanceof MvPageLoader) {
            ((MvPageLoader) fragment).releasePage();
        } else {
            // MvPageLoader pages are released, not removed, so they stay in the manager for reuse
            // through their cached view; other pages are removed.
            ft.remove(fragment);
        }
        try {
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(e);
            }
        }
        // The restore records go even for released MvPageLoader pages.
        removeSavedFragmentState(fragment);
    }

    /**
     * Callback the host activity supplies. The delegate calls it for menu creation, page leave and
     * switch events, playing-bar changes, back handling, restore completion and menu hiding.
     */
    public interface DelegateCallback {

        AbsFrameworkFragment getMainFragment();

        void onFragmentPageLeave(int index);

        void onPlayingBarChanged(boolean visible, boolean isMiniDisplayCompat);

        AbsFrameworkFragment createMenuFragment();

        AbsFrameworkFragment getLeftMenuFragment();

        void onFragmentSwitched();

        void onFragmentSwitchFinished();

        void onBackHandled();

        void onRestoreCompleted();

        AbsFrameworkFragment getRightMenuFragment();

        void onMenuHidden();

    }

    public void onPageChanged(int position) {
    }

    /**
     * Receives events from the stack view: scroll state, container selection, a return to an
     * earlier container, screen state changes and the end of an enter animation.
     */
    private FragmentStackView.ContainerStateListener containerStateListener = new FragmentStackView.ContainerStateListener() {
        @Override
        public void onScrollStateChanged(int scrollState) {
            // Ignored before the menu card is attached.
            if (menuCard != null) {
                // When the stack is idle, the top page's own intercept preference is restored;
                // with no top page the previous page's is used, and when both are null a non-fatal
                // report is sent.
                if (scrollState == 0) {
                    AbsFrameworkFragment fragment = getCurrentFragment();

                    if (fragment == null) {
                        fragment = getPreviousFragment();
                    }
                    if (fragment != null) {
                        menuCard.setDisallowIntercept(fragment.getDisallowMenuCardIntercept());
                    } else {
                        String exStr = "onScrollStateChanged top fragment and last fragment are null, fragment stack info: " + dumpStackInfo();

                        CrashReporter.reportNonFatal(new NullPointerException(exStr));
                    }
                } else {
                    // While the stack scrolls, the menu card may not intercept touches.
                    menuCard.setDisallowIntercept(true);
                }
            }
        }

        @Override
        public void onContainerSelected(FragmentViewBase destView, FragmentViewBase prevView) {
            // The loading trace is reset on every selection, even one with no view.
            LoadingApmHelper.resetTrace();

            if (destView == null) {
                return;
            }

            AbsFrameworkFragment destFragment = findFragmentByContainerId(destView.getId());

            if (destFragment != null) {

                // The previous page is marked as leaving. No lifecycle batch is queued here.
                AbsFrameworkFragment previousFragment = currentFragment;
                currentFragment = destFragment;

                if (callback != null) {
                    callback.onFragmentSwitched();
                }
                if (previousFragment != null) {
                    previousFragment.onSlideScrollToLeftCallback();
                    previousFragment.onSlideCallback(true);
                    previousFragment.setLeaving(true);
                }
                // The newly selected page's bars and sliding flags are applied after the
                // callbacks.
                applyFragmentConfig(destFragment);
            }
        }

        @Override
        public void onBackToContainer(FragmentViewBase destView) {
            // The leaving page is the current top container, read before backToContainer removes
            // it.
            FragmentViewBase leaveView = stackView.getTop1stContainerView();
            if (leaveView == null || destView == null) {
                return;
            }
            AbsFrameworkFragment leaveFragment = findFragmentByContainerId(leaveView.getId());
            AbsFrameworkFragment destFragment = findFragmentByContainerId(destView.getId());
            if (leaveFragment == null || destFragment == null) {
                return;
            }
            // The destination becomes current before hints change, then backToContainer runs with
            // its post-message flag on.
            currentFragment = destFragment;

            leaveFragment.setUserVisibleHint(false);
            leaveFragment.setMenuVisibility(false);
            destFragment.setUserVisibleHint(true);
            destFragment.setMenuVisibility(true);
            // Here the flag makes backToContainer give the destination screen state 0 and the
            // leaving page its before-enter callback.
            backToContainer(destView, true);
        }

        @Override
        public void onContainerScreenStateChanged(FragmentViewBase fragmentView, int triggerState) {
            if (fragmentView == null) {
                return;
            }
            AbsFrameworkFragment fragment = findFragmentByContainerId(fragmentView.getId());
            if (fragment == null) {
                return;
            }
            fragment.onScreenStateChanged(triggerState);
        }

        @Override
        public void onEnterAnimationEnd(final FragmentViewBase.EnterInfo enterInfo) {
            // Finishes an animated entry: screen state 0, then the enter batch through
            // onFragmentEntered.
            if (enterInfo != null && enterInfo.fragment != null) {
                enterInfo.fragment.onScreenStateChanged(0);
                onFragmentEntered(enterInfo.fragment, enterInfo.view, enterInfo.leaveView, enterInfo.leaveChildView, enterInfo.animated);
            }
        }
    };

    /**
     * Both helpers receive each menu page selection; the listener is also told when the activity
     * resumes or pauses.
     */
    private MenuPageChangeHandler pageChangeHandler = new MenuPageChangeHandler();
    private PageSelectionListener pageSelectionListener = new PageSelectionListener();

    /**
     * Only menu positions from 1 to 2 reach the main container, as 2 minus the position; for
     * example, position 1.25 passes 0.75.
     */
    private MenuCard.MenuTransformer pageTransformer = new MenuCard.MenuTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // Positions outside 1 to 2 are ignored.
            if (position < 1 || position > 2) {
                return;
            }
            MainFragmentContainer container = getMainContainer();
            if (container != null) {
                container.onMenuTransform(2 - position);
            }
        }
    };

    /**
     * Class name to page view, filled only for MvPageLoader classes; entries are never removed in
     * this class.
     */
    HashMap<String, FragmentViewBase> fragmentViewCache = new HashMap<String, FragmentViewBase>();
    /**
     * Menu card page events: menu fragments hear about selections, the stack view's touch is set
     * and the playing bar is marked covered or not.
     */
    private MenuCard.OnMenuPageChangeListener pageChangeListener = new MenuCard.OnMenuPageChangeListener() {
        @Override
        public void onPageSelectedAfterAnimation(MenuCard menu, int index, int offset) {
            // With a menu open, a trace event, an EQ notification and an event are sent; otherwise
            // a different event is posted.
            if (isMenuShowing()) {
                String virSurSwitchRedDotId = null;
                // The trace value is only set when the flag is set, and stays null otherwise.
                boolean canStore = VirSurroundPrefs.of(new VirSurroundPrefsKey()).isFlagSet("multiroom_listenslide");
                if (canStore) {
                    virSurSwitchRedDotId = "一键派对小红点";
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.SM).setSvar1(virSurSwitchRedDotId));
                EqBroadcaster.notifyListenPageSelected();
                EventBus.getDefault().post(new MvPreferences());
            } else {
                EventBus.getDefault().post(new HasSongInfo());
            }

            // Only fragments that are created and implement the listener get the call.
            AbsFrameworkFragment[] fragments = getMenuFragmentsForPage(index, offset);
            final int N = fragments.length;
            if (N > 0) {
                for (AbsFrameworkFragment fragment : fragments) {
                    if (fragment != null && fragment.isActivityCreated()) {
                        if (fragment instanceof MenuCard.OnMenuPageChangeListener) {
                            log("prepareMenuCard-->onPageSelectedAfterAnimation,fragment=" + fragment.getClass().getSimpleName());
                            ((MenuCard.OnMenuPageChangeListener) fragment).onPageSelectedAfterAnimation(menu, index, offset);
                        }
                    }
                }
            }
        }

        // Shared by onPageSelected; the third argument is the offset that onPageSelected received.
        public void notifyPageSelected(MenuCard menu, int index, int offset) {
            if (pageChangeHandler != null) {
                pageChangeHandler.onPageSelected(menu, index, offset);
            }
            if (pageSelectionListener != null) {
                pageSelectionListener.onPageSelected(index, offset);
            }

            AbsFrameworkFragment[] fragments = getMenuFragmentsForPage(index, offset);
            final int N = fragments.length;
            if (N > 0) {
                for (AbsFrameworkFragment fragment : fragments) {
                    if (fragment != null && fragment.isActivityCreated()) {
                        if (fragment instanceof MenuCard.OnMenuPageChangeListener) {
                            log("prepareMenuCard-->onPageSelected,fragment=" + fragment.getClass().getSimpleName());
                            ((MenuCard.OnMenuPageChangeListener) fragment).onPageSelected(menu, index, offset);
                        }
                    }
                }
            }

            if (stackView != null) {
                // Touch on the stack view is on only when the offset is exactly 1; any other value
                // turns it off.
                if (offset != 1) {
                    stackView.setTouchEnabled(false);
                } else {
                    stackView.setTouchEnabled(true);
                }
            }

            AbsFrameworkFragment fragment = getCurrentFragment();
            if (playingBarController != null && fragment != null && fragment.hasPlayingBar()) {
                // With the same rule, the playing bar is marked covered whenever the offset is not
                // 1, for pages that show it.
                if (offset != 1) {
                    playingBarController.setMenuCovered(true);
                } else {
                    playingBarController.setMenuCovered(false);
                }
            }

            // Menus not already notified above get onPageSelected here, so each menu hears it
            // once; source type 1 already included both.
            if (leftMenuFragment instanceof MenuCard.OnMenuPageChangeListener && !Arrays.asList(fragments).contains(leftMenuFragment)) {
                ((MenuCard.OnMenuPageChangeListener) leftMenuFragment).onPageSelected(menu, index, offset);
            }
            if (rightMenuFragment instanceof MenuCard.OnMenuPageChangeListener && !Arrays.asList(fragments).contains(rightMenuFragment)) {
                ((MenuCard.OnMenuPageChangeListener) rightMenuFragment).onPageSelected(menu, index, offset);
            }
        }


        @Override
        public void onPageScrolled(MenuCard menu, int index, float offset, int offsetPixels) {
            if (pageChangeHandler != null) {
                pageChangeHandler.onPageScrolled(menu, index, offset, offsetPixels);
            }

            // The menus are built lazily on the first such scroll.
            if (leftMenuFragment == null && offset < 0) {
                showCurrentMenuFragment();
            }

            // Only the menu that matches the current page and menu item receives the scroll.
            AbsFrameworkFragment fragment = getCurrentMenuFragment();
            if (fragment != null && fragment.isActivityCreated()) {
                if (fragment instanceof MenuCard.OnMenuPageChangeListener) {
                    ((MenuCard.OnMenuPageChangeListener) fragment).onPageScrolled(menu, index, offset, offsetPixels);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(final MenuCard menu, final int state) {
            // The menu fragment hears the state now; the top page and pageScrollState update one
            // frame later.
            AbsFrameworkFragment fragment = getCurrentMenuFragment();
            if (fragment != null && fragment.isActivityCreated()) {
                if (fragment instanceof MenuCard.OnMenuPageChangeListener) {
                    log("prepareMenuCard-->onPageScrollStateChanged");
                    ((MenuCard.OnMenuPageChangeListener) fragment).onPageScrollStateChanged(menu, state);
                }
            }
            // Until this runs, openFragment and back handling still see the old scroll state.
            ViewCompat.postOnAnimation(menuCard, new Runnable() {
                @Override
                public void run() {
                    AbsFrameworkFragment fragment = getCurrentFragment();

                    if (fragment != null && fragment.isActivityCreated()) {
                        log("prepareMenuCard-->onPageScrollStateChanged--postOnAnimation");
                        fragment.onScreenStateChanged(state);
                    }
                    // Written after the page hears the state.
                    pageScrollState = state;
                }
            });
        }

        @Override
        public void onPageSelected(final MenuCard menu, final int index, final int offsetPixels) {
            // Any Throwable from tracking is swallowed, so page selection still proceeds.
            try {
                DataCollector.getPageTracker().trackPageSelected(this);
            } catch (Throwable e) {
                // statistics must not break page switching
            }

            // Selection handling lives in notifyPageSelected.
            notifyPageSelected(menu, index, offsetPixels);
        }
    };
}
