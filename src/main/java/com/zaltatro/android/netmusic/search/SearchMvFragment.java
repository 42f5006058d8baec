/*
 * Shows MV search results in a list under a filter header that has three tab buttons and a
 * horizontally scrolling row of tag buttons built from the tags returned with the first result
 * page. A search goes from onSearch to requestMvPage, which builds the page through
 * MvRequestFactory and drops it if a newer search has completed. On success it hands the page to
 * onSearchSucceeded, which on the UI thread caches it and fills the adapter. pageCache is keyed
 * the same way as selectedTabKey (tab index, tag text), so switching tab or tag reuses pages
 * already loaded instead of requesting again. setFirstLoad clears that cache and resets the
 * selection. Clicks go through onClick to handleClick by view id, and scroll and filter changes
 * are forwarded to SearchController.
 */
package com.zaltatro.android.netmusic.search;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.spv.KanMvPageFragment;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.search.adapter.MvAdapter;
import com.zaltatro.android.netmusic.search.cache.SearchResultCache;
import com.zaltatro.android.netmusic.search.exposure.SearchController;
import com.zaltatro.android.netmusic.search.protocol.MvRequestFactory;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBEIconText;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.button.StateFactory;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.MvPage;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.SearchMvClickTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMvFragment extends AbstractSearchResultPage implements
		View.OnClickListener, SearchController.SearchControllerListener {

	/**
	 * Created in initViews, which also passes it to SearchController; createAdapter and getAdapter
	 * return it, so both are null before initViews runs.
	 */
	private MvAdapter mvAdapter;
	/**
	 * Whether moreFilterLayout is open. toggleFilter flips it, updateTagBar resets it to false,
	 * and updateFilterHeight reads it to size the header.
	 */
	private boolean filterExpanded;
	private View filterView;
	private FrameLayout filterContainer;
	private LinearLayout moreFilterLayout;
	private KGCommonButton firstTabButton;
	private KGCommonButton secondTabButton;
	private KGCommonButton thirdTabButton;
	private SkinBEIconText filterToggleBtn;
	private LinearLayout tagRowLayout;
	private LinearLayout tagBar;
	private HorizontalScrollView tagScrollView;
	private MvPage mvPage;
	private SearchController searchController;
	/**
	 * Key is (tab index, tag text), the same shape as selectedTabKey, so
	 * pageCache.get(selectedTabKey) finds the results for the current selection. Each entry holds
	 * the MVs loaded so far, the last page index and a state of 1 for success or -1 for failure.
	 */
	private HashMap<Pair<Integer, String>, SearchResultCache> pageCache = new HashMap<Pair<Integer, String>, SearchResultCache>();
	/**
	 * Timestamp of the most recently built page, copied into the trace entity for first-page
	 * searches of the default selection.
	 */
	private long pageTimestamp;

	public SearchMvFragment(SearchMainFragment fragment, AbstractSearchResultPage.OnSearchCountListener callback) {
		super(fragment, callback);
	}

	@Override
	protected int getSubTabType() {
		return searchFragment.getTabIndex(2);
	}

	@Override
	protected void initViews() {
		// headerView and contentView are looked up below, so the base setup has to run first.
		super.initViews();
		filterView = headerView.findViewById(R.id.lw4);
		filterToggleBtn = (SkinBEIconText) filterView.findViewById(R.id.knc);
		tagBar = (LinearLayout) filterView.findViewById(R.id.kng);
		moreFilterLayout = (LinearLayout) filterView.findViewById(R.id.knd);
		firstTabButton = (KGCommonButton) filterView.findViewById(R.id.kn_);
		secondTabButton = (KGCommonButton) filterView.findViewById(R.id.kna);
		thirdTabButton = (KGCommonButton) filterView.findViewById(R.id.knh);
		filterContainer = (FrameLayout) contentView.findViewById(R.id.lu5);
		tagRowLayout = (LinearLayout) filterView.findViewById(R.id.kne);
		tagScrollView = (HorizontalScrollView) filterView.findViewById(R.id.knf);
		filterView.setVisibility(View.VISIBLE);

		filterToggleBtn.setOnClickListener(this);
		firstTabButton.setOnClickListener(this);
		secondTabButton.setOnClickListener(this);
		thirdTabButton.setOnClickListener(this);

		// The adapter must exist before the SearchController, because the controller is given both
		// the result list and this adapter and then reports back through this listener.
		mvAdapter = new MvAdapter(searchFragment);
		setAdapter(mvAdapter);
		searchController = new SearchController(resultListView, mvAdapter, "");
		searchController.setListener(this);

	}

	protected MvAdapter getAdapter() {
		return mvAdapter;
	}

	@Override
	public View getPageView() {
		return contentView;
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		// Re-applies the highlight of the three tab buttons from selectedTabKey each time the page
		// is shown.
		updateTabButtons();
	}

	@Override
	public void bindCorrection(AuthorInfo2 correction) {
		// The correction is stored but its view is always hidden here, consistent with
		// shouldShowCorrection returning false.
		correctionInfo = correction;
		if (correctionView != null) {
			correctionView.setVisibility(View.GONE);
		}
	}

	@Override
	protected <T> void onSearch(int requestId, String searchText, T entity) {
		super.onSearch(requestId, searchText, entity);
		if (mvAdapter != null) {
			mvAdapter.setSearchKey(searchText);
		}
		// Continues after the last page cached for the current selection. With pages 1 and 2
		// cached, getCachedPage returns 2 and requestMvPage asks for page 3; with nothing cached
		// it asks for page 1.
		requestMvPage(requestId, getCachedPage());
	}

	private void requestMvPage(int requestId, int pageNumber) {
		System.out.println("searchMV---->");
		pageNo = 1;
		// pageNumber is the last loaded page, so the request is for the one after it.
		int pageIndex = pageNumber + 1;
		EasyTraceEntity entity = new EasyTraceEntity();

		entity.setType(EasyTraceEntity.TYPE_SEARCH);
		entity.setSearchMode(searchFragment.searchMode);

		// The search log and the search flag are set only for the first page, not for load-more
		// requests.
		if (pageIndex == 1) {
			logSearch("41009");
			setSearchFlag(true);
		}

		// Copied into a final local so the page is cached and checked under the selection the
		// request was made for, even if the user changes tab or tag before the UI runnable in
		// onSearchSucceeded executes.
		final Pair<Integer, String> requestKey = selectedTabKey;
		// The page comes back from this call directly, and the source path gets a "/MV" suffix.
		MvPage page = MvRequestFactory.create(searchFragment.searchText, pageIndex, searchFragment.getSourcePath() + "/MV",
				requestKey.first, requestKey.second);

		pageTimestamp = page.getTimestamp();

		// The request has already completed by this point. A response whose requestId is no longer
		// completedCount returns here, before touching mvPage, the cache or the views, so only
		// the latest search can change the screen.
		synchronized (searchLock) {
			if (requestId != completedCount) {
				return;
			}
		}

		searchFragment.hasEmptyKeyword = false;
		mvPage = page;

		if (pageIndex == 1) {
			logTarget("41009", mvPage);
		}

		if (mvPage.isSuccess()) {
			// The page is marked checked when exceedsLoadedCount is false for its total.
			if (!exceedsLoadedCount(mvPage.getTotal())) {
				mvPage.setChecked(true);
			}
			entity.setSuccess(true);
			// hasResult is true when at least one MV came back.
			entity.setHasResult(mvPage.getMvs().size() > 0);

			if (!searchFragment.hasEmptyKeyword) {
				onSearchSucceeded(pageIndex, requestKey.first, requestKey.second);
			} else {
				cancelLoadInfo();
			}
			entity.setSuccess(true);
		} else {
			if (!searchFragment.hasEmptyKeyword) {
				onSearchFailed();
			} else {
				cancelLoadInfo();
			}
			entity.setSuccess(false);
		}

		// The KPI event, the collector mark and the trace report fire only for the first page of
		// the default selection (tab 0, tag "全部"). Load-more requests and filter changes are not
		// counted as new searches.
		if (pageIndex == 1 && requestKey.first == 0 && "全部".equals(requestKey.second)) {
			StatisticsManager.onEvent(new KpiPageEvent(searchFragment.getContext(), "2"));
			DataCollector.getSearchCollector().markSearch(SearchTypeEnum.SEARCH_STYPE_MV, true);

			entity.setTimestamp(pageTimestamp);
			entity.setSearchEntry(SearchTraceTask.describeSearchType(getSearchSource()));
			reportTrace(entity);
		}

		// Runs after both success and failure. Stale responses return earlier and skip this reset.
		setLoadingMore(false);
	}

	/**
	 * Returns the last page index stored for the current selection, or 0 when nothing is cached.
	 */
	private int getCachedPage() {

		SearchResultCache cachePage = pageCache.get(selectedTabKey);
		return cachePage != null ? cachePage.getPageIndex() : 0;

	}

	/**
	 * When an entry already exists, this page's MVs are appended to the cached page's list, and
	 * the page index and state move to this page's. Otherwise a new entry wraps this page. For
	 * example, two pages of 20 under (0, "全部") leave one entry with 40 MVs and index 2.
	 * refreshTabView treats state -1 as nothing cached.
	 */
	private void cacheResult(MvPage page, int pageIndex, String tagKey, int tagType) {
		if (page == null) {
			return;
		}
		Pair<Integer, String> cacheKey = Pair.create(tagType, tagKey);
		SearchResultCache cache = pageCache.get(cacheKey);

		if (pageCache.containsKey(cacheKey) && cache != null) {
			ArrayList<MV> oldCache = cache.getPage().getMvs();
			if (oldCache == null || oldCache.size() == 0) {
				oldCache = new ArrayList<MV>();
			}

			if (page.getMvs() != null && page.getMvs().size() > 0) {
				ArrayList<MV> resultEntityList = page.getMvs();
				oldCache.addAll(resultEntityList);
			}
			cache.setPageIndex(pageIndex);
			cache.setState(page.isSuccess() ? 1 : -1);
		} else {
			cache = new SearchResultCache();
			cache.setPageIndex(pageIndex);
			cache.setPage(page);
			cache.setState(page.isSuccess() ? 1 : -1);
		}
		pageCache.put(cacheKey, cache);
	}

	@Override
	protected boolean isOnlineRequired() {
		return true;
	}

	@Override
	public void setFirstLoad(boolean mIsFirstLoad) {
		super.setFirstLoad(mIsFirstLoad);
		resetSearchState();
	}

	/**
	 * searchController is only assigned in initViews, so the null check covers calls made before
	 * the views exist.
	 */
	private void resetSearchState() {
		pageCache.clear();
		selectedTabKey = Pair.create(0, "全部");
		if (searchController != null) {
			searchController.onFilterChanged(selectedTabKey.first, selectedTabKey.second);
		}
	}

	@Override
	public void retrySearch() {
		if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
			searchFragment.showToast(R.string.c2a);
			return;
		}
		if (!EnvManager.isOnline()) {
			DisplayUtils.showOfflineTip(searchFragment.getContext());
			return;
		}
		if (getCachedPage() > 0){
			pageCache.remove(selectedTabKey);
		}

		resetPage();
		if (DebugLog.DEBUG) {
			DebugLog.d("hch-search-bug", "getSubTabIndex = " + getSubTabType() +
					"showInnerLoadingView");
		}
		showInnerLoadingView();
		hideRefreshView();
		hideContentView();
		startSearch();
	}

	@Override
	protected boolean isAllLoaded() {
		SearchResultCache cache = pageCache.get(selectedTabKey);
		return cache != null && cache.getPage() != null
				&& cache.getPage().getTotal() <= cache.getPageIndex() * 20;
	}

	@Override
	protected void showNoResultTips(String tips) {
		if (DebugLog.DEBUG) {
			DebugLog.d("hch-search-bug", "getSubTabIndex = " + getSubTabType() +
					"showNoResultView noResultTips = " + tips);
		}

		// The correction view is hidden only when this page is the tab currently shown.
		if (correctionView != null && getSubTabType() == searchFragment.currentTabIndex2) {
			correctionView.setVisibility(View.GONE);
		}
		noResultView.setVisibility(View.VISIBLE);
		noResultTipText.setVisibility(View.VISIBLE);
		noResultTipText.setText(tips);
		contentShown = false;
		// Clears the list and marks content as not shown, so the no-result view is the only thing
		// visible.
		mvAdapter.clearData();
		mvAdapter.notifyDataSetChanged();
		hideInnerLoadingView();
		hideRefreshView();
	}

	@Override
	protected void onItemClicked(ListView listView, View view, int position, long id) {
		super.onItemClicked(listView, view, position, id);
		int count = mvAdapter.getCount();
		if (position - resultListView.getHeaderViewsCount() >= 0
				&& position - resultListView.getHeaderViewsCount() < count) {
			MV mv = mvAdapter.getDatas().get(position - resultListView.getHeaderViewsCount());
			if (mv == null) {
				return;
			}
			ArrayList<MV> mvList = new ArrayList<MV>();
			mvList.add(mv);
			String playMode = ConfigManager.getInstance().getString(ConfigKeys.SEARCH_MV_PLAY_MODE);
			// any value other than empty or "1" plays the MV directly instead of opening the feed page
			if (!TextUtils.isEmpty(playMode) && !TextUtils.equals(playMode, "1")) {
				MvPlayHelper.openMvList(mvList, searchFragment.getSourcePath() + "/" + getPageTitle() + "/MV", 0, 5);
			} else {
				if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
					ToastUtils.show(searchFragment.getContext(), R.string.c2a);
					return;
				}
				// The feed page needs a network connection; without one a toast is shown and the
				// click trace below is skipped.
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_feed_page", true);
				bundle.putBoolean("is_from_page", true);
				bundle.putLong("video_id", mv.getMvId());
				bundle.putString("video_hash", mv.getMvHash());
				bundle.putString("out_mv_hash", mv.getMvHash());
				// The same feed source path is set on the MV and passed in the bundle.
				String feedSourcePath = searchFragment.getSourcePath() + "/" + getPageTitle() + "/MV/搜索结果feed";
				mv.setSource(feedSourcePath);
				bundle.putString("key_feed_source_path", feedSourcePath);
				searchFragment.startFragment(KanMvPageFragment.class, bundle);
			}
			// Reported for both the direct-play and feed-page branches. svar1 carries the
			// controller's current filter name.
			SearchMvClickTask clickTask = new SearchMvClickTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_RESULT_MV_CLICK);
			clickTask.setSource(searchFragment.getSourcePath() + "/MV");
			clickTask.setSvar2(String.valueOf(position - resultListView.getHeaderViewsCount() + 1));
			clickTask.setMvName(mv.getMvName());
			clickTask.setKeyword(searchFragment.searchText);
			clickTask.setIvar1(String.valueOf(mv.getMvId()));
			clickTask.setSvar1(searchController.getFilterName());
			SearchTraceReporter.traceEvent(clickTask);
		}
	}

	/**
	 * Every tag button shares the select_mv_tag_btn id assigned in updateTagBar and is told apart
	 * by its view tag. The three tab buttons map to tab indices 0, 1 and 2, and knc opens or
	 * closes the extra filters.
	 */
	public void handleClick(View view) {
		switch (view.getId()) {
			case com.zaltatro.common.R.id.select_mv_tag_btn:
				onTagClicked(view);
				break;
			case R.id.kn_:
				onTabSelected(0);
				break;
			case R.id.kna:
				onTabSelected(1);
				break;
			case R.id.knc:
				toggleFilter();
				break;
			case R.id.knh:
				onTabSelected(2);
				break;
			default:
				break;
		}
	}

	/**
	 * The view tag is (tag text, button index). The new key keeps the current tab index and
	 * replaces only the tag text, and clicking the tag already selected does nothing. The button
	 * is then highlighted and scrolled toward the centre, cached results are shown or a search is
	 * started, and the controller is told of the change.
	 */
	private void onTagClicked(View view) {
		Pair<String, Integer> t = (Pair<String, Integer>) (view.getTag());
		if (selectedTabKey.equals(Pair.create(selectedTabKey.first, t.first))) {
			return;
		}

		selectedTabKey = Pair.create(selectedTabKey.first, t.first);

		selectTagButton(t.second);

		int scrollX = getTabScrollX(t.second);
		if (DebugLog.DEBUG) {
			DebugLog.d("search", "scorllX:" + scrollX);
		}
		tagScrollView.scrollTo(scrollX, 0);

		refreshTabView();

		searchController.onFilterChanged(selectedTabKey.first, selectedTabKey.second);
	}

	/**
	 * Mirrors onTagClicked: the tag text stays the same and only the tab index changes.
	 * Reselecting the current tab does nothing.
	 */
	private void onTabSelected(int tabIndex) {
		if (selectedTabKey.equals(Pair.create(tabIndex, selectedTabKey.second))) {
			return;
		}

		selectedTabKey = Pair.create(tabIndex, selectedTabKey.second);

		updateTabButtons();

		refreshTabView();

		searchController.onFilterChanged(selectedTabKey.first, selectedTabKey.second);
	}

	/**
	 * There are three cases. A successful cached entry with MVs refills the adapter and shows the
	 * list, with the play-all footer if every page is in. A successful entry with no MVs shows the
	 * no-result view. A missing or failed (-1) entry starts a fresh search through refreshOnEntry.
	 */
	private void refreshTabView() {
		SearchResultCache cache = pageCache.get(selectedTabKey);
		if (cache != null && cache.getState() != -1) {
			final MvPage page = cache.getPage();
			if (page != null && page.getMvs() != null && page.getMvs().size() != 0) {
				// The adapter is refilled on a later pass of the list's message queue, while
				// mvPage and the footers are updated at once.
				resultListView.post(new Runnable() {

					@Override
					public void run() {
						mvAdapter.clearData();
						mvAdapter.addData(page.getMvs());
						mvAdapter.notifyDataSetChanged();
					}
				});
				// Points mvPage at the cached page so isSpecialPage and bindListView read the page
				// being shown.
				mvPage = page;
				hideNoResultView();
				if (!isAllLoaded()) {
					removeFooters();
					showResultView();
				} else {
					removeFooters();
					showPlayAllOnly();
				}
			} else {
				removeFooters();
				showNoResultView();
			}
		} else {
			removeFooters();
			refreshOnEntry();
		}
	}

	@Override
	protected void onRecommendOnNoResult() {
		// When the container has children and the page is not special, the no-result view is
		// hidden instead of shown.
		if (getContainerChildCount() > 0 && !isSpecialPage()) {
			hideNoResultView();
		} else {
			super.showNoResultView();
		}
	}

	@Override
	protected void showNoResultView() {

		// Same rule as onRecommendOnNoResult.
		if (getContainerChildCount() > 0 && !isSpecialPage()) {
			hideNoResultView();
		} else {
			super.showNoResultView();
		}
	}

	private boolean isSpecialPage() {
		// True only when the current page's getPage() equals 145.
		return mvPage != null && mvPage.getPage() == 145;
	}

	/**
	 * Posts to the UI thread. The page is cached first, even when the selection has changed
	 * meanwhile, so switching back can reuse it. Only a still-current selection updates the tag
	 * bar and the list. onSearchFinished is called on every path.
	 */
	private void onSearchSucceeded(final int pageIndex,final int tabType,final String tabKey) {
		if (DebugLog.DEBUG) {
			DebugLog.i("search", "网络搜索MV成功");
		}
		searchFragment.runOnUi(new Runnable() {

			@Override
			public void run() {
				cacheResult(mvPage, pageIndex, tabKey, tabType);
				if (!selectedTabKey.equals(Pair.create(tabType, tabKey))) {
					searchFragment.onSearchFinished();
					return;
				}
				updateTagBar(tabKey,pageIndex, tabType);
				updateListPadding();
				removeFooters();

				// A first page replaces the list. Only the default selection resets the controller
				// for a new search.
				if (pageIndex == 1) {
					mvAdapter.clearData();
					if (tabType == 0 && "全部".equals(tabKey)) {
						searchController.onNewSearch(searchFragment.getSearchPagePath(), searchFragment.searchText);
					}
				}

				ArrayList<MV> dataList = mvPage.getMvs();
				if (dataList.size() == 0) {
					// An empty later page, with items already listed, means the end was reached,
					// so a "no more data" footer is shown. An empty first page, or an empty list,
					// shows the no-result view.
					if (pageIndex != 1 && mvAdapter.getCount() != 0) {
						mvPage.setChecked(true);
						emptyTipText.setText(com.zaltatro.common.R.string.no_more_data);
						addEmptyTipFooter();
						getAdapter().notifyDataSetChanged();
						hideNoResultView();
					} else {
						showNoResultView();
					}
				} else {
					mvAdapter.addData(dataList);
					getAdapter().notifyDataSetChanged();
					System.out.println("sPage == " + SearchMvFragment.this.pageNo);
					bindListView(pageIndex);
					hideNoResultView();
					searchController.onDataLoaded();
					// The keyword-refresh notice is sent only for a first page, and only when
					// pageLoader is set.
					if (pageIndex == 1 && pageLoader != null) {
						notifyKeywordRefreshed();
					}
				}
				searchFragment.onSearchFinished();

			}
		});
	}

	/**
	 * Top padding is 0 while the filter header is visible and 8dp when it is hidden.
	 */
	private void updateListPadding (){
		resultListView.setPadding(0, filterView.getVisibility() == View.VISIBLE ? 0 : DisplayUtils.dp2px(8), 0, 0);
	}

	/** Every result is in: the list shows with the playing bar's footer only, no load-more row. */
	private void showPlayAllOnly() {
		showResultView();
		addPlayingBarFooter();
	}

	/**
	 * Uses 20 MVs per page. Page 1 shows load-more progress only when total > 20, then scrolls to
	 * the top and hides the correction. For later pages with total 50, page 2 (40 < 50) still has
	 * more to load, while page 3 (60) shows the play-all footer.
	 */
	public void bindListView(int page) {
		if (page == 1) {
			if (mvPage.getTotal() > 20) {
				showResultView();
				showLoadMoreProgress();
			} else {
				showPlayAllOnly();
			}
			resultListView.setSelectionFromTop(0, 0);
			bindCorrection((AuthorInfo2) null);
		} else {
			if (mvPage.getTotal() > page * 20) {
				showResultView();
				hideLoadMoreProgress();
			} else
				showPlayAllOnly();
		}
	}

	private void updateTagBar(String tabKey, int pageIndex, int tabType) {
		// Runs only for the first page of the default selection, so the tag row is built once per
		// search and not rebuilt when filtering.
		if ("全部".equals(tabKey) && pageIndex == 1 && tabType == 0) {
			// Hides the whole header, with a controller header height of 0, when at most one MV
			// came back or the page disables filtering.
			if ((mvPage.getMvs() != null && mvPage.getMvs().size() <= 1) || mvPage.isFilterDisabled()) {
				filterView.setVisibility(View.GONE);
				searchController.setHeaderHeight(0);
			} else {
				// With no tags, or exactly two, the header shows without the tag row, at 49dp
				// collapsed.
				if (mvPage.getTags() == null || mvPage.getTags().size() == 0 ||  mvPage.getTags().size() == 2) {
					filterView.setVisibility(View.VISIBLE);
					tagRowLayout.setVisibility(View.GONE);
					filterExpanded = false;
					updateFilterView();
					searchController.setHeaderHeight(DisplayUtils.dp2px(49));

					return;
				}
				filterView.setVisibility(View.VISIBLE);
				filterExpanded = false;
				updateFilterView();
				searchController.setHeaderHeight(DisplayUtils.dp2px(49));
				tagBar.removeAllViews();
				tagScrollView.scrollTo(0, 0);
				ArrayList<String> tags = mvPage.getTags();
				tagBar.setVisibility(View.VISIBLE);
				tagRowLayout.setVisibility(View.VISIBLE);
				// Each button's view tag (text, index) is what onTagClicked reads back. The shared
				// id routes the click in handleClick.
				for (int i = 0; i < tags.size(); i++) {
					String tag = tags.get(i);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							-2, DisplayUtils.dp2px(24));
					lp.setMargins(0, 0, DisplayUtils.dp2px(10), 0);
					KGCommonButton view = createTagButton(i,tag);
					view.setTag(Pair.create(tag, i));
					view.setId(com.zaltatro.common.R.id.select_mv_tag_btn);
					view.setOnClickListener(this);
					tagBar.addView(view, lp);
				}
			}
		}
	}

	private KGCommonButton createTagButton(int index, String text) {
		KGCommonButton button = new KGCommonButton(searchFragment.getContext());
		// The first button starts selected and the rest start normal.
		button.setButtonState(index == 0 ? selectedBtnState : normalBtnState);
		button.setPadding(DisplayUtils.dp2px(12), 0, DisplayUtils.dp2px(12), 0);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setSingleLine();
		button.setText(text);
		button.setGravity(Gravity.CENTER_VERTICAL);
		// The size is given in pixels from dp2px, so the text scales like an 11dp value.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(11));
		return button;
	}

	private void onSearchFailed() {
		if (DebugLog.DEBUG) {
			DebugLog.i("search", "网络搜索MV失败");
		}
		// pageNo goes back by one before the refresh view is shown on the UI thread.
		--pageNo;
		searchFragment.runOnUi(new Runnable() {

			@Override
			public void run() {
				removeFooters();
				showRefreshView();
				searchFragment.onSearchFinished();
			}

		});
	}

	/**
	 * Field initialisers run in textual order, so this state and unselectedState must stay above
	 * selectedBtnState and normalBtnState, which are built from them. It uses the widget skin
	 * colour at 4% alpha with rounded corners and headline-coloured text.
	 */
	AbsButtonState selectedState = new AbsButtonState() {
		@Override
		protected Drawable createBackground() {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(SkinColorUtils.applyAlpha(getSkinColor(SkinColorType.COMMON_WIDGET),
					0.04f));
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));
			return drawable;
		}

		@Override
		protected int getTextColor() {
			return getSkinColor(SkinColorType.HEADLINE_TEXT);
		}
	};

	/**
	 * Transparent rounded background with secondary-text-coloured text.
	 */
	AbsButtonState unselectedState = new AbsButtonState() {
		@Override
		protected Drawable createBackground() {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(Color.TRANSPARENT);
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));
			return drawable;
		}

		@Override
		protected int getTextColor() {
			return SkinColorUtils.applyAlpha(getSkinColor(SkinColorType.SECONDARY_TEXT), 1.0f);
		}
	};

	private AbsButtonState selectedBtnState = StateFactory.create(
			selectedState, null, 5, 0, true);

	private AbsButtonState normalBtnState = StateFactory.create(unselectedState, null, 5, 0, true);

	/**
	 * Holds (tab index 0 to 2, tag text). It starts at, and resetSearchState returns it to, tab 0
	 * with tag "全部".
	 */
	private Pair<Integer, String> selectedTabKey = Pair.create(0, "全部");

	/**
	 * Finds the scroll offset that centres tag index in the bar. It sums the widths of the earlier
	 * buttons plus 15dp each, a 10dp lead and half the target's width plus 15dp, then subtracts
	 * half the screen width. Example: 1080px screen, 3x density and 200px buttons, index 3: 30 +
	 * 3×245 + 145 = 910, minus 540 gives 370. Buttons not yet laid out count as width 0.
	 */
	private int getTabScrollX(int index) {
		int containerWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) / 2;
		int viewCenter = 0;
		for (int i = 0; i <= index; i++) {
			View view = tagBar.getChildAt(i);
			if (i == 0)
				viewCenter += DisplayUtils.dp2px(10);
			viewCenter += i == index ? view.getWidth() / 2 + DisplayUtils.dp2px(15)
					: view.getWidth() + DisplayUtils.dp2px(15);
		}
		return viewCenter - containerWidth;
	}

	/**
	 * The view is updated before the height so both follow the new flag.
	 */
	private void toggleFilter() {
		filterExpanded = !filterExpanded;
		updateFilterView();
		updateFilterHeight();
	}

	/**
	 * Tells the controller the header height: 49dp collapsed; expanded adds 44dp, plus 36dp more
	 * when the tag bar is visible. At 3x density that is 147, 279 or 387px.
	 */
	private void updateFilterHeight() {
		if (filterExpanded) {
			if (tagBar.getVisibility() == View.VISIBLE) {
				searchController.setHeaderHeight(DisplayUtils.dp2px(49)
						+ DisplayUtils.dp2px(36)
						+ DisplayUtils.dp2px(44));
			} else {
				searchController.setHeaderHeight(DisplayUtils.dp2px(49)
						+ DisplayUtils.dp2px(44));
			}
		} else {
			searchController.setHeaderHeight(DisplayUtils.dp2px(49));
		}
	}

	private void updateFilterView() {
		moreFilterLayout.setVisibility(filterExpanded ? View.VISIBLE
				: View.GONE);

		// mutate() gives each drawable its own state, so the colour filter below does not tint
		// other users of the same resource.
		Drawable expandIcon = searchFragment.getContext()
				.getResources()
				.getDrawable(
						R.drawable.e3h).mutate();
		Drawable collapseIcon = searchFragment.getContext()
				.getResources()
				.getDrawable(
						R.drawable.e3g).mutate();
		int normalColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);

		collapseIcon.setColorFilter(SkinManager2.createColorFilter(normalColor));
		expandIcon.setColorFilter(SkinManager2.createColorFilter(normalColor));

		// Bounds must be set here because setCompoundDrawables draws at the drawable's own bounds.
		expandIcon.setBounds(0, 0, expandIcon.getMinimumWidth(),
				expandIcon.getMinimumHeight());
		collapseIcon.setBounds(0, 0, collapseIcon.getMinimumWidth(),
				collapseIcon.getMinimumHeight());

		filterToggleBtn.setCompoundDrawables(null, null,
				filterExpanded ? expandIcon : collapseIcon,
				null);
		// Label and icon follow the expanded state: "收起筛选" when open, "更多筛选" when closed.
		filterToggleBtn.setText(filterExpanded ? "收起筛选" : "更多筛选");
		filterToggleBtn.updateSkin();
	}

	@Override
	public void onClick(View v) {
		// Any throw from click tracking is swallowed, so the click is still dispatched.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable t) {
		}
		handleClick(v);
	}

	@Override
	public boolean shouldShowCorrection() {
		return false;
	}

	/**
	 * Same checks as retrySearch, but it shows the refresh view on failure and leaves the cache
	 * untouched.
	 */
	private void refreshOnEntry() {
		if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
			showRefreshView();
			searchFragment.showToast(R.string.c2a);
			return;
		}
		if (!EnvManager.isOnline()) {
			DisplayUtils.showOfflineTip(searchFragment.getContext());
			showRefreshView();
			return;
		}

		showInnerLoadingView();
		hideRefreshView();
		hideContentView();
		resetPage();
		startSearch();
	}

	private void updateTabButtons() {
		// Exactly one of the three tab buttons is highlighted, chosen by selectedTabKey.first.
		firstTabButton.setButtonState(selectedTabKey.first == 0 ? selectedBtnState : normalBtnState);
		secondTabButton.setButtonState(selectedTabKey.first == 1 ? selectedBtnState : normalBtnState);
		thirdTabButton.setButtonState(selectedTabKey.first == 2 ? selectedBtnState : normalBtnState);
	}

	/**
	 * Every child of tagBar is cast to KGCommonButton. Only the button at index is selected.
	 */
	private void selectTagButton(int index) {
		for (int i = 0; i < tagBar.getChildCount(); i++) {
			((KGCommonButton) tagBar.getChildAt(i)).setButtonState(i == index ? selectedBtnState : normalBtnState);
		}
	}

	@Override
	protected int getLoadingType() {
		return 102;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cc3;
	}

	@Override
	protected int getListViewId() {
		return R.id.cgr;
	}

	@Override
	protected int getTabNameResId() {
		return com.zaltatro.common.R.string.kg_search_tab_mv;
	}

	@Override
	protected int getNoResultTipViewId() {
		return R.id.ch2;
	}

	@Override
	protected int getLoadingViewId() {
		return R.id.cha;
	}

	@Override
	protected int getNoResultViewId() {
		return R.id.chj;
	}

	@Override
	protected int getRefreshViewId() {
		return R.id.lub;
	}

	@Override
	public int getTabId() {
		return 3;
	}

	@Override
	public void refreshCorrectionTip() {
		super.refreshCorrectionTip();
		if (tagBar != null && tagBar.getChildCount() > 0) {
			for (int i = 0; i < tagBar.getChildCount(); i++) {
				View child = tagBar.getChildAt(i);
				if (child != null && child instanceof KGCommonButton) {
					((KGCommonButton) child).updateSkin();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (searchController != null) {
			searchController.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (searchController != null) {
			searchController.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	protected AbstractKGAdapter createAdapter() {
		return getAdapter();
	}

	@Override
	public boolean isTagBarShown() {
		return tagBar != null && tagBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean isFilterBarShown() {
		return filterView != null && filterView.getVisibility() == View.VISIBLE;
	}
}
