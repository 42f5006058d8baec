package com.zaltatro.android.netmusic.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audioidentify.link.LinkIdentifyFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.search.adapter.SearchListAdapter;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.callback.OnSearchEventListener;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.model.SearchRecommendController;
import com.zaltatro.android.netmusic.search.page.SearchMainView;
import com.zaltatro.android.netmusic.search.page.SearchPageHost;
import com.zaltatro.android.netmusic.search.page.SearchPageHost2;
import com.zaltatro.android.netmusic.search.presenter.SearchMvPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.state.OnSearchStateListener;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonEnvironment;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.preferences.CommonPreferences;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.request.MusicRequestManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchActionTask;
import com.zaltatro.framework.statistics.easytrace.task.TraceSource;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.lang.ref.WeakReference;

@FragmentId(id = 857461132)
@FragmentConfig(title = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        OnSearchEventListener, SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.OnHistoryItemOperateListener,
        OnSearchStateListener, SearchCallback, SearchMainView,
        SearchPageHost, SearchPageHost2, KeywordCallback, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener {
    public static boolean inSearchMode;
    protected SkinMainFramLyout mainLayout;
    private View contentView;
    protected AbstractSearchResultPage[] tabFragments;
    protected int searchMode;
    private SearchWebViewPresenter webViewPresenter;
    private boolean customHintEnabled;
    private boolean fromLocalOpenSongItem;
    private SearchRecommendController recommendController;
    private SearchListAdapter searchAdapter;
    private MusicRequestManager allSongListData;
    private View emptyView;
    private int currentHintMode;
    private String searchKeyword;
    private String currentKeyword;
    private ListView historyList;
    private KtvScrollableLayout scrollableLayout;
    private View divider;
    private SwitchTabButton songTabButton;
    private MineMiniAppManager miniAppManager;
    private ImageButton backButton;
    private View byteView;
    public boolean fromLocal;
    private View caseView;
    private View charView;
    private View contentView2;
    public String keyword;
    private SearchMvPresenter doubleHelper;
    private LinearLayout bannerLayout;
    private boolean audiobookModeFlag;
    protected boolean isActive2;
    public String currentQuery;
    private boolean isLoading;
    private TextView titleView;
    public int currentPage;
    private MusicRequestManager eventBus;
    private boolean initialized;
    public String searchText;
    private SearchHeaderSkinController hintLoader;
    protected KGAutoCompleteTextView searchInput;
    protected RelativeLayout searchBarLayout;
    protected SwipeViewPage viewPager;

    private final String instanceTag = String.valueOf(hashCode());
    public boolean isFirstLoad = false;

    public boolean isCacheLoaded = false;

    protected boolean hasTabChanged = false;

    protected int currentTabIndex2 = 0;

    private boolean isAllTabEnabled = true;

    private boolean hasLoadMiniAppData = false;
    private boolean isMiniAppEnabled = false;

    int hintIndex = 0;

    private boolean isResultHidden = true;

    private boolean isHandlingMessage = false;

    protected boolean isListVertical = false;

    Long startTime;
    /**
     * Chained assignment: startTime and endTime both start at 0L.
     */
    Long endTime = startTime = 0L;


    private void initViews3() {
        contentView = emptyView.findViewById(com.zaltatro.android.remix.R.id.gab);
        contentView.setOnClickListener( moreOnClickListener);
        contentView2 = emptyView.findViewById(com.zaltatro.android.remix.R.id.iw2);
        contentView2.setOnClickListener( identifyClickListener);

        byteView = emptyView.findViewById(com.zaltatro.android.remix.R.id.lvp);
        byteView.setOnClickListener(new View.OnClickListener() {

            public void onSelfPublishClick(View v) {
                SingerPageNavigator.openSelfPublishPage(SearchMainFragment.this);
                StatisticsReporter.report(new EasyTraceTask(
                        EasyTraceKeys.SELF_PUBLISH_CLICK));
            }

            @Override
            public void onClick(View v) {
                try {

                    // Click collection is wrapped so a failure in statistics never stops the
                    // navigation that follows.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                onSelfPublishClick(v);
            }
        });
        caseView = emptyView.findViewById(com.zaltatro.android.remix.R.id.lvn);
        charView = emptyView.findViewById(com.zaltatro.android.remix.R.id.lvo);
        // The link-identify tip stays visible until that entry is tapped once. The stored
        // preference keeps it hidden afterwards.
        if (!CommonPreferences.getInstance().isLinkIdentifyTipShown()) {
            charView.setVisibility(View.VISIBLE);
        } else {
            charView.setVisibility(View.GONE);
        }
        caseView.setOnClickListener(new View.OnClickListener() {

            public void onLinkIdentifyClick(View v) {
                charView.setVisibility(View.GONE);
                CommonPreferences.getInstance().setLinkIdentifyTipShown(true);
                // 添加相应统计
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LINK_IDENTIFY_CLICK).setSource("/搜索页/链接识曲"));
                startFragment(LinkIdentifyFragment.class, null);
            }

            @Override
            public void onClick(View v) {
                try {

                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                onLinkIdentifyClick(v);
            }
        });
    }

    public void searchSongByKeyword(String keyword) {
        if (DebugLog.isDebug) {
            DebugLog.debug("zwk_test", "searchSongItemSongKeyWord");
        }
        // Marks the search as opened from a local song item, then resets the tab and request
        // managers before searching.
        this.fromLocalOpenSongItem = true;
        requestSearch();
        selectTab(currentTabIndex2);
        allSongListData = new MusicRequestManager();
        eventBus = new MusicRequestManager(true);
        doSearch(keyword);
    }

    public void searchByKeywordFromHistory(String keyword) {
        requestSearch();
        selectTab(currentTabIndex2);
        allSongListData = new MusicRequestManager();
        eventBus = new MusicRequestManager(true);
        // History searches use tab mode 11, which makes the search button ignore taps while
        // results are shown.
        setTabMode(11);
        doSearch(keyword);
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    /**
     * Holds the fragment weakly, so a pending instruction does not keep a destroyed fragment
     * alive. A cleared reference ends the call quietly.
     */
    private static class SearchInstructionHandler extends InstructionHandler {

        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String id, SearchMainFragment fragment) {
            super(id);
            fragmentRef = new WeakReference<SearchMainFragment>(fragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Type 2 refreshes the presenter and then asks mainHandler to refresh results.
            // Custom-hint and audiobook modes skip both.
            if (instruction.type == 2) {

                if (fragment.isCustomHint())
                    return;
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.searchPresenter.refresh();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Weak reference plus the isAlive check mean message 1 only refreshes a live fragment. Other
     * message codes are ignored.
     */
    static class FragmentHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (fragment.isAlive()) {
                        fragment.refreshResults();
                    }
                }
            }
        }

    }

    private void initTitleBar() {
        initTheme();
        enablePlayModeDelegate();
        enableSongSourceDelegate();
        initDelegates();
        hintLoader.setTitleBarDelegate(getTitleDelegate());
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.search);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {

            @Override
            public void onBackClick(View v) {
                // The page is hidden first. finish() runs 100 ms later through the back view's
                // message queue.
                onPageHidden2();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100L);
            }
        });
        getTitleDelegate().setRightIconVisible(false);
    }

    private class SearchMessageHandler extends SafeHandler {


        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 fans out to messages 1 and 2 on mainHandler, in that order.
            if (msg.what == 3) {
                mainHandler.sendEmptyMessage(1);
                mainHandler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * 加载小程序入口
     */
    private void loadMiniApps() {
        if (!isMiniAppEnabled) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("MineMiniAppManager", "search view startLoadMiniAppData hasLoadMiniAppData " + hasLoadMiniAppData);
        }
        if (!CommonEnvironment.isReady()) {
            return;
        }

        // The flag is set before the load starts, so repeated calls load at most once until
        // stopLoadMiniApp clears it.
        if (miniAppManager != null && !hasLoadMiniAppData) {
            hasLoadMiniAppData = true;
            miniAppManager.loadMiniAppData("from_search");

        }
    }

    /**
     * 去掉请求
     */
    private void stopLoadMiniApp() {
        if (!isMiniAppEnabled) {
            return;
        }
        if (miniAppManager != null) {
            miniAppManager.cancel();
            // Clearing the flag after cancel lets the next loadMiniApps request the data again.
            hasLoadMiniAppData = false;
        }
    }

    /**
     * Acts only when "isFromXF" is true. searchType defaults to 1, and only type 1 joins both
     * names, e.g. singer "A" and song "B" give "A - B". Other types search by singer alone.
     * Nothing is broadcast when the keyword ends up empty.
     */
    private void handleXfArguments() {
        Bundle data = getArguments();
        if (data != null && data.getBoolean("isFromXF")) {
            String singerName = data.getString("singer");
            String songName = data.getString("songName");
            int searchType = data.getInt("searchType", 1);

            String keyword = singerName;
            if (searchType == 1) {
                if (!TextUtils.isEmpty(singerName) && !TextUtils.isEmpty(songName)) {
                    keyword = singerName + " - " + songName;
                } else if (!TextUtils.isEmpty(singerName)) {
                    keyword = singerName;
                } else {
                    keyword = songName;
                }
            }
            if (!TextUtils.isEmpty(keyword)) {
                Intent intent = new Intent("com.zaltatro.android.turn_search_result");
                intent.putExtra("key", keyword);
                BroadcastUtil.sendBroadcast(intent);
            }
        }
    }

    protected void onPageHidden() {
        hideSearchResult();
    }

    protected void onPageShown() {
        isResultHidden = true;
        if (!isResultViewNull()) {
            scrollableLayout.setVisibility(View.VISIBLE);
        }
        onPauseSearch();
    }

    protected void onResultPageShown() {
        isResultHidden = true;
        if (!isResultViewNull()) {
            if (historyList != null) {
                setHistoryVisible(false);
                setRecommendVisible(false);
                setListVisible(false);
                historyList.setVisibility(View.VISIBLE);
            }
        }
        onPauseSearch();
    }

    protected void hideSearchResult() {
        isResultHidden = false;
        // Mode 10 is the only mode in which showSearchResultView goes on past its early return.
        currentHintMode = 10;
        if (!isResultViewNull()) {
            if (historyList != null && divider != null) {
                scrollableLayout.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                switchToSongTab();
            }
        }
        setListVisible(false);
        setRecommendVisible(false);
    }

    private boolean isResultViewNull() {
        return scrollableLayout == null;
    }

    protected void showSearchResultView() {
        if (!isAlive()) {
            return;
        }
        // Focus is cleared even when the mode check below returns early.
        if (searchInput != null) {
            searchInput.clearFocus();
            if (DebugLog.isDebug) {
                DebugLog.print("hch-22:showSearchResultView clearFocus");
            }
        }
        if (currentHintMode != 10) {
            return;
        }
        showSearchViews();
        hideSearchResult();
        isActive2 = true;
        // allSongListData must already exist here. It takes the value of tab 1, and eventBus takes
        // tab 0 only while the all tab is enabled.
        allSongListData.setKeyword(searchKeyword);
        allSongListData.setType(getTabValueAt(1));
        if (isAllTabEnabled) {
            eventBus.setKeyword(searchKeyword);
            eventBus.setType(getTabValueAt(0));
        }

    }

    public boolean isResultViewVisible() {
        return viewPager != null && viewPager.getVisibility() == View.VISIBLE;
    }

    protected void onPauseSearch() {
        hideContentViews();
    }

    /**
     * Always returns false, so the touch is not consumed and other listeners still get it.
     */
    protected boolean handleButtonTouch(View btn, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isHandlingMessage = true;
                btn.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (x < 0 || y > btn.getBottom() || x > btn.getRight()) {
                    btn.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only if ACTION_DOWN on this button set
                // isHandlingMessage and the point still passes the same bounds test as
                // ACTION_MOVE. Only that path clears the flag.
                if (isHandlingMessage && x >= 0 && y <= btn.getBottom() && x <= btn.getRight()) {
                    onSearchButtonClick(btn);
                    isHandlingMessage = false;
                    btn.setPressed(false);
                }
                break;
            // ACTION_CANCEL and every other action just drop the pressed state.
            default:
                btn.setPressed(false);
        }
        return false;
    }

    /**
     * 处理搜索按钮的点击事件
     */
    private void onSearchButtonClick(View view) {
        if (isCustomHint()) {
            return;
        }
        // While active, a fresh pair of request managers replaces the old ones before anything is
        // shown.
        if (isActive2) {
            requestSearch();
            selectTab(currentTabIndex2);
            allSongListData = new MusicRequestManager();
            eventBus = new MusicRequestManager(true);
        }

        if (currentKeyword == null || "".equals(currentKeyword)) {
            searchInput.requestFocus();
        }

        if (!isResultHidden) {
            // Mode 11, which history searches set, leaves the current view untouched.
            if (currentHintMode == 11) {
                return;
            }
            searchInput.requestFocus();
            // 展示搜索结果时如果是编辑模式则退出编辑模式
            if (getEditModeDelegate() != null) {
                getEditModeDelegate().exitEditMode();
            }
            hasTabChanged = false;
            // Switches to mode 13 with an empty result list, then loads recommendations or
            // refreshes the local search, depending on whether the song tab is selected.
            currentHintMode = 13;
            hintLoader.reset();
            showResultsForType(new String[0], 13);

            if (songTabButton.isSelected()) {
                loadRecommendations();
            } else {
                refreshLocalSearch(false);

            }
        }

    }

    private void refreshSearchState() {
        updateSearchState(true, false);
    }

    public BaseAdapter getCurrentAdapter() {
        // tabFragments must be set before this is called. The adapter comes from whichever
        // fragment getTabIndex(1) picks.
        return tabFragments[getTabIndex(1)].getAdapter();
    }

    @Override
    public void onItemClick2(EasyTraceEvent event, int[] positions, int playState) {
        if (positions == null || positions.length == 0) {
            return;
        }
        BaseAdapter adapter = getCurrentAdapter();
        int index = positions[0];
        if (adapter != null) {
            if (adapter instanceof SearchResultAdapter) {
                SearchResultAdapter adapter1 = (SearchResultAdapter) adapter;
                KGSong item = adapter1.getItem(index).getSong();
                String keyword = (tabFragments[getTabIndex(1)]).getKeyword();
                // Only reports when there is a keyword, a non-negative index and at least one
                // loaded page.
                if (!TextUtils.isEmpty(keyword) && index >= 0 && currentPage > 0) {
                    // pid is one-based, counted from the last enabled item at or before the
                    // clicked index.
                    int pid = adapter1.findLastEnabled(index) + 1;

                    // A keyword with the correction prefix is rebuilt from the current keyword so
                    // the prefix appears once.
                    if (keyword.contains("提示纠-")) {
                        keyword = "提示纠-" + getKeyword();
                    }
                    int tabValue = getTabValueAt(1);
                    boolean isEnabledCopy = isTabEnabled(1);
                    // While tab 1 is enabled the play state is reported as 0. Tab 1 is set enabled
                    // again after the report.
                    playState = isEnabledCopy ? 0: playState ;
                    SearchActionTask task = new SearchActionTask(
                            getContext(),
                            event,
                            keyword,
                            pid,
                            currentPage,
                            playState,
                            tabValue,
                            "",
                            TraceSource.SEARCH_RESULT, item.getPrivilege() != 0)
                            .setSongId(String.valueOf(item.getSongId())).setAlbumId(String.valueOf(item.getAlbumId())).setSn(item.getDisplayName()).setSh(item.getHash()).setKw(searchText).setSource("/搜索/" + getKeyword());
                    SearchTraceReporter.traceEvent( task);
                    setTabEnabled(1,true);
                }
            }
        }
    }

    @Override
    public void onSongItemClick2(int playState) {
        // findMinIndex returns -1 when -1 is the smallest selected id. That case falls back to
        // index 1, and the reported position is the index plus one, so index 1 is sent as 2.
        int curPlaySrcTabId = findMinIndex(EnvManager.getSelectedIds());
        if (curPlaySrcTabId == -1) {
            curPlaySrcTabId = 1;
        }
        if (getCurrentSearchList() != null) {
            Object item = getCurrentSearchList().getItem(curPlaySrcTabId);
            if (item instanceof SongGroup) {

                SongGroup sg = (SongGroup) item;
                if (curPlaySrcTabId >= 0) {
                    getSearchRecord().setPosition(getCurrentSearchPosition());
                    countSearchAction(playState, sg.getSong().getDisplayName(), curPlaySrcTabId + 1, 1);
                }
            }
        }
    }

    /**
     * Reads selectedIds[0] first, so the array must hold at least one element; an empty array
     * throws ArrayIndexOutOfBoundsException. Each smaller value is cast to int before it is kept,
     * so {5, 2, 7} returns 2.
     */
    public int findMinIndex(long[] selectedIds) {
        int min = (int) selectedIds[0];
        for (int i = 0; i < selectedIds.length; i++) {
            if (selectedIds[i] < min) {
                min = (int) selectedIds[i];
            }
        }
        return min;
    }

    /**
     * 初始化tab栏
     */
    private void initTabBar() {
        if (backButton == null) {
            return;
        }
        // In audiobook mode the button shows the radio icon and is disabled. Otherwise it shows
        // the normal icon and is enabled again.
        if (isAudiobookMode()) {
            backButton.setImageResource(com.zaltatro.common.R.drawable.radio_search);
            backButton.setEnabled(false);
        } else {
            backButton.setImageResource(com.zaltatro.android.remix.R.drawable.cmc);
            backButton.setEnabled(true);
        }
    }

}
