/*
 * Runs the search page: a search box with hint words, suggestions, history and hot words, a filter
 * over the phone's local songs, and a pager of result tabs whose order comes from configuration.
 * Typed text goes through the TextWatcher either to a delayed suggestion request on a work-looper
 * handler or to a local match on another work-looper handler, and each posts its answer back to
 * handlers on the main looper. A search (doSearch, doSearchByUser, query) hands the keyword to
 * every tab page, builds the pager on the first query, picks the tab to show and keeps the session
 * in MusicRequestManager records that refreshSearchLists reports when the search is left.
 * tabIndexMap turns class tab numbers (0 all, 1 song, 2 mv, 3 album, 4 playlist, 5 program, 6
 * ksong, 7 singer, 8 user, 9 lyric) into positions in tabFragments. onActivityCreated creates the
 * handlers and presenters, so it must run before any search, and onDestroyView tears the pages
 * down.
 */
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
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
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
import android.view.MenuItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.musicfees.ui.dialog.RingtoneDialog;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.request.MusicRequestManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.ringtone.RingtoneUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.loader.NetMusicCallback;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.netmusic.search.cache.SearchIdCache;
import com.zaltatro.android.netmusic.search.exposure.RecommendController;
import com.zaltatro.android.netmusic.search.presenter.SearchProgramPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.result.SearchResultListener;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.event.PageEventListener;
import com.zaltatro.framework.statistics.kpi.SearchKpiTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.audioidentify.helper.AudioIdentifyHelper;
import com.zaltatro.android.audiobook.entity.ProgramSearchHintBean;
import com.zaltatro.android.audiobook.entity.SearchHintEntity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.search.event.SearchExitEvent;
import com.zaltatro.android.netmusic.search.event.SearchHistoryEvent;
import com.zaltatro.android.netmusic.search.event.SearchKeywordEvent;
import com.zaltatro.android.netmusic.search.exposure.SearchExposureController;
import com.zaltatro.android.netmusic.search.hintword.HintWordCacheStore;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.presenter.SearchBannerPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.event.NetworkChangeEvent;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.search.SearchResultCache;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import android.net.Uri;
import android.view.MotionEvent;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.audiobook.search.SearchHistoryUtil;
import com.zaltatro.common.widget.BaseWebView;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.audiobook.categoryRec.CategoryUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.anim.SearchAnimPresenter;
import com.zaltatro.android.netmusic.search.anim.model.SearchAnimItem;
import com.zaltatro.android.netmusic.search.anim.model.SearchAnimType;
import com.zaltatro.android.netmusic.search.history.AudiobookSearchHistoryPresenter;
import com.zaltatro.android.netmusic.search.history.SearchHistoryPresenterImpl;
import com.zaltatro.android.netmusic.search.history.SearchHotPresenterImpl;
import com.zaltatro.android.netmusic.search.presenter.SearchMvPresenter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSongTask;
import android.widget.BaseAdapter;
import com.zaltatro.android.audioidentify.link.LinkIdentifyFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.common.preferences.CommonPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSource;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter;
import com.zaltatro.android.netmusic.search.exposure.SearchBoxSkinHelper;
import com.zaltatro.android.netmusic.search.trace.SearchTraceSession;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.searchhistory.SearchHistory;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import java.util.Iterator;
import android.annotation.TargetApi;
import com.zaltatro.android.netmusic.search.SearchSongTabFragment;
import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.framework.database.KGMusicDao;
import java.util.Arrays;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.audioidentify.manager.AudioIdentifyManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.exposure.ExposureConfig;
import com.zaltatro.android.netmusic.search.session.SearchIdManager;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.entity.PageResponse;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.netmusic.entity.PhotoFeed;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.netmusic.entity.SongMeta;
import com.zaltatro.framework.search.task.SearchRecordTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceState;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import com.zaltatro.android.common.constant.ModuleIds;
import com.zaltatro.android.mymusic.data.MyMusicDataProvider;
import com.zaltatro.android.netmusic.search.event.SearchRecommendRefreshEvent;
import com.zaltatro.android.netmusic.search.stat.SearchSuggestStat;
import com.zaltatro.android.share.countersign.event.CountersignRefreshEvent;
import com.zaltatro.android.share.countersign.event.PlaySongsEvent;
import com.zaltatro.android.share.countersign.event.StartFragmentEvent;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.hardware.AudioRecordChecker;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.entity.TagGroup;
import com.zaltatro.framework.netmusic.protocol.request.SearchSuggestProtocol;
import com.zaltatro.framework.netmusic.search.protocol.SearchProgramHintDataModel;
import com.zaltatro.framework.statistics.kpi.AudioIdentifyEntryTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;


