package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audioidentify.manager.AudioIdentifyManager;
import com.zaltatro.android.common.adapter.SongListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.ball.SearchBallCallback;
import com.zaltatro.android.netmusic.search.callback.SearchKeywordCallback;
import com.zaltatro.android.netmusic.search.callback.SearchStateCallback;
import com.zaltatro.android.netmusic.search.callback.SearchTabCallback;
import com.zaltatro.android.netmusic.search.exposure.ExposureConfig;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.presenter.SearchHotWordPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.record.SearchRecordCallback;
import com.zaltatro.android.netmusic.search.session.SearchIdManager;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.searchhistory.SearchHistory;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeScrollTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.search.entity.FeedResult;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.netmusic.entity.PhotoFeed;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.netmusic.entity.SongMeta;
import com.zaltatro.framework.search.MusicRequestManager;
import com.zaltatro.framework.search.task.SearchRecordTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceState;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.SearchKpiTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 857461132)
@FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener, SearchBallCallback, SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.OnHistoryItemOperateListener, SearchRecordCallback, SearchResultListener, SearchTabCallback, SearchKeywordCallback, SearchStateCallback, SearchActionListener, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener {
    protected SkinMainFramLyout mainLayout;
    protected AbstractSearchResultPage[] tabFragments;
    private SearchWebViewPresenter webViewPresenter;
    private boolean tabType2Enabled;
    private boolean jumpToTabType2;
    private SwipeTabView tabView;
    private LocalMusicHelper localMusicHelper;
    private FragmentHandler fragmentHandler;
    private KeywordHintHandler delayedHandler2;
    private MusicRequestManager searchRecord;
    protected SparseIntArray tabIndexMap;
    private int currentHintMode;
    private boolean fromShortcut;
    private ImageButton clearButton;
    private SwipeScrollTabView scrollTabView;
    private boolean tabType9Enabled;
    private boolean isAudioIdentifying;
    private boolean jumpToTabType9;
    private boolean tabType3Enabled;
    private boolean jumpToTabType3;
    private boolean tabType5Enabled;
    private boolean jumpToTabType5;
    public boolean searchStarted;
    private View charView;
    private View noResultLayout;
    private SearchHotWordPresenter searchHotWordPresenter;
    private LinearLayout bannerLayout;
    private boolean audiobookModeFlag;
    protected boolean resultShown;
    private int importCount;
    private boolean isLoading;
    private MusicRequestManager eventBus;
    public String searchText;
    protected View contentRoot;
    protected KGAutoCompleteTextView searchInput;
    protected RelativeLayout searchBarLayout;
    protected SwipeViewPage viewPager;
    public boolean isFromSearchMain = false;
    public boolean isCacheLoaded = false;
    private boolean hasPerformedSearch = false;
    protected boolean isFirstLoad = false;
    protected boolean hasEmptyKeyword = false;
    private boolean hasTabChanged = false;
    protected int currentTabIndex = 0;
    private String currentHint = "";
    private List<String> keywordList = new ArrayList<>();
    private ArrayList<Integer> selectedIndexes = null;
    private boolean isAllTabEnabled = true;
    public int pageIndex = 0;
    public boolean isDirty = true;
    public boolean enabledFlag = true;

    // True for a web URL that is not a share link of one of the listed short-video hosts.
    private boolean isVideoShareUrl(String text) {
        // The config switch is checked first, so when it is off no string checks run.
        if(!ConfigManager.getInstance().getBoolean(AppConfigKeys.SEARCH_WEB_URL_ENABLED)) {
            return false;
        } else if(TextUtils.isEmpty(text)) {
            return false;
        } else if(text.contains("v.douyin.com")) {
            return false;
        } else if(text.contains("www.iesdouyin.com")) {
            return false;
        } else if(text.contains("www.douyin.com")) {
            return false;
        } else if(text.contains("m.gifshow.com")) {
            return false;
        } else if(text.contains("www.gifshow.com")) {
            return false;
        } else if(text.contains("v.kuaishou.com")) {
            return false;
        } else if(text.contains("ktagbeijing.m.chenzhongtech.com")) {
            return false;
        } else if(text.contains("ktaqshanghai.m.chenzhongtech.com")) {
            return false;
        } else if(text.contains("v.kuaishouapp.com")) {
            return false;
        } else if(text.contains("npstianjin.s.kuaishouapp.com")) {
            return false;
        } else {
            // Both checks must pass. WEB_URL also accepts a bare host with no scheme, but
            // isNetworkUrl needs an http or https prefix, so "example.com" gives false.
            boolean matches = Patterns.WEB_URL.matcher(text).matches();
            boolean networkUrl = URLUtil.isNetworkUrl(text);
            return matches && networkUrl;
        }
    }

    // Opens the requested tab type if it is available, otherwise the first tab.
    private void selectInitialTab() {
        if (!jumpToTabType2 && !jumpToTabType9 && !jumpToTabType3 && !jumpToTabType5) {
            tabView.setCurrentItem(0);
            showTab(0);
        } else if (tabType2Enabled && jumpToTabType2) {
            int index = getTabIndex(2);
            if (index != -1) {
                tabView.setCurrentItem(index);
                showTab(index);
            } else {
                tabView.setCurrentItem(0);
                showTab(0);
            }
        } else if (tabType9Enabled && jumpToTabType9) {
            int index = getTabIndex(9);
            if (index != -1) {
                tabView.setCurrentItem(index);
                showTab(index);
            } else {
                tabView.setCurrentItem(0);
                showTab(0);
            }
        } else if (tabType3Enabled && jumpToTabType3) {
            int index = getTabIndex(3);
            if (index != -1) {
                tabView.setCurrentItem(index);
                showTab(index);
            } else {
                tabView.setCurrentItem(0);
                showTab(0);
            }
        } else if (tabType5Enabled && jumpToTabType5) {
            int index = getTabIndex(5);
            if (index != -1) {
                tabView.setCurrentItem(index);
                showTab(index);
            } else {
                tabView.setCurrentItem(0);
                showTab(0);
            }
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // 34 is SOFT_INPUT_ADJUST_PAN (32) combined with SOFT_INPUT_STATE_HIDDEN (2).
        this.getActivity().getWindow().setSoftInputMode(34);
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        this.isLoading = this.getArguments().getBoolean("from_fofo_search", false);
        String searchKey = this.getArguments().getString("search_key");
        if(this.isLoading && !TextUtils.isEmpty(searchKey)) {
            if(this.searchRecord != null) {
                this.requestSearch();
                this.selectTab(this.getTabIndex(1));
                this.searchRecord = new MusicRequestManager();
            }

            this.doSearch(searchKey);
        }

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        UserPrefs.setCurrentPageId(2000);
        this.isDirty = true;
        this.tabFragments[this.currentTabIndex].refreshListViews();
        AbstractSearchResultPage[] pages = this.tabFragments;
        int count = pages.length;

        for(int index = 0; index < count; ++index) {
            AbstractSearchResultPage page = pages[index];
            page.onPageHidden();
        }

        if(this.searchInput != null) {
            this.updateHint(false);
        }

        if(this.isAudiobookMode()) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEARCH_PAGE_RESUME));
        }

        AudioIdentifyManager.getInstance().resume();
        if(DebugLog.isDebug) {
            DebugLog.info("zwk", "onFragmentResume:");
        }

        // The flag is cleared inside the delayed task, so the keyboard returns only once after
        // audio identification.
        if(this.isAudioIdentifying) {
            this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SearchMainFragment.this.showSoftInput();
                    SearchMainFragment.this.isAudioIdentifying = false;
                }
            }, 200L);
        }

    }

    @Override
    public void onFragmentPause() {
        // Cleared before super so pause handling sees the page as not dirty.
        this.isDirty = false;
        super.onFragmentPause();
        AbstractSearchResultPage[] pages = this.tabFragments;
        int count = pages.length;

        for(int index = 0; index < count; ++index) {
            AbstractSearchResultPage page = pages[index];
            page.onPageShown();
        }

        AudioIdentifyManager.getInstance().pause();
        SearchJumpManager.getInstance().setPaused(true);
    }

    /**
     * enabledFlag follows the host state, and every page is told about pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.enabledFlag = false;
        AbstractSearchResultPage[] pages = this.tabFragments;
        int count = pages.length;

        for(int index = 0; index < count; ++index) {
            AbstractSearchResultPage page = pages[index];
            page.onHostPause();
        }

        AudioIdentifyManager.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EnvManager.setActivityIndex(14);
        this.enabledFlag = true;
        AbstractSearchResultPage[] pages = this.tabFragments;
        int count = pages.length;

        for(int index = 0; index < count; ++index) {
            AbstractSearchResultPage page = pages[index];
            page.onHostResume();
        }

        AudioIdentifyManager.getInstance().resume();
    }

    /**
     * Resets and releases search ids, clears shared state and cancels loader requests tagged with
     * this class name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SearchIdManager.getInstance().reset();
        SearchIdManager.getInstance().release();
        SearchStateManager.getInstance().clear();
        this.unregisterEventBus();
        NetMusicLoader.cancelByTag(this.getClass().getName());
        RecommendUtil.clearRecommendSource();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // Returns false so the clear key is not consumed after the input is emptied.
            case KeyEvent.KEYCODE_CLEAR:
                this.searchInput.setText((CharSequence)null);
                this.hasEmptyKeyword = true;
                return false;
            // Outside song-tab edit mode this falls through to default handling.
            case KeyEvent.KEYCODE_BACK:
                if(this.currentTabIndex == this.getTabIndex(1) && this.isEditModeShowing()) {
                    this.exitEditMode();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a "/"-separated label from the selected tabs. The all tab is skipped. The ksong and
     * user tabs are left out too, and if one of them is last, the trailing "/" is removed. The
     * program tab always shows the fixed label.
     */
    private String buildTabNames() {
        StringBuffer buffer = new StringBuffer();
        int size = this.selectedIndexes.size();

        for(int index = 0; index < size; ++index) {
            if(com.zaltatro.common.R.string.kg_search_tab_all != ((Integer)this.selectedIndexes.get(index)).intValue()) {
                if(com.zaltatro.common.R.string.kg_search_tab_ksong == ((Integer)this.selectedIndexes.get(index)).intValue() || com.zaltatro.common.R.string.kg_search_tab_user == ((Integer)this.selectedIndexes.get(index)).intValue()) {
                    if(index == size - 1) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    continue;
                }

                if(com.zaltatro.common.R.string.kg_search_tab_program == ((Integer)this.selectedIndexes.get(index)).intValue()) {
                    buffer.append("电台");
                } else {
                    String name = this.getResources().getString(((Integer)this.selectedIndexes.get(index)).intValue());
                    buffer.append(name);
                }

                if(index != size - 1) {
                    buffer.append("/");
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Each call cancels any pending message with the same what (always 0 here) before posting, so
     * within the delay only the last keyword is delivered.
     */
    private void postSearchDelayed(String keyword, long delay) {
        Message message = new Message();
        message.obj = keyword;
        this.delayedHandler2.removeMessages(message.what);
        this.delayedHandler2.sendMessageDelayed(message, delay);
    }

    private void clearAllTabs() {
        for(int index = 0; index < this.tabFragments.length; ++index) {
            this.tabFragments[index].onHide();
        }

    }

    /**
     * 8 is View.GONE.
     */
    private void hideContentViews() {
        if(this.searchBarLayout != null) {
            this.searchBarLayout.setVisibility(8);
        }

        if(this.viewPager != null) {
            this.viewPager.setVisibility(8);
        }

    }

    /**
     * Joins all queued keywords with commas, then keeps only the last one in the list. Example:
     * ["a","b","c"] returns "a,b,c" and leaves ["c"]. An empty or null list returns "" and is left
     * unchanged.
     */
    private String buildSearchTag() {
        if(this.keywordList != null && !this.keywordList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            String keyword = "";

            for(int index = 0; index < this.keywordList.size(); ++index) {
                keyword = (String)this.keywordList.get(index);
                builder.append(keyword);
                builder.append(",");
            }

            if(builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            this.keywordList.clear();
            this.keywordList.add(keyword);
            return builder.toString();
        } else {
            return "";
        }
    }

    private void hideHintView() {
        View view = this.findViewById(com.zaltatro.android.remix.R.id.j61);
        if(view != null) {
            view.setVisibility(8);
        }

    }

    /**
     * Edit mode starts only when the song tab has at least one row. Otherwise a toast is shown.
     * The adapter is cast to SongListAdapter.
     */
    @Override
    public void turnToEditMode() {
        if(this.getEditModeDelegate() != null) {
            if(this.tabFragments[this.getTabIndex(1)].getAdapter() != null && this.tabFragments[this.getTabIndex(1)].getAdapter().getCount() > 0) {
                this.contentRoot.setVisibility(0);
                this.mainLayout.setVisibility(0);
                this.scrollTabView.setVisibility(8);
                this.tabFragments[this.getTabIndex(1)].correctionView.setVisibility(8);
                this.mainLayout.setVisibility(0);
                if(this.currentTabIndex == this.getTabIndex(1)) {
                    SearchSongTabFragment songTab = (SearchSongTabFragment)this.tabFragments[this.currentTabIndex];
                    songTab.onPageHidden3();
                }

                SongListAdapter adapter = (SongListAdapter)this.tabFragments[this.getTabIndex(1)].getAdapter();
                this.getEditModeDelegate().setEditType(12);
                this.getEditModeDelegate().setTitle(this.getTitleDelegate().getTitleText());
                this.getEditModeDelegate().setSourcePath(this.getSourcePath());
                this.getEditModeDelegate().start(adapter, this.getListDelegate().getListView());
            } else {
                this.showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);
            }

        }
    }

    protected void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager)this.getContext().getSystemService("input_method");
        manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    private void refreshResults() {
        if(DebugLog.isDebug) {
            DebugLog.debug("SearchMainFragment", "search bar keyword get search main fragment");
        }

        SearchKeywordSync.update();
    }

    /**
     * Skipped while the input has focus, so the hint does not change under the user.
     */
    private void setPendingKeyword2(String hint) {
        if(!this.searchInput.isFocused()) {
            this.currentHint = hint;
            this.updateHint(false);
        }
    }

    /**
     * Any non-zero screen state drops input focus.
     */
    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        if(state != 0) {
            if(this.searchInput != null) {
                this.searchInput.clearFocus();
            }

        }
    }

    @Override
    public void onFragmentFirstStart() {
        // Keyboard handling runs only before the first search. It is skipped in audiobook mode,
        // whose flag is reset so the skip happens once. Shortcut launches skip it unless the user
        // preference asks for auto show. The 50 ms delay lets the view attach before focus is
        // requested.
        if(!this.hasPerformedSearch) {
            if(!this.audiobookModeFlag && (!this.fromShortcut || UserPrefs.shouldAutoShowKeyboard())) {
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchMainFragment.this.showSoftInput();
                        SearchMainFragment.this.searchInput.requestFocus();
                    }
                }, 50L);
            } else if(this.audiobookModeFlag) {
                this.audiobookModeFlag = false;
            }

            // Shortcut origin applies to the first start only.
            this.fromShortcut = false;
        }

        // Message 1 makes the handler call refreshResults if the fragment is still alive.
        this.fragmentHandler.sendEmptyMessage(1);
        super.onFragmentFirstStart();
    }

    /**
     * Keeps only a weak reference so queued messages do not hold the fragment. Message 1 is
     * dropped once the fragment is gone or not alive.
     */
    static class FragmentHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if(message.what == 1) {
                SearchMainFragment fragment = (SearchMainFragment)this.fragmentRef.get();
                if(fragment != null && fragment.isAlive()) {
                    fragment.refreshResults();
                }
            }

        }
    }

    /**
     * Instruction 2 reloads the search presenter and posts message 1. It is skipped when a custom
     * hint is set or in audiobook mode, and ignored once the fragment has been collected.
     */
    private static class SearchInstructionHandler extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef;

        public SearchInstructionHandler(String name, SearchMainFragment fragment) {
            super(name);
            this.fragmentRef = null;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            SearchMainFragment fragment = (SearchMainFragment)this.fragmentRef.get();
            if(fragment == null) {
                return;
            }

            if(instruction.what == 2) {
                if(fragment.isCustomHint()) {
                    return;
                }

                if(fragment.isAudiobookMode()) {
                    return;
                }

                fragment.searchPresenter.reload();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Records are created lazily, and existing ones are kept.
     */
    public void initSearchRecords() {
        this.webViewPresenter.prepare();
        if(this.searchRecord == null) {
            this.searchRecord = new MusicRequestManager();
        }

        if(this.eventBus == null) {
            this.eventBus = new MusicRequestManager(true);
        }

    }

    /**
     * Nothing is reported when network type is 0, the keyword is empty or the search type is 0.
     */
    public void reportSearchRecord(MusicRequestManager record) {
        if(NetworkUtils.getNetworkType(this.getContext()) != 0 && !TextUtils.isEmpty(record.getKeyword())) {
            if(record.getSearchType() != 0) {
                if(DebugLog.isDebug) {
                    DebugLog.info("SearchValidityTask", "type=" + record.getSearchType());
                }

                // Records from other tabs have their hint cleared and take trace settings from
                // SearchTraceState. All-tab records take them from ExposureConfig.
                if(!record.isAllTab()) {
                    record.setHintWord("");
                    record.setTabLabel(this.getAllLabel());
                    record.setTraceMode(SearchTraceState.mode);
                    if(SearchTraceState.mode != 0 && SearchTraceState.enabled) {
                        record.setTraceFlag(1);
                    } else {
                        record.setTraceFlag(0);
                    }

                    if(!record.hasResultPosition()) {
                        record.setResultPosition(-1);
                    }
                } else {
                    if(ExposureConfig.mode != 0 && ExposureConfig.enabled) {
                        record.setTraceFlag(1);
                    } else {
                        record.setTraceFlag(0);
                    }

                    record.setTraceMode(ExposureConfig.mode);
                }

                // Copies the all-tab scroll positions into the record and then clears them, so the
                // next report starts with none.
                if(record.isAllTab()) {
                    SearchAllTab allTab = (SearchAllTab)this.tabFragments[this.getTabIndex(0)];
                    record.setKeywordSource(allTab.getKeywordSource());
                    record.setTabSearchType(allTab.getSearchType3());
                    record.setScrollPositions(allTab.getScrollPositions());
                    String ztcMark = SearchHistory.getZtcMark(record.getKeyword());
                    // The mark gets a "_0" suffix only for search type 3 with a non-empty mark,
                    // for example "m" becomes "m_0". Otherwise it is null.
                    record.setZtcMark(!TextUtils.isEmpty(ztcMark) && record.getSearchType() == 3?ztcMark + "_0":null);
                    allTab.clearScrollPositions();
                }

                // All-tab records go through the KPI task. All others are sent with
                // SearchRecordTask.
                if(record.isAllTab()) {
                    SearchKpiTask task = new SearchKpiTask(record);
                    KpiReporter.attach(task);
                    task.submit();
                } else {
                    (new SearchRecordTask()).send(record);
                }

                if(DebugLog.isDebug) {
                    DebugLog.info("test", record.toString());
                }

            }
        }
    }

    public void addSearchRecord(int actionType, String keyword, int position, int clickState) {
        this.recordSearchData(actionType, keyword, position, clickState, (Object)null);
    }

    /**
     * Only the first click is recorded: details are copied when clickState becomes 1 and the
     * stored state is not already 1. Later clicks only update the click state. A null item leaves
     * singer name and item id unset.
     */
    public void recordSearchData(int actionType, String keyword, int position, int clickState, Object item) {
        if(clickState == 1 && this.eventBus.getClickState() != 1) {
            this.eventBus.setKeyword(keyword);
            this.eventBus.setPosition(position);
            this.eventBus.setSearchType(actionType);
            if(item != null) {
                if(item instanceof KGSong) {
                    this.eventBus.setSingerName(((KGSong)item).getSingerName());
                    this.eventBus.setItemId("" + ((KGSong)item).getSongId());
                } else if(item instanceof MV) {
                    this.eventBus.setSingerName(((MV)item).getSingerName());
                    this.eventBus.setItemId("" + ((MV)item).getSizeLow());
                } else if(item instanceof AlbumSong) {
                    this.eventBus.setItemId("" + ((AlbumSong)item).getDisplayName());
                } else if(item instanceof SingerAlbum) {
                    this.eventBus.setItemId("" + ((SingerAlbum)item).getAlbumId());
                } else if(item instanceof MessageItem) {
                    this.eventBus.setItemId("" + ((MessageItem)item).getId());
                } else if(item instanceof FeedResult.FeedItem) {
                    this.eventBus.setItemId("" + ((FeedResult.FeedItem)item).getId());
                } else if(item instanceof SearchItemData) {
                    this.eventBus.setItemId("" + ((SearchItemData)item).getId());
                } else if(item instanceof PhotoFeed.PhotoItem) {
                    this.eventBus.setItemId(((PhotoFeed.PhotoItem)item).getArticleId());
                } else if(item instanceof SongMeta) {
                    this.eventBus.setItemId(((SongMeta)item).getRemark());
                }
            }
        }

        this.eventBus.setClickState(clickState);
    }

    /**
     * Action types 1-6 and 63-68 pair up with an offset of 62, so 63 counts as a play just like 1.
     * Any other type only updates the click state.
     */
    public void countSearchAction(int actionType, String keyword, int position, int clickState) {
        // Keyword, position and type are taken from the first click only, as in recordSearchData.
        if(clickState == 1 && this.searchRecord.getClickState() != 1) {
            this.searchRecord.setKeyword(keyword);
            this.searchRecord.setPosition(position);
            this.searchRecord.setSearchType(actionType);
        }

        this.searchRecord.setClickState(clickState);
        switch(actionType) {
            case 1:
            case 63:
                MusicRequestManager playRecord = this.searchRecord;
                playRecord.setPlayCount(this.searchRecord.getPlayCount() + 1);
                return;
            case 2:
            case 64:
                MusicRequestManager downloadRecord = this.searchRecord;
                downloadRecord.setDownloadCount(this.searchRecord.getDownloadCount() + 1);
                return;
            case 3:
            case 65:
                MusicRequestManager collectRecord = this.searchRecord;
                collectRecord.setCollectCount(this.searchRecord.getCollectCount() + 1);
                return;
            case 4:
            case 66:
                MusicRequestManager shareRecord = this.searchRecord;
                shareRecord.setShareCount(this.searchRecord.getShareCount() + 1);
                return;
            case 5:
            case 67:
                MusicRequestManager mvRecord = this.searchRecord;
                mvRecord.setMvCount(this.searchRecord.getMvCount() + 1);
                return;
            case 6:
            case 68:
                MusicRequestManager moreRecord = this.searchRecord;
                // Falls through to an empty default, which has the same effect as returning.
                moreRecord.setMoreCount(this.searchRecord.getMoreCount() + 1);
            default:
        }
    }

    public MusicRequestManager getPlayerState() {
        return this.eventBus;
    }

    public void setPlayerState(MusicRequestManager record) {
        this.eventBus = record;
    }

    public MusicRequestManager getSearchRecord() {
        return this.searchRecord;
    }

    public void setSearchRecord(MusicRequestManager record) {
        this.searchRecord = record;
    }

    /**
     * Reads the song tab (type 1), not the current tab. Returns null when that page is null.
     */
    public SearchResultAdapter getCurrentSearchList() {
        return this.tabFragments[this.getTabIndex(1)] == null?null:(SearchResultAdapter)this.tabFragments[this.getTabIndex(1)].getAdapter();
    }

    /**
     * Returns the song tab's totalCount, or 0 when that page is null.
     */
    public int getCurrentSearchPosition() {
        return this.tabFragments[this.getTabIndex(1)] == null?0:((SearchSongTabFragment)this.tabFragments[this.getTabIndex(1)]).totalCount;
    }

    @Override
    public boolean isAllTabEnabled() {
        return this.isAllTabEnabled;
    }

    /**
     * While results are visible, the keyword is appended, falling back to searchText. With
     * neither, only the base identifier is returned.
     */
    @Override
    public String getIdentifier() {
        if(!this.isResultViewVisible()) {
            return super.getIdentifier();
        } else {
            String keyword = this.getKeyword();
            return !TextUtils.isEmpty(keyword)?super.getIdentifier() + "/" + keyword:(this.searchText != null?super.getIdentifier() + "/" + this.searchText:super.getIdentifier());
        }
    }

    public String getSearchKeyword() {
        String keyword = this.getKeyword();
        return TextUtils.isEmpty(keyword)?this.searchText:keyword;
    }

    public String getSearchPagePath() {
        return "/搜索/" + this.getSearchKeyword();
    }

    /**
     * Inner class, so it refers to the fragment directly. Message 3 posts messages 1 and 2 to
     * mainHandler in that order.
     */
    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if(message.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }

        }
    }
}
