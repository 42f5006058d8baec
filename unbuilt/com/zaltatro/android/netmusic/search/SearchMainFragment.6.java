package com.zaltatro.android.netmusic.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.categoryRec.CategoryUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.anim.SearchAnimCallback;
import com.zaltatro.android.netmusic.search.anim.SearchAnimPresenter;
import com.zaltatro.android.netmusic.search.anim.model.SearchAnimItem;
import com.zaltatro.android.netmusic.search.anim.model.SearchAnimType;
import com.zaltatro.android.netmusic.search.callback.SearchPageCallback;
import com.zaltatro.android.netmusic.search.contract.SearchMainView;
import com.zaltatro.android.netmusic.search.contract.SearchPageHost;
import com.zaltatro.android.netmusic.search.contract.SearchPageHost2;
import com.zaltatro.android.netmusic.search.exposure.SearchRecommendController;
import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;
import com.zaltatro.android.netmusic.search.history.AudiobookSearchHistoryPresenter;
import com.zaltatro.android.netmusic.search.history.SearchHistoryPresenterImpl;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotPresenterImpl;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.presenter.SearchMvPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchProgramPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.core.util.StringUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSongTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

@FragmentId(id = 857461132)
@FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener, SearchPageCallback,
        SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.OnHistoryItemOperateListener, SearchAnimCallback,
        SearchSongCallback, SearchMainView, SearchPageHost, SearchPageHost2, SearchResultCallback,
        ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener {
    protected KGAutoCompleteTextView searchInput;
    private LinearLayout bannerLayout;
    private ViewGroup headerContainer;
    private ViewGroup container;
    private SwipeScrollTabView scrollTabView;
    private SwipeViewPage swipePage;
    private ListView historyList;
    private SearchHistoryView historyView;
    private SearchHotRecommenView hotRecommendView;
    private View contentView;
    private View constView;
    private View divider;
    private View audioBookTabView;
    private View emptyView;
    private View emptyView2;
    private View clearView;
    private SwitchTabButton switchTabButton;

    private SearchMvPresenter doubleHelper;
    private TextView titleView;
    private View activeOverlay;
    private SearchAnimPresenter animPresenter;

    protected AbstractSearchResultPage[] tabFragments;
    private boolean audiobookModeFlag;
    private KtvScrollableLayout scrollableLayout;
    private SearchResultAdapter searchAdapter;
    private SearchProgramPresenter dataPresenter;
    private SearchRecommendPresenter searchPresenter;
    private SearchWebViewPresenter webViewPresenter;
    private SearchRecommendController recommendController;
    /**
     * -1 means no tab is selected yet.
     */
    protected int selectedTab = -1;
    public String keyword;
    public String currentQuery;
    private String floatKeyword;
    private String currentKeyword;
    private String searchKeyword;
    protected boolean isActive2;
    private DelegateFragment parentFragment;
    private Handler searchHandler;
    private rx.l subscription;
    private int currentHintMode;
    private int importCount;
    private boolean fromLocal;
    public boolean isShown;
    private final String instanceTag = String.valueOf(hashCode());
    public boolean pendingSearch = false;
    public boolean pendingRefresh = false;
    private boolean hasPerformedSearch = false;

    private HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();

    protected boolean hasTabChanged = false;
    private String defaultHint = "";
    private boolean isHistoryLoaded = false;
    int tabPosition = 0;
    protected boolean isTabSwitching = false;
    Long enterTime;
    public boolean isFirstShow = true;

    private SearchMessageHandler delayedHandler;

    private void openAudioBookFromHot(SearchHotBean bean) {
        // A type_data value that does not parse becomes album id 0.
        AudioBookNavigator.openAlbumDetailWithReplaceSource(this, StringUtils.parseIntOrDefault(bean.getType_data(), 0), getSourcePath() + "/" + bean.getKeyword() + "/电台-热门搜索");
    }

    private void openWebFromHot(SearchHotBean bean) {
        KugouWebUtils.openWebFragment(bean.getKeyword(), bean.getType_data());
    }

    private void openCategoryFromHot(SearchHotBean bean) {
        // A null bean is ignored. The other openXFromHot methods have no such check and need a
        // non-null bean.
        if(bean == null) {
            return;
        }
        int tagId;
        Bundle bundle = new Bundle();
        tagId = StringUtils.parseIntOrDefault(bean.getType_data(),0);
        // The custom identifier is applied before the category fragment starts. tagId is 0 when
        // type_data does not parse.
        CategoryNavigator.applyCustomIdentifier(parentFragment, bean.getKeyword() + "/电台-热门搜索");
        bundle.putInt(AudioBookNavigator.tagIdKey, tagId);
        bundle.putString(AudioBookNavigator.tagNameKey, bean.getKeyword());
        bundle.putString(AudioBookNavigator.categoryTitleKey, bean.getKeyword());
        // Special categories are opened with mode 1, and all others with mode 0.
        CategoryNavigator.startCategoryFragment(this, bundle, CategoryUtils.isSpecialCategory(tagId) ? 1 : 0);
    }

    private void openSingerFromHot(SearchHotBean bean) {
        int id = StringUtils.parseIntOrDefault(bean.getType_data(), 0);
        // Both parse failures and negative ids become singer id 0.
        AudioBookNavigator.openSingerDetailWithSource(this, bean.getKeyword(), id < 0 ? 0 : id, bean.getKeyword() + "/电台-热门推荐/歌手");
    }

    private void showHistoryWords(String[] results) {
        // A null or empty history hides the history view, but the audiobook tab stays visible in
        // audiobook mode in either case.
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
        // While mode 10 is active, suggestion results (type 13) are dropped, so a late suggestion
        // response cannot replace what mode 10 shows.
        if (currentHintMode == 10 && type == 13) {
            return;
        }
        //重置为历史词模式
        searchAdapter.setSearchMode(false);

        if (type == 13) {

            // With a custom hint, suggestions are dropped after the adapter was reset above.
            // currentHintMode is then left as it was.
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
            currentHintMode = 11;
            showHistoryWords(results);
            recordHistorySize();
            showSearchEntrance();
            // The search entrance is set up before the search is paused and before the
            // mode-specific presenters start. Type 11 can arrive many times, so each init method
            // below guards itself.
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

    private void initRecommendPresenter() {
        // The null check means the touch listener is attached and loadMvs runs only once per
        // fragment, however often history mode is entered.
        if (doubleHelper == null) {
            doubleHelper = new SearchMvPresenter(this, this);
            View viewById = findViewById(R.id.ltx);
            viewById.setOnTouchListener(this);

            doubleHelper.loadMvs();
        }
    }

    private void initSuggestPresenter() {
        // The null check means loadData runs only once per fragment, however often history mode is
        // entered.
        if (dataPresenter == null) {
            dataPresenter = new SearchProgramPresenter(this, this);
            View viewById = findViewById(R.id.ltv);
            viewById.setOnTouchListener(this);

            dataPresenter.loadData();
        }
    }

    private void showSearchEntrance() {
        // The animation type is only chosen while no overlay is showing. The close button clears
        // activeOverlay, which lets a later call choose again.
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
        ivClose.setColorFilter(0xff666666);

        // In Android, setting a click listener, even a null one, makes the view clickable. Taps on
        // the overlay's empty area are then consumed and do not reach the views beneath it.
        activeOverlay.setOnClickListener(null);

        ivClaw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tracking errors are swallowed so that click tracking can never stop the click
                // itself.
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
                // Clearing the reference lets showSearchEntrance pick an animation type again. The
                // null check covers a second tap after the overlay is already gone.
                if (activeOverlay != null) {
                    activeOverlay.setVisibility(View.GONE);
                    activeOverlay = null;
                }

                getSearchAnimPresenter().hideAnim();
                // Only audiobook and custom-hint modes report animation clicks; song mode reports
                // nothing here.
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

    private void loadHotRecommend() {
        delayedHandler.sendEmptyMessage(3);
    }

    private void initClickListeners() {

        scrollableLayout = (KtvScrollableLayout) $(R.id.ltq);
        scrollTabView = (SwipeScrollTabView) $(R.id.lts);
        swipePage = (SwipeViewPage) $(R.id.ltt);

        // titleView must already be assigned before this method runs, because a touch listener is
        // set on it below.
        emptyView = $(R.id.j5z);
        if (isAudiobookMode()) {
            historyView = (SearchHistoryView) $(R.id.j5i);
            historyView.setPresenter(new AudiobookSearchHistoryPresenter());
            // The hot recommend view is only wired up and loaded in audiobook mode; in the other
            // modes hotRecommendView stays null.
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
        // The history list starts expanded only in audiobook mode.
        historyView.setExpanded(isAudiobookMode());
        historyList = (ListView) findViewById(R.id.asb);
        bannerLayout = (LinearLayout) $(R.id.j60);
        initViews3();

        searchAdapter = new SearchResultAdapter(getActivity());

        historyList.setAdapter(searchAdapter);

        updateListSelector();

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, v, position, id);
                } catch (Throwable ignored) {
                }
                // With no network at all, only a toast is shown. When a network exists but
                // EnvManager reports offline, the network settings screen is opened instead.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.openNetworkSettings(getActivity());
                    return;
                }

                if (isResultViewNull()) {
                    return;
                }
                // ListView positions count header views and adapter indexes do not. With one
                // header, a tap at position 3 reads adapter item 2.
                String text = (String) searchAdapter.getItem(position - historyList.getHeaderViewsCount());
                if (!TextUtils.isEmpty(text)) {
                    if (isAudiobookMode()) {
                        // The reported rank is position + 1, a 1-based rank that still counts
                        // header views.
                        SearchTraceReporter.traceEvent(new EasyTraceSongTask(parentFragment.getContext(), EasyTraceKeys.AUDIOBOOK_SEARCH_SUGGESTION_CLICK, text, currentKeyword, position + 1).setAbsSvar3(searchAdapter.getSvar3()));
                    } else {
                        SearchTraceReporter.traceEvent(new EasyTraceSongTask(parentFragment.getContext(), EasyTraceEvent.SEARCH_SUGGESTION_CLICK, text, currentKeyword, position + 1).setAbsSvar3(searchAdapter.getSvar3()));
                    }

                    // Tab state is reset and every tab is set to sub-tab 2 before doSearch, so the
                    // new search starts from that state. searchKeyword only takes the new text
                    // after doSearch returns.
                    resetTabsState();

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
                // Pages are only hidden while a focused window exists. The one exception is an
                // empty input still showing the default hint.
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    String keyword = searchInput.getText().toString();
                    String hintWord = searchInput.getHint().toString();
                    if (TextUtils.isEmpty(keyword) && defaultHint.equals(hintWord)) {
                        return false;
                    }
                    onPageHidden2();
                }
                // Always returns false so the touch still reaches the view's normal handling.
                return false;
            }
        });

        historyList.setOnTouchListener(this);

        scrollableLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public void onRealStop(int curY, int minY) {
                if (DebugLog.enabled)
                    DebugLog.log("zwk_DEBUG", "onRealStop:curY:" + curY + " minY:" + minY);
                // The scroll position is saved only when the layout stops short of its maximum Y.
                // Stopping at the maximum leaves the saved value unchanged.
                if (curY < scrollableLayout.getMaxY()) {
                    if (searchPresenter != null) {
                        searchPresenter.saveScrollPosition(curY);
                    }
                }
            }

            @Override
            public boolean canExceedMinY(int curY, int minY, int maxY, float[] velocitys) {
                // Returning false keeps scrolling from ever going past the minimum Y.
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

    /**
     * 重置所有tab状态
     */
    public void resetTabsState() {
        // Every entry of tabFragments must be non-null here, because each one is written without a
        // check.
        for (AbstractSearchResultPage f : tabFragments) {
            f.showCheckBox = true;
        }
    }

    /**
     * 同步所有ResultPage的Tab所用状态
     */
    private void setTabMode(int subTabIndex) {
        // The sub-tab index is also kept in importCount. Null entries are skipped, so this can run
        // before all tabs exist.
        this.importCount = subTabIndex;
        for (AbstractSearchResultPage tab : tabFragments) {
            if (tab != null) {
                tab.setSubTabIndex(subTabIndex);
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

        // getTabIndex returns -1 for a class tab that has no page. Each accessor below checks for
        // this before indexing, and falls back to -1, false or an empty string.
        if (getTabIndex(classTab) == -1) {
            return -1;
        }

        return this.tabFragments[getTabIndex(classTab)].getSubTabIndex();
    }

    public void setTabEnabled(int classTab, boolean playingFlag) {

        if (getTabIndex(classTab) == -1) {
            return;
        }

        this.tabFragments[getTabIndex(classTab)].setPlayingFlag(playingFlag);
    }

    public boolean isTabEnabled(int classTab) {

        if (getTabIndex(classTab) == -1) {
            return false;
        }

        return this.tabFragments[getTabIndex(classTab)].isPlayingFlag();
    }

    public String getTabTitle(int classTab) {

        if (getTabIndex(classTab) == -1) {
            return "";
        }

        return this.tabFragments[getTabIndex(classTab)].getKeyword();
    }

    public String getTabKeyword(int classTab) {

        if (getTabIndex(classTab) == -1) {
            return "";
        }

        return this.tabFragments[getTabIndex(classTab)].getKeywordTag();
    }

    private static class SearchInstructionHandler extends InstructionHandler {
        /**
         * A weak reference lets the fragment be collected while instructions are still queued.
         * handleInstruction then does nothing.
         */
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
            // Instruction 2 loads recommendations only in plain song mode; custom-hint and
            // audiobook modes ignore it.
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
     * This handler is a non-static inner class, so it can reach mainHandler directly and keeps a
     * reference to the fragment.
     */
    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 comes from loadHotRecommend. It forwards messages 1 and 2 to mainHandler
            // in that order.
            if (msg.what == 3) {
                mainHandler.sendEmptyMessage(1);
                mainHandler.sendEmptyMessage(2);
            }
        }
    }
}
