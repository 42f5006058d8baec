/*
 * Base for one result tab of SearchMainFragment. It builds a shared header (correction line,
 * discover tip, sub tab bar), the footers, and the loading, refresh and no-result views. It then
 * switches the page among the loading, result, failure and no-result states. setChecked,
 * retrySearch and loadNextPage all funnel into startSearch, which numbers each request under
 * searchLock and runs it on BackgroundExecutor, so that only the newest request reaches onSearch,
 * which subclasses override. The correction line is built from CorrectionSpan text driven by
 * CorrectionMovementMethod, and a tap on it sets resultAction, updates the fragment's search
 * states and reports to the tab callback. Static helpers turn response JSON into AuthorInfo2 and
 * BlackInfo.
 */
package com.zaltatro.android.netmusic.search;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.search.entity.SearchParams;
import com.zaltatro.android.common.utils.BaseListFragment;
import com.zaltatro.android.netmusic.search.cache.SearchCache;
import com.zaltatro.android.netmusic.search.cache.SearchCacheEntry;
import com.zaltatro.android.netmusic.search.log.SearchLog;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.presenter.SearchBannerPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchPresenterState;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.queue.PlayQueueTracker;
import com.zaltatro.common.searchhistory.SearchHistory;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.data.entity.BlackInfo;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.data.protocol.LogTarget;
import com.zaltatro.framework.request.MusicRequestManager;
import com.zaltatro.android.netmusic.search.session.SearchIdManager;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.SearchResultTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered with the banner presenter by the constructor, so onBannerUpdated can fill the header
 * container; the SearchPageContract methods near the end map onto this class's own getters.
 */
public abstract class AbstractSearchResultPage extends BaseListFragment implements SearchBannerPresenter.BannerListener, SearchPageContract {

    private static final View nullView = null;
    public static ArrayList<SongInfo3> sharedSongs = new ArrayList<>(0);
    protected View correctionView;
    /**
     * CorrectionSpan.handleClick writes its corrected flags and keyword here without a null check,
     * so createSearchRequest has to run before a correction tap; each call of it replaces the
     * object and drops earlier flags.
     */
    public SearchCache searchRequest;
    protected View moreFooterView;
    protected TextView emptyTipText;
    protected AuthorInfo2 correctionInfo;
    /**
     * Read and written only through needsReload and setNeedsReload; nothing in this class acts on
     * it.
     */
    private boolean needsRefresh;
    protected KGLoadFailureCommonView1 refreshView;
    protected View noResultView;
    protected TextView noResultTipText;
    protected View headerView;
    private View playingBarFooter;
    private View playingBarFooterAlt;
    protected View playAllContainer;
    protected View discoverTipView;
    /**
     * Receives every scroll state after the paging check in onScrollStateChanged; while null,
     * forwarding is skipped.
     */
    private OnListScrollStateListener scrollStateListener;
    private View loadMoreFooter;
    /**
     * Run by a CorrectionSpan built with handleCorrection false; resetPendingResult clears it,
     * after which such taps do nothing.
     */
    private View.OnClickListener itemClickListener;
    protected ListView resultListView;
    private int searchSource;
    protected View subTabBar;
    protected SkinBasicIconBtn iconButton;
    protected LinearLayout contentContainer;
    protected View playAllButton;
    protected ViewGroup innerLoadingView;
    protected LinearLayout headerContainer;
    /**
     * Set through onVisibilityChanged and reported as isSearchEnabled.
     */
    private boolean searchFlag;
    /**
     * One LoadInfo per startSearch; the previous one is cancelled before a new one replaces it,
     * and success or failure is reported to the current one by the result views.
     */
    private LoadInfo loadingHelper;
    protected TextView correctionText;
    protected View contentView;
    /**
     * Chooses the branch of a non-forced correction tap: 1 gives resultAction 2 with the original
     * keyword, any other value gives 20 and switches the fragment to correctedKeyword.
     */
    protected int correctionType;
    protected String pageKeyword;
    protected String keywordText;
    /**
     * The suggested keyword; it is the first text ellipsized by ellipsizeKeywords, and an empty or
     * null value makes a non-forced correction tap do nothing but call the tab callback.
     */
    protected String correctedKeyword;
    /**
     * With value 1 a correction tap takes the forced branch, where correctionBack decides between
     * resultAction 0 and 1.
     */
    protected int correctionForce;
    protected int correctionBack;
    /**
     * Last outcome of a correction tap, passed to tabCallback; setChecked reads the value 2 to
     * turn entranceEnabled off on the current tab.
     */
    protected int resultAction;
    private boolean resultShown;
    protected boolean autoLoadEnabled;
    protected boolean hasCorrection;
    protected boolean contentShown;
    /**
     * True until the page's first search starts; setFirstLoad(true) makes setChecked search again
     * on the next selection.
     */
    protected boolean enabled;
    protected boolean pendingFlag;
    /**
     * Page counter of the result list: 0 means nothing is loaded yet, loadNextPage only pages when
     * it is above 0, and exceedsLoadedCount assumes 20 rows per page.
     */
    protected int pageNo;
    private String statKeyword;
    private String correctionStatKeyword;
    protected boolean useAltFooter;
    protected boolean isActive;
    protected String tag;
    protected boolean entranceEnabled;
    /**
     * Set when a correction tap switches the fragment to the corrected keyword; resetForce clears
     * it.
     */
    protected boolean forceSearch;
    protected boolean pendingReload;
    protected boolean hasMore;
    /** Set by the main page's correction choice: true after the user picked the sorted (option 1) search. */
    public boolean sortEnabled;
    /** Passed as the correction flag of the page's request; resetTabsState sets it on every tab. */
    public boolean showCheckBox;
    /** Whether the correction header was last made visible, so it can come back after edit mode. */
    public boolean correctionVisible;
    private long lastRequestTime;
    /**
     * Request counter bumped by each startSearch; runSearch compares its captured value with this
     * one to drop requests that a newer one has overtaken.
     */
    private Integer searchCount;
    /**
     * Counts only the searches that actually reached onSearch; its new value is passed as the
     * search index.
     */
    protected Integer completedCount;
    /**
     * True while a page request is running; onScrollStateChanged will not start another page while
     * it is set.
     */
    private Boolean loadingFlag;
    /**
     * Guards searchCount and completedCount between the calling thread and the BackgroundExecutor
     * thread.
     */
    protected final Object searchLock = new Object();
    /**
     * Keeps the playing-bar footer from being added twice; removePlayingBarFooter clears it.
     */
    private boolean footerAdded;
    protected boolean footerEnabled;
    protected boolean pendingResult;
    /**
     * The header view goes into the list at most once, because ListView would otherwise show it
     * again.
     */
    private boolean headerAdded;
    protected SearchMainFragment searchFragment;
    private OnSearchCountListener tabCallback;
    protected SearchBannerSection pageLoader;

    /**
     * Besides its defaults, the constructor registers this page with the banner presenter
     * singleton and creates the banner section that onBannerUpdated binds later.
     */
    public AbstractSearchResultPage(SearchMainFragment fragment, OnSearchCountListener callback) {
        // One boxed zero shared by both counters; they are replaced, not mutated, on every
        // increment.
        Integer zero = 0;
        resultShown = false;
        autoLoadEnabled = false;
        hasCorrection = false;
        contentShown = true;
        enabled = true;
        pendingFlag = false;
        pageNo = 0;
        statKeyword = "";
        correctionStatKeyword = "";
        useAltFooter = false;
        isActive = false;
        // The concrete subclass name, so debug logs tell the pages apart.
        tag = getClass().getSimpleName();
        entranceEnabled = true;
        forceSearch = false;
        pendingReload = false;
        hasMore = false;
        lastRequestTime = 0L;
        searchCount = zero;
        completedCount = zero;
        loadingFlag = false;
        footerAdded = false;
        footerEnabled = true;
        pendingResult = false;
        headerAdded = false;
        searchFragment = fragment;
        tabCallback = callback;
        SearchBannerPresenter.getInstance().addListener(this);
        pageLoader = new SearchBannerSection(searchFragment, this);
    }

