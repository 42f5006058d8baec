/*
 * Builds and drives a grid of shortcut icons: a paged workspace plus a collapsible hotseat area
 * that a "more" icon opens and closes. One static instance inflates the layouts in
 * createContentView, wires the views to a MiniAppStackManager for dragging, and starts an
 * ItemDbWriter loader whose callbacks (onLoadReset, bindItems, onItemsRemoved, onBindFinished)
 * fill and refresh the grids. Icon clicks flow through onClick into onShortcutClick, which maps
 * each DefaultScreenConfig item id to a navigation on the host DelegateFragment, often behind
 * login, network or feature checks. The static moreOpen flag ties hotseat visibility to the more
 * icon's label and rotation. The idle flag blocks drags until binding finishes, and drag begin and
 * stop are rebroadcast as MainTaskRunner events to registered listeners.
 */
package com.zaltatro.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.AppContextHolder;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.player.recommend.RelateRecommendController;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.LauncherScrollView;
import com.zaltatro.android.app.tabting.x.TabtingUtils;
import com.zaltatro.android.audiobook.event.EnableLongAudioTrackWidgetEvent;
import com.zaltatro.android.audiobook.ui.BookIconDrawable;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.launcher.view.HotseatScrollIndicator;
import com.zaltatro.android.launcher.view.LauncherMoreIconArrow;
import com.zaltatro.android.launcher.view.RotateDrawable;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.fragment.DynamicCircleFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneFragment;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.ablumstore.AlbumConcertLauncher;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.discovery.dailybills.dialog.LoginPromptDialog;
import com.zaltatro.android.netmusic.discovery.dailybills.shortcut.ShortcutIconHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.ShortcutIdChecker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.launcher.HotseatOpenNotifier;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.helper.DougeJumpHelper;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click, long-click and touch listener for every shortcut view it creates, as the
 * loader's listener, and as a drag listener on the MiniAppStackManager, so all of these callbacks
 * land on the single shared instance.
 */
public class Launcher implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemDbWriter.Listener, LauncherCallbacks, MiniAppStackManager.DragListener {

    /**
     * Screen profile taken from the RightMenuBuilder config in createContentView; its layout(this)
     * is re-run after each hotseat toggle, after binding and on skin changes, because those steps
     * change the sizes it computes.
     */
    private LauncherScreen deviceProfile;
    /**
     * Written only inside the synchronized block of getInstance; volatile lets the unsynchronized
     * first null check see a fully built instance.
     */
    private static volatile Launcher sInstance;

    DragLayer dragLayer;
    Hotseat hotseat;
    View hotseatDivider;
    View hotseatShadow;
    LauncherMoreIconArrow moreArrow;
    View bottomBar;
    HotseatScrollIndicator hotseatIndicator;
    private TextView moreLabel;
    View bottomPanel;

    private LayoutInflater inflater;
    private MiniAppStackManager dragController;

    /**
     * Fallback id counter for generateViewId on older platforms; it starts at 1 so 0 is never
     * handed out.
     */
    private static final AtomicInteger sIdGenerator = new AtomicInteger(1);

    /**
     * 1 means the normal workspace mode that showWorkspace restores; startDragView refuses to drag
     * unless it is 1, and isInDragState treats 2 as a drag.
     */
    int state = 1;

    private View dragSource;

    /**
     * Milliseconds to wait after a page snap before the bind bounce animation plays; scrollDelay
     * copies this value once at class load, so later writes to scrollEndDelay do not change
     * scrollDelay.
     */
    static int scrollEndDelay = 500;
    private static int scrollDelay = scrollEndDelay;

    /**
     * 判断当前页面是否处于更多页
     */
    public static boolean moreOpen;

    /**
     * When non-null at the end of binding, onBindFinished moves focus to the current page and then
     * drops it, so the focus restore happens once.
     */
    private Bundle savedState;

    /**
     * 主布局
     */
    private View contentView;

    Workspace workspace;

    private Context context;
    /**
     * Preferences file named by RightMenuBuilder; createContentView reads the guide animation flag
     * from it.
     */
    private SharedPreferences prefs;

    private final String bookIconLogTag;

    /**
     * A screen to jump to once binding finishes; container -100 routes screenId through
     * resolveContainer, any other container uses screenId directly.
     */
    static class PendingLocation {

        long container;
        long screenId;
    }

    /**
     * Static and consumed once: onBindFinished snaps to it and then sets it back to null.
     */
    private static PendingLocation pendingLocation;

    /**
     * Host fragment for every navigation in onShortcutClick; while it is null, a click on an
     * ItemInfo-tagged view does nothing.
     */
    private DelegateFragment fragment;

    /**
     * Copy-on-write list: addLauncherListener swaps in a new list instead of mutating this one, so
     * a dispatch that already copied it is unaffected.
     */
    private List<LauncherEventListener> listeners = new ArrayList<LauncherEventListener>();

    /**
     * Maps bound views to their widget provider info; onLoadReset clears it together with the
     * workspace items.
     */
    HashMap<View, AppWidgetProviderInfo> widgetInfoMap = new HashMap<>();
    private ItemDbWriter loader;

    /**
     * Cache for getLayoutIdFor, keyed by the item id truncated to int, so repeated lookups return
     * the same value.
     */
    private HashMap<Integer, Integer> idMap = new HashMap<>();

    //用户存储拖拽的ItemInfo
    ItemInfo2 tempItem = new ItemInfo2();

    /**
     * While true, handleItemClick ignores clicks, and startDragView tags its event as type 2
     * instead of 1.
     */
    private boolean isDragging;

    /**
     * A value of 2 makes isInDragState report true even when state is not 2.
     */
    private int dragMode = 0;

    /**
     * Reset to 0 on each createContentView and passed to layoutPages when binding finishes.
     */
    int currentScreen = 0;

    public boolean mIsGuidePageShow = false;

