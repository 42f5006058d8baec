package com.zaltatro.android.netmusic.search;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.minelist.MineMiniAppAdapter;
import com.zaltatro.android.app.minelist.widget.HorizontalRecyclerView;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.netmusic.search.anim.SearchAnimCallback;
import com.zaltatro.android.netmusic.search.callback.SearchFragmentCallback;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.host.SearchMainView;
import com.zaltatro.android.netmusic.search.host.SearchPageHost;
import com.zaltatro.android.netmusic.search.host.SearchPageHost2;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.stat.SearchStatistics;
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentNavigator;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentId(id = 857461132)
@FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        SearchFragmentCallback, SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.OnHistoryItemOperateListener,
        SearchAnimCallback, SearchResultListener, SearchMainView,
        SearchPageHost, SearchPageHost2, SearchKeywordListener, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener {
    Long tabIdSnapshot = lastTabId = 0L;

    /**
     * Holds the fragment weakly so a queued message cannot keep a closed fragment in memory.
     * Message 1 refreshes results only while the fragment is still reachable and alive.
     */
    static class FragmentHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.refreshResults();
                }
            }
        }
    }

    /**
     * The fragment is held weakly, so an instruction that arrives after it has been collected is
     * dropped instead of keeping it alive.
     */
    private static class SearchInstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String name, SearchMainFragment fragment) {
            super(name);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(com.zaltatro.common.instruction.Instruction instruction) {
            super.handleInstruction(instruction);
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Instruction 2 reloads recommendations unless a custom hint is set or audiobook mode
            // is on. The display step is posted to mainHandler as message 1 rather than done here.
            if (instruction.what == 2) {
                if (fragment.isCustomHint()) {
                    return;
                }
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.searchPresenter.loadRecommend();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Inner, non-static class, so it reaches mainHandler directly. Message 3 is the only code it
     * handles.
     */
    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                // Order matters: recommendations (message 1) are queued before history (message
                // 2). History still appears only if the input is empty when message 2 is handled.
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }
        }
    }
    /**
     * Static, so the value is shared by every instance and outlives this fragment.
     */
    private static int lastTabIndex = -1;
    /**
     * Static flags shared by all instances of the page.
     */
    public static boolean inSearchMode;
    public static boolean isSearching;
    protected SkinMainFramLyout mainLayout;
    public boolean hasSearched;
    private View emptyView;
    protected AbstractSearchResultPage[] tabFragments;
    protected int tabCount;
    private SearchWebViewPresenter webViewPresenter;
    private boolean viewCreated;
    private boolean needRefresh;
    private boolean keyboardShown;
    private SwipeTabView tabView;
    private SwipeViewPage viewPager;
    private com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter searchPresenter;
    private com.zaltatro.android.netmusic.search.exposure.SearchExposureController recommendController;
    private com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter searchAdapter;
    private com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter localMusicAdapter;
    private FragmentHandler fragmentHandler;
    private SearchMessageHandler messageHandler;
    private WorkerHandler workerHandler;
    private com.zaltatro.framework.request.MusicRequestManager requestManager;
    private DelegateFragment parentFragment;
    private Handler searchHandler;
    private View headerView;
    private boolean restored;
    protected SparseIntArray tabIndexMap;
    private int hintMode;
    private String lastKeyword;
    private String currentKeyword;
    private String inputKeyword;
    private boolean historyLoaded;
    private ListView historyList;
    private KtvScrollableLayout scrollableLayout;
    private ViewGroup headerContainer;
    private ViewGroup container;
    private SwipeScrollTabView scrollTabView;
    private View divider;
    private LinearLayout searchBoxContainer;
    private SwitchTabButton songTabButton;
    private SwitchTabButton artistTabButton;
    private ListView localListView;
    private View clearView;
    private ImageButton clearButton;
    private SearchInstructionHandler instructionHandler;
    private MineMiniAppManager miniAppManager;
    private MineMiniAppAdapter miniAppAdapter;
    private HorizontalRecyclerView miniAppList;
    private TextView miniAppTitle;
    private FrameLayout bottomContainer;
    private View bottomView;
    private View.OnClickListener backClickListener;
    private View.OnClickListener extraClickListener;
    private ImageButton voiceButton;
    private com.zaltatro.common.swipeTab.SwipeScrollTabView commonScrollTabView;
    private int bottomOffset;
    private boolean fromProgram;
    private boolean fromShortcut;
    private com.zaltatro.android.netmusic.search.presenter.SearchProgramPresenter dataPresenter;
    private boolean fromLyric;
    private boolean showAudiobookTab;
    private boolean hideTabs;
    private boolean keepKeyword;
    private boolean fromVoice;
    private View vipTipView;
    private com.zaltatro.android.netmusic.search.anim.SearchAnimPresenter animPresenter;
    private View topBar;
    private WebView webView;
    public boolean isShowing;
    private View shadowView;
    private SearchHotRecommenView hotRecommendView;
    private View titleBar;
    private View backView;
    private View searchButton;
    private View rootView;
    public String searchSource;
    private com.zaltatro.android.netmusic.search.presenter.SearchMvPresenter mvPresenter;
    private LinearLayout bannerLayout;
    private boolean audiobookMode;
    protected boolean isFromOuter;
    private String floatKeyword;
    private boolean forceSearch;
    private int requestCount;
    public int searchType;
    public String fromPage;
    private View loadingView;
    private boolean isLoading;
    private TextView titleView;
    public int currentPage;
    private com.zaltatro.framework.request.MusicRequestManager lastRequestManager;
    private rx.l subscription;
    private boolean initialized;
    public String searchText;
    private View mainContentView;
    private SkinDownLinearLayout downLayout;
    private SearchHistoryView historyView;
    protected View contentRoot;
    private View footerView;
    private KeywordHintLoader hintLoader;
    protected KGAutoCompleteTextView searchInput;
    protected RelativeLayout searchBar;
    protected SwipeViewPage swipePage;
    // Tag that identifies this page instance in cloud requests
    private final String pageTag = String.valueOf(hashCode());
    private int currentTabIdx = -1;
    public boolean isFirstLoad = false;
    public boolean isCacheLoaded = false;
    private boolean hasPerformedSearch = false;
    private boolean isAutoLoad = true;
    private boolean canShowHistory = true;
    private boolean canShowRecommend = true;
    private HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();
    protected boolean hasTabChanged = false;
    protected boolean hasEmptyKeyword = false;
    private boolean isFromSearchMain = false;
    protected boolean isInitialized = false;
    protected int selectedTabIndex = 0;
    protected int scrollOffsetY = 0;
    private int hintPosition = -1;
    private String currentHint = "";
    private String defaultHint = "";
    private List<String> keywordList = new ArrayList<>();
    /**
     * Starts as an empty array, never null before the first assignment.
     */
    private String[] currentHints = new String[0];
    private boolean isHistoryLoaded = false;
    protected TextView emptyTipView = null;
    /**
     * Both paddings are converted once at construction using the application context. For example,
     * at density 3.0, 33 dp is about 99 px and 30 dp about 90 px.
     */
    private int leftPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 33.0F);
    private int bottomPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 30.0F);
    private HashMap<String, String[]> recommendCache = new HashMap<>();
    private ArrayList<Integer> selectedIndexes = null;
    boolean isActive = true;
    private boolean isAllTabEnabled = true;
    private boolean hasLoadMiniAppData = false;
    private boolean isMiniAppEnabled = false;
    private String gotoKeyword = "";
    private String defaultKeyword = "";
    int hintIndex = 0;
    private boolean isCancelled = false;
    /**
     * Tab taps are forwarded to selectTab2 with true.
     */
    private final SwipeTabView.OnTabSelectedListener tabSelectListener = new SwipeTabView.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            SearchMainFragment.this.selectTab2(position, true);
        }
    };
    public int pageIndex = 0;
    private View.OnClickListener singerClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            SearchMainFragment.this.onLeavePage();
            SearchStatistics.trace(new EasyTraceTask(SearchMainFragment.this.getContext(),
                    TraceEvents.SEARCH_SINGER_CATEGORY));
            FragmentNavigator.startFragment(SingerClassificationFragment.class, null);
        }

        @Override
        public void onClick(View view) {
            // Data collection runs first and any Throwable from it is swallowed, so a collector
            // failure never stops the click action.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(view);
            } catch (Throwable e1) {}
            handleClick(view);
        }
    };
    private View.OnClickListener audioIdentifyClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            SearchMainFragment.this.onLeavePage();
            Bundle bundle = new Bundle();
            // The same from_source value goes into the bundle and into the trace fo field, so the
            // opened page and the trace carry one label.
            bundle.putString("from_source", "/\u641c\u7d22\u9875/\u542c\u6b4c\u8bc6\u66f2");
            SearchMainFragment.this.startFragment(NewAudioIdentifyFragment.class, bundle);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                    TraceEvents.SEARCH_AUDIO_IDENTIFY)
                    .setFo("/\u641c\u7d22\u9875/\u542c\u6b4c\u8bc6\u66f2"));
        }

        @Override
        public void onClick(View view) {
            // Same guard as the singer listener: a collector failure is ignored and the click
            // still proceeds.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(view);
            } catch (Throwable e1) {}
            handleClick(view);
        }
    };
    private View loadingFooter = null;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.turn_search_result".equals(intent.getAction())) {
                // The keyword comes from the "key" extra as is; an intent without it hands null to
                // doSearch.
                SearchMainFragment.this.doSearch(intent.getStringExtra("key"));
            } else if ("getrequestFocus".equals(intent.getAction())) {
                // The text is cleared before focus is requested, leaving an empty, focused input.
                SearchMainFragment.this.searchInput.setText(null);
                SearchMainFragment.this.searchInput.requestFocus();
                SearchMainFragment.this.searchInput.setFocusable(true);
                SearchMainFragment.this.searchInput.findFocus();
            } else if ("com.zaltatro.android.music.listchanged".equals(intent.getAction())) {
                // Only a visible local list is refreshed; 0 is View.VISIBLE.
                if (SearchMainFragment.this.localMusicAdapter != null && SearchMainFragment.this.localListView != null
                        && SearchMainFragment.this.localListView.getVisibility() == 0) {
                    SearchMainFragment.this.localMusicAdapter.notifyDataSetChanged();
                    if (DebugLog.isDebug) {
                        DebugLog.d("dev", "\u66f4\u65b0\u5217\u8868\u9ad8\u4eae");
                    }
                }
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                Initiator initiator = Initiator.create(SearchMainFragment.this.getPageKey());
                PendingCloudTaskManager.PendingTask pendingTask = PendingCloudTaskManager.getInstance().getPendingTask();
                // A pending cloud task is replayed only when it was queued by this same fragment
                // class. The pending slot is cleared afterwards so a later VIP broadcast cannot
                // add the same task twice.
                if (pendingTask != null && pendingTask.getPageName().equals(SearchMainFragment.this.getClass().getName())) {
                    com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil.getInstance()
                            .addToCloud(SearchMainFragment.this.getContext(), initiator, pendingTask.getData(), -1L,
                            new com.zaltatro.android.app.dialog.callback.OnConfirmListener() {
                        @Override
                        public void onConfirm() {}
                    }, SearchMainFragment.this.pageTag);
                    PendingCloudTaskManager.getInstance().clear();
                }
                if (com.zaltatro.common.environment.CommonEnv.isVip() && SearchMainFragment.this.vipTipView != null) {
                    // 8 is View.GONE.
                    SearchMainFragment.this.vipTipView.setVisibility(8);
                    // Dropping the reference makes both VIP branches skip the hide and the state
                    // save on every later broadcast.
                    SearchMainFragment.this.vipTipView = null;
                    com.zaltatro.common.preference.CommonSettings.getInstance().saveVipTipState(com.zaltatro.android.vip.VipTipState.current());
                }
            } else if ("android.intent.action.cloudmusic.success".equals(intent.getAction())) {
                // The adapter refreshes only when the success broadcast names this one fixed
                // playlist.
                if (SearchMainFragment.this.localMusicAdapter != null && "\u6211\u559c\u6b22"
                        .equals(intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname"))) {
                    SearchMainFragment.this.localMusicAdapter.notifyDataSetChanged();
                }
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(intent.getAction())) {
                if (SearchMainFragment.this.localMusicAdapter != null) {
                    SearchMainFragment.this.localMusicAdapter.notifyDataSetChanged();
                }
            } else if (!"com.zaltatro.android.action.music_package_state_change".equals(intent.getAction())
                    && !"com.zaltatro.android.action.buy_music_success".equals(intent.getAction())) {
                if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                    SearchMainFragment.this.loadMiniApps();
                } else if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
                    SearchMainFragment.this.stopLoadMiniApp();
                }
            } else if (com.zaltatro.common.environment.CommonEnv.isVip() && SearchMainFragment.this.vipTipView != null) {
                SearchMainFragment.this.vipTipView.setVisibility(8);
                SearchMainFragment.this.vipTipView = null;
                com.zaltatro.common.preference.CommonSettings.getInstance().saveVipTipState(com.zaltatro.android.vip.VipTipState.current());
            }
        }
    };
    private boolean isFirstResume = true;
    private boolean isHistoryShown = false;
    private Handler mainHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 1) {
                // History is shown only when nothing has been typed, so a late message never
                // replaces live input with the history list.
                if (what == 2 && TextUtils.isEmpty(SearchMainFragment.this.inputKeyword)) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("dev_handleMessage", "MSG_SHOW_HISTIRY");
                    }
                    if (SearchMainFragment.this.isAudiobookMode()) {
                        String[] ss = com.zaltatro.android.audiobook.search.AudiobookSearchHistory.getHistory(SearchMainFragment.this.getContext());
                        SearchMainFragment.this.showKeywords(ss, 11);
                    } else {
                        // The array is sized to the current history, so toArray fills it in place
                        // instead of allocating a new one.
                        String[] ss = new String[com.zaltatro.framework.netmusic.SearchHistoryCache.history.size()];
                        SearchMainFragment.this.showKeywords(com.zaltatro.framework.netmusic.SearchHistoryCache.history.toArray(ss), 11);
                    }
                }
            } else {
                SearchMainFragment fragment = SearchMainFragment.this;
                // Starts as true and is cleared whenever recommendations are shown.
                fragment.isActive = false;
                fragment.searchPresenter.showRecommend();
                // recommendController may be null, so the exposure callback is optional.
                if (SearchMainFragment.this.recommendController != null) {
                    SearchMainFragment.this.recommendController.onRecommendShown();
                }
                if (DebugLog.isDebug) {
                    DebugLog.d("dev_handleMessage", "MSG_SHOW_RECOMMEND");
                }
            }
        }
    };
    protected int selectedTab = -1;
    protected boolean isAutoSearch = false;
    private AbstractSearchResultPage.OnOptionSelectedListener optionSelectedListener = new AbstractSearchResultPage.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int option, int position) {
            // The selected position, the restored searchText and the auto-search flag are applied
            // for every option. Option 0 turns sorting off and returns to the search tab. Option 1
            // turns sorting on and re-runs the search. Options 2 and 20 turn filtering off and on
            // and refresh the tabs. Any other value gets only the common first step.
            SearchMainFragment fragment = SearchMainFragment.this;
            fragment.selectedTab = position;
            fragment.isAutoSearch = true;
            fragment.searchInput.setText(SearchMainFragment.this.searchText);
            // Shared index, used only by the option 20 loop.
            int i3 = 0;
            if (option != 0) {
                if (option != 1) {
                    if (option != 2) {
                        if (option == 20) {
                            AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                            int length = pages.length;
                            for (; i3 < length; i3++) {
                                pages[i3].filterEnabled = true;
                            }
                            SearchMainFragment.this.refreshTabs();
                        }
                    } else {
                        AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                        int length = pages.length;
                        for (int i4 = 0; i4 < length; i4++) {
                            pages[i4].filterEnabled = false;
                        }
                        SearchMainFragment.this.refreshTabs();
                    }
                } else {
                    AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                    int length = pages.length;
                    for (int i4 = 0; i4 < length; i4++) {
                        pages[i4].sortEnabled = true;
                    }
                    SearchMainFragment.this.doSearchByUser(false, true);
                }
            } else {
                AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                int length = pages.length;
                for (int i4 = 0; i4 < length; i4++) {
                    pages[i4].sortEnabled = false;
                }
                SearchMainFragment.this.resetSearchTag();
                SearchMainFragment.this.showSearchTab();
            }
        }
    };
}
