/*
 * Builds a "my programs" page with a scrollable header above a two-page swipe area. The header
 * holds either a local view or a count/entry view, chosen by a config mode, plus a create-program
 * item. The pages are the recent-play and subscription child fragments. A ProgramCountPresenter
 * reports back through the ProgressView callbacks: setRange builds the pages and picks the start
 * tab, setSecondary sets the subscription count, setPosition sets the download count and setMarker
 * sets the listen-update count. EventBus events update counts, badges and layout. The presenter is
 * created in onViewCreated before onActivityCreated registers on the bus and starts it, and
 * onDestroyView unregisters and releases both controllers.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.AIMineCenterFragment;
import com.zaltatro.android.app.ActivityLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.asset.AssetEntranceDelegate;
import com.zaltatro.android.app.asset.CachedAsset;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.audiobook.contract.ProgressContract;
import com.zaltatro.android.audiobook.asset.main.ProgramCountPresenter;
import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorStatusResult;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.BtnToggleMenu;
import com.zaltatro.android.mymusic.localmusic.stats.LocalAudioStats;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.nav.MyProgramMgrFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.skin.SkinBackgroundDrawables;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 830165735)
public class MineProgramMainFragment extends BaseMineRadioFragment
        implements View.OnClickListener, ProgressContract.ProgressView,
        MineProgramFragmentPresenter.FragmentRedDotListener, AnchorEntranceManager.AnchorStatusListener,
        DelegateHelper.DelegateListener {

    public static String myPageTitle = "我的页面";
    public static String radioHomeTitle = "电台主页";
    /**
     * Static, so every instance shares it; it is set from the "is_from_mine_tab" argument in
     * onActivityCreated and cleared in onDestroyView.
     */
    public static boolean isFromMineTab = false;

    private View contentView;
    private LinearLayout contentLayout;
    private KtvScrollableLayout scrollableLayout;
    private BtnToggleMenu toggleMenu;
    private CreateProgramItemView createItemView;
    /**
     * Config value clamped to at least 0; 1 selects the local-view header, and any other value
     * selects the count-view header.
     */
    private int localMode;
    private MineProgramEntryView countView;
    private MineProgramLocalView localView;
    private MineProgramFragmentPresenter pageController;
    private Bundle savedBundle;
    private View backgroundView;
    /**
     * Counts appended to the two tab titles, indexed like tabTitles; index 1 comes from
     * setSecondary, while index 0 is only zeroed by a type 9 list-item event.
     */
    private int[] tabCounts = {0, 0};
    /**
     * Only its length is read here, for the page count and the size of tabFragments, so its order
     * must match fragmentTags and tabTitles.
     */
    private Class<BaseMineRadioFragment>[] fragmentClasses = new Class[]{
            MineRecentPlayFragment.class,
            MineProgramSubscribleFragment.class,
    };
    /**
     * Tags used to look up child fragments restored by the child fragment manager, so a restore
     * reuses them instead of creating duplicates.
     */
    private final String[] fragmentTags = new String[]{
            "mine_recent_play",
            "mine_subscrible",
    };
    private String[] tabTitles = {"最近播放", "我的订阅"};
    /**
     * Filled by getRecentPlayFragment and getSubscribeFragment when setRange builds the pages;
     * until then the slots are null, which is why the resume, pause and notify loops check for
     * null.
     */
    private BaseMineRadioFragment[] tabFragments = new BaseMineRadioFragment[fragmentClasses.length];
    private int currentTab = 0;
    private ProgressContract.ProgressPresenter assetPresenter;
    /**
     * Makes dispatchFirstStartInit do its work at most once per instance.
     */
    private boolean initialized = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a RelativeLayout, or this cast throws.
        this.contentView = (RelativeLayout) inflater.inflate(R.layout.b4d, container, false);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setInvokeFragmentFirstStartBySelf();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.showContent();
        this.initViews(view);
        this.savedBundle = savedInstanceState;
        // Must exist before onActivityCreated, which immediately calls setSeeking and onSeekEnd or
        // resetListenCount on this presenter.
        this.assetPresenter = new ProgramCountPresenter(this);

        // Does nothing unless the first-start flag is already set; onFragmentFirstStart makes the
        // same call, so whichever of the two comes last does the work.
        dispatchFirstStartInit();
        // Created after the header so that setRange and selectTab, which call reloadPrograms and
        // refreshPrograms, find it ready.
        this.initPageController();
    }

    @Override
    public void onStatusChanged(AnchorStatusResult statusResult) {
        if (createItemView != null) {
            createItemView.bindAnchorStatus(statusResult);
        }
    }

    private void initPageController() {
        pageController = new MineProgramFragmentPresenter(this);
        pageController.setListener(this);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    private void initViews(View view) {
        this.localMode = ConfigManager.getInstance().getIntValue(AppConstants.MINE_PROGRAM_LOCAL_MODE, 0);
        // Example: a stored -1 becomes 0, which gives the count-view layout.
        localMode = localMode < 0 ? 0 : localMode;

        backgroundView = view.findViewById(R.id.yz);
        scrollableLayout = (KtvScrollableLayout) view.findViewById(R.id.ix2);
        contentLayout = (LinearLayout) view.findViewById(R.id.ix3);
        toggleMenu = (BtnToggleMenu) view.findViewById(R.id.icm);
        toggleMenu.setColorAlpha(0.5f);
        toggleMenu.setPressAlpha(0.3f);
        toggleMenu.setOnClickListener(this);
        toggleMenu.setVisibility(View.INVISIBLE);
        // Added first, so in local mode the local view sits above the create-program item.
        if (this.localMode == 1) {
            localView = new MineProgramLocalView(getContext());
            contentLayout.addView(localView);
        }

        createItemView = new CreateProgramItemView(getContext());
        createItemView.setFragment(this);
        // addView throws if the child already has a parent; removing it first keeps the add from
        // failing.
        contentLayout.removeView(createItemView);
        contentLayout.addView(createItemView);
        createItemView.clearStatus();

        // Registration lets checkAnchorStatus feed onStatusChanged, which binds the result onto
        // createItemView; onDestroyView removes the listener.
        AnchorEntranceManager.getInstance().addListener(this);
        AnchorEntranceManager.getInstance().checkAnchorStatus();

        // Outside local mode, the count view goes below the create-program item.
        if (this.localMode != 1) {
            countView = new MineProgramEntryView(this);
            contentLayout.addView(countView.getContainer());
        }
        if (this.localMode == 1) {
            createItemView.setMargins(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(15));
        } else {
            createItemView.setMargins(DisplayUtils.dpToPx(14), DisplayUtils.dpToPx(10));
        }
        // Posted so contentLayout has been laid out and reports a real height; the header's height
        // becomes the scrollable layout's max Y.
        scrollableLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollableLayout.setMaxY(contentLayout.getHeight(), true);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the swipe and title delegates that setRange and refreshTabTitles use later.
        this.initSwipeAndTitle();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromMineTab = bundle.getBoolean("is_from_mine_tab", false);
        }
        // A logged-in user opening from the mine tab always starts on tab 0, otherwise on the
        // saved "last_tab"; a logged-out user always starts on tab 0. setRange may still switch to
        // tab 1.
        if (UserPrefs.hasValidUser()) {
            this.currentTab = isFromMineTab ? 0 : SettingPreferences.getInstance().readInt("last_tab", 0);
        } else {
            this.currentTab = 0;
        }
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.MINE_PROGRAM_SHOW)
                .setFo(getStatSourcePath())
                .setSvar1(ProgramTabPaths.getTabTitle()));

        // Events are delivered to the onEventMainThread overloads until onDestroyView unregisters
        // this fragment.
        EventBus.getDefault().register(this);
        assetPresenter.setSeeking(false);
        // Asks the presenter for data only with a valid user and a network; otherwise the local
        // view's listen-update count is shown as 0.
        if (UserPrefs.hasValidUser()) {
            if (DisplayUtils.isNetworkAvailable(getContext())) {
                assetPresenter.onSeekEnd();
            } else {
                resetListenCount();
            }
        } else {
            resetListenCount();
        }

    }

    private void resetListenCount() {
        if (localView != null) {
            localView.setListenUpdateCount(0);
        }
    }

    /**
     * Opening from the mine tab reports a fixed path; any other entry reports the base class
     * source path.
     */
    private String getStatSourcePath() {
        if (isFromMineTab) {
            return "/我的tab/电台icon/我的电台/";
        }
        return super.getSourcePath();
    }

    private void initSwipeAndTitle() {
        this.initBaseViews();
        this.enableSwipeDelegate(this);
        this.initDelegates();

        //AI朗读按钮
        initAiTitleButton();

        getTitleDelegate().setTitle(getContext().getString(com.zaltatro.common.R.string.kg_program_main_asset));
        getTitleDelegate().setLeftVisible(false);
        getTitleDelegate().setBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                MineProgramMainFragment.this.finish();
                StatisticsReporter.report(EasyTraceKeys.MINE_PROGRAM_BACK);
            }
        });
        getSwipeDelegate().getTabView().setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabIndex) {
                // Ignores indexes outside the two pages, so the pager is never asked for a missing
                // item.
                if (tabIndex >= 0 && tabIndex <= 1) {
                    getSwipeDelegate().getViewPager().setCurrentItem(tabIndex);
                }
            }
        });
        getSwipeDelegate().getTabView().setBottomLineVisible(false);

        updateBackground();
    }

    /**
     * Fixed right-hand title button: a logged-out user is sent to a Flutter route, and a logged-in
     * user opens the AI center with this fragment's container id.
     */
    private void initAiTitleButton() {
        //右上角常驻按钮的标题设置
        getTitleDelegate().setRightText("AI朗读");
        getTitleDelegate().setRightVisible(true);
        TextView tv = getTitleDelegate().getRightTextView();
        tv.setTextSize(11);
        getTitleDelegate().setRightTextBackgroundEnabled(true);
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        int padding = DisplayUtil.dipToPx(getContext(), 8f);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = DisplayUtil.dipToPx(getContext(), 22);
        tv.setLayoutParams(params);
        tv.setMinWidth(DisplayUtil.dipToPx(getContext(), 45));
        tv.setPadding(padding, 0, padding, 0);
        getTitleDelegate().setOnRightClickListener(new TitleDelegate.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startFlutterRoute(MineProgramMainFragment.this, "其他");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("key.from.container", getContainerId());
                startFragment(AIMineCenterFragment.class, bundle);
            }
        });
    }

    /**
     * Dark and white skins get a fixed light color on the root; other skins get the main skin
     * drawable. The header background is then chosen by skin type, and the first matching branch
     * wins. It depends on backgroundView having been found in initViews.
     */
    public void updateBackground() {
        if (this.contentView != null) {
            if (!SkinUtils.isDarkSkin() && !SkinUtils.isWhiteSkin()) {
                contentView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
            } else {
                contentView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            }
        }

        if (SkinUtils.isImageSkinA()) {
            backgroundView.setBackgroundDrawable(SkinBackgroundDrawables.getPrimaryDrawable());
        } else if (SkinUtils.isImageSkinB()) {
            backgroundView.setBackgroundDrawable(SkinBackgroundDrawables.getSecondaryDrawable());
        } else if (SkinUtils.isResourceSkin()) {
            backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
        } else if (SkinUtils.isColorSkin()) {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        } else if (SkinUtils.isWhiteSkin()) {
            backgroundView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        } else {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateBackground();
        refreshLocalViewSkin();
        refreshCountViewSkin();
    }

    private void refreshLocalViewSkin() {
        if (localView != null) {
            localView.updateSkin();
        }
    }

    private void refreshCountViewSkin() {
        if (countView != null) {
            countView.updateSkin();
        }
    }

    /**
     * Page order is recent-play then subscription, matching tabTitles and fragmentTags;
     * currentItem is the tab chosen in setRange.
     */
    private void setupSwipePages(Bundle savedInstanceState, int currentItem) {
        int count = this.fragmentClasses.length;
        this.getSwipeDelegate().setPageCount(count);
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        adapter.addPage(this.getRecentPlayFragment(savedInstanceState), this.tabTitles[0], this.fragmentTags[0]);
        adapter.addPage(this.getSubscribeFragment(savedInstanceState), tabTitles[1], this.fragmentTags[1]);
        this.getSwipeDelegate().setSwipeEnabled(true);
        this.getSwipeDelegate().setAdapter(adapter, currentItem);
    }

    /**
     * With a saved state, the fragment restored under its tag is reused; otherwise a new one gets
     * this fragment's arguments. Either way it is stored in tabFragments[0].
     */
    private MineRecentPlayFragment getRecentPlayFragment(Bundle savedInstanceState) {
        MineRecentPlayFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (MineRecentPlayFragment) this.getChildFragmentManager().findFragmentByTag(this.fragmentTags[0]);
        }

        if (fragment == null) {
            fragment = new MineRecentPlayFragment();
            fragment.setArguments(getArguments());
        }
        tabFragments[0] = fragment;
        return fragment;
    }

    /**
     * Same reuse rule as the recent-play page, stored in tabFragments[1].
     */
    private MineProgramSubscribleFragment getSubscribeFragment(Bundle savedInstanceState) {
        MineProgramSubscribleFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (MineProgramSubscribleFragment) this.getChildFragmentManager().findFragmentByTag(this.fragmentTags[1]);
        }

        if (fragment == null) {
            fragment = new MineProgramSubscribleFragment();
            fragment.setArguments(getArguments());
        }
        tabFragments[1] = fragment;
        return fragment;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        dispatchFirstStartInit();
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        LocalAudioStats.getInstance().setStatType(1L);
    }

    /**
     * Reloads via onSeekStart, then forwards resume to each child that has been built, because the
     * children receive this callback only from here.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        reloadAssetData();
        for (BaseMineRadioFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Forwards pause to each child that has been built.
        for (BaseMineRadioFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.onFragmentPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (assetPresenter != null) {
            assetPresenter.resetProgress();
        }
        // Reset so a later instance starts from the default unless its own arguments set it.
        isFromMineTab = false;
        pageController.destroy();
        pageController = null;
        AnchorEntranceManager.getInstance().removeListener(this);
    }

    /** The page shows nothing that the anchor entrance's prompt would be in the way of. */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void onResume2() {
    }

    /**
     * Dispatches on item type: 9 zeroes the recent-play count and retitles, 10 sets seeking, 12
     * launches an activity with the inverse of isFromMineTab, and 14 clears the download badges.
     * Other types are ignored.
     */
    public void onEventMainThread(MineListItem itemView) {
        if (itemView != null && itemView.getType() == 9) {
            tabCounts[0] = 0;
            refreshTabTitles();
        } else if (itemView.getType() == 10) {
            assetPresenter.setSeeking(true);
        } else if (itemView.getType() == 12) {
            ActivityLauncher.launch(this, !isFromMineTab);
        } else if (itemView.getType() == 14) {
            resetBadgeState();
        }
    }

    /**
     * Clears the download badges that onDownloadComplete turns on, in whichever header view
     * exists.
     */
    private void resetBadgeState() {
        if (localView != null) {
            localView.setDownLoadEntryViewRedVisible(false);
        }
        if (countView != null) {
            countView.setDownloadRedHot(false);
        }
    }

    /**
     * A login-state change only zeroes the counts when no valid user remains.
     */
    public void onEventMainThread(AssetDataChangeEvent e) {
        this.onLoginEvent(e.getLoginState());
    }

    /**
     * Drops cached assets that belong to another user id, so a stale cache never shows another
     * account's count.
     */
    public void onEventMainThread(CachedAsset cachedAsset) {
        if (cachedAsset.getUserId() != UserPrefs.getValidUserId()) {
            return;
        }
        this.updateAssetCount(cachedAsset.getAssetId());
    }


    private void onLoginEvent(boolean loginState) {
        this.resetCountIfLoggedOut();
    }

    /**
     * Both the first-start path and the login and logout callbacks end up in
     * resetCountIfLoggedOut.
     */
    private void refreshForLogin(boolean refresh) {
        this.resetCountIfLoggedOut();
    }

    private void resetCountIfLoggedOut() {
        if (!UserPrefs.hasValidUser()) {
            this.updateAssetCount(0);
        }
    }

    /**
     * Only the "request_layout" message is handled: the layout is requested, then max Y is
     * recomputed after the new layout, as in initViews.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("request_layout")) {
            this.scrollableLayout.requestLayout();
            scrollableLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollableLayout.setMaxY(contentLayout.getHeight(), true);
                }
            });
        }
    }

    /**
     * Rebuilds the create-program item if it is missing, clears its status and asks the presenter
     * to refresh through onTick and onSeekEnd.
     */
    @Override
    public void onUserLoginSuccess(boolean firstLogin, Intent data) {
        super.onUserLoginSuccess(firstLogin, data);
        if (this.isAlive()) {
            this.refreshForLogin(true);
            if (createItemView == null) {
                createItemView = new CreateProgramItemView(getContext());
                createItemView.setFragment(this);
                contentLayout.removeView(createItemView);
                contentLayout.addView(createItemView);
            }
            createItemView.clearStatus();
            assetPresenter.onTick();
            assetPresenter.onSeekEnd();
        }
    }

    public void onEventMainThread(ProgramEvent pe) {
        assetPresenter.onTick();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        if (this.isAlive()) {
            this.refreshForLogin(true);
            // Only an activated create-program item is redrawn on logout.
            if (createItemView != null && createItemView.isActivated()) {
                createItemView.refreshView();
            }
        }
    }

    /**
     * Starts a reload and turns on the download badges; a type 14 list-item event turns them off.
     */
    @Override
    protected void onDownloadComplete() {
        assetPresenter.onSeekStart();
        if (localView != null) {
            localView.setDownLoadEntryViewRedVisible(true);
        }
        if (countView != null) {
            countView.setDownloadRedHot(true);
        }
    }

    protected void reloadAssetData() {
        this.assetPresenter.onSeekStart();
    }

    /**
     * initViews creates exactly one of localView or countView according to localMode, so exactly
     * one of these branches runs.
     */
    public void updateAssetCount(int num_total) {
        if (localView != null) {
            localView.setMineAssetCount(num_total);
        }
        if (countView != null) {
            countView.setPurchasedCount(num_total);
        }
    }

    @Override
    public void setPosition(int position) {
        if (localView != null) {
            localView.setDownLoadCount(position);
        }
        if (countView != null) {
            countView.setDownloadCount(position);
        }
    }

    /**
     * The presenter's range callback is where the pages are built. Example: start 0, end 3 and a
     * logged-in user gives currentTab 1, overriding the saved tab. The page for tab 0 is already
     * current from the adapter, so only another tab needs setCurrentPage, which runs without
     * animation. With the red-dot config left at its default of 1, program prompts are reloaded.
     */
    @Override
    public void setRange(int start, int end) {
        if (start == 0 && end != 0 && UserPrefs.hasValidUser()) {
            currentTab = 1;
        }
        setupSwipePages(this.savedBundle, currentTab);
        notifySubFragmentsTab(currentTab);
        if (scrollableLayout != null) {
            // Points the scrollable header at the chosen tab's fragment so scrolling hands over to
            // that page.
            BaseMineRadioFragment fragment = tabFragments[currentTab];
            scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
        }
        if (currentTab != 0) {
            getSwipeDelegate().setCurrentPage(currentTab, false);
        }

        //请求节目提示
        int reddot = ConfigManager.getInstance().getIntValue(AppConstants.MINE_PROGRAM_RED_DOT, 1);
        if (reddot == 1) {  // 内部开关
            pageController.reloadPrograms();
        }
        if (currentTab == 0) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.TAB_SWITCH_CLICK)
                    .setSvar1("最近播放")
                    .setSvar2(ProgramTabPaths.getTabTitle()));
        }
        if (UserPrefs.hasValidUser()) {
            assetPresenter.onTick();
        }
        refreshTabTitles();
    }

    @Override
    public void setMax(int max) {
        refreshTabTitles();
    }

    /**
     * Example: 5 sets the second title to the subscription title followed by "/5".
     */
    @Override
    public void setSecondary(int secondary) {
        tabCounts[1] = secondary;
        refreshTabTitles();
    }

    /**
     * Only the local view shows the listen-update count; the count view has no such field.
     */
    @Override
    public void setMarker(int marker) {
        if (localView != null) {
            localView.setListenUpdateCount(marker);
        }
    }


    /**
     * Skipped while no swipe delegate exists; otherwise both titles are rebuilt from tabCounts.
     */
    private void refreshTabTitles() {
        if (this.getSwipeDelegate() != null) {
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < 2; ++i) {
                titles.add(buildTabTitle(i, tabCounts[i]));
            }

            int size = titles.size();

            for (int i = 0; i < size; ++i) {
                getSwipeDelegate().getTabView().setTabTitle(i, titles.get(i));
            }
        }
    }

    /**
     * Example: count 0 returns the plain title, and count 3 returns the title followed by "/3".
     */
    private String buildTabTitle(int index, int count) {
        if (count <= 0) {
            return this.tabTitles[index];
        }
        StringBuilder sb = new StringBuilder();
        sb.append(tabTitles[index]);
        sb.append("/");
        sb.append(count);
        return sb.toString();
    }

    public void refreshAssetList() {
        assetPresenter.onTick();
    }

    /**
     * Runs only once the first-start flag is set and a view exists, and then only once. It uses
     * the delegate's current cached asset if there is one; otherwise it asks the delegate to load
     * it.
     */
    private void dispatchFirstStartInit() {
        if (!this.isFragmentFirstStartInvoked() || this.getView() == null) {
            return;
        }
        if (!initialized) {
            initialized = true;
            this.refreshForLogin(false);
            CachedAsset cachedAsset = AssetEntranceDelegate.getInstance().getCurrentAsset();
            if (cachedAsset != null) {
                onEventMainThread(cachedAsset);
            } else {
                AssetEntranceDelegate.getInstance().loadCachedAsset();
            }
        }

    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Any failure in data collection is swallowed so tab selection still happens.
            DataCollector.getInstance().track((Object) this);
        } catch (Throwable t) {

        }
        selectTab(position);
    }

    /**
     * The position indexes tabFragments, so it must be 0 or 1. Tab 1 shows the manage toggle and
     * refreshes programs only when arriving from another tab. The position is saved as "last_tab",
     * which onActivityCreated reads back.
     */
    public void selectTab(int position) {
        if (position == 0) {
            toggleMenu.setVisibility(View.INVISIBLE);
        } else {
            toggleMenu.setVisibility(View.VISIBLE);
            if (currentTab != 1) {
                pageController.refreshPrograms();
            }
        }
        SettingPreferences.getInstance().writeInt("last_tab", position);
        currentTab = position;
        if (scrollableLayout != null) {
            BaseMineRadioFragment fragment = tabFragments[position];
            scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
        }
        notifySubFragmentsTab(position);
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceKeys.TAB_SWITCH_CLICK)
                .setSvar1(position == 0 ? "最近播放" : "最近订阅")
                .setSvar2(ProgramTabPaths.getTabTitle()));
    }

    /**
     * Every built child is told which fragment is now selected, so each can tell whether it is the
     * active page.
     */
    private void notifySubFragmentsTab(int position) {
        for (BaseMineRadioFragment fragment : tabFragments) {
            if (fragment != null) {
                fragment.setSelected(tabFragments[position]);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The toggle menu is the only view given this listener, so every click means "manage".
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().track(v);
        } catch (Throwable t) {
        }
        onManageClick(v);
    }

    @Override
    public void onPageReselected(int position) {
    }

    /**
     * A logged-in user without a network gets no response; a logged-in user with one opens the
     * program manager; a logged-out user is sent to a Flutter route.
     */
    public void onManageClick(View v) {
        if (UserPrefs.hasValidUser()) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                return;
            }
            startFragment(MyProgramMgrFragment.class, null);
            return;
        }
        NavigationUtils.startFlutterRoute(this, "其他");
    }

    /**
     * With the red-dot config at 0, tab 1 is always selected with false. Otherwise, while the
     * fragment is alive, it passes false when tab 1 is current and the reported visibility when
     * another tab is current.
     */
    @Override
    public void onRedDotChanged(boolean visible) {
        //判断是否有新节目
        int reddot = ConfigManager.getInstance().getIntValue(AppConstants.MINE_PROGRAM_RED_DOT, 1);
        if (reddot == 0) {  // 内部开关
            getSwipeDelegate().getTabView().selectTab(1, false);
        } else {
            if (this.isAlive()) {
                if (currentTab == 1) {
                    getSwipeDelegate().getTabView().selectTab(1, false);
                } else {
                    getSwipeDelegate().getTabView().selectTab(1, visible);
                }
            }
        }
    }

}
