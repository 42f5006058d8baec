package com.zaltatro.android.netmusic.search;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter;
import com.zaltatro.android.netmusic.search.callback.SearchResultListener;
import com.zaltatro.android.netmusic.search.event.SearchEventListener;
import com.zaltatro.android.netmusic.search.exposure.SearchBoxSkinHelper;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceSession;
import com.zaltatro.android.netmusic.search.view.SearchMainView;
import com.zaltatro.android.netmusic.search.view.SearchTabHost;
import com.zaltatro.android.netmusic.search.view.SearchViewListener;
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.searchhistory.SearchHistory;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.request.MusicRequestManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 857461132)
@com.zaltatro.common.base.uiframe.FragmentConfig(tag = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        SearchResultListener, SearchHistoryView.OnHistoryItemOperateListener,
        SearchHotRecommenView.OnHistoryItemOperateListener, SearchEventListener, SearchPageHost,
        SearchMainView, SearchViewListener, SearchTabHost, SearchHeaderView,
        ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener {
    /**
     * Static, so one value is shared by every instance.
     */
    public static boolean inSearchMode = false;
    protected com.zaltatro.android.netmusic.search.SearchPage[] tabFragments;
    protected int searchMode;
    private boolean hasPendingSearch;
    private LocalMusicAdapter localMusicAdapter;
    private SearchMessageHandler delayedHandler;
    private SearchPlayManager delayedHandler2;
    private MusicRequestManager allSongListData;
    private DelegateFragment parentFragment;
    private boolean hasSavedState;
    private String lastKeyword;
    private String currentKeyword;
    private KtvScrollableLayout scrollableLayout;
    private ViewGroup container;
    private View divider;
    private LinearLayout searchBoxContainer;
    private SwitchTabButton songTabButton;
    private SwitchTabButton artistTabButton;
    private ListView localListView;
    private View clearView;
    private ImageButton clearButton;
    private ImageButton backButton;
    public boolean fromLocal;
    private View headerView;
    public String currentQuery;
    private LinearLayout tabBarLayout;
    private boolean audiobookModeFlag;
    protected boolean isActive2;
    public String keyword;
    private boolean tabsInitialized;
    private TextView titleView;
    private MusicRequestManager eventBus;
    private boolean initialized;
    private SkinDownLinearLayout downLayout;
    private SearchHintLoader hintLoader;
    protected KGAutoCompleteTextView searchInput;
    /**
     * The identity hash ties the favourite-tag info to this fragment instance.
     */
    private final String ownerTag = String.valueOf(hashCode());
    public boolean isFirstLoad = false;
    public boolean isCacheLoaded = false;
    protected boolean hasTabChanged = false;
    protected boolean hasEmptyKeyword = false;
    private boolean isFromSearchMain = false;
    protected int currentTabIndex2 = 0;
    private String defaultHint = "";
    private List<String> keywordList = new ArrayList<>();
    /**
     * The dp values are converted once with the application context. For example, at 3x density
     * 33dp is about 99px.
     */
    private int leftPadding = DisplayUtil.dp2px(KGCommonApplication.getContext(), 33.0F);
    private int bottomPadding = DisplayUtil.dp2px(KGCommonApplication.getContext(), 30.0F);
    private HashMap<String, String[]> recommendCache = new HashMap<>();
    boolean isActive = true;
    int pageIndex = 0;
    protected boolean isAutoSearch = false;
    private List<FrameLayout> tabContainers = new ArrayList<>();
    /**
     * Shared by the title view. A failure in click collection is swallowed, so it never stops the
     * search.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable ignored) {}
            doSearch();
        }
    };
    public boolean needRefresh = true;

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. Only message 1 is
     * handled, and only while the fragment is still alive.
     */
    static class UiHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public UiHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.refreshRecommendList();
                }
            }
        }
    }

    /**
     * Holds the fragment weakly. For code 2 it resets the presenter and asks for a refresh, except
     * in custom-hint or audiobook mode, where nothing changes.
     */
    private static class SearchInstructionHandler extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String keyName, SearchMainFragment frame) {
            super(keyName);
            this.fragmentRef = new WeakReference<>(frame);
        }

        @Override
        public void handleInstruction(Instruction ins) {
            // The base handler runs first, even when the fragment is already gone.
            super.handleInstruction(ins);
            SearchMainFragment helpSearch = this.fragmentRef.get();
            if (helpSearch == null) {
                return;
            }
            if (ins.code == 2) {
                if (helpSearch.isCustomHint()) {
                    return;
                }
                if (helpSearch.isAudiobookMode()) {
                    return;
                }
                helpSearch.searchPresenter.reset();
                helpSearch.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * An inner class, so it keeps the fragment alive while messages are queued. Message 3 posts
     * refresh message 1 and then 2, in that order.
     */
    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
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
     * Needs the inflated view and a set parentFragment, which is passed to the local music adapter
     * here. searchInput is assigned further down. The listeners registered before that read it
     * only when they fire.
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

                // Clearing drops every keyword typed so far. Only non-empty texts were ever added
                // to the list.
                keywordList.clear();
                titleView.setVisibility(View.VISIBLE);
                // setText(null) runs the TextWatcher at once with empty text, so the empty-keyword
                // path in onTextChanged runs before the flags below are set.
                searchInput.setText(null);
                hasEmptyKeyword = true;
                showSoftInput();
                // These steps run only while isActive2 is set. The request managers are replaced
                // by new instances rather than reused.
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

        // This manager runs on the work looper, not the main one.
        delayedHandler2 = new SearchPlayManager(this.getWorkLooper());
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
                // The page is hidden only when a focused view is attached to a window. The touch
                // is never consumed.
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
                if (!localMusic.isFileAvailable()) {
                    LocalMusicAdapter.handleUnavailable(localMusic, parentFragment);
                    return;
                }
                // Tapping the song that is already loaded toggles pause or play instead of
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
                // In FM or channel playback only the tapped song is queued, at index 0, instead of
                // the whole local result list.
                if (!KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer() && !KGFmPlaybackServiceUtil.isPlayChannelMusic()) {
                    KGFile[] songs = toKGFiles(localMusicAdapter.getItemList());
                    int index = position;
                    // If every entry was unavailable, nothing is played.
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

            private KGFile[] toKGFiles(List<LocalMusic> src) {
                if (src == null || src.isEmpty()) {
                    return new KGFile[0];
                }

                // Unavailable entries are removed from src in place before the array is sized.
                for (Iterator it = src.iterator(); it.hasNext(); ) {
                    LocalMusic m = (LocalMusic) it.next();
                    if (!m.isFileAvailable()) {
                        it.remove();
                    }
                }

                if (src.size() == 0) {
                    return new KGFile[0];
                }
                KGFile[] templ = new KGFile[src.size()];
                for (int i = 0, len = templ.length; i < len; i++) {
                    templ[i] = ((LocalMusic) src.get(i)).getKgFile();
                    // Null files stay as null slots in the array. Only non-null files get the
                    // search source path.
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
                initialized = true;
            }
        });

        addIgnoredView(searchInput);

        // The skin is applied only when the background is a GradientDrawable. Otherwise the
        // corners and skin stay as inflated.
        if (searchInput.getBackground() != null && searchInput.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) searchInput.getBackground();
            // Below API 18 the corner radii are set by hand to half the bar height, which gives
            // fully round ends. For example, a 36px height gives 18px for all eight values, an x,y
            // pair for each of the four corners.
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
        // The hint must be refreshed before getHintOrDefault is read for the hint-show trace.
        updateHint(true);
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
                // Tab mode 4 is used when the box was empty before the last change, and 2
                // otherwise.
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
                // Only the IME search action is consumed. doSearch always runs. The page is hidden
                // first only if something has window focus and there is typed text or a
                // non-default hint.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getContext().getCurrentFocus() != null
                            && getContext().getCurrentFocus().getWindowToken() != null) {
                        String musicName = searchInput.getText().toString();
                        String hint = searchInput.getHint().toString();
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
                // Only with no current keyword are the clear button synced and focus requested.
                // Otherwise a click just shows the title.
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
                // A one-shot flag: it skips exactly one onTextChanged call and then clears itself,
                // so text set in code does not start a suggestion lookup or change the clear
                // button.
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

                // The third argument is the right padding. Room is reserved there only while text
                // is present, which is exactly when the clear button is visible.
                if (TextUtils.isEmpty(s)) {
                    searchInput.setPadding(leftPadding, 0, 0, 0);
                } else {
                    searchInput.setPadding(leftPadding, 0, bottomPadding, 0);
                }
                // The text is trimmed, so input made only of whitespace takes the empty-keyword
                // path below.
                currentKeyword = searchInput.getText().toString().trim();
                hasTabChanged = false;
                // Also a one-shot flag: the next edit switches to searchMode 3 and returns before
                // the trace session reset and before any suggestion or local lookup.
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

                if (TextUtils.isEmpty(currentKeyword)) {
                    hasEmptyKeyword = true;
                    // The recommend cache is cleared on every empty keyword. Suggestions cached
                    // for earlier text are therefore never shown for the next keyword.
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

                // The selected switch tab decides the lookup. The song tab, selected by default in
                // initSearchBar, asks for online suggestions. Any other tab filters local music.
                if (songTabButton.isSelected()) {
                    loadRecommendations();
                } else {
                    refreshLocalSearch(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Holds the text as it was before the current change, so the suggestion click
                // handler can tell whether the box was empty before.
                lastKeyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set by the paste callback. The pasted text is reported once, and the flag is
                // cleared so later edits are not counted as pastes.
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
                // The hint is refreshed both when focus is gained and when it is lost.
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
     * Cancels loading on every tab that exists. tabFragments itself must already be set, since an
     * empty keyword edit reaches here.
     */
    private void notifySearchTabs() {
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                tabFragments[i].cancelLoading();
            }
        }
    }

    /**
     * Only the outline shows: a 1dp stroke in the current skin widget colour. The drawable is
     * rebuilt on each call, so it picks up the colour in force at that time.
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

}
