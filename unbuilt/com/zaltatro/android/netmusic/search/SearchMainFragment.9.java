package com.zaltatro.android.netmusic.search;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.search.SearchSongTabFragment;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 857461132)
@com.zaltatro.common.base.uiframe.FragmentConfig(title = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        com.zaltatro.android.netmusic.search.hint.HintCallback, SearchHistoryView.OnHistoryItemOperateListener,
        SearchHotRecommenView.OnHistoryItemOperateListener,
        com.zaltatro.android.netmusic.search.input.InputCallback, RequestParams,
        com.zaltatro.android.netmusic.search.tab.TabCallback,
        com.zaltatro.android.netmusic.search.tab.TabDataListener, com.zaltatro.android.netmusic.search.tab.TabStateListener,
        MvBatchDownloader, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener {
    public static boolean inSearchMode;
    public String keyword;
    public String searchText;
    boolean isActive = true;
    Long lastTabId;
    /**
     * Both timestamps start at 0. query() sets lastTabId when it starts and lastHandledTimestamp
     * when it finishes, and the debug log prints the difference as the query duration in
     * milliseconds.
     */
    Long lastHandledTimestamp = lastTabId = 0L;
    protected int searchMode;
    protected AbstractSearchResultPage[] tabFragments;
    private final String hashTag = String.valueOf(hashCode());
    private int lastTabIndex = -1;

    private SearchWebViewPresenter webViewPresenter;
    private boolean customHintEnabled;
    private boolean fromLocalOpenSongItem;

    private boolean hasKeywordTab;

    private SwipeTabView tabView;
    private String gotoKeyword = "";
    private String defaultKeyword = "";

    protected boolean isAutoSearch = false;
    public boolean isFirstLoad = false;
    public boolean isCacheLoaded = false;

    private boolean hasPerformedSearch = false;

    private boolean isAutoLoad = true;
    private int importCount;
    private HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();

    protected boolean hasTabChanged = false;
    private boolean isFromSearchMain = false;
    protected boolean isInitialized = false;
    protected int currentTabIndex2 = 0;
    protected KGAutoCompleteTextView searchInput;
    protected RelativeLayout searchBarLayout;
    protected SkinMainFramLyout mainLayout;
    protected SwipeViewPage viewPager;
    protected View contentRoot;
    private String currentHint = "";
    private String defaultHint = "";
    private String[] currentHints = new String[0];
    /* 本地音乐搜索 */
    private ListView localListView;
    private View clearView;
    private String currentKeyword;
    protected TextView emptyTipView = null;
    private HashMap<String, String[]> recommendCache = new HashMap<String, String[]>();
    private Handler searchHandler;
    private ListView historyList;
    private com.zaltatro.android.mymusic.localmusic.LocalMusicSearchAdapter localMusicAdapter;
    private SearchHistoryView historyView;
    private boolean isLoading;
    public boolean fromLocal;
    private int currentHintMode;
    private SwitchTabButton songTabButton;
    private SwitchTabButton artistTabButton;
    private View divider;
    private View contentView;
    private LinearLayout searchBoxContainer;
    private SearchHeaderSkinController hintLoader;
    private View bottomView;
    private FrameLayout bottomContainer;
    private com.zaltatro.common.swipeTab.SwipeScrollTabView scrollTabView2;
    private com.zaltatro.framework.request.MusicRequestManager allSongListData;
    private int bottomOffset;
    private boolean hasTabSinger;
    private boolean hasTabMv;
    private boolean hasTabUser;
    public boolean fromLocal2;
    private View contentView2;
    private LinearLayout bannerLayout;
    private String floatKeyword;
    private boolean hintVisible = true;
    private boolean isHistoryShowing = true;
    protected boolean isActive2;
    private com.zaltatro.framework.request.MusicRequestManager eventBus;
    private String searchKeyword;
    private boolean hasSavedState;
    private boolean audiobookModeFlag;
    private TextView titleView;

    // 收到加载提示词的指令后，在非自定义提示词、非有声书模式下加载并通知界面刷新
    private static class SearchWorker extends com.zaltatro.common.worker.AbsWorkHandler {
        /**
         * A weak reference, so the worker does not keep the fragment alive. Instructions that
         * arrive after the fragment is gone are dropped.
         */
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchWorker(String name, SearchMainFragment fragment) {
            super(name);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(com.zaltatro.common.worker.Instruction instruction) {
            super.handleInstruction(instruction);
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Instruction 2 loads hint words only when neither a custom hint nor audiobook mode is
            // active. It then asks the UI handler to refresh with message 1.
            if (instruction.what == 2) {
                if (fragment.isCustomHint()) {
                    return;
                }
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.hintWordLoader.load();
                fragment.uiHandler.sendEmptyMessage(1);
            }
        }
    }

    private class RefreshHandler extends com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler {
        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Message 3 fans out to UI messages 1 and 2, in that order.
            if (message.what == 3) {
                SearchMainFragment.this.uiHandler.sendEmptyMessage(1);
                SearchMainFragment.this.uiHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Sets mode 1 before resetting the tabs, because resetSearchTag immediately runs a new search.
     */
    private void resetSearchMode() {
        searchMode = 1;
        searchInput.dismissDropDown();
        refreshTabs();
        resetSearchTag();
    }

    /**
     * Builds a 1 dp outline in the skin widget color with rounded corners and no fill. It returns
     * early while the container is not yet bound.
     */
    private void updateSearchBoxBackground() {
        if (searchBoxContainer == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        int strokeColor = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                .getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET);
        int widthPx = DisplayUtils.dipToPx(getContext(), 1.0F);
        drawable.setStroke(widthPx, strokeColor);
        int cornerPx = this.getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.o0);
        drawable.setCornerRadius(cornerPx);
        // 0 is fully transparent ARGB, so only the stroke shows.
        drawable.setColor(0);// Color.TRANSPARENT
        searchBoxContainer.setBackgroundDrawable(drawable);

    }

    private void switchToSongTab() {
        songTabButton.setSelected(true);
        artistTabButton.setSelected(false);
        divider.setVisibility(View.GONE);
        if (historyList != null) {
            historyList.setVisibility(View.GONE);
        }
        if (localListView != null) {
            localListView.setVisibility(View.GONE);
        }
        clearLocalResults();
    }

    /**
     * 清空本地音乐搜索结果视图
     */
    private void clearLocalResults() {
        localListView.setAdapter(null);
        clearView.setVisibility(View.GONE);
        localListView.setVisibility(View.GONE);
    }

    /**
     * 更新本地音乐搜索相关视图
     */
    private void updateLocalResults() {
        // With no matches the clear view acts as the empty state. The adapter is attached in both
        // branches.
        if (localMusicAdapter.getCount() <= 0) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("pxfd", "本地音乐搜索无结果");
            }
            localListView.setVisibility(View.GONE);
            clearView.setVisibility(View.VISIBLE);

        } else {

            localListView.setVisibility(View.VISIBLE);
            clearView.setVisibility(View.GONE);

            if (DebugLog.DEBUG) {
                DebugLog.debug("pxfd", "本地音乐搜索有结果");
            }
        }
        localListView.setAdapter(localMusicAdapter);
        localMusicAdapter.notifyDataSetChanged();
    }

    /**
     * 更新歌曲的伴奏信息，并通知播放器
     */
    private LocalMusic updateAccompaniment(LocalMusic localMusic) {
        // Accompaniment is fetched only for songs with a positive song id. Otherwise only the
        // button-update broadcast is sent.
        if (localMusic != null && localMusic.getSongId() > 0) {
            com.zaltatro.android.common.entity.AccompanimentInfo info =
                    (new com.zaltatro.framework.service.accompaniment.AccompanimentFetcher()).fetch(
                            localMusic.getHashValue(), localMusic.getDisplayName(), CurrentUserIdProvider.getUserId(),
                            getSourcePath(), localMusic.getMixSongId(), localMusic.getAudioId());
            if (info != null) {
                localMusic.setAccompanimentHash(info.getHash());
                localMusic.setAccompanimentDuration(com.zaltatro.ktv.framework.common.sign.CommonUtil
                        .parseIntOrDefault(info.getDuration(), 0));
            } else {
                // An empty hash records that no accompaniment was found. The update time below is
                // stamped either way.
                localMusic.setAccompanimentHash("");
            }
            localMusic.setAccompanimentUpdateTime(System.currentTimeMillis());
            try {
                // The player is notified only when the database row was actually updated. Failures
                // are logged and the object is still returned.
                if (KGMusicDao.updateMusicAccompaniment(localMusic)) {
                    Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    intent.putExtra("sid", localMusic.getSongId());
                    intent.putExtra("AccompanimentHash", localMusic.getAccompanimentHash());
                    com.zaltatro.common.broadcast.BroadcastHelper.send(intent);
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.warn("Rinfon", "updataException");
                }
                DebugLog.printException(e);
            }
        } else {
            com.zaltatro.common.broadcast.BroadcastHelper.send(
                    new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
        }
        return localMusic;
    }

    private void refreshLocalSearch(boolean isShow) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("pxfd", "搜索页 - 本地音乐搜索");
        }

        if (localMusicAdapter == null) {
            return;
        }

        // The cache is cleared and the search is posted under the same lock.
        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(currentKeyword)) {
                Message message = new Message();
                message.arg1 = 1;
                message.obj = currentKeyword.toLowerCase();
                message.what = 15;
                // Any pending local search is removed before the new one is posted. Fast typing
                // therefore runs only the newest lowercased keyword, after 5 ms.
                searchHandler.removeMessages(15);
                searchHandler.sendMessageDelayed(message, 5L);
            }
        }
    }

    private void loadRecommendations() {
        // Cleared first so that a cache miss, or returning early when offline, leaves no hints
        // from the previous keyword.
        currentHints = new String[0];
        String netType = DisplayUtils.getNetworkType(getContext());
        if (recommendCache.get(currentKeyword) == null) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                return;
            } else {
                // The delay depends on network type: 10 ms on wifi, 1000 ms on 2G, 500 ms on 3G or
                // 4G, and 10 ms on any other type.
                long delayTime = 10;
                if ("wifi".equals(netType)) {
                    delayTime = 10;
                } else if ("2G".equals(netType)) {
                    delayTime = 1000;
                } else if ("3G".equals(netType) || "4G".equals(netType)) {
                    delayTime = 500;
                }
                postSearchDelayed(currentKeyword, delayTime);
            }
        } else {
            currentHints = recommendCache.get(currentKeyword);
            // && binds tighter than ||. The cached hints are withheld if hasSavedState is set, or
            // if the keyword is empty and currentHintMode is 11.
            if (hasSavedState || TextUtils.isEmpty(currentKeyword) && currentHintMode == 11) {
                return;
            }
            showResultsForType(currentHints, 13);
            if (DebugLog.DEBUG) {
                DebugLog.debug("hch-search", "onTextChanged refreshRecListView SHOW_HINT " + Arrays.deepToString(currentHints));
            }
        }
    }

    private void initViews2() {
        emptyTipView = (TextView) findViewById(com.zaltatro.android.remix.R.id.d13);
        clearAllTabs();
        searchBarLayout = (RelativeLayout) findViewById(com.zaltatro.android.remix.R.id.deo);
        // Every tab creates its search request before the pager is built.
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].createSearchRequest();
        }

        viewPager = (SwipeViewPage) findViewById(com.zaltatro.android.remix.R.id.df0);
        // The off-screen limit equals the tab count, so no result page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(tabFragments.length);
        SearchPagerAdapter adapter = new SearchPagerAdapter();

        viewPager.setOnPageChangeListener(this);
        viewPager.setPageScrollListener(this);
        viewPager.setAdapter(adapter);
        inSearchMode = false;

    }

    private void initEditMode() {
        enableListDelegate(listTouchListener);
        enableEditModeDelegate(new com.zaltatro.android.common.delegate.LocationDelegateManager.EditModeCallback() {
            @Override
            public void onSelected(String songName) {
            }

            @Override
            public void onEditModeChanged(boolean enter) {
            }

            @Override
            public void onCancelEditMode() {
                if (contentRoot != null) {
                    contentRoot.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.log("zwk cancelEditMode()");
                }
                scrollTabView2.setVisibility(View.VISIBLE);
                // The correction view comes back only if the song tab both has a correction and
                // had it visible.
                if (tabFragments[getTabIndex(1)].hasCorrection
                        && tabFragments[getTabIndex(1)].correctionVisible) {
                    tabFragments[getTabIndex(1)].correctionView.setVisibility(View.VISIBLE);
                }
                if (currentTabIndex2 == getTabIndex(1)) {
                    ((SearchSongTabFragment) tabFragments[currentTabIndex2]).onPageShown3();
                }
            }

            @Override
            public void onDone() {

            }
        }, this.tabFragments[getTabIndex(1)].getEditModeTarget());
        getListDelegate().onEditModeEnabled();
        if (getEditModeDelegate() != null)
            getEditModeDelegate().init();
    }

    @Override
    public void onPageSelected(int position) {
        // The per-tab flags are reset before the animated selection of a new page.
        if (position != currentTabIndex2 && position >= 0 && position <= tabFragments.length) {
            hasKeywordTab = false;
            hasTabSinger = false;
            hasTabMv = false;
            hasTabUser = false;
            selectTabWithAnim(position, true);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any swipe leaves edit mode first.
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (DebugLog.DEBUG) {
            DebugLog.debug("zwk_eeee", "onPageScrolled:" + position + " " + positionOffset + " " + positionOffsetPixels);
        }
        // On page 0 at rest, the header is transparent unless the default skin is used. While
        // swiping off page 0 its alpha follows the offset, for example 0.5 at halfway. Every other
        // page is opaque.
        if (positionOffset <= 0) {
            if (position <= 0) {
                if (hintLoader.isUseDefaultSkin()) {
                    hintLoader.restoreOpaqueStyle();
                } else {
                    hintLoader.applyTransparentStyle();
                }
            } else {
                hintLoader.restoreOpaqueStyle();
            }
        } else {
            if (position <= 0) {
                hintLoader.applyAlpha(positionOffset, false);
            } else {
                hintLoader.restoreOpaqueStyle();
            }
        }
    }

    public void onTabSelected(int index, boolean isShown) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("zwk_eeee", "onPageScrolled:" + index);
        }
        tabView.setCurrentItem(index);
        AbstractSearchResultPage allTab = tabFragments[getTabIndex(0)];
        if (allTab instanceof SearchAllTab) {
            ((SearchAllTab) allTab).onPageSelected(index);
        }
        if (index == 0) {
            if (hintLoader.isUseDefaultSkin()) {
                hintLoader.restoreOpaqueStyle();
            } else {
                hintLoader.applyTransparentStyle();
            }
        } else {
            hintLoader.restoreOpaqueStyle();
        }
    }

    /**
     * 当前是否不在第一个Tab
     */
    @Override
    public boolean isOnSecondaryTab() {
        return currentTabIndex2 > 0;
    }

    void doSearch() {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (EnvManager.isOnline()) {
            hintLoader.hideContainer();
        } else {
            DisplayUtils.showOfflineModeDialog(getActivity());
            return;
        }

        String hintText = searchInput.getText() == null ? "" : (searchInput.getText().toString());

        // isSame is true only for a non-empty input equal to the last searched text. It drives the
        // re-search report and the sameKeyword flags below.
        boolean isSame = !TextUtils.isEmpty(hintText) && hintText.equals(searchText);

        if (isSame && tabFragments.length > currentTabIndex2 && tabFragments[currentTabIndex2] != null) {
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(getContext(),
                            com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.SEARCH_RESULT_RESEARCH)
                            .setCustom("sct", com.zaltatro.android.netmusic.search.banner.BannerUtils.getTabName(tabFragments[currentTabIndex2]))
                            .setCustom("kw", hintText)
                            .setIvar1(tabFragments[currentTabIndex2].isListScrolled() ? "1" : "0")
                            .setSvar1(SearchTraceTask.describeSearchType(importCount)));
        }

        /* 当点击搜索时，记录搜索的内容，并导致刷新搜索页面 */
        if (isActive2) {
            // Only when isActive2 is set: the search is requested and fresh request managers carry
            // the sameKeyword flag.
            requestSearch();
            selectTab(currentTabIndex2);
            allSongListData = new com.zaltatro.framework.request.MusicRequestManager();
            allSongListData.setSameKeyword(isSame);
            eventBus = new com.zaltatro.framework.request.MusicRequestManager(true);
            eventBus.setSameKeyword(isSame);
        }

        String searchWord = "";

        if (!TextUtils.isEmpty(searchInput.getText())) {
            if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                searchWord = searchInput.getText().toString().trim();
            }
        }

        // With a custom hint, an empty input aborts with a toast instead of searching the hint.
        if (isCustomHint() && TextUtils.isEmpty(searchWord)) {
            ToastUtils.show(getContext(), "请输入视频相关内容");
            return;
        }

        String keyword = currentHint;
        if (isAudiobookMode()) {
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.common.statistics.task.common.SimpleTraceTask(KGCommonApplication.getContext(),
                            com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.AUDIOBOOK_SEARCH).setSvar2(searchWord));
            // In audiobook mode the fallback keyword is floatKeyword, or defaultKeyword when that
            // is empty, instead of currentHint.
            keyword = TextUtils.isEmpty(floatKeyword) ? defaultKeyword : floatKeyword;
        }

        // An empty input with a usable hint (non-empty and not the default) only puts the hint
        // into the box. The search then follows from the text change.
        if (TextUtils.isEmpty(searchWord) && !TextUtils.isEmpty(keyword) && !keyword.equals(defaultHint)) {
            setTabMode(isSame ? importCount : 3);
            this.searchByRecommend(keyword);
        } else {
            searchMode = 1;
            resetTabsState();
            if (TextUtils.isEmpty(searchWord) && !TextUtils.isEmpty(keyword) && !keyword.equals(defaultHint)) {
                setTabMode(isSame ? importCount : 3);
            } else {
                // A repeated keyword keeps importCount as the tab mode; a new typed keyword uses
                // mode 1.
                setTabMode(isSame ? importCount : 1);
            }
            refreshTabs();
            resetSearchTag();
        }
    }

    // 根据推荐词搜索
    private void searchByRecommend(String key) {
        if (DebugLog.DEBUG)
            DebugLog.debug("hch-search", "doSearchByRecommand key:" + key);
        // Set before setText so that the text-change handling can tell this text came from the
        // search page itself.
        isFromSearchMain = true;
        searchInput.setText(key);
        searchInput.setSelection(searchInput.getText().length());
    }

    /**
     * Puts every tab back to its reset state and marks the history as showing for the next query.
     */
    public void refreshTabs() {
        isHistoryShowing = true;
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].onSearchReset();
            }
        }
    }

    /**
     * Clears the goto keyword, then searches again as a plain user search.
     */
    public void resetSearchTag() {
        gotoKeyword = "";
        if (DebugLog.DEBUG)
            DebugLog.info("search tag", "reset search tag");
        this.doSearchByUser(false, false);
    }

    public void doSearchByUser(boolean fromPhoneHistory, boolean newHeader) {
        if (DebugLog.DEBUG)
            DebugLog.debug("zwk", "来自doSearchByUser");
        // The session tracker is started here only after the first automatic load has passed.
        if (!isAutoLoad && !com.zaltatro.android.netmusic.search.trace.SearchSessionTracker.getInstance().isStarted()) {
            com.zaltatro.android.netmusic.search.trace.SearchSessionTracker.getInstance().start();
        }
        hintLoader.hideContainer();
        hasTabChanged = true;

        this.recommendCache.clear();
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }

        String hintText;
        if (!TextUtils.isEmpty(searchInput.getText())) {
            hintText = searchInput.getText().toString().trim();
        } else {
            hintText = "";
        }
        String defaultHintText = currentHint;

        // An empty box falls back to the current hint, unless that hint is empty or the default
        // one. In that case a toast is shown and no query runs.
        if (TextUtils.isEmpty(hintText) && !TextUtils.isEmpty(defaultHintText)
                && !defaultHintText.equals(defaultHint)) {
            searchKeyword = defaultHintText;
            // The hint-search event is traced unless this is the automatic load after a search has
            // already been performed.
            if (!hasPerformedSearch || !isAutoLoad) {
                com.zaltatro.android.netmusic.search.trace.SearchTraceReporter.traceEvent(
                        new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(getContext(),
                                com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.SEARCH_BY_HINT));
            }
            query(defaultHintText, fromPhoneHistory);
        } else {
            if (TextUtils.isEmpty(hintText)) {
                showToast(com.zaltatro.common.R.string.search_edit_toast, 16, 0, -40);
            } else {
                if (isInitialized) {
                    // The tab-mode checks run in this order, and each later setTabMode overwrites
                    // the earlier one. For example, if fromLocal and fromPhoneHistory are both
                    // true, the final mode is 7. The one-shot flags are cleared once they are
                    // applied; the two parameters are not.
                    setTabMode(8);
                    isInitialized = false;
                }

                if (fromLocalOpenSongItem) {
                    setTabMode(-1);
                    fromLocalOpenSongItem = false;
                }

                if (isLoading) {
                    setTabMode(9);
                    isLoading = false;
                }

                if (fromLocal) {
                    setTabMode(6);
                    fromLocal = false;
                }

                if (fromPhoneHistory) {
                    setTabMode(7);
                }

                if (newHeader) {
                    setTabMode(8);
                }

                query(hintText, fromPhoneHistory);

                searchKeyword = hintText;
            }
        }

        // Cleared after every call, so only the first doSearchByUser counts as the automatic load.
        isAutoLoad = false;
        com.zaltatro.android.netmusic.search.trace.SearchSessionTracker.getInstance().setFirstEntry(false);
    }

    @TargetApi(16)
    private void query(String searchText, boolean fromButton) {
        hideHintView();
        // A config value of 0 hides the title; any other value shows it.
        if (com.zaltatro.common.config.ConfigManager.getInstance()
                .getInt(com.zaltatro.android.app.config.ConfigKeys.SEARCH_TITLE_VISIBLE) == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        // A video share URL opens the web reader and returns before any tab, keyword or
        // history-view state is changed. Only the search history records it.
        if (isVideoShareUrl(searchText)) {
            // 跳转到webview显示相应的内容
            onPageHidden2();
            com.zaltatro.framework.netmusic.SearchHistoryCache.add(searchText);

            Bundle bundle = new Bundle();
            bundle.putString("web_url", searchText);
            bundle.putBoolean("felxo_fragment_has_title_menu", false);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            startFragment(WebReaderFragment.class, bundle);
            EventBus.getDefault().post(new com.zaltatro.android.netmusic.search.event.SearchJumpEvent());

            return;
        }

        keyword = buildSearchTag();
        lastTabId = System.currentTimeMillis();
        // 第一次搜索时才初始化结果页相关视图
        if (hintVisible) {
            com.zaltatro.common.app.trace.TimeTracer.mark("query");
            initViews2();
            showSearchViews();
            bottomView = $(com.zaltatro.android.remix.R.id.ltz);
            bottomContainer = (FrameLayout) $(com.zaltatro.android.remix.R.id.lty);
            hintVisible = false;
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
            com.zaltatro.common.app.trace.TimeTracer.mark("query");
        }
        // isHistoryShowing is set again by refreshTabs(), so each tab gets the new key and
        // needRefresh only after a reset.
        if (isHistoryShowing) {
            isHistoryShowing = false;
            for (int i = 0; i < tabFragments.length; i++) {
                tabFragments[i].searchKey = searchText;
                tabFragments[i].needRefresh = true;
            }
        }
        clearAllListData();

        historyView.setHistoryVisible(false);
        refreshAllTabs();
        onPageHidden();
        // The latest key is written into the fragment arguments, so they always hold the last
        // searched text.
        getArguments().putString("search_key", searchText);
        inSearchMode = true;
        this.searchText = searchText;
        setKeyword("");
        com.zaltatro.framework.netmusic.SearchHistoryCache.add(this.searchText);
        if (isAudiobookMode() || isSpecificPage()) {
            com.zaltatro.android.audiobook.search.SearchHistoryUtil.add(getContext(), this.searchText);
        }
        searchInput.clearFocus();
        if (DebugLog.DEBUG) {
            DebugLog.log("hch-22:query clearFocus");
        }
        onPageHidden2();

        if (currentTabIndex2 == this.getTabIndex(1)) {
            if (((SearchSongTabFragment) tabFragments[currentTabIndex2]).getAdapter() != null) {
                ((SearchSongTabFragment) tabFragments[currentTabIndex2]).getAdapter()
                        .setAnimationCallback((com.zaltatro.android.common.utils.AnimationCallback) null);
            }
        }

        // The shared song list is emptied before each tab's onNewSearch, so no tab sees songs from
        // the previous keyword.
        AbstractSearchResultPage.sharedSongs.clear();
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].setFirstLoad(true);
            tabFragments[i].onNewSearch();
        }
        tabFragments[currentTabIndex2].resetPage();

        // The tab is chosen in priority order: a nonzero bottomOffset first, then a pending
        // lastTabIndex mapped through getTabIndex, falling back to tab 0 when it maps to -1, and
        // otherwise selectTabByState.
        if (bottomOffset != 0) {
            tabView.setCurrentItem(bottomOffset);
            jumpToTab(bottomOffset);
        } else if (lastTabIndex >= 0) {
            int index = getTabIndex(lastTabIndex);
            if (index != -1) {
                tabView.setCurrentItem(index);
                jumpToTab(index);
            } else {
                tabView.setCurrentItem(0);
                jumpToTab(0);
            }
            // lastTabIndex is consumed here, so it only steers the first query after it is set.
            lastTabIndex = -1;
        } else {
            selectTabByState();
        }
        tabFragments[currentTabIndex2].setChecked(true);

        // The pending message 8 is removed before sending, so at most one is queued per query.
        messageHandler.removeMessages(8);
        messageHandler.sendEmptyMessage(8);

        lastHandledTimestamp = System.currentTimeMillis();
        if (DebugLog.DEBUG) {
            DebugLog.debug("zwk", "测试query所用的时长:" + (lastHandledTimestamp - lastTabId));
        }
    }

    private void showSearchViews() {
        if (searchBarLayout != null) {
            searchBarLayout.setVisibility(View.VISIBLE);
        }
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }
    }
}