    protected void initViews() {
        // The header and its child views are built only once; later calls skip to the visibility
        // updates below.
        if (headerView == null) {
            headerView = searchFragment.getActivity().getLayoutInflater().inflate(R.layout.cd3, null);
            correctionView = headerView.findViewById(R.id.del);
            discoverTipView = headerView.findViewById(R.id.lw1);
            TextView tipText1 = (TextView) discoverTipView.findViewById(R.id.a27);
            playAllContainer = headerView.findViewById(R.id.lw2);
            correctionText = (TextView) correctionView.findViewById(R.id.a27);
            subTabBar = headerView.findViewById(R.id.def);
            contentContainer = (LinearLayout) headerView.findViewById(R.id.ddd);
            playAllButton = subTabBar.findViewById(R.id.cn4);
            // Sets the accessibility description of the play-all button.
            playAllButton.setContentDescription("全部播放");
            initPlayModeButton();
            tipText1.setText("通过链接发现");
            iconButton = (SkinBasicIconBtn) subTabBar.findViewById(R.id.at6);
            iconButton.setColorTypes(SkinColorType.PRIMARY_TEXT, SkinColorType.COMMON_WIDGET);
            headerContainer = (LinearLayout) subTabBar.findViewById(R.id.c9q);
            // An empty listener makes the header clickable, so taps on its blank areas stop at the
            // header and do nothing.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Evaluated on every call, so a page can change shouldShowPlayAll and call initViews
        // again.
        playAllContainer.setVisibility(shouldShowPlayAll() ? View.VISIBLE : View.GONE);
        // The sub tab bar shows only on the page whose type equals the fragment's tab index 1.
        subTabBar.setVisibility(getSubTabType() != searchFragment.getTabIndex(1) ? View.GONE : View.VISIBLE);
        // The footers and the page layout are inflated lazily once and reused across calls.
        if (loadMoreFooter == null) {
            loadMoreFooter = createLoadMoreFooter();
        }
        if (moreFooterView == null) {
            moreFooterView = createEmptyTipFooter();
        }
        if (playingBarFooter == null) {
            playingBarFooter = searchFragment.getLayoutInflater().inflate(R.layout.c8g, null);
        }
        if (playingBarFooterAlt == null) {
            playingBarFooterAlt = searchFragment.getLayoutInflater().inflate(R.layout.c8h, null);
        }
        if (contentView == null) {
            contentView = searchFragment.getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        }
        // The loading view is looked up inside contentView, so contentView must be inflated first;
        // its timing and type are set once.
        if (innerLoadingView == null) {
            innerLoadingView = (ViewGroup) contentView.findViewById(getLoadingViewId());
            CommonLoadingView loadingview = (CommonLoadingView) innerLoadingView.findViewById(R.id.d13);
            loadingview.getLoadingPresenter().setTimeSpec(LoadingManager.timeSearch);
            loadingview.setType(getLoadingType());
        }
        if (refreshView == null) {
            refreshView = (KGLoadFailureCommonView1) contentView.findViewById(getRefreshViewId());
        }
        if (noResultView == null) {
            noResultView = contentView.findViewById(getNoResultViewId());
        }
        if (noResultTipText == null) {
            noResultTipText = (TextView) contentView.findViewById(getNoResultTipViewId());
        }
        // Reinstalled on each call; the wrapper sends the click to DataCollector first and
        // swallows any error there, so tracking never blocks the retry.
        refreshView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                retrySearch();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        // The list is bound before the margin is applied, because in display mode 1 the margin
        // goes on the list itself; onLayoutReady then sees the bound list.
        bindListView(getListViewId());
        applyTopMargin(true);
        onLayoutReady();
    }

    /** The page's views are found and its list is bound: a hook for the pages. */
    protected void onLayoutReady() {
    }

    /**
     * Each call replaces the request with a new SearchCache, dropping the corrected flags a
     * correction tap left.
     */
    public void createSearchRequest() {
        searchRequest = new SearchCache();
    }

    /**
     * Retries only online and with a network; otherwise it shows the offline dialog or a toast and
     * leaves the views as they were.
     */
    public void retrySearch() {
        if (!UserPrefs.isOnlineMode()) {
            DisplayUtils.showNotOnlineDialog(searchFragment.getActivity());
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
            searchFragment.showToast(R.string.c2a);
            return;
        }
        // The subclass hides its own state first, then the container and the loading view are
        // reset before onRetrySearch starts page 0 again.
        onPrepareRefresh();
        hideContentContainer();
        showInnerLoadingView();
        onRetrySearch();
    }

    /**
     * When the layout has no list with this id, the page gets no item listener and no header.
     */
    private void bindListView(int listViewId) {
        resultListView = (ListView) contentView.findViewById(listViewId);
        if (resultListView != null) {
            searchFragment.enablePlayListenPartBarDelegate(resultListView);
            searchFragment.setOnScrollListener(this, resultListView);
            resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A playable row tapped while offline opens the offline dialog instead of
                    // onItemClicked; rows a page marks unplayable pass through.
                    if (isItemPlayable(position) && !EnvManager.isOnline()) {
                        DisplayUtils.showNotOnlineDialog(searchFragment.getActivity());
                        return;
                    }
                    onItemClicked((ListView) parent, view, position, id);
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        DataCollector.getInstance().trackItemClick(parent, view, position, id);
                    } catch (Throwable ignored) {
                    }
                    handleItemClick(parent, view, position, id);
                }
            });
            addHeader();
        }
    }

    /**
     * The top offset is the status bar height plus 90 dp; for example a 72 px bar and 90 dp at
     * density 3 (270 px) give 342 px, or 0 when withMargin is false.
     */
    protected void applyTopMargin(boolean withMargin) {
        int topMargin = DisplayUtils.getStatusBarHeight() + DisplayUtils.dp2px(90F);
        // In display mode 1 the offset goes on the list's top margin, and only when its layout
        // params are LinearLayout ones; otherwise it replaces the top padding of the whole content
        // view.
        if (DisplayUtils.getDisplayMode() == 1) {
            if (resultListView != null && (resultListView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultListView.getLayoutParams();
                params.topMargin = withMargin ? topMargin : 0;
                resultListView.setLayoutParams(params);
            }
        } else if (contentView != null) {
            contentView.setPadding(contentView.getPaddingLeft(), withMargin ? topMargin : 0, contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
    }

    /**
     * With the guard on (isRapidRetryEnabled), returns true when this call comes less than 700 ms after the previous one. Every call
     * restarts the window, and the very first call (lastRequestTime 0) is never rapid. For
     * example, calls at 1000, 1500 and 2300 ms return false, true, false.
     */
    protected boolean isRapidRetry() {
        // Pages that keep the default false never record lastRequestTime.
        if (!isRapidRetryEnabled()) {
            return false;
        }
        boolean rapid = this.lastRequestTime != 0L && System.currentTimeMillis() - this.lastRequestTime < 700L;
        this.lastRequestTime = System.currentTimeMillis();
        return rapid;
    }

    /** Whether this page guards its list against taps repeated within 700 ms (isRapidRetry); off by default. */
    protected boolean isRapidRetryEnabled() {
        return false;
    }

    /**
     * searchMode 1 marks the search as a retry for the fragment; the page counter goes back to 0
     * so the retry loads the first page.
     */
    protected void onRetrySearch() {
        searchFragment.searchMode = 1;
        if (DebugLog.isDebug) {
            DebugLog.d("dev-relative", "onRetrySearch");
        }
        resetPage();
        startSearch();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * true puts the page back into its first-load state with all views hidden and the container
     * emptied; false only records that the page has searched.
     */
    public void setFirstLoad(boolean firstLoad) {
        enabled = firstLoad;
        if (firstLoad) {
            setLoadingMore(false);
            hideResultView();
            hideRefreshView();
            hideNoResultView();
            clearListViews();
        }
    }

    /**
     * Removes the banner views that pageLoader put in the header container.
     */
    private void clearListViews() {
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
    }

    /**
     * Clears the pending flag and drops the listener that non-correction spans call.
     */
    public void resetPendingResult() {
        pendingResult = false;
        itemClickListener = null;
    }

    /**
     * Needs discoverTipView, which initViews creates.
     */
    public void setEmptyTipVisible(boolean tipVisible) {
        discoverTipView.setVisibility(tipVisible ? View.VISIBLE : View.GONE);
    }

    public void resetForce() {
        this.forceSearch = false;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * Selecting a page makes it the fragment's current tab and hides the other tabs' content. It
     * searches again when this is its first load, or when its last search ended in the failure or
     * no-result view and the network is available. Both search paths reset to page 0, show the
     * loading view and call startSearch, and afterwards the content and cached banner are shown.
     * Unselecting marks the page inactive and hides its content.
     */
    public void setChecked(boolean checked, boolean autoLoad) {
        resultShown = checked;
        autoLoadEnabled = autoLoad;
        if (checked) {
            // This index is also used as an array index into tabFragments further down.
            searchFragment.currentTabIndex2 = getSubTabType();
            for (int i = 0; i < searchFragment.tabFragments.length; i++) {
                if (getSubTabType() != searchFragment.tabFragments[i].getSubTabType()) {
                    searchFragment.tabFragments[i].hideContentView();
                }
            }
            // enabled false means the page has searched before, so its correction header is
            // rebuilt from the info it kept.
            if (!enabled) {
                refreshCorrectionView();
            }
            if (isEnabled()) {
                // A page that needs a connection still searches while offline; it only shows its
                // content and the offline dialog first.
                if (isOnlineRequired() && !EnvManager.isOnline()) {
                    showContentView();
                    DisplayUtils.showNotOnlineDialog(searchFragment.getActivity());
                }
                pageNo = 0;
                isActive = true;
                contentShown = true;
                searchFragment.isCacheLoaded = false;
                correctionInfo = null;
                showInnerLoadingView();
                pendingFlag = false;
                // Tabs with index 1 and 0 empty the banner container before searching, so
                // onBannerUpdated can fill it again.
                if (getSubTabType() == searchFragment.getTabIndex(1)
                        || getSubTabType() == searchFragment.getTabIndex(0)) {
                    hideContentContainer();
                }
                startSearch();
                // Marking the page loaded after startSearch means the next selection goes to the
                // branch below, which searches only after a failure or an empty result.
                setFirstLoad(false);
                if (DebugLog.isDebug) {
                    DebugLog.d("dev-relative", "setChecked----------");
                }
            } else if (!isEnabled() && !contentShown && DisplayUtils.isNetworkAvailable(searchFragment.getActivity())) {
                // Reached when an earlier search ended with the refresh or no-result view, both of
                // which set contentShown false.
                if (isOnlineRequired() && !EnvManager.isOnline()) {
                    showContentView();
                    DisplayUtils.showNotOnlineDialog(searchFragment.getActivity());
                }
                pageNo = 0;
                searchFragment.isCacheLoaded = false;
                // resultAction 2 comes from a non-forced correction of type 1; it turns off
                // entranceEnabled on the current tab, which changes the banner request flag to 1.
                if (resultAction == 2) {
                    searchFragment.tabFragments[searchFragment.currentTabIndex2].entranceEnabled = false;
                }
                showInnerLoadingView();
                pendingFlag = false;
                isActive = true;
                if (getSubTabType() == searchFragment.getTabIndex(1)
                        || getSubTabType() == searchFragment.getTabIndex(0)) {
                    hideContentContainer();
                }
                startSearch();
                setFirstLoad(false);
                if (DebugLog.isDebug) {
                    DebugLog.d("dev-relative", "setChecked----------");
                }
            }
            // Runs on every selection, searched or not, so the page appears and the cached banner
            // for the keyword is shown.
            showContentView();
            notifyKeywordShown();
        } else {
            isActive = false;
            hideContentView();
        }
    }

    /**
     * The false tag marks the container as not holding a bound banner.
     */
    protected void hideContentContainer() {
        contentContainer.setVisibility(View.GONE);
        contentContainer.removeAllViews();
        contentContainer.setTag(Boolean.valueOf(false));
    }

    /**
     * Same effect as cancelLoadInfo: the current LoadInfo is cancelled when one exists.
     */
    protected void resetLoadInfo() {
        if (loadingHelper != null) {
            loadingHelper.cancel();
        }
    }

    /**
     * Does nothing when the info has no tip. A forced correction reads: hint, quoted suggestion,
     * back hint, then the quoted original keyword as the only clickable part, all ellipsized to
     * the screen width minus 36 dp. A plain correction reads: hint and the clickable quoted tip.
     * The three setters come after the movement method, leaving the text view not focusable,
     * clickable or long-clickable while the span still gets the taps.
     */
    protected void showCorrectionTip(AuthorInfo2 info) {
        if (info.getCorrectionTip() != null) {
            hasCorrection = true;
            if (info.isForceCorrection()) {
                // Element 0 is the ellipsized correctedKeyword and element 1 the ellipsized
                // original keyword from the info.
                String[] keywords = ellipsizeKeywords(info.getKeyword(), correctionText.getPaint());
                SpannableStringBuilder hint = new SpannableStringBuilder(searchFragment.getString(com.zaltatro.common.R.string.search_force_correct_hint));
                hint.append("\"");
                hint.append(keywords[0]);
                hint.append("\"");
                SpannableStringBuilder backHint = new SpannableStringBuilder(",");
                backHint.append(searchFragment.getString(com.zaltatro.common.R.string.search_force_correct_back_hint));
                SpannableStringBuilder text = new SpannableStringBuilder("");
                text.append(hint);
                text.append(backHint);
                text.append("\"");
                text.append(createCorrectionSpan(keywords[1]));
                text.append("\"");
                // The first entry of getScreenSize is used as the screen width.
                float maxWidth = DisplayUtils.getScreenSize(searchFragment.getActivity())[0] - DisplayUtil.dip2px(searchFragment.getActivity(), 36.0F);
                correctionText.setText(text);
                // The text shown is the copy truncated at its end, so an overlong line ends with
                // an ellipsis.
                correctionText.setText(TextUtils.ellipsize(text, correctionText.getPaint(), maxWidth, TextUtils.TruncateAt.END));
                correctionText.setMovementMethod(new CorrectionMovementMethod());
                correctionText.setFocusable(false);
                correctionText.setClickable(false);
                correctionText.setLongClickable(false);
            } else {
                SpannableStringBuilder text = new SpannableStringBuilder(searchFragment.getString(com.zaltatro.common.R.string.search_correct_hint));
                text.append("\"");
                text.append(createCorrectionSpan(info.getCorrectionTip()));
                text.append("\"");
                correctionText.setText(text);
                correctionText.setMovementMethod(new CorrectionMovementMethod());
                correctionText.setFocusable(false);
                correctionText.setClickable(false);
                correctionText.setLongClickable(false);
            }
        }
    }

    /**
     * Ellipsizes the corrected keyword and the given keyword so that both fit
     * into the forced-correction hint line.
     */
    private String[] ellipsizeKeywords(String keyword, TextPaint paint) {
        // The fixed parts are measured with empty quote pairs, so the width left over is split
        // evenly between the two keywords.
        float maxWidth = DisplayUtil.getScreenWidth(searchFragment.getContext()) - DisplayUtil.dip2px(searchFragment.getContext(), 33.0F);
        SpannableStringBuilder builder = new SpannableStringBuilder(searchFragment.getString(com.zaltatro.common.R.string.search_force_correct_hint));
        builder.append("\"");
        builder.append("\"");
        builder.append(",");
        builder.append(searchFragment.getString(com.zaltatro.common.R.string.search_force_correct_back_hint));
        builder.append("\"");
        builder.append("\"");
        // For example a 1000 px line with 400 px of fixed text leaves 600 px, so each keyword is
        // ellipsized to at most 300 px.
        int halfWidth = (int) (maxWidth - (int) Layout.getDesiredWidth(builder, paint)) / 2;
        float availableWidth = halfWidth;
        return new String[]{TextUtils.ellipsize(correctedKeyword, paint, availableWidth, TextUtils.TruncateAt.END).toString(),
                TextUtils.ellipsize(keyword, paint, availableWidth, TextUtils.TruncateAt.END).toString()};
    }

    /**
     * Adds each character's width rounded up, so the total can exceed the width measured for the
     * whole string; for example widths 10.2 and 7.5 give 11 + 8 = 19. Null or empty text gives 0.
     */
    public int measureTextWidth(Paint paint, String text) {
        int width = 0;
        if (text != null && text.length() > 0) {
            int length = text.length();
            float[] widths = new float[length];
            paint.getTextWidths(text, widths);
            for (int i = 0; i < length; i++) {
                width += (int) Math.ceil(widths[i]);
            }
        }
        return width;
    }

    public boolean isChecked() {
        return resultShown;
    }

    /**
     * The onStart hook runs first, then a fresh LoadInfo replaces the old one. Under the lock the
     * counter is bumped and its value and the page's param are captured on the calling thread. The
     * keyword, by contrast, is read only when the runnable runs on the background thread.
     */
    protected <T> void startSearch() {
        onStart();
        cancelLoadInfo();
        createLoadInfo();
        synchronized (searchLock) {
            searchCount = searchCount + 1;
            final int requestSeq = searchCount;
            final Object param = getSearchParam();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    runSearch(requestSeq, searchFragment.searchKeyword, param);
                }
            });
        }
    }

    /** Runs the search only if no newer request was started in the meantime. */
    private <T> void runSearch(int requestSeq, String keyword, T param) {
        // For example, if three calls leave sequence numbers 1, 2 and 3 before any runnable
        // starts, the first two see a newer counter and drop out; only 3 runs, moving
        // completedCount from 0 to 1.
        boolean isLatest;
        synchronized (searchLock) {
            int latestSeq = searchCount;
            isLatest = true;
            if (requestSeq == latestSeq) {
                if (DebugLog.isDebug) {
                    DebugLog.i("search", tag + " : 执行搜索mSearchCount1 :" + completedCount);
                }
                // The nested block takes the same lock again, which Java monitors allow, so it
                // cannot deadlock.
                synchronized (searchLock) {
                    completedCount = completedCount + 1;
                }
            } else {
                isLatest = false;
            }
        }
        if (isLatest) {
            // onSearch is called outside the lock on the BackgroundExecutor thread, so overrides
            // must not touch views directly.
            onSearch(completedCount.intValue(), keyword, param);
        }
    }

    public String getStatKeyword() {
        return statKeyword;
    }

    public void setStatKeyword(String keyword) {
        statKeyword = keyword;
    }

    public boolean needsReload() {
        return needsRefresh;
    }

    public void setNeedsReload(boolean flag) {
        needsRefresh = flag;
    }

    public String getCorrectionStatKeyword() {
        return correctionStatKeyword;
    }

    public void setCorrectionStatKeyword(String keyword) {
        this.correctionStatKeyword = keyword;
    }

    /**
     * Base step that overrides build on: it marks the page as loading and clears the correction
     * flag before a request.
     */
    protected <T> void onSearch(int searchIndex, String keyword, T param) {
        setLoadingMore(true);
        setHasCorrection(false);
    }

    protected void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter goes in before the playing-bar footer, because addPlayingBarFooter only adds it
     * once the list has an adapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (DebugLog.isDebug) {
            DebugLog.i("search", getClass().getSimpleName() + " : setAdapter" + resultListView);
        }
        if (resultListView != null) {
            resultListView.setAdapter(adapter);
            addPlayingBarFooter();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Paging is checked only when a fling starts or scrolling stops, not on every scroll
        // frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int lastVisiblePosition = resultListView.getLastVisiblePosition();
            boolean allLoaded = isAllLoaded();
            boolean loading = isLoadingMore();
            // The count includes header and footer rows; for example with 43 rows a last visible
            // position of 40 reaches 43 - 3 and starts the next page, unless a page is already
            // loading or all are loaded.
            if (lastVisiblePosition >= view.getCount() - 3 && !loading && !allLoaded) {
                loadNextPage();
                // On the primary tab the shared search state also moves one page ahead; this
                // happens even when loadNextPage returns without searching.
                if (getSubTabType() == searchFragment.getTabIndex(1)) {
                    searchFragment.getPrimarySearchState().setPage(searchFragment.getPrimarySearchState().getPage() + 1);
                }
            }
        }
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The LoadInfo shows refreshView on failure and carries the page's loading type.
     */
    public void createLoadInfo() {
        loadingHelper = LoadReporter.newBuilder().setFailureView(refreshView).setLoadType(getLoadingType()).build();
    }

    /**
     * The three reports below go to the current LoadInfo and do nothing before startSearch has
     * created one.
     */
    public void completeLoadInfo() {
        if (loadingHelper != null) {
            loadingHelper.succeed();
        }
    }

    public void failLoadInfo() {
        if (loadingHelper != null) {
            loadingHelper.fail();
        }
    }

    public void cancelLoadInfo() {
        if (loadingHelper != null) {
            loadingHelper.cancel();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onRecyclerScrolled(RecyclerView view, int dx, int dy) {
        super.onRecyclerScrolled(view, dx, dy);
    }

    /**
     * Without a connection it returns at once. In offline mode it removes the footers and shows a
     * toast. Otherwise it pages only once the first page has loaded (pageNo above 0), and it does
     * not change pageNo itself.
     */
    protected void loadNextPage() {
        if (!DisplayUtils.isNetworkConnected(searchFragment.getContext())) {
            return;
        }
        if (NetworkUtils.isOfflineMode(searchFragment.getContext())) {
            removeFooters();
            searchFragment.showToast(com.zaltatro.common.R.string.offline_tips);
        } else if (pageNo > 0) {
            showLoadMoreProgress();
            setLoadingMore(true);
            startSearch();
        }
    }

    protected boolean isLoadingMore() {
        return loadingFlag;
    }

    protected void setLoadingMore(boolean loading) {
        loadingFlag = loading;
    }

    protected void setHasCorrection(boolean correction) {
        hasCorrection = correction;
    }

    /**
     * The progress part (d10) starts gone; showLoadMoreProgress and hideLoadMoreProgress switch it
     * between visible and invisible, and invisible keeps the footer's height.
     */
    protected View createLoadMoreFooter() {
        View view = searchFragment.getLayoutInflater().inflate(R.layout.bt9, null);
        ((CommonLoadingView) view.findViewById(R.id.dcl)).getLoadingPresenter()
                .setTimeSpec(LoadingManager.timeSearch);
        ((TextView) view.findViewById(R.id.d13)).setText(com.zaltatro.common.R.string.more);
        view.findViewById(R.id.d10).setVisibility(View.GONE);
        return view;
    }

    /**
     * The playing-bar footer is added after this one, so it ends up below the load-more row.
     */
    protected void addLoadMoreFooter() {
        if (resultListView != null) {
            resultListView.addFooterView(loadMoreFooter);
            addPlayingBarFooter();
        }
    }

    protected void showLoadMoreProgress() {
        loadMoreFooter.findViewById(R.id.d10).setVisibility(View.VISIBLE);
    }

    protected void hideLoadMoreProgress() {
        loadMoreFooter.findViewById(R.id.d10).setVisibility(View.INVISIBLE);
    }

    /**
     * Runs only once the list has an adapter; any exception from the removals is swallowed, so a
     * footer that is not present does no harm.
     */
    protected void removeFooters() {
        try {
            if (resultListView != null && resultListView.getAdapter() != null) {
                removePlayingBarFooter();
                resultListView.removeFooterView(loadMoreFooter);
                resultListView.removeFooterView(moreFooterView);
            }
        } catch (Exception ignored) {
        }
    }

    protected void addEmptyTipFooter() {
        if (resultListView != null) {
            resultListView.addFooterView(moreFooterView);
            addPlayingBarFooter();
        }
    }

    /**
     * Keeps the footer's text view in emptyTipText for subclasses to fill.
     */
    private View createEmptyTipFooter() {
        View view = ((LayoutInflater) searchFragment.getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.ccl, null);
        emptyTipText = (TextView) view.findViewById(R.id.dd_);
        return view;
    }

    /**
     * The loading view is set gone and then visible; afterwards the result, refresh and no-result
     * views are hidden, and contentShown is left unchanged.
     */
    protected void showInnerLoadingView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "showInnerLoadingView");
        }
        if (innerLoadingView != null) {
            innerLoadingView.setVisibility(View.GONE);
            innerLoadingView.setVisibility(View.VISIBLE);
        }
        hideResultView();
        hideRefreshView();
        hideNoResultView();
    }

    /**
     * Needs innerLoadingView from initViews, because there is no null check here.
     */
    protected void hideInnerLoadingView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "hideInnerLoadingView");
        }
        innerLoadingView.setVisibility(View.GONE);
    }

    /**
     * Failure state: contentShown false lets setChecked search again on the next selection, and
     * the LoadInfo is told the load failed.
     */
    protected void showRefreshView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "showRefreshView");
        }
        refreshView.setVisibility(View.VISIBLE);
        contentShown = false;
        hideInnerLoadingView();
        hideResultView();
        hideNoResultView();
        failLoadInfo();
    }

    protected void hideRefreshView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "hideRefreshView");
        }
        if (refreshView != null) {
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * The tip is the no-result template filled with this tab's name; an empty result still counts
     * as a successful load.
     */
    protected void showNoResultView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "showNoResultView");
        }
        showNoResultTips(searchFragment.getString(com.zaltatro.common.R.string.search_no_song, searchFragment.getString(getTabNameResId())));
        completeLoadInfo();
    }

    /**
     * The correction header is hidden only when this page is the current tab. contentShown false
     * makes the next selection search again.
     */
    protected void showNoResultTips(String noResultTips) {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "showNoResultView noResultTips = " + noResultTips);
        }
        if (correctionView != null && getSubTabType() == searchFragment.currentTabIndex2) {
            correctionView.setVisibility(View.GONE);
        }
        noResultView.setVisibility(View.VISIBLE);
        noResultTipText.setVisibility(View.VISIBLE);
        noResultTipText.setText(noResultTips);
        contentShown = false;
        hideInnerLoadingView();
        hideRefreshView();
        hideResultView();
    }

    /**
     * The tip text is hidden only together with its parent view.
     */
    protected void hideNoResultView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "hideNoResultView");
        }
        if (noResultView != null) {
            noResultView.setVisibility(View.GONE);
            if (noResultTipText != null) {
                noResultTipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports success before switching views; on the tab with index 1 the onPrimaryResultShown
     * hook runs last.
     */
    protected void showResultView() {
        completeLoadInfo();
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "showResultView");
        }
        hideRefreshView();
        hideNoResultView();
        resultListView.setVisibility(View.VISIBLE);
        contentShown = true;
        hideInnerLoadingView();
        if (getSubTabType() == searchFragment.getTabIndex(1)) {
            onPrimaryResultShown();
        }
    }

    /** Whether the result list shows now (showResultView shows it, hideResultView hides it). */
    public boolean isResultVisible() {
        return resultListView != null && resultListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Invisible rather than gone, so the list keeps its place in the layout while another view
     * shows.
     */
    protected void hideResultView() {
        if (DebugLog.isDebug) {
            DebugLog.d("dev-search-bug", "getSubTabIndex = " + getSubTabType() + "hideResultView");
        }
        if (resultListView != null) {
            resultListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs only when the fragment has a playing bar. The footer is added once and only after an
     * adapter is set; useAltFooter picks which footer is added. ensurePlayListenPartBarFooter is
     * called on each pass, added or not.
     */
    protected void addPlayingBarFooter() {
        if (searchFragment.hasPlayingBar()) {
            if (footerEnabled && !footerAdded) {
                if (resultListView != null && resultListView.getAdapter() != null) {
                    if (footerEnabled) {
                        if (useAltFooter) {
                            resultListView.addFooterView(playingBarFooterAlt, null, false);
                        } else {
                            resultListView.addFooterView(playingBarFooter, null, false);
                        }
                    } else {
                        resultListView.addFooterView(playingBarFooter, null, false);
                    }
                    footerAdded = true;
                }
            }
            searchFragment.ensurePlayListenPartBarFooter(resultListView);
        }
    }

    /**
     * Picks the footer by the current useAltFooter value and clears footerAdded, so a later
     * addPlayingBarFooter can put it back.
     */
    protected void removePlayingBarFooter() {
        if (footerAdded) {
            if (useAltFooter) {
                resultListView.removeFooterView(playingBarFooterAlt);
            } else {
                resultListView.removeFooterView(playingBarFooter);
            }
            footerAdded = false;
        }
    }

    /**
     * Rebinds the kept correction only while a result is pending.
     */
    public void refreshPendingCorrection() {
        if (pendingResult) {
            if (correctionInfo != null) {
                bindCorrection(correctionInfo);
            }
        }
    }

    /**
     * Stores the info, lets the page bind it, then shows or hides the header according to
     * shouldShowCorrection.
     */
    public void setCorrectionInfo(AuthorInfo2 info) {
        correctionInfo = info;
        bindCorrection(info);
        setCorrectionViewVisible(shouldShowCorrection());
    }

    /**
     * The flag is stored even when the header view does not exist yet.
     */
    public void setCorrectionViewVisible(boolean visible) {
        correctionVisible = visible;
        if (visible) {
            if (correctionView != null) {
                correctionView.setVisibility(View.VISIBLE);
            }
        } else {
            if (correctionView != null) {
                correctionView.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isNoResultShowing() {
        return noResultView != null && noResultView.getVisibility() == View.VISIBLE;
    }

    protected void refreshCorrectionView() {
        // The primary tab calls setCorrectionInfo even with null info, so bindCorrection must
        // accept null.
        if (correctionInfo != null || getSubTabType() == searchFragment.getTabIndex(1)) {
            setCorrectionInfo(correctionInfo);
        }
    }

    /**
     * Correction text is underlined and its tap runs the correction branch of
     * CorrectionSpan.handleClick.
     */
    protected SpannableStringBuilder createCorrectionSpan(String text) {
        return createClickableText(text, true, true);
    }

    /**
     * The span covers the whole text; with exclusive-inclusive flags, text inserted at its end
     * would also be covered. Colors come from the current skin, with resource colors as fallback.
     */
    protected SpannableStringBuilder createClickableText(String text, boolean underline, boolean handleCorrection) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(text);
        int length = builder.length();
        if (underline) {
            builder.setSpan(new UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        int normalColor = SkinManager2.getInstance()
                .getColor("skin_headline_text", R.color.skin_headline_text);
        int pressedColor = SkinManager2.getInstance()
                .getColor("skin_headline_pressed_text", R.color.skin_headline_pressed_text);
        int selectedColor = SkinManager2.getInstance()
                .getColor("skin_headline_pressed_text", R.color.skin_headline_pressed_text);
        builder.setSpan(new CorrectionSpan(normalColor, pressedColor, selectedColor, underline, handleCorrection), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Asks for fresh banners; the second argument is 1 once entranceEnabled is off, otherwise 0.
     */
    protected void notifyKeywordRefreshed() {
        SearchBannerPresenter.getInstance().requestBanner(searchFragment.searchKeyword, !entranceEnabled ? 1 : 0);
    }

    /**
     * Shows the banner already cached for the keyword, with the same flag as
     * notifyKeywordRefreshed.
     */
    private void notifyKeywordShown() {
        SearchBannerPresenter.getInstance().showCachedBanner(searchFragment.searchKeyword, !entranceEnabled ? 1 : 0);
    }

    protected int getContainerChildCount() {
        return contentContainer == null ? 0 : contentContainer.getChildCount();
    }

    /**
     * Binds only into an empty container on the current tab, so repeated updates do not stack
     * banners. When the no-result view already shows, the page's recommend hook also runs.
     */
    @Override
    public void onBannerUpdated() {
        if (contentContainer != null && contentContainer.getChildCount() == 0 && searchFragment.currentTabIndex2 == getSubTabType()) {
            contentContainer.setVisibility(View.VISIBLE);
            SearchPresenterState presenter = SearchJumpManager.getInstance().getSearchPresenter();
            pageLoader.bind(presenter, searchFragment.searchKeyword, autoLoadEnabled);
            if (isNoResultShowing()) {
                onRecommendOnNoResult();
            }
        }
    }

    /**
     * Refuses only when the song is paid and inserting is restricted; a free song, or any song
     * while insertion is not restricted, may be inserted.
     */
    private boolean canInsertIntoQueue(KGSong song) {
        boolean allowed = !PurchaseUtils.isSongPaid(song);
        boolean restricted = PlaybackServiceUtil.isInsertRestricted();
        return allowed || !restricted;
    }

    /**
     * Inserts the song right after the currently playing one (removing duplicates
     * from the queue) and starts playback from it.
     */
    protected void playSongInQueue(final SearchMainFragment fragment, final KGSong song) {
        // All queue work runs on the background thread; a null song ends it without playing.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (song == null) {
                    return;
                }
                List<KGMusicWrapper> list = new ArrayList<>();
                int currentIndex = -1;
                // The current queue is reused only when this whole condition holds; otherwise the
                // list stays empty and the song plays alone at index 0.
                if (AudioAdManager.isEnabled() && !PlaybackServiceUtil.isPlayChannelMusic()
                        && !PlaybackServiceUtil.isPlayingSpecialQueue() && canInsertIntoQueue(song) && !PlaybackServiceUtil.isKuqunPlaying()) {
                    KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
                    if (queueWrapper != null) {
                        Collections.addAll(list, queueWrapper);
                    }
                    // The playing wrapper is remembered before duplicates are removed, so its new
                    // position can be found afterwards.
                    int playingPosition = PlaybackServiceUtil.getCurrentIndex(true);
                    KGMusicWrapper playingWrapper;
                    if (playingPosition >= 0 && playingPosition < list.size()) {
                        playingWrapper = list.get(playingPosition);
                    } else {
                        playingWrapper = null;
                    }
                    String hash = song.getHash();
                    long mixId = song.getMixId();
                    int i = 0;
                    // Dedup runs only for songs with a hash. When both sides have a positive mix
                    // id, only mix ids are compared; otherwise the wrapper's music hash, falling
                    // back to the wrapper hash, is compared with the song's.
                    if (hash != null) {
                        Iterator<KGMusicWrapper> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            KGMusicWrapper wrapper = iterator.next();
                            if (wrapper != null && !wrapper.isInvalid()) {
                                // Scanned wrappers with source type 1012 get charge status 0,
                                // whether or not they are removed.
                                if (wrapper.getSourceType() == 1012 && wrapper.getMusic() != null) {
                                    wrapper.getMusic().setChargeStatus(0);
                                }
                                long wrapperMixId;
                                if (wrapper.getMusic() != null) {
                                    wrapperMixId = wrapper.getMusic().getMixId();
                                } else {
                                    wrapperMixId = 0L;
                                }
                                if (wrapperMixId > 0L && mixId > 0L) {
                                    if (wrapperMixId == mixId) {
                                        iterator.remove();
                                    }
                                    continue;
                                }
                                String wrapperHash;
                                if (wrapper.getMusic() != null) {
                                    wrapperHash = wrapper.getMusic().getHashValue();
                                } else {
                                    wrapperHash = null;
                                }
                                if (TextUtils.isEmpty(wrapperHash)) {
                                    wrapperHash = wrapper.getHash();
                                }
                                if (hash.equals(wrapperHash)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    song.setSourceType(1015);
                    song.setPlayFlag(257);
                    // The playing item is searched by hashCode in the pruned list, and only when
                    // both items are local or net files. If the playing item was itself removed as
                    // a duplicate, no match remains unless another wrapper shares its hashCode.
                    if (playingWrapper != null) {
                        for (; i < list.size(); i++) {
                            KGMusicWrapper wrapper = list.get(i);
                            if (wrapper != null && (playingWrapper.isLocalFile() || playingWrapper.isNetFile())
                                    && (wrapper.isLocalFile() || wrapper.isNetFile())
                                    && playingWrapper.hashCode() == wrapper.hashCode()) {
                                currentIndex = i;
                                break;
                            }
                        }
                    }
                }
                // For example, queue A, B (playing), C with the song equal to C becomes A, B, so
                // the song goes in at index 2; with no playing match, -1 + 1 puts it first.
                int insertIndex = currentIndex + 1;
                Initiator initiator = Initiator.create(fragment.getPageKey());
                song.setPlayFlag(257);
                list.add(insertIndex, WrapperSlot.createWrapper(song, initiator));
                KGMusicWrapper[] wrappers = list.toArray(new KGMusicWrapper[list.size()]);
                // The tracker is reset before the new queue is handed to the player, starting at
                // the inserted song.
                PlayQueueTracker.getInstance().reset();
                PlaybackServiceUtil.playAll(fragment.getContext(), wrappers, insertIndex, -3L, false,
                        fragment.getContext().getMusicFeesDelegate());
            }
        });
    }

    /**
     * Called from bindListView only once the list exists.
     */
    protected void addHeader() {
        if (!headerAdded) {
            resultListView.addHeaderView(headerView);
            headerAdded = true;
        }
    }

    /**
     * Rebuilds the tip text from the stored info, for example after the keyword or the width has
     * changed.
     */
    public void refreshCorrectionTip() {
        if (correctionInfo != null) {
            showCorrectionTip(correctionInfo);
        }
    }

    /**
     * Replays onScroll with the current window; the visible count is last minus first plus one.
     * Needs a bound list.
     */
    public void dispatchScroll() {
        ListView listView = resultListView;
        onScroll(listView, listView.getFirstVisiblePosition(), resultListView.getLastVisiblePosition() - resultListView.getFirstVisiblePosition() + 1,
                resultListView.getCount());
    }

    public void scrollToTop() {
        if (resultListView != null && resultListView.getCount() > 0) {
            resultListView.setSelection(0);
        }
    }

    /**
     * The keyword is always set. hasCorrection is true only when "correctiontip" is present and
     * not null; missing numbers read as 0. For example, a tip with forcecorrection 2 gives force
     * true and type 0. Fields set before an exception remain, but hasCorrection ends false.
     */
    public static AuthorInfo2 parseCorrectionInfo(JSONObject object, String keyword) {
        AuthorInfo2 info = new AuthorInfo2();
        info.setKeyword(keyword);
        try {
            if (!object.isNull("correctiontip")) {
                info.setHasCorrection(true);
                info.setForceCorrection(object.optInt("forcecorrection") > 0);
                info.setTagResult(object.optInt("istagresult") > 0);
                info.setTag(object.optInt("istag") > 0);
                info.setCorrectionTip(object.optString("correctiontip"));
                info.setCorrectionType(object.optInt("correctiontype"));
                info.setAllowErr(object.optInt("allowerr"));
            } else {
                info.setHasCorrection(false);
            }
        } catch (Exception e) {
            info.setHasCorrection(false);
            DebugLog.printException(e);
        }
        return info;
    }

    /**
     * Differs from parseCorrectionInfo in reading "correctionforce" and treating only exactly 1 as
     * forced: a value of 2 gives false here but true in parseAlbumCorrectionInfo. It reads no
     * allowerr.
     */
    public static AuthorInfo2 parseSimpleCorrectionInfo(JSONObject object, String keyword) {
        AuthorInfo2 info = new AuthorInfo2();
        info.setKeyword(keyword);
        try {
            if (!object.isNull("correctiontip")) {
                info.setHasCorrection(true);
                info.setCorrectionTip(object.optString("correctiontip"));
                info.setCorrectionType(object.optInt("correctiontype"));
                info.setForceCorrection(object.optInt("correctionforce") == 1);
                info.setTag(object.optInt("istag") > 0);
                info.setTagResult(object.optInt("istagresult") > 0);
            } else {
                info.setHasCorrection(false);
            }
        } catch (Exception e) {
            info.setHasCorrection(false);
            DebugLog.printException(e);
        }
        return info;
    }

    /**
     * Like the simple parser, but without the tag fields; any positive correctionforce counts as
     * forced.
     */
    public static AuthorInfo2 parseAlbumCorrectionInfo(JSONObject object, String keyword) {
        if (DebugLog.isDebug) {
            DebugLog.i("dev_search", "parseSearchAlbumCorrectionInfo");
        }
        AuthorInfo2 info = new AuthorInfo2();
        info.setKeyword(keyword);
        try {
            if (!object.isNull("correctiontip")) {
                info.setHasCorrection(true);
                info.setForceCorrection(object.optInt("correctionforce") > 0);
                info.setCorrectionTip(object.optString("correctiontip"));
                info.setCorrectionType(object.optInt("correctiontype"));
                if (DebugLog.isDebug) {
                    DebugLog.i("dev_search", "correctionforce: " + info.isForceCorrection());
                }
                if (DebugLog.isDebug) {
                    DebugLog.i("dev_search", "correctiontip: " + info.getCorrectionTip());
                }
            } else {
                info.setHasCorrection(false);
            }
        } catch (Exception e) {
            info.setHasCorrection(false);
            DebugLog.printException(e);
        }
        return info;
    }

    /**
     * Uses the throwing getters: a black object without "isblock" or "type" ends in the catch with
     * hasBlack false, though a blocked value set before the failing read remains.
     */
    public static BlackInfo parseBlackInfo(JSONObject object) {
        BlackInfo info = new BlackInfo();
        try {
            if (!object.isNull("black")) {
                JSONObject black = object.getJSONObject("black");
                info.setHasBlack(true);
                info.setBlocked(black.getInt("isblock") == 1);
                info.setType(black.getInt("type"));
            } else {
                info.setHasBlack(false);
            }
        } catch (Exception e) {
            info.setHasBlack(false);
            DebugLog.printException(e);
        }
        return info;
    }

    /**
     * For example, with pageNo 2 the limit is 40, so 41 exceeds it and 40 does not.
     */
    protected boolean exceedsLoadedCount(int count) {
        return count > pageNo * 20;
    }

    /**
     * Redraws the visible rows without touching the adapter, and only when the list has rows.
     */
    public void refreshListViews() {
        if (resultListView != null && resultListView.getCount() > 0) {
            resultListView.invalidateViews();
        }
    }

    protected void setUseAltFooter(boolean useAlt) {
        useAltFooter = useAlt;
    }

    /**
     * Only the counter changes; views and adapter stay as they are.
     */
    public void resetPage() {
        pageNo = 0;
    }

    protected void logSearch(String text) {
        SearchLog.record(text);
    }

    protected void logTarget(String text, LogTarget target) {
        logTargetWithFlag(text, target, false);
    }

    protected void logTargetWithFlag(String text, LogTarget target, boolean flag) {
        SearchLog.recordWithTarget(text, target, flag);
    }

    /**
     * Null entities and ones with zero results are not reported. The keyword, the source argument
     * (-1 when absent) and the current search id are filled in. A non-empty ztc mark gets the
     * suffix "_0", and an empty one becomes null. The fragment must have arguments.
     */
    protected void reportTrace(EasyTraceEntity entity) {
        if (entity != null) {
            if (entity.getResultCount() == 0) {
                return;
            }
            entity.setKeyword(searchFragment.searchKeyword);
            entity.setSourceType(String.valueOf(searchFragment.getArguments().getInt("search_key_source", -1)));
            entity.setSearchId(SearchIdManager.getInstance().getCurrentId());
            String ztcMark = SearchHistory.getZtcMark(entity.getKeyword());
            String entrance = searchFragment.getArguments().getString("search_entrance");
            SearchTraceReporter.traceEvent(new SearchResultTraceTask(searchFragment.getContext(), entity).setSvar2(entrance)
                    .setZtcmark(TextUtils.isEmpty(ztcMark) ? null : ztcMark + "_0"));
        }
    }

    /**
     * Events are dropped when there is no network.
     */
    protected void reportEvent(StatisticsEvent event) {
        if (NetworkUtils.checkNetwork(searchFragment.getContext())) {
            SearchTraceReporter.traceEvent(event);
        }
    }

    public void setSearchSource(int source) {
        this.searchSource = source;
    }

    public int getSearchSource() {
        return searchSource;
    }

    /**
     * For source 5 with a current recommend tab name, the tab and, when present, the last keyword
     * are joined with dashes: for example "type-tab-keyword", or "type-tab" when the keyword is
     * empty.
     */
    public String getSourceStat() {
        String source = SearchTraceTask.describeSearchType(getSearchSource());
        if (getSearchSource() == 5 && !TextUtils.isEmpty(SearchRecommendPresenter.currentTabName)) {
            if (!TextUtils.isEmpty(SearchRecommendPresenter.lastKeyword)) {
                return source + "-" + SearchRecommendPresenter.currentTabName + "-"
                        + SearchRecommendPresenter.lastKeyword;
            }
            source = source + "-" + SearchRecommendPresenter.currentTabName;
        }
        return source;
    }

    /** Whether the page shows its entry to the third-party search results. */
    protected boolean thirdPartyVisible;

    /**
     * Subclasses switch the third-party entry through this setter; others read it through
     * isThirdPartyVisible.
     */
    protected void setThirdPartyVisible(boolean visible) {
        this.thirdPartyVisible = visible;
    }

    public boolean isThirdPartyVisible() {
        return thirdPartyVisible;
    }

    /** The list the page's edit mode works on: its result list. */
    public ListView getEditModeTarget() {
        return resultListView;
    }

    public boolean isSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(boolean flag) {
        this.searchFlag = flag;
    }

    @Override
    public LinearLayout getContainer() {
        return contentContainer;
    }

    @Override
    public int getSearchType() {
        return getSearchSource();
    }

    @Override
    public boolean isSearchEnabled() {
        return isSearchFlag();
    }

    @Override
    public void onVisibilityChanged(boolean flag) {
        setSearchFlag(flag);
    }

    /**
     * Returns "" before the page has a fragment.
     */
    public String getSearchKeyword() {
        if (searchFragment != null) {
            return searchFragment.searchKeyword;
        }
        return "";
    }

    @Override
    public String getPageTitle() {
        // A stat keyword containing the marker prefix is reported as that prefix plus the
        // correction stat keyword; any other one is reported unchanged.
        if (!TextUtils.isEmpty(getStatKeyword()) && getStatKeyword().contains("提示纠-")) {
            return "提示纠-" + getCorrectionStatKeyword();
        }
        return getStatKeyword();
    }

    /**
     * Scrolled means the first visible row is not row 0, or row 0's top has moved above the list
     * edge; for example a first row at top -12 counts as scrolled.
     */
    public boolean isScrolled() {
        boolean scrolled = false;
        if (resultListView != null && resultListView.getChildCount() > 0) {
            int firstVisiblePosition = resultListView.getFirstVisiblePosition();
            View firstChild = resultListView.getChildAt(0);
            int top = firstChild == null ? 0 : firstChild.getTop();
            if (firstVisiblePosition != 0 || top < 0) {
                scrolled = true;
            }
        }
        return scrolled;
    }

    protected void prepareData() {
    }

    /** The page starts: a hook for the pages, run before its search. */
    protected void onStart() {
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    /** The search page clears its tabs: a page hides what it shows. */
    public void onHide() {
    }

    protected void onPrimaryResultShown() {
    }

    /**
     * Compared throughout with searchFragment.getTabIndex(n) and currentTabIndex2 to tell which
     * tab this page is.
     */
    protected abstract int getSubTabType();

    protected void onItemClicked(ListView list, View view, int pos, long id) {
    }

    /**
     * setCorrectionInfo passes null on the tab with index 1, so implementations receive null
     * there.
     */
    public abstract void bindCorrection(AuthorInfo2 info);

    /**
     * Rows reported as not playable skip the offline check on tap.
     */
    protected boolean isItemPlayable(int position) {
        return true;
    }

    public void reloadPage() {
    }

    public void releasePage() {
    }

    /** The page's play-all button is found: a page that plays its list binds it here. */
    protected void initPlayModeButton() {
    }

    /** The page is about to search again after a failure: a page hides what it showed here. */
    protected void onPrepareRefresh() {
    }

    /** A page that loaded its results and chooses between the results and the no-result view. */
    protected void onLoadedContent() {
        showResultView();
    }

    /** The screen of the page goes away: a page lets go of its helpers here. */
    public void onDestroy() {
    }

    /** The page leaves its screen: a page unregisters its receivers here. */
    public void onDetach() {
    }

    /** Whether the page's list can enter edit mode. */
    public boolean supportsEditMode() {
        return false;
    }

    /** The keyword that a search with these params reports: its hint text. */
    public String getHintKeyword(SearchParams params) {
        return params.getHintText();
    }

    /**
     * Read on the calling thread in startSearch and handed unchanged to onSearch; null by default.
     */
    protected <T> T getSearchParam() {
        return null;
    }

    public void updatePage() {
    }

    public void resumePage() {
    }

    public void pausePage() {
    }

    /**
     * Used both for the inner loading view and for the LoadInfo built by createLoadInfo.
     */
    protected abstract int getLoadingType();

    public String getEntryTitle(SearchCacheEntry entry) {
        return "";
    }

    /**
     * The ids below are resolved once in initViews, inside the layout this id inflates.
     */
    protected abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    public void updatePosition(int position) {
    }

    protected abstract int getRefreshViewId();

    protected abstract int getNoResultViewId();

    protected abstract int getNoResultTipViewId();

    protected void onRecommendOnNoResult() {
    }

    protected abstract int getTabNameResId();

    protected abstract int getListViewId();

    public void resetPageState() {
    }

    public abstract View getPageView();

    /**
     * Decides whether setCorrectionInfo shows the correction header.
     */
    public abstract boolean shouldShowCorrection();

    /**
     * When true, scrolling to the end starts no further page.
     */
    protected abstract boolean isAllLoaded();

    /**
     * When true, selecting the page while offline shows the offline dialog first.
     */
    protected abstract boolean isOnlineRequired();

    protected abstract AbstractKGAdapter getAdapter();

    /** The adapter of the result list: by default the one that getAdapter() keeps. */
    protected AbstractKGAdapter createAdapter() {
        return getAdapter();
    }

    protected boolean shouldShowPlayAll() {
        return false;
    }

    protected void hideContentView() {
    }

    public interface OnListScrollStateListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * Called after each correction tap with the resulting action and this page's tab type.
     */
    public interface OnSearchCountListener {
        void onSearchCountChanged(int resultAction, int subTabType);
    }

    /**
     * Tracks one pressed span from down to up so it can change color while touched, and consumes
     * every event given to it.
     */
    public class CorrectionMovementMethod extends LinkMovementMethod {
        private CorrectionSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView view, Spannable spannable, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The span under the finger is pressed and its range selected.
                pressedSpan = findSpan(view, spannable, event);
                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving off the span unpresses it and clears the selection; moving back onto it
                // does not press it again.
                CorrectionSpan touchedSpan = findSpan(view, spannable, event);
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                // On any other action, including up, the superclass runs only while a span is
                // still pressed; on up it calls that span's onClick. The state is then cleared.
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    super.onTouchEvent(view, spannable, event);
                }
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Returning true consumes every event, including those outside any span.
            return true;
        }

        /**
         * Touch coordinates become layout coordinates by removing padding and adding scroll. The
         * nearest character on the touched line is then checked, so a tap past the end of a line
         * maps to its last character. Needs a laid-out view.
         */
        CorrectionSpan findSpan(TextView view, Spannable spannable, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();
            x += view.getScrollX();
            y += view.getScrollY();
            Layout layout = view.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            CorrectionSpan[] spans = spannable.getSpans(offset, offset, CorrectionSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }

    /**
     * Colors its text from the pressed flag that CorrectionMovementMethod sets; a tap either runs
     * the page's correction handling or the page's itemClickListener.
     */
    public class CorrectionSpan extends ClickableSpan {
        private boolean pressed;
        private int normalColor;
        private int pressedColor;
        private int selectedColor;
        private boolean underline;
        private boolean handleCorrection;

        public CorrectionSpan(int normalColor, int pressedColor, int selectedColor, boolean underline, boolean handleCorrection) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
            this.selectedColor = selectedColor;
            this.underline = underline;
            this.handleCorrection = handleCorrection;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The superclass applies the link color and underline first; both are then overridden.
            super.updateDrawState(paint);
            paint.setColor(pressed ? pressedColor : normalColor);
            paint.setUnderlineText(underline);
        }

        /**
         * Without correction handling, a tap only forwards to itemClickListener.
         */
        public void handleClick(View view) {
            if (!handleCorrection) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            } else {
                boolean isTab3 = getSubTabType() == searchFragment.getTabIndex(3);
                boolean isTab1 = getSubTabType() == searchFragment.getTabIndex(1);
                boolean isTab0 = getSubTabType() == searchFragment.getTabIndex(0);
                // Forced correction: back = 1 gives action 0; otherwise action 1, and on tab 1 the
                // primary state is marked corrected with mode 3.
                if (correctionForce == 1) {
                    if (correctionBack == 1) {
                        resultAction = 0;
                    } else {
                        resultAction = 1;
                        if (isTab1) {
                            searchFragment.getPrimarySearchState().setCorrected(1);
                            searchFragment.getPrimarySearchState().setCorrectionMode(3);
                            searchFragment.setCorrectionSearch(true);
                        }
                    }
                    // The requests are posted only when isActive2 is set. The tab callback below
                    // still fires either way.
                    if (searchFragment.isActive2) {
                        searchFragment.setCorrectionFromTab(isTab3);
                        searchFragment.postRequest(new MusicRequestManager());
                        searchFragment.setPlayerState(new MusicRequestManager(true));
                        searchFragment.selectTab(getSubTabType());
                    }
                } else if (correctedKeyword != null && correctedKeyword.length() != 0) {
                    // Non-forced correction with a suggestion: the primary or secondary search
                    // state is set to 1 only where it already holds a non-zero corrected value.
                    if (isTab1 && searchFragment.getPrimarySearchState().getCorrected() != 0) {
                        searchFragment.getPrimarySearchState().setCorrected(1);
                    }
                    if (isTab0 && searchFragment.getSecondarySearchState().getCorrected() != 0) {
                        searchFragment.getSecondarySearchState().setCorrected(1);
                    }
                    // Type 1 keeps the original keyword and gives action 2. Tab 3 flags a request
                    // without a keyword; other tabs carry the current keyword.
                    if (correctionType == 1) {
                        resultAction = 2;
                        if (isTab3) {
                            searchRequest.correctedWithoutKeyword = true;
                            searchRequest.correctedKeyword = "";
                        } else {
                            searchRequest.correctedWithKeyword = true;
                            searchRequest.correctedKeyword = searchFragment.searchKeyword;
                        }
                        if (searchFragment.isActive2) {
                            searchFragment.setCorrectionFromTab(isTab3);
                            searchFragment.postRequest(new MusicRequestManager());
                            searchFragment.getPrimarySearchState().setCorrectionMode(1);
                            searchFragment.setPlayerState(new MusicRequestManager(true));
                            searchFragment.getSecondarySearchState().setCorrectionMode(1);
                            searchFragment.selectTab(getSubTabType());
                        }
                    } else {
                        // Any other type switches the fragment to the suggestion first, so the
                        // keyword stored in searchRequest below is already the corrected one;
                        // action 20 and forceSearch mark the switch.
                        searchFragment.searchKeyword = correctedKeyword;
                        forceSearch = true;
                        resultAction = 20;
                        if (isTab3) {
                            searchRequest.correctedWithoutKeyword = true;
                            searchRequest.correctedKeyword = "";
                        } else {
                            searchRequest.correctedWithKeyword = true;
                            searchRequest.correctedKeyword = searchFragment.searchKeyword;
                        }
                        if (searchFragment.isActive2) {
                            searchFragment.setCorrectionFromTab(isTab3);
                            searchFragment.postRequest(new MusicRequestManager());
                            searchFragment.getPrimarySearchState().setCorrectionMode(2);
                            searchFragment.getPrimarySearchState().setCorrectedKeyword(correctedKeyword);
                            searchFragment.setPlayerState(new MusicRequestManager(true));
                            searchFragment.getSecondarySearchState().setCorrectionMode(2);
                            searchFragment.getSecondarySearchState().setCorrectedKeyword(correctedKeyword);
                            searchFragment.selectTab(getSubTabType());
                        }
                    }
                }
                // Runs for every correction tap; when the suggestion is empty, resultAction keeps
                // its previous value.
                tabCallback.onSearchCountChanged(resultAction, getSubTabType());
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }
            handleClick(view);
        }
    }
}
