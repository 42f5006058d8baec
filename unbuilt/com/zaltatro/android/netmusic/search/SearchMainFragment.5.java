package com.zaltatro.android.netmusic.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.search.SearchHistoryUtil;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.KGWebView;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.search.hint.SearchHintCallback;
import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.host.SearchMainView;
import com.zaltatro.android.netmusic.search.host.SearchPageHost;
import com.zaltatro.android.netmusic.search.host.SearchPageHost2;
import com.zaltatro.android.netmusic.search.input.SearchInputCallback;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.SwitchTabButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.worker.Instruction;
import com.zaltatro.common.worker.InstructionWorker;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@FragmentId(value = 857461132)
@FragmentConfig(transactionAnimation = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        SearchHintCallback, SearchHistoryView.OnHistoryItemOperateListener,
        SearchHotRecommenView.OnHistoryItemOperateListener, SearchInputCallback, SearchHotWordHost,
        SearchMainView, SearchPageHost, SearchPageHost2, SearchWebHost, ViewPager.e_2,
        SwipeViewPage.PageScrollListener {
    /**
     * Static, so every instance of this fragment shares one value.
     */
    public static boolean isVisibleToUser = false;
    private SwipeViewPage swipePage;
    private SearchRecommendPresenter searchPresenter;
    private ListView historyList;
    private KtvScrollableLayout scrollableLayout;
    private ViewGroup headerContainer;
    private SwipeScrollTabView scrollTabView;
    private LinearLayout searchBoxContainer;
    private SwitchTabButton songTabButton;
    private SwitchTabButton artistTabButton;
    private View clearView;
    private FrameLayout contentContainer;
    private View emptyView2;
    protected SwipeViewPage viewPager;
    private View classView;
    public boolean isFirstLoad = false;
    private boolean isHistoryLoaded = false;
    private List<String> keywordList = new ArrayList<>();
    private boolean isHistoryShowing = true;
    private LinearLayout bannerLayout;
    private View.OnClickListener moreClickListener;
    protected BaseSearchTab[] tabFragments;
    private boolean isViewCreated;
    private boolean needRefreshOnResume;
    private String searchKeyword;
    private com.zaltatro.common.swipeTab.SwipeScrollTabView scrollTabView2;
    private int hintIndex;
    private View activeOverlay;
    private View tabHeaderView;
    public boolean isSearching;
    private View suggestView;
    private View titleBarView;
    public String searchSource;
    private boolean isAudiobookSearch;
    protected boolean needShowKeyboard;
    private boolean isHotWordLoaded;
    public String fromSource;
    public String searchText;
    private SearchHistoryView searchHistoryView;
    /**
     * Stays -1 until a limit-7 hot item picks a tab.
     */
    private int lastTabIndex = -1;
    public boolean isKeyboardShown = false;
    private boolean hasReported = false;
    private boolean canShowHint = true;
    private HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();
    protected boolean isTabInited = false;
    protected int scrollOffsetY = 0;
    protected int currentTabIndex = 0;
    private int pendingTabIndex = -1;
    int searchCount = 0;
    private View lastClickedView = null;
    private List<FrameLayout> frameViews = new ArrayList<>();
    Long enterTime;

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
                // Both handlers hold the fragment weakly, so a queued message does not keep it
                // alive. A collected or dead fragment just drops the message.
                if (fragment != null && fragment.isAlive()) {
                    fragment.updateHotWords();
                }
            }
        }
    }

    private static class BackgroundWorker extends InstructionWorker {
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
            // Instruction 2 runs off the main thread. It does nothing for a custom hint or in
            // audiobook mode. Otherwise it fetches data first and only then posts message 1, so
            // updateHotWords sees the fetched result.
            if (instruction.what == 2) {
                if (fragment.isCustomHint()) {
                    return;
                }
                if (fragment.isAudiobookMode()) {
                    return;
                }
                fragment.searchPresenter.requestData();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    private class DelayHandler extends SafeHandler {
        public DelayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Message 3 sends both messages 1 and 2 to mainHandler, in that order.
            if (message.what == 3) {
                SearchMainFragment.this.mainHandler.sendEmptyMessage(1);
                SearchMainFragment.this.mainHandler.sendEmptyMessage(2);
            }
        }
    }

    public void selectTabWithAnim(int index, boolean withAnim) {
        // Saves the previously selected index before scrollOffsetY is overwritten with the new one
        // further down, so currentTabIndex trails by one selection.
        this.currentTabIndex = this.scrollOffsetY;

        if (DebugLog.isDebug) {
            DebugLog.log("hch-viewpager", "switchToTab = " + index);
        }
        // Throws IndexOutOfBoundsException if index is outside frameViews. The container's tag
        // marks it as filled, so initView and addView run once per tab; later selections only
        // re-enter the tab.
        FrameLayout container = frameViews.get(index);
        if (container.getTag() == null) {
            tabFragments[index].initView();
            container.addView(tabFragments[index].getContentView(), new ViewGroup.LayoutParams(-1, -1));
            container.setTag(true);
            // Edit mode is set up only when the tab at getTabIndex(1) is built for the first time,
            // not on every switch to it.
            if (index == getTabIndex(1)) {
                initEditMode();
            }
        }
        tabFragments[index].onEnter();
        tabFragments[index].setUserVisible(true, withAnim);
        tabFragments[index].onResumeTab();
        this.scrollOffsetY = index;
        viewPager.setCurrentItem(scrollOffsetY);
        // Posted so the tab strip updates after the current layout pass. It reads scrollOffsetY
        // when it runs, so a quicker second selection wins.
        scrollTabView2.post(new Runnable() {
            @Override
            public void run() {
                scrollTabView2.selectTab(scrollOffsetY);
            }
        });
        scrollToTab(index);

        // 上报点击事件
        String keyword = !TextUtils.isEmpty(getKeyword()) ? getKeyword() : searchText;
        // History stores searchText rather than the keyword chosen above.
        if (isSpecificPage()) {
            SearchHistoryUtil.add(getContext(), searchText);
        }
        reportTabEvent(index, "/" + "搜索" + "/" + keyword);
        if (withAnim)
            SearchJumpManager.getInstance().setForceLocked(true);

        // Every tab is told about the switch, including the one just selected.
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i].onTabSwitched(index);
        }
    }

    /**
     * The first matching getTabIndex wins, so if two types map to the same index, the earlier
     * branch decides the event. An index that matches no type reports nothing.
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

    protected boolean hasKeywordTab;

    @Override
    public void onSlideCallback(boolean isShow) {
        super.onSlideCallback(isShow);
    }

    private WebView webView;

    @Override
    public WebView getWebView() {
        return webView;
    }

    private View bottomView;

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    public View getWebContainer() {
        return contentContainer;
    }

    /**
     * Creates the web view at most once. contentContainer and webViewPresenter must already exist
     * when this is first called.
     */
    public void ensureWebView() {
        if (webView == null) {
            webView = new KGWebView(getContext());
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

    private SearchWebViewPresenter webViewPresenter;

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

    /**
     * The flag is stored in isHistoryLoaded and read back by isRefreshing().
     */
    @Override
    public void setRefreshing(boolean refresh) {
        isHistoryLoaded = refresh;
    }

    /**
     * The network check comes before the offline-mode check. Each returns early, so nothing is
     * reported when either fails.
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

        // For limits 1 and 2 an empty source leaves isDefaultJumpType true, so the click falls
        // back to a plain keyword search.
        if (bean.getLimit() == 1) {
            if (!TextUtils.isEmpty(bean.getSource())) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", bean.getSource());
                // Written into this fragment's arguments before the jump, so getArguments() must
                // be non-null. Keyword "a" with region "b" gives "a/热门搜索-b".
                getArguments().putString("key_custom_identifier", bean.getKeyword() + "/热门搜索-" + bean.getRegion());
                startFragment(KGFelxoWebFragment.class, bundle);
                isDefaultJumpType = false;
                topName = "H5";
            }
        } else if (bean.getLimit() == 2) {
            if (!TextUtils.isEmpty(bean.getSource())) {
                MusicFeeDispatcher.dispatchUrl(getContext(), 1, "", -1, false, bean.getSource(), "", "");
                isDefaultJumpType = false;
                topName = "H5";
            }
        } else {
            try {
                // Limits 3 to 8 read their target from the JSON in getVersion(). A parse error is
                // caught and leaves isDefaultJumpType true, so the keyword search still runs.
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
                        video.setMvImgUrl(jsonObject.optString("imgurl"));
                        // A missing video_id gives 0 from optInt, widened to long.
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
                    // Defaults to -1, so a missing or non-positive album_id skips the jump and
                    // falls back to the keyword search.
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
                    // Same rule as the album: only a positive rank_id opens the list.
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
                    int tabKey = jsonObject.optInt("search_tab", -1);
                    int tabIndex = mapTypeToTab(tabKey);
                    // All three are needed: a tab key, a tab it maps to, and a keyword. The tab
                    // index and title are stored before doSearch so the search can use them.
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
                    // Opens only with an app id and when the Marshmallow-or-later check passes.
                    // The path is URI-encoded before it is passed on.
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

        // Runs only when no branch above jumped anywhere.
        if (isDefaultJumpType) {
            searchHotWord(bean);
        }
        // Reported for every click, whichever path was taken. ivar1 is 1-based: position 0 is sent
        // as "1".
        SearchTraceReporter.traceEvent(new SearchTraceTask(EasyTraceKeys.HOT_SEARCH_ITEM_CLICK)
                .setSvar1(bean.getRegion())
                .setSvar2(bean.getKeyword())
                .setAbsSvar3(topName)
                .setIvar1(String.valueOf(position + 1))
        );
    }

    /**
     * An empty keyword is ignored, so no mode change or search takes place.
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
        // Adds 10dp beyond the layout's own maximum. For example, maxY 300px at density 2 gives
        // 320.
        return scrollableLayout.getMaxY() + DisplayUtils.dip2px(10.0f);
    }

    @Override
    public int getOverlayHeight() {
        // An overlay that is hidden, gone or null counts as zero height.
        if (activeOverlay != null && activeOverlay.getVisibility() == View.VISIBLE) {
            return activeOverlay.getHeight();
        }
        return 0;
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
     * Only the two known button ids are handled; any other id does nothing.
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
                // Both views are hidden only when a result view exists and the history list is
                // set.
                if (!isResultViewNull() && historyList != null) {
                    scrollableLayout.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                }
                refreshLocalSearch(true);
                break;
        }
    }

    public boolean onViewTouched(View v, MotionEvent event) {
        // The input is hidden only when a focused view is attached to a window. The touch is never
        // consumed, since the method always returns false.
        if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
            onPageHidden2();
        }
        return false;
    }

    /**
     * Replaces the pager's ignored views with this single view instead of adding it to the list.
     */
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
        // The history search statistic is sent only in audiobook mode. The search itself runs in
        // every mode.
        if (isAudiobookMode()) {
            StatisticsEvent k = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.HISTORY_WORD_SEARCH)
                    .setSvar2(keyword);

            StatisticsReporter.report(k);
        }

        resetTabsState();
        // History searches use mode 4, while hot-word searches use mode 5. searchKeyword is set
        // here after doSearch, while the hot-word paths set it first.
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

    @Override
    public void onHotItemClick(int position, SearchHotBean bean) {
        // A null bean is ignored before anything is reported.
        if (bean == null)
            return;

        // 上报搜索统计
        SearchTraceReporter.traceEvent(new SearchTraceTask(EasyTraceKeys.HOT_SEARCH_ITEM_CLICK)
                .setSvar1("电台-热搜推荐")
                .setSvar2(bean.getKeyword())
                .setAbsSvar3("搜索")
                .setIvar1(String.valueOf(position + 1)));

        // The input is hidden before any jump.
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

    private void searchByKeyword(SearchHotBean bean) {
        // Only network availability is checked here, with a toast on failure. There is no
        // offline-mode check on this path.
        if (DisplayUtils.checkNetworkWithToast(getContext())) {
            resetTabsState();
            setTabMode(5);
            doSearch(bean.getKeyword());
            searchKeyword = bean.getKeyword();
        }
    }
}
