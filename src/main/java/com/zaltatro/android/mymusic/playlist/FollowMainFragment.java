/*
 * Hosts the feed ("动态") screen as a swipe-tab container whose pages are child fragments built from
 * parallel arrays of names, keys and classes. onActivityCreated builds those arrays, creates or
 * restores the children, wires the swipe delegate and registers on EventBus. From then on,
 * lifecycle, key, visibility and selection calls are forwarded to the current child through
 * currentTabIndex. Page and tab mode changes shift the shared playing bar up or down and record
 * that state in isPlayBarShown and playBarRaised. A floating publish button is added to the root
 * view when a config event arrives, and it is repositioned whenever the play state or skin
 * broadcasts fire.
 */
package com.zaltatro.android.mymusic.playlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.tabting.follow.mine.MineTabCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper.DelegateListener;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.event.BadgeRefreshEvent;
import com.zaltatro.android.musiccircle.event.CircleConfigEvent;
import com.zaltatro.android.musiccircle.event.CirclePageInfo;
import com.zaltatro.android.musiccircle.event.CirclePageRequest;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.event.PageDownEvent;
import com.zaltatro.android.musiccircle.event.PublishDynamicEvent;
import com.zaltatro.android.musiccircle.event.TopBadgeHiddenEvent;
import com.zaltatro.android.musiccircle.fragment.MusicZoneDynamicFragment;
import com.zaltatro.android.musiccircle.fragment.NewDynamicAllFragment;
import com.zaltatro.android.musiccircle.fragment.OldVersionMZFragment;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.event.DelegateChangeEvent;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.swipeTab.XSwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The annotations give the fragment its numeric id and title. The class also acts as the swipe
 * delegate's listener (enableSwipeDelegate(this)) and as the receiver of index and mine-tab
 * callbacks.
 */
@com.zaltatro.common.base.FragmentId(id = 424777123)
@com.zaltatro.common.base.uiframe.FragmentConfig(title = "动态")
public class FollowMainFragment extends DelegateFragment implements MineTabCallback, DelegateListener, IndexListener, SkinAware {
    /**
     * Index into tabFragments and tabNames for the page on screen. initSwipeTabs resets it to 0,
     * and onPageSelectedAfterAnimation changes it. Every forwarding method reads tabFragments at
     * this index, so those methods need onActivityCreated to have run first.
     */
    public int currentTabIndex = 0;
    /**
     * Created lazily in onViewCreated and reused when the view is recreated; each registration
     * there is paired with the unregister in onDestroyView.
     */
    private PlayStateReceiver playStateReceiver = null;
    /**
     * Parallel to tabKeys and tabNames: entry i of each array describes the same tab. setupTabs
     * assigns all three.
     */
    private Class<DelegateFragment>[] tabFragmentClasses;
    /**
     * Filled by initChildFragments. An entry stays null if reflective creation of its class fails.
     */
    private DelegateFragment[] tabFragments;
    private ArrayList<String> tabNames = new ArrayList<String>();
    private String[] tabKeys;
    /**
     * Built once by showFloatButton and cleared in onDestroyView, so the next config event builds
     * a new button inside the new root view.
     */
    private ImageView floatButton = null;
    /**
     * Set only through showFloatButton. While it is null, the publish event opens the composer
     * with nothing but the source flag in its bundle.
     */
    private DynamicConfigInfo configInfo = null;
    /**
     * Last value chosen by applyPlayBarMode. onTabChanged and DelegateChangeEvent read it to
     * restore the bar after other code moved it.
     */
    private boolean isPlayBarShown = false;
    /**
     * True between showPlayBar and hidePlayBar. updateFloatButtonLayout only re-lifts the bar
     * while this is true, so a lowered bar is not pushed up by a broadcast.
     */
    private boolean playBarRaised = false;
    /**
     * tab 和 api 名字对应关系
     */
    private HashMap<String, String> tabApiNames = new HashMap<String, String>() {{
        put("动态", "index");
    }};
    /**
     * Static with a weak reference, so a registered receiver does not keep the fragment strongly
     * reachable. Both handled actions lead to the same recomputation of the float button offset.
     */
    private static class PlayStateReceiver extends BroadcastReceiver {
        WeakReference<FollowMainFragment> fragmentRef;

