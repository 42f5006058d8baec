/*
 * Drives the program-ranking header of a search page: four rank tabs above an album grid, plus a
 * tag grid. loadData requests the ranking for currentTabType and the tag list in parallel, and
 * shows the header only when both have content. Later tab clicks go through handleClick into
 * loadTab, which reuses responseCache or fetches again. currentTabType is the state everything
 * shares: each request remembers the tab it was made for, and bindAlbums drops any result whose
 * tab is no longer current. Album and tag exposure is reported shortly after binding and whenever
 * the scroll view stops, once per item.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.audiobook.ProgramNewTagsFragment;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.ProgramRankResponse;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.adapter.AlbumAdapter2;
import com.zaltatro.android.netmusic.search.adapter.TagAdapter;
import com.zaltatro.android.netmusic.search.host.SearchPageHost;
import com.zaltatro.android.netmusic.search.widget.CheckStateTextView;
import com.zaltatro.android.netmusic.search.widget.ScrollStateScrollView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.Observable;
import rx.functions.Action1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SearchProgramPresenter implements View.OnClickListener, ScrollStateScrollView.OnScrollStoppedListener {

    /**
     * Filled in the order free, rising, hot, new. selectTab walks this list to keep exactly one
     * tab checked.
     */
    private List<CheckStateTextView> tabs = new ArrayList<>();
    private CheckStateTextView freeTab;
    private CheckStateTextView risingTab;
    private CheckStateTextView hotTab;
    private CheckStateTextView newTab;
    private TextView moreTagsView;
    /**
     * Tab codes used throughout: 1 free, 2 rising, 3 hot, 4 new. It starts at 2, which matches the
     * rising tab that loadData checks.
     */
    private int currentTabType = 2;
    private SearchMainFragment searchFragment;
    private SearchPageHost host;
    private TextView recommendTitle;
    private TextView rankTitle;
    /**
     * Ranking responses keyed by tab code and never cleared. Once a tab has an entry, loadTab
     * binds it without another request.
     */
    private SparseArray<ProgramRankResponse> responseCache = new SparseArray<>();
    private GridView tagGrid;
    private GridView albumGrid;
    private AlbumAdapter2 albumAdapter;
    private TagAdapter tagAdapter;
    private TextView titleView;
    private View loadingView;
    private KGLoadEmptyCommonView emptyView;
    private View errorView;
    private ScrollStateScrollView scrollView;

    /**
     * Exposure dedup maps, never cleared. Album keys are the tab name plus the album id, so the
     * same album is reported again under a different tab. Tag keys are tag ids; only the presence
     * of a key matters.
     */
    private HashMap<String, String> albumExposureKeys = new HashMap<>(40);
    private HashMap<String, String> tagExposureKeys = new HashMap<>(10);

    /**
     * The host's header views must already be inflated and contain every id that initViews looks
     * up. Otherwise a null lookup throws NullPointerException while the presenter is being
     * constructed.
     */
    public SearchProgramPresenter(SearchMainFragment searchFragment, SearchPageHost host) {
        this.searchFragment = searchFragment;
        this.host = host;
        initViews();
    }

    private void initViews() {
        // Only the scroll view comes from getHeaderView; every other view comes from
        // getHeaderTopView.
        scrollView = (ScrollStateScrollView) host.getHeaderView().findViewById(R.id.ltv);
        scrollView.setOnScrollStoppedListener(this);
        View readView = host.getHeaderTopView();
        titleView = readView.findViewById(R.id.j5l);
        titleView.getPaint().setFakeBoldText(true);

        freeTab = (CheckStateTextView) readView.findViewById(R.id.j5n);
        risingTab = (CheckStateTextView) readView.findViewById(R.id.j5m);
        hotTab = (CheckStateTextView) readView.findViewById(R.id.j5o);
        newTab = (CheckStateTextView) readView.findViewById(R.id.j5p);
        // Clearing first keeps the list at exactly the four tab views, in the order the fields are
        // filled.
        tabs.clear();
        tabs.add(freeTab);
        tabs.add(risingTab);
        tabs.add(hotTab);
        tabs.add(newTab);
        freeTab.setOnClickListener(this);
        risingTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        // The see-more button; handleClick opens the ranking web page for it.
        readView.findViewById(R.id.j5u).setOnClickListener(this);
        albumGrid = readView.findViewById(R.id.j5t);
        loadingView = readView.findViewById(R.id.j5q);
        emptyView = readView.findViewById(R.id.j5s);
        emptyView.setText("暂无更多内容");
        errorView = readView.findViewById(R.id.j5r);

        rankTitle = readView.findViewById(R.id.j5v);
        rankTitle.getPaint().setFakeBoldText(true);
        recommendTitle = readView.findViewById(R.id.j5w);
        recommendTitle.getPaint().setFakeBoldText(true);
        moreTagsView = (TextView) readView.findViewById(R.id.j5x);
        moreTagsView.setOnClickListener(this);
        tagGrid = (GridView) readView.findViewById(R.id.j5y);
    }

    /**
     * The tab is captured before the asynchronous work, so the result is cached and bound for the
     * tab that was current when the request was sent.
     */
    public void loadData() {
        // 记录发起请求时的标签页
        int tabType = currentTabType;
        // combineLatest calls the combiner only after both io-thread sources have emitted. Pruning
        // and sorting of the tags therefore run off the main thread, before observeOn. If either
        // source errors, only the error handler runs, and the header visibility is left as it was.
        Observable.combineLatest(
                AudioBookApi.getRankAudio(currentTabType, getTagId(), 1, 10).subscribeOn(Schedulers.io()),
                AudioBookApi.getProgramTags().subscribeOn(Schedulers.io()),
                new Func2<ProgramRankResponse, ProgramTagsModel, ProgramBundle>() {
                    @Override
                    public ProgramBundle call(ProgramRankResponse response, ProgramTagsModel tags) {
                        TagFilterHelper.pruneTags(tags);
                        AudiobookListBuilder.sortTagsAndSons(tags);
                        return new ProgramBundle(response, tags);
                    }
                }
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProgramBundle>() {
            @Override
            public void call(ProgramBundle programBundle) {
                // The album list and the tag list must both be non-empty; otherwise the whole
                // header is hidden.
                if (programBundle != null && programBundle.hasValidData()) {
                    StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_TAB_SHOW).setSvar1(getTabName()));
                    host.getHeaderTopView().setVisibility(View.VISIBLE);
                    // Checks the rising tab regardless of tabType, which matches the initial
                    // currentTabType of 2.
                    selectTab(risingTab);
                    // Caching under the captured tab lets a later switch back to it skip the
                    // network.
                    responseCache.put(tabType, programBundle.getResponse());
                    // bindAlbums ignores this call if the user changed tabs while the request was
                    // in flight.
                    bindAlbums(programBundle.getResponse(), tabType);
                    bindTags(programBundle.getTags());
                } else {
                    host.getHeaderTopView().setVisibility(View.GONE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }

    /**
     * A new adapter replaces the old one on every call, and the click listener reads the
     * tagAdapter field so that it always uses the latest adapter.
     */
    private void bindTags(ProgramTagsModel tags) {
        tagAdapter = new TagAdapter(searchFragment.getContext(), AudiobookListBuilder.limitTags(tags, 8));
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Analytics failures are swallowed so that they can never stop the navigation
                    // below.
                    DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                ProgramTagsModel.TagsBean tag = tagAdapter.getTagAt(position);
                // getArguments must be non-null here. The identifier is set on the fragment's
                // arguments before the next page opens.
                searchFragment.getArguments().putString("key_custom_identifier", "电台听书搜索/电台分类-" + tag.getTag_name());
                searchFragment.getArguments().putBoolean("key_identifier_append_title", false);
                // A tag id of "0" opens the full tag page instead of a single category.
                if ("0".equals(tag.getTag_id())) {
                    searchFragment.startFragment(ProgramNewTagsFragment.class, null);
                } else {
                    CategoryNavigator.openTagCategory(searchFragment, tagAdapter.getTagAt(position));
                }
                // svar1 is the 1-based position and the tag name; for example, position 2 with
                // name A gives "3:A".
                StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_TAG_CLICK).setSvar1((position + 1) + ":" + tag.getTag_name()));
            }
        });
        // Reporting is delayed by 300 ms so the grid has time to lay out its children before
        // visibility is checked.
        tagGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportTagExposure();
            }
        }, 300);
    }

    /**
     * Callers cache the response before calling here, so an empty or stale response is still
     * stored for later.
     */
    private void bindAlbums(ProgramRankResponse response, int tabType) {
        // Discards results for a tab that is no longer selected, so a slow response cannot
        // overwrite the current tab's grid.
        if (tabType != currentTabType) {
            return;
        }
        // A missing data block or an empty album list shows the empty view instead of the grid.
        if (response.getData() == null || response.getData().getAlbums() == null || response.getData().getAlbums().isEmpty()) {
            showEmpty();
            return;
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        albumGrid.setVisibility(View.VISIBLE);
        albumAdapter = new AlbumAdapter2(searchFragment.getContext(), response.getData().getAlbums());
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                AudioBookAlbumBean album = albumAdapter.getAlbumAt(position);
                // getTabName is read at click time. This still names the displayed tab, because
                // bindAlbums only binds for the current tab.
                searchFragment.getArguments().putString("key_custom_identifier", "电台听书搜索/推荐电台-" + getTabName());
                searchFragment.getArguments().putBoolean("key_identifier_append_title", false);
                AudioBookNavigator.openAudioBookAlbum(searchFragment, album);
                StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_ALBUM_CLICK).
                        setSvar1(getTabName()).setAbsSvar3((position + 1) + ":" + album.getAlbum_id()));
            }
        });
        albumGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportAlbumExposure();
            }
        }, 300);
    }

    /**
     * Compares by reference, so passing a view that is not in tabs unchecks all of them.
     */
    private void selectTab(CheckStateTextView targetTab) {
        for (CheckStateTextView tab : tabs) {
            if (tab == targetTab) {
                tab.setCheck(true);
            } else {
                tab.setCheck(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }

    /**
     * Dispatches on the view id. Each tab branch returns early if that tab is already current;
     * otherwise it switches the tab, loads it and reports a tab-show event. The two remaining ids
     * open the ranking web page or the full tag page.
     */
    public void handleClick(View v) {
        if (v.getId() == R.id.j5n) {
            if (currentTabType == 1) {
                return;
            }
            searchFragment.onPageHidden2();
            // currentTabType must change before loadTab. Its callbacks and bindAlbums compare
            // against this field to decide whether a result is still wanted.
            currentTabType = 1;
            selectTab(freeTab);
            loadTab(currentTabType);
            StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_TAB_SHOW).setSvar1(getTabName()));
        } else if (v.getId() == R.id.j5m) {
            if (currentTabType == 2) {
                return;
            }
            searchFragment.onPageHidden2();
            currentTabType = 2;
            selectTab(risingTab);
            loadTab(currentTabType);
            StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_TAB_SHOW).setSvar1(getTabName()));
        } else if (v.getId() == R.id.j5o) {
            if (currentTabType == 3) {
                return;
            }
            searchFragment.onPageHidden2();
            currentTabType = 3;
            selectTab(hotTab);
            loadTab(currentTabType);
            StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_TAB_SHOW).setSvar1(getTabName()));
        } else if (v.getId() == R.id.j5p) {
            if (currentTabType == 4) {
                return;
            }
            searchFragment.onPageHidden2();
            currentTabType = 4;
            selectTab(newTab);
            loadTab(currentTabType);
            StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_TAB_SHOW).setSvar1(getTabName()));
        } else if (v.getId() == R.id.j5u) {
            // 查看更多
            try {
                // The configured URL must be non-null, because new URI(null) throws
                // NullPointerException. A URISyntaxException from appendQueryParam falls back to
                // opening the configured URL unchanged.
                String url = ConfigManager.getInstance().getConfig(AppConstants.PROGRAM_RANK_WEB_URL);
                url = appendQueryParam(url, buildWebUrl());
                if (DebugLog.isDebug) {
                    DebugLog.d("SearchHotProgram", "SearchHotProgram url: " + url);
                }
                // Opens the ranking page in a web fragment; the third argument is the same kind of
                // identifier path used elsewhere in this class.
                KugouWebUtils.openWebFragment("排行榜", url, "电台听书搜索/推荐电台/查看更多");
            } catch (URISyntaxException e) {
                e.printStackTrace();
                KugouWebUtils.openWebFragment("排行榜", ConfigManager.getInstance().getConfig(AppConstants.PROGRAM_RANK_WEB_URL), "电台听书搜索/推荐电台/查看更多");
            }
            StatisticsReporter.reportEvent(EasyTraceKeys.PROGRAM_RANK_MORE_CLICK);
        } else if (v.getId() == R.id.j5x) {
            // 更多标签
            searchFragment.getArguments().putString("key_custom_identifier", "电台听书搜索/电台分类/更多");
            // As for tag clicks, getArguments must be non-null before the full tag page starts.
            searchFragment.getArguments().putBoolean("key_identifier_append_title", false);
            searchFragment.startFragment(ProgramNewTagsFragment.class, null);
            StatisticsReporter.reportEvent(EasyTraceKeys.PROGRAM_TAG_MORE_CLICK);
        }
    }

    /**
     * Encodes the inner path so that its ? and & do not split the outer query. For tab 2 this
     * gives path=%2Findex.html%3FtabType%3D2%26tagId%3D906.
     */
    private String buildWebUrl() {
        return "path=" + URLEncoder.encode("/index.html?tabType=" + currentTabType + "&tagId=" + getTagId());
    }

    private static String appendQueryParam(String Url, String param) throws URISyntaxException {
        URI uri = new URI(Url);
        String query = uri.getQuery();
        if (query != null) {
            query += ("&" + param);
        } else {
            query = param;
        }
        return URLDecoder.decode(new URI(uri.getScheme(), uri.getAuthority(),
                uri.getPath(), query, uri.getFragment()).toString());
    }

    /**
     * A cache hit binds synchronously, with no loading state. Callers always pass currentTabType,
     * so the request and the captured tabType agree at call time.
     */
    private void loadTab(int tabType) {
        if (responseCache.get(tabType) != null) {
            bindAlbums(responseCache.get(tabType), tabType);
            return;
        }
        showLoading();
        AudioBookApi.getRankAudio(currentTabType, getTagId(), 1, 10)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ProgramRankResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors for a tab the user has already left are ignored, so they cannot replace
                // the current tab's content.
                if (tabType == currentTabType) {
                    showError();
                }
            }

            @Override
            public void onNext(ProgramRankResponse response) {
                // Only status 1 is treated as success and cached, even if the tab has changed;
                // bindAlbums then drops it. Any other status is not cached, so a retry fetches
                // again.
                if (response.getStatus() == 1) {
                    responseCache.put(tabType, response);
                    bindAlbums(response, tabType);
                } else if (tabType == currentTabType) {
                    showError();
                }
            }
        });
    }

    /**
     * showLoading, showError and showEmpty each leave exactly one of the four content views
     * visible; bindAlbums shows the grid the same way.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        albumGrid.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // Retries whichever tab is current when the error view is tapped. The listener is set
        // again on every showError call.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable ignored) {
                }
                loadTab(currentTabType);
            }
        });
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the tab codes to the labels used in analytics and identifiers; any code outside 1 to 4
     * falls back to the free label.
     */
    private String getTabName() {
        switch (currentTabType) {
            case 4:
                return "新品";
            case 3:
                return "热销";
            case 2:
                return "飙升";
            case 1:
            default:
                return "免费";
        }
    }

    /**
     * Tab 2 sends tag id 906, and every other tab sends 0. The same value goes into both the
     * ranking request and the web URL.
     */
    private int getTagId() {
        switch (currentTabType) {
            case 2:
                return 906;
            case 3:
                return 0;
            case 4:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public void onScrollStopped() {
        // Skips reporting while the header is hidden. Repeated calls are cheap because the dedup
        // maps send each item only once.
        if (host.getHeaderTopView().getVisibility() == View.VISIBLE) {
            reportAlbumExposure();
            reportTagExposure();
        }
    }

    /**
     * Walks the visible adapter positions and passes the same number to getChildAt. Once a
     * position is beyond the child count, the method returns without reporting anything.
     */
    private void reportTagExposure() {
        if (tagGrid.getVisibility() != View.VISIBLE || tagAdapter == null) {
            return;
        }
        Rect scrollRect = new Rect();
        scrollView.getHitRect(scrollRect);
        int start = tagGrid.getFirstVisiblePosition();
        int end = tagGrid.getLastVisiblePosition();
        StringBuilder value = new StringBuilder();
        for (; start <= end; start++) {
            if (start <= tagGrid.getChildCount()) {
                View view = tagGrid.getChildAt(start);
                // getLocalVisibleRect overwrites scrollRect and returns true when any part of the
                // child is on screen.
                if (view.getLocalVisibleRect(scrollRect) && start < tagAdapter.getCount()) {
                    // 可见
                    ProgramTagsModel.TagsBean tag = tagAdapter.getTagAt(start);
                    if (tagExposureKeys.get(tag.getTag_id()) == null) {
                        tagExposureKeys.put(tag.getTag_id(), tag.getTag_id());
                        // Collects the 1-based position and the name; for example, positions 0 and
                        // 2 with names A and C give "1:A,3:C,".
                        value.append((start + 1));
                        value.append(":");
                        value.append(tag.getTag_name());
                        value.append(",");
                    }

                }
            } else {
                return;
            }
        }
        if (value.length() > 0) {
            // Drops the trailing comma, so the example is sent as "1:A,3:C".
            value.deleteCharAt(value.length() - 1);

            StatisticsReporter.reportTask(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.PROGRAM_TAG_EXPOSE).setSvar1(value.toString()));
        }
    }

    /**
     * Uses the same walk and visibility test as the tag report, but stops when albumAdapter is
     * still null before the first bind.
     */
    private void reportAlbumExposure() {
        if (albumGrid.getVisibility() != View.VISIBLE || albumAdapter == null) {
            return;
        }
        Rect scrollRect = new Rect();
        scrollView.getHitRect(scrollRect);
        int start = albumGrid.getFirstVisiblePosition();
        int end = albumGrid.getLastVisiblePosition();
        StringBuilder value = new StringBuilder();
        for (; start <= end; start++) {
            if (start <= albumGrid.getChildCount()) {
                View view = albumGrid.getChildAt(start);
                if (view.getLocalVisibleRect(scrollRect) && start < albumAdapter.getCount()) {
                    // 可见
                    AudioBookAlbumBean album = albumAdapter.getAlbumAt(start);
                    // Keying on the tab name plus the album id means an album that appears in
                    // several rankings is reported once for each tab.
                    if (albumExposureKeys.get(getTabName() + album.getAlbum_id()) == null) {
                        albumExposureKeys.put(getTabName() + album.getAlbum_id(), "1");
                        value.append((start + 1));
                        value.append(":");
                        value.append(album.getAlbum_id());
                        value.append(",");
                    }
                }
            } else {
                return;
            }
        }

        if (value.length() > 0) {
            value.deleteCharAt(value.length() - 1);
            // Sends the tab name in svar1 and the position:id list in svar3; for example,
            // first-time albums 101 and 205 at positions 0 and 1 give "1:101,2:205".
            StatisticsReporter.reportTask(new EasyTraceTask(
                    searchFragment.getContext(), EasyTraceKeys.PROGRAM_RANK_ALBUM_EXPOSE)
                    .setSvar1(getTabName()).setAbsSvar3(value.toString()));
        }
    }

    /**
     * Pairs the two results so that combineLatest can pass them to the main thread as a single
     * value.
     */
    private class ProgramBundle {
        ProgramRankResponse response;
        ProgramTagsModel tags;

        public ProgramBundle(ProgramRankResponse response, ProgramTagsModel tags) {
            this.response = response;
            this.tags = tags;
        }

        public ProgramRankResponse getResponse() {
            return response;
        }

        public ProgramTagsModel getTags() {
            return tags;
        }

        /**
         * Valid means at least one album and at least one tag entry; a missing level at any point
         * counts as invalid.
         */
        public boolean hasValidData() {
            if (response == null || response.getData() == null || response.getData().getAlbums() == null || response.getData().getAlbums().size() <= 0) {
                return false;
            }
            if (tags == null || tags.getData() == null || tags.getData().size() <= 0) {
                return false;
            }
            return true;
        }
    }

}
