package com.zaltatro.android.netmusic.search;

import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.audioidentify.helper.AudioIdentifyHelper;
import com.zaltatro.android.audiobook.entity.ProgramSearchHintBean;
import com.zaltatro.android.audiobook.entity.SearchHintEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.search.callback.SearchViewCallback;
import com.zaltatro.android.netmusic.search.contract.SearchMainView;
import com.zaltatro.android.netmusic.search.contract.SearchPageHost;
import com.zaltatro.android.netmusic.search.contract.SearchPageHost2;
import com.zaltatro.android.netmusic.search.event.SearchExitEvent;
import com.zaltatro.android.netmusic.search.event.SearchHistoryEvent;
import com.zaltatro.android.netmusic.search.event.SearchKeywordEvent;
import com.zaltatro.android.netmusic.search.exposure.SearchExposureController;
import com.zaltatro.android.netmusic.search.hintword.HintWordCacheStore;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.listener.SearchStateListener;
import com.zaltatro.android.netmusic.search.presenter.SearchBannerPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.network.event.NetworkChangeEvent;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.common.swipeTab.SwipeScrollTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.stacktrace.HandlerEx;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.search.SearchResultCache;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@FragmentId(id = 857461132)
@FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        SearchViewCallback,
        SearchHistoryView.OnHistoryItemOperateListener,
        SearchHotRecommenView.OnHistoryItemOperateListener,
        SearchStateListener,
        SearchFragmentHost,
        SearchMainView,
        SearchPageHost,
        SearchPageHost2,
        SearchEventHandler,
        ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener {
    public boolean hasSearched;
    private View headerView;
    protected SearchTabPage[] tabFragments;
    private SwipeTabView tabView;
    private SearchResultCache allSongListData;
    protected SparseIntArray tabIndexMap;
    private int bottomOffset;
    public boolean isSearching;
    private View footerView;
    private View coverView;
    private View anchorView;
    public String sourcePath;
    protected boolean isTabInited;
    private TextView tipsTextView;
    private SearchResultCache eventBus;
    protected View contentRoot;
    protected KGAutoCompleteTextView searchInput;
    private final String fragmentTag = String.valueOf(hashCode());
    public boolean isFromOutside = false;
    public boolean autoSearch = false;
    private boolean hasPerformedSearch = false;
    private HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();
    protected boolean isResultShown = false;
    protected boolean isInitialized = false;
    protected int currentTabIndex2 = 0;
    private String currentHint = "";
    private String defaultHint = "";
    private ArrayList<Integer> selectedIndexes = null;
    boolean firstResume = true;
    private String defaultKeyword = "";
    int hintIndex = 0;
    private final SwipeTabView.OnTabSelectedListener tabSelectListener = new SwipeTabView.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int index) {
            selectTab2(index, true);
        }
    };
    protected boolean isTabSwitching = false;

    protected SkinMainFramLyout mainLayout;
    private LinearLayout bannerLayout;
    private SearchRecommendPresenter searchPresenter;
    private String floatKeyword;
    private SearchExposureController recommendController;
    private boolean isLoading = false;

    public static boolean isVisibleToUser;
    private Subscription subscription;

    /**
     * Loads the hint on an IO thread and applies it on the main thread. The previous subscription
     * is dropped first so a slower earlier load cannot overwrite a newer hint.
     */
    private void refreshHint(final boolean withHint) {
        RxUtils.unsubscribeAll(subscription);
        subscription =
                Observable
                        .create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                String hintWord;
                                if (withHint) {
                                    searchInput.setHint("");
                                    SearchHintEntity searchHintEntity = new HintWordCacheStore().readCachedSearchTips();
                                    if (searchHintEntity != null && searchHintEntity.isValid()) {
                                        // Rotates through the cached hints across launches. The
                                        // stored index wraps to 0 once it reaches the list size,
                                        // and the next index is saved afterwards. With 3 hints and
                                        // a stored 3, hint 0 is shown and 1 is stored.
                                        hintIndex = LongAudioPreference.getInstance().getAudioSearchHintIndex();
                                        List<ProgramSearchHintBean> list = searchHintEntity.getData().getData_list();
                                        int size = searchHintEntity.getData().getData_list().size();
                                        if (hintIndex >= size) {
                                            hintIndex = 0;
                                        }

                                        if (DebugLog.enabled) {
                                            DebugLog.d("yaoxu", "=====index======:::" + hintIndex +
                                                    "--size--:::" + size
                                                    + "--Tips--" + list.get(hintIndex).getTips());
                                        }
                                        ProgramSearchHintBean hintBean = list.get(hintIndex);
                                        defaultHint = buildDefaultHint();
                                        currentHint = hintBean.getTips();
                                        if (TextUtils.isEmpty(currentHint)) {
                                            currentHint = defaultHint;
                                            hintWord = defaultKeyword;
                                        }
                                        floatKeyword = hintBean.getKeyword();
                                        hintWord = floatKeyword;

                                        // Pre-increment stores the index of the next hint, not the
                                        // one shown now.
                                        LongAudioPreference.getInstance().setAudioSearchHintIndex(++hintIndex);
                                    } else {
                                        currentHint = buildDefaultHint();
                                        hintWord = defaultKeyword;
                                    }
                                    SearchTraceReporter.traceEvent(new EasyTraceTask(EasyTraceEvents.SEARCH_HINT_WORD)
                                            .setSvar1(currentHint)
                                            .setSvar2("电台搜索")
                                            .setAbsSvar3(hintWord));
                                } else {
                                    // Without withHint the current hint is kept; only an empty one
                                    // is replaced by the default.
                                    if (TextUtils.isEmpty(currentHint)) {
                                        currentHint = buildDefaultHint();
                                    }
                                }

                                subscriber.onNext(currentHint);
                                subscriber.onCompleted();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                // The emitted value is not used; the hint is rebuilt from
                                // currentHint so it is ellipsized to the field.
                                searchInput.setHint(getEllipsizedHint());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Any failure while loading still leaves the input with the
                                // default hint.
                                currentHint = buildDefaultHint();
                                searchInput.setHint(getEllipsizedHint());
                            }
                        });
    }

    private SearchWebViewPresenter webViewPresenter;

    private SearchInstructionHandler instructionHandler;

    private boolean customHintEnabled;

    private MineMiniAppManager miniAppManager;

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment in memory.
     * Message 1 refreshes results only while the fragment is alive.
     */
    static class FragmentHandler extends HandlerEx {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    SearchMainFragment fragment = fragmentRef.get();
                    if (fragment != null && fragment.isAlive()) {
                        fragment.refreshResults();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Instruction 2 refreshes the recommendations and asks the main handler to refresh results. It
     * is ignored while a custom hint is shown or in audiobook mode.
     */
    private static class SearchInstructionHandler extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String name, SearchMainFragment fragment) {
            super(name);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (instruction.what == 2) {
                if (fragment.isCustomHint()) {
                    return;
                }
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.searchPresenter.refresh();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Process-wide cache for isUseNewTabs. -1 means the value is not loaded yet, so it is read
     * once and reused by every instance.
     */
    private static int currentTabIndex = -1;

    /**
     * True only when the cached value is below the configured limit. The limit defaults to 0, so
     * with no config the result is false for any value of 0 or more.
     */
    public boolean isUseNewTabs() {
        long currentTime = System.currentTimeMillis();

        int config = ConfigManager.getInstance().getInt(AppConstants.SEARCH_PHONE_NUM_LIMIT, 0);
        if (currentTabIndex == -1) {
            currentTabIndex = StringUtils.getPhoneNumber();
        }
        if (DebugLog.enabled) {
            DebugLog.i("zwk_test", "phone Num:" + currentTabIndex + " config num:" + config);
        }
        long timeSpent = System.currentTimeMillis();
        if (DebugLog.enabled) {
            DebugLog.i("zwk_test", " time is :" + (timeSpent - currentTime));
        }
        return currentTabIndex < config;
    }

    /**
     * Shows the configured banner text at most once per distinct text. It is saved as last shown
     * as soon as it is displayed, so the next open hides it until the config text changes. Nothing
     * is done once a search has run.
     */
    private void applyBannerStyle() {
        if (hasPerformedSearch) return;
        // Background is the primary text colour at 2% alpha, so it follows the current skin.
        int bgColor = SkinColorUtils.withAlpha(SkinManager2.getInstance()
                .getColor(SkinColorType.PRIMARY_TEXT), 0.02f);
        bannerLayout.setBackgroundColor(bgColor);
        TextView bannerTextView = (TextView)
                $(R.id.kmp);
        View cancelButton = $(R.id.kmq);
        String lastShownTips = PreferenceManager2.getInstance().getLastShownTips();

        String bannerContent = ConfigManager.getInstance().getString(AppConstants.SEARCH_BANNER_TIPS);

        if (TextUtils.isEmpty(bannerContent) || bannerContent.equals(lastShownTips)) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        bannerTextView.setText(bannerContent);
        PreferenceManager2.getInstance().setLastShownTips(bannerContent);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking must not stop the banner from closing.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                bannerLayout.setVisibility(View.GONE);
            }
        });
    }

    private boolean hasKeywordTab;
    private boolean hasTabUser;
    private boolean hasTabSinger;
    private boolean hasTabMv;
    private boolean fromProgram;
    private boolean fromLyric;
    private boolean fromAlbum;
    private boolean forFlag;
    private boolean forYueKu;

    /**
     * Turns the entry-source flags into one-shot tab flags. selectTab2 clears them on the next tab
     * selection.
     */
    private void initSearchState() {
        if (customHintEnabled) {
            hasKeywordTab = true;
        }
        if (fromLyric) {
            hasTabSinger = true;
        }
        if (fromAlbum) {
            hasTabMv = true;
        }
        if (fromProgram) {
            hasTabUser = true;
            forFlag = true;
        }
    }

    private boolean isCancelled = false;

    /**
     * Runs once per fragment instance. The first ever call (stored size below 0) only records the
     * size. Later calls report "1" when a non-empty history is now empty and "0" otherwise, then
     * store the new size. For example, stored 5 and now 0 gives "1"; stored 0 and now 0 gives "0".
     */
    private void recordHistorySize() {
        if (isCancelled) return;
        isCancelled = true;
        int config = PreferenceManager2.getInstance().getSearchHistorySize();
        if (config < 0) {
            PreferenceManager2.getInstance().setSearchHistorySize(SearchHistoryCache.historyList.size());
        } else {
            int currentSize = SearchHistoryCache.historyList.size();
            if (currentSize != config && currentSize == 0) {
                SearchTraceReporter.traceEvent(new EasyTraceTask(TraceEvents.SEARCH_HISTORY_STATE)
                        .setSvar1("1"));
            } else {
                SearchTraceReporter.traceEvent(new EasyTraceTask(TraceEvents.SEARCH_HISTORY_STATE)
                        .setSvar1("0"));
            }
            PreferenceManager2.getInstance().setSearchHistorySize(currentSize);
        }
    }

    /**
     * Caches [title, artist] highlights under the song id. Either entry may be null. When neither
     * field matches, nothing is cached and false is returned.
     */
    private boolean cacheHighlightedMusic(LocalMusic musicItem, String rawKeyword, String artistName,
                                          String artistKeyword, boolean isCaseSensitive) {
        List<SpannableString> spannableList = new ArrayList<>();
        SpannableString titleSpan = LocalMusicHelper.highlight(musicItem.getSongInfo().getTitle(),
                rawKeyword, artistName, isCaseSensitive);
        SpannableString artistSpan = LocalMusicHelper.highlight(musicItem.getSongInfo().getArtist(),
                rawKeyword, artistKeyword, isCaseSensitive);
        if (titleSpan == null && artistSpan == null) {
            return false;
        }
        spannableList.add(titleSpan);
        spannableList.add(artistSpan);
        // The cache is shared across threads, so every write holds its lock.
        synchronized (spannableCache) {
            spannableCache.put(Long.valueOf(musicItem.getId()), spannableList);
        }
        return true;
    }

    public void setSearchVisible(boolean option) {
        isInitialized = option;
    }

    /**
     * Returns -1 when the tab type has no page.
     */
    public int getTabIndex(int type) {
        return tabIndexMap.get(type, -1);
    }

    private SwipeScrollTabView scrollTabView2;

    /**
     * Always caches a two-entry list [name, filter] under the song id. A null entry keeps the
     * positions fixed when that text is empty. keyword must be non-null.
     */
    private boolean cacheHighlightedMusicNames(LocalMusic musicItem, String musicName, String filterName, String keyword) {
        List<SpannableString> spannableList = new ArrayList<>();
        if (!TextUtils.isEmpty(musicName)) {
            SpannableString musicNameSpan = new SpannableString(musicName);
            // Only the first occurrence is coloured. For "hello world" and keyword "wor" the span
            // covers 6 to 9.
            if (musicName.contains(keyword)) {
                int startIndex = musicName.indexOf(keyword);
                musicNameSpan
                        .setSpan(
                                new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)),
                                startIndex, startIndex
                                        + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableList.add(musicNameSpan);
        } else {
            spannableList.add(null);
        }
        if (!TextUtils.isEmpty(filterName)) {
            SpannableString filterSpan = new SpannableString(filterName);
            if (filterName.contains(keyword)) {
                int startIndex = filterName.indexOf(keyword);
                filterSpan
                        .setSpan(
                                new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)),
                                startIndex, startIndex
                                        + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableList.add(filterSpan);
        } else {
            spannableList.add(null);
        }
        synchronized (spannableCache) {
            spannableCache.put(Long.valueOf(musicItem.getId()), spannableList);
        }
        return true;
    }

    public void onEventMainThread(SearchKeywordEvent event) {
        if (isAlive()) {
            searchSongByKeyword(event.keyword);
        }
    }

    /**
     * Type 1 must always have a page here. Type 9 is optional and is checked before use.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (tabFragments[getTabIndex(1)]
                .getAdapter() != null) {
            tabFragments[getTabIndex(1)].getAdapter()
                    .notifyDataSetChanged();
        }
        int userTabIndex = getTabIndex(9);
        if (userTabIndex != -1 && tabFragments[userTabIndex] != null
                && tabFragments[userTabIndex].getAdapter() != null) {
            tabFragments[userTabIndex].getAdapter()
                    .notifyDataSetChanged();
        }
    }

    /**
     * Passes a snapshot of the history as an array, shown as type 11.
     */
    public void onEventMainThread(SearchHistoryEvent event) {
        showResultsForType(
                SearchHistoryCache.historyList.toArray(new String[SearchHistoryCache.historyList.size()]),
                11);
    }

    @Override
    public void showSoftInput() {
        if (searchInput != null) {
            searchInput.requestFocus();
            searchInput.setFocusable(true);
            searchInput.findFocus();
        }
        if (DebugLog.enabled) {
            DebugLog
                    .w("zwk_test1",
                            "mSearchEdit is null ? :"
                                    + (searchInput == null));
        }
        super.showSoftInput();
    }

    @Override
    public void onPageHidden2() {
        super.onPageHidden2();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserPrefs.setKey10082Value(2000);
        } else {
            UserPrefs.setKey10082Value(2006);
        }
    }

    /**
     * Teardown order matters. Broadcasts and queued messages are stopped first. requestSearch runs
     * while tabFragments still holds pages, because the loop below nulls them.
     */
    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(actionReceiver);

        if (miniAppManager != null) miniAppManager.unregister("from_search");


        if (getEditModeDelegate() != null) getEditModeDelegate().clearEditMode();
        onPageHidden2();

        messageHandler.removeCallbacksAndMessages(null);
        requestSearch();
        if (webViewPresenter != null) {
            webViewPresenter.destroy();
        }

        if (instructionHandler != null) {
            instructionHandler.removeCallbacksAndInstructions(null);
        }

        // Other components learn that search has closed before its presenters are released.
        EventBus.getDefault().post(new SearchExitEvent());

        if (recommendController != null) {
            recommendController.destroy();
        }
        if (searchPresenter != null) {
            searchPresenter.destroy();
        }
        // Static state is cleared so the next search page does not start with this one's keyword
        // or hint.
        SearchRecommendPresenter.cachedKeyword = "";
        SearchRecommendPresenter.cachedHint = "";

        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].onDetach();
            tabFragments[i].cancelPendingRequest();
            tabFragments[i] = null;
        }
        SearchBannerPresenter.getInstance().release();
        SearchJumpManager.getInstance().reset();
        AudioIdentifyHelper.getInstance().release();

        // Stops a pending hint load from touching the input after the view is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        super.onDestroyView();
    }

    private List<FrameLayout> frameViews = new ArrayList<FrameLayout>();

    public void selectTab(int pos) {
        bottomOffset = pos;
    }

    public boolean isDirty = true;

    /**
     * Saves the list state: refreshes the cached song lists, stops audio recognition and refreshes
     * every page. Every tabFragments entry must be non-null.
     */
    public void requestSearch() {
        if (DebugLog.enabled) {
            DebugLog.i("zwk_log_1", "toSaveSearchStatus");
        }
        refreshSearchLists(false);
        AudioIdentifyHelper.getInstance().stop();

        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].onRefresh();
        }
    }

    /**
     * For types 1 and 0: shows the refresh view when cached data exists, or when that tab is
     * current and no search has run yet. The tab status is then updated either way.
     */
    public void refreshSearchLists(boolean refreshView) {

        if (allSongListData.getCount() != 0) {
            showRefreshView(allSongListData);
        } else if (currentTabIndex2 == getTabIndex(1)
                && !hasSearched) {
            showRefreshView(allSongListData);
        }
        updateTabStatus(1, false);

        if (eventBus.getCount() != 0) {
            showRefreshView(eventBus);
        } else if (currentTabIndex2 == getTabIndex(0)
                && !hasSearched) {
            showRefreshView(eventBus);
        }
        updateTabStatus(0, false);
    }

    /**
     * Message 3 fans out to messages 1 and 2 on the main handler, in that order.
     */
    private class SearchMessageHandler extends HandlerEx {

        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    mainHandler
                            .sendEmptyMessage(1);
                    mainHandler
                            .sendEmptyMessage(2);
                    break;
            }
        }

    }

    /**
     * The receiver registered here is unregistered in onDestroyView.
     */
    private void initSearchHistoryView() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.turn_search_result");
        filter.addAction("getrequestFocus");
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        filter.addAction("com.zaltatro.android.action.buy_music_success");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(actionReceiver, filter);
    }

    /**
     * selectedIndexes must be set before this runs; its size fixes the tab count.
     */
    private void initViews() {
        scrollTabView2 = (SwipeScrollTabView) findViewById(R.id.emy);
        tabView = scrollTabView2.getSwipeTabView();
        tabView.setBottomLineVisible(false);
        contentRoot = findViewById(R.id.w8);
        mainLayout = (SkinMainFramLyout)
                findViewById(R.id.wa);


        scrollTabView2.setTabLength(selectedIndexes.size());
        tabView.setTabArrays(selectedIndexes);
        tabView.setOnTabSelectedListener(tabSelectListener);

        // Tapping the title scrolls the current page back to the top.
        getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                tabFragments[currentTabIndex2].scrollToTop();
            }
        });

        scrollToTab(getTabIndex(1));
    }

    /**
     * Only updates accessibility descriptions. The tab at index gets "已选中" appended; the others
     * get their plain text.
     */
    private void scrollToTab(int index) {
        for (int i = 0; i < tabView.getItemCount(); i++) {
            TextView textView = tabView.getTabView(i);
            if (textView != null) {
                textView.setContentDescription(i == index ? textView.getText().toString() + "已选中" :
                        textView.getText().toString());
            }
        }
    }

    private void clearAllListData() {
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i]
                    .getAdapter() != null) {
                tabFragments[i]
                        .getAdapter()
                        .clearData();
            }
        }
    }

    private void refreshAllTabs() {
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].scrollToTop();
        }
    }

    /**
     * Out-of-range indexes and missing pages are ignored. Otherwise the page returns to a
     * first-load state with data, scroll, load state and paging reset.
     */
    public void resetTab(int index) {
        if (tabFragments == null || tabFragments.length == 0) {
            return;
        }

        if (index < 0 || index > tabFragments.length - 1) {
            return;
        }

        if (tabFragments[index] == null) {
            return;
        }

        tabFragments[index].setFirstLoad(true);
        if (tabFragments[index].getAdapter() != null) {
            tabFragments[index].getAdapter().clearData();
        }
        tabFragments[index].scrollToTop();
        tabFragments[index].resetLoadState();
        tabFragments[index].resetPage();
    }

    public void switchToTab(int tabPosition) {
        selectTab2(tabPosition, false);
    }

    /**
     * from2 is true when the tab strip itself reported the selection and false for programmatic
     * switches. The source-specific tab flags are cleared, so they apply only until the first
     * selection.
     */
    public void selectTab2(int tab1, boolean from2) {
        hasKeywordTab = false;
        hasTabSinger = false;
        hasTabMv = false;
        hasTabUser = false;
        selectTabWithAnim(tab1, from2);
        tabView.setCurrentItem(tab1);
    }

    /**
     * Unlike selectTab2, this keeps the source flags and does not move the tab strip.
     */
    public void jumpToTab(int pos) {
        selectTabWithAnim(pos, false);
    }
}
