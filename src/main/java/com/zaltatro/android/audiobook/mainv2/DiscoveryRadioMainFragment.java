/*
 * Shows a swipeable set of audio and radio tab pages whose tab list comes from a presenter. In
 * onActivityCreated the fragment sets up its delegates and title bar, registers on the EventBus,
 * creates both presenters and, if the network check passes, asks the tab presenter to load tabs.
 * The presenter answers through showRadioTab or updateRadioTab. These fill four parallel lists
 * (ids, classes, tags, titles) through addTab, size tabFragments to match, create or restore the
 * child fragments and configure the pager. Page and tab events keep currentIndex, the tab strip
 * and the children in step, and lifecycle and skin changes are forwarded to every child.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.adstat.bi.AdStayEntity;
import com.zaltatro.android.ads.adstat.bi.AdStayTracker;
import com.zaltatro.android.aiRead.AIReadMainFragment;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.audiobook.CountHolder;
import com.zaltatro.android.audiobook.ProgramNavFragment;
import com.zaltatro.android.audiobook.contract.LoadingContract;
import com.zaltatro.android.audiobook.contract.RadioTabContract;
import com.zaltatro.android.audiobook.category.RadioTabPresenter;
import com.zaltatro.android.audiobook.category.SearchHintPresenter;
import com.zaltatro.android.audiobook.event.AudioBookGuideEvent;
import com.zaltatro.android.audiobook.entity.RadioTabMainEntity;
import com.zaltatro.android.audiobook.helper.AudioBookDialogGuard;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.mainv2.abs.ParentTabCallback;
import com.zaltatro.android.audiobook.mainv2.abs.TabChangeListener;
import com.zaltatro.android.audiobook.mainv2.widget.KGradioSwipeTabViewScrollContainer;
import com.zaltatro.android.audiobook.mainv2.widget.RadioMSwipeTabView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@com.zaltatro.common.base.FragmentId(value = 283632443)
public class DiscoveryRadioMainFragment extends DelegateFragment implements XTingMainFragment.TabSelectionListener, LoadingContract.LoadingView, RadioTabContract.RadioTabView, ParentTabCallback, DelegateHelper.DelegateListener, SkinAware {
    /**
     * Public static flag; nothing in this class reads or writes it.
     */
    public static int sDefaultFlag = 1;
    /**
     * Set by addTab whenever a tab with id 4 is added, so it holds the server-supplied name of
     * that tab.
     */
    public static String sFreeTabTitle = "";
    /**
     * Chooses the layout in onCreateView, the title bar setup in onActivityCreated and the test
     * used by isTabSelected; set it through setMainTab before the view is created.
     */
    private boolean isMainTab = true;
    /**
     * Position of the selected page; getTabIndex seeds it, onPageSelected updates it, and
     * dispatchPageChange compares against it.
     */
    public int currentIndex = 0;           //ViewPager页面角标，

    /**
     * tabTags, tabFragments, tabFragmentClasses, tabTitles and tabIds are parallel: entry i of
     * each describes page i, and addTab appends to the lists together so that they stay aligned.
     */
    private List<String> tabTags = new ArrayList<>();                           //ViewPager页面的tag标记
    /**
     * Starts empty so that showFallbackTab can tell that no tabs have been built yet; showRadioTab
     * reallocates it to the size of tabFragmentClasses.
     */
    private DelegateFragment[] tabFragments = new DelegateFragment[0];                   //ViewPager页面的fragment
    private ArrayList<Class> tabFragmentClasses = new ArrayList<>();  //Fragment类信息
    private ArrayList<String> tabTitles = new ArrayList<>();  //标题
    private List<Integer> tabIds = new ArrayList<>();

    RadioMSwipeTabView tabView;
    KGradioSwipeTabViewScrollContainer scrollContainer;
    /**
     * Holds the savedInstanceState from onActivityCreated; setupFragments uses it to decide
     * whether to look up existing children by tag before creating new ones.
     */
    private Bundle savedArguments;
    /**
     * Tag of the tab to open first, from the "current_id" argument; it stays null when there are
     * no arguments, and getTabIndex then returns 0.
     */
    private String currentTabId;

    /**
     * Set by a CountHolder event with count 1 and cleared by showFallbackTab; nothing else in this
     * class reads it.
     */
    private boolean needRefresh = false;

    private LoadingContract.LoadingPresenter dataPresenter;
    private RadioTabContract.RadioTabPresenter tabPresenter;

    private View loadingView;
    private View contentView;//标签容器和内容View
    private KGLoadFailureCommonView1 failureView; // 加载失败view
    private View emptyView;          // 空视图
    private View tabContainer;
    private long loadStartTime;

    public void setMainTab(boolean maintab) {
        this.isMainTab = maintab;
    }

    /**
     * Reports the refresh and clears the custom identifier argument. It reloads the tabs only when
     * the tab presenter reports the radio as selected; if the network check then fails, it shows
     * the retry view, sets the radio entity state to 2 and stops. tabPresenter must already exist,
     * so call this only after onActivityCreated.
     */
    public void refreshData() {
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceEvent.DISCOVERY_RADIO_REFRESH).setFo(getSourcePath()));

        if (getArguments() != null) {
            getArguments().putString("key_custom_identifier", "");
        }

        if (tabPresenter.isRadioSelected()) {

            if (checkNetwork(true)) {
                startLoad();
            } else {
                onResume2();
                tabPresenter.getRadioEntity().setState(2);
                return;
            }
        }

        // 有网络
        if (DisplayUtils.isNetworkConnected(getContext())) {
            if (dataPresenter != null) {
                dataPresenter.hide();
            }
        }
    }

    /**
     * With tabId 99 the AI mini bar is shown if the parent XTingMainFragment has one. Any other id
     * switches it according to whether a playing bar exists. The tab id is then passed to every
     * built child that implements TabChangeListener.
     */
    public void dispatchMainStatus(int tabId) {
        if (tabId == 99) {
            if (getParentFragment() instanceof XTingMainFragment) {
                if (((XTingMainFragment) getParentFragment()).hasAIMiniBar()) {
                    getDelegate().showAIMiniBar();
                }
            }
        } else {
            getDelegate().switchAiMiniBar(getDelegate().hasPlayingBar(), false, false);
        }

        DelegateFragment delegateFragment = null;
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] == null) {
                continue;
            }
            delegateFragment = tabFragments[i];
            if (delegateFragment instanceof TabChangeListener) {
                TabChangeListener listener = (TabChangeListener) delegateFragment;
                listener.onMainTabChanged(tabId);
            }
        }
    }

    /**
     * Does nothing when position equals currentIndex or lies outside the tab list. Otherwise every
     * TabChangeListener child receives the fragment at that position, including the fragment
     * itself.
     */
    private void dispatchPageChange(int position) {
        if (currentIndex == position) {
            return;
        }
        DelegateFragment delegateFragment = null;
        if (position > -1 && position < tabTitles.size()) {

        } else {
            return;
        }
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] == null) {
                continue;
            }
            delegateFragment = tabFragments[i];


            if (delegateFragment instanceof TabChangeListener) {
                TabChangeListener listener = (TabChangeListener) delegateFragment;
                listener.onParentSelected(tabFragments[position]);
            }
        }
    }

    @Override
    public DelegateFragment getCurrentFragment() {
        // Checks the range against tabTitles, which has the same length as tabFragments once
        // showRadioTab has run; the slot can still be null if its creation failed.
        if (currentIndex > -1 && currentIndex < tabTitles.size()) {
            return tabFragments[currentIndex];
        }
        return null;
    }

    @Override
    public boolean isTabSelected() {
        // As a main tab, the page counts as selected only when it is the top fragment. When
        // embedded, the top fragment must be a MainFragmentContainer on tab 99 whose
        // XTingMainFragment is at position 2. Every other case returns false.
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        if (isMainTab) {
            if (fragment != this) {
                return false;
            }
            return true;
        } else {
            if (fragment != null
                    && (fragment instanceof MainFragmentContainer)) {
                MainFragmentContainer container = ((MainFragmentContainer) fragment);
                if (container.getTabId() == 99) {
                    XTingMainFragment mainTingFragment = ((XTingMainFragment) container
                            .getMainTingFragment());
                    if (mainTingFragment != null
                            && mainTingFragment.getCurrentPosition() == 2) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The main-tab and embedded modes inflate different layouts; initViews expects the same
        // view ids in both.
        if (isMainTab) {
            return inflater.inflate(R.layout.b67, container, false);
        } else {
            return inflater.inflate(R.layout.b65, container, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentTabId = getArguments().getString("current_id", "radio_main_all");
        }

        // An AdStayEntity passed in the arguments starts a stay tracker only if
        // AdStayEntity.isValid accepts it; onDestroyView stops the tracker.
        if (getArguments() != null && getArguments().getParcelable(AdStayTracker.EXTRA_KEY) != null) {
            AdStayEntity adStayEntity = (AdStayEntity) getArguments().getParcelable(AdStayTracker.EXTRA_KEY);
            if (AdStayEntity.isValid(adStayEntity)) {
                adStayPresenter = AdStayTracker.of(adStayEntity);
                adStayPresenter.start();
            }
        }
    }

    private AdStayTracker adStayPresenter;


    /**
     * Maps a tab tag to its page index and falls back to 0 for an empty, unknown or null tag. For
     * example, with tags [radio_main_all, radio_main_vip], "radio_main_vip" gives 1 and
     * "radio_main_ai" gives 0.
     */
    private int getTabIndex(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return 0;
        }
        if (tabTags != null && tabTags.size() > 0) {
            if (tabTags.contains(tabId)) {
                return tabTags.indexOf(tabId);
            }
        }
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before bindListeners, because bindListeners uses failureView and
        // loadingView, which initViews looks up.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
    }

    private void initViews() {
        loadingView = $(R.id.izu);
        scrollContainer = (KGradioSwipeTabViewScrollContainer) $(R.id.emy);
        tabContainer = $(R.id.hhr);
        tabView = (RadioMSwipeTabView) $(R.id.dt6);
        contentView = $(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) $(R.id.d5n);
        emptyView = $(R.id.hhq);
    }

    private void bindListeners() {
        // A tap anywhere on the failure view reruns loadData; tracking errors are swallowed so
        // that they cannot block the retry.
        failureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().track(v);
                } catch (java.lang.Throwable e) {
                }
                retry(v);
            }

            /**
             * 失败视图点击任何地方都能重试
             */
            public void retry(View v) {
                loadData();
            }
        });
        // Taps on the loading view open the history program list; throttleFirst with 500 ms
        // ignores repeated taps that arrive within half a second of the first.
        RxViewUtil.clicks(loadingView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                openHistoryProgram((Void) aVoid);
            }

            public void openHistoryProgram(Void v) {
                AudioBookNavigator.openHistoryProgram(DiscoveryRadioMainFragment.this);
            }
        });
    }

    /**
     * Reloads only when checkNetwork passes; otherwise it shows the retry view, unlike
     * refreshData, which also sets the entity state.
     */
    private void loadData() {
        if (checkNetwork(true)) {
            startLoad();
        } else {
            onResume2();
        }
    }

    /**
     * Called by EventBus on the main thread, by its method-name convention, once this fragment is
     * registered in onActivityCreated. Only a non-null holder with count 1 triggers a reload.
     */
    public void onEventMainThread(CountHolder countHolder) {
        if (countHolder != null && countHolder.getCount() == 1) {
            if (DebugLog.DEBUG) {
                DebugLog.d("DiscoveryRadioMainFragment", "==ProgramRequestEvent===");
            }
            needRefresh = true;
            loadData();
        }
    }


    /**
     * With no network the toast is always shown, but false is returned only when showToast is
     * true; otherwise the EnvManager.isOnline check decides. When that check fails, the network
     * settings open only if showToast is true, and the result is false either way. Example:
     * showToast false, no network, but isOnline true gives a toast and the result true.
     */
    public boolean checkNetwork(boolean showToast) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.c2a);
            if (showToast) {
                return false;
            }
        }

        if (!EnvManager.isOnline()) {
            if (showToast) {
                DisplayUtils.openNetworkSettings(getContext());
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe and title delegates must be enabled before initDelegates and before any
        // getTitleDelegate or getSwipeDelegate call below.
        enableSwipeDelegate(this);
        enableTitleDelegate();
        // Saved for the asynchronous showRadioTab and showFallbackTab callbacks, which restore
        // children from it.
        this.savedArguments = savedInstanceState;
        initDelegates();
        // 自定义标题栏的初始化
        if (isMainTab) {
            // 设置标题
            getTitleDelegate().setTitle((CharSequence) getContext().getString(com.zaltatro.common.R.string.radio_title));

            // 设置标题栏的搜索事件
            getTitleDelegate().setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
                @Override
                public void onSearchClick(View view) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceEvent.RADIO_SEARCH_CLICK).setSvar1("搜索"));
                    CategoryNavigator.openProgramSearch(DiscoveryRadioMainFragment.this);
                }
            });

            getTitleDelegate().setBackClickListener(new TitleDelegate.OnBackClickListener() {
                @Override
                public void onBackClick(View view) {
                    if (AudioBookDialogGuard.shouldShowGuide()) {
                        AudioBookGuideEvent audiobookEvent = new AudioBookGuideEvent();
                        EventBus.getDefault().post(audiobookEvent);
                    }
                    finish();
                }
            });
        } else {
            if (getSwipeDelegate() != null) {
                getSwipeDelegate().setSwipeEnabled(true);
            }
        }

        // Any exception from registration is ignored, so a failed registration leaves the fragment
        // without CountHolder events.
        try {
            EventBus.getDefault().register(this);
        } catch (java.lang.Exception e) {
        }


        // Both presenters are created here, so refreshData, isRequestPending and onDestroyView
        // rely on onActivityCreated having run.
        tabPresenter = new RadioTabPresenter(this);
        dataPresenter = new SearchHintPresenter(this);
        if (checkNetwork(true)) {
            loadStartTime = System.currentTimeMillis();
            startLoad();
        } else {
            // When offline, the retry view is shown and the method returns before updateSkin, so
            // the skin is applied only on the online path.
            onResume2();
            tabPresenter.getRadioEntity().setState(2);
            return;
        }

        updateSkin();
    }

    private LoadInfo loadingHelper = null;

    /**
     * A new LoadInfo bound to the failure view is built for every load; the loading-state methods
     * below use this latest one.
     */
    private void startLoad() {
        loadingHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
        tabPresenter.onRadioRefresh();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops CountHolder events from starting loads while the presenters
        // are being released.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        tabPresenter.release();
        dataPresenter.show();
        if (adStayPresenter != null) {
            adStayPresenter.stop();
        }
    }

    /**
     * For each slot, it looks up an existing child by tag when restoring state; otherwise it
     * creates one through the class's no-argument constructor. A new child gets a copy of this
     * fragment's arguments plus index_in_parent and isAudioMode=true, then onFragmentFirstStart.
     * The loop stops early if there are fewer classes than slots. A slot that throws is logged and
     * not added to the adapter.
     */
    private void setupFragments(Bundle savedInstanceState) {
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < tabFragments.length; i++) {
            try {
                if (savedInstanceState != null) {
                    tabFragments[i] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabTags.get(i));
                }

                if (tabFragments[i] == null) {
                    if (tabFragmentClasses.size() > i) {
                        tabFragments[i] = (DelegateFragment) tabFragmentClasses.get(i).newInstance();
                    } else {
                        break;
                    }
                    Bundle data = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
                    data.putInt("index_in_parent", i);
                    data.putBoolean("isAudioMode", true);
                    tabFragments[i].setArguments(data);
                    tabFragments[i].onFragmentFirstStart();
                    if (isFromXTingMainFragment()) {
                        tabFragments[i].setFromXTingMainFragment();
                    }

                }
                adapter.addPage(tabFragments[i], tabTitles.get(i), tabTags.get(i));
            } catch (java.lang.InstantiationException e) {
                DebugLog.e(e);
            } catch (IllegalAccessException e) {
                DebugLog.e(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getSwipeDelegate().setPagerReady(true);
        getSwipeDelegate().setPageAdapter(adapter);
    }

    private void setupSwipeView() {
        // The offscreen limit equals the tab count, so every page stays alive once it has been
        // created.
        getSwipeDelegate().getPager().setOffscreenPageLimit(tabFragmentClasses.size());
        // A swipe past the first or last page is passed to the parent fragment, but only if the
        // parent implements ParentPageCallback.
        getSwipeDelegate().getPager().setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
            @Override
            public void onSwipeEdge() {
                Fragment fragment = getParentFragment();
                if (fragment instanceof SwipeViewPage.ParentPageCallback)
                    ((SwipeViewPage.ParentPageCallback) fragment).onSwipeEdge();
            }
        });
        // 关闭页面切换动画
        getSwipeDelegate().setCurrentPosition(currentIndex, false);
        // Runs after setCurrentPosition, so the pager opens on currentIndex without an animation
        // and then refreshes its pages.
        getSwipeDelegate().getPager().notifyDataSetChanged();
    }

    /**
     * Moves the tab strip and pager to the index and stores it in preferences. The strip is
     * scrolled in a posted Runnable, after the pending layout. The title is reported only for an
     * index in range, and the children are then notified through dispatchPageChange.
     */
    public void onTabSelected(final int index) {
        getSwipeDelegate().getSwipeTabs().setSelectedPosition(index);
        getSwipeDelegate().getSwipeTabs().setCurrentTab(index);
        PreferenceManager2.getInstance().setTabIndex(index);
        tabView.setCurrentItem(index);
        scrollContainer.post(new Runnable() {

            @Override
            public void run() {
                scrollContainer.scrollToTab(tabView, index, 0, true);
            }
        });
        if (index > -1 && index < tabTitles.size()) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.RADIO_TAB_SELECT).setIvar1(tabTitles.get(index)));
        }
        if (getSwipeDelegate() != null && getSwipeDelegate().getPager() != null) {
            getSwipeDelegate().getPager().refresh();

        }

        dispatchPageChange(index);
        if (DebugLog.DEBUG) {
            DebugLog.i("gehu.DiscoveryRadioMainFragment", "onPageSelected");
        }


    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               int positionOffsetPixels) {

        // Posting lets the tab strip follow the drag after layout; positionOffset is the fraction
        // between position and the next page.
        scrollContainer.post(new Runnable() {

            @Override
            public void run() {
                scrollContainer.scrollToTab(tabView, position, positionOffset, true);
            }
        });
    }

    @Override
    public void onPageSelected(final int position) {

        //角标不合法，返回
        if (position < 0 || position >= tabFragments.length) {
            return;
        }
        //已经在当前界面，返回
        if (position == currentIndex) {
            return;
        }
        currentIndex = position;

        if (DebugLog.DEBUG) {
            DebugLog.i("gehu.DiscoveryRadioMainFragment", "onPageSelectedAfterAnimation");
        }
    }

    @Override
    public void showRadioTab(final RadioTabMainEntity entity) {

        if (DebugLog.DEBUG) {
            DebugLog.d("TAG", "====cost time===>" + (System.currentTimeMillis() - loadStartTime));
        }
        if (entity == null || !entity.isValid()) {
            showFallbackTab();
        } else {
            if (entity.getData() == null || entity.getData().size() <= 0) {
                return;
            }
            tabFragmentClasses.clear();
            tabTags.clear();
            tabTitles.clear();
            tabIds.clear();
            List<RadioTabMainEntity.DataBean> list = entity.getData();
            addTab(0, "精选");
            for (RadioTabMainEntity.DataBean dataBean : list) {
                addTab(dataBean.getId(), dataBean.getName());
            }

            // Sized from tabFragmentClasses rather than from the data, so entries that addTab
            // skips leave no empty slots.
            tabFragments = new DelegateFragment[tabFragmentClasses.size()];


            // The strip must receive tabIds and currentIndex must be resolved before
            // setupFragments and setupSwipeView use them.
            tabContainer.setVisibility(View.VISIBLE);
            tabView.setIdsList(tabIds);
            currentIndex = getTabIndex(currentTabId);
            setupFragments(savedArguments);
            setupSwipeView();
        }
    }

    /**
     * Each known id from 0 to 4 appends one matching entry to all four lists; any other id appends
     * nothing, which keeps the lists aligned. Adding the same id twice adds a duplicate tag, and
     * getTabIndex then finds only the first.
     */
    private void addTab(int id, String name) {
        switch (id) {
            case 0:
                tabIds.add(0);
                tabFragmentClasses.add(ProgramNavFragment.class);
                tabTags.add("radio_main_all");
                tabTitles.add(name);
                break;
            case 4:
                tabIds.add(4);
                tabFragmentClasses.add(DisRadioFreeVipFragment.class);
                tabTags.add("radio_main_free");
                tabTitles.add(name);
                DiscoveryRadioMainFragment.sFreeTabTitle = name;
                break;
            case 1:
                tabIds.add(1);
                tabFragmentClasses.add(DisRadioVipFragment.class);
                tabTags.add("radio_main_vip");
                tabTitles.add(name);
                break;
            case 2:
                tabIds.add(2);
                tabFragmentClasses.add(RadioListNewFragment.class);
                tabTags.add("radio_main_radio");
                tabTitles.add(name);
                break;
            case 3:
                tabIds.add(3);
                tabFragmentClasses.add(AIReadMainFragment.class);
                tabTags.add("radio_main_ai");
                tabTitles.add(name);
                break;
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].onFragmentPause();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].onFragmentResume();
            }
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Only children for which isAlive is true are refreshed, and each known page type is sent
        // its own skin method; other types are skipped.
        if (tabFragments != null && tabFragments.length > 0) {
            for (DelegateFragment frag : tabFragments) {
                if (frag != null && frag.isAlive()) {
                    if (frag instanceof AIReadMainFragment) {
                        ((AIReadMainFragment) frag).refreshSkin();
                    }
                    if (frag instanceof DisRadioFreeVipFragment) {
                        ((DisRadioFreeVipFragment) frag).releaseBanner();
                    }
                    if (frag instanceof RadioListNewFragment) {
                        ((RadioListNewFragment) frag).refreshSkin();
                    }
                    if (frag instanceof DisRadioVipFragment) {
                        ((DisRadioVipFragment) frag).reapplySkin();
                    }
                    if (frag instanceof ProgramNavFragment) {
                        ((ProgramNavFragment) frag).refreshSkin();
                    }
                }

            }

        }


    }

    @Override
    public void updateRadioTab(RadioTabMainEntity tabEntity) {
        if (DebugLog.DEBUG) {
            DebugLog.d("DiscoveryRadioMainFragment", "===onLoadTabFailed====");
        }
        showFallbackTab();
    }

    /**
     * Builds the tabs only the first time, when no tabs exist yet: one fixed tab, with the tab
     * strip hidden because there is nothing to switch between. If tabs already exist, it only
     * clears needRefresh and calls isVisibleToUser on a ProgramNavFragment in slot 0.
     */
    private void showFallbackTab() {
        if (tabFragments.length == 0) {
            tabFragments = new DelegateFragment[1];
            tabFragmentClasses.clear();
            tabTitles.clear();
            tabIds.clear();
            addTab(0, "精选");
            tabContainer.setVisibility(View.GONE);
            currentIndex = getTabIndex(currentTabId);
            setupFragments(savedArguments);
            setupSwipeView();
        } else {
            if (tabFragments[0] != null &&
                    tabFragments[0] instanceof ProgramNavFragment) {
                needRefresh = false;
                ((ProgramNavFragment) tabFragments[0]).isVisibleToUser();
            }
        }
    }


    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    /**
     * Loading state: content hidden and the loading (empty) view shown; the load info is marked done.
     */
    @Override
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadingHelper, failureView);
        emptyView.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadingHelper);
    }

    @Override
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadingHelper, failureView);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResume2() {
        contentView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(loadingHelper, failureView);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void updateSkin() {
        onSkinAllChanged();
    }

    @Override
    public void onTabReselected(int position) {
        try {
            DataCollector.getInstance().track(this);
        } catch (java.lang.Throwable e) {
        }
        onTabSelected(position);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabSelectedChanged(boolean isFragmentVisible) {
        if (getSwipeDelegate() != null && getSwipeDelegate().getPager() != null && !isFragmentVisible) {
            getSwipeDelegate().getPager().notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasAIMiniBar() {
        return true;
    }

    /**
     * Delegates to the tab presenter, so it must not be called before onActivityCreated has
     * created it.
     */
    public boolean isRequestPending() {
        return tabPresenter.isRadioSelected();
    }
}