@FragmentId(id = 857461132)
@FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        SearchFragmentCallback, SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.OnHistoryItemOperateListener,
        SearchAnimCallback, SearchResultListener, SearchMainView,
        SearchPageHost, SearchPageHost2, SearchKeywordListener, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener {
    /**
     * Both this field and lastTabId start at zero; query later stores its start time in lastTabId
     * and its end time in lastHandledTimestamp, and the debug log prints the difference as the
     * query's duration.
     */
    Long tabIdSnapshot = lastTabId = 0L;

    /**
     * Runs on the work looper given in onActivityCreated. The fragment is held through a
     * WeakReference so a queued message does not keep a destroyed fragment reachable, and isAlive
     * is checked before the fragment is touched. onFragmentFirstStart sends message 1, which ends
     * in refreshResults and a hint fetch.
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
     * Handles instruction 2, sent from onActivityCreated and on each SearchRecommendRefreshEvent.
     * MV entry (custom hint) and audiobook mode stop it; otherwise the recommendations are loaded
     * here and mainHandler is asked with message 1 to set up the recommendation tabs on its own
     * looper.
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
            // Instruction 2 is the only one acted on; the base class still sees every instruction
            // first through super.handleInstruction.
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
     * Two instances exist: delayedHandler on the work looper and messageHandler on the main
     * looper. Only what 3 and 16 are acted on here. Message 3 queues recommendations and then
     * history on mainHandler; message 16 carries the local songs found by LocalMusicHandler.
     */
    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 3) {
                // Message 1 is queued before message 2, so mainHandler sets up the recommendation
                // tabs before it shows the history words.
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            } else if (message.what == 16 && localMusicAdapter != null) {
                // The local songs that matched the keyword (LocalMusicHandler, message 15).
                localMusicAdapter.setData((List<LocalMusic>) message.obj);
                // Runs on the main looper because LocalMusicHandler posts message 16 only to
                // messageHandler, so the list view can be touched here.
                updateLocalResults();
            }
        }
    }
    /**
     * Class tab number chosen by the "search_tab" argument or by a hot word that names a tab.
     * query turns it into a position once and then resets it to -1. It is static, so it survives
     * into a new instance of this page.
     */
    static int lastTabIndex = -1;
    /**
     * Static flag: initViews2 clears it when the pager is built and query sets it once a search
     * runs.
     */
    public static boolean inSearchMode;
    /**
     * Static flag set by doSearchByUser when a search starts and cleared by onSearchFinished when
     * a result page reports back.
     */
    public static boolean isSearching;
    protected SkinMainFramLyout mainLayout;
    /**
     * Set by onSearchFinished; refreshSearchLists reports an empty record for the current tab only
     * while this is still false.
     */
    public boolean hasSearched;
    /** Set when the results are left for the history; a page's late answer then only stops loading. */
    public boolean isSearchCanceled;
    private View emptyView;
    /**
     * One result page per pager position, in the same order as the titles in selectedIndexes.
     * onDestroyView sets every slot to null.
     */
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
    private com.zaltatro.android.netmusic.search.adapter.SearchSuggestAdapter searchAdapter;
    private com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter localMusicAdapter;
    private FragmentHandler fragmentHandler;
    private SearchMessageHandler messageHandler;
    private InstructionHandler workerHandler;
    private com.zaltatro.framework.request.MusicRequestManager requestManager;
    private DelegateFragment parentFragment;
    private Handler searchHandler;
    private View headerView;
    private boolean restored;
    /**
     * Maps a class tab number to its position in tabFragments; a class that the configuration left
     * out has no entry, and getTabIndex then answers -1.
     */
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
    private SwipeScrollTabView commonScrollTabView;
    private int bottomOffset;
    private boolean fromProgram;
    private boolean fromProgramAtStart;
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
    private rx.Subscription subscription;
    private boolean initialized;
    public String searchText;
    private View mainContentView;
    private SkinDownLinearLayout downLayout;
    private SearchHistoryView historyView;
    protected View contentRoot;
    private View footerView;
    private SearchHeaderSkinController hintLoader;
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
    /**
     * Highlighted title and singer spans of matched local songs, keyed by song id. The work looper
     * writes it during a local match and refreshLocalSearch clears it, both under a lock on the
     * map itself.
     */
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
    /**
     * Every non-empty text the box has held since the last search, in order; buildSearchTag joins
     * them for the query and the clear button empties the list.
     */
    private List<String> keywordList = new ArrayList<>();
    private String[] currentHints = new String[0];
    private boolean isHistoryLoaded = false;
    protected TextView emptyTipView = null;
    /**
     * Left padding of the search box, 33 dp, applied whether or not it holds text.
     */
    private int leftPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 33.0F);
    /**
     * Passed as the third argument of setPadding, which is the right edge, so this 30 dp is added
     * on the right only while the box holds text.
     */
    private int bottomPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 30.0F);
    /**
     * Suggestion words per keyword. KeywordHintHandler fills it only when an answer belongs to the
     * keyword still in the box; it is cleared when the box empties and on each user search.
     */
    private HashMap<String, String[]> recommendCache = new HashMap<>();
    /**
     * String resource ids of the tab titles, in pager order; initViews hands them to the tab bar
     * and buildTabNames joins them into the default hint.
     */
    private ArrayList<Integer> selectedIndexes = null;
    /**
     * Starts true; mainHandler message 1 sets it false. While it, or hasSavedState, is true,
     * emptying the box also posts message 2 to delayedHandler.
     */
    boolean isActive = true;
    /**
     * Decided by isUseNewTabs in onCreate before initTabs runs; when true an all tab sits at
     * position 0 and the song tab at 1, otherwise the song tab is at 0.
     */
    private boolean isAllTabEnabled = true;
    private boolean hasLoadMiniAppData = false;
    private boolean isMiniAppEnabled = false;
    private String gotoKeyword = "";
    private String defaultKeyword = "";
    /**
     * Position in the cached audiobook hint list; refreshHint wraps it to 0 at the end of the list
     * and stores the next value.
     */
    int hintIndex = 0;
    /**
     * Guard that lets recordHistorySize report only once per fragment instance.
     */
    private boolean isCancelled = false;
    /**
     * A tap on a tab title goes through selectTab2, which also clears the four entry flags set by
     * initSearchState.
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
            SearchMainFragment.this.onPageHidden2();
            // The keyboard is hidden before the trace is sent and the singer classification page
            // opens.
            StatisticsReporter.report(new EasyTraceTask(SearchMainFragment.this.getContext(),
                    TraceEvents.SEARCH_SINGER_CATEGORY));
            FragmentLauncher.startFragment(SingerClassificationFragment.class, null);
        }

        @Override
        public void onClick(View view) {
            // Click collection runs first and any Throwable it throws is swallowed, so a collector
            // failure never stops the click itself; the other listeners in this class follow the
            // same pattern.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(view);
            } catch (Throwable e1) {}
            handleClick(view);
        }
    };
    private View.OnClickListener audioIdentifyClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            SearchMainFragment.this.onPageHidden2();
            Bundle bundle = new Bundle();
            // The same source-path literal goes into the page arguments and into the trace, so
            // both name the same entry.
            bundle.putString("from_source", "/\u641c\u7d22\u9875/\u542c\u6b4c\u8bc6\u66f2");
            SearchMainFragment.this.startFragment(NewAudioIdentifyFragment.class, bundle);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                    TraceEvents.SEARCH_AUDIO_IDENTIFY)
                    .setFo("/\u641c\u7d22\u9875/\u542c\u6b4c\u8bc6\u66f2"));
        }

        @Override
        public void onClick(View view) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(view);
            } catch (Throwable e1) {}
            handleClick(view);
        }
    };
    private View loadingFooter = null;
    /**
     * Registered with the filter built in initSearchHistoryView and unregistered first thing in
     * onDestroyView. Each action is compared in turn and only the first match runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.turn_search_result".equals(intent.getAction())) {
                // handleXfArguments sends this action with the keyword in "key", so an external
                // entry ends here and searches that keyword.
                SearchMainFragment.this.doSearch(intent.getStringExtra("key"));
            } else if ("getrequestFocus".equals(intent.getAction())) {
                // Empties the box and gives it focus so the user can type a new keyword.
                SearchMainFragment.this.searchInput.setText(null);
                SearchMainFragment.this.searchInput.requestFocus();
                SearchMainFragment.this.searchInput.setFocusable(true);
                SearchMainFragment.this.searchInput.findFocus();
            } else if ("com.zaltatro.android.music.listchanged".equals(intent.getAction())) {
                // Redrawing is done only while the local result list is visible, which is when its
                // rows can show a changed state.
                if (SearchMainFragment.this.localMusicAdapter != null && SearchMainFragment.this.localListView != null
                        && SearchMainFragment.this.localListView.getVisibility() == 0) {
                    SearchMainFragment.this.localMusicAdapter.notifyDataSetChanged();
                    if (DebugLog.isDebug) {
                        DebugLog.d("dev", "\u66f4\u65b0\u5217\u8868\u9ad8\u4eae");
                    }
                }
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                Initiator initiator = Initiator.create(SearchMainFragment.this.getPageKey());
                com.zaltatro.android.netmusic.search.SearchPlayManager.SearchPlayItem pendingTask = com.zaltatro.android.netmusic.search.SearchPlayManager.getInstance().getPendingItem();
                // A play item left pending for this page class is added to the cloud list (-1 as
                // the list id) and the pending slot is cleared so it runs once.
                if (pendingTask != null && pendingTask.getPageClassName().equals(SearchMainFragment.this.getClass().getName())) {
                    com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2.getInstance()
                            .addToCloud(SearchMainFragment.this.getContext(), initiator, pendingTask.getData(), -1L,
                            new com.zaltatro.android.app.dialog.callback.ActionCallback() {
                        @Override
                        public void onAction() {}
                    }, SearchMainFragment.this.pageTag);
                    com.zaltatro.android.netmusic.search.SearchPlayManager.getInstance().clear();
                }
                // Once the user is a VIP the tip is hidden, its view reference dropped so it
                // cannot show again, and the current tip state saved.
                if (com.zaltatro.common.environment.CommonEnvManager.isVip() && SearchMainFragment.this.vipTipView != null) {
                    SearchMainFragment.this.vipTipView.setVisibility(View.GONE);
                    SearchMainFragment.this.vipTipView = null;
                    com.zaltatro.common.preference.CommonSettings.getInstance().saveVipTipState(com.zaltatro.android.vip.VipTipState.current());
                }
            } else if ("android.intent.action.cloudmusic.success".equals(intent.getAction())) {
                // Redraws the local list only when the success extra names the playlist given by
                // the fixed literal.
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
            } else if (com.zaltatro.common.environment.CommonEnvManager.isVip() && SearchMainFragment.this.vipTipView != null) {
                SearchMainFragment.this.vipTipView.setVisibility(View.GONE);
                SearchMainFragment.this.vipTipView = null;
                com.zaltatro.common.preference.CommonSettings.getInstance().saveVipTipState(com.zaltatro.android.vip.VipTipState.current());
            }
        }
    };
    private boolean isFirstResume = true;
    private boolean isHistoryShown = false;
    /**
     * Handles two messages: 1 marks the page as past its first recommendation pass and builds the
     * recommendation tabs, 2 shows the history words while inputKeyword is empty.
     */
    private Handler mainHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 1) {
                if (what == 2 && TextUtils.isEmpty(SearchMainFragment.this.inputKeyword)) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("dev_handleMessage", "MSG_SHOW_HISTIRY");
                    }
                    if (SearchMainFragment.this.isAudiobookMode()) {
                        // Audiobook mode keeps its own history, read through SearchHistoryUtil,
                        // while other modes read SearchHistoryCache.
                        String[] ss = com.zaltatro.android.audiobook.search.SearchHistoryUtil.getHistory(SearchMainFragment.this.getContext());
                        SearchMainFragment.this.showResultsForType(ss, 11);
                    } else {
                        // The shared history list is copied into an array of its current size so
                        // the view works on a snapshot; type 11 makes showResultsForType show
                        // history rather than suggestions.
                        String[] ss = new String[com.zaltatro.framework.netmusic.SearchHistoryCache.historyList.size()];
                        SearchMainFragment.this.showResultsForType(com.zaltatro.framework.netmusic.SearchHistoryCache.historyList.toArray(ss), 11);
                    }
                }
            } else {
                SearchMainFragment fragment = SearchMainFragment.this;
                // Once cleared, emptying the box no longer posts message 2 to delayedHandler
                // unless hasSavedState is set.
                fragment.isActive = false;
                fragment.searchPresenter.setupTabs();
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
    /**
     * Result pages call this when the user picks an option. The box text is first restored to the
     * last searched text; isAutoSearch makes the TextWatcher skip that one change. Option 0 turns
     * sorting off and searches again, 1 turns it on and searches with a new header (tab mode 8), 2
     * clears forceSearch on every page, 20 sets it; any other option only restores the text.
     */
    private AbstractSearchResultPage.OnSearchCountListener optionSelectedListener = new AbstractSearchResultPage.OnSearchCountListener() {
        @Override
        public void onSearchCountChanged(int option, int position) {
            SearchMainFragment fragment = SearchMainFragment.this;
            fragment.selectedTab = position;
            fragment.isAutoSearch = true;
            // setText fires onTextChanged at once, which sees isAutoSearch, clears it and returns,
            // so restoring the text starts no suggestion request.
            fragment.searchInput.setText(SearchMainFragment.this.searchText);
            int i3 = 0;
            if (option != 0) {
                if (option != 1) {
                    if (option != 2) {
                        if (option == 20) {
                            AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                            int length = pages.length;
                            for (; i3 < length; i3++) {
                                pages[i3].forceSearch = true;
                            }
                            SearchMainFragment.this.refreshTabs();
                        }
                    } else {
                        AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                        int length = pages.length;
                        for (int i4 = 0; i4 < length; i4++) {
                            pages[i4].forceSearch = false;
                        }
                        SearchMainFragment.this.refreshTabs();
                    }
                } else {
                    AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                    int length = pages.length;
                    for (int i4 = 0; i4 < length; i4++) {
                        pages[i4].sortEnabled = true;
                    }
                    // Passing newHeader true makes doSearchByUser set tab mode 8 before querying.
                    SearchMainFragment.this.doSearchByUser(false, true);
                }
            } else {
                AbstractSearchResultPage[] pages = SearchMainFragment.this.tabFragments;
                int length = pages.length;
                for (int i4 = 0; i4 < length; i4++) {
                    pages[i4].sortEnabled = false;
                }
                // resetSearchTag ends in doSearchByUser, so sorting is switched off before the
                // same keyword is searched again.
                SearchMainFragment.this.resetSearchTag();
                SearchMainFragment.this.showSearchViews();
            }
        }
    };
    /**
     * Static, so it keeps its value across instances. isUseNewTabs fills it once from
     * StringUtils.getPhoneNumber when it is -1 and compares it with the configured limit;
     * selectTabWithAnim overwrites it with the pager position shown before the switch.
     */
    static int currentTabIndex = -1;

    protected RelativeLayout searchBarLayout;
    /**
     * Search record of the all tab (class tab 0), built with the true flag;
     * getSecondarySearchState and getPlayerState both return it and recordSearchData writes the
     * first click into it.
     */
    private MusicRequestManager eventBus;

    private final String instanceKey = String.valueOf(hashCode());

    protected boolean isActive2;
    private boolean isHistoryShowing = true;

    public boolean fromLocal;
    public String keyword;
    String searchKeyword;

    private View contentView2;
    private int currentHintMode;
    private boolean hasSavedState;

    /**
     * Turns message 3 into recommendations followed by history on mainHandler, in the same order
     * as SearchMessageHandler.
     */
    private class RefreshHandler extends SafeHandler {
        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Handles the row menu of the local song list; initSearchBar passes it to LocalMusicAdapter.
     * Item ids choose the action and each case reads the song at the given position from the
     * adapter.
     */
    private final CommentListCallback menuClickListener = new CommentListCallback() {

        // Stops at the first failed check: no network gives a toast, offline mode a dialog, no SD
        // card a toast. Only then is the song read and marked with download type 4.
        private void downloadMusic(int position, boolean hasSingerFlag, boolean standardQulityFlag) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {

                showToast(com.zaltatro.android.remix.R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }

            if (!DisplayUtils.hasSdCard()) {
                showToast("没有SD卡，暂时不能下载哦");
                return;

            }

            LocalMusic selectSong = localMusicAdapter.getLocalMusic(position);
            // standardQulityFlag is true only for the d00 menu item, which also sets the source
            // path that LocalMusicHandler uses for the upgrade.
            selectSong.setDownloadType(4);

            if (standardQulityFlag) {
                selectSong.setSourcePath("/搜索/本地音乐/升级音质");
            }

            // status 2: nothing is downloaded; status 0: ask the server first
            if (selectSong.getDownloadStatus() != 2) {
                // Status 0 is handed to the work looper as message 9 with arg2 1, where
                // FixMusicManager completes the song and the result comes back to messageHandler
                // as message 14.
                if (selectSong.getDownloadStatus() == 0) {
                    showProgressDialog();
                    searchHandler.obtainMessage(9, 0, 1,
                            selectSong).sendToTarget();
                } else {

                    // Any other status downloads at once into the default download path, with a
                    // trace model that records a single-song download from the dialog.
                    String path = DownloadPaths.getPath("/mixes/down_c/default/");

                    DownloadTraceModel model = new DownloadTraceModel();
                    model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    model.setExtraInfo("下载弹窗");
                    model.setMediaType("单曲");
                    model.setItemType(1);
                    model.setObjectName(selectSong.getDisplayName());

                    downloadMusicWithSelector(
                            selectSong, path, hasSingerFlag, model);
                }
            }
        }

        // Same network and offline checks as downloadMusic. A song without a KTV id first fetches
        // its accompaniment on the work looper (message 17, answered as message 18); a song with
        // one enters the KTV room directly.
        private void openKtvRecord(int position) {
            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                showToast(com.zaltatro.android.remix.R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }

            if (localMusicAdapter != null) {
                LocalMusic selectSong = localMusicAdapter.getLocalMusic(position);
                if (selectSong != null) {
                    if (TextUtils.isEmpty(selectSong.getKtvSongId())) {
                        showProgressDialog();
                        searchHandler
                                .obtainMessage(17,
                                        selectSong)
                                .sendToTarget();
                    } else {
                        RoomEnterUtil.enterKtvFull(selectSong.getSingerName(), selectSong.getSongName(),
                                selectSong.getHashValue(), getActivity(),
                                "ktv_ting_localsearch_gorecord",
                                "", selectSong.getMixSongId(), "");
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.info("SearchDelegate",
                            "selectSong == null");
                }
            }
        }

        @Override
        public void onMenuItemClick(final android.view.MenuItem item, final int position, final View menuView) {
            // Every menu choice is traced with source 14, and the keyboard is hidden before any
            // action runs.
            EasyTraceTask.traceMenuClick(item.getItemId(), SearchMainFragment.this.getContext(),
                    14);
            SearchMainFragment.this.onPageHidden2();

            // True unless the item is cz4 or cz5, which clear it and fall through to the shared
            // download case.
            boolean hasSingerFlag = true;
            switch (item.getItemId()) {
                case com.zaltatro.android.remix.R.id.cyu: {
                    openKtvRecord(position);
                    break;
                }
                case com.zaltatro.android.remix.R.id.cyx: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    FavTagHelper.getInstance().favorite(getPageKey(), localMusic, instanceKey,
                            getContext().getMusicFeesDelegate());
                    break;
                }
                case com.zaltatro.android.remix.R.id.cyz: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    Initiator initiator = Initiator.from(getPageKey());
                    KGSystemUtil
                            .addToPlayList(getContext(), initiator,
                                    localMusic, -1L,
                                    instanceKey);

                    break;
                }
                case com.zaltatro.android.remix.R.id.cz2: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    com.zaltatro.android.app.common.comment.helper.CommentHelper.openCommentPage(SearchMainFragment.this,
                            localMusic.getHashValue(),
                            localMusic.getFileName(), 3,
                            null, "播放展开栏", localMusic);
                    break;
                }
                case com.zaltatro.android.remix.R.id.cz3: {
                    // The delete request carries the page's "title_key" argument as its title and
                    // selects delete mode 1.
                    Intent intent = new Intent();
                    intent.putExtra("mTitle",
                            getArguments().getString(
                                    "title_key"));
                    LocalMusic delSong = localMusicAdapter
                            .getLocalMusic(position);
                    intent.putExtra(
                            "delete_select_mode",
                            1);
                    KGSystemUtil.deleteAudio(
                            getActivity(), delSong, 1, intent);
                    break;
                }
                case com.zaltatro.android.remix.R.id.cz4:
                case com.zaltatro.android.remix.R.id.cz5:
                    // No break: these two items go on to czv's download with hasSingerFlag now
                    // false.
                    hasSingerFlag = false;
                    // falls through
                case com.zaltatro.android.remix.R.id.czv:
                    downloadMusic(position, hasSingerFlag, false);
                    break;
                case com.zaltatro.android.remix.R.id.cz8:
                    GoHotUtil.openGoHot(localMusicAdapter.getLocalMusic(position));
                    break;
                case com.zaltatro.android.remix.R.id.cza: {
                    LocalMusic localMusic = localMusicAdapter.getLocalMusic(position);
                    ConfirmDialogHelper.showLocalMusicConfirmDefault(localMusic,
                            parentFragment);
                    break;
                }

                case com.zaltatro.android.remix.R.id.czf: {
                    try {
                        // The whole MV download is wrapped in a try, so any exception is logged
                        // and the menu stays usable.
                        MvBatchDownloader downLoadMvBatchManager = new MvBatchDownloader(parentFragment);
                        if (localMusicAdapter != null) {
                            SearchTraceReporter.traceEvent(new EasyTraceTask(getContext(),
                                    EasyTraceEvent.MV_DOWNLOAD_CLICK)
                                    .setSourceId(14));

                            SearchTraceReporter.traceEvent(new EasyTraceTask(getContext(),
                                    EasyTraceEvent.MV_DOWNLOAD_MENU_CLICK)
                                    .setSourceId(14).setSvar1("歌曲菜单"));

                            String fo = getIdentifier();
                            // The identifier becomes the tab name for the download, except that
                            // the fixed fallback literal is turned into an empty string.
                            final String tab = !TextUtils.isEmpty(fo) && fo.equals("未知来源")
                                    ? "" : fo;
                            LocalMusic selectSongMvDownload = localMusicAdapter
                                    .getLocalMusic(position);
                            if (selectSongMvDownload != null) {
                                ArrayList<MV> list = new ArrayList<MV>();
                                // A single-item list is built from the local song's name, singer
                                // and MV hash, since the batch downloader takes a list.
                                final MV mvInfo = new MV(getSourcePath());
                                mvInfo.setSongName(selectSongMvDownload.getSongName());
                                mvInfo.setSingerName(selectSongMvDownload.getSingerName());
                                mvInfo.setMvHash(selectSongMvDownload.getMvHash());
                                list.add(mvInfo);
                                downLoadMvBatchManager.download(list,
                                        getSourcePath(), 0, tab, 6);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.error(e);
                    }

                    break;
                }
                case com.zaltatro.common.R.id.pop_rightmenu_play: {
                    Initiator initiator = Initiator.from(getPageKey());
                    // The third argument, true here and false in czj, is the only difference
                    // between playing now and queueing as the next song.
                    PlaybackServiceUtil.playMusic(getContext().getApplicationContext(), localMusicAdapter
                            .getLocalMusic(position).toKGMusic(), true, initiator, getContext().getMusicFeesDelegate());
                    break;
                }
                case com.zaltatro.android.remix.R.id.czj: {
                    SearchTraceReporter.traceEvent(
                            new StatisticsEvent(getContext(),
                                    EasyTraceEvent.PLAY_NEXT_CLICK)
                                    .setSource("歌曲列表更多菜单-下一首播放")
                                    .setFt("歌曲列表更多-下一首播放"));
                    com.zaltatro.android.common.utils.ActionSheetHelper.animateToInsertNote(getContext(),
                            menuView);
                    Initiator initiator = Initiator.from(
                            getPageKey());
                    PlaybackServiceUtil.playMusic(getContext().getApplicationContext(), localMusicAdapter
                            .getLocalMusic(position).toKGMusic(), false, initiator, getContext().getMusicFeesDelegate());
                    break;
                }
                case com.zaltatro.android.remix.R.id.czp: {
                    LocalMusic mLoadSong = localMusicAdapter.getLocalMusic(position);
                    RingtoneDialog dialog = new RingtoneDialog(getActivity(),
                            com.zaltatro.android.common.entity.KGMusic.fromLocalMusic(mLoadSong));
                    dialog.setFromType(3);
                    dialog.show();

                    SearchTraceReporter.traceEvent(new StatisticsEvent(KGApplication.getContext(),
                            StatisticsKeys.SET_RINGTONE_CLICK)
                            .setFo(RingtoneUtil.getSourceName(3)));
                    break;
                }
                case com.zaltatro.android.remix.R.id.czr: {

                    // These checks return from onMenuItemClick itself, so no share happens without
                    // network and online mode.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {

                        showToast(com.zaltatro.android.remix.R.string.c2a);
                        return;
                    }

                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }

                    LocalMusic musicSong = localMusicAdapter.getLocalMusic(position);
                    if (DebugLog.isDebug) {
                        DebugLog.info("Enter", "hashvalue: "
                                + musicSong.getHashValue());
                    }
                    // A song without a hash is first completed by FixMusicManager, since the share
                    // needs the hash.
                    if (musicSong != null
                            && musicSong.getHashValue() == null) {
                        musicSong = FixMusicManager.fixLocalMusic(musicSong);
                    }
                    if (musicSong != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.info(
                                    "Enter",
                                    "fix hashvalue: "
                                            + musicSong
                                            .getHashValue());
                        }
                        final ShareSong song = ShareSong.fromLocalMusic(musicSong);
                        // Marks the share as coming from this search list: statistics source "14" and
                        // type "1".
                        song.statSource = "14";
                        // in search list
                        song.statType = "1";

                        Initiator initiator2 = Initiator.from(
                                getPageKey());
                        ShareUtils.shareSong(getActivity(),
                                initiator2, song);
                    }

                    break;
                }
                case com.zaltatro.common.R.id.pop_rightmenu_transfer:
                    if (DebugLog.isDebug) {
                        DebugLog.info("Enter", "transfer");
                    }
                    // The transfer page needs external storage, so a missing card stops with a
                    // toast.
                    if (!DisplayUtils.hasSdCard()) {
                        showToast("SD卡未挂载,暂不能用传歌功能");
                        return;
                    }
                    try {
                        CrashReporter.getInstance(KGCommonApplication.getContext())
                                .markModule(ModuleInfo.TRANSFER);
                        // The transfer page class is loaded by name through reflection; if loading
                        // or starting fails, the crash module mark set just before is cleared in
                        // the catch.
                        Class fragmentClass = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                        final Intent wifiIntent = new Intent(getApplicationContext(),
                                fragmentClass);
                        if (localMusicAdapter == null) {
                            return;
                        }
                        LocalMusic song = localMusicAdapter.getLocalMusic(position);
                        if (song == null) {
                            return;
                        }
                        wifiIntent.putExtra("songFileId",
                                song.getFileId());
                        startActivity(wifiIntent);
                    } catch (Exception e) {
                        CrashReporter.getInstance(KGCommonApplication.getContext())
                                .clearModule();
                    }

                    break;
                case com.zaltatro.android.remix.R.id.d00:
                    downloadMusic(position, false, true);
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Passed to enableListDelegate in initEditMode; row clicks are forwarded to the song tab and
     * the menu and operate callbacks do nothing.
     */
    public DelegateFactory.DelegateMenuListener listTouchListener = new DelegateFactory.DelegateMenuListener() {

        @Override
        public void onMenuItemClick(MenuItem item, int position, View indexView) {

        }

        @Override
        public void onItemClick(ListView list, View view, int pos, long id) {
            tabFragments[getTabIndex(1)].onItemClicked(list, view, pos, id);
        }

        @Override
        public boolean isItemDisabled(int pos) {
            // List positions include header rows, so the header count is taken off first; with one
            // header, position 5 is row 4 of the adapter.
            final int realPos = pos - getListDelegate().getListView().getHeaderViewsCount();
            // The row whose index equals the adapter's getSelectedCount is reported disabled, as
            // is any row with no song or a song that SongModeUtils says cannot play.
            if (realPos == getCurrentSearchList().getSelectedCount()) {
                return true;
            }
            SongGroup songGroup = getCurrentSearchList().getItem(realPos);
            return songGroup == null || songGroup.getSong() == null
                    || !com.zaltatro.framework.netmusic.label.SongModeUtils.isPlayable(songGroup.getSong());
        }

        @Override
        public void onOperate(int operatorType) {
        }
    };

    private List<FrameLayout> frameViews = new ArrayList<>();

    /**
     * Attached to the title text in initSearchBar; a tap there runs doSearch on whatever the box
     * holds.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onSearchClick(View v) {
            doSearch();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
                // click collection must not break the click itself
            }
            this.onSearchClick(v);
        }
    };

    Long lastTabId;
    /**
     * Assigns zero to lastTabId again and to lastHandledTimestamp, after the earlier field
     * initializer; query later overwrites both with times.
     */
    Long lastHandledTimestamp = lastTabId = 0L;
    public boolean pendingFirstShow = true;
    public boolean pendingFirstResume = true;

    /**
     * The page that hosts the search delegates (set when the page is created).
     */
    @Override
    public DelegateFragment getDelegateFragment() {
        return parentFragment;
    }

    private final String fragmentTag = String.valueOf(hashCode());
    protected int searchMode;
    public static boolean isVisibleToUser;
    /** Set when the search page's visibility changed (a SearchVisibilityEvent) since the result tab last looked. */
    public static boolean visibilityChanged;
    /** The words of the last search, which a song played from its results saves into the history. */
    public String searchHistoryEntry;
    /** The song tab's tag filter, while its result has tags. */
    private com.zaltatro.android.netmusic.search.widget.SearchFilterTagView filterTagView;

    public void setFilterTagView(com.zaltatro.android.netmusic.search.widget.SearchFilterTagView filterTagView) {
        this.filterTagView = filterTagView;
    }

    /** Saves the search words into the search history (empty words are not saved). */
    public void saveSearchHistory(String entry) {
        if (!TextUtils.isEmpty(entry)) {
            com.zaltatro.framework.netmusic.SearchHistoryCache.add(entry);
        }
    }
    private boolean audiobookModeFlag;
    private LinearLayout containerLayout;
    public String pendingKeyword;
    private String searchHint = "";
    protected boolean searchStarted;

    public boolean enabledFlag = true;
    private SwipeScrollTabView scrollTabView2;
    protected View contentRoot1;
    private SearchMessageHandler delayedHandler;
    public String currentQuery;
    private PageEventListener pageEventListener;

    /**
     * Reads every entry flag from the arguments, which must be present. isAllTabEnabled is set
     * before initTabs, which sizes the page array from it, and the EventBus registration comes
     * after the pages exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search id cache is emptied and enabled at page creation; onDestroy empties it again.
        SearchIdCache.getInstance().reset();
        SearchIdCache.getInstance().setEnabled(true);
        hintLoader = new SearchHeaderSkinController();
        isAllTabEnabled = isUseNewTabs();

        fromLocalOpenSongItem = getArguments().getBoolean("from_local_open_song_item", false);

        // 从fofo进来
        isLoading = getArguments().getBoolean("from_fofo_search", false);

        fromAlbum = getArguments().getBoolean("isFromToAlbum", false);

        fromProgram = getArguments().getBoolean("isFromToProgram", false);

        fromProgramAtStart = fromProgram;

        // The "isFromMV" argument switches on custom-hint mode, which changes the layout, the
        // history view and several search paths.
        customHintEnabled = getArguments().getBoolean("isFromMV", false);

        fromLyric = getArguments().getBoolean("isFromLyric", false);

        lastTabIndex = getArguments().getInt("search_tab", -1);

        fromShortcut = getArguments().getBoolean("isFromShortcut", false);

        fromLocal = getArguments().getBoolean("is_from_local", false);

        audiobookModeFlag = getArguments().getBoolean("isFromKuPass", false);
        initTabs();

        hasSavedState = savedInstanceState != null;
        // The page is its own delegate host; getDelegateFragment and the local adapter use this
        // value.
        parentFragment = this;
        initSearchComponents();
        NetMusicLoader.register(getClass().getName(), new NetMusicCallback());

        // Mini apps show only when the configured switch is exactly 1 and MineMiniAppUtils allows
        // the search entry.
        isMiniAppEnabled = ConfigManager.getInstance().getInt(AppConstants.SEARCH_MINI_APP_SWITCH, 0) == 1
                && MineMiniAppUtils.getInstance().canSearchShow();
    }

    /**
     * Builds selectedIndexes, tabIndexMap and tabFragments together so titles, positions and pages
     * line up. With the default order and the all tab on there are 10 pages: 0 all, 1 song, 2 mv,
     * 3 album, 4 playlist, 5 program, 6 ksong, 7 singer, 8 user, 9 lyric. Without the all tab the
     * song page moves to 0 and each later page one place down.
     */
    private void initTabs() {
        tabIndexMap = new SparseIntArray();
        selectedIndexes = new ArrayList<Integer>();
        String[] categoryArray = ConfigManager.getInstance().getStringArray(AppConstants.SEARCH_TAB_ORDER);

        // 通过config控制顺序
        if (categoryArray == null) {
            // Used when the configuration gives no order; these eight names are the only ones
            // collectTabNames accepts.
            categoryArray = new String[]{
                    "mv", "album", "playlist", "program", "ksong", "singer", "user", "lyric"
            };
        }

        if (isAllTabEnabled) {
            // This first array is replaced below once the names are filtered, since an unknown
            // name in the configuration takes no page.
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

        ArrayList<String> lstCate = collectTabNames(categoryArray);

        if (isAllTabEnabled) {
            // Sized from the accepted names, plus two fixed pages (all and song) or one (song).
            tabFragments = new AbstractSearchResultPage[lstCate.size() + 2];
            tabFragments[0] = new SearchAllTab(this, optionSelectedListener);
            tabFragments[1] = new SearchSongTabFragment(this, optionSelectedListener);
        } else {
            tabFragments = new AbstractSearchResultPage[lstCate.size() + 1];
            tabFragments[0] = new SearchSongTabFragment(this, optionSelectedListener);
        }

        //根据配置的分类创建对应的tab页
        createTabFragments(lstCate);
    }

    /**
     * 创建tab辅助
     */
    private void createTabFragments(ArrayList<String> lstCate) {
        // The fixed pages come first, so the configured pages start after them; with the all tab
        // on, a configured "album" in first place lands at position 2 and tabIndexMap gets 3 -> 2.
        int offset = 0;
        if (isAllTabEnabled) {
            offset = 2; // 此后tabFragment从2开始
        } else {
            offset = 1; // 此后tabFragment从1开始
        }
        for (int i = 0; i < lstCate.size(); i++) {
            String tag = lstCate.get(i);
            if ("mv".equals(tag)) {
                tabFragments[offset + i] = new SearchMvFragment(this, optionSelectedListener);
                tabIndexMap.put(2, offset + i);
            }
            if ("album".equals(tag)) {
                tabFragments[offset + i] = new SearchAlbumDelegate(this, optionSelectedListener);
                tabIndexMap.put(3, offset + i);
            }
            if ("playlist".equals(tag)) {
                tabFragments[offset + i] = new com.zaltatro.android.netmusic.search.SearchSpecialFragment(this, optionSelectedListener);
                tabIndexMap.put(4, offset + i);
            }
            if ("program".equals(tag)) {
                tabIndexMap.put(5, offset + i);
                tabFragments[offset + i] = new com.zaltatro.android.netmusic.search.ProgramSearchPage(this, optionSelectedListener);
            }
            if ("ksong".equals(tag)) {
                tabIndexMap.put(6, offset + i);
                tabFragments[offset + i] = new com.zaltatro.android.netmusic.search.KSongSearchFragment(this, optionSelectedListener);
            }
            if ("singer".equals(tag)) {
                tabIndexMap.put(7, offset + i);
                tabFragments[offset + i] = new SearchSingerFragment(this, optionSelectedListener);
            }
            if ("user".equals(tag)) {
                tabIndexMap.put(8, offset + i);
                tabFragments[offset + i] = new UserSearchTab(this, optionSelectedListener);
            }
            if ("lyric".equals(tag)) {
                tabIndexMap.put(9, offset + i);
                tabFragments[offset + i] = new SearchLyricFragment(this, optionSelectedListener);
            }
        }
    }

    /**
     * Keeps only known names, in configured order, and adds each title id to selectedIndexes in
     * the same pass. A name listed twice gets two pages, and tabIndexMap ends up pointing at the
     * later one.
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

    public SparseIntArray getTabIndexMap(){
        return tabIndexMap;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.trace("onCreateView");
        View inflatedView = inflater
                .inflate(com.zaltatro.android.remix.R.layout.cc1, container, false);
        DebugLog.trace("onCreateView");
        return inflatedView;
    }

    /**
     * The order matters: initSearchBar creates the search box, local list and suggestion handler;
     * initViews sets up the tab bar; initClickListeners finds the history and result layouts that
     * findMainViews then toggles; bindHeaderSkin needs the views found by all of these.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DebugLog.trace("onViewCreated");

        // 初始化标题条
        initSearchBar();
        // 初始化View
        initViews();

        // 注册各种事件
        initClickListeners();

        findMainViews();

        initMiniAppView();

        showFirstUseTip();

        bindHeaderSkin();
    }


    public SearchHeaderSkinController getHeaderController() {
        return hintLoader;
    }

    /**
     * Hands the header views to hintLoader, which later restyles them while the pager scrolls and
     * when the skin changes.
     */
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

    /**
     * Picks one of three layouts by entry: program entry shows the recommendation area, MV entry
     * the class area, every other entry the main content. initTabBar then sets the identify button
     * for the mode.
     */
    private void findMainViews() {
        mainContentView = $(com.zaltatro.android.remix.R.id.ltp);
        audioBookTabView = $(com.zaltatro.android.remix.R.id.j59);
        emptyView2 = $(com.zaltatro.android.remix.R.id.ltu);
        classView = $(com.zaltatro.android.remix.R.id.ltw);
        constView = $(com.zaltatro.android.remix.R.id.j6b);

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
    private MineMiniAppAdapter minelistHelper;

    private void setMainContentVisible(boolean visible) {
        mainContentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The preference is set before the tip is shown, so the tip appears once ever even if the user
     * never closes it.
     */
    private void showFirstUseTip() {
        if (!PreferenceManager2.getInstance().isSearchTipShown()) {
            PreferenceManager2.getInstance().setSearchTipShown(true);
            final View tipView = this.findViewById(com.zaltatro.android.remix.R.id.j61);
            tipView.setVisibility(View.VISIBLE);
            View btnClose = tipView.findViewById(com.zaltatro.android.remix.R.id.ki6);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    /**
     * Only when mini apps are enabled. Position 0 of the list is skipped and every other position
     * maps to data index position - 1. The refresh callback key "from_search" is the one
     * onDestroyView unregisters.
     */
    private void initMiniAppView() {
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
                if (position == 0) {
                    return;
                }
                MineMiniAppManager.MineMiniDataBean miniDataBean =
                        minelistHelper.getData().get(position - 1);
                // The item with id "68" opens the mini-app home page, only with network; any other
                // item is opened through MiniAppLauncher.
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

    /**
     * A null or empty list hides both the title and the list; otherwise the adapter gets the new
     * data.
     */
    public void updateMiniAppList(List<MineMiniAppManager.MineMiniDataBean> list) {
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



    /**
     * Creates the handlers first, since the instruction, the hot-word load and any search below
     * post to them. searchHandler (local matches), fragmentHandler and delayedHandler run on the
     * work looper, messageHandler on the main looper.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        FavTagHelper.getInstance().init();
        DebugLog.trace("onActivityCreated");
        searchHandler = new LocalMusicHandler(getWorkLooper(), this);
        fragmentHandler = new FragmentHandler(getWorkLooper(), this);
        delayedHandler = new SearchMessageHandler(getWorkLooper());
        messageHandler = new SearchMessageHandler(Looper.getMainLooper());
        webViewPresenter = new SearchWebViewPresenter(this);
        searchPresenter = new SearchRecommendPresenter(this, this);
        instructionHandler = new SearchInstructionHandler("search_background", this);
        // Instruction 2 loads the recommendations unless the page is in MV or audiobook mode.
        instructionHandler.sendEmptyInstruction(2);
        loadHotRecommend();
        // The recommendation controller exists only while the user has not closed recommendations.
        if (!PreferenceManager2.getInstance().isSearchRecommendClosed()) {
            recommendController = new RecommendController(this, getView());
        }
        // 加载搜索历史
        initSearchHistoryView();
        // 初始化搜索状态
        String key = getArguments().getString("search_key");
        initSearchState();
        // A "search_key" argument searches at once; hasPerformedSearch then keeps the banner
        // hidden and stops the keyboard from opening in onFragmentFirstStart.
        if (!TextUtils.isEmpty(key)) {
            doSearch(key);
            hasPerformedSearch = true;
        }
        handleXfArguments();
        final KpiEntity entity = new KpiEntity();
        entity.setTypeId(SearchKpiTask.TYPE_SEARCH);
        StatisticsManager.submit(new SearchKpiTask(getContext(), entity));
        // The argument keyword becomes the last searched text, which doSearch compares with to
        // detect a repeated search.
        searchText = key;
        // 加载历史搜索词语
        initSearchRecords();
        searchKeyword = key;

        // Every tab page is resumed here, including pages whose views are not built yet.
        for (AbstractSearchResultPage tab : tabFragments) {
            tab.resumePage();
        }

        applyBannerStyle();
        DebugLog.trace("onActivityCreated");
    }

    // 配置格式为"提示语-搜索词"，未配置时使用默认提示
    private String resolveDefaultHint() {
        // Splits the configured text on "-": "A-B" gives hint A and keyword B, "A-B-C" still uses
        // only A and B. Text without a dash, or empty text, falls back to the fixed literals. Both
        // defaultHint and defaultKeyword are set as a side effect.
        String configConfig = ConfigManager.getInstance().getString(AppConstants.SEARCH_AUDIOBOOK_HINT);
        if (DebugLog.isDebug) DebugLog.d("SearchHint", "=====config======:::" + configConfig);
        if (!TextUtils.isEmpty(configConfig) && configConfig.contains("-")) {
            String[] configArr = configConfig.split("-");
            if (configArr != null && configArr.length >= 2) {
                defaultKeyword = configArr[1];
                return defaultHint = configArr[0];
            }
        }
        defaultKeyword = "盗墓笔记";
        return defaultHint = "可以搜索《盗墓笔记》听书啦！";
    }
    private MusicRequestManager allSongListData;
    private boolean correctionSearch;
    private boolean correctionFromTab;
    private ListView listenPartBarList;
    private View coverView;
    private View anchorView;
    public String sourcePath;
    protected boolean isTabInited;
    private TextView tipsTextView;
    public boolean isFromOutside = false;
    public boolean autoSearch = false;
    protected boolean isResultShown = false;
    protected int currentTabIndex2 = 0;
    boolean firstResume = true;
    protected boolean isTabSwitching = false;

    /**
     * Used in audiobook mode only. The previous subscription is cancelled first so only the latest
     * request sets the hint. The work runs on the io scheduler and the result is applied on the
     * main thread; any error puts the default hint in place.
     */
    private void refreshHint(final boolean withHint) {
        RxUtils.unsubscribeAll(subscription);
        subscription =
                Observable
                        .create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                String hintWord;
                                // withHint true moves to the next cached hint; false keeps
                                // currentHint and fills it from the default only when empty.
                                if (withHint) {
                                    searchInput.setHint("");
                                    SearchHintEntity searchHintEntity = new HintWordCacheStore().readCachedSearchTips();
                                    if (searchHintEntity != null && searchHintEntity.isValid()) {
                                        hintIndex = LongAudioPreference.getInstance().getAudioSearchHintIndex();
                                        List<ProgramSearchHintBean> list = searchHintEntity.getData().getData_list();
                                        int size = searchHintEntity.getData().getData_list().size();
                                        // The stored index wraps at the end of the list: with 3
                                        // cached hints and a stored index of 3, hint 0 is shown
                                        // and 1 is stored for next time.
                                        if (hintIndex >= size) {
                                            hintIndex = 0;
                                        }

                                        if (DebugLog.enabled) {
                                            DebugLog.d("yaoxu", "=====index======:::" + hintIndex +
                                                    "--size--:::" + size
                                                    + "--Tips--" + list.get(hintIndex).getTips());
                                        }
                                        ProgramSearchHintBean hintBean = list.get(hintIndex);
                                        defaultHint = resolveDefaultHint();
                                        currentHint = hintBean.getTips();
                                        if (TextUtils.isEmpty(currentHint)) {
                                            currentHint = defaultHint;
                                            hintWord = defaultKeyword;
                                        }
                                        // The keyword of the shown hint is kept in floatKeyword,
                                        // which doSearch searches when the box is empty in
                                        // audiobook mode.
                                        floatKeyword = hintBean.getKeyword();
                                        hintWord = floatKeyword;

                                        LongAudioPreference.getInstance().setAudioSearchHintIndex(++hintIndex);
                                    } else {
                                        currentHint = resolveDefaultHint();
                                        hintWord = defaultKeyword;
                                    }
                                    SearchTraceReporter.traceEvent(new EasyTraceTask(EasyTraceEvents.SEARCH_HINT_WORD)
                                            .setSvar1(currentHint)
                                            .setSvar2("电台搜索")
                                            .setAbsSvar3(hintWord));
                                } else {
                                    if (TextUtils.isEmpty(currentHint)) {
                                        currentHint = resolveDefaultHint();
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
                                searchInput.setHint(getEllipsizedHint());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                currentHint = resolveDefaultHint();
                                searchInput.setHint(getEllipsizedHint());
                            }
                        });
    }

    private boolean customHintEnabled;

    /**
     * Returns true when the cached value is below the configured limit; with limit 30, a value of
     * 12 gives the all tab and 45 does not. The timing around the check only feeds the debug log.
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
     * Skipped when a search came in through the arguments. The banner shows only when the
     * configured text differs from the last one shown, and that text is saved at once, so each
     * distinct text shows once.
     */
    private void applyBannerStyle() {
        if (hasPerformedSearch) return;
        // The background is the skin's primary text colour at 2% alpha, the same value
        // onSkinAllChanged recomputes.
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
    private boolean fromAlbum;
    private boolean forFlag;
    private boolean forYueKu;

    /**
     * Sets one entry flag per entry argument; selectTab2 and onPageSelected clear all four when
     * the user first changes tab.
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

    /**
     * Runs once per instance. The first time ever, the stored size is below zero and only the size
     * is saved. Later, "1" is traced when the history dropped to empty since the last visit, else
     * "0": stored 5 and now 0 gives "1", stored 5 and now 3 gives "0".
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
     * Used for pinyin matches: LocalMusicHelper builds both spans, and the song is not cached, and
     * not counted as matched, when neither span can be built. Runs on the work looper, so the map
     * is written under its lock.
     */
    private boolean cacheHighlightedMusic(LocalMusic musicItem, String rawKeyword, String artistName,
                                          String artistKeyword, boolean isCaseSensitive) {
        List<SpannableString> spannableList = new ArrayList<>();
        SpannableString titleSpan = LocalMusicHelper.highlight(musicItem.getSongInfo().getTitle(),
                rawKeyword, artistName, isCaseSensitive);
        SpannableString artistSpan = LocalMusicHelper.highlight(musicItem.getSongInfo().getArtistName(),
                rawKeyword, artistKeyword, isCaseSensitive);
        if (titleSpan == null && artistSpan == null) {
            return false;
        }
        spannableList.add(titleSpan);
        spannableList.add(artistSpan);
        synchronized (spannableCache) {
            spannableCache.put(Long.valueOf(musicItem.getId()), spannableList);
        }
        return true;
    }

    public void setSearchVisible(boolean option) {
        isInitialized = option;
    }

    /**
     * Answers -1 for a class that has no page; without the all tab, getTabIndex(0) is -1.
     */
    public int getTabIndex(int type) {
        return tabIndexMap.get(type, -1);
    }

    /**
     * Highlights only the first occurrence of the keyword; for name "love song" and keyword "song"
     * the span covers 5 to 9. Empty names store null so the list always has two entries, and the
     * method always returns true.
     */
    private boolean cacheHighlightedMusicNames(LocalMusic musicItem, String musicName, String filterName, String keyword) {
        List<SpannableString> spannableList = new ArrayList<>();
        if (!TextUtils.isEmpty(musicName)) {
            SpannableString musicNameSpan = new SpannableString(musicName);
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
     * Redraws the song tab and, when it exists, the class 9 tab so their rows follow the new
     * network state.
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

    public void onEventMainThread(SearchHistoryEvent event) {
        showResultsForType(
                SearchHistoryCache.historyList.toArray(new String[SearchHistoryCache.historyList.size()]),
                11);
    }

    /**
     * Focus is given to the box before the keyboard is asked for, so the keyboard opens on it.
     */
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

    /**
     * Only hides the keyboard; many handlers call it before they navigate away or act on a row.
     */
    @Override
    public void onPageHidden2() {
        super.hideSoftInput();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Visible stores 2000 and hidden 2006 in this user preference; onFragmentResume also
            // stores 2000.
            UserPrefs.setKey10082Value(2000);
        } else {
            UserPrefs.setKey10082Value(2006);
        }
    }

    /**
     * Tears down in order: receiver, mini-app callback, edit mode, keyboard and queued main-looper
     * messages. requestSearch then reports the current search while the pages still exist,
     * presenters and static presenter state are cleared, and every page is destroyed and its slot
     * set to null so it can be collected.
     */
    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(receiver);

        if (miniAppManager != null) miniAppManager.unregisterRefreshCallback("from_search");


        if (getEditModeDelegate() != null) getEditModeDelegate().exitEditMode();
        onPageHidden2();

        messageHandler.removeCallbacksAndMessages(null);
        requestSearch();
        if (webViewPresenter != null) {
            webViewPresenter.destroy();
        }

        if (instructionHandler != null) {
            instructionHandler.removeCallbacksAndInstructions(null);
        }

        EventBus.getDefault().post(new SearchExitEvent());

        if (recommendController != null) {
            recommendController.destroy();
        }
        if (searchPresenter != null) {
            searchPresenter.clearPageAdapters();
        }
        // These statics outlive the page, so they are emptied here to keep the next search page
        // from seeing this page's keyword and tab.
        SearchRecommendPresenter.lastKeyword = "";
        SearchRecommendPresenter.currentTabName = "";

        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].onDestroy();
            tabFragments[i].releasePage();
            tabFragments[i].cancelLoadInfo();
            tabFragments[i].onDetach();
            tabFragments[i] = null;
        }
        SearchBannerPresenter.getInstance().clearListeners();
        SearchJumpManager.getInstance().reset();
        AudioIdentifyHelper.getInstance().release();

        if (subscription != null) {
            subscription.unsubscribe();
        }

        super.onDestroyView();
    }

    /**
     * Stored as bottomOffset, which query reads: after selectTab(3), the next query shows position
     * 3; 0 leaves the choice to lastTabIndex or selectInitialTab.
     */
    public void selectTab(int pos) {
        bottomOffset = pos;
    }

    public boolean isDirty = true;

    /**
     * Called before a new search replaces the records: the records are reported, audio
     * identification stops and every page redraws its list.
     */
    public void requestSearch() {
        if (DebugLog.enabled) {
            DebugLog.i("zwk_log_1", "toSaveSearchStatus");
        }
        refreshSearchLists(false);
        AudioIdentifyHelper.getInstance().stop();

        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].refreshListViews();
        }
    }

    /**
     * For types 1 and 0: reports the tab's search record when it holds counts, or when that tab
     * is current and no search has run yet. The tab status is then updated either way.
     */
    public void refreshSearchLists(boolean refreshView) {

        // Reports the song record when it holds counts, or when the song tab is current and no
        // result has come back yet; setTabEnabled(1, false) then clears the flag that onItemClick2
        // sets after tracing a click.
        if (allSongListData.getCount() != 0) {
            reportSearchRecord(allSongListData);
        } else if (currentTabIndex2 == getTabIndex(1)
                && !hasSearched) {
            reportSearchRecord(allSongListData);
        }
        setTabEnabled(1, false);

        if (eventBus.getCount() != 0) {
            reportSearchRecord(eventBus);
        } else if (currentTabIndex2 == getTabIndex(0)
                && !hasSearched) {
            reportSearchRecord(eventBus);
        }
        setTabEnabled(0, false);
    }

    /**
     * Builds the filter for every action the receiver handles and registers it; onDestroyView
     * unregisters it.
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
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * The tab bar gets one title per entry in selectedIndexes, so it must run after initTabs. A
     * tap on the title bar scrolls the page at currentTabIndex2 to the top.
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

        getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                tabFragments[currentTabIndex2].scrollToTop();
            }
        });

        scrollToTab(getTabIndex(1));
    }

    /**
     * Sets only accessibility text: the tab at index gets its title plus the selected marker,
     * every other tab just its title.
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
     * Ignores an empty array, an index outside 0 to length-1 or a null slot; otherwise the page is
     * emptied, scrolled up and its paging reset so its next show loads as new.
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
        tabFragments[index].resetLoadInfo();
        tabFragments[index].resetPage();
    }

    public void switchToTab(int tabPosition) {
        selectTab2(tabPosition, false);
    }

    /**
     * Clears the four entry flags first, so only the selection made on entry sees them.
     */
    public void selectTab2(int tab1, boolean from2) {
        hasKeywordTab = false;
        hasTabSinger = false;
        hasTabMv = false;
        hasTabUser = false;
        selectTabWithAnim(tab1, from2);
        tabView.setCurrentItem(tab1);
    }

    public void jumpToTab(int pos) {
        selectTabWithAnim(pos, false);
    }
    private FrameLayout contentContainer;
    private View emptyView2;
    private View classView;
    private View.OnClickListener moreClickListener;
    private boolean isViewCreated;
    private boolean needRefreshOnResume;
    private View activeOverlay;
    private View tabHeaderView;
    private View suggestView;
    private View titleBarView;
    private boolean isAudiobookSearch;
    protected boolean needShowKeyboard;
    private boolean isHotWordLoaded;
    public String fromSource;
    private SearchHistoryView searchHistoryView;
    public boolean isKeyboardShown = false;
    private boolean hasReported = false;
    private boolean canShowHint = true;
    private int pendingTabIndex = -1;
    int searchCount = 0;
    private View lastClickedView = null;
    Long enterTime;

    /**
     * Message 1 builds the recommendation tabs, but only while the fragment is still held and
     * alive.
     */
    static class UiHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public UiHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.searchPresenter.setupTabs();
                }
            }
        }
    }

    /**
     * Handles instruction 2 like SearchInstructionHandler: no work in MV or audiobook mode,
     * otherwise recommendations load and mainHandler builds the tabs.
     */
    private static class BackgroundWorker extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public BackgroundWorker(String name, SearchMainFragment fragment) {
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
                fragment.searchPresenter.loadRecommend();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Turns message 3 into recommendations followed by history on mainHandler.
     */
    private class DelayHandler extends SafeHandler {
        public DelayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Needs frameViews from SearchPagerAdapter, so it works only after the first query built the
     * pager. A page's view is built the first time it is shown and the container's tag marks that;
     * the song page also sets up edit mode then.
     */
    public void selectTabWithAnim(int index, boolean withAnim) {
        // The position shown before this switch is copied into the static currentTabIndex before
        // scrollOffsetY takes the new index.
        this.currentTabIndex = this.scrollOffsetY;

        if (DebugLog.isDebug) {
            DebugLog.log("hch-viewpager", "switchToTab = " + index);
        }
        FrameLayout container = frameViews.get(index);
        if (container.getTag() == null) {
            tabFragments[index].initViews();
            container.addView(tabFragments[index].getPageView(), new ViewGroup.LayoutParams(-1, -1));
            container.setTag(true);
            if (index == getTabIndex(1)) {
                initEditMode();
            }
        }
        tabFragments[index].onPageShown();
        tabFragments[index].setChecked(true, withAnim);
        tabFragments[index].resumePage();
        this.scrollOffsetY = index;
        viewPager.setCurrentItem(scrollOffsetY);
        // The tab bar is moved in a posted runnable, so it updates after the pending layout pass.
        scrollTabView2.post(new Runnable() {
            @Override
            public void run() {
                scrollTabView2.setCurrentItem(scrollOffsetY);
            }
        });
        scrollToTab(index);

        // 上报点击事件
        String keyword = !TextUtils.isEmpty(getKeyword()) ? getKeyword() : searchText;
        // When currentTabIndex2 is the program tab (class 5), the searched text is also saved into
        // the audiobook history.
        if (isSpecificPage()) {
            SearchHistoryUtil.add(getContext(), searchText);
        }
        reportTabEvent(index, "/" + "搜索" + "/" + keyword);
        // A switch made with animation locks SearchJumpManager.
        if (withAnim)
            SearchJumpManager.getInstance().setForceLocked(true);

        // Every page learns the new position, not only the one shown.
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].updatePosition(index);
        }
    }

    /**
     * Picks the trace event by the class tab that owns the position; a position that matches no
     * class sends nothing. The source path and the last searched text go with it.
     */
    public void reportTabEvent(int index, String source) {
        Context context = KGCommonApplication.getContext();
        SearchTraceTask traceTask = null;
        if (index == getTabIndex(1)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_1);
        } else if (index == getTabIndex(2)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_2);
        } else if (index == getTabIndex(3)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_3);
        } else if (index == getTabIndex(4)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_4);
        } else if (index == getTabIndex(5)) {
            traceTask = new SearchTraceTask(context, EasyTraceKeys.SWITCH_SEARCH_TAB_5);
        } else if (index == getTabIndex(6)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_6);
        } else if (index == getTabIndex(8)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_8);
        } else if (index == getTabIndex(9)) {
            traceTask = new SearchTraceTask(context, EasyTraceEvent.SWITCH_SEARCH_TAB_9);
        } else if (index == getTabIndex(0)) {
            traceTask = new SearchTraceTask(context, EasyTraceKeys.SWITCH_SEARCH_TAB_0);
        } else if (index == getTabIndex(7)) {
            traceTask = new SearchTraceTask(context, EasyTraceKeys.SWITCH_SEARCH_TAB_7);
        }
        if (traceTask != null)
            SearchTraceReporter.traceEvent(traceTask.setSource(source).setKw(searchText));
    }

    @Override
    public void onSlideCallback(boolean isShow) {
        super.onSlideCallback(isShow);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    public View getWebContainer() {
        return contentContainer;
    }

    /**
     * Creates the web view once, fills the web container with it and lets the presenter set it up;
     * later calls do nothing.
     */
    public void ensureWebView() {
        if (webView == null) {
            webView = new BaseWebView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(webView, params);
            webViewPresenter.initWebView();
        }
    }

    @Override
    public void openWebPage(String url) {
        Bundle datas = new Bundle();
        datas.putString("web_url", url);
        startFragment(KGFelxoWebFragment.class, datas);
    }

    public SearchWebViewPresenter getWebViewPresenter() {
        return webViewPresenter;
    }

    @Override
    public KtvScrollableLayout getScrollableLayout() {
        return scrollableLayout;
    }

    @Override
    public SwipeScrollTabView getScrollTabView() {
        return scrollTabView;
    }

    @Override
    public SwipeViewPage getViewPage() {
        return swipePage;
    }

    @Override
    public void setRefreshing(boolean refresh) {
        isHistoryLoaded = refresh;
    }

    /**
     * Handles a hot-search item. The network and offline checks come first; then getLimit chooses
     * the target: 1 opens the source URL in a web page, 2 passes it to MusicFeeDispatcher, 3 to 8
     * read the JSON in getVersion for a playlist, MV, album, ranking list, a search in a given tab
     * or a mini app. When no target opens, the keyword is searched. A JSON parse failure is
     * printed and also falls back to the keyword search.
     */
    @Override
    public void onItemSelected(int position, final RequestParams bean) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeDialog(getActivity());
            return;
        }

        String topName = "搜索";
        boolean isDefaultJumpType = true;

        if (bean.getLimit() == 1) {
            if (!TextUtils.isEmpty(bean.getSource())) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", bean.getSource());
                // The custom identifier is written into this page's arguments before the jump, so
                // the opened page reports where it came from.
                getArguments().putString("key_custom_identifier", bean.getKeyword() + "/热门搜索-" + bean.getRegion());
                startFragment(KGFelxoWebFragment.class, bundle);
                isDefaultJumpType = false;
                topName = "H5";
            }
        } else if (bean.getLimit() == 2) {
            if (!TextUtils.isEmpty(bean.getSource())) {
                MusicFeeDispatcher.dispatch(getContext(), 1, "", -1, false, bean.getSource(), "", "");
                isDefaultJumpType = false;
                topName = "H5";
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(bean.getVersion());
                if (bean.getLimit() == 3) {
                    String globalSpecialId = jsonObject.optString("global_specialid", "");
                    if (!TextUtils.isEmpty(globalSpecialId)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_index_key", 19);
                        bundle.putString("global_collection_id", globalSpecialId);
                        bundle.putString("extra_image_url", jsonObject.optString("imgurl"));
                        bundle.putString("playlist_name", jsonObject.optString("specialname"));
                        getArguments().putString("key_custom_identifier", bean.getKeyword() + "/热门搜索-" + bean.getRegion() + "-拦截歌单");
                        startFragment(SpecialDetailFragment.class, bundle);
                        topName = "拦截歌单";
                        isDefaultJumpType = false;
                    }
                } else if (bean.getLimit() == 4) {
                    String hash = jsonObject.optString("video_hash");
                    if (!TextUtils.isEmpty(hash)) {
                        MV video = new MV("");
                        video.setMvName(jsonObject.optString("video_name"));
                        video.setMvHash(hash);
                        video.setThumbnail(jsonObject.optString("imgurl"));
                        // The id is read as an int and widened to long for the MV.
                        video.setMvId((long) jsonObject.optInt("video_id"));

                        ArrayList<MV> list = new ArrayList<MV>();
                        list.add(video);
                        MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(this);
                        mvBatchDownloader.startPlay(list, getSourcePath() + "/" + bean.getKeyword() + "/热门搜索-" + bean.getRegion() + "-拦截视频/MV",
                                0, "搜索/MV", 5);
                        topName = "拦截视频";
                        isDefaultJumpType = false;
                    }
                } else if (bean.getLimit() == 5) { // 拦截专辑
                    int albumId = jsonObject.optInt("album_id", -1);
                    if (albumId > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("albumid", albumId);
                        bundle.putString("singer", jsonObject.optString("author_name"));
                        bundle.putString("mTitle", jsonObject.optString("album_name"));
                        bundle.putInt("singerid", jsonObject.optInt("author_id"));
                        bundle.putString("imageurl", jsonObject.optString("imgurl"));
                        bundle.putString("mTitleClass", jsonObject.optString("album_name"));

                        getArguments().putString("key_custom_identifier", bean.getKeyword() + "/热门搜索-" + bean.getRegion() + "-拦截专辑");
                        startFragment(AlbumDetailFragment.class, bundle);
                        topName = "拦截专辑";
                        isDefaultJumpType = false;
                    }
                } else if (bean.getLimit() == 6) { // 拦截排行榜
                    int rankId = jsonObject.optInt("rank_id", -1);
                    if (rankId > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("rank_id", rankId);
                        bundle.putString("rank_name", jsonObject.optString("rank_name"));
                        bundle.putInt("rank_type", jsonObject.optInt("rank_type"));
                        bundle.putString("list_image_url", jsonObject.optString("imgurl"));
                        bundle.putString("detail_image_url", jsonObject.optString("bannerurl"));

                        getArguments().putString("key_custom_identifier", bean.getKeyword() + "/热门搜索-" + bean.getRegion() + "-拦截排行榜" + "/" + "排行榜");
                        startFragment(RankingSongListFragment.class, bundle);
                        topName = "拦截排行榜";
                        isDefaultJumpType = false;
                    }
                } else if (bean.getLimit() == 7) {
                    // A search in a given tab: search_tab 3 maps to class 2 (mv) through
                    // mapTypeToTab, lastTabIndex takes that class and query then opens
                    // getTabIndex(2) after the search.
                    int tabKey = jsonObject.optInt("search_tab", -1);
                    int tabIndex = mapTypeToTab(tabKey);
                    if (tabKey != -1 && tabIndex != -1 && !TextUtils.isEmpty(bean.getKeyword())) {
                        hintIndex = 0;
                        lastTabIndex = tabIndex;
                        String title = getSearchTypeTitle(tabKey);
                        SearchRecommendPresenter.lastKeyword = title;
                        searchKeyword = bean.getKeyword();

                        setTabMode(5);
                        doSearch(bean.getKeyword());
                        topName = TextUtils.isEmpty(title) ? topName : title;
                        isDefaultJumpType = false;
                    }
                } else if (bean.getLimit() == 8) { // 小程序
                    String appId = jsonObject.optString("id");
                    String path = jsonObject.optString("path");
                    // Mini apps open only when the keyword id is present and MineMiniAppUtils
                    // confirms the platform check.
                    if (!TextUtils.isEmpty(appId) && MineMiniAppUtils.getInstance().isAndroidMarshmallowOrLater()) {
                        MiniAppLauncher.openLocalApp(this, false, appId, Uri.encode(path), 0, "10");
                        isDefaultJumpType = false;
                        topName = "拦截小程序";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isDefaultJumpType) {
            searchHotWord(bean);
        }
        // The reported position is 1-based, so the first item reports "1".
        SearchTraceReporter.traceEvent(new SearchTraceTask(EasyTraceKeys.HOT_SEARCH_ITEM_CLICK)
                .setSvar1(bean.getRegion())
                .setSvar2(bean.getKeyword())
                .setAbsSvar3(topName)
                .setIvar1(String.valueOf(position + 1))
        );
    }

    /**
     * Empty keywords are ignored; otherwise the hot-word search uses tab mode 5.
     */
    private void searchHotWord(final RequestParams bean) {
        if (TextUtils.isEmpty(bean.getKeyword()))
            return;

        searchKeyword = bean.getKeyword();
        setTabMode(5);
        doSearch(bean.getKeyword());
    }

    @Override
    public void onChildTouch(View v, MotionEvent event) {
        onTouch(v, event);
    }

    @Override
    public int getScrollRange() {
        // The scroll range is the layout's maximum Y plus 10 dp.
        return scrollableLayout.getMaxY() + DisplayUtils.dip2px(10.0f);
    }

    @Override
    public int getOverlayHeight() {
        // Only a visible overlay adds its height; with no overlay, or a hidden one, the answer is
        // 0.
        if (activeOverlay != null && activeOverlay.getVisibility() == View.VISIBLE) {
            return activeOverlay.getHeight();
        }
        return 0;
    }

    /** True in the app's simple mode, where the result tabs leave out their extra sections. */
    public boolean isSimpleMode() {
        return UserPrefs.isSimpleMode();
    }

    public boolean isRefreshing() {
        return isHistoryLoaded;
    }

    @Override
    public void hideLastClickedView() {
        if (lastClickedView != null) {
            lastClickedView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLastClickedViewVisible() {
        return lastClickedView != null && lastClickedView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setMoreClickListener(View.OnClickListener listener) {
        this.moreClickListener = listener;
    }

    private View.OnClickListener clickListener2;

    @Override
    public void setClickListener2(View.OnClickListener listener) {
        this.clickListener2 = listener;
    }

    /**
     * The two buttons switch between online and local search. Online shows suggestions for the
     * current text and drops the local results; local hides the suggestion and result views and
     * starts a local match with the current text.
     */
    public void onTabSwitchClick(View v) {
        switch (v.getId()) {
            case com.zaltatro.android.remix.R.id.bnk:
                songTabButton.setSelected(true);
                artistTabButton.setSelected(false);
                if (DebugLog.isDebug) {
                    DebugLog.log("pxfd", "在线乐库");
                }
                loadRecommendations();
                if (historyList != null)
                    historyList.setVisibility(View.VISIBLE);
                clearLocalResults();
                break;
            case com.zaltatro.android.remix.R.id.bnm:
                songTabButton.setSelected(false);
                artistTabButton.setSelected(true);
                if (DebugLog.isDebug) {
                    DebugLog.log("pxfd", "本地音乐");
                }
                if (!isResultViewNull() && historyList != null) {
                    scrollableLayout.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                }
                refreshLocalSearch(true);
                break;
        }
    }

    /**
     * Hides the keyboard when a window has focus and returns false, so the touch still reaches the
     * view.
     */
    public boolean onViewTouched(View v, MotionEvent event) {
        if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
            onPageHidden2();
        }
        return false;
    }

    public void addIgnoredView2(View ignoredView) {
        if (viewPager != null && ignoredView != null) {
            ArrayList<View> list = new ArrayList<View>();
            list.add(ignoredView);
            viewPager.setIgnoredViews(list);
        }
    }

    @Override
    public View getHeaderTopView() {
        return headerContainer != null ? headerContainer.findViewById(com.zaltatro.android.remix.R.id.j5k) : null;
    }

    @Override
    public View getHeaderView() {
        return emptyView2;
    }

    /**
     * A history word is searched with tab mode 4, after the network and offline checks; audiobook
     * mode also traces the click.
     */
    @Override
    public void onHistoryWordClick(String keyword) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeDialog(getActivity());
            return;
        }
        if (isAudiobookMode()) {
            StatisticsEvent k = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.HISTORY_WORD_SEARCH)
                    .setSvar2(keyword);

            StatisticsReporter.report(k);
        }

        resetTabsState();
        setTabMode(4);
        doSearch(keyword);
        searchKeyword = keyword;
    }

    @Override
    public void hideInputIfFocused() {
        if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
            onPageHidden2();
        }
    }

    @Override
    public void scheduleHotWordStatistics() {
        if (searchPresenter != null) {
            searchPresenter.scheduleStatistics();
        }
    }

    @Override
    public void onHistoryOperate() {
        if (isAudiobookMode()) {
            StatisticsEvent k = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.HISTORY_OPERATE);

            StatisticsReporter.report(k);
        }
    }

    @Override
    public View getHeaderBottomView() {
        return headerContainer != null ? headerContainer.findViewById(com.zaltatro.android.remix.R.id.j6e) : null;
    }

    @Override
    public View getClassView() {
        return classView;
    }

    /**
     * The click is traced with a 1-based position. type_id 1 opens a category, 2 a singer, 4 an
     * audiobook album, 5 a web page; any other type searches the keyword.
     */
    @Override
    public void onHotItemClick(int position, SearchHotBean bean) {
        if (bean == null)
            return;

        // 上报搜索统计
        SearchTraceReporter.traceEvent(new SearchTraceTask(EasyTraceKeys.HOT_SEARCH_ITEM_CLICK)
                .setSvar1("电台-热搜推荐")
                .setSvar2(bean.getKeyword())
                .setAbsSvar3("搜索")
                .setIvar1(String.valueOf(position + 1)));

        onPageHidden2();

        // 根据类型选择跳转目标
        switch (bean.getType_id()) {
            case 1:
                openCategoryFromHot(bean);
                break;
            case 2:
                openSingerFromHot(bean);
                break;
            case 4:
                openAudioBookFromHot(bean);
                break;
            case 5:
                openWebFromHot(bean);
                break;
            default:
                searchByKeyword(bean);
                break;
        }
    }

    /**
     * Unlike the jumps, the keyword search runs only when the network check passes, and it uses
     * tab mode 5.
     */
    private void searchByKeyword(SearchHotBean bean) {
        if (DisplayUtils.checkNetworkWithToast(getContext())) {
            resetTabsState();
            setTabMode(5);
            doSearch(bean.getKeyword());
            searchKeyword = bean.getKeyword();
        }
    }
    private View contentView;
    private View constView;
    private View audioBookTabView;
    private SwitchTabButton switchTabButton;

    private SearchMvPresenter doubleHelper;
    private int importCount;
    public boolean isShown;
    private final String instanceTag = String.valueOf(hashCode());
    public boolean pendingSearch = false;
    public boolean pendingRefresh = false;
    int tabPosition = 0;
    public boolean isFirstShow = true;

    private void openAudioBookFromHot(SearchHotBean bean) {
        // A type_data that is not a number becomes album id 0.
        AudioBookNavigator.openAlbumDetailWithReplaceSource(this, StringUtils.parseIntOrDefault(bean.getType_data(), 0), getSourcePath() + "/" + bean.getKeyword() + "/电台-热门搜索");
    }

    private void openWebFromHot(SearchHotBean bean) {
        KugouWebUtils.openWebFragment(bean.getKeyword(), bean.getType_data());
    }

    private void openCategoryFromHot(SearchHotBean bean) {
        if(bean == null) {
            return;
        }
        int tagId;
        Bundle bundle = new Bundle();
        tagId = StringUtils.parseIntOrDefault(bean.getType_data(),0);
        CategoryNavigator.applyCustomIdentifier(parentFragment, bean.getKeyword() + "/电台-热门搜索");
        bundle.putInt(AudioBookNavigator.tagIdKey, tagId);
        bundle.putString(AudioBookNavigator.tagNameKey, bean.getKeyword());
        bundle.putString(AudioBookNavigator.categoryTitleKey, bean.getKeyword());
        // The category page variant is 1 for a special category and 0 otherwise.
        CategoryNavigator.startCategoryFragment(this, bundle, CategoryUtils.isSpecialCategory(tagId) ? 1 : 0);
    }

    private void openSingerFromHot(SearchHotBean bean) {
        int id = StringUtils.parseIntOrDefault(bean.getType_data(), 0);
        // A negative singer id is passed as 0.
        AudioBookNavigator.openSingerDetailWithSource(this, bean.getKeyword(), id < 0 ? 0 : id, bean.getKeyword() + "/电台-热门推荐/歌手");
    }

    /**
     * An empty list hides the history view; audiobook mode still shows its tab view. A non-empty
     * list shows the container of the current mode before the words are set.
     */
    private void showHistoryWords(String[] results) {
        if (results == null || results.length == 0) {
            historyView.setVisibility(View.GONE);
            if (isAudiobookMode()) {
                audioBookTabView.setVisibility(View.VISIBLE);
            }
        } else {
            if (isAudiobookMode()) {
                audioBookTabView.setVisibility(View.VISIBLE);
            } else if (isCustomHint()) {
                constView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            historyView.showHistory(results);
        }
    }


    @Override
    public void setLoading(boolean isLoading) {
        historyView.setLoading(isLoading);
    }

    // type 13 fills the suggestion list, type 11 shows the history and hot words
    private void showResultsForType(String[] results, int type) {
        // Mode 10 is set while results are shown, so late suggestions arriving then are not drawn
        // over the results.
        if (currentHintMode == 10 && type == 13) {
            return;
        }
        //重置为历史词模式
        searchAdapter.setSearchMode(false);

        // Suggestions: MV mode shows none; the adapter gets the keyword for highlighting, the mode
        // becomes 13, the suggestion list is brought forward and the recommendation controller
        // reset. Types other than 13 and 11 only reset the adapter's mode.
        if (type == 13) {

            if (isCustomHint()) {
                return;
            }
            searchAdapter.setHeaderShown(false);
            searchAdapter.setSearchMode(true);
            searchAdapter.setKeyword(currentKeyword);
            searchAdapter.setData(results);
            searchAdapter.notifyDataSetChanged();

            currentHintMode = 13;

            if (isAudiobookMode()) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            onResultPageShown();
            if (recommendController != null) {
                recommendController.reset();
            }
        } else if (type == 11) {
            // History: the words are shown, the history size recorded once, the entrance animation
            // chosen, the result views hidden, and the presenters of the current mode set up.
            currentHintMode = 11;
            showHistoryWords(results);
            recordHistorySize();
            showSearchEntrance();
            onPauseSearch();
            if (isAudiobookMode()) {
                initAudiobookPresenter();
                initSuggestPresenter();
            } else if (isCustomHint()) {
                initHotRecommend();
                initRecommendPresenter();
            } else {
                initLocalListen();
                onPageShown();
                initSongRecommend();
            }
        }
    }

    /**
     * MV mode only, built once: later calls keep the first presenter and do not reload.
     */
    private void initRecommendPresenter() {
        if (doubleHelper == null) {
            doubleHelper = new SearchMvPresenter(this, this);
            View viewById = findViewById(R.id.ltx);
            viewById.setOnTouchListener(this);

            doubleHelper.loadMvs();
        }
    }

    /** Audiobook mode: the hot recommendations show their items again. */
    private void initAudiobookPresenter() {
        if (hotRecommendView != null) {
            hotRecommendView.refreshItems();
        }
    }

    /** Custom-hint mode: the hot recommendations are loaded (message 3). */
    private void initHotRecommend() {
        if (delayedHandler != null) {
            loadHotRecommend();
        }
    }

    /** The local-listen list shows the local songs as they are now. */
    private void initLocalListen() {
        if (localMusicAdapter != null) {
            localMusicAdapter.notifyDataSetChanged();
        }
    }

    /** The song recommendations are set up once, unless the user closed them. */
    private void initSongRecommend() {
        // The controller is made at most once, only with a view and while recommendations are not
        // closed.
        if (recommendController == null && getView() != null
                && !PreferenceManager2.getInstance().isSearchRecommendClosed()) {
            recommendController = new RecommendController(this, getView());
        }
    }

    /**
     * Audiobook mode only, built once, with the touch listener that hides the keyboard.
     */
    private void initSuggestPresenter() {
        if (dataPresenter == null) {
            dataPresenter = new SearchProgramPresenter(this, this);
            View viewById = findViewById(R.id.ltv);
            viewById.setOnTouchListener(this);

            dataPresenter.loadData();
        }
    }

    /**
     * Runs only while no overlay is shown, so a visible animation item keeps its type.
     */
    private void showSearchEntrance() {
        if (activeOverlay == null) {
            if (isAudiobookMode()) {
                getSearchAnimPresenter().setAnimType(SearchAnimType.AUDIOBOOK);
            } else if (isCustomHint()) {
                getSearchAnimPresenter().setAnimType(SearchAnimType.MV);
            } else {
                getSearchAnimPresenter().setAnimType(SearchAnimType.SONG);
            }
        }
    }

    /**
     * The overlay view depends on the mode: audiobook, MV or song layout. Tapping the image lets
     * the presenter act on the item; closing hides the overlay and clears activeOverlay so
     * showSearchEntrance can choose a type again.
     */
    @Override
    public void showAnimItem(final SearchAnimItem item, Bitmap bitmap) {
        if (isAudiobookMode()) {
            activeOverlay = audioBookTabView.findViewById(R.id.j5f);
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.AUDIOBOOK_SEARCH_ANIM_EXPOSE).setSvar1(String.valueOf(item.getId())).setFo("发现/电台听书"));
        } else if (isCustomHint()) {
            activeOverlay = constView.findViewById(R.id.j6d);
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.VIDEO_SEARCH_ANIM_EXPOSE).setSvar1(String.valueOf(item.getId())).setFo("发现/视频"));
        } else {
            activeOverlay = emptyView.findViewById(R.id.j63);
        }
        activeOverlay.setVisibility(View.VISIBLE);

        ImageView ivClaw = (ImageView) activeOverlay.findViewById(R.id.lu2);
        ivClaw.setImageBitmap(bitmap);

        View vClose = activeOverlay.findViewById(R.id.lu3);
        ImageView ivClose = (ImageView) vClose.findViewById(R.id.lu4);
        // The close icon is tinted opaque gray with 0xff666666.
        ivClose.setColorFilter(0xff666666);

        // The overlay's own click listener is removed so only the image and close button respond.
        activeOverlay.setOnClickListener(null);

        ivClaw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                getSearchAnimPresenter().onItemAction(v, item);
                if (isAudiobookMode()) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.AUDIOBOOK_SEARCH_ANIM_CLICK).setSvar1(String.valueOf(item.getId())).setSvar2("点击进入").setFo("发现/电台听书"));
                } else if (isCustomHint()) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.VIDEO_SEARCH_ANIM_CLICK).setSvar1(String.valueOf(item.getId())).setSvar2("点击进入").setFo("发现/视频"));
                }
            }

        });
        vClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (activeOverlay != null) {
                    activeOverlay.setVisibility(View.GONE);
                    activeOverlay = null;
                }

                getSearchAnimPresenter().hideAnim();
                if (isAudiobookMode()) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.AUDIOBOOK_SEARCH_ANIM_CLICK).setSvar1(String.valueOf(item.getId())).setSvar2("点击关闭").setFo("发现/电台听书"));
                } else if (isCustomHint()) {
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.VIDEO_SEARCH_ANIM_CLICK).setSvar1(String.valueOf(item.getId())).setSvar2("点击关闭").setFo("发现/视频"));
                }
            }

        });
    }

    private SearchAnimPresenter getSearchAnimPresenter() {
        if (animPresenter == null) {
            animPresenter = new SearchAnimPresenter(this, this);
        }
        return animPresenter;
    }

    /**
     * Message 3 on delayedHandler ends as message 1 then 2 on mainHandler: recommendation tabs,
     * then history.
     */
    private void loadHotRecommend() {
        delayedHandler.sendEmptyMessage(3);
    }

    /**
     * The history view, and its presenter, are picked by mode; audiobook mode also loads the hot
     * recommendations. The suggestion list, title touch and scroll listeners are wired here, and
     * the view lookups must come before findMainViews uses them.
     */
    private void initClickListeners() {

        scrollableLayout = (KtvScrollableLayout) $(R.id.ltq);
        scrollTabView = (SwipeScrollTabView) $(R.id.lts);
        swipePage = (SwipeViewPage) $(R.id.ltt);

        emptyView = $(R.id.j5z);
        if (isAudiobookMode()) {
            historyView = (SearchHistoryView) $(R.id.j5i);
            historyView.setPresenter(new AudiobookSearchHistoryPresenter());
            hotRecommendView = (SearchHotRecommenView) $(R.id.j5j);
            hotRecommendView.setPresenter(new SearchHotPresenterImpl());
            hotRecommendView.setOnHistoryItemOperateListener(this);
            hotRecommendView.loadData();
        } else if (isCustomHint()) {
            historyView = (SearchHistoryView) $(R.id.j6c);
            historyView.setPresenter(new SearchHistoryPresenterImpl());
        } else {
            historyView = (SearchHistoryView) $(R.id.j62);
            historyView.setPresenter(new SearchHistoryPresenterImpl());
        }
        historyView.setOnHistoryItemOperateListener(this);
        historyView.setExpanded(isAudiobookMode());
        historyList = (ListView) findViewById(R.id.asb);
        bannerLayout = (LinearLayout) $(R.id.j60);
        initViews3();

        searchAdapter = new com.zaltatro.android.netmusic.search.adapter.SearchSuggestAdapter(getActivity());

        historyList.setAdapter(searchAdapter);

        updateListSelector();

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, v, position, id);
                } catch (Throwable ignored) {
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.openNetworkSettings(getActivity());
                    return;
                }

                // Suggestion clicks are ignored until the result layout exists.
                if (isResultViewNull()) {
                    return;
                }
                // The list may have header rows, so their count is taken off before reading the
                // adapter; the trace position is 1-based.
                String text = (String) searchAdapter.getItem(position - historyList.getHeaderViewsCount());
                if (!TextUtils.isEmpty(text)) {
                    if (isAudiobookMode()) {
                        SearchTraceReporter.traceEvent(new EasyTraceSongTask(parentFragment.getContext(), EasyTraceKeys.AUDIOBOOK_SEARCH_SUGGESTION_CLICK, text, currentKeyword, position + 1).setAbsSvar3(searchAdapter.getSvar3()));
                    } else {
                        SearchTraceReporter.traceEvent(new EasyTraceSongTask(parentFragment.getContext(), EasyTraceEvent.SEARCH_SUGGESTION_CLICK, text, currentKeyword, position + 1).setAbsSvar3(searchAdapter.getSvar3()));
                    }

                    resetTabsState();

                    // A suggestion search uses tab mode 2.
                    setTabMode(2);
                    doSearch(text);
                    searchKeyword = text;
                }
            }
        });

        titleView.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable ignored) {
                }
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    String keyword = searchInput.getText().toString();
                    String hintWord = searchInput.getHint().toString();
                    // With an empty box and the default hint the keyboard is left open, since
                    // there is nothing to search.
                    if (TextUtils.isEmpty(keyword) && defaultHint.equals(hintWord)) {
                        return false;
                    }
                    onPageHidden2();
                }
                return false;
            }
        });

        historyList.setOnTouchListener(this);

        scrollableLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public void onRealStop(int curY, int minY) {
                if (DebugLog.enabled)
                    DebugLog.log("zwk_DEBUG", "onRealStop:curY:" + curY + " minY:" + minY);
                // A stop position is saved only while the layout is not fully expanded to its
                // maximum Y.
                if (curY < scrollableLayout.getMaxY()) {
                    if (searchPresenter != null) {
                        searchPresenter.saveScrollPosition(curY);
                    }
                }
            }

            @Override
            public boolean canExceedMinY(int curY, int minY, int maxY, float[] velocitys) {
                // The layout may never scroll past its minimum Y.
                return false;
            }
        });
        headerContainer = (ViewGroup) $(R.id.dee);
        headerContainer.setOnTouchListener(this);
        container = (ViewGroup) $(R.id.de5);
    }

    private void setRecommendVisible(boolean flag) {
        emptyView2.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void setHistoryVisible(boolean flag) {
        if (historyView != null) {
            historyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    private void setListVisible(boolean flag) {
        if (localListView != null) {
            localListView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 重置所有tab状态
     */
    public void resetTabsState() {
        // Every page gets showCheckBox true, which each new search by hot word, history or
        // suggestion starts from.
        for (AbstractSearchResultPage f : tabFragments) {
            f.showCheckBox = true;
        }
    }

    /**
     * 同步所有ResultPage的Tab所用状态
     */
    private void setTabMode(int subTabIndex) {
        // importCount keeps the last mode so doSearch can reuse it for a repeated keyword. Callers
        // pass 1 for typed text, 2 for suggestions, 3 for the hint word, 4 for history and
        // dropdown words, 5 for hot words, and others for specific entries.
        this.importCount = subTabIndex;
        for (AbstractSearchResultPage tab : tabFragments) {
            if (tab != null) {
                tab.setSearchSource(subTabIndex);
            }
        }
    }

    public void setKeyword(String keyword) {
        this.currentQuery = keyword;
    }

    public String getKeyword() {
        return this.currentQuery;
    }

    public int getTabValueAt(int classTab) {

        // A class tab with no page answers -1 here, and the getters below answer false or an empty
        // string the same way.
        if (getTabIndex(classTab) == -1) {
            return -1;
        }

        return this.tabFragments[getTabIndex(classTab)].getSearchSource();
    }

    public void setTabEnabled(int classTab, boolean playingFlag) {

        if (getTabIndex(classTab) == -1) {
            return;
        }

        this.tabFragments[getTabIndex(classTab)].setSearchFlag(playingFlag);
    }

    public boolean isTabEnabled(int classTab) {

        if (getTabIndex(classTab) == -1) {
            return false;
        }

        return this.tabFragments[getTabIndex(classTab)].isSearchFlag();
    }

    public String getTabTitle(int classTab) {

        if (getTabIndex(classTab) == -1) {
            return "";
        }

        return this.tabFragments[getTabIndex(classTab)].getStatKeyword();
    }

    public String getTabKeyword(int classTab) {

        if (getTabIndex(classTab) == -1) {
            return "";
        }

        return this.tabFragments[getTabIndex(classTab)].getCorrectionStatKeyword();
    }
    private boolean fromLocalOpenSongItem;
    private ImageButton backButton;
    private View byteView;
    private View caseView;
    private View charView;

    private boolean isResultHidden = true;

    private boolean isHandlingMessage = false;

    protected boolean isListVertical = false;

    Long startTime;
    Long endTime = startTime = 0L;


    /**
     * Wires the entry views inside the empty view. The link-identify tip stays visible until link
     * identification has been opened once.
     */
    private void initViews3() {
        contentView = emptyView.findViewById(com.zaltatro.android.remix.R.id.gab);
        contentView.setOnClickListener( moreClickListener);
        contentView2 = emptyView.findViewById(com.zaltatro.android.remix.R.id.iw2);
        contentView2.setOnClickListener( audioIdentifyClickListener);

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

                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                onSelfPublishClick(v);
            }
        });
        caseView = emptyView.findViewById(com.zaltatro.android.remix.R.id.lvn);
        charView = emptyView.findViewById(com.zaltatro.android.remix.R.id.lvo);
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
        // The flag makes doSearchByUser use tab mode -1 for this search.
        this.fromLocalOpenSongItem = true;
        // The current search is reported before two fresh records replace it.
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
        // Mode 11 holds only if the keyword repeats: doSearch keeps importCount for a repeated
        // keyword and otherwise sets mode 1.
        setTabMode(11);
        doSearch(keyword);
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    /**
     * The delegates must be enabled before initDelegates runs. The back button hides the keyboard
     * and closes the page 100 ms later.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        enablePlayModeDelegate();
        enableSongSourceDelegate();
        initDelegates();
        hintLoader.setTitleBarDelegate(getTitleDelegate());
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.search);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {

            @Override
            public void onBackClick(View v) {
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
        if (!UserPrefs.isUserReady()) {
            return;
        }

        if (miniAppManager != null && !hasLoadMiniAppData) {
            hasLoadMiniAppData = true;
            miniAppManager.onLogin("from_search");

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
            miniAppManager.onLogout();
            hasLoadMiniAppData = false;
        }
    }

    /**
     * An external entry builds the keyword: with searchType 1, singer "A" and song "B" give "A -
     * B", and either one alone is used alone; other types use the singer only. It is sent as a
     * broadcast, which the page's own receiver turns into doSearch.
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
                BroadcastHelper.sendBroadcast(intent);
            }
        }
    }

    protected void onPageHidden() {
        hideSearchResult();
    }

    /**
     * Brings the result layout back and hides the pager through onPauseSearch.
     */
    protected void onPageShown() {
        isResultHidden = true;
        if (!isResultViewNull()) {
            scrollableLayout.setVisibility(View.VISIBLE);
        }
        onPauseSearch();
    }

    /**
     * Shows the suggestion list alone by hiding history, recommendations and local results.
     */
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

    /**
     * Mode 10 blocks suggestion display until showResultsForType or a search button tap changes
     * it.
     */
    protected void hideSearchResult() {
        isResultHidden = false;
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

    /**
     * Runs only while mode 10 is set. The records get the searched keyword and the type of their
     * tab; the all-tab record only when that tab exists.
     */
    protected void showSearchResultView() {
        if (!isAlive()) {
            return;
        }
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

    /**
     * Marks the search as left, so late page answers only stop loading, and hides the pager.
     */
    protected void onPauseSearch() {
        isSearchCanceled = true;
        hideContentViews();
    }

    /** A result page finished its search: the screen now holds a searched result. */
    public void onSearchFinished() {
        isSearching = false;
        hasSearched = true;
    }

    /**
     * Tracks a press on the search box: a DOWN marks it pressed, a MOVE out of bounds clears the
     * press, and an UP inside after a DOWN counts as a tap and calls onSearchButtonClick. It
     * returns false so the box still handles the touch.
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
                if (isHandlingMessage && x >= 0 && y <= btn.getBottom() && x <= btn.getRight()) {
                    onSearchButtonClick(btn);
                    isHandlingMessage = false;
                    btn.setPressed(false);
                }
                break;
            default:
                btn.setPressed(false);
        }
        return false;
    }

    /**
     * 处理搜索按钮的点击事件
     */
    private void onSearchButtonClick(View view) {
        // MV mode keeps the results when the box is tapped.
        if (isCustomHint()) {
            return;
        }
        // While results are active, the current search is reported and fresh records replace it.
        if (isActive2) {
            requestSearch();
            selectTab(currentTabIndex2);
            allSongListData = new MusicRequestManager();
            eventBus = new MusicRequestManager(true);
        }

        if (currentKeyword == null || "".equals(currentKeyword)) {
            searchInput.requestFocus();
        }

        // Only while results are shown and the history is not: edit mode ends, the mode becomes 13
        // and the view goes back to suggestions, online or local by the selected button.
        if (!isResultHidden) {
            if (currentHintMode == 11) {
                return;
            }
            searchInput.requestFocus();
            // 展示搜索结果时如果是编辑模式则退出编辑模式
            if (getEditModeDelegate() != null) {
                getEditModeDelegate().exitEditMode();
            }
            hasTabChanged = false;
            currentHintMode = 13;
            hintLoader.hideContainer();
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

    /**
     * Works the search lists' tab state out again, as refreshSearchLists does; the lists redraw
     * without an animation, so animate changes nothing.
     */
    private void updateSearchState(boolean refreshView, boolean animate) {
        refreshSearchLists(refreshView);
    }

    public BaseAdapter getCurrentAdapter() {
        return tabFragments[getTabIndex(1)].getAdapter();
    }

    @Override
    public void onItemClick2(EasyTraceEvent event, int[] positions, int playState) {
        // Traces a song-tab click only when the keyword is set, the index is not negative and
        // currentPage is above 0. pid is one more than findLastEnabled(index). The first trace
        // sets the tab flag, and later traces send playState 0 until refreshSearchLists clears it.
        if (positions == null || positions.length == 0) {
            return;
        }
        BaseAdapter adapter = getCurrentAdapter();
        int index = positions[0];
        if (adapter != null) {
            if (adapter instanceof SearchResultAdapter) {
                SearchResultAdapter adapter1 = (SearchResultAdapter) adapter;
                KGSong item = adapter1.getItem(index).getSong();
                String keyword = (tabFragments[getTabIndex(1)]).getStatKeyword();
                if (!TextUtils.isEmpty(keyword) && index >= 0 && currentPage > 0) {
                    int pid = adapter1.findLastEnabled(index) + 1;

                    // A correction keyword is rebuilt from its prefix and the page's own keyword.
                    if (keyword.contains("提示纠-")) {
                        keyword = "提示纠-" + getKeyword();
                    }
                    int tabValue = getTabValueAt(1);
                    boolean isEnabledCopy = isTabEnabled(1);
                    playState = isEnabledCopy ? 0: playState ;
                    EasyTraceTask task = new EasyTraceSongTask(
                            getContext(),
                            event,
                            keyword,
                            pid,
                            currentPage,
                            playState,
                            tabValue,
                            "",
                            EasyTraceSource.SEARCH_RESULT, item.getPrivilege() != 0)
                            .setSongId(String.valueOf(item.getSongId())).setAlbumId(String.valueOf(item.getAlbumId())).setSn(item.getDisplayName()).setSh(item.getHash()).setKw(searchText).setSource("/搜索/" + getKeyword());
                    SearchTraceReporter.traceEvent( task);
                    setTabEnabled(1,true);
                }
            }
        }
    }

    @Override
    public void onSongItemClick2(int playState) {
        // The smallest selected id is used as the row; -1 falls back to row 1, and the count gets
        // a 1-based position.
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
     * Needs at least one element, since it starts from the first: {7, 3, 9} gives 3.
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
        // Audiobook mode shows a radio icon and disables the button, so listen identification
        // cannot start from there.
        if (isAudiobookMode()) {
            backButton.setImageResource(com.zaltatro.common.R.drawable.radio_search);
            backButton.setEnabled(false);
        } else {
            backButton.setImageResource(com.zaltatro.android.remix.R.drawable.cmc);
            backButton.setEnabled(true);
        }
    }
    private boolean hasPendingSearch;
    private KeywordHintHandler delayedHandler2;
    private LinearLayout tabBarLayout;
    private boolean tabsInitialized;
    private final String ownerTag = String.valueOf(hashCode());
    private List<FrameLayout> tabContainers = new ArrayList<>();

    /**
     * Builds the search box and local list. The title bar is set up first because later steps use
     * its delegate.
     */
    private void initSearchBar() {
        initTitleBar();
        titleView = (TextView) findViewById(com.zaltatro.common.R.id.search_main_text);
        titleView.setOnClickListener(clickListener);
        clearButton = (ImageButton) findViewById(com.zaltatro.common.R.id.search_text_clear_button);
        backButton = (ImageButton) findViewById(com.zaltatro.common.R.id.search_text_music_identify);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {}
                hintLoader.hideContainer();

                if (getEditModeDelegate() != null) {
                    getEditModeDelegate().exitEditMode();
                }

                if (!isAudiobookMode()) {
                    SearchTraceReporter.traceEvent(new EasyTraceTask(EasyTraceKeys.CLICK_SEARCH_CLEAR));
                }

                // Clearing empties the keystroke list, the text and the keyword, reopens the
                // keyboard, and while results are active reports the search and starts fresh
                // records.
                keywordList.clear();
                titleView.setVisibility(View.VISIBLE);
                searchInput.setText(null);
                hasEmptyKeyword = true;
                showSoftInput();
                if (isActive2) {
                    requestSearch();
                    selectTab(currentTabIndex2);
                    allSongListData = new MusicRequestManager();
                    eventBus = new MusicRequestManager(true);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {}
                SearchTraceReporter.traceEvent(new EasyTraceTask(EasyTraceEvent.CLICK_MUSIC_IDENTIFY));
                startAudioIdentify();
            }
        });

        // The suggestion handler runs on the work looper; postSearchDelayed feeds it.
        delayedHandler2 = new KeywordHintHandler(this.getWorkLooper());
        divider = findViewById(com.zaltatro.android.remix.R.id.bnl);
        searchBoxContainer = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.bnj);
        updateSearchBoxBackground();

        songTabButton = (SwitchTabButton) findViewById(com.zaltatro.android.remix.R.id.bnk);
        songTabButton.setSelected(true);
        artistTabButton = (SwitchTabButton) findViewById(com.zaltatro.android.remix.R.id.bnm);
        songTabButton.setOnClickListener(this);
        artistTabButton.setOnClickListener(this);

        clearView = findViewById(com.zaltatro.android.remix.R.id.bng);
        localListView = (ListView) findViewById(com.zaltatro.android.remix.R.id.bnh);
        // The adapter gets the row menu listener and this page's favourite tag info.
        localMusicAdapter = new LocalMusicAdapter(this, localListView, menuClickListener,
                AnimationHelper.obtain(parentFragment), 13,
                new FavTagHelper.FavTagInfo(getPageKey(), null, ownerTag, getContext().getMusicFeesDelegate()));
        localMusicAdapter.setSearchStyle(true);
        localMusicAdapter.applyDefaults();
        localListView.setAdapter(localMusicAdapter);
        localListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try {
                    DataCollector.getInstance().onTouch(arg0, arg1);
                } catch (Throwable ignored) {}
                if (getContext().getCurrentFocus() != null
                        && getContext().getCurrentFocus().getWindowToken() != null) {
                    onPageHidden2();
                }
                return false;
            }
        });
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                try {
                    DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable ignored) {}
                LocalMusic localMusic = localMusicAdapter.getItemArray()[position];
                // A song whose file is not valid goes to the adapter's unavailable handling and is
                // not played.
                if (!localMusic.isFileValid()) {
                    LocalMusicAdapter.handleUnavailable(localMusic, parentFragment);
                    return;
                }
                // Tapping the song that is already loaded toggles pause and play instead of
                // restarting it.
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(localMusic.getKgFile())) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause(7);
                        return;
                    } else {
                        PlaybackServiceUtil.play();
                        return;
                    }
                }
                // Unless a radio or channel is playing, the whole filtered list plays from the
                // tapped row; otherwise only the tapped song plays.
                if (!KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer() && !KGFmPlaybackServiceUtil.isPlayChannelMusic()) {
                    KGFile[] songs = toKGFiles(localMusicAdapter.getItemList());
                    int index = position;
                    if (songs.length == 0) {
                        return;
                    }
                    Initiator initiator = Initiator.from(getPageKey());
                    PlaybackServiceUtil.playFiles(getContext(), songs, index, -1L,
                            initiator, getContext().getMusicFeesDelegate());
                } else {
                    //播放电台的时候
                    int songSize = 1;
                    KGFile[] songs = new KGFile[songSize];
                    for (int i = 0; i < songSize; i++) {
                        songs[i] = localMusic.getKgFile();
                    }
                    PlaybackServiceUtil.playFiles(getContext(), songs, 0, -1L,
                            Initiator.from(getPageKey()), getContext().getMusicFeesDelegate());
                }
            }

            // Removes entries with invalid files from the given list, then tags each file with the
            // search source path; an empty or fully invalid list gives an empty array.
            private KGFile[] toKGFiles(List<LocalMusic> src) {
                if (src == null || src.isEmpty()) {
                    return new KGFile[0];
                }

                for (Iterator it = src.iterator(); it.hasNext(); ) {
                    LocalMusic m = (LocalMusic) it.next();
                    if (!m.isFileValid()) {
                        it.remove();
                    }
                }

                if (src.size() == 0) {
                    return new KGFile[0];
                }
                KGFile[] templ = new KGFile[src.size()];
                for (int i = 0, len = templ.length; i < len; i++) {
                    templ[i] = src.get(i).getKgFile();
                    if (templ[i] != null) {
                        templ[i].setSource(
                                "/搜索" + SourcePathTracer.PATH_SEGMENT + "/单曲");
                    }
                }
                return templ;
            }
        });

        divider.setVisibility(View.GONE);
        searchInput = (KGAutoCompleteTextView) findViewById(com.zaltatro.common.R.id.search_edit);
        searchInput.setOnPasteCallback(new KGAutoCompleteTextView.OnPasteCallback() {

            @Override
            public void onPaste() {
                // Marks the next text change as a paste, which afterTextChanged reports once.
                initialized = true;
            }
        });

        addIgnoredView(searchInput);

        if (searchInput.getBackground() != null && searchInput.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) searchInput.getBackground();
            // Below API 18 the corner radii are set to half the bar height, so a 32 dp bar gets 16
            // dp corners.
            if (Build.VERSION.SDK_INT < 18) {
                if (DebugLog.isDebug) {
                    DebugLog.log("SearchMainFragment", "4.3以下手机适配问题 mSearchLayoutView");
                }
                float radius = getResources().getDimension(com.zaltatro.common.R.dimen.common_search_bar_button_height) / 2.0F;
                if (DebugLog.isDebug) {
                    DebugLog.log("SearchMainFragment", "4.3以下手机适配问题 mSearchEdit newRadii: " + radius);
                }
                drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }
            SearchBoxSkinHelper.applySearchBoxSkin(getContext(), searchInput, clearButton, backButton);
        }
        updateHint(true);
        // The default mode traces the hint shown; the ztc mark gets the suffix "_0" when the hint
        // has one.
        if (!isAudiobookMode() && !isCustomHint()) {
            String hint = getHintOrDefault();
            String ztcId = SearchHistory.getZtcMark(hint);
            SearchTraceReporter.traceEvent(new EasyTraceTask(EasyTraceKeys.SEARCH_HINT_SHOW)
                    .setSvar1(hint)
                    .setZtcmark(TextUtils.isEmpty(ztcId) ? null : ztcId + "_" + 0));
        }
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view,
                                    int position, long id) {
                try {
                    DataCollector.getInstance().onItemClick(adapterview, view, position, id);
                } catch (Throwable ignored) {}
                if (view == null) {
                    return;
                }
                String query = (String) view.getTag();
                searchMode = 2;
                SearchMainFragment.this.refreshTabs();
                // A dropdown word picked from an empty box uses tab mode 4, otherwise mode 2.
                if (TextUtils.isEmpty(lastKeyword)) {
                    setTabMode(4);
                } else {
                    setTabMode(2);
                }
                resetSearchTag();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getContext().getCurrentFocus() != null
                            && getContext().getCurrentFocus().getWindowToken() != null) {
                        String musicName = searchInput.getText().toString();
                        String hint = searchInput.getHint().toString();
                        // The keyboard stays open for an empty box with the default hint, since
                        // the search will only show a toast.
                        if (!TextUtils.isEmpty(musicName) || !defaultHint.equals(hint)) {
                            onPageHidden2();
                        }
                    }
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {}
                if (isAudiobookMode()) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_SEARCH_CLICK));
                }

                titleView.setVisibility(View.VISIBLE);
                if (currentKeyword == null || "".equals(currentKeyword)) {
                    String musicName = searchInput.getText().toString();
                    clearButton.setVisibility(TextUtils.isEmpty(musicName) ? View.GONE : View.VISIBLE);
                    searchInput.requestFocus();
                }
            }
        });
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(v, event);
                } catch (Throwable ignored) {}
                return handleButtonTouch(v, event);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set by code that writes the text itself, so that one change is skipped and the
                // flag cleared.
                if (isAutoSearch) {
                    isAutoSearch = false;
                    return;
                }

                if (!TextUtils.isEmpty(s)) {
                    keywordList.add(s.toString());
                }
                titleView.setVisibility(View.VISIBLE);
                if (DebugLog.isDebug) {
                    DebugLog.log("hch-search", "onTextChanged CharSequence s" + s.toString());
                }
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

                // The right padding is applied only while text is present.
                if (TextUtils.isEmpty(s)) {
                    searchInput.setPadding(leftPadding, 0, 0, 0);
                } else {
                    searchInput.setPadding(leftPadding, 0, bottomPadding, 0);
                }
                currentKeyword = searchInput.getText().toString().trim();
                hasTabChanged = false;
                // Set by searchByRecommend: the hint text is searched at once with search mode 3
                // instead of asking for suggestions.
                if (isFromSearchMain) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("hch-search", "isFromSearchMain doSearchByUser");
                    }
                    searchMode = 3;
                    refreshTabs();
                    resetSearchTag();
                    isFromSearchMain = false;
                    return;
                }
                SearchTraceSession.getInstance().clear();
                SearchTraceSession.getInstance().setEnabled(true);

                // An empty box drops the cached suggestions, shows the history and cancels every
                // page's loading.
                if (TextUtils.isEmpty(currentKeyword)) {
                    hasEmptyKeyword = true;
                    if (hasSavedState || isActive) {
                        delayedHandler.sendMessage(delayedHandler.obtainMessage(2));
                    }
                    recommendCache.clear();
                    mainHandler.sendEmptyMessage(2);
                    notifySearchTabs();
                    if (DebugLog.isDebug) {
                        DebugLog.log("hch-search", "onTextChanged refreshRecListView SHOW_RECOMMAND_HISTORY mkeepKeyWord is empty：" + isActive);
                    }
                    return;
                }

                // Non-empty text asks for online suggestions or filters local songs, by the
                // selected button.
                if (songTabButton.isSelected()) {
                    loadRecommendations();
                } else {
                    refreshLocalSearch(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The previous text is kept so a dropdown pick can tell whether the box was empty.
                lastKeyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (initialized) {
                    initialized = false;
                    String editString = s.toString();
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.SEARCH_PASTE).setAbsSvar3(editString);
                    StatisticsReporter.report(task);
                }
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("hch-search2", "onFocusChange hasFocus");
                    }
                    updateHint(false);
                    clearButton.setVisibility(TextUtils.isEmpty(currentKeyword) ? View.GONE : View.VISIBLE);

                    if (currentKeyword == null || "".equals(currentKeyword)) {
                        return;
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.log("hch-search2", "onFocusChange don't hasFocus");
                    }
                    updateHint(false);
                }
            }
        });
        downLayout = (SkinDownLinearLayout) findViewById(com.zaltatro.android.remix.R.id.lto);
    }

    /**
     * Cancels each page's loading, for example when the box is emptied.
     */
    private void notifySearchTabs() {
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].cancelLoadInfo();
            }
        }
    }

    /**
     * Transparent fill with a 1 dp stroke in the skin's widget colour and the dimension's corner
     * radius.
     */
    private void applyTabBackground() {
        if (searchBoxContainer != null) {
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(0);//透明色
            bgDrawable.setStroke(DisplayUtils.dip2px(getApplicationContext(), 1.0F),
                    SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            bgDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.o0));
            searchBoxContainer.setBackgroundDrawable(bgDrawable);
        }
    }
    private final String hashTag = String.valueOf(hashCode());
    public boolean fromLocal2;
    private boolean hintVisible = true;

    // 收到加载提示词的指令后，在非自定义提示词、非有声书模式下加载并通知界面刷新
    private static class SearchWorker extends com.zaltatro.common.instruction.InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchWorker(String name, SearchMainFragment fragment) {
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
     * Resets to search mode 1, closes the dropdown and searches again.
     */
    private void resetSearchMode() {
        searchMode = 1;
        searchInput.dismissDropDown();
        refreshTabs();
        resetSearchTag();
    }

    /**
     * Rebuilt on skin change, so the stroke follows the skin's widget colour.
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
        drawable.setColor(0);// Color.TRANSPARENT
        searchBoxContainer.setBackgroundDrawable(drawable);

    }

    /**
     * Goes back to the online button and hides both lists and the local results.
     */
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
        // The adapter is detached so the hidden list keeps no rows; updateLocalResults attaches it
        // again.
        localListView.setAdapter(null);
        clearView.setVisibility(View.GONE);
        localListView.setVisibility(View.GONE);
    }

    /**
     * 更新本地音乐搜索相关视图
     */
    private void updateLocalResults() {
        // No match shows the empty view in place of the list.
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
        if (localMusic != null && localMusic.getSongId() > 0) {
            com.zaltatro.android.common.entity.AccompanimentInfo info =
                    (new com.zaltatro.framework.service.accompany.AccompanimentRequest()).request(
                            localMusic.getHashValue(), localMusic.getDisplayName(), CurrentUserIdProvider.getUserId(),
                            getSourcePath(), localMusic.getAudioId(), localMusic.getMixSongId());
            if (info != null) {
                localMusic.setAccompanimentHash(info.getHash());
                // A duration that is not a number is stored as 0.
                localMusic.setAccompanimentDuration(com.zaltatro.ktv.framework.common.sign.CommonUtil
                        .parseIntOrDefault(info.getDuration(), 0));
            } else {
                localMusic.setAccompanimentHash("");
            }
            localMusic.setAccompanyUpdateTime(System.currentTimeMillis());
            try {
                if (KGMusicDao.updateMusicAccompaniment(localMusic)) {
                    Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    intent.putExtra("sid", localMusic.getSongId());
                    intent.putExtra("AccompanimentHash", localMusic.getAccompanyHash());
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

    /**
     * Nothing is sent for an empty keyword. The keyword is lowercased and any waiting message 15
     * is removed, so only the latest text is matched after 5 ms.
     */
    private void refreshLocalSearch(boolean isShow) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("pxfd", "搜索页 - 本地音乐搜索");
        }

        if (localMusicAdapter == null) {
            return;
        }

        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(currentKeyword)) {
                Message message = new Message();
                message.arg1 = 1;
                message.obj = currentKeyword.toLowerCase();
                message.what = 15;
                searchHandler.removeMessages(15);
                searchHandler.sendMessageDelayed(message, 5L);
            }
        }
    }

    /**
     * A cache miss asks the server after a delay that follows the network type: 10 ms on wifi,
     * 1000 on 2G, 500 on 3G or 4G, 10 otherwise. A hit shows the cached words unless hasSavedState
     * is set, or the box is empty in history mode.
     */
    private void loadRecommendations() {
        currentHints = new String[0];
        String netType = DisplayUtils.getNetTypeName(getContext());
        if (recommendCache.get(currentKeyword) == null) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                return;
            } else {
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
            if (hasSavedState || TextUtils.isEmpty(currentKeyword) && currentHintMode == 11) {
                return;
            }
            showResultsForType(currentHints, 13);
            if (DebugLog.DEBUG) {
                DebugLog.debug("hch-search", "onTextChanged refreshRecListView SHOW_HINT " + Arrays.deepToString(currentHints));
            }
        }
    }

    /**
     * Called from query on the first search only. The pager keeps every page attached through the
     * offscreen limit, and its adapter creates the frameViews that selectTabWithAnim fills.
     */
    private void initViews2() {
        emptyTipView = (TextView) findViewById(com.zaltatro.android.remix.R.id.d13);
        clearAllTabs();
        searchBarLayout = (RelativeLayout) findViewById(com.zaltatro.android.remix.R.id.deo);
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].createSearchRequest();
        }

        viewPager = (SwipeViewPage) findViewById(com.zaltatro.android.remix.R.id.df0);
        viewPager.setOffscreenPageLimit(tabFragments.length);
        SearchPagerAdapter adapter = new SearchPagerAdapter();

        viewPager.setOnPageChangeListener(this);
        viewPager.setPageScrollListener(this);
        viewPager.setAdapter(adapter);
        inSearchMode = false;

    }

    /**
     * Set up when the song page is first shown. Leaving edit mode hides the edit layout, brings
     * the tab bar back, shows the correction view if the song page has one to show and shows the
     * song page again when it is current.
     */
    private void initEditMode() {
        enableListDelegate(listTouchListener);
        enableEditModeDelegate(new com.zaltatro.android.common.delegate.EditModeDelegate.EditModeCallback() {
            @Override
            public void onTitleChanged(String songName) {
            }

            @Override
            public void onSelectAllChanged(boolean enter) {
            }

            @Override
            public void onEditEnd() {
                if (contentRoot != null) {
                    contentRoot.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.log("zwk cancelEditMode()");
                }
                scrollTabView2.setVisibility(View.VISIBLE);
                if (tabFragments[getTabIndex(1)].hasCorrection
                        && tabFragments[getTabIndex(1)].correctionVisible) {
                    tabFragments[getTabIndex(1)].correctionView.setVisibility(View.VISIBLE);
                }
                if (currentTabIndex2 == getTabIndex(1)) {
                    ((SearchSongTabFragment) tabFragments[currentTabIndex2]).onPageShown();
                }
            }

            @Override
            public void onEditStart() {

            }
        }, this.tabFragments[getTabIndex(1)].getEditModeTarget());
        getListDelegate().init();
        if (getEditModeDelegate() != null)
            getEditModeDelegate().init();
    }

    @Override
    public void onPageSelected(int position) {
        // Only a change to another position runs the switch, with the entry flags cleared first.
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
        // Any scroll ends edit mode.
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (DebugLog.DEBUG) {
            DebugLog.debug("zwk_eeee", "onPageScrolled:" + position + " " + positionOffset + " " + positionOffsetPixels);
        }
        // At rest on the first page the header is opaque with the default skin and transparent
        // otherwise; dragging off the first page fades it by the offset (0.4 gives
        // applyAlpha(0.4)); other pages keep it opaque.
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
        // The all tab is told of the selection when it exists at class 0.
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

    /**
     * Searches the box text. The network and offline checks come first. A repeat of the last
     * searched text is traced as a research, marks the records as the same keyword and keeps the
     * last tab mode.
     */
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

        boolean isSame = !TextUtils.isEmpty(hintText) && hintText.equals(searchText);

        // A repeat is traced with the current tab's name and whether that page had been scrolled.
        if (isSame && tabFragments.length > currentTabIndex2 && tabFragments[currentTabIndex2] != null) {
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(getContext(),
                            com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.SEARCH_RESULT_RESEARCH)
                            .setCustom("sct", com.zaltatro.android.netmusic.search.banner.BannerUtils.getTabName(tabFragments[currentTabIndex2]))
                            .setCustom("kw", hintText)
                            .setIvar1(tabFragments[currentTabIndex2].isScrolled() ? "1" : "0")
                            .setSvar1(SearchTraceTask.describeSearchType(importCount)));
        }

        /* 当点击搜索时，记录搜索的内容，并导致刷新搜索页面 */
        if (isActive2) {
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

        // MV mode needs typed text and shows a toast instead of searching an empty box.
        if (isCustomHint() && TextUtils.isEmpty(searchWord)) {
            ToastUtils.show(getContext(), "请输入视频相关内容");
            return;
        }

        String keyword = currentHint;
        // In audiobook mode the hint keyword is floatKeyword, or defaultKeyword when none was
        // loaded.
        if (isAudiobookMode()) {
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGCommonApplication.getContext(),
                            com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.AUDIOBOOK_SEARCH).setSvar2(searchWord));
            keyword = TextUtils.isEmpty(floatKeyword) ? defaultKeyword : floatKeyword;
        }

        // An empty box with a hint other than the default writes the hint into the box; the
        // TextWatcher then runs the search with search mode 3. Otherwise the tab mode is 1, or
        // importCount for a repeated keyword, and the search runs through resetSearchTag.
        if (TextUtils.isEmpty(searchWord) && !TextUtils.isEmpty(keyword) && !keyword.equals(defaultHint)) {
            setTabMode(isSame ? importCount : 3);
            this.searchByRecommend(keyword);
        } else {
            searchMode = 1;
            resetTabsState();
            if (TextUtils.isEmpty(searchWord) && !TextUtils.isEmpty(keyword) && !keyword.equals(defaultHint)) {
                setTabMode(isSame ? importCount : 3);
            } else {
                setTabMode(isSame ? importCount : 1);
            }
            refreshTabs();
            resetSearchTag();
        }
    }

    /**
     * Puts the keyword into the search box and searches it like a typed keyword.
     */
    void doSearch(String keyword) {
        if (keyword != null) {
            searchInput.setText(keyword);
            searchInput.setSelection(searchInput.getText().length());
        }
        doSearch();
    }

    // 根据推荐词搜索
    private void searchByRecommend(String key) {
        if (DebugLog.DEBUG)
            DebugLog.debug("hch-search", "doSearchByRecommand key:" + key);
        isFromSearchMain = true;
        searchInput.setText(key);
        searchInput.setSelection(searchInput.getText().length());
    }

    /**
     * isHistoryShowing makes the next query hand its keyword to every page and mark them for
     * reload.
     */
    public void refreshTabs() {
        isHistoryShowing = true;
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].resetPageState();
            }
        }
    }

    public void resetSearchTag() {
        gotoKeyword = "";
        if (DebugLog.DEBUG)
            DebugLog.info("search tag", "reset search tag");
        this.doSearchByUser(false, false);
    }

    /**
     * Searches the trimmed box text, or the hint when the box is empty and the hint is not the
     * default; with neither, a toast is shown. The one-shot entry flags then set the tab mode in
     * order, so the last set flag wins: with both isInitialized and fromLocal set, 8 is followed
     * by 6.
     */
    public void doSearchByUser(boolean fromPhoneHistory, boolean newHeader) {
        if (DebugLog.DEBUG)
            DebugLog.debug("zwk", "来自doSearchByUser");
        isSearchCanceled = false;
        isSearching = true;
        // The session tracker starts only from the second search, since isAutoLoad is true until
        // the first call ends.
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

        if (TextUtils.isEmpty(hintText) && !TextUtils.isEmpty(defaultHintText)
                && !defaultHintText.equals(defaultHint)) {
            searchKeyword = defaultHintText;
            // The hint search is traced unless this is an automatic search made on entry.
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

        isAutoLoad = false;
        com.zaltatro.android.netmusic.search.trace.SearchSessionTracker.getInstance().setFirstEntry(false);
    }

    /**
     * A web URL opens the web reader page and ends the search. Otherwise the first query builds
     * the pager, pages are reset and given the keyword, the history is updated, and a tab is
     * chosen.
     */
    @TargetApi(16)
    private void query(String searchText, boolean fromButton) {
        hideHintView();
        if (com.zaltatro.common.config.ConfigManager.getInstance()
                .getInt(com.zaltatro.android.app.config.AppConstants.SEARCH_TITLE_VISIBLE) == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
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

        // The public keyword field gets the joined keystroke list.
        keyword = buildSearchTag();
        lastTabId = System.currentTimeMillis();
        // 第一次搜索时才初始化结果页相关视图
        if (hintVisible) {
            com.zaltatro.common.app.monitor.TimeTracer.trace("query");
            initViews2();
            showSearchViews();
            bottomView = $(com.zaltatro.android.remix.R.id.ltz);
            bottomContainer = (FrameLayout) $(com.zaltatro.android.remix.R.id.lty);
            hintVisible = false;
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
            com.zaltatro.common.app.monitor.TimeTracer.trace("query");
        }
        // Only after refreshTabs: every page gets the new keyword and is marked for reload.
        if (isHistoryShowing) {
            isHistoryShowing = false;
            for (int i = 0; i < tabFragments.length; i++) {
                tabFragments[i].pageKeyword = searchText;
                tabFragments[i].setNeedsReload(true);
            }
        }
        clearAllListData();

        historyView.setVisibility(View.GONE);
        refreshAllTabs();
        onPageHidden();
        // The keyword is stored in the arguments, so a recreated page searches it again from
        // onActivityCreated.
        getArguments().putString("search_key", searchText);
        inSearchMode = true;
        this.searchText = searchText;
        setKeyword("");
        com.zaltatro.framework.netmusic.SearchHistoryCache.add(this.searchText);
        searchHistoryEntry = this.searchText;
        if (isAudiobookMode() || isSpecificPage()) {
            com.zaltatro.android.audiobook.search.SearchHistoryUtil.add(getContext(), this.searchText);
        }
        searchInput.clearFocus();
        if (DebugLog.DEBUG) {
            DebugLog.log("hch-22:query clearFocus");
        }
        onPageHidden2();

        // The song page's row animation callback is cleared while it is current.
        if (currentTabIndex2 == this.getTabIndex(1)) {
            if (((SearchSongTabFragment) tabFragments[currentTabIndex2]).getAdapter() != null) {
                ((SearchSongTabFragment) tabFragments[currentTabIndex2]).getAdapter()
                        .setAnimationCallback((com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback) null);
            }
        }

        // The shared song list is emptied before each tab's resetPendingResult, so no tab sees songs from
        // the previous keyword.
        AbstractSearchResultPage.sharedSongs.clear();
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].setFirstLoad(true);
            tabFragments[i].resetPendingResult();
        }
        tabFragments[currentTabIndex2].resetPage();

        // Tab choice: a stored bottomOffset first, then lastTabIndex turned into a position (0
        // when the class has no page, and reset either way), then selectInitialTab.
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
            lastTabIndex = -1;
        } else {
            selectInitialTab();
        }
        tabFragments[currentTabIndex2].setChecked(true);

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
    private boolean tabType2Enabled;
    private boolean jumpToTabType2;
    private LocalMusicHelper localMusicHelper;
    private MusicRequestManager searchRecord;
    private boolean tabType9Enabled;
    private boolean isAudioIdentifying;
    private boolean jumpToTabType9;
    private boolean tabType3Enabled;
    private boolean jumpToTabType3;
    private boolean tabType5Enabled;
    private boolean jumpToTabType5;
    private View noResultLayout;
    private SearchHotPresenterImpl searchHotWordPresenter;
    protected boolean resultShown;

    // True for a web URL that is not a share link of one of the listed short-video hosts.
    private boolean isVideoShareUrl(String text) {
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
            // Both checks must pass: the WEB_URL pattern and a network scheme.
            boolean matches = Patterns.WEB_URL.matcher(text).matches();
            boolean networkUrl = URLUtil.isNetworkUrl(text);
            return matches && networkUrl;
        }
    }

    // Opens the requested tab type if it is available, otherwise the first tab.
    private void selectInitialTab() {
        // The jump flags are checked in the order 2, 9, 3, 5. A jump flag whose enable flag is off
        // selects nothing here.
        if (!jumpToTabType2 && !jumpToTabType9 && !jumpToTabType3 && !jumpToTabType5) {
            tabView.setCurrentItem(0);
            jumpToTab(0);
        } else if (tabType2Enabled && jumpToTabType2) {
            int index = getTabIndex(2);
            if (index != -1) {
                tabView.setCurrentItem(index);
                jumpToTab(index);
            } else {
                tabView.setCurrentItem(0);
                jumpToTab(0);
            }
        } else if (tabType9Enabled && jumpToTabType9) {
            int index = getTabIndex(9);
            if (index != -1) {
                tabView.setCurrentItem(index);
                jumpToTab(index);
            } else {
                tabView.setCurrentItem(0);
                jumpToTab(0);
            }
        } else if (tabType3Enabled && jumpToTabType3) {
            int index = getTabIndex(3);
            if (index != -1) {
                tabView.setCurrentItem(index);
                jumpToTab(index);
            } else {
                tabView.setCurrentItem(0);
                jumpToTab(0);
            }
        } else if (tabType5Enabled && jumpToTabType5) {
            int index = getTabIndex(5);
            if (index != -1) {
                tabView.setCurrentItem(index);
                jumpToTab(index);
            } else {
                tabView.setCurrentItem(0);
                jumpToTab(0);
            }
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // 34 is SOFT_INPUT_ADJUST_PAN (32) plus SOFT_INPUT_STATE_HIDDEN (2).
        this.getActivity().getWindow().setSoftInputMode(34);
    }

    /**
     * A new bundle from the fofo entry with a key reports the current search, starts a fresh
     * record and searches the key.
     */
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

    /**
     * Redraws the list of the page at currentTabIndex, gives every page onPageHidden and refreshes
     * the hint. After listen identification the keyboard reopens 200 ms later.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        UserPrefs.setKey10082Value(2000);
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

    /**
     * Gives every page onPageShown, pauses identification and locks SearchJumpManager.
     */
    @Override
    public void onFragmentPause() {
        this.isDirty = false;
        super.onFragmentPause();
        AbstractSearchResultPage[] pages = this.tabFragments;
        int count = pages.length;

        for(int index = 0; index < count; ++index) {
            AbstractSearchResultPage page = pages[index];
            page.onPageShown();
        }

        AudioIdentifyManager.getInstance().pause();
        SearchJumpManager.getInstance().setJumpLocked(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.enabledFlag = false;
        AbstractSearchResultPage[] pages = this.tabFragments;
        int count = pages.length;

        for(int index = 0; index < count; ++index) {
            AbstractSearchResultPage page = pages[index];
            page.pausePage();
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
            page.resumePage();
        }

        AudioIdentifyManager.getInstance().resume();
    }

    /**
     * Releases the search ids, the EventBus registration and any loader requests filed under this
     * class name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SearchIdManager.getInstance().reset();
        SearchIdManager.getInstance().release();
        SearchIdCache.getInstance().reset();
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
        // CLEAR empties the box; BACK leaves edit mode when the song page is current and editing.
        // Any other case, BACK included when not editing, goes to the default.
        switch(keyCode) {
            case KeyEvent.KEYCODE_CLEAR:
                this.searchInput.setText((CharSequence)null);
                this.hasEmptyKeyword = true;
                return false;
            case KeyEvent.KEYCODE_BACK:
                if(this.currentTabIndex == this.getTabIndex(1) && this.getEditModeDelegate() != null
                        && this.getEditModeDelegate().isEditMode()) {
                    this.getEditModeDelegate().exitEditMode();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Joins the tab titles with "/" and skips the all, ksong and user titles; the program title is
     * the fixed literal. Titles all, S, M, ksong give "S/M/", and the skipped last ksong removes
     * the trailing slash to give "S/M".
     */
    private String buildTabNames() {
        StringBuffer buffer = new StringBuffer();
        int size = this.selectedIndexes.size();

        for(int index = 0; index < size; ++index) {
            if(com.zaltatro.common.R.string.kg_search_tab_all != this.selectedIndexes.get(index).intValue()) {
                if(com.zaltatro.common.R.string.kg_search_tab_ksong == this.selectedIndexes.get(index).intValue() || com.zaltatro.common.R.string.kg_search_tab_user == this.selectedIndexes.get(index).intValue()) {
                    if(index == size - 1) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    continue;
                }

                if(com.zaltatro.common.R.string.kg_search_tab_program == this.selectedIndexes.get(index).intValue()) {
                    buffer.append("电台");
                } else {
                    String name = this.getResources().getString(this.selectedIndexes.get(index).intValue());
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
     * The message's what is 0, so the remove call drops any waiting request: typing "a" then "ab"
     * within 500 ms on 3G sends only "ab".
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

    private void hideContentViews() {
        if(this.searchBarLayout != null) {
            this.searchBarLayout.setVisibility(View.GONE);
        }

        if(this.viewPager != null) {
            this.viewPager.setVisibility(View.GONE);
        }

    }

    /**
     * Joins the keystrokes with commas and keeps only the last: ["a", "ab", "abc"] gives
     * "a,ab,abc" and leaves ["abc"]. An empty list gives "".
     */
    private String buildSearchTag() {
        if(this.keywordList != null && !this.keywordList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            String keyword = "";

            for(int index = 0; index < this.keywordList.size(); ++index) {
                keyword = this.keywordList.get(index);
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
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Edit mode starts only when the song tab has at least one row. Otherwise a toast is shown.
     * The adapter is cast to BaseSongAdapter.
     */
    @Override
    public void turnToEditMode() {
        if(this.getEditModeDelegate() != null) {
            // Edit mode needs the song adapter with at least one row; the tab bar and correction
            // view are hidden while editing.
            if(this.tabFragments[this.getTabIndex(1)].getAdapter() != null && this.tabFragments[this.getTabIndex(1)].getAdapter().getCount() > 0) {
                this.contentRoot.setVisibility(View.VISIBLE);
                this.mainLayout.setVisibility(View.VISIBLE);
                this.scrollTabView.setVisibility(View.GONE);
                this.tabFragments[this.getTabIndex(1)].correctionView.setVisibility(View.GONE);
                this.mainLayout.setVisibility(View.VISIBLE);
                if(this.currentTabIndex == this.getTabIndex(1)) {
                    SearchSongTabFragment songTab = (SearchSongTabFragment)this.tabFragments[this.currentTabIndex];
                    songTab.onPageHidden();
                }

                BaseSongAdapter adapter = (BaseSongAdapter)this.tabFragments[this.getTabIndex(1)].getAdapter();
                this.getEditModeDelegate().setEditType(12);
                this.getEditModeDelegate().setTitle(this.getTitleDelegate().getTitleText());
                this.getEditModeDelegate().setSourcePath(this.getSourcePath());
                this.getEditModeDelegate().enterEditMode(adapter, this.getListDelegate().getListView());
            } else {
                this.showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);
            }

        }
    }

    protected void hideKeyboard(View view) {
        // Hides the keyboard through the window token of the given view.
        InputMethodManager manager = (InputMethodManager)this.getContext().getSystemService("input_method");
        manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    private void refreshResults() {
        if(DebugLog.isDebug) {
            DebugLog.debug("SearchMainFragment", "search bar keyword get search main fragment");
        }

        com.zaltatro.android.netmusic.search.hint.SearchHintManager.fetch();
    }

    private void setPendingKeyword2(String hint) {
        // The hint changes only while the box has no focus, so text being typed is not disturbed.
        if(!this.searchInput.isFocused()) {
            this.currentHint = hint;
            this.updateHint(false);
        }
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        // Any screen state other than 0 clears focus from the box.
        if(state != 0) {
            if(this.searchInput != null) {
                this.searchInput.clearFocus();
            }

        }
    }

    @Override
    public void onFragmentFirstStart() {
        // The keyboard opens 50 ms after first start unless a search came in the arguments, the
        // audiobook flag is set, or the entry is a shortcut without auto keyboard. The audiobook
        // and shortcut flags are cleared after this first use.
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

            this.fromShortcut = false;
        }

        this.fragmentHandler.sendEmptyMessage(1);
        super.onFragmentFirstStart();
    }

    /**
     * Creates the song and all-tab records only when missing.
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

    public void reportSearchRecord(MusicRequestManager record) {
        // Reports only with a network, a keyword and a non-zero search type.
        if(NetworkUtils.getNetworkType(this.getContext()) != 0 && !TextUtils.isEmpty(record.getKeyword())) {
            if(record.getSearchType() != 0) {
                if(DebugLog.isDebug) {
                    DebugLog.info("SearchValidityTask", "type=" + record.getSearchType());
                }

                // A tab record gets the all label, the trace flag from SearchTraceState and
                // position -1 when none was set; the all-tab record gets the flag and mode from
                // ExposureConfig.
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

                if(record.isAllTab()) {
                    SearchAllTab allTab = (SearchAllTab)this.tabFragments[this.getTabIndex(0)];
                    record.setKeywordSource(allTab.getKeywordSource());
                    record.setTabSearchType(allTab.getSearchType3());
                    record.setScrollPositions(allTab.getScrollPositions());
                    String ztcMark = SearchHistory.getZtcMark(record.getKeyword());
                    // The ztc mark is added only for search type 3, with suffix "_0".
                    record.setZtcMark(!TextUtils.isEmpty(ztcMark) && record.getSearchType() == 3?ztcMark + "_0":null);
                    allTab.clearScrollPositions();
                }

                // The all tab sends a KPI task; a tab record sends a SearchRecordTask.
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

    public void recordSearchData(int actionType, String keyword, int position, int clickState, Object item) {
        // The first click (state 1) fills the keyword, position, type and item id once; later
        // clicks keep them until the state changes.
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
                } else if(item instanceof PageResponse.FeedItem) {
                    this.eventBus.setItemId("" + ((PageResponse.FeedItem)item).endTime());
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

    public void countSearchAction(int actionType, String keyword, int position, int clickState) {
        // Same first-click rule for the song record, then one counter goes up by action: 1 or 63
        // plays, 2 or 64 downloads, 3 or 65 collects, 4 or 66 shares, 5 or 67 MV, 6 or 68 more.
        // Two plays and a download give 2 and 1.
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
                moreRecord.setMoreCount(this.searchRecord.getMoreCount() + 1);
            default:
        }
    }

    /** The search record of the song tab (class tab 1). */
    public SearchResultCache getPrimarySearchState() {
        return this.allSongListData;
    }

    /** The search record of the all tab (class tab 0). */
    public SearchResultCache getSecondarySearchState() {
        return this.eventBus;
    }

    public MusicRequestManager getPlayerState() {
        return this.eventBus;
    }

    public void setPlayerState(MusicRequestManager record) {
        this.eventBus = record;
    }

    /**
     * A page's correction tip searches again: the current search is saved, as a typed search does,
     * and the song tab gets the fresh search record.
     */
    public void postRequest(MusicRequestManager record) {
        requestSearch();
        this.allSongListData = record;
    }

    /** Marks the search that a page's forced correction starts. */
    public void setCorrectionSearch(boolean correctionSearch) {
        this.correctionSearch = correctionSearch;
    }

    /** Whether the correction search came from the album tab, whose requests keep no keyword. */
    public void setCorrectionFromTab(boolean correctionFromTab) {
        this.correctionFromTab = correctionFromTab;
    }

    /** The page follows its list's scrolling: paging at the end and the scroll records. */
    public void setOnScrollListener(AbstractSearchResultPage page, ListView list) {
        list.setOnScrollListener(page);
    }

    /** Gives the list the listen-part bar under its playing-bar footer, once per list. */
    public void ensurePlayListenPartBarFooter(ListView list) {
        // A list already given the bar is not given it again.
        if (listenPartBarList != list) {
            enablePlayListenPartBarDelegate(list);
            listenPartBarList = list;
        }
    }

    public MusicRequestManager getSearchRecord() {
        return this.searchRecord;
    }

    public void setSearchRecord(MusicRequestManager record) {
        this.searchRecord = record;
    }

    public SearchResultAdapter getCurrentSearchList() {
        // Casts the song page's adapter, or gives null when the slot is empty.
        return this.tabFragments[this.getTabIndex(1)] == null?null:(SearchResultAdapter)this.tabFragments[this.getTabIndex(1)].getAdapter();
    }

    public int getCurrentSearchPosition() {
        // The count comes from the song page, or 0 when its slot is empty.
        return this.tabFragments[this.getTabIndex(1)] == null?0:((SearchSongTabFragment)this.tabFragments[this.getTabIndex(1)]).totalCount;
    }

    @Override
    public boolean isAllTabEnabled() {
        return this.isAllTabEnabled;
    }

    @Override
    public String getIdentifier() {
        // With results visible, the path gets the page keyword, or else the last searched text:
        // base "/x" with keyword "k" gives "/x/k".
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
    private int mSearchType;
    public int scrollY;

    /**
     * Pages, presenters, history and the tab bar are restyled, then the search box and identify
     * button. hintLoader restores its state last.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.updateSearchBoxBackground();
        int i = 0;
        while (i < this.tabFragments.length) {
            AbstractSearchResultPage page = this.tabFragments[i];
            if (page != null && page.getAdapter() != null) {
                page.getAdapter().notifyDataSetChanged();
            }

            if (page != null) {
                page.refreshCorrectionTip();
                page.pageLoader.refreshSkin();
            }

            ++i;
        }

        if (this.searchPresenter != null) {
            this.searchPresenter.onSkinChanged();
        }

        this.historyView.refreshSkin();
        if (this.hotRecommendView != null) {
            this.hotRecommendView.refreshItems();
        }

        if (this.getScrollTabView() != null && this.getScrollTabView().getSwipeTabView() != null) {
            this.getScrollTabView().getSwipeTabView().setTabIndicatorColor(SkinManager2.getInstance()
                    .getColor(SkinColorType.COMMON_WIDGET));
            this.getScrollTabView().getSwipeTabView().invalidate();
        }

        this.updateListSelector();
        this.applyTabBackground();
        if (this.bannerLayout != null) {
            int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            color = SkinColorUtils.getAlphaColor(color, 0.02f);
            this.bannerLayout.setBackgroundColor(color);
        }

        SearchBoxSkinHelper.applySearchBoxSkin(this.getContext(), this.searchInput, this.clearButton, this
                .backButton);
        this.initTabBar();
        if (this.hintLoader != null) {
            this.hintLoader.restoreState();
        }
    }

    /**
     * Reads the skin's list selector for the suggestion list.
     */
    private void updateListSelector() {
        Drawable drawable = SkinManager2.getInstance()
                .getDrawable("skin_list_selector", com.zaltatro.android.remix.R.drawable.skin_list_selector);
        if (this.historyList != null) {
            this.historyList.setSelector(drawable);
        }
    }

    @Override
    public int getSubPage() {
        int subPage = -1;
        // 100 while first loading, scrollY once the cache is loaded, else the current tab.
        if (this.isFirstLoad) {
            subPage = 100;
        } else if (this.isCacheLoaded) {
            subPage = this.scrollY;
        } else if (this.currentTabIndex2 != -1) {
            subPage = this.currentTabIndex2;
        }

        return subPage;
    }

    @Override
    public boolean isAudiobookMode() {
        return this.audiobookMode;
    }

    private boolean isCustomHint() {
        return this.customHintEnabled;
    }

    private boolean isSpecificPage() {
        boolean result = this.currentTabIndex2 == this.getTabIndex(5) ? true : false;
        return result;
    }

    /**
     * Audiobook mode uses refreshHint, MV mode an empty hint. showDefault reads the saved keyword
     * and falls back to the tab names; otherwise currentHint is kept, or rebuilt from the tab
     * names when empty.
     */
    private void updateHint(boolean showDefault) {
        if (this.isAudiobookMode()) {
            this.refreshHint(showDefault);
        } else if (this.isCustomHint()) {
            this.searchInput.setHint(this.getHintText());
        } else if (showDefault) {
            this.currentHint = AudioEffectPreferences.getInstance().getSearchMainKeyWord();
            this.defaultHint = this.buildTabNames();
            if(TextUtils.isEmpty(this.currentHint)) {
                this.currentHint = this.defaultHint;
                this.searchInput.setHint(this.currentHint);
            } else {
                String hint = this.getEllipsizedHint().toString();

                if(DebugLog.isDebug) {
                    DebugLog.log("xyz_test", "hint:" + hint);
                }

                this.searchInput.setHint(hint);
            }
        } else {
            if(this.fromProgram) {
                this.currentHint = AudioEffectPreferences.getInstance().getSearchMainKeyWord();
            }

            if(DebugLog.isDebug) {
                DebugLog.log("xyz_test", "hint:mHint" + this.currentHint);
            }

            if(TextUtils.isEmpty(this.currentHint)) {
                this.currentHint = this.buildTabNames();
            }

            this.searchInput.setHint(this.getEllipsizedHint());
        }
    }

    private String getHintOrDefault() {
        return TextUtils.isEmpty(this.currentHint) ? this.buildTabNames() : this.currentHint;
    }

    // Hint width is the screen width minus the title bar icon, the search button text and fixed paddings.
    private CharSequence getEllipsizedHint() {
        // The fixed parts add 8 + 18 + 33 + 18 + 7 = 84 dp, plus the title icon width and the
        // measured width of the search text.
        float maxWidth = DisplayUtil.getScreenWidth(this.getContext()) - (this.getResources().getDimension(com.zaltatro.common.R
                .dimen.common_title_bar_icon_width) + (float) DisplayUtil.dip2px(this.getContext(), 8.0f) + (float) DisplayUtil.dip2px(this
                .getContext(), 18.0f) + DisplayUtil.dip2px(this.getContext(), 33.0f) + this.titleView.getPaint().measureText("搜索")
                + (float) DisplayUtil.dip2px(this.getContext(), 18.0f) + (float) DisplayUtil.dip2px(this.getContext(), 7.0f));
        return TextUtils.ellipsize(this.currentHint, this.searchInput.getPaint(), maxWidth, TextUtils.TruncateAt
                .END);
    }

    private void initSearchComponents() {
        // Registered only once, since register is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(StartFragmentEvent event) {
        this.startFragment(event.getFragmentClass(), event.getArguments());
    }

    public void onEventMainThread(SearchRecommendRefreshEvent event) {
        // A refresh event loads the recommendations again through instruction 2.
        this.instructionHandler.sendEmptyInstruction(2);
    }

    public void onEventMainThread(PlaySongsEvent event) {
        // Plays only while the page is alive, with a source and at least one song.
        if (this.isAlive() && event != null && event.getSource() != null && CollectionUtils.isNotEmpty(event.getSongs())) {
            PlaybackServiceUtil.playSongs(KGApplication.getContext(), event.getSongs(), 0, 0L, event.getSource(), this
                    .getContext().getMusicFeesDelegate());
        }

    }

    public void onEventMainThread(CountersignRefreshEvent event) {
        this.refreshOnShareEvent();
    }

    /** A song's countersign changed: the rows already shown bind it again. */
    private void refreshOnShareEvent() {
        if (tabFragments == null) {
            return;
        }
        for (AbstractSearchResultPage page : tabFragments) {
            if (page != null) {
                page.refreshListViews();
            }
        }
    }

    public String buildTraceId(String sub) {
        String identifier;
        // The path is the "key_identifier" argument followed by this page's identifier, with sub
        // added when given.
        String source = this.getArguments() != null ? this.getArguments().getString("key_identifier", "") : "";
        if (sub != null) {
            identifier = super.getIdentifier() + "/" + sub;
        } else {
            identifier = super.getIdentifier();
        }

        return SourcePathTracer.create().append(source).append(identifier).build();
    }

    public void startAudioIdentify() {
        FragmentActivity activity = this.getActivity();
        // Needs the configured switch and a supported recorder; otherwise a dialog is shown. The
        // flag makes onFragmentResume reopen the keyboard afterwards.
        if (ConfigManager.getInstance().getBoolean(AppConfigKeys.AUDIO_IDENTIFY_ENABLED) && AudioRecordChecker.isSupported()) {
            this.isAudioIdentifying = true;
            StatisticsManager.send(new AudioIdentifyEntryTask(activity, 1));
            SearchTraceReporter.traceEvent(new EasyTraceTask(this.getContext(), EasyTraceEvent.AUDIO_IDENTIFY_ENTRY_CLICK)
                    .setFo("/搜索框/听歌识曲"));
            AudioIdentifyHelper.prepare();
            Bundle bundle = new Bundle();
            bundle.putString("from_source", "/搜索框/听歌识曲");
            this.startFragmentFromRecent(NewAudioIdentifyFragment.class, bundle, true);
        } else {
            MessageDialog dlg = new MessageDialog(activity);
            dlg.setMessage(com.zaltatro.common.R.string.close_music_hunter_tips_not_support);
            dlg.setButtonMode(1);
            dlg.setPositiveHint("我知道了");
            dlg.setTitleVisible(false);
            dlg.show();
        }

    }

    public String getPendingKeyword() {
        return this.gotoKeyword;
    }

    public void setPendingKeyword(String keyword) {
        this.gotoKeyword = keyword;
    }

    private String getHintText() {
        return "";
    }

    /**
     * Gives the title for a search type: 2 songs, 3 videos, 4 playlists, 5 radio, 6 albums; 1 and
     * any other value give "".
     */
    private String getSearchTypeTitle(int type) {
        String title = "";
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            if (type == 6) {
                                title = "搜索专辑";
                            }
                        } else {
                            title = "搜索电台";
                        }
                    } else {
                        title = "搜索歌单";
                    }
                } else {
                    title = "搜索视频";
                }
            } else {
                title = "搜索单曲";
            }
        }
        return title;
    }

    /**
     * Maps a search type to a class tab: 1 -> 0, 2 -> 1, 3 -> 2, 4 -> 4, 5 -> 5, 6 -> 3; any other
     * value gives -1.
     */
    private int mapTypeToTab(int type) {
        int tab = -1;
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            if (type == 6) {
                                tab = 3;
                            }
                        } else {
                            tab = 5;
                        }
                    } else {
                        tab = 4;
                    }
                } else {
                    tab = 2;
                }
            } else {
                tab = 1;
            }
        } else {
            tab = 0;
        }
        return tab;
    }

    @Override
    public void selectTabTracked(int tabIndex, boolean isClick) {
        try {
            DataCollector.getInstance().record((Object) this);
        } catch (Throwable ignored) {
        }
        selectTab2(tabIndex, isClick);
    }

    public SearchMainFragment getSearchFragment() {
        return this;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 38;
    }

    @Override
    public void onTabReselected(int index) {

    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().record(v);
        } catch (Throwable ignored) {
        }
        onTabSwitchClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            DataCollector.getInstance().record(v, event);
        } catch (Throwable ignored) {
        }
        return onViewTouched(v, event);
    }

    /** The title of the tab shown now (such as the songs tab), for the paths that its pages report. */
    public String getCurrentTabName() {
        // An empty string when the index is outside the titles or the page has no activity.
        if (selectedIndexes == null || currentTabIndex2 < 0 || currentTabIndex2 >= selectedIndexes.size()
                || getActivity() == null) {
            return "";
        }
        return getString(selectedIndexes.get(currentTabIndex2));
    }

    public String getAllLabel() {
        return "全部";
    }

    /**
     * Runs on the work looper and posts its answers to messageHandler. Message 9 completes a local
     * song and sends it as message 14, 15 matches local songs against a keyword and sends message
     * 16, 17 fetches an accompaniment and sends message 18.
     */
    static class LocalMusicHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public LocalMusicHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 9: {
                        // arg2 1 marks a quality upgrade, which sets the upgrade source path.
                        boolean valid = msg.arg2 == 1;
                        LocalMusic music = FixMusicManager.fixLocalMusic(((LocalMusic) msg.obj));
                        if (music != null) {
                            if (valid) {
                                music.setSource("/搜索/本地音乐/升级音质");
                            }

                            music.setModuleId(ModuleIds.SEARCH_LOCAL);
                            if (music.getSongInfo() != null) {
                                music.getSongInfo().setModuleId(ModuleIds.SEARCH_LOCAL);
                            }

                            // A completed fix is sent with arg1 0 and any other outcome with arg1
                            // 1; a song that could not be completed becomes an empty LocalMusic.
                            if (music.getFixStatus() == 1) {
                                fragment.messageHandler.removeMessages(14);
                                fragment.messageHandler.obtainMessage(14, 0, 0, music)
                                        .sendToTarget();
                            } else {
                                fragment.messageHandler.removeMessages(14);
                                fragment.messageHandler.obtainMessage(14, 1, 0, music)
                                        .sendToTarget();
                            }
                        } else {
                            fragment.messageHandler.removeMessages(14);
                            LocalMusic dummy = new LocalMusic();
                            fragment.messageHandler.obtainMessage(14, 1, 0, dummy)
                                    .sendToTarget();
                        }
                        return;
                    }
                    case 15: {
                        // Matches local songs by name and singer first, then by their pinyin forms.
                        String keyword = (String) msg.obj;
                        Message result = fragment.messageHandler.obtainMessage(16);
                        ArrayList<LocalMusic> localMusicList = MyMusicDataProvider.getLocalMusicList();
                        ArrayList<LocalMusic> queue = new ArrayList<>();
                        for (LocalMusic localMusic : localMusicList) {
                            if (localMusic == null || localMusic.getSongInfo() == null) {
                                continue;
                            }
                            boolean matched = false;
                            String displayName = localMusic.getSongInfo().getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                displayName = displayName.toLowerCase();
                            }

                            String singerName = localMusic.getSongInfo().getSingerName();
                            if (!TextUtils.isEmpty(singerName)) {
                                singerName = singerName.toLowerCase();
                            }

                            String pinYinName = localMusic.getSongInfo().getPinyinName();
                            if (!TextUtils.isEmpty(pinYinName)) {
                                pinYinName = pinYinName.toLowerCase();
                            }

                            String pinYinSinger = localMusic.getSongInfo().getPinyinSinger();
                            if (!TextUtils.isEmpty(pinYinSinger)) {
                                pinYinSinger = pinYinSinger.toLowerCase();
                            }

                            String primaryPinYinName = localMusic.getSongInfo().getPrimaryPinyinName();
                            if (!TextUtils.isEmpty(primaryPinYinName)) {
                                primaryPinYinName = primaryPinYinName.toLowerCase();
                            }

                            String primaryPinYinSinger = localMusic.getSongInfo().getPrimaryPinyinSinger();
                            if (!TextUtils.isEmpty(primaryPinYinSinger)) {
                                primaryPinYinSinger = primaryPinYinSinger.toLowerCase();
                            }

                            // A name or singer that contains the keyword matches first. Otherwise
                            // the pinyin name, then the pinyin singer, is tried. The keyword "abc"
                            // matches a song named "abc live" by the first rule.
                            if (!(TextUtils.isEmpty(displayName) || !displayName.contains(keyword))
                                    || !TextUtils.isEmpty(singerName) && singerName.contains(keyword)) {
                                if (fragment.cacheHighlightedMusicNames(localMusic, displayName, singerName,
                                        keyword)) {
                                    matched = true;
                                }
                            } else if (!TextUtils.isEmpty(pinYinName) && pinYinName.contains(keyword)
                                    || !TextUtils.isEmpty(primaryPinYinName) && primaryPinYinName.contains
                                    (keyword)) {
                                if (fragment.cacheHighlightedMusic(localMusic, keyword, pinYinName,
                                        primaryPinYinName,
                                        true)) {
                                    matched = true;
                                }
                            } else if ((!TextUtils.isEmpty(pinYinSinger) && pinYinSinger.contains(keyword)
                                    || !TextUtils.isEmpty(primaryPinYinSinger) && primaryPinYinSinger
                                    .contains(keyword))
                                    && fragment.cacheHighlightedMusic(localMusic, keyword, pinYinSinger,
                                    primaryPinYinSinger,
                                    false)) {
                                matched = true;
                            }

                            if (matched) {
                                // Matched songs are copied with the search path added in front of
                                // their source, so the library songs keep their own source.
                                LocalMusic copy = localMusic.copy();
                                copy.setSource("/搜索" + localMusic.getSource());
                                queue.add(copy);
                            }
                        }
                        result.obj = queue;

                        // Any waiting result is replaced, and the new one is sent 2 ms later.
                        fragment.messageHandler.removeMessages(16);
                        fragment.messageHandler.sendMessageDelayed(result, 2L);
                        return;
                    }
                    case 17: {
                        LocalMusic music = (LocalMusic) msg.obj;
                        music = fragment.updateAccompaniment(music);
                        fragment.messageHandler.removeMessages(18);
                        fragment.messageHandler
                                .obtainMessage(18, music)
                                .sendToTarget();
                        return;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Asks for suggestions on the work looper: audiobook mode from the program hint model, other
     * modes from the suggestion protocol. An answer is cached and message 3 sent only when its
     * keyword equals the text still in the box; no answer or a stale one sends message 4.
     */
    private class KeywordHintHandler extends SafeHandler {
        public KeywordHintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String searchKeyword = (String) msg.obj;
            if (DebugLog.isDebug) {
                DebugLog.log("搜索", "keyword==" + searchKeyword);
            }

            String[] tags = null;
            if (isAudiobookMode()) {
                final SearchProgramHintDataModel.HintResult hintResult = SearchProgramHintDataModel.fetchHintResult(searchKeyword);
                if (hintResult != null) {
                    tags = hintResult.getResult();
                    searchKeyword = hintResult.getSearchKeyWord();
                }
            } else {
                SearchSuggestStat.start();
                TagGroup suggestResult = new SearchSuggestProtocol().request(searchKeyword);
                SearchSuggestStat.end(suggestResult);
                if (suggestResult != null) {
                    tags = suggestResult.getTags();
                    searchKeyword = suggestResult.getTitle();
                }
            }
            if (tags == null) {
                messageHandler.removeMessages(4);
                messageHandler.sendEmptyMessage(4);
            } else if (currentKeyword.equals(searchKeyword)) {
                recommendCache.put(currentKeyword, tags);
                messageHandler.removeMessages(3);
                messageHandler.sendEmptyMessage(3);
            } else {
                messageHandler.removeMessages(4);
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * One FrameLayout per page is created up front; selectTabWithAnim fills each the first time it
     * is shown, so the pager never builds pages itself.
     */
    class SearchPagerAdapter extends PagerAdapter {
        public SearchPagerAdapter() {
            for (int i = 0; i < tabFragments.length; i++) {
                frameViews.add(new FrameLayout(getContext()));
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if ((position >= 0) && (position < tabFragments.length) && (frameViews.get(position) != null)) {
                container.removeView(frameViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if ((position >= 0) && (position < tabFragments.length)) {
                container.addView(frameViews.get(position), 0);
                return frameViews.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return frameViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