        public PlayStateReceiver(FollowMainFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef == null) {
                return;
            }

            FollowMainFragment fragment = fragmentRef.get();
            // Intents with no action string are dropped before the switch, because a switch on a
            // null String throws.
            if (intent == null || intent.getAction() == null)
                return;
            String action = intent.getAction();
            switch (action) {
                // The first case falls through to the second, so play state and skin changes share
                // one handler.
                case "com.zaltatro.android.music.playstatechanged":
                case "action.com.kugou.android.skin.changed":
                    fragment.updateFloatButtonLayout();
                    break;
            }


        }
    }
    /**
     * 固定为1
     */
    private final int tabSwitchFlag = 1;
    /**
     * Last mode passed to onPageChanged; onTabChanged refreshes the child only when this is 1.
     */
    private int lastPageMode = 0;
    /**
     * Written by onTabChanged and starts at 2.
     */
    private int pageMode = 2;
    /**
     * Starts true. setUserVisibleHint sets it false when it cannot report yet, and
     * onActivityCreated then sends the deferred tab-show report once.
     */
    private boolean statsReported = true;

    /**
     * Rebuilds the tab configuration from scratch. The list is cleared first, so repeated calls
     * don't duplicate names. A new, all-null fragment array sized to the class list is allocated,
     * which means initChildFragments must run after this to fill it.
     */
    private void setupTabs(boolean newDynamicEnabled) {
        tabNames.clear();
        tabNames.add("动态");
        //动态
        tabKeys = new String[]{"follow_all_dynamic"};
        tabFragmentClasses = new Class[]{NewDynamicAllFragment.class};
        tabFragments = new DelegateFragment[tabFragmentClasses.length];
    }

    /**
     * Gives true only when the config value equals 1; every other value gives false.
     */
    private boolean isNewDynamicEnabled() {//新动态开关
        return ConfigManager.getInstance().getInt(AppConstants.NEW_DYNAMIC_SWITCH) == 1;
    }
    /**
     * Static, so it is shared by all instances. onViewCreated sets it to true, and nothing in this
     * class sets it back.
     */
    public static boolean sFragmentVisible=false;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised with the application context on every create, so that the isReady check in
        // resumeShortVideoDownload can pass later.
        ShortVideoManager.getInstance().init(KGApplication.getContext());
        // Preloads a remote image into Glide's cache so a later load of the same address need not
        // wait for the network.
        com.bumptech.glide.Glide.with(getContext()).load("http://img.example/commendpic/20200603/20200603152540551686.png").preload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a RelativeLayout, because showFloatButton casts getView() to one and
        // adds the button with RelativeLayout rules.
        return inflater.inflate(R.layout.aik, container, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Only the visible child is resumed; the other offscreen children keep their own state.
        DelegateFragment tabChild = tabFragments[currentTabIndex];
        if (tabChild != null && tabChild.isAlive()) {
            tabChild.onFragmentResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current child gets the key first, and the default handling runs only when the child
        // doesn't consume it.
        DelegateFragment tabChild = tabFragments[currentTabIndex];
        if (tabChild != null && tabChild.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Mirrors onFragmentResume: the pause reaches only the current, alive child.
        DelegateFragment tabChild = tabFragments[currentTabIndex];
        if (tabChild != null && tabChild.isAlive()) {
            tabChild.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Statistics are written on each pause as well as in onDestroy, so they persist even if
        // the process dies while in the background.
        DynamicStatManager.getInstance().saveStatToFile();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        // Every created child receives first start, not just the current one, because the
        // offscreen limit keeps all pages alive.
        if (tabFragments != null && tabFragments.length > 0) {
            for (int i = 0; i < tabFragments.length; i++) {
                DelegateFragment tabChild = tabFragments[i];
                if (tabChild != null) {
                    tabChild.onFragmentFirstStart();
                }
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order is required. setupTabs builds the arrays, and the swipe delegate must exist
        // before initChildFragments sets its adapter. initSwipeTabs reads the view pager and class
        // count. Registering on EventBus afterwards means handlers never see unbuilt tabs.
        super.onActivityCreated(savedInstanceState);

        setupTabs(isNewDynamicEnabled());

        enableSwipeDelegate(this);
        initDelegates();
        initChildFragments(savedInstanceState);
        initSwipeTabs();
        EventBus.getDefault().register(this);
        updateSkin();
        refreshTabLocation();
        // If setUserVisibleHint(true) arrived before this method, tabNames was still empty. Index
        // 0 then failed the check 0 < 0, so statsReported became false. This block sends that
        // delayed report and turns swipe statistics back on.
        if (!statsReported) {
            if (currentTabIndex > -1 && currentTabIndex < tabNames.size()) {
                com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_TAB_SHOW).setAbsSvar3(tabNames.get(currentTabIndex)));
            }
            statsReported = true;
            if (getSwipeDelegate() != null) {
                getSwipeDelegate().setStatEnabled(true);
            }
        }
    }

    /**
     * 动态主页面切换Tab
     * 2 其他Tab
     */
    @Override
    public void onTabChanged(int tabIndex) {
        // Per the Javadoc, 2 stands for the other tabs. Any other value lowers the bar and resumes
        // video downloads. With 2, the bar is restored to its last recorded state, after an
        // optional child refresh.
        pageMode = tabIndex;
        if (tabIndex != 2) {
            hidePlayBar();
            resumeShortVideoDownload();
        } else {
            // The refresh happens only when the last page mode was 1 and the first child is alive
            // and is an OldVersionMZFragment.
            if (lastPageMode == 1) {
                if (currentTabIndex == 0 && tabFragments[currentTabIndex] != null && tabFragments[currentTabIndex].isAlive() && tabFragments[currentTabIndex] instanceof OldVersionMZFragment) {
                    ((OldVersionMZFragment) tabFragments[currentTabIndex]).refreshIfNeeded();
                }
            }
            if (isPlayBarShown) {
                showPlayBar();
            } else {
                hidePlayBar();
            }
        }

    }

    @Override
    public void onPageChanged(int mode) {
        // Mode 1 raises the bar, resets the pager's swipe state and refreshes the first child when
        // eligible. Every other mode lowers the bar and resumes downloads.
        lastPageMode = mode;
        applyPlayBarMode(mode);
        if (mode == 1) {
            if (getSwipeDelegate() != null && getSwipeDelegate().getViewPager() != null)
                getSwipeDelegate().getViewPager().resetState();
            if (currentTabIndex == 0 && tabFragments[currentTabIndex] != null && tabFragments[currentTabIndex].isAlive() && tabFragments[currentTabIndex] instanceof OldVersionMZFragment) {
                ((OldVersionMZFragment) tabFragments[currentTabIndex]).refreshIfNeeded();
            }
        } else {
            resumeShortVideoDownload();
        }
    }

    private void resumeShortVideoDownload() {
        // Resumes only when the short video manager reports ready and the download state is not
        // 15.
        if (ShortVideoManager.getInstance().isReady() && DkDownloadManager.getInstance().getDownloadState() != 15) {
            DkDownloadManager.getInstance().resume();
        }
    }

    /**
     * Mode 1 shows the bar and any other mode hides it. The choice is recorded so later tab and
     * delegate events can restore it.
     */
    private void applyPlayBarMode(int mode) {
        if (mode == 1) {
            showPlayBar();
            isPlayBarShown = true;
        } else {
            hidePlayBar();
            isPlayBarShown = false;
        }
    }

    private void showPlayBar() {
        // Lifts the bar by dpToPx(15), plus the width of the dz2 image used on the float button,
        // plus dpToPx(28) while the play bar is visible, plus dpToPx(15) unless compact. With the
        // bar visible and not compact, that is the 15, 28 and 15 dp terms plus the image width.
        // updateFloatButtonLayout repeats this formula, so the two must change together.
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null && getDelegate().getPlayingBarDelegate().getPlayingBarView() != null) {
            getDelegate().getPlayingBarDelegate().getPlayingBarView().setTranslationY(-(DisplayUtils.dpToPx(15f) +
                    getResources().getDrawable(R.drawable.dz2).getIntrinsicWidth() +
                    (PlaybackServiceUtil.isPlayBarVisible() ? DisplayUtils.dpToPx(28f) : 0) +
                    (MusicCircleUtils.isCompactMode() ? 0 : DisplayUtils.dpToPx(15f))));
        }
        if (getDelegate() != null) {
            getDelegate().raiseBar();
        }
        // Both show and hide set play mode 1 and make the mode container visible.
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null && getDelegate().getPlayingBarDelegate().getPlayModeView() != null) {
            getDelegate().getPlayingBarDelegate().getPlayModeView().setPlayMode(1);
            getDelegate().getPlayingBarDelegate().getPlayModeContainer().setVisibility(View.VISIBLE);
        }
        playBarRaised = true;
    }

    private void hidePlayBar() {
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null && getDelegate().getPlayingBarDelegate().getPlayingBarView() != null) {
            // Zero translation puts the bar back in its normal place before resetBar runs.
            getDelegate().getPlayingBarDelegate().getPlayingBarView().setTranslationY(0);
        }
        if (getDelegate() != null) {
            getDelegate().resetBar();
        }
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null && getDelegate().getPlayingBarDelegate().getPlayModeView() != null) {
            getDelegate().getPlayingBarDelegate().getPlayModeView().setPlayMode(1);
            getDelegate().getPlayingBarDelegate().getPlayModeContainer().setVisibility(View.VISIBLE);
        }
        playBarRaised = false;
    }

    private void initSwipeTabs() {
        // The indicator takes the gradient skin color under a gradient theme and the common widget
        // color otherwise.
        getSwipeDelegate().getTabView().setCustomHeight(DisplayUtils.dpToPx(45f));
        getSwipeDelegate().getTabView().setIndicatorWidth(DisplayUtil.dip2px(getContext(), 9.0F));
        getSwipeDelegate().getTabView().setIndicatorPaddingBottom(DisplayUtil.dip2px(getContext(), 3.0F));
        if (SkinUtils.isGradientTheme()) {
            getSwipeDelegate().getTabView().setTabIndicatorColor(SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.GRADIENT_COLOR));
        } else {
            getSwipeDelegate().getTabView().setTabIndicatorColor(SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET));
        }
        getSwipeDelegate().getTabView().setIndicatorHeight(DisplayUtil.dip2px(getContext(), 4.0F));
        getSwipeDelegate().getTabView().setIndicatorConerRadius(DisplayUtil.dip2px(getContext(), 2.0F));
        getSwipeDelegate().getTabView().setIndicatorPaddingBottom(DisplayUtil.dip2px(getContext(), 3.0F));
        getSwipeDelegate().getTabView().scrollToTab(currentTabIndex);
            // The pager reports upward through this callback. It reaches the parent only when the
            // parent implements ParentPageCallback; otherwise it is ignored.
            getSwipeDelegate().getViewPager().setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
                @Override
                public void notifyParent() {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof SwipeViewPage.ParentPageCallback) {
                        ((SwipeViewPage.ParentPageCallback) parentFragment).notifyParent();
                    }
                }
            });
        // The pager is forced to page 0 without animation, and currentTabIndex is set to match, so
        // no earlier index survives this call.
        getSwipeDelegate().setCurrentItem(0, false);
        currentTabIndex = 0;
        getSwipeDelegate().getViewPager().resetState();
        // The offscreen limit equals the number of tab classes, so every child stays created,
        // which the all-children loops elsewhere depend on.
        getSwipeDelegate().getViewPager().setOffscreenPageLimit(tabFragmentClasses.length);
    }

    private void configureTabIndicator() {
        SwipeTabView swipeTabView = getSwipeDelegate().getTabView();
        // Only an XSwipeTabView gets the custom spacing, so other tab views are left untouched.
        if (swipeTabView == null || !(swipeTabView instanceof XSwipeTabView))
            return;
        XSwipeTabView tabView = (XSwipeTabView) swipeTabView;
        tabView.setUseDefaultMode(false);
        tabView.setItemMargin(DisplayUtils.dpToPx(15f));
       tabView.setLayoutMargin(DisplayUtils.dpToPx(15f));
        // The tab count comes from tabKeys, so this needs setupTabs to have run.
        tabView.setTabCount(tabKeys.length);//配置tab数量
        tabView.setHideIndicator(true);//配置是否隐藏指示条
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the receiver and the raised bar are in
        // place before the tabs are built.
        sFragmentVisible=true;
        prepareView();
        //注册应用内广播接收器
        if (playStateReceiver == null) {
            playStateReceiver = new PlayStateReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.com.kugou.android.skin.changed");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        // The receiver listens for the skin change and play state actions, the two that the switch
        // in onReceive handles.
        BroadcastHelper.registerReceiver(playStateReceiver, filter);

        // The screen opens in mode 1, with the bar raised and isPlayBarShown set to true.
        applyPlayBarMode(1);
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Pushes the skin change to every child; afterwards the indicator color is reapplied.
        for (DelegateFragment tabFragment : tabFragments) {
            if (this.isAlive()) {
                tabFragment.onUpdateSkin();
            }
        }

        if (SkinUtils.isGradientTheme()) {
            // Under a gradient theme this uses a fixed color, while initSwipeTabs reads the skin's
            // gradient color.
            getSwipeDelegate().getTabView().setTabIndicatorColor(Color.parseColor("#2bc5ff"));
        } else {
            getSwipeDelegate().getTabView().setTabIndicatorColor(SkinManager2.getInstance()
                    .getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET));
        }
    }

    @Override
    public void updateSkin() {
        // The pager background follows MusicZoneUtils, and it is only set when the delegate and
        // pager exist.
        if (getSwipeDelegate() != null && getSwipeDelegate().getViewPager() != null)
            getSwipeDelegate().getViewPager().setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }

    /**
     * For each tab, a restored child is looked up by its key tag when state was saved. Otherwise
     * the class is instantiated and given a copy of this fragment's arguments plus its tab data.
     * For tab 0 that adds tab_name "动态", api_name "index" from tabApiNames, index_in_parent 0 and
     * KEY_FROM 2.
     */
    private void initChildFragments(Bundle savedInstanceState) {
        SwipeDelegate.PageAdapter pagerAdapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < tabFragments.length; i++) {
            try {
                if (savedInstanceState != null) {
                    tabFragments[i] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabKeys[i]);
                }
                if (tabFragments[i] == null) {
                    tabFragments[i] = tabFragmentClasses[i].newInstance();
                    Bundle args = new Bundle(getArguments());
                    args.putString("tab_name", tabNames.get(i));//存tab名
                    args.putString("api_name", tabApiNames.get(tabNames.get(i)));//存api名
                    args.putInt("index_in_parent", i);//存tab下标
                    args.putInt("KEY_FROM", 2);//存来源
                    tabFragments[i].setArguments(args);
                }
                pagerAdapter.addPage(tabFragments[i], tabNames.get(i), tabKeys[i]);
            } catch (java.lang.InstantiationException e) {
                DebugLog.e(e);
            } catch (IllegalAccessException e) {
                DebugLog.e(e);
            }
        }
        // The tab strip is styled before the adapter is set, and then hidden with GONE, so no tab
        // header is shown while red-dot calls still target it.
        configureTabIndicator();
        getSwipeDelegate().setScrollEnabled(true);
        getSwipeDelegate().setAdapter(pagerAdapter);
        getSwipeDelegate().getTabView().setVisibility(View.GONE);
    }



    /**
     * Opens the composer with text and image limits, permission data and resource messages from
     * the last stored config, and always sets from_ to 1.
     */
    public void onEventMainThread(PublishDynamicEvent event) {
        Bundle bundle = new Bundle();
        if (configInfo != null) {
            bundle.putInt("MAX_INPUT_NUMBER", configInfo.getTxtLimit());
            bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", configInfo.getShowPicEntry() == 1);//显示图片选择列表入口
            bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", configInfo.getCanUploadPic());
            bundle.putString("URL_FOR_APPLYING_PERMISSION", configInfo.getUrl());//url for applying permission
            bundle.putString("TOAST_FOR_NO_PERMISSION", configInfo.getToast());//toast for no permission
            bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", configInfo.getTipMusic());
            bundle.putString("UGC_RESOURCE_LIMITED", configInfo.getUgcContent());
        }
        bundle.putInt("from_", 1);
        startFragment(MusicZoneDynamicFragment.class, bundle);
    }


    public void onEventMainThread(DelegateChangeEvent event) {
        // Restores the raised bar after a delegate change only if it was shown; otherwise nothing
        // changes.
        if (isPlayBarShown) {
            applyPlayBarMode(1);
        }

    }

    public void onEventMainThread(CirclePageInfo event) {
        refreshTabLocation();
    }

    public void onEventMainThread(CirclePageRequest event) {
        refreshTabLocation();
    }

    public void onEventMainThread(BadgeRefreshEvent event) {
        refreshTabLocation();
    }

    /**
     * 调整tab红点位置
     */
    private void refreshTabLocation() {
        // Puts a red dot on tab 0 at offset -10 only when a pure or sub-count badge exists, the
        // current tab is not 0 and there is no notice. While currentTabIndex is 0 the condition
        // fails and the dot is cleared.
        if (getSwipeDelegate() == null) {
            return;
        }

        if (((DynamicBadgeManager.getInstance().isPureBadgeShown() || DynamicBadgeManager.getInstance().hasSubCountBadge()) && currentTabIndex != 0) && !DynamicBadgeManager.getInstance().getHasNotice()) {
            // The report runs before setRedDot, so its hasRedDot check sees the old state. A dot
            // already showing is therefore counted only once.
            reportDynamicVisit();
            getSwipeDelegate().setRedDot(0, true, -10);
        } else {
            getSwipeDelegate().setRedDot(0, false, 0);
        }
    }

    private void reportDynamicVisit() {
        if (getSwipeDelegate() != null && getSwipeDelegate().getTabView().hasRedDot(0)) {
            return;
        }

        // The report needs both the parent and this fragment to be visible and the current tab not
        // to be 0.
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
            if (getUserVisibleHint() && currentTabIndex != 0) {
                com.zaltatro.common.statistics.report.StatisticsReporter.reportItem(com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_RED_DOT_SHOW);
            }
        }
    }

    public void onEventMainThread(PageDownEvent pageDownEvent) {
        // Counts a tab show when the event says the page is shown, this fragment is visible and
        // the index is within tabNames.
        if (pageDownEvent.isShown() && getUserVisibleHint()) {
            if (currentTabIndex > -1 && currentTabIndex < tabNames.size()) {
                com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_TAB_SHOW).setAbsSvar3(tabNames.get(currentTabIndex)));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (currentTabIndex > -1 && currentTabIndex < tabNames.size()) {
                com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_TAB_SHOW).setAbsSvar3(tabNames.get(currentTabIndex)));
            } else {
                statsReported = false;
            }

            DynamicBadgeManager.getInstance().setTopBadgeShown(false);
            EventBus.getDefault().post(new TopBadgeHiddenEvent());

            if (DynamicBadgeManager.getInstance().isPureBadgeShown() && currentTabIndex != 0 && !DynamicBadgeManager.getInstance().getHasNotice()) {
                com.zaltatro.common.statistics.report.StatisticsReporter.reportItem(com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_RED_DOT_SHOW);
            }
        }
    }

    /**
     * Syncs the tab strip, saves the index with PreferenceManager2 and reports the show. Each
     * non-null child is then told, through OldVersionMZFragment, whether it is the selected one,
     * and the pager's parent state is refreshed.
     */
    public void onTabSelected(int index) {
        getSwipeDelegate().getTabView().setSelectedPosition(index);
        getSwipeDelegate().getTabView().scrollToTab(index);
        PreferenceManager2.getInstance().saveDynamicTabIndex(index);

        if (index > -1 && index < tabNames.size()) {
            com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_TAB_SHOW).setAbsSvar3(tabNames.get(index)));
        }
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                ((OldVersionMZFragment) tabFragments[i]).onTabSelected(index == i);
            }
        }
        if (getSwipeDelegate() != null && getSwipeDelegate().getViewPager() != null)
            getSwipeDelegate().getViewPager().refreshParentState();

    }

    /**
     * 通知各子页面当前是否为选中页
     *
     * @param index
     */
    @Override
    public void onPageSelectedAfterAnimation(int index) {
        // Ignores out-of-range indexes and re-selection of the current page. Moving from 0 to 1,
        // for example, sets currentTabIndex to 1, child 1 gets true, the others get false, and the
        // red dot is re-evaluated.
        if (index >= 0 && index < tabFragments.length && index != currentTabIndex) {
            currentTabIndex = index;
            for (int i = 0; i < tabFragments.length; i++) {
                if (tabFragments[i] != null) {
                    ((OldVersionMZFragment) tabFragments[i]).onVisibilityChanged(index == i);
                }
            }
            if (currentTabIndex != 0) {
                refreshTabLocation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering failures are swallowed, so teardown continues to the receiver and button
        // cleanup.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        if (playStateReceiver != null) {
            BroadcastHelper.unregisterReceiver(playStateReceiver);
        }
        // Dropping the button reference lets the next action-1 config event build a button in the
        // recreated view.
        floatButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DynamicStatManager.getInstance().saveStatToFile();
    }

    @Override
    public boolean hasKtvMiniBar() {
        // Returns true as soon as any child has a KTV mini bar, switching the bar to play mode 1
        // first. It returns false before the tabs exist.
        if (tabFragments != null && tabFragments.length > 0) {
            for (DelegateFragment tabChild : tabFragments) {
                if (tabChild.hasKtvMiniBar()) {
                    if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null && getDelegate().getPlayingBarDelegate().getPlayModeView() != null) {
                        getDelegate().getPlayingBarDelegate().getPlayModeView().setPlayMode(1);
                        getDelegate().getPlayingBarDelegate().getPlayModeContainer().setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void onEventMainThread(CircleConfigEvent event) {
        switch (event.getAction()) {
            // Action 1 builds the button only when none exists, so later action-1 events don't
            // replace configInfo. Action 2 hides the button, and other actions are ignored.
            case 1:
                if (floatButton == null) {
                    showFloatButton(event.getConfigInfo());
                }
                break;
            case 2:
                if (floatButton != null) {
                    floatButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndexChanged(int newIndex) {
        // Jumps to the requested page without animation.
        getSwipeDelegate().setCurrentItem(newIndex, false);
    }

    public void onEventMainThread(CircleUploadEvent event) {
        // Upload events of type 3 scroll back to the first page with animation.
        if (event.getType() == 3 && getSwipeDelegate() != null) {
            getSwipeDelegate().setCurrentItem(0, true);
        }
    }

    @Override
    public boolean hasPlayingBar() {
        // Asks the current alive child whether it shows a playing bar, and falls back to the
        // default otherwise.
        DelegateFragment tabChild = tabFragments[currentTabIndex];
        if (tabChild != null && tabChild.isAlive()) {
            return tabChild.hasPlayingBar();
        }
        return super.hasPlayingBar();
    }

    /**
     * Stores the config for the publish path, then creates the button once. The button is hidden,
     * anchored bottom-right with a 16dp right margin, added to the root RelativeLayout and
     * positioned by updateFloatButtonLayout.
     */
    private void showFloatButton(final DynamicConfigInfo configInfo) {
        this.configInfo = configInfo;
        if (floatButton == null) {
            floatButton = new ImageView(getContext());
            floatButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = DisplayUtils.dpToPx(16.0F);
            floatButton.setLayoutParams(params);
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A failure in click tracking is swallowed so the click is still handled.
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    onFloatButtonClick(view);
                }

                public void onFloatButtonClick(View view) {
                    // The publish flow stops when MusicStoreUtils refuses. Otherwise it reports
                    // the click, opens the composer with an empty image list and source 2, and
                    // requests the posting config.
                    if (!MusicStoreUtils.canProceed(view.getContext()))
                        return;
                    com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGCommonApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceItems.DYNAMIC_PUBLISH_CLICK));
                    MusicCircleHelper.openNewMusicZoneDynamic(FollowMainFragment.this.configInfo, new ArrayList(), 2);
                    PostingConfManager.getInstance().requestPostingConf();
                }
            });
            ((RelativeLayout) getView()).addView(floatButton);
            floatButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            floatButton.setImageResource(R.drawable.dz2);
            // The margin can only be computed after the button has layout params and sits in the
            // view.
            updateFloatButtonLayout();
        }
    }

    /**
     * 根据播放条状态调整右侧动态发布按钮的偏移量
     */
    private void updateFloatButtonLayout() {
        if (floatButton == null) {
            return;
        }
        ViewGroup.LayoutParams params = floatButton.getLayoutParams();
        if (params == null || !(params instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        // The bottom margin is dpToPx(44) while the play bar is visible, otherwise dpToPx(16),
        // plus dpToPx(15) unless compact, plus the c_ dimension. With the bar visible and not
        // compact, that is dpToPx(44) + dpToPx(15) + c_.
        layoutParams.bottomMargin = DisplayUtils.dpToPx(PlaybackServiceUtil.isPlayBarVisible() ? 44.0F : 16.0F) + (MusicCircleUtils.isCompactMode() ? 0 : DisplayUtils.dpToPx(15.0F)) +
                getResources().getDimensionPixelSize(R.dimen.c_);
        floatButton.setLayoutParams(layoutParams);
        // Re-lifts the bar with the same formula as showPlayBar, but only while it is raised.
        if (playBarRaised && getDelegate() != null && getDelegate().getPlayingBarDelegate() != null && getDelegate().getPlayingBarDelegate().getPlayingBarView() != null) {
            getDelegate().getPlayingBarDelegate().getPlayingBarView().setTranslationY(-(DisplayUtils.dpToPx(15f) +
                    getResources().getDrawable(R.drawable.dz2).getIntrinsicWidth() +
                    (PlaybackServiceUtil.isPlayBarVisible() ? DisplayUtils.dpToPx(28f) : 0) +
                    (MusicCircleUtils.isCompactMode() ? 0 : DisplayUtils.dpToPx(15f))));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK is handled here; anything else goes to the default
        // handling.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List list = com.zaltatro.common.utils.CollectionUtils.castList(data.getSerializableExtra("result_image_info_list"), MediaItem.class);
            List compatList = com.zaltatro.common.utils.CollectionUtils.castList(data.getSerializableExtra("key_send_multi_images"), ChatImageItem.class);
            if (DebugLog.isDebug) {
                DebugLog.debug("FollowMainFragment", "ensureMultiImage,compatList:" + compatList);
                DebugLog.debug("FollowMainFragment", "ensureMultiImage,list:" + list);
            }
            // Only the ChatImageItem list reaches the composer; the MediaItem list is only logged.
            MusicCircleHelper.openNewMusicZoneDynamic(configInfo, new ArrayList(compatList), 2);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void prepareView() {

    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        // Returns true, which opts this fragment out of waiting for first start in RT mode.
        return true;
    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int newState) {

    }

    @Override
    public void onPageSelected(int index) {
        try {
            // Tracking failures are swallowed so the selection still reaches onTabSelected.
            DataCollector.getInstance().trackPageSelect((Object) this);
        } catch (Throwable e) {
        }
        onTabSelected(index);
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {

    }


}
