package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.minelist.MineMiniAppAdapter;
import com.zaltatro.android.app.minelist.widget.HorizontalRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.loader.NetMusicCallback;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.netmusic.search.cache.SearchIdCache;
import com.zaltatro.android.netmusic.search.callback.SearchPageListener;
import com.zaltatro.android.netmusic.search.contract.SearchPageHost;
import com.zaltatro.android.netmusic.search.contract.SearchStateListener;
import com.zaltatro.android.netmusic.search.contract.SearchTabHost;
import com.zaltatro.android.netmusic.search.exposure.RecommendController;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.presenter.SearchProgramPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.result.SearchResultListener;
import com.zaltatro.common.app.monitor.PageTracer;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.worker.Instruction;
import com.zaltatro.common.worker.InstructionHandler;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.event.PageEventListener;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.kpi.SearchKpiTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 857461132)
@FragmentConfig(background = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        SearchPageListener, SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.SearchViewListener,
        SearchResultListener, SearchMainView, SearchPageHost, SearchTabHost, SearchStateListener, PageChangeListener,
        ViewPager.PageScrollListener, SwipeViewPage.OnSwipeListener {

    private final String fragmentTag = String.valueOf(hashCode());
    protected int searchMode;
    public static boolean isVisibleToUser;
    public boolean hasSearched;
    private boolean hasSavedState, fromShortcut, fromAlbum, fromProgram, fromProgramAtStart,
            customHintEnabled;
    public boolean fromLocal;
    private boolean fromLocalOpenSongItem, isLoading;
    private boolean fromLyric;
    private boolean audiobookModeFlag;
    private SearchHotRecommenView hotRecommendView;

    private TextView titleView;
    protected KGAutoCompleteTextView searchInput;
    private ImageButton backButton, clearButton;
    private SwipeTabView tabView;
    private SkinDownLinearLayout downLayout;
    private LinearLayout containerLayout;

    /**
     * search key word embedded in the intent
     */
    private String searchKeyword;
    public String searchText;
    public String pendingKeyword;
    private String searchHint = "";
    public int searchType;
    protected boolean searchStarted;

    public boolean enabledFlag = true;

    /**
     * 进入页面时指定的tab
     */
    private int lastTabIndex = -1;

    private boolean initialized;
    private View mainContentView, emptyView2, classView, audioBookTabView, constView;

    public boolean isFirstLoad = false;

    public boolean isCacheLoaded = false;
    private boolean hasPerformedSearch = false;
    protected boolean hasTabChanged = false;
    private boolean isFromSearchMain = false;
    private com.zaltatro.common.swipeTab.SwipeScrollTabView scrollTabView2;
    protected View contentRoot1;

    protected SparseIntArray tabIndexMap;
    private ViewGroup headerContainer;

    protected AbstractSearchResultPage[] tabFragments;// 搜索结果页集合

    private DelegateFragment parentFragment;
    private Handler searchHandler;
    private FragmentHandler fragmentHandler;
    private SearchMessageHandler delayedHandler;
    private SearchWebViewPresenter webViewPresenter;
    private SearchInstructionHandler instructionHandler;

    protected int currentPage = -1;

    private SearchProgramPresenter dataPresenter;

    private boolean isHistoryLoaded = false;

    /**
     * tab标题的字符串资源
     */
    private ArrayList<Integer> selectedIndexes = null;

    private SearchRecommendPresenter searchPresenter;

    private RecommendController recommendController;
    public String currentQuery;
    private PageEventListener pageEventListener;
    private SearchHeaderSkinController hintLoader;
    private boolean isAllTabEnabled = true; // all使能
    private boolean isMiniAppEnabled = false; // mini app使能

    /**
     * Keeps only a weak reference so a queued instruction never holds the fragment in memory; a
     * collected fragment makes the instruction a no-op.
     */
    private static class SearchInstructionHandler extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String src, SearchMainFragment fragment) {
            super(src);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(Instruction msg) {
            super.handleInstruction(msg);
            SearchMainFragment fragment = this.fragmentRef.get();
            if (fragment == null)
                return;
            // Instruction 2 is the one sent from onActivityCreated. It skips loading
            // recommendations when a custom hint or audiobook mode is active, so those hints are
            // not replaced.
            if (msg.what == 2) {
                if (fragment.isCustomHint())
                    return;
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.searchPresenter.loadRecommend();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Inner, non-static handler, so it holds the enclosing fragment for as long as a message is
     * queued.
     */
    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 posts 1 and then 2 to the main handler, in that order, on the same queue.
            if (msg.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id cache is reset before it is re-enabled, so ids from an earlier search page do not
        // carry into this one.
        SearchIdCache.getInstance().reset();
        SearchIdCache.getInstance().setEnabled(true);
        hintLoader = new SearchHeaderSkinController();
        // Must run before initTabs, which sizes the tab array and offsets from this flag.
        isAllTabEnabled = isUseNewTabs();

        fromLocalOpenSongItem = getArguments().getBoolean("from_local_open_song_item", false);

        // 从fofo进来
        isLoading = getArguments().getBoolean("from_fofo_search", false);

        fromAlbum = getArguments().getBoolean("isFromToAlbum", false);

        fromProgram = getArguments().getBoolean("isFromToProgram", false);

        // Keeps the value passed in at creation, so it survives later changes to fromProgram.
        fromProgramAtStart = fromProgram;

        customHintEnabled = getArguments().getBoolean("isFromMV", false);

        fromLyric = getArguments().getBoolean("isFromLyric", false);

        // -1 means no tab was requested by the caller.
        lastTabIndex = getArguments().getInt("search_tab", -1);

        fromShortcut = getArguments().getBoolean("isFromShortcut", false);

        fromLocal = getArguments().getBoolean("is_from_local", false);

        audiobookModeFlag = getArguments().getBoolean("isFromKuPass", false);
        initTabs();

        hasSavedState = savedInstanceState != null;
        parentFragment = this;
        initSearchComponents();
        NetMusicLoader.register(getClass().getName(), new NetMusicCallback());

        isMiniAppEnabled = ConfigManager.getInstance().getInt(AppConstants.SEARCH_MINI_APP_SWITCH, 0) == 1
                && MineMiniAppUtils.getInstance().canSearchShow();
    }

    /**
     * Builds three parallel structures. tabFragments holds pages in display order, selectedIndexes
     * holds their title resources in the same order, and tabIndexMap maps a fixed category key (0
     * all, 1 song, 2 mv, 3 album, 4 playlist, 5 program, 6 ksong, 7 singer, 8 user, 9 lyric) to a
     * display position.
     */
    private void initTabs() {
        tabIndexMap = new SparseIntArray();
        selectedIndexes = new ArrayList<Integer>();
        String[] categoryArray = ConfigManager.getInstance().getStringArray(AppConstants.SEARCH_TAB_ORDER);

        // 通过config控制顺序
        if (categoryArray == null) {
            categoryArray = new String[]{
                    "mv", "album", "playlist", "program", "ksong", "singer", "user", "lyric"
            };
        }

        // The fixed titles are added here, before collectTabNames appends the configured ones, so
        // title order matches page order.
        if (isAllTabEnabled) {
            tabFragments = new AbstractSearchResultPage[categoryArray.length + 2];
            tabIndexMap.put(0, 0);
            tabIndexMap.put(1, 1);
            selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_all);
            selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_song);
        } else {
            tabFragments = new AbstractSearchResultPage[categoryArray.length + 1];
            tabIndexMap.put(1, 0);
            selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_song);
        }

        // Only recognised names are returned, so unknown config entries get neither a title nor a
        // page slot.
        ArrayList<String> lstCate = collectTabNames(categoryArray);

        // The final array size comes from the recognised names, not the raw config length. For
        // config {"mv","album","foo"} with the all tab enabled, the array has 2 + 2 = 4 slots: all
        // 0, song 1, mv 2, album 3.
        if (isAllTabEnabled) {
            tabFragments = new AbstractSearchResultPage[lstCate.size() + 2];
            tabFragments[0] = new SearchAllTab(this, tabCallback);
            tabFragments[1] = new SearchSongTabFragment(this, tabCallback);
        } else {
            tabFragments = new AbstractSearchResultPage[lstCate.size() + 1];
            tabFragments[0] = new SearchSongTabFragment(this, tabCallback);
        }

        //根据配置的分类创建对应的tab页
        createTabFragments(lstCate);
    }

    /**
     * 创建tab辅助
     */
    private void createTabFragments(ArrayList<String> lstCate) {
        int offset = 0;
        if (isAllTabEnabled) {
            offset = 2; // 此后tabFragment从2开始
        } else {
            offset = 1; // 此后tabFragment从1开始
        }
        // Every entry in lstCate matches exactly one branch, so each slot from offset on is
        // filled. A duplicated category gets two pages and two titles, but tabIndexMap keeps only
        // the later position.
        for (int i = 0; i < lstCate.size(); i++) {
            String tag = lstCate.get(i);
            if ("mv".equals(tag)) {
                tabFragments[offset + i] = new SearchMvFragment(this, tabCallback);
                tabIndexMap.put(2, offset + i);
            }
            if ("album".equals(tag)) {
                tabFragments[offset + i] = new SearchAlbumDelegate(this, tabCallback);
                tabIndexMap.put(3, offset + i);
            }
            if ("playlist".equals(tag)) {
                tabFragments[offset + i] = new com.zaltatro.android.netmusic.search.SearchSpecialFragment(this, tabCallback);
                tabIndexMap.put(4, offset + i);
            }
            if ("program".equals(tag)) {
                tabIndexMap.put(5, offset + i);
                tabFragments[offset + i] = new com.zaltatro.android.netmusic.search.ProgramSearchPage(this, tabCallback);
            }
            if ("ksong".equals(tag)) {
                tabIndexMap.put(6, offset + i);
                tabFragments[offset + i] = new com.zaltatro.android.netmusic.search.KSongSearchFragment(this, tabCallback);
            }
            if ("singer".equals(tag)) {
                tabIndexMap.put(7, offset + i);
                tabFragments[offset + i] = new SearchSingerFragment(this, tabCallback);
            }
            if ("user".equals(tag)) {
                tabIndexMap.put(8, offset + i);
                tabFragments[offset + i] = new UserSearchTab(this, tabCallback);
            }
            if ("lyric".equals(tag)) {
                tabIndexMap.put(9, offset + i);
                tabFragments[offset + i] = new SearchLyricFragment(this, tabCallback);
            }
        }
    }

    /**
     * Appends to selectedIndexes as a side effect, in config order. It must run after the fixed
     * song and all titles have been added.
     */
    private ArrayList<String> collectTabNames(String[] categoryArray) {
        ArrayList<String> lstCate = new ArrayList<>();
        boolean allTabEnabled = isAllTabEnabled;
        for (int i = 0; i < categoryArray.length; i++) {
            String tag = categoryArray[i];
            if ("mv".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_mv);
                lstCate.add("mv");
            }
            if ("album".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_album);
                lstCate.add("album");
            }
            if ("playlist".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_playlist);
                lstCate.add("playlist");
            }
            if ("program".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_program);
                lstCate.add("program");
            }
            if ("ksong".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_ksong);
                lstCate.add("ksong");
            }
            if ("singer".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_singer);
                lstCate.add("singer");
            }
            if ("user".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_user);
                lstCate.add("user");
            }
            if ("lyric".equals(tag)) {
                selectedIndexes.add(com.zaltatro.common.R.string.kg_search_tab_lyric);
                lstCate.add("lyric");
            }
        }
        return lstCate;
    }

    /**
     * Returns the live map, so callers see and share any later changes.
     */
    public SparseIntArray getTabIndexMap(){
        return tabIndexMap;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageTracer.trace("onCreateView");
        View inflatedView = inflater
                .inflate(com.zaltatro.android.remix.R.layout.cc1, container, false);
        PageTracer.trace("onCreateView");
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PageTracer.trace("onViewCreated");

        // 初始化标题条
        initSearchBar();
        // 初始化View
        initViews();

        // 注册各种事件
        initClickListeners();

        findMainViews();

        initMiniAppView();

        showFirstUseTip();

        // Runs last in onViewCreated, after the earlier steps have looked up the header and tab
        // views it passes on.
        bindHeaderSkin();
    }


    public SearchHeaderSkinController getHeaderController() {
        return hintLoader;
    }

    private void bindHeaderSkin() {
        hintLoader.setBackIcon(getTitleDelegate().getBackIcon());
        hintLoader.setSearchInput(searchInput);
        hintLoader.setClearButton(backButton);
        hintLoader.setTitleText(titleView);
        hintLoader.setVoiceButton(clearButton);
        hintLoader.setHeaderView(scrollTabView2);
        hintLoader.setTabView(tabView);
        hintLoader.setRootLayout(downLayout);
    }

    private void findMainViews() {
        mainContentView = $(com.zaltatro.android.remix.R.id.ltp);
        audioBookTabView = $(com.zaltatro.android.remix.R.id.j59);
        emptyView2 = $(com.zaltatro.android.remix.R.id.ltu);
        classView = $(com.zaltatro.android.remix.R.id.ltw);
        constView = $(com.zaltatro.android.remix.R.id.j6b);

        // The program flag takes precedence over the MV flag. Exactly one of main content,
        // recommend or class view is left visible.
        if (fromProgram) {
            applyProgramLayout();
        } else if (customHintEnabled){
            applyMvLayout();
        } else {
            applyDefaultLayout();
        }
        initTabBar();
    }

    private void applyDefaultLayout() {
        setMainContentVisible(true);
        setRecommendVisible(false);
        setClassVisible(false);
    }

    private void applyProgramLayout() {
        setMainContentVisible(false);
        setClassVisible(false);
        setRecommendVisible(true);
    }
    private void applyMvLayout() {
        setMainContentVisible(false);
        setClassVisible(true);
        setRecommendVisible(false);
    }

    private void setClassVisible(boolean visible) {
        classView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private TextView miniAppTitle;
    private HorizontalRecyclerView miniAppList;
    private MineMiniAppAdapter minelistHelper;
    private MineMiniAppManager miniAppManager;

    private void setMainContentVisible(boolean visible) {
        mainContentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showFirstUseTip() {
        // The flag is stored before the tip is shown, so the tip appears only once even if the
        // page closes without the close button being tapped.
        if (!PreferenceManager2.getInstance().isSearchTipShown()) {
            PreferenceManager2.getInstance().setSearchTipShown(true);
            final View tipView = this.findViewById(com.zaltatro.android.remix.R.id.j61);
            tipView.setVisibility(View.VISIBLE);
            View btnClose = tipView.findViewById(com.zaltatro.android.remix.R.id.ki6);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure in click tracking must not stop the tip from being hidden.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // 统计失败不影响点击
                    }
                    tipView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initMiniAppView() {
        // Enabled only when the config switch equals 1 and the manager allows search display.
        // Otherwise the mini-app fields stay null.
        if (!isMiniAppEnabled) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("MineMiniAppManager", "search view initMiniAppView");
        }
        miniAppTitle = (TextView) findViewById(com.zaltatro.android.remix.R.id.j64);
        miniAppList = (HorizontalRecyclerView) findViewById(com.zaltatro.android.remix.R.id.ic1);

        minelistHelper = new MineMiniAppAdapter(this);
        miniAppList.setAdapter(minelistHelper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        miniAppList.setLayoutManager(layoutManager);

        miniAppList.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void onMiniAppItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Position 0 has no data entry, so list items are offset by one: position n reads
                // data index n - 1.
                if (position == 0) {
                    return;
                }
                MineMiniAppManager.MineMiniDataBean miniDataBean =
                        (MineMiniAppManager.MineMiniDataBean) minelistHelper.getData().get(position - 1);
                // Id "68" opens the mini-app home and is always reported, whether or not the
                // network is available. Every other id launches the local app.
                if ("68".equals(miniDataBean.id)) {
                    if (NetworkUtils.isNetworkAvailable(SearchMainFragment.this.getContext())) {
                        NavigationUtils.openMiniAppHome("搜索");
                    } else {
                        ToastUtils.show(SearchMainFragment.this.getContext(), "网络连接不可用，请检查网络设置");
                    }
                    StatisticsReporter.report(EasyTraceEvent.CLICK_SEARCH_MINI_APP);
                    return;
                }

                MiniAppLauncher.openLocalApp(getSearchFragment(), false, miniDataBean.id, "", 0, "15");

            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Tracking errors are swallowed so the click is still handled.
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                onMiniAppItemClick(parent, view, position, id);
            }
        });

        miniAppManager = MineMiniAppManager.getInstance();

        miniAppManager.registerRefreshCallback("from_search", new MineMiniAppManager.RefreshCallback() {
            @Override
            public void onDataRefreshed(List<MineMiniAppManager.MineMiniDataBean> list) {
                SearchMainFragment.this.updateMiniAppList(list);
            }
        });

        loadMiniApps();
    }

    public void updateMiniAppList(List<MineMiniAppManager.MineMiniDataBean> list) {
        // Both title and list are hidden on a null or empty list. The adapter data is left as it
        // was.
        if (list != null && list.size() > 0) {
            miniAppTitle.setVisibility(View.VISIBLE);
            miniAppList.setVisibility(View.VISIBLE);
            minelistHelper.setData(list);
            minelistHelper.notifyDataSetChanged();
        } else {
            miniAppTitle.setVisibility(View.GONE);
            miniAppList.setVisibility(View.GONE);
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        FavTagHelper.getInstance().init();
        PageTracer.trace("onActivityCreated");
        // All three handlers run on the work looper rather than the UI thread.
        searchHandler = new LocalMusicHandler(getWorkLooper(), this);
        fragmentHandler = new FragmentHandler(getWorkLooper(), this);
        delayedHandler = new SearchMessageHandler(getWorkLooper());
        webViewPresenter = new SearchWebViewPresenter(this);
        searchPresenter = new SearchRecommendPresenter(this, this);
        instructionHandler = new SearchInstructionHandler("search_background", this);
        // Sent only after searchPresenter is created, because the instruction handler calls
        // fragment.searchPresenter directly.
        instructionHandler.sendEmptyInstruction(2);
        loadHotRecommend();
        if (!PreferenceManager2.getInstance().isSearchRecommendClosed()) {
            recommendController = new RecommendController(this, getView());
        }
        // 加载搜索历史
        initSearchHistoryView();
        // 初始化搜索状态
        String key = getArguments().getString("search_key");
        // Search state is initialised before any search triggered by the "search_key" argument.
        initSearchState();
        if (!TextUtils.isEmpty(key)) {
            doSearch(key);
            hasPerformedSearch = true;
        }
        handleXfArguments();
        final KpiEntity entity = new KpiEntity();
        entity.setType(SearchKpiTask.TYPE_SEARCH);
        StatisticsManager.submit(new SearchKpiTask(getContext(), entity));
        // searchText and searchKeyword are both set to the argument key, which may be null when no
        // key was passed.
        searchText = key;
        // 加载历史搜索词语
        initSearchRecords();
        searchKeyword = key;

        // Each result page gets onResume once here, whether or not it is the visible tab.
        for (AbstractSearchResultPage tab : tabFragments) {
            tab.onResume();
        }

        startInitialSearch();
        PageTracer.trace("onActivityCreated");
    }


    private String defaultKeyword = "";
    private String defaultHint = "";

    // 配置格式为"提示语-搜索词"，未配置时使用默认提示
    private String resolveDefaultHint() {
        String configConfig = ConfigManager.getInstance().getString(AppConstants.SEARCH_AUDIOBOOK_HINT);
        if (DebugLog.isDebug) DebugLog.d("SearchHint", "=====config======:::" + configConfig);
        if (!TextUtils.isEmpty(configConfig) && configConfig.contains("-")) {
            String[] configArr = configConfig.split("-");
            if (configArr != null && configArr.length >= 2) {
                defaultKeyword = configArr[1];
                // Both fields are set as a side effect; the return value is the hint alone.
                return defaultHint = configArr[0];
            }
        }
        defaultKeyword = "盗墓笔记";
        return defaultHint = "可以搜索《盗墓笔记》听书啦！";
    }

    /**
     * Static with a weak reference so queued messages do not hold the fragment. refreshResults
     * runs only while the fragment is still alive.
     */
    static class FragmentHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.refreshResults();
                }
            }
        }
    }

}