    /**
     * Enables or disables every icon in the target hotseat except the one whose item id equals
     * ignore's; with ignore null all icons change. Each child must be a BubbleTextView, and when
     * ignore is non-null each child's tag must be an ItemInfo, or the cast or field read fails.
     */
    public void setHotseatItemsEnabled(boolean enabled, Hotseat target, ItemInfo ignore) {
        int count = target.getLayout().getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            BubbleTextView child = (BubbleTextView) target.getLayout().getShortcutsAndWidgets().getChildAt(i);
            if (ignore == null || ((ItemInfo) child.getTag()).itemId != ignore.itemId) {
                child.setEnable(enabled);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Double-checked locking: only the first call constructs the instance, so the context passed
     * on later calls is ignored and the first one is kept for the life of the instance.
     */
    public static Launcher getInstance(Context context) {
        if (sInstance == null) {
            synchronized (Launcher.class) {
                if (sInstance == null) {
                    sInstance = new Launcher(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way in; the preferences handle is opened eagerly
     * because createContentView reads it.
     */
    private Launcher(Context context) {
        bookIconLogTag = "BookIcon";
        this.context = context;
        prefs = this.context.getSharedPreferences(RightMenuBuilder.getPrefsName(), Context.MODE_PRIVATE);
    }

    private final ArrayList<Integer> screenIds = new ArrayList<>();

    /**
     * Converts 30 dp to pixels once at class load, using the application context rather than any
     * instance context.
     */
    private static int defaultPaddingPx = DisplayUtil.dip2px(KGCommonApplication.getContext(), 30.0f);

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Resets the screen index, initialises RightMenuBuilder before asking for its instance, then
     * takes the screen profile and a loader that reports back to this object. The drag manager is
     * created before bindViews because bindViews registers listeners and targets on it. Both
     * layouts are inflated without a parent, and the content view is returned for the caller to
     * attach. Elapsed time since the start is logged after inflation and after the loader starts.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View createContentView() {
        currentScreen = 0;
        long start = SystemClock.uptimeMillis();
        RightMenuBuilder.init(context);
        RightMenuBuilder builder = RightMenuBuilder.getInstance();
        deviceProfile = builder.getConfig().screen;
        loader = builder.createLoader(this);

        dragController = new MiniAppStackManager(this);
        inflater = LayoutInflater.from(context);

        this.initialized = false;
        contentView = inflater.inflate(R.layout.brc, null);
        scrollContainer = inflater.inflate(R.layout.brb, null);
        // scrollView and scrollContainer come from a second layout that is not part of
        // contentView, so updateSkin reaches the scroll view only through this field.
        scrollView = (LauncherScrollView) scrollContainer.findViewById(R.id.kgx);

        DebugLog.d("Launcher", "Launcher inflate in " + (SystemClock.uptimeMillis() - start) + " ms");

        bindViews();
        onDestroy();

        if (DebugLog.enabled) {
            DebugLog.trace("LauncherDeskTop", "startLoader");
        }

        // Started only after bindViews, because the loader was created with this object as
        // listener and the callbacks here (onLoadReset, bindItems, onBindFinished) dereference
        // workspace and hotseat, which bindViews assigns.
        loader.startLoader();

        // Layout pass runs after the loader starts, with hotseat visibility already set from
        // moreOpen inside bindViews.
        deviceProfile.layout(this);
        // Defaults to true when the key is missing; the key is used exactly as spelled.
        guideAnimVisible = prefs.getBoolean("launcher.guide_anim_visiable", true);

        DebugLog.d("Launcher", "Launcher startLoader in " + (SystemClock.uptimeMillis() - start) + " ms");

        return contentView;
    }

    LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Starts true, goes false at the end of onBindFinished, and returns to true on onLoadReset;
     * isBusy and isLoading are both derived from it.
     */
    boolean idle = true;

    private boolean initialized = true;

    /**
     * Dropped on onLoadReset so nothing queued for the previous load survives a reset.
     */
    private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

    void onDestroy() {

    }

    public Hotseat getHotseat() {
        return hotseat;
    }

    /**
     * True only between onBindFinished and the next onLoadReset; startDragView requires it, so
     * icons cannot be dragged until the first bind completes.
     */
    public boolean isBusy() {

        return !isIdle();
    }

    /**
     * more页是否弹起
     *
     * @return true 弹起
     */
    public boolean isMoreOpen() {
        return moreOpen;
    }

    private LauncherScrollView scrollView;
    private View scrollContainer;

    /**
     * Receives every MainTaskRunner sent by dispatchEvent: type 1 or 2 from startDragView when a
     * drag starts, 3 from onDragBegin and 4 from onDragStop.
     */
    public interface LauncherEventListener {

        void onEvent(MainTaskRunner event);
    }

    /**
     * From Jelly Bean MR1 on, delegates to the platform. Otherwise it runs a compare-and-set loop:
     * read the counter, compute the next value, wrapping to 1 once it would pass 0x00FFFFFF so ids
     * stay in the low 24 bits, and retry if another thread moved the counter first. For example, a
     * counter at 0x00FFFFFF returns that value and stores 1.
     */
    public static int generateViewId() {
        if (DensityUtil.ATLEAST_JB_MR1) {
            return View.generateViewId();
        }

        for (; ; ) {
            final int result = sIdGenerator.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sIdGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Returns the cached id when present; otherwise adds the item id to a fixed base and caches
     * the sum. For example, item id 5 yields base + 5 on every call. The id is truncated to int
     * first, so two long ids that differ only above 32 bits share one entry.
     */
    public int getLayoutIdFor(ItemInfo2 itemInfo) {
        int widgetId = (int) itemInfo.itemId;
        if (idMap.containsKey(widgetId)) {
            return idMap.get(widgetId);
        }

        int intLayoutId = 2130968576 + widgetId;
        idMap.put(widgetId, intLayoutId);
        return intLayoutId;
    }

    boolean pageReady = true;

    /**
     * Because resolveContainer returns its argument, both branches yield info.screenId; as a side
     * effect, the drag scratch item is cleared on every call.
     */
    private long resolveScreenId(PendingLocation info) {
        long tscreenId = info.screenId;
        final long sc;
        if (info.container == -100L) {
            sc = resolveContainer(info.screenId);
        } else {
            sc = tscreenId;
        }
        clearTempItem();
        return sc;
    }

    /**
     * Marks the launcher paused and stops workspace scrolling before the hotseat pauses, then
     * tries to start the icon-flip animation, which applies its own gates.
     */
    public void onPause() {
        paused = true;

        if (workspace != null) {
            workspace.onPause();
            workspace.stopScroll();
        }

        if (hotseat != null) {
            hotseat.onPause();
        }

        tryStartBookIconAnim();
    }

    /**
     * True only when the host fragment is a TingMainFragment whose context is present, whose tab
     * is active and whose activity is resumed.
     */
    private boolean isTingMainReady() {
        if (fragment instanceof TingMainFragment) {
            TingMainFragment tingMainFragment = (TingMainFragment)fragment;
            if (tingMainFragment.getContext() != null && tingMainFragment.isTabActive() && tingMainFragment.getContext().isActivityResumed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * All gates must pass before startBookIconAnim(false) is reached: the listen-book feature is
     * on, the host tab is ready, the current activity is a MediaActivity and no drag is running.
     * startBookIconAnim then adds its own daily and scheduling checks.
     */
    public void tryStartBookIconAnim() {
        if (ShortcutIdChecker.isListenBookEnabled()) {
            if (isTingMainReady()) {
                if (AppContextHolder.getInstance().getCurrentActivity() instanceof MediaActivity
                        && !MiniAppStackManager.isDragging()) {
                    startBookIconAnim(false);
                }
            }
        }
    }

    /**
     * Cancels and resets any drag that was under way when the screen paused, so a half-finished
     * drag does not carry over, then stops the icon flip without rewriting the icon.
     */
    public void onResume() {
        paused = false;

        if (dragController != null) {
            dragController.cancelDrag();
            dragController.resetDrag();
        }

        stopBookIconAnim(false);
    }

    /**
     * Searches only the inflated content view, so it needs createContentView to have run first.
     */
    View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Looks up every view, then configures the drag manager: the workspace and this object become
     * drag listeners, the drag layer hosts drag visuals, the workspace scrolls during drags and
     * acts as the drop target. moreLabel is dereferenced without a null check, so the layout must
     * contain that view.
     */
    private void bindViews() {
        MiniAppStackManager dm = this.dragController;
        dragLayer = (DragLayer) findViewById(R.id.kgy);
        workspace = (Workspace) dragLayer.findViewById(R.id.ed7);

        dragLayer.setup(this, dm);

        //设置底部拖拽区域
        hotseat = (Hotseat) findViewById(R.id.kgw);
        if (hotseat != null) {
            hotseat.setOnLongClickListener(this);
        }

        hotseatShadow = findViewById(R.id.kgz);

        moreArrow = (LauncherMoreIconArrow) findViewById(R.id.kh0);

        hotseatDivider = findViewById(R.id.kh1);

        bottomBar = findViewById(R.id.kh3);

        moreLabel = (TextView) findViewById(R.id.kh2);
        moreLabel.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        bottomPanel = findViewById(R.id.kh4);

        //设置底部指示点区域
        hotseatIndicator = (HotseatScrollIndicator) findViewById(R.id.kh5);

        // Must follow the lookups of the hotseat, divider, shadow, bottom bar and bottom panel,
        // because setHotseatVisibility touches each of them without null checks.
        setHotseatVisibility(moreOpen ? View.VISIBLE : View.GONE, false);

        workspace.setHapticFeedbackEnabled(false);

        workspace.setOnLongClickListener(this);

        workspace.setup(dm);

        // Both the workspace and this object hear drag begin and stop; this object uses them to
        // block parent touch interception and to broadcast events 3 and 4.
        dm.addDragListener((MiniAppStackManager.DragListener) workspace);

        dm.addDragListener(this);

        dm.setDragLayer(dragLayer);

        dm.setScrollView((View) workspace);

        dm.addDropTarget((DragTarget) workspace);

        setupDragListener();

        applyBoldLineColor();
    }

    /**
     * Installs a drag listener on the workspace whose two callbacks do nothing.
     */
    private void setupDragListener() {
        workspace.setOnDragListener(new MiniAppStackManager.DragListener() {

            @Override
            public void onDragBegin(DragSource source, Object info, int dropAction) {

            }

            @Override
            public void onDragStop() {

            }
        });
    }

    public void setDragSource(View view) {
        this.dragSource = view;
    }

    public View getDragSource() {
        return dragSource;
    }

    /**
     * Builds a fresh shortcut view rather than searching for an existing one; the current page is
     * passed only as the inflation parent for layout parameters and must be a ViewGroup.
     */
    View findItemView(ItemInfo itemInfo) {
        return createShortcutView(((ViewGroup) workspace.getChildAt(
                workspace.getCurrentPage())), itemInfo);
    }

    /**
     * 桌面app shortcut view
     */
    public View createShortcutView(ViewGroup p, ItemInfo info) {
        BubbleTextView favorite = (BubbleTextView) inflater.inflate(
                R.layout.br8, p, false);

        favorite.applyItemInfo(info, false);
        favorite.setCompoundDrawablePadding(deviceProfile.iconDrawablePadding);
        favorite.setOnClickListener(this);
        favorite.setNeedSkin(true);
        return favorite;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Hotseat getHotseatView() {
        return hotseat;
    }

    public LauncherScreen getDeviceProfile() {
        return deviceProfile;

    }

    public boolean isWorkspaceBusy() {
        return workspace.isBusy();
    }

    /**
     * Before binding finishes, idle is true and this is true; afterwards it depends on
     * isLoadingItems alone.
     */
    public boolean isLoading() {

        return idle || isLoadingItems;
    }

    public boolean isIdle() {
        return idle;
    }

    private void setIdle(boolean idle) {
        this.idle = idle;
    }

    private boolean isLoadingItems;

    /**
     * -1 in every field marks the scratch item as holding no position.
     */
    private void clearTempItem() {
        tempItem.container = -1;
        tempItem.screenId = -1;
        tempItem.cellY = -1;
        tempItem.cellX = -1;
        tempItem.spanY = -1;
        tempItem.spanX = -1;

        tempItem.dropPos = null;
    }

    //点击应用item的事件
    public void handleItemClick(View v) {
        if (v.getWindowToken() == null) {
            return;
        }

        if (!workspace.canClick()) {
            return;
        }
        if (isDragging) {
            return;
        }

        Object tag = v.getTag();

        if (tag instanceof ItemInfo) {
            onShortcutClick(v);
        } else {
            boolean isFolder = tag instanceof FolderInfo;
        }

    }

    //点击"更多"按钮的事件
    protected void onMoreButtonClick(final View view) {
        Log.d("Launcher", "onClickAllAppsButton");
        view.setEnabled(false);
        boolean state = hotseat.getVisibility() == View.VISIBLE ? true : false;

        // Posted before the running-animation check, so the button is re-enabled even when this
        // click is dropped.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 300);

        if ( hotseatAnimator != null && hotseatAnimator.isRunning()) {
            return;
        }
        // Opening is decided from the hotseat's actual visibility rather than from the static
        // flag, and only opening notifies HotseatOpenNotifier.
        if (hotseat.getVisibility() != View.VISIBLE) {
            moreOpen = true;
            HotseatOpenNotifier.getInstance().notifyOpened();
        } else {
            moreOpen = false;
        }

        state = moreOpen;

        int visibility = state ? View.VISIBLE : View.GONE;

        //底部item的动画
        if (hotseatAnimator != null) {
            hotseatAnimator.cancel();
        }
        int from = workspace.getLayoutParams().height;
        setHotseatVisibility(visibility, true);
        deviceProfile.layout(this);
        animateHotseatHeight(state, visibility, from, workspace.getLayoutParams().height);

        ItemInfo item = null;
        Object tag = view.getTag();

        if (tag != null && tag instanceof ItemInfo) {
            item = (ItemInfo) tag;
        }

        String text = state ? "收起" : "更多";
        BubbleTextView tv = (BubbleTextView) view;
        tv.setText(text);
        // Writing the title into the tag keeps the stored item consistent with the visible label
        // when the view is rebuilt.
        if (item != null) {
            item.title = text;
        }
        rotateMoreIcon(tv);

        if (state) {
            traceMoreIcon();

            MvManager.getInstance().refreshVisibleItems();
        }
    }

    /**
     * Walks the hotseat children and reports the show event at most once per call, stopping at the
     * first item whose id equals DefaultScreenConfig.youngId; children with a null tag are
     * skipped, and each tag must be an ItemInfo2.
     */
    private void traceMoreIcon() {
        for (int i = 0; i < getHotseat().getLayout().getShortcutsAndWidgets().getChildCount(); i++) {
            ItemInfo2 item = (ItemInfo2) (getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(i)).getTag();
            if (item != null) {
                if (item.itemId == DefaultScreenConfig.youngId) {
                    BackgroundServiceUtil.trace(new StatisticsEvent(getContext(), EasyTraceEvent.LAUNCHER_YOUNG_ENTRY_SHOW));
                    break;
                }
            }
        }
    }

    /**
     * Reuses an existing RotateDrawable and continues from its last end angle, so each call adds
     * 180 degrees: the first click goes 0 to 180, the second 180 to 360, the third 360 to 540. On
     * the first call it wraps the current top drawable. The level is driven from 0 to 10000, the
     * standard Drawable level range, over 300 ms.
     */
    private void rotateMoreIcon(BubbleTextView view) {
        RotateDrawable drawable;
        float startDegrees = 0.0f;

        if (getTopDrawable(view) instanceof RotateDrawable) {
            drawable = (RotateDrawable) getTopDrawable(view);
            startDegrees = drawable.getToDegrees();
        } else {
            drawable = new RotateDrawable();
            drawable.setDrawable(getTopDrawable(view));
        }

        float endDegrees = 180.0f + startDegrees;

        drawable.setFromDegrees(startDegrees);
        drawable.setToDegrees(endDegrees);
        drawable.setLevel(0);
        view.setIcon(drawable);

        iconRotateAnimator = ValueAnimator.ofInt(0, 10000);

        iconRotateAnimator.setDuration(300);
        final RotateDrawable finalDrawable = drawable;

        final BubbleTextView finalView = view;
        iconRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                finalDrawable.setLevel(value);
            }
        });
        iconRotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Restores full opacity on the next frame after the rotation finishes.
            @Override
            public void onAnimationEnd(Animator animation) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        finalView.setAlpha(1.0f);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        iconRotateAnimator.start();
    }

    private ValueAnimator iconRotateAnimator, bookIconAnimator;

    private BubbleTextView bookIconView;
    private BookIconDrawable bookIconDrawable;

    /**
     * Drag hint images; startDragView hides whichever of them is non-null once a long press passes
     * all its checks.
     */
    ImageView dragHintView, dragHintOverlay;

    /**
     * ObjectAnimator.ofInt without a target acts as a plain value animator; each frame writes the
     * value into the drag layer's height. Opening accelerates and closing decelerates over 200 ms.
     * On Android, a cancel also triggers onAnimationEnd, so LauncherEvent is posted after a cancel
     * as well, once the height has been snapped to the target.
     */
    private void animateHotseatHeight(boolean open, int visibility, int from,
            int to) {
        hotseatAnimator = ObjectAnimator.ofInt(new int[]{from, to});

        if (open) {
            hotseatAnimator.setInterpolator(new AccelerateInterpolator());
        } else {
            hotseatAnimator.setInterpolator(new DecelerateInterpolator());
        }

        hotseatAnimator.setDuration(200);

        final View target = dragLayer;

        hotseatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = (Integer) arg0.getAnimatedValue();

                if (DebugLog.enabled) {
                    DebugLog.trace("Launcher", "animHotseat:  height: " + lp.height);
                }
                target.setLayoutParams(lp);
            }
        });

        hotseatAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                EventBus.getDefault().post(new LauncherEvent());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Snaps straight to the final height so an interrupted toggle never leaves the
                // drag layer at an in-between size.
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = to;
                target.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        hotseatAnimator.start();

    }

    private ValueAnimator hotseatAnimator;

    /**
     * Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right, bottom);
     * it may be null.
     */
    private Drawable getTopDrawable(TextView v) {
        return v.getCompoundDrawables()[1];
    }

    View scrollIndicatorContainer;

    /**
     * Applies one visibility to the hotseat, its divider, its shadow and the bottom bar. On show,
     * updateHotseatIndicator decides whether the indicator panel is needed; on hide, the panel is
     * hidden directly. The static flag is then synced to the visibility and broadcast on the
     * EventBus, so callers need not set moreOpen themselves.
     */
    private void setHotseatVisibility(int visibility, boolean animated) {

        hotseat.setVisibility(visibility);

        hotseatDivider.setVisibility(visibility);
        hotseatShadow.setVisibility(visibility);

        bottomBar.setVisibility(visibility);

        if ( visibility == View.VISIBLE) {
            updateHotseatIndicator();
        } else {
            bottomPanel.setVisibility(visibility);
        }

        if (visibility != View.VISIBLE) {
            moreOpen = false;
        } else {
            moreOpen = true;
        }

        EventBus.getDefault().post(new EaseOutInterpolator(moreOpen));
    }

    //点击了应用区域的Shortcut
    protected void onShortcutClick(View v) {
        Log.d("Launcher", "onClickAppShortcut");

        Object tag = v.getTag();

        if (!(tag instanceof ItemInfo)) {
            throw new IllegalArgumentException("Input must be a Shortcut");
        } else if (fragment == null) {

        } else {
            ItemInfo info = (ItemInfo) tag;

            if (info == null) {
                return;
            }

            //进入更多页面需要弹toast， 而且又可能跳转页面
            if ( info.itemId == DefaultScreenConfig.gengduoId) {
                TabtingUtils.recordEntryClick(2.f);
                BackgroundServiceUtil.trace(EasyTraceEvent.LAUNCHER_MORE_CLICK);

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        PopupMenuFactory.showHotseatGuide(getHotseat());
                    }
                }, 2000);
            } else {
                EasyTraceTask event = EasyTraceTask.create(context, EasyTraceEvent.LAUNCHER_ENTRY_CLICK,
                        info.title);
                // status 0 and non-zero are traced with different second values, and only non-zero
                // status records an entry click.
                event.setSvar2(info.status == 0 ? "里面" : "外面");
                BackgroundServiceUtil.trace(event);

                if ( info.status != 0) {
                    TabtingUtils.recordEntryClick(2.f);
                }
            }

            // Stored before dispatching, so branches that later return early (no network, feature
            // switched off) still record the click time.
            PreferenceManager2.getInstance().putLauncherEntryLong(info.itemId, System.currentTimeMillis());

            if ( info.itemId == DefaultScreenConfig.yuekuId) {
                BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_MUSIC_LIBRARY, "/乐库");
                NavigationUtils.startDiscoveryMainFragment(fragment);
            } else if ( info.itemId == DefaultScreenConfig.meiriTuijianId) {
                BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_DAILY_RECOMMEND, "/每日推荐");
                NavigationUtils.openDailyBillFromScheme(fragment, false);
            } else if (info.itemId == DefaultScreenConfig.diantaiId) {
                BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_RADIO, "/电台");
                NavigationUtils.startRadioListFragment(fragment);
            } else if (info.itemId == DefaultScreenConfig.personalFmId) {
                BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_PERSONAL_FM, "/私人FM");
                openPersonalFm();
            } else if ( info.itemId == DefaultScreenConfig.dailyBillId) {
                BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_DAILY_RECOMMEND, "/每日推荐");
                openDailyBill();
            } else if ( info.itemId == DefaultScreenConfig.gengduoId) {
                onMoreButtonClick(v);
            } else if ( info.itemId == DefaultScreenConfig.yinyuequanId) {
                openMusicZoneFragment();
            }  else if ( info.itemId == DefaultScreenConfig.discoveryTab2Id) {
                NavigationUtils.startDiscoveryMainFragmentTab2(fragment);
            }   else if ( info.itemId == DefaultScreenConfig.mainContainerId) {
                NavigationUtils.startMainFragmentContainer(fragment);
            }  else if ( info.itemId == DefaultScreenConfig.discoveryTab4Id) {
                NavigationUtils.startDiscoveryMainFragmentTab4(fragment);
            }  else if ( info.itemId == DefaultScreenConfig.changpiandianId) {
                // Writes into the host fragment's own arguments bundle, so that bundle must exist
                // before this item is clicked.
                fragment.getArguments().putString("key_custom_identifier", "首页/唱片店");
                AlbumConcertLauncher.openAlbumConcert(fragment, null);
            }  else if ( info.itemId == DefaultScreenConfig.discoveryTab3Id) {
                NavigationUtils.startDiscoveryMainFragmentTab3(fragment);
            }  else if ( info.itemId == DefaultScreenConfig.navigationMoreId) {
                // Several branches check the network first and return with a tip, so nothing opens
                // offline.
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showUnavailableTip(1009);
                    return;
                }
                NavigationMoreUtils.openMoreNavigation(fragment);
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_NAVIGATION_MORE));
            }  else if ( info.itemId == DefaultScreenConfig.kuqunId) {
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showUnavailableTip(1009);
                    return;
                }
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication
                        .getContext(), EasyTraceEvent.CLICK_KUQUN).setFo("首页/酷群"));
                NavigationUtils.createKuqunRoom("/示例首页icon");
            }  else if ( info.itemId == DefaultScreenConfig.babuVideoId) {
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showUnavailableTip(1007);
                    return;
                }
                // Marks the crash-report module before loading the fragment class by name through
                // reflection; if the class is absent, the mark is cleared and the error is logged,
                // so the click does nothing visible.
                CrashReporter.getInstance(KGCommonApplication.getContext())
                        .markModule(ModuleInfo.RINGTONE);
                try {
                    FragmentLauncher
                            .startFragment((Class)
                                            Class.forName("com.zaltatro.babu.activity.BabuVideoListFragment"),
                                    null);
                } catch (ClassNotFoundException e) {
                    CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                    DebugLog.e(e);
                }
            }  else if ( info.itemId == DefaultScreenConfig.dynamicEntryId) {
                // With the feature on, only a TingMainFragment host can open the entry, and any
                // other host gets no action; with the feature off, a toast is shown instead.
                if (ShortcutIdChecker.isDynamicEntryEnabled()) {
                    if (fragment instanceof TingMainFragment) {
                        TingMainFragment tingMainFragment = TingMainFragment.class
                                .cast(fragment);
                        tingMainFragment.getDynamicEntryDelegate().open();
                    }
                } else {
                    ToastUtils.showToast(this.context, "该功能已下架");
                }
            } else if ( info.itemId == DefaultScreenConfig.tingshuId) {
                // The feature switch is checked before the network, so a switched-off feature
                // shows its toast even when offline.
                if (!ShortcutIdChecker.isListenBookEnabled()) {
                    ToastUtils.showToast(this.context, "该功能已下架");
                    return;
                }
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showUnavailableTip(1009);
                    return;
                }
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_LISTEN_BOOK));

                AudioBookNavigator.openRadioMain(fragment);
            } else if ( info.itemId == DefaultScreenConfig.ringtoneId) {
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showUnavailableTip(1007);
                    return;
                }
                // Same reflective launch as the branch above, with a custom identifier passed in a
                // new arguments bundle; a missing class clears the crash mark and prints the stack
                // trace.
                try {
                    CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.RINGTONE);
                    Bundle arguments = new Bundle();
                    arguments.putString("key_custom_identifier", "首页");
                    FragmentLauncher
                            .startFragment((Class)
                                            Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment"),
                                    arguments);
                } catch (ClassNotFoundException e) {
                    CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                    e.printStackTrace();
                }
            }
            else if ( info.itemId == DefaultScreenConfig.meetByAccidentId) {
                openMeetLogin();
            }
            else if ( info.itemId == DefaultScreenConfig.childZoneId) {
                NavigationUtils.openChildrenZone(fragment, "听首页");
            } else if ( info.itemId == DefaultScreenConfig.exploreId) {
                // The configured address wins; the built-in one is used only when the config value
                // is null or empty.
                String url = ConfigManager.getInstance().getString(AppConstants.EXPLORE_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://activity.example/vo-activity/9f9758a0-d393-11e9-84aa-add66870ad0a/index.html";
                }
                NavigationUtils.startFelxoWebFragment(fragment, "探索", url);
            } else if (info.itemId == DefaultScreenConfig.youngId) {
                String url = ConfigManager.getInstance().getString(AppConstants.CONCEPT_EDITION_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://activity.example/vo-activity/b8502e40-f016-11e9-a557-dbeb9b7698dd/index.html";
                }
                NavigationUtils.startFelxoWebFragment(fragment, "示例概念版", url);
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication
                        .getContext(), EasyTraceEvent.CLICK_CONCEPT_EDITION));
            } else if (info.itemId == DefaultScreenConfig.albumContentId) {
                // Requires API 21 or higher; older systems get a toast and no navigation.
                if (Build.VERSION.SDK_INT < 21) {
                    ToastUtils.showToast(getContext(), "安卓 5.0 以下系统不支持该功能");
                    return;
                }
                NavigationUtils.openAlbumContentWithStoragePermission(fragment, "", false);
            } else if ( info.itemId == DefaultScreenConfig.webEntryId) {
                String url = ConfigManager.getInstance().getString(ConfigKeys.WEB_ENTRY_URL);
                // Opens only when the entry is enabled and a non-empty address is configured;
                // either failing shows the same toast.
                if (ShortcutIdChecker.isEntryEnabled(info.itemId) && !TextUtils.isEmpty(url)) {
                    NavigationUtils.openWebPage(url);
                } else {
                    ToastUtils.showToast(context, "该功能已下架");
                }
            } else if (info.itemId == DefaultScreenConfig.relateRecommendId) {
                openMusicZoneWithLogin(v);
            } else if (info.itemId == DefaultScreenConfig.runningId) {
                // Traced before the enabled check, so a switched-off entry is still counted.
                RadioStatistics.traceRunningEntry("听首页");
                if (!ShortcutIdChecker.isEntryEnabled(info.itemId)) {
                    ToastUtils.showToast(context, "该功能已下架");
                    return;
                }
                NavigationUtils.startRunningMode(fragment, false, "听首页");
            } else if ( info.itemId == ShortcutIdChecker.musicZoneId) {
                if (!MusicZoneUtils.checkAvailable(fragment.getContext(), true)) {
                    return;
                }
                fragment.startFragment(MgrFragment.class, null);
            } else if (info.itemId == DefaultScreenConfig.zhuanquId) {
                // Opens the immersion web fragment with a fixed address, title and tag-page flag,
                // after writing a custom identifier into the host's arguments.
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://m2.service.example/yueku/category/area/entry.html");
                bundle.putString("web_title", "专区");
                bundle.putBoolean("is_tag_page", true);
                fragment.getArguments().putString("key_custom_identifier", "首页/专区");
                fragment.startFragment(KGImmersionWebFragment.class, bundle);
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.CLICK_CATEGORY_AREA)
                        .setSource("/首页/专区"));
            } else if (info.itemId == DefaultScreenConfig.launcherEntryId) {
                LauncherUtil.openEntry(this.context, info);
            } else if (info.itemId == DefaultScreenConfig.activityEntryId) {
                LauncherUtil.openEntryFromActivity(fragment.getActivity(), info);
            } else if (info.itemId == DefaultScreenConfig.recommendPageId) {
                NavigationMoreUtils.openRecommendPage(fragment, "推荐页");
            } else if (info.itemId == DefaultScreenConfig.miniAppId) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    NavigationUtils.openMiniAppHome("龙珠");
                } else {
                    ToastUtils.showToast(getContext(), "网络连接不可用，请检查网络设置");
                }
                // Reported whether or not the network was available, so offline taps are counted
                // too.
                StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.MINI_APP_HOME_CLICK));
            } else if (info.itemId == DefaultScreenConfig.dynamicCircleId) {
                if (!MusicStoreUtils.checkAvailable(fragment.getContext())) {
                    return;
                }
                StatisticsReporter.onEvent(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.DYNAMIC_CIRCLE_CLICK).setSvar1("龙珠"));
                // Logged-in users open directly; otherwise a one-shot callback is registered
                // before the login screen starts, and every outcome clears it so it cannot fire
                // for a later login.
                if (UserPrefs.isLoggedIn()) {
                    FragmentLauncher
                            .startFragment(DynamicCircleFragment.class, null);
                } else {
                    LoginCallbackManager.getInstance()
                            .setCallback(new LoginCallbackManager.Callback() {
                                @Override
                                public void onLoginSuccess(FrameworkActivity activity) {
                                    LoginCallbackManager.getInstance()
                                            .clearCallback();
                                    FragmentLauncher
                                            .startFragment(DynamicCircleFragment.class, null);
                                }

                                @Override
                                public void onRegisterSuccess(FrameworkActivity activity) {
                                    LoginCallbackManager.getInstance()
                                            .clearCallback();
                                    FragmentLauncher
                                            .startFragment(DynamicCircleFragment.class, null);
                                }

                                @Override
                                public void onCancel(FrameworkActivity activity) {
                                    LoginCallbackManager.getInstance()
                                            .clearCallback();
                                }
                            });
                    KGSystemUtil.startLoginFragment(context, true, "其他");
                }

            } else if (info.itemId == DefaultScreenConfig.dougeId) {
                EventTracker.onEvent(context, "ktv_douge_enter_click");
                // Jumps to the installed app when present, otherwise falls back to a web page
                // whose address comes from KTV config.
                if (DougeJumpHelper.getInstance().isInstalled(context)) {
                    DougeJumpHelper.getInstance().jump(context);
                } else {
                    KugouWebUtils.openWebFragment("斗歌", KtvConfigUrls.getConfigOrDefault(KtvConfigKeys.dougeEntrance));
                }
            } else if (info.itemId == DefaultScreenConfig.radioNovelId) {
                StatisticsReporter.onEventKey(EasyTraceKeys.AUDIO_NOVEL_CLICK);
                // Opens a fixed category id with its title and a final flag; the next branch does
                // the same with different values.
                CategoryNavigator.openCategoryById(fragment, 906, "有声小说", 1);
            } else if (info.itemId == DefaultScreenConfig.crosstalkId) {
                StatisticsReporter.onEventKey(EasyTraceKeys.CROSSTALK_CLICK);
                CategoryNavigator.openCategoryById(fragment, 932, "相声曲艺", 0);
            } else if (info.itemId != DefaultScreenConfig.reservedEntryId && info.itemId == DefaultScreenConfig.miniGameId) {
                if (!MusicZoneUtils.checkAvailable(fragment.getContext(), true)) {
                    return;
                }
                if (UserPrefs.isLoggedIn()) {
                    loadSingleGame();
                } else {
                    NavigationUtils.startLoginFragment(fragment.getContext(), "其他");
                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (UserPrefs.isLoggedIn()) {
                                loadSingleGame();
                            }
                        }
                    }));
                }
            }
        }
    }

    /**
     * Fetches on an IO thread and delivers on the main thread, so openGame and the error toast
     * both touch the UI safely from the callback; the fixed argument 400 is passed as given.
     */
    private void loadSingleGame() {
        MiniAppApi.getGameInfo(400)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingleGameInfoEntity>() {
                    @Override
                    public void call(SingleGameInfoEntity entity) {
                        handleResult(entity);
                    }

                    public void handleResult(SingleGameInfoEntity entity) {
                        openGame(entity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        DebugLog.logException(throwable);
                        ToastUtils.showToast(fragment.getContext(), "游戏加载异常");
                    }
                });
    }

    /**
     * A null data block or a non-zero error code shows the load-failure toast. Because the result
     * arrives asynchronously, the host activity is checked again and the fragment is not started
     * if the activity is gone or finishing.
     */
    private void openGame(SingleGameInfoEntity entity) {
        SingleGameInfoEntity.DataBean data = entity.getData();
        if (data == null || entity.getErrcode() != 0) {
            ToastUtils.showToast(fragment.getContext(), "游戏加载异常");
            return;
        }

        AppItem item = new AppItem(data.getGame_type(),
                0,
                data.getGame_id(),
                data.getPlayers(),
                data.getGame_url(),
                data.getIcon_url(),
                data.getGame_name(),
                data.getDetail(),
                data.getCompany(),
                data.getOs_ver());

        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putParcelable("intent_game", item);
        fragment.startFragment(MgrFragment.class, arguments);
    }

    /**
     * Parses the login-switch config as JSON: flag 1 reads cnxhNeedLogin, flag 2 reads
     * mrtjNeedLogin, and a value above 0 means login is required. For example, {"mrtjNeedLogin":1}
     * with flag 2 returns true. A missing key counts as 0, and malformed JSON or any other flag
     * returns false.
     */
    public static boolean isLoginRequired(int switchFlag) {
        boolean required = false;
        try {
            JSONObject json = new JSONObject(ConfigManager.getInstance().getString(ConfigKeys.NEED_LOGIN_SWITCH));
            if (switchFlag == 1) {
                required = json.optInt("cnxhNeedLogin", 0) > 0;
            } else if (switchFlag == 2) {
                required = json.optInt("mrtjNeedLogin", 0) > 0;
            }
        } catch (JSONException e) {
        }
        return required;
    }

    private void openPersonalFm() {
        PersonalFmMiddlePage.open(fragment, "首页");
    }

    /**
     * Without a login, and only when the config demands one, a prompt is shown instead of the
     * page. Otherwise the page opens, the shortcut icon is reset and the open time is stored.
     */
    private void openDailyBill() {
        if (!UserPrefs.isLoggedIn() && isLoginRequired(2)) {
            new LoginPromptDialog(fragment.getContext(), fragment).show();
        } else {
            Bundle arguments = new Bundle();
            arguments.putBoolean("isfromrecpage", false);
            arguments.putBoolean("isfromnavi", true);
            fragment.startFragment(DailyBillFragment.class, arguments);
            ShortcutIconHelper.resetShortcutIcon();
            DailyBillsPreference.getInstance().setLastOpenDate(System.currentTimeMillis());
        }
    }

    private void openMeetLogin() {
        MeetByAccidentHelper.start(fragment, "", "login_from_meet_by_accident_by_home_page", 2);
    }

    /**
     * The click is reported before the availability check, so taps that return early are still
     * counted; a logged-out user reaches the player only through the one-shot login callback.
     */
    private void openMusicZoneWithLogin(View v) {
        StatisticsReporter.onEventKey(EasyTraceKeys.RELATE_RECOMMEND_CLICK);
        if (!MusicZoneUtils.checkAvailable(fragment.getContext(), true)) {
            return;
        }

        if (UserPrefs.isLoggedIn()) {
            openRecommendPlayer();
        } else {
            LoginCallbackManager.getInstance()
                    .setCallback(new LoginCallbackManager.Callback() {
                        @Override
                        public void onLoginSuccess(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance()
                                    .clearCallback();
                            openRecommendPlayer();
                        }

                        @Override
                        public void onRegisterSuccess(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance()
                                    .clearCallback();
                            openRecommendPlayer();
                        }

                        @Override
                        public void onCancel(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance()
                                    .clearCallback();
                        }
                    });
            KGSystemUtil.startLoginFragment(context, true, "其他");
        }
    }

    private void openRecommendPlayer() {
        RelateRecommendController.openWebWithCurrentSong("");
    }

    /**
     * Login comes first. When the callback opens the fragment after login, it skips the network
     * check and the click trace that the logged-in path below performs.
     */
    private void openMusicZoneFragment() {
        if (!UserPrefs.isLoggedIn()) {
            LoginCallbackManager.getInstance()
                    .setCallback(new LoginCallbackManager.Callback() {
                        @Override
                        public void onLoginSuccess(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance()
                                    .clearCallback();
                            fragment.startFragment(MusicZoneFragment.class, null);
                        }

                        @Override
                        public void onRegisterSuccess(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance()
                                    .clearCallback();
                            fragment.startFragment(MusicZoneFragment.class, null);
                        }

                        @Override
                        public void onCancel(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance()
                                    .clearCallback();
                        }
                    });
            KGSystemUtil.startLoginFragment(context, true, "其他");
            return;
        }

        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailableTip(1011);
            return;
        }
        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceEvent.CLICK_MUSIC_CIRCLE).setSvar1("首页-听-音乐圈"));
        fragment.startFragment(MusicZoneFragment.class, null);
    }

    /**
     * Guarded by a null check so it can run before bindViews without failing.
     */
    Runnable updateWorkspaceTask = new Runnable() {
        @Override
        public void run() {
            if (workspace != null) {
                workspace.refreshLayout();
            }
        }
    };

    /**
     * Exceptions from data collection are swallowed so they cannot break touch handling;
     * onTouchItem returns false, so the touch is never consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            DataCollector.getInstance().onTouch(v, event);
        } catch (Throwable e) {
        }
        return onTouchItem(v, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchItem(View v, MotionEvent event) {
        return false;
    }

    /**
     * Same guard as onTouch: collection failures are ignored and the click still reaches
     * handleItemClick.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable e) {

        }
        handleItemClick(v);
    }

    /**
     * Always reports the long press as consumed, whatever startDragView decides.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            DataCollector.getInstance().onLongClick(v);
        } catch (Throwable e) {

        }
        return handleLongClick(v);
    }

    // 工作区忙碌时复位拖拽状态
    public void resetWorkspaceIfBusy(View view) {
        if (isWorkspaceBusy()) {
            resetWorkspace();
        }
    }

    /**
     * The result of startDragView is discarded, so a refused drag still consumes the long press.
     */
    public boolean handleLongClick(View v) {
        startDragView(v);
        return true;
    }

    /**
     * A long press on the drag source, which onBindFinished treats as the more icon, is turned
     * into a click. Otherwise a drag needs: binding finished, no item loading, the hotseat open,
     * state 1 and API level above 15. A long press on the workspace itself only restores the
     * workspace with haptic feedback unless a page is moving. An item view starts a workspace drag
     * and a type 1 event, or type 2 when isDragging is set, provided no stack drag is already
     * running.
     */
    private boolean startDragView(View v) {
        if (v == dragSource) {
            onClick(v);
            return true;
        }

        if (!isBusy()) {
            return false;
        }

        if (isLoading()) {
            return false;
        }

        if (!isMoreOpen()) {
            return false;
        }

        if (state != 1) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= 15) {
            return false;
        }

        CellLayout.ItemPosition itemPos = null;

        if ( v == dragSource) {
            return true;
        }

        // Stops the icon flip immediately and rewrites its icon before a drag starts.
        stopBookIconAnim(true);

        View itemView = null;

        if (v instanceof Workspace) {
            if (workspace.isPageMoving()) {
                return false;
            }

            showWorkspace();
            workspace.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS, 1);
            return true;

        } else {
            if (v.getTag() instanceof ItemInfo2) {
                // This local hides the field of the same name; clearTempItem below resets the
                // field, not this local.
                ItemInfo2 tempItem = (ItemInfo2) v.getTag();
                itemPos = new CellLayout.ItemPosition(v, tempItem);
                itemView = itemPos.view;

                clearTempItem();
            }

            isHotseatLayout(v);
        }

        if (!MiniAppStackManager.isDragging()) {
            if (itemView == null) {
                workspace.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS, 1);
                showWorkspace();

            } else if (itemView instanceof BubbleTextView) {
                workspace.startDrag(itemPos);
                MainTaskRunner event = new MainTaskRunner();
                event.data = itemPos;

                if (!isDragging) {
                    event.type = 1;
                } else {
                    event.type = 2;
                }

                dispatchEvent(event);
            }
        }

        if (dragHintView != null) {
            dragHintView.setVisibility(View.GONE);
        }

        if (dragHintOverlay != null) {
            dragHintOverlay.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * True only for the hotseat's own CellLayout instance, not for any other CellLayout.
     */
    boolean isHotseatLayout(View layout) {
        return hotseat != null && layout != null &&
                (layout instanceof CellLayout) && (layout == hotseat.getLayout());
    }

    /**
     * Container -101 selects the hotseat layout, or null when there is no hotseat; any other
     * container looks up the workspace screen by id.
     */
    public CellLayout getCellLayout(long container, long screenId) {
        if (container == -101L) {
            if (hotseat != null) {
                return hotseat.getLayout();
            }

            return null;
        } else {
            return workspace.getScreenWithId(screenId);
        }
    }

    public boolean isInDragState() {
        return state == 2 ||
                dragMode == 2;
    }

    /**
     * Resetting state to 1 is what lets startDragView accept later long presses.
     */
    void showWorkspace() {
        workspace.setVisibility(View.VISIBLE);
        state = 1;
    }

    public int getCurrentScreen() {
        if (workspace != null) {
            return workspace.getCurrentPage();
        }

        return 0;
    }

    /**
     * Returns to idle, so isBusy becomes false and long-press drags are refused until the next
     * onBindFinished, and drops every bound item, screen and widget entry.
     */
    @Override
    public void onLoadReset() {
        setIdle(true);
        pendingRunnables.clear();

        workspace.clearItems();

        workspace.removeAllScreens();

        widgetInfoMap.clear();
    }

    @Override
    public void onItemsRemoved(ArrayList<Long> removed) {
        removeItems(removed);
    }

    /**
     * For each removed id, deletes the view and re-applies the hotseat grid size from the profile;
     * an empty list touches nothing, including the grid.
     */
    public void removeItems(final ArrayList<Long> appIdItems) {
        int N = appIdItems.size();
        for (int i = 0; i < N; i++) {
            long id = appIdItems.get(i);
            workspace.removeItemById(id, true);
            hotseat.getLayout().setGridSize(deviceProfile.grid.numColumns, deviceProfile.grid.numRows);
        }
    }

    /**
     * Binds shortcuts from start inclusive to end exclusive. Items with container -101 are skipped
     * when there is no hotseat, and any item type other than 0 or 1 throws and stops the rest of
     * the batch. When animating, each icon starts invisible at zero scale and a bounce animator is
     * queued for it. newScreenId ends up as the screen of the last animated item.
     */
    @Override
    public void bindItems(ArrayList<ItemInfo2> shortcuts, int start, int end,
            boolean forceAnimateIcons) {
        final AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
        final Collection<Animator> bounceAnims = new ArrayList<Animator>();
        // shouldAnimateBinding always returns true, so this equals forceAnimateIcons.
        boolean animateIcons = forceAnimateIcons && shouldAnimateBinding();

        final Workspace workspace = this.workspace;
        final Thread thread = Thread.currentThread();

        Log.e("xhc", "bindItems sise" + shortcuts.size());

        long newScreenId = -1;
        for (int i = start; i < end; i++) {
            final ItemInfo2 infoObject = shortcuts.get(i);

            Log.e("xhc", "bindItems " + infoObject.toString() + " " + thread.getName());

            if (infoObject.container == -101L && hotseat == null) {
                continue;
            }

            final ItemInfo info = (ItemInfo) infoObject;

            if (infoObject.itemType == 0 ||
                    infoObject.itemType == 1) {

                View favorite = findItemView(info);

                workspace.addItemView(favorite, infoObject.container, infoObject.screenId,
                        infoObject.cellX, infoObject.cellY, 1, 1);

                if (animateIcons) {
                    favorite.setAlpha(0f);
                    favorite.setScaleX(0f);
                    favorite.setScaleY(0f);
                    bounceAnims.add(ObjectAnimator.ofPropertyValuesHolder(favorite,
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)));
                    newScreenId = infoObject.screenId;
                }

                // Both ids go through the flip-icon binding when the feature is on; with it off,
                // the tag is rewritten to the diantaiId item and its icon is rebuilt, and a null
                // bitmap leaves the old icon in place.
                if (infoObject.itemId == DefaultScreenConfig.diantaiId || infoObject.itemId == DefaultScreenConfig.tingshuId
                        ) {
                    if (ShortcutIdChecker.isListenBookEnabled()) {
                        bindBookIcon(infoObject, favorite);
                    } else {
                        ItemInfo tag = (ItemInfo) favorite.getTag();
                        tag.itemId =  DefaultScreenConfig.diantaiId;
                        tag.title = "电台";
                        Bitmap bitmap = DensityUtil.createIconBitmap(tag, getContext());
                        if (bitmap != null) {
                            tag.setIcon(bitmap);
                            ((BubbleTextView) favorite).applyItemInfo(tag, false);
                        }
                    }
                }
            } else {
                throw new RuntimeException("Invalid Item Type");
            }
        }

        // If the animated items sit on a screen other than the page being scrolled to, the
        // workspace snaps there after scrollDelay and then waits scrollEndDelay before bouncing.
        // With both at 500 ms, icons on screen 3 while screen 1 is next start about 1 s later; on
        // the same screen they start after 500 ms.
        if (animateIcons && newScreenId > (long) -1) {
            final Workspace workspaceRef = this.workspace;
            final long currentId = workspaceRef.getScreenIdForPage(workspaceRef.getNextPage());
            final long finalId = newScreenId;
            final int pageIndex = this.workspace.getPageIndexForScreenId(newScreenId);
            final Runnable startBounceAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    anim.playTogether(bounceAnims);
                    anim.start();
                }
            };

            if (finalId != currentId) {
                this.workspace.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Launcher.this.workspace != null) {
                            Launcher.this.workspace.snapToPage(pageIndex);
                            Launcher.this.workspace.postDelayed(startBounceAnimRunnable, scrollEndDelay);

                        }
                    }
                }, scrollDelay);
            } else {
                this.workspace.postDelayed(startBounceAnimRunnable, scrollEndDelay);
            }
        }

        workspace.requestLayout();
    }

    /**
     * Holds a single view, animator and drawable, so a later call replaces the earlier one. The
     * custom drawable copies the bounds of the current top drawable, which must be non-null. A
     * tingshuId item is first converted to diantaiId with a fresh icon. Start swaps in the custom
     * drawable and posts event 1; end and cancel rebuild the normal icon and post event 2.
     */
    private void bindBookIcon(final ItemInfo2 infoObject, final View favorite) {
        bookIconView = (BubbleTextView) favorite;
        bookIconAnimator = ValueAnimator.ofInt(new int[]{0, 360});
        Rect bounds = bookIconView.getCompoundDrawables()[1].getBounds();
        bookIconDrawable = new BookIconDrawable();

        final ItemInfo itemInfo = (ItemInfo) favorite.getTag();
        if (itemInfo.itemId == DefaultScreenConfig.tingshuId) {
            itemInfo.itemId = DefaultScreenConfig.diantaiId;
            itemInfo.title = "电台";
            refreshIconBitmap(itemInfo, (BubbleTextView) favorite);
        }
        bookIconDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        bookIconDrawable.setBitmap(itemInfo.getIcon());
        bookIconAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (DebugLog.enabled) {
                    DebugLog.info("BookIcon", "onAnimationStart:");
                }
                refreshIconBitmap(itemInfo, (BubbleTextView) favorite);
                bookIconDrawable.setBitmap(itemInfo.getIcon());
                bookIconView.setCompoundDrawables(null, bookIconDrawable, null, null);
                EventBus.getDefault().post(new EnableLongAudioTrackWidgetEvent(1));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (DebugLog.enabled) {
                    DebugLog.info("BookIcon", "onAnimationEnd:");
                }
                refreshIconBitmap(itemInfo, (BubbleTextView) favorite);

                EventBus.getDefault().post(new EnableLongAudioTrackWidgetEvent(2));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (DebugLog.enabled) {
                    DebugLog.info("BookIcon", "onAnimationCancel:");
                }
                refreshIconBitmap(itemInfo, (BubbleTextView) favorite);
                EventBus.getDefault().post(new EnableLongAudioTrackWidgetEvent(2));

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The first animated frame stores the run time that startBookIconAnim measures against.
        // The flag is never reset, so this happens once per instance. The face changes at most
        // twice per run: starting as diantaiId, passing 90 switches to tingshuId and reaching 270
        // switches back, so the run ends showing diantaiId at 360.
        bookIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!hasBookIconUpdated) {
                    if (DebugLog.enabled) {
                        DebugLog.info("BookIcon", "onAnimationUpdate:");
                    }
                    long now = System.currentTimeMillis();
                    LongAudioPreference.getInstance().setIconAnimLastRunTime(now);
                }
                hasBookIconUpdated = true;
                int value = (int) animation.getAnimatedValue();
                if (value >= 270 && animatingItemType == DefaultScreenConfig.tingshuId) {
                    animatingItemType = DefaultScreenConfig.diantaiId;
                    Bitmap bitmap = DensityUtil.createIconBitmapForType(animatingItemType, itemInfo.cellX, itemInfo.cellY,
                            itemInfo.container, itemInfo.iconIndex, getContext(), false, false);
                    bookIconDrawable.setBitmap(bitmap);
                } else if (value < 270 && value > 90 && animatingItemType ==  DefaultScreenConfig.diantaiId) {
                    animatingItemType = DefaultScreenConfig.tingshuId;
                    Bitmap bitmap = DensityUtil.createIconBitmapForType(animatingItemType, itemInfo.cellX, itemInfo.cellY,
                            itemInfo.container, itemInfo.iconIndex, getContext(), false, false);
                    bookIconDrawable.setBitmap(bitmap);
                }
                bookIconDrawable.setAngle(value);
            }
        });
        // A cubic Bezier with control points (0.76, 0) and (0.24, 1) gives a slow start, fast
        // middle and slow finish.
        bookIconAnimator.setInterpolator(PathInterpolatorCompat.create(0.76f, 0.f, 0.24f, 1.f));
        // Taken after the tingshuId-to-diantaiId conversion above, so a freshly bound icon always
        // starts the flip on the diantaiId face.
        animatingItemType = itemInfo.itemId;
    }

    /**
     * A null bitmap leaves both the stored icon and the view unchanged.
     */
    private void refreshIconBitmap(ItemInfo itemInfo, BubbleTextView favorite) {
        Bitmap bitmap = DensityUtil.createIconBitmap(itemInfo, getContext());
        if (bitmap != null) {
            itemInfo.setIcon(bitmap);
            favorite.applyItemInfo(itemInfo, false);
        }
    }

    /**
     * Runs at most once per 24 hours (86,400,000 ms) after the stored run time. For example, a
     * stored time 23 hours back is refused and 25 hours back is allowed. The animator must exist
     * and not already be scheduled, and the icon must sit in container -100 unless the caller
     * passes true. It waits 3 s, then flips for 3 s.
     */
    public void startBookIconAnim(boolean isDragingTing) {
        long now = System.currentTimeMillis();
        long lastShowTime = LongAudioPreference.getInstance().getIconAnimLastRunTime();
        long delta = now - lastShowTime;
        if (bookIconAnimator != null && !bookIconScheduled &&
                delta > 24 * 60 * 60 * 1000L) {
            Object obj = bookIconView.getTag();
            if (obj instanceof ItemInfo2) {
                ItemInfo2 info = (ItemInfo2) obj;
                if (isDragingTing || info.container == -100L) {
                    bookIconAnimDone = false;
                    // Stays true after the animation finishes and is cleared only by
                    // stopBookIconAnim, which onResume calls, so no second run starts before the
                    // screen resumes.
                    bookIconScheduled = true;
                    bookIconAnimator.setDuration(3000);
                    bookIconAnimator.setStartDelay(3000);
                    bookIconAnimator.start();
                }
            }
        }
    }

    /**
     * Does nothing when the feature is off or no run is scheduled. Otherwise it cancels, restores
     * the horizontal scale set through setBookIconScale (default 1), and, when asked to stop at
     * once, forces the icon back to the diantaiId item.
     */
    public void stopBookIconAnim(boolean stopAtOnce) {
        if (!ShortcutIdChecker.isListenBookEnabled()) {
            return;
        }
        if (bookIconAnimator != null && bookIconScheduled) {
            bookIconAnimDone = true;
            bookIconScheduled = false;
            bookIconAnimator.cancel();
            if (bookIconView != null) {
                bookIconView.setScaleX(bookIconScale);
            }
            if (stopAtOnce) {
                refreshBookIconItem();
            }
        }
    }

    /**
     * Rebuilds rather than merely creates the bitmap, and only swaps it in when rebuilding returns
     * one.
     */
    private void refreshBookIconItem() {
        ItemInfo itemInfo = (ItemInfo) bookIconView.getTag();
        itemInfo.itemId = DefaultScreenConfig.diantaiId;
        itemInfo.title = "电台";
        Bitmap bitmap = DensityUtil.rebuildIconBitmap(itemInfo, getContext(), true);
        if (bitmap != null) {
            itemInfo.setIcon(bitmap);
            bookIconView.applyItemInfo(itemInfo, false);
        }
    }

    public void setBookIconScale(float scale) {
        bookIconScale = scale;
    }

    public boolean isBookIconUpdated() {
        return hasBookIconUpdated;
    }

    public void addWorkspaceListener(DragTarget.DragObject listener) {
        if (workspace != null) {
            workspace.addDragObjectListener(listener);
        }
    }

    public void removeWorkspaceListener(DragTarget.DragObject listener) {
        if (workspace != null) {
            workspace.removeDragObjectListener(listener);
        }
    }

    public void addScrollListener(DragTarget.DragObject listener) {
        if (workspace != null) {
            workspace.addScrollListener(listener);
        }
    }

    private boolean paused = false;

    /**
     * The face the flip animation currently shows, compared with each frame's angle to decide when
     * to swap bitmaps.
     */
    private long animatingItemType = DefaultScreenConfig.diantaiId;

    @Override
    public void addScreenId(int screenId) {
        screenIds.add(screenId);
    }

    /**
     * Rows are the screen count divided by columnCount, rounded up. For example, 9 with a
     * columnCount of 4 gives 2 plus 1 for the remainder, so 3 rows.
     */
    private void layoutPages(int screen, Workspace workspace) {
        int pages = screen / DefaultScreenConfig.columnCount;
        if (screen % DefaultScreenConfig.columnCount > 0) {
            pages++;
        }

        workspace.getLayout().setGridSize(DefaultScreenConfig.columnCount, pages);
    }

    private boolean bookIconAnimDone = false, bookIconScheduled = false;
    private float bookIconScale = 1.f;
    private boolean hasBookIconUpdated = false;

    /**
     * Runs once a load has bound everything: restores focus if needed, re-lays out, refreshes
     * items and sets the grid, then leaves idle so long-press drags become possible. A pending
     * screen jump is posted so it runs after the current layout pass, and it is cleared so it
     * happens once. The more icon's label, title and icon are then resynced with the static flag,
     * and an open hotseat is traced, gets its guide after 2 s and has its indicator updated.
     */
    @Override
    public void onBindFinished() {
        long start = SystemClock.uptimeMillis();

        if (savedState != null) {
            if (!workspace.hasFocus()) {
                workspace.getChildAt(workspace.getCurrentPage()).requestFocus();
            }

            savedState = null;
        }

        deviceProfile.layout(this);
        DebugLog.info("Launcher", "bind workspace finishBindingItems requestFocus in " + (SystemClock.uptimeMillis() - start) + "ms");

        workspace.refreshItems();
        workspace.getLayout().getShortcutsAndWidgets().setShowDottedLine(false);
        layoutPages(currentScreen, workspace);

        if (DebugLog.enabled) {
            DebugLog.trace("Launcher", "finishBindingItems deskTopIndex: " + currentScreen);
        }

        DebugLog.info("Launcher", "bind workspace finishBindingItems restoreInstanceState in " + (SystemClock.uptimeMillis() - start) + "ms");
        setIdle(false);

        if (pendingLocation != null) {
            final long screenId = resolveScreenId(pendingLocation);
            workspace.post(new Runnable() {
                @Override
                public void run() {
                    workspace.snapToScreenId(screenId);
                }
            });
            pendingLocation = null;
        }
        DebugLog.info("Launcher", "bind workspace finishBindingItems snapToScreenId in " + (SystemClock.uptimeMillis() - start) + "ms");

        // Screen id 0 must exist on the workspace before the more icon is touched.
        if (getCellLayout(-100L, 0L) != null) {
            final boolean state = moreOpen;

            String text = state ? "收起" : "更多";

            // The drag source must be a BubbleTextView carrying an ItemInfo tag, or the casts
            // fail.
            BubbleTextView moreIcon = (BubbleTextView) getDragSource();
            if (moreIcon != null) {
                ItemInfo info = (ItemInfo) moreIcon.getTag();
                moreIcon.setText(text);
                info.title = text;

                LauncherUtil.refreshIcon(moreIcon, state);
            }
        }

        if (moreOpen) {
            //打开了更多页按钮需要进行打点
            traceMoreIcon();

            if (getDragSource() != null) {
                getDragSource().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupMenuFactory
                                .showHotseatGuide(getHotseat());
                    }
                }, 2000);
            }

            //显示更多页，更新底部指示点
            updateHotseatIndicator();
        }

        MvManager.getInstance().refreshVisibleItems();

        DebugLog.info("Launcher", "bind finishBindingItems animChangeMoreIconBg in " + (SystemClock.uptimeMillis() - start) + "ms");
    }

    protected void resetWorkspace() {
        workspace.resetDrag(false);
    }

    /**
     * Filtering smooths the bitmap when scaled, and the bounds make it a square of the profile's
     * icon size.
     */
    public IconDrawable createBitmapDrawable(Bitmap bitmap) {
        IconDrawable drawable = new IconDrawable(bitmap);
        drawable.setFilterBitmap(true);
        setDrawableBounds(drawable);

        return drawable;
    }

    public void setDrawableBounds(Drawable drawable) {
        drawable.setBounds(0, 0, deviceProfile.iconSizePx, deviceProfile.iconSizePx);
    }

    /**
     * Builds a new list each time instead of mutating the current one; adding the same listener
     * twice makes it receive each event twice.
     */
    public void addLauncherListener(LauncherEventListener listener) {
        List<LauncherEventListener> newSet = new ArrayList<LauncherEventListener>(listeners);
        newSet.add(listener);
        listeners = newSet;
    }

    /**
     * Re-lays out and recolours every part that holds skin colours; each step is null-guarded so
     * it can run before the views exist.
     */
    public void updateSkin() {
        if (deviceProfile != null) {
            deviceProfile.layout(this);
        }

        if (workspace != null) {
            workspace.updateSkin();
        }

        if (hotseatIndicator != null) {
            hotseatIndicator.refreshSkin();
        }

        updateWorkspaceAndHotseat();

        if (scrollView != null) {
            scrollView.updateSkin();
        }

        applyBoldLineColor();

        if (moreLabel != null) {
            moreLabel.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }

    /**
     * The arrow, divider, hotseat background and bottom bar all take the same bold-line colour.
     */
    private void applyBoldLineColor() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        if (moreArrow != null) {
            moreArrow.setColor(color);
        }

        if (hotseatDivider != null) {
            hotseatDivider.setBackgroundColor(color);
        }

        if (hotseat != null) {
            hotseat.setBackgroundColor(color);
        }

        if (bottomBar != null) {
            bottomBar.setBackgroundColor(color);
        }
    }

    public void updateWorkspaceAndHotseat() {
        if (workspace != null) {
            workspace.refreshIcons();
        }

        if (hotseat != null) {
            hotseat.refreshIcons();
        }
    }

    /**
     * Searches the workspace's current drop layout first, then the hotseat. The first view with a
     * matching id decides the answer: true only if its container is -100. For example, a match
     * found in the workspace with container -101 returns false without checking the hotseat. No
     * match anywhere returns false.
     */
    @Override
    public boolean hasShortcut(int shortcutId) {
        if (workspace != null) {
            ShortcutAndWidgetContainer container = workspace.getCurrentDropLayout().getShortcutsAndWidgets();

            int childCount = container.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View v = container.getChildAt(i);
                if (v instanceof BubbleTextView && v.getTag() instanceof ItemInfo) {
                    ItemInfo itemInfo = (ItemInfo) v.getTag();

                    if (itemInfo.itemId == shortcutId) {
                        return itemInfo.container == -100L;
                    }
                }
            }
        }

        if (hotseat != null) {
            CellLayout layout = hotseat.getLayout();
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();

            int childCount = container.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View v = container.getChildAt(i);
                if (v instanceof BubbleTextView && v.getTag() instanceof ItemInfo) {
                    ItemInfo itemInfo = (ItemInfo) v.getTag();

                    if (itemInfo.itemId == shortcutId) {
                        return itemInfo.container == -100L;
                    }
                }
            }
        }

        return false;
    }

    boolean guideAnimVisible;


    /**
     * Lets the parent intercept touches again now that the drag is over, then broadcasts event 4
     * with index -1 and no data.
     */
    @Override
    public void onDragStop() {
        if (contentView != null && contentView.getParent() != null) {
            contentView.getParent()
                    .requestDisallowInterceptTouchEvent(false);
        }

        postEvent(4, -1, null);
    }


    @Override
    public void onDragBegin(DragSource source, Object info, int dragAction) {
        // 拖拽时禁止父view拦截触摸事件
        if (contentView != null && contentView.getParent() != null) {
            contentView.getParent()
                    .requestDisallowInterceptTouchEvent(true);
        }
        postEvent(3, -1, null);
    }

    /**
     * index and data are passed through unchanged; the drag callbacks use -1 and null.
     */
    public void postEvent(int event, int index, Object object) {
        MainTaskRunner dragEvent = new MainTaskRunner();
        dragEvent.type = event;
        dragEvent.data = object;
        dragEvent.index = index;

        dispatchEvent(dragEvent);
    }

    /**
     * Iterates over a snapshot, so a listener added during dispatch misses this event and no
     * concurrent-modification error occurs. Listeners run in registration order.
     */
    public void dispatchEvent(MainTaskRunner dragEvent) {
        List<LauncherEventListener> listenerReverceCopy = new ArrayList<Launcher.LauncherEventListener>(
                listeners);
        for (LauncherEventListener l : listenerReverceCopy) {
            l.onEvent(dragEvent);
        }
    }

    private boolean shouldAnimateBinding() {
        return true;
    }

    private long resolveContainer(long screenId) {
        return screenId;
    }

    /**
     * Shows the indicator panel only when the hotseat holds more items than rowCount times
     * columnCount. The page count is the item count divided by rowCount, rounded up, and the
     * indicator width ratio is columnCount divided by pages. For example, rowCount 2, columnCount
     * 4 and 10 items give 10 > 8, 5 pages and a ratio of 0.8. The scroll listener is replaced on
     * every call.
     */
    private void updateHotseatIndicator() {
        final Hotseat hotseat = getHotseat();
        int count = hotseat.getLayout().getShortcutsAndWidgets().getChildCount();

        //说明超出了一页， 那么需要显示scrollView indicator
        if (count > DefaultScreenConfig.rowCount * DefaultScreenConfig.columnCount) {
            bottomPanel.setVisibility(View.VISIBLE);
            int pages = count % DefaultScreenConfig.rowCount > 0
                    ? count / DefaultScreenConfig.rowCount + 1
                    : count / DefaultScreenConfig.rowCount;

            float percent = (float) DefaultScreenConfig.columnCount / pages;
            hotseatIndicator.setIndicatorWidthRatio(percent);

            hotseat.setOnScrollChangeListener(new Hotseat.ScrollListener() {

                @Override
                public void onScrollChanged(int x, int y, int oldx, int oldy) {
                    // Maps the scroll offset to the indicator: x / desired layout width times
                    // indicator width. For example, x 150 over 600 is 0.25, and an indicator 200
                    // wide moves to 50.
                    if (hotseat.getChildCount() > 0) {
                        CellLayout layout = (CellLayout) hotseat.getChildAt(0);
                        float ratio = (float) x / layout.getDesiredWidth();
                        float dotDis = hotseatIndicator.getWidth() * ratio;
                        hotseatIndicator.scrollIndicatorTo((int) dotDis);
                    }
                }

                @Override
                public void onScrollEnd() {
                    MvManager.getInstance().refreshVisibleItems();
                }
            });

        } else {
            bottomPanel.setVisibility(View.GONE);
        }

    }

}
