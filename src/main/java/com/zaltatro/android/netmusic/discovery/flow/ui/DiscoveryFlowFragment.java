/*
 * Runs a pull-to-refresh feed list whose rows come from a FlowModel data source and reach the
 * adapter through a single DataCallback, with follow, header and content presenters attached to
 * the same ListView. onViewCreated runs its setup in a fixed order, and updateLoadState comes last
 * because it needs flowDataSource, flowLoader and flowRequester, which initDataCallbacks creates.
 * The callback replaces, merges or appends rows, passes getFlowBeans(20) to saveCache, and
 * switches the placeholder between loading, content and error. Broadcasts, EventBus events and
 * page or lifecycle callbacks update follow ids, like state, video playback and a stay-duration
 * trace. Every non-null object added to callbackList is released in onDestroyView.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowModel;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowPresenter;
import com.zaltatro.android.netmusic.discovery.flow.banner.FollowPresenter;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.banner.lifecycle.PageListener;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.statistics.ScrollHandler;
import com.zaltatro.android.netmusic.discovery.flow.helper.FavoriteSyncHelper;
import com.zaltatro.android.netmusic.discovery.flow.helper.FlowNetworkHelper;
import com.zaltatro.android.netmusic.discovery.flow.state.ItemInfo;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.FlowContentPresenter;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.FlowHeaderPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.MomentsConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoEvents;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.FlowZoneFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.FlowZoneWidget;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.netmusic.discovery.video.upload.FlowZoneEndEvent;
import com.zaltatro.android.netmusic.search.lyric.LyricsParser;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.contacts.ContactsSection;
import com.zaltatro.android.userCenter.presenter.UserPresenter;
import com.zaltatro.android.userCenter.presenter.UserPresenterImpl;
import com.zaltatro.android.x.XMainCommTopBarView;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.LoginFinishEvent;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed page fragment that also acts as the page listener, the banner play listener and the
 * scrollable container for its host, all through the ListView it owns.
 */
@FragmentId(id = 129861686)
public class DiscoveryFlowFragment extends DiscoverySubFragmentBase
		implements View.OnClickListener, PageListener,
		BannerContract.PlayFlowListener, ScrollableHelper.ScrollableContainer {

	/**
	 * Static, so it is shared by every instance in the process. The first loadInitialData sets it,
	 * so later instances skip the initial loading view unless they are restoring saved state.
	 */
	private static boolean sessionInitialized;

	/**
	 * True only while onPageSelected last saw position 0. onResume and onPause use it to decide
	 * whether a stay interval is open.
	 */
	private boolean isPageSelected;
	private ContactsSection userInfoListener;
	private UserPresenter userFavPresenter;
	private View backToTopView;
	private FlowClickListener flowItemHandler;
	private FlowZoneWidget flowZoneWidget;
	private NetworkChecker networkChecker;
	private FavoriteSyncHelper favoriteSyncHelper;
	private VideoFrame momentsView;
	private boolean isFromXMain;
	private XMainCommTopBarView topBarView;
	private View contentLayout;
	private View progressView;
	private PullToRefreshListView pullRefreshListView;
	private KGLoadFailureCommonViewBase failureView;
	private DiscoveryFlowAdapter flowAdapter;
	private ListView contentListView;
	/**
	 * Holds the value of UserPrefs.getValidUserId() rather than a time. onUserLogout uses it as
	 * the key for saveMemoryCache, and it is set back to 0 on logout and in onDestroyView.
	 */
	private long lastRefreshTime;
	private TextView tipTextView;
	private BannerContract.HeaderPresenter headerPresenter;
	private BannerContract.ContentPresenter contentPresenter;
	private FlowContract.DataCallback flowDataCallback;
	private FlowNetworkHelper flowNetworkHelper;
	private BannerContract.Loader flowLoader;
	private BannerContract.Requester flowRequester;
	private FlowContract.DataSource flowDataSource;
	private View footerLoadingView;
	private View footerEndView;
	private ScrollHandler scrollHandler;
	private EmptyViewHelper tipBar;
	private MomentsPlayerView momentsPlayer;
	/**
	 * isPaused, isStayRecorded and stayBeginTime track stay time together. A stayBeginTime of 0
	 * means no interval is open, and isStayRecorded stops one interval from being traced twice.
	 */
	private boolean isPaused;
	private boolean isStayRecorded;
	private long stayBeginTime;
	private MomentsContract.MomentsZoneData momentsKeyHandler;
	private LoadInfo loadingStateHelper = null;

	/**
	 * Collects every helper that must be released with the view; releaseCallbacks releases and
	 * clears it. The capacity of 3 is only a starting size and grows as more helpers are added.
	 */
	private ArrayList<AdProcessReleasable> callbackList = new ArrayList<>(3);

	/**
	 * Set by a successful LoginFinishEvent. The next onIntervalChanged sends 0 to the header
	 * instead of the server interval and then clears the flag.
	 */
	private boolean pendingLoginRefresh = false;

	/**
	 * Passes the pull offset to the floating video player, so it can follow the list while the
	 * list is being pulled down.
	 */
	private PullToRefreshBase.OnPullScrollListener pullScrollListener = new PullToRefreshBase.OnPullScrollListener() {
		@Override
		public void onPullScroll(int scrollValue, boolean isVertical) {
			if (momentsPlayer != null) {
				momentsPlayer.onScrollChanged(scrollValue);
			}
		}
	};
	/**
	 * Pull-down refresh asks the data source for new rows; pulling up does nothing, because
	 * loading more is driven by listScrollListener instead.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener =
			new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A refresh started by the cached-data path only animates; skip the real request once
			Object tag = refreshView.getTag(com.zaltatro.android.remix.R.id.c39);
			if (tag instanceof String && "fakeRefreshing".equals(tag)) {
				refreshView.setTag(com.zaltatro.android.remix.R.id.c39, "");
				return;
			}

			// Runs before the network check, so the header items refresh even when the feed
			// request is skipped.
			flowRequester.refreshItems();
			if (checkNetwork(true)) {
				// sendAction returns true only when a request was started. In that case the
				// spinner stays up until onRefreshLoaded calls onRefreshComplete.
				if (flowDataSource.sendAction(
						getFlowAdapter().getSelectedItem(),
						false,
						flowItemHandler.getRecentClickBeans())) {
					pullRefreshListView.onRefreshing();
					reportStatistic("下拉刷新");
					return;
				}
			}
			// Reached when offline or when no request was started, so the pull indicator never
			// stays stuck.
			pullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};
	/**
	 * Retrying builds a new LoadInfo bound to failureView before reloading, so the new load result
	 * is reported through a fresh helper.
	 */
	private View.OnClickListener failureClickListener = new View.OnClickListener() {
		public void retryLoad(View v) {
			initLoadingHelper();
			updateLoadState(true);
		}

		@Override
		public void onClick(View v) {
			// Any failure in click tracking is swallowed, so the retry always runs.
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable t) {
			}
			retryLoad(v);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	};
	/**
	 * lastFirstVisibleItem belongs to this listener instance and remembers the first visible index
	 * from the previous onScroll call.
	 */
	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

		private int lastFirstVisibleItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			getScrollHandler().onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// Asks for more rows once the visible window reaches within 7 rows of the last data
			// row, and only if the network check passes and the data source exists.
			if (shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount, 7)) {
				if (checkNetwork(true) && flowDataSource != null) {
					if (flowDataSource.loadMore(
							getFlowAdapter().getLastFlowBean(),
							flowItemHandler.getRecentClickBeans())) {
						// The loading footer is shown only when loadMore started a request;
						// onMoreLoaded or onNoMore hides it again.
						showLoadMoreFooter();
						reportStatistic("上拉刷新");
					}
				}
			}
			getScrollHandler().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// Passes 0 here because the list's own scrolling has no pull offset; the call lets the
			// player reposition itself against the rows.
			if (momentsPlayer != null) {
				momentsPlayer.onScrollChanged(0);
			}
		}

		// A visible loading footer or end footer blocks a second loadMore, so at most one page
		// request is in flight at a time.
		protected boolean isFooterShown() {
			return footerEndView.getVisibility() == View.VISIBLE
					|| footerLoadingView.getVisibility() == View.VISIBLE;
		}

		// Only when scrolling down and within threshold items of the end of the data rows
		protected boolean shouldLoadMore(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount,
										 int threshold) {
			if (!(view instanceof ListView)) {
				return false;
			}
			// Scrolling up or not moving resets the baseline and returns false, so a load-more
			// fires only when the first visible index grows.
			if (firstVisibleItem <= lastFirstVisibleItem) {
				lastFirstVisibleItem = firstVisibleItem;
				return false;
			}
			lastFirstVisibleItem = firstVisibleItem;
			ListView lv = (ListView) view;
			// Counts only data rows. For example, 50 items with 1 header and no footers gives last
			// = 49, so with a threshold of 7 a load fires once firstVisibleItem + visibleItemCount
			// exceeds 42.
			int last = totalItemCount - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
			if (last <= 0) {
				return false;
			}

			if (firstVisibleItem + visibleItemCount > last - threshold && !isFooterShown()) {
				// Also requires the last child to be laid out, which avoids firing before the list
				// has drawn its rows.
				return view.getChildAt(view.getChildCount() - 1) != null;
			}
			return false;
		}

	};
	/**
	 * Handles login and logout, favourite changes and play-state broadcasts; the filter for these
	 * actions is set up in registerReceivers.
	 */
	private BroadcastReceiver userActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.android.user_logout".equals(action)) {
				flowNetworkHelper.onLoginStateChanged(false);
			} else if ("com.zaltatro.android.user_login_success".equals(action)) {
				flowNetworkHelper.onLoginStateChanged(true);
			} else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
				// Only deletions are handled here, and for them only the album id is passed to
				// favoriteSyncHelper, as not favourited.
				boolean isDelete = intent.getBooleanExtra("is_delete", false);
				if (isDelete) {
					int albumId = intent.getIntExtra("album_id", 0);
					int playListId = intent.getIntExtra("special_id", 0);
					favoriteSyncHelper.updateAlbumFav(albumId, false);
				}
			} else if ("android.intent.action.cloudmusic.success".equals(action)) {
				CloudFavTraceModel traceModel =
						(CloudFavTraceModel) IntentExtras.getExtra(intent, "android.intent.action.cloudmusic.fav.trace.model");
				// The cloud trace model carries the media type as a label. Only the album case
				// passes a parsed id to favoriteSyncHelper, here as favourited.
				if (traceModel != null) {
					if ("歌单".equals(traceModel.getMediaType())) {
						int playlistId = ZoneArticleUtils.parseIntSafe(traceModel.getPlaylistNameOrEmpty());
					} else if ("专辑".equals(traceModel.getMediaType())) {
						int albumId = ZoneArticleUtils.parseIntSafe(traceModel.getAlbumNameOrEmpty());
						favoriteSyncHelper.updateAlbumFav(albumId, true);
					}
				}
			} else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
				// A playback state change only needs the rows redrawn, so that play indicators
				// match the player.
				getFlowAdapter().notifyDataSetChanged();
			}
		}
	};
	/**
	 * Replaces the adapter's whole set of followed user ids with the list from FollowPresenter,
	 * then redraws.
	 */
	private FollowPresenter.Callback favoriteChangeListener = new FollowPresenter.Callback() {
		@Override
		public void onFollowIdsChanged(ArrayList<Long> userIds) {
			flowAdapter.setFollowIds(userIds);
			flowAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The APM trace is started before super.onCreate, so it also covers base-class setup.
		ApmManager.getInstance().startTrace("42131");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.abt, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: receivers create favoriteSyncHelper, initViews sets up the loading helper
		// that showLoadingView reports to, and initDataCallbacks must come before updateLoadState.
		initArguments();
		initFlowHelper();
		registerReceivers();
		initViews();
		loadInitialData(savedInstanceState);
		initDataCallbacks();

		updateLoadState(true);
	}

	private void initArguments() {
		Bundle args = getArguments();
		if (args != null) {
			isFromXMain = args.getBoolean("IS_FROM_X_MAIN", false);
		}
	}

	private void loadInitialData(Bundle savedInstanceState) {
		// Shows the loading placeholder on the first creation in the process, or whenever saved
		// state is being restored.
		if (!sessionInitialized || savedInstanceState != null) {
			sessionInitialized = true;
			showLoadingView();
		}
	}

	/**
	 * Offline, only loadFlow and loadItems run. Online, the zone, follows, header refresh and the
	 * first user favourite page (page 1, size 20) are also requested.
	 */
	protected void updateLoadState(boolean refresh) {
		if (!checkNetwork(refresh)) {
			flowDataSource.loadFlow();
			flowRequester.loadItems();
		} else {
			flowDataSource.loadFlow();
			flowDataSource.loadZone();
			flowLoader.loadFollows();
			flowRequester.loadItems();
			flowRequester.refreshItems();
			if (userFavPresenter != null) {
				userFavPresenter.loadItems(1, 20);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves rows before releaseCallbacks releases flowDataSource; saving after that point
		// would use a released source.
		flowDataSource.saveCache(getFlowAdapter().getFlowBeans(20));
		unregisterReceivers();
		releaseCallbacks();
		// Clears the stored user id so that a new view starts from registerReceivers' value.
		lastRefreshTime = 0L;
		if (loadingStateHelper != null) {
			loadingStateHelper.cancel();
		}
	}

	private void initFlowHelper() {
		// Starts with the current login state; the fragment registers itself so that it receives
		// onUserLogin and onUserLogout.
		flowNetworkHelper = new FlowNetworkHelper(UserPrefs.hasValidUser());
		flowNetworkHelper.addListener(this);
	}

	/**
	 * Builds the scroll handler on demand and registers it for release. releaseCallbacks sets it
	 * to null, so the next call builds a new one.
	 */
	private ScrollHandler getScrollHandler() {
		if (scrollHandler == null) {
			scrollHandler = new ScrollHandler();
			callbackList.add(scrollHandler);
		}
		return scrollHandler;
	}

	private void releaseCallbacks() {
		for (AdProcessReleasable releasable : callbackList) {
			if (releasable != null) {
				releasable.release();
			}
		}
		// Clearing the list keeps a later view from releasing helpers that were already released.
		callbackList.clear();
		scrollHandler = null;
		if (userFavPresenter != null) {
			userFavPresenter.detach();
		}
	}

	/**
	 * Type 2 passes the followed user id (a Long) to the follow loader. Type 3 moves the
	 * recommend-follow card to index 7 and redraws only if the index changed. Type 4 hides the
	 * card by setting Integer.MIN_VALUE, without a redraw.
	 */
	public void onEventMainThread(ItemInfo event) {
		switch (event.type) {
			case 2:
				flowLoader.onUserFollowed((Long) event.data);
				break;

			case 3:
				if (getFlowAdapter().setRecFollowIndex(7)) {
					getFlowAdapter().notifyDataSetChanged();
				}
				break;

			case 4:
				getFlowAdapter().setRecFollowIndex(Integer.MIN_VALUE);
				break;

			default:
				break;
		}
	}

	/**
	 * The record's timestamp is used as the user id. Progress 1 means followed, 2 means
	 * unfollowed, and 0 or a missing adapter is ignored.
	 */
	public void onEventMainThread(ProgressRecord progressRecord) {
		int value = progressRecord.getProgress();
		if (flowAdapter == null || value == 0) {
			return;
		}

		if (value == 1) {
			// If the newly followed user is the recommended user clicked last, that card is
			// removed and the click marker is reset to -1.
			if (flowItemHandler.getLastUserId() == progressRecord.getTimestamp()) {
				flowAdapter.removeRecommendUser(progressRecord.getTimestamp());
				flowItemHandler.setLastUserId(-1L);
			}
			flowAdapter.addFollowId(progressRecord.getTimestamp());
			flowAdapter.notifyDataSetChanged();
		} else if (value == 2) {
			// Unfollowing undoes both steps: the id leaves the followed set and the recommend card
			// comes back.
			flowAdapter.removeFollowId(progressRecord.getTimestamp());
			flowAdapter.restoreRecommendUser(progressRecord.getTimestamp());
			flowAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		RequestManager glideManager = Glide.with(this);
		contentLayout = $(com.zaltatro.common.R.id.content_layout);
		progressView = $(R.id.c6p);
		failureView = (KGLoadFailureCommonViewBase) $(R.id.d5n);
		tipTextView = (TextView) $(R.id.ggv);
		pullRefreshListView = (PullToRefreshListView) $(R.id.h0s);

		failureView.setOnClickListener(failureClickListener);
		// Must run before any placeholder call, because setPlaceholderState reports to
		// loadingStateHelper.
		initLoadingHelper();
		pullRefreshListView.setFriction(1.8f);
		pullRefreshListView.setOnRefreshListener(refreshListener);
		pullRefreshListView.setPullScrollListener(pullScrollListener);

		contentListView = pullRefreshListView.getRefreshableView();
		headerPresenter = new FlowHeaderPresenter();
		FlowContentPresenter contentPresenterImpl = new FlowContentPresenter();
		contentPresenter = contentPresenterImpl;
		addSkinUpdate(contentPresenter, headerPresenter);
		// The content presenter listens for login changes and is also released with the view
		// through callbackList.
		flowNetworkHelper.addListener(contentPresenterImpl);
		callbackList.add(contentPresenterImpl);

		headerPresenter.attach(this, contentListView, glideManager);
		contentPresenter.attach(this, contentListView, glideManager);

		// Footers are inflated against the list for their layout params but are not attached. They
		// are added and removed only when loading or when reaching the end.
		footerLoadingView = LayoutInflater.from(getContext()).
				inflate(R.layout.bt9, contentListView, false);
		footerEndView = LayoutInflater.from(getContext()).
				inflate(R.layout.acn, contentListView, false);
		footerEndView.setVisibility(View.GONE);
		backToTopView = footerEndView.findViewById(R.id.h2v);
		backToTopView.setOnClickListener(this);
		footerLoadingView.setVisibility(View.GONE);

		// The header is added before setAdapter, which older ListView versions require.
		contentListView.addHeaderView(headerPresenter.getView());
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setOnScrollListener(listScrollListener);
		// getFlowAdapter needs contentPresenter and contentListView, both set above, because it
		// uses them to wire the adapter's header and the click handler.
		contentListView.setAdapter(getFlowAdapter());

		tipBar = new EmptyViewHelper(tipTextView);
		refreshTipIfNeeded();

		flowZoneWidget = new FlowZoneWidget(this);
		flowZoneWidget.setShowMore(true);
		flowZoneWidget.setShowTitle(true);
		if (isFromXMain) {
			flowZoneWidget.applyXMainStyle();
		}
		flowNetworkHelper.addListener(flowZoneWidget);
		callbackList.add(flowZoneWidget);
		// Static flag shared across instances, set once the widget exists.
		FlowZoneWidget.isAttached = true;
		initTopBar();
	}

	/**
	 * Only the top bar shown in the X-main style has content to refresh.
	 */
	public void onEventMainThread(LyricsParser event) {
		if (isFromXMain && null != topBarView) {
			topBarView.refreshContent();
		}
	}

	/**
	 * The top bar is hidden unless the fragment was opened with IS_FROM_X_MAIN.
	 */
	private void initTopBar() {
		topBarView = (XMainCommTopBarView) findViewById(R.id.h0r);
		if (!isFromXMain) {
			topBarView.setVisibility(View.GONE);
			return;
		}
		topBarView.refreshContent();
		topBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * Jumps to the first row and starts the list's refresh state; only the back-to-top view inside
	 * the end footer is handled.
	 */
	public void onBackToTopClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.h2v) {
			contentListView.setSelection(0);
			pullRefreshListView.onRefreshing();
		}
	}

	/**
	 * Builds the data layer and must run before updateLoadState. FlowModel sends every result to
	 * the lazily built DataCallback.
	 */
	private void initDataCallbacks()
	{
		FollowPresenter followPresenter = new FollowPresenter(contentPresenter);
		followPresenter.setCallback(favoriteChangeListener);

		FlowModel flowModel = new FlowModel(getFlowDataCallback());
		flowDataSource = flowModel;
		flowLoader = followPresenter;
		flowRequester = new FlowPresenter(headerPresenter);

		// userFavPresenter exists only when userInfoListener is set; otherwise updateLoadState and
		// releaseCallbacks skip it.
		if (userInfoListener != null) {
			userFavPresenter = new UserPresenterImpl(userInfoListener);
		}

		// All three are released in onDestroyView, and the follow presenter and model are also
		// told about login changes.
		callbackList.add(flowLoader);
		callbackList.add(flowRequester);
		callbackList.add(flowDataSource);
		flowNetworkHelper.addListener(followPresenter);
		flowNetworkHelper.addListener(flowModel);
	}

	@Override
	public void scrollToTopAndRefresh() {
		// Stops any playing row first, and redraws only if something was actually playing.
		if (getFlowAdapter().clearPlayingState()) {
			getFlowAdapter().notifyDataSetChanged();
		}
		contentListView.setSelection(0);
		StatisticsReporter.report(FlowStatKeys.FEED_TAB_REFRESH);
		pullRefreshListView.onRefreshing();
	}

	private void reportStatistic(String text) {
		StatisticsReporter.report(FlowStatKeys.FEED_REFRESH, text);
	}

	@Override
	public View getScrollableView() {
		return pullRefreshListView.getRefreshableView();
	}

	/**
	 * Loading passes (false, true, false) and reports nothing. Error reports fail. Content reports
	 * notifyContentShown and then succeed.
	 */
	private void setPlaceholderState(boolean contentVisible, boolean loadingVisible, boolean error) {
		// INVISIBLE keeps the content layout's space while hidden. Every final state is also
		// reported to the loading helper, which must already exist.
		contentLayout.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);
		progressView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
		if (!error && !loadingVisible) {
			if (contentVisible) {
				loadingStateHelper.notifyContentShown();
			}
			loadingStateHelper.succeed();
		} else if (error) {
			loadingStateHelper.fail();
		}
	}

	private void initLoadingHelper() {
		loadingStateHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
	}

	public void showLoadingView() {
		setPlaceholderState(false, true, false);
	}

	public void showNetworkError() {
		setPlaceholderState(false, false, true);
	}

	public void showContentView() {
		setPlaceholderState(true, false, false);
	}

	@Override
	public ListView getListView() {
		return contentListView;
	}

	/**
	 * State 0 hides the page. State 1 shows it again only while the fragment is not paused.
	 */
	public void onEventMainThread(NetworkStateEvent event) {
		if (event.getState() == 0) {
			onPageHidden();
		} else if (event.getState() == 1 && !isPaused) {
			onPageShown();
		}
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// For example, 12,345 ms of stay gives 12345 / 100 = 123, then 123 / 10.0 = 12.3 seconds.
		if (!isStayRecorded && stayBeginTime > 0) {
			isStayRecorded = true;
			// Stay time in seconds, truncated to tenths
			BackgroundServiceUtil.trace(
					new EasyTraceTask(EasyTraceEvent.FEED_STAY_DURATION).
							setIvarr2(String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100L / 10.0)));
			stayBeginTime = 0L;
		}

		// isPaused is set before onPageHidden and blocks NetworkStateEvent from re-showing the
		// page while paused.
		isPaused = true;
		onPageHidden();
		if (momentsPlayer != null) {
			momentsPlayer.pausePlay();
		}
		DebugLog.debug("stay-time", "onFragmentPause mStayBeginTime = " + stayBeginTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stay interval opens on resume only when the current fragment is DiscoveryMainFragment
		// and this page is the selected one.
		if (getCurrentFragment() instanceof DiscoveryMainFragment) {
			if (isPageSelected) {
				isStayRecorded = false;
				stayBeginTime = System.currentTimeMillis();
			}
		}
		if (momentsPlayer != null) {
			momentsPlayer.resumePlay();
		}
		DebugLog.debug("stay-time", "OnResume mStayBeginTime = " + stayBeginTime);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Devices without rotation support ignore configuration changes here.
		if (!DisplayUtils.supportsRotation()) {
			return;
		}
		if (momentsView != null) {
			momentsView.onConfigurationChanged(newConfig);
		}
		// Returning to portrait flags the adapter so that rows redraw for the new orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			flowAdapter.setOrientationChanged(true);
			flowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Traces the same seconds value as onFragmentPause, but only while this page is selected
		// and the interval has not already been traced.
		if (getCurrentFragment() instanceof DiscoveryMainFragment) {
			if (stayBeginTime > 0) {
				if (isPageSelected && !isStayRecorded && stayBeginTime > 0) {
					isStayRecorded = true;
					BackgroundServiceUtil.trace(
							new EasyTraceTask(EasyTraceEvent.FEED_STAY_DURATION).
									setIvarr2(String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100L / 10.0)));
					stayBeginTime = 0L;
				}
			}
		}
		if (momentsPlayer != null) {
			momentsPlayer.pausePlay();
		}
		DebugLog.debug("stay-time", "onPause mStayBeginTime = " + stayBeginTime);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		isPaused = false;
		isStayRecorded = false;
		// Unlike onResume, this always opens a new stay interval.
		stayBeginTime = System.currentTimeMillis();
		onPageShown();
		DebugLog.debug("stay-time", "onFragmentResume mStayBeginTime = " + stayBeginTime);
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
	}

	@Override
	public boolean checkNetwork(boolean checkAPn) {
		// The checker is created on first use and reused; checkAPn is passed straight through.
		if (networkChecker == null) {
			networkChecker = new NetworkChecker();
		}
		return networkChecker.checkNetwork(getContext(), checkAPn);
	}

	private void registerReceivers() {
		// Sets the stored user id before any broadcast can trigger onUserLogout, which uses it as
		// a cache key.
		lastRefreshTime = UserPrefs.getValidUserId();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.user_login_success");
		filter.addAction("com.zaltatro.android.user_logout");
		filter.addAction("android.intent.action.cloudmusic.success");
		filter.addAction("com.zaltatro.android.add_net_fav_success");
		filter.addAction("com.zaltatro.android.music.playstatechanged");
		BroadcastHelper.registerReceiver(userActionReceiver, filter);
		// Registering with EventBus is what delivers all the onEventMainThread methods;
		// unregisterReceivers undoes it.
		EventBus.getDefault().register(this);
		// Created here so it exists before any favourite broadcast arrives; its release goes
		// through callbackList.
		favoriteSyncHelper = new FavoriteSyncHelper(this);
		callbackList.add(favoriteSyncHelper);
	}

	private void unregisterReceivers() {
		BroadcastHelper.unregisterReceiver(userActionReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Tears down the feed for a new account: it releases the source, drops the memory cache,
	 * empties and releases the adapter, then sets flowAdapter to null so that getFlowAdapter
	 * builds a new adapter and click handler before the reload.
	 */
	private void resetFeed() {
		flowDataSource.release();
		flowDataSource.clearMemoryCache();
		getFlowAdapter().setRecFollowIndex(Integer.MIN_VALUE);
		ArrayList<BaseFlowBean> empty = new ArrayList<>();
		getFlowAdapter().replaceItems(empty);
		getFlowAdapter().release();
		removeSkinUpdate(flowAdapter);
		flowAdapter = null;
		contentListView.setAdapter(getFlowAdapter());
		updateLoadState(true);
	}

	@Override
	public DiscoveryFlowAdapter getFlowAdapter() {
		// Must be called on the main thread; the adapter and click handler are created together on
		// first call.
		AppUtils.checkMainThread();
		if (flowAdapter == null) {
			// Video clicks create the player lazily and play inside the clicked row's parent. They
			// also record the bean, because getRecentClickBeans is sent with later refresh and
			// load-more requests.
			flowItemHandler = new FlowClickListener(this) {
				@Override
				public void onVideoClick(BaseFlowBean item, View view) {
					super.onVideoClick(item, view);
					if (momentsPlayer == null) {
						initMoments();
					}

					momentsPlayer.play((VideoBean) item, (ViewGroup) view.getParent());
					BackgroundServiceUtil.trace(new EasyTraceTask(FlowStatKeys.FEED_VIDEO_PLAY).
							setSource(getSourcePath() + "feed流").setSvar1(String.valueOf(item.getFlowId())));
					addClickBean(item);
				}

				@Override
				public void onLikeClick(BaseFlowBean itemBean, View likeView) {
					// A like on a video row stops playback before the base handling runs.
					if (itemBean instanceof VideoBean) {
						if (momentsPlayer != null) {
							momentsPlayer.stopPlay();
						}
					}
					super.onLikeClick(itemBean, likeView);
				}
			};

			callbackList.add(flowItemHandler);
			flowAdapter = new DiscoveryFlowAdapter(this, Glide.with(this), flowItemHandler);
			// The handler needs both the adapter and the list before any click can reach it.
			flowItemHandler.setAdapter(flowAdapter);
			flowItemHandler.setListView(contentListView);
			flowAdapter.setHeaderView(contentPresenter.getView());
			addSkinUpdate(flowAdapter);
		}
		return flowAdapter;
	}

	private FlowContract.DataCallback getFlowDataCallback() {
		// Built once and kept; FlowModel holds this same instance.
		if (flowDataCallback == null) {
			flowDataCallback = new FlowContract.DataCallback() {

				@Override
				public void onCacheLoaded(boolean cache, ArrayList<BaseFlowBean> items) {
					// With cache rows, the list shows them at the top and asks for an update
					// anchored at the selected item. Without cache, it starts a first load when
					// online (null anchor, flag true) or shows the error view.
					if (cache) {
						getFlowAdapter().replaceItems(items);
						getFlowAdapter().notifyDataSetChanged();
						contentListView.setSelection(0);
						flowDataSource.checkUpdate(getFlowAdapter().getSelectedItem(), true, flowItemHandler.getRecentClickBeans());
						showContentView();
					} else {
						if (checkNetwork(true)) {
							showLoadingView();
							flowDataSource.sendAction(null, true, flowItemHandler.getRecentClickBeans());
						} else {
							showNetworkError();
						}
					}
				}

				@Override
				public void onPrefetchLoaded(boolean cache, final ArrayList<BaseFlowBean> items) {
					// Only cached prefetch results with at least one row are used.
					if (!cache) return;
					if (items.size() != 0) {
						contentListView.setSelection(0);
						// Show the refresh animation without triggering a real pull-down request
						pullRefreshListView.setTag(R.id.c39, "fakeRefreshing");
						pullRefreshListView.onRefreshing();
						pullRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								int count = items.size();
								getFlowAdapter().setItems(items);
								getFlowAdapter().notifyDataSetChanged();
								flowDataSource.saveCache(getFlowAdapter().getFlowBeans(20));
								pullRefreshListView.onRefreshComplete();
								tipBar.show(String.format("更新%d条内容", count));
							}
						}, 500L);
					}
				}

				@Override
				public void onRefreshLoaded(boolean success, ArrayList<BaseFlowBean> items) {
					pullRefreshListView.onRefreshComplete();
					// The argument is true only when success is set and items is non-empty, and it
					// affects the screen only while the adapter is empty.
					updateEmptyState(!(!success || items == null || items.size() <= 0));
					if (!success) {
						tipBar.show("没有新内容");
						return;
					}
					if (items == null) {
						if (getFlowAdapter().getCount() > 0) {
							tipBar.show("没有新内容");
						}
					} else {
						int size = items.size();
						// An adapter that already has rows receives them through setItems; an
						// empty one is filled with replaceItems.
						if (getFlowAdapter().getCount() > 0) {
							getFlowAdapter().setItems(items);
						} else {
							getFlowAdapter().replaceItems(items);
						}
						getFlowAdapter().notifyDataSetChanged();
						// New rows can shift positions, so any playing video is paused.
						if (momentsPlayer != null) {
							momentsPlayer.pausePlay();
						}
						flowDataSource.saveCache(getFlowAdapter().getFlowBeans(20));
						tipBar.show(String.format("更新%d条内容", size));
					}
				}

				@Override
				public void onMoreLoaded(boolean hasMore, ArrayList<BaseFlowBean> items) {
					hideLoadMoreFooter();
					if (!hasMore) {
						showToast("加载失败");
					} else {
						// The count is taken before appending; cache is saved only when it is 23
						// or less.
						int count = getFlowAdapter().getCount();
						getFlowAdapter().appendItems(items);
						getFlowAdapter().notifyDataSetChanged();
						if (count <= 23) {
							flowDataSource.saveCache(getFlowAdapter().getFlowBeans(20));
						}
					}
				}

				@Override
				public void onNoMore() {
					// The end footer is added before the loading footer is removed, so the list
					// always has a footer and isFooterShown blocks any further loadMore.
					showNoMoreFooter();
					hideLoadMoreFooter();
				}

				@Override
				public void onIntervalChanged(int interval) {
					// After a login the header gets interval 0 instead of the server value;
					// pendingLoginRefresh is cleared in either case.
					if (!pendingLoginRefresh) {
						if (headerPresenter != null) {
							headerPresenter.updateInterval(interval);
						}
					} else {
						if (headerPresenter != null) {
							headerPresenter.updateInterval(0);
						}
					}
					pendingLoginRefresh = false;
				}

				@Override
				public void onLikeResult(List<BaseFlowBean> beans, boolean isSuccess) {
					handleLikeResult(beans, isSuccess);
					getFlowAdapter().notifyDataSetChanged();
				}
			};
		}
		return flowDataCallback;
	}

	private void initMoments() {
		// The player attaches to the parent fragment's view, so a parent fragment is required
		// here.
		momentsView =
				new VideoFrame(this,
						MomentsConfig.getWidth(), MomentsConfig.getHeight());
		momentsPlayer = momentsView;
		momentsPlayer.attach((ViewGroup) getParentFragment().getView(), contentListView);
		momentsKeyHandler = new MvQualityHost(new MomentsVideoHost(this), momentsView);
		momentsView.setCallback(new MomentsVideoEvents.Callback() {
			@Override
			public void onEnterFullScreen() {
				getDelegate().setSlideLocked(true);
				getDelegate().setPlayingBarShown(false);
			}

			@Override
			public void onExitFullScreen() {
				getDelegate().setSlideLocked(false);
				getDelegate().setPlayingBarShown(true);
			}

			@Override
			public void onVideoSizeChanged(int w, int h) {
			}

			@Override
			public void onPlayStart() {

			}

			@Override
			public void onPlayEnd() {
			}
		});
		// The key handler is kept for onKeyDown and released with the view.
		callbackList.add(momentsKeyHandler);
	}

	private void updateEmptyState(boolean hasItems) {
		// Once the adapter has rows, a refresh result never changes the placeholder.
		if (getFlowAdapter().getCount() > 0) {
			return;
		}
		if (hasItems) {
			showContentView();
		} else {
			showNetworkError();
		}
	}

	private void showLoadMoreFooter() {
		// The footer is added on each load and removed in hideLoadMoreFooter; isFooterShown
		// prevents adding it twice.
		contentListView.addFooterView(footerLoadingView);
		footerLoadingView.setVisibility(View.VISIBLE);
		LoadingManager.getInstance().startAnimAndTimer(footerLoadingView, R.id.dcl);
	}

	private void hideLoadMoreFooter() {
		footerLoadingView.setVisibility(View.GONE);
		contentListView.removeFooterView(footerLoadingView);
	}

	private void showNoMoreFooter() {
		footerEndView.setVisibility(View.VISIBLE);
		contentListView.addFooterView(footerEndView);
		// Posted so the selection runs after layout, when getCount already includes the new
		// footer.
		contentListView.post(new Runnable() {
			@Override
			public void run() {
				contentListView.setSelection(contentListView.getCount() - 1);
			}
		});
	}

	public void onEventMainThread(LoginFinishEvent event) {
		if (event == null || event.status != LoginFinishEvent.STATUS_SUCCESS) {
			return;
		}
		// Marks the next interval update as a post-login one, then opens FlowZoneFragment.
		pendingLoginRefresh = true;
		FragmentLauncher.startFragment(FlowZoneFragment.class, null);
	}

	public void onEventMainThread(FlowZoneEndEvent event) {
		startFragmentFromRecent(FlowZoneFragment.class, null);
	}

	@Override
	public void onUserLogin() {
		// Reads the new user id before resetFeed reloads the feed.
		lastRefreshTime = UserPrefs.getValidUserId();
		resetFeed();
	}

	@Override
	public void onUserLogout() {
		// Saves the current rows under the outgoing user id before the reset, and clears that id
		// afterwards.
		flowDataSource.saveMemoryCache(lastRefreshTime, getFlowAdapter().getFlowBeans(20));
		resetFeed();
		lastRefreshTime = 0L;
	}

	@Override
	public void onPageChangedTracked(int position) {
		try {
			// Tracking errors are ignored, so page selection always proceeds.
			DataCollector.getInstance().trackObject((Object) this);
		} catch (Throwable t) {
		}
		onPageSelected(position);
	}

	public void onPageSelected(int position) {
		// Position 0 is this page, as getPagePosition returns. Moving from 0 to 1 traces the open
		// interval and closes it; coming back to 0 opens a new one.
		isPaused = position != 0;
		isPageSelected = position == 0;
		DebugLog.debug("stay-time", "onPageSelected position = " + position);
		if (!isPaused) {
			isStayRecorded = false;
			stayBeginTime = System.currentTimeMillis();
		}
		if (isPaused && !isStayRecorded && stayBeginTime > 0) {
			isStayRecorded = true;
			BackgroundServiceUtil.trace(
					new EasyTraceTask(EasyTraceEvent.FEED_STAY_DURATION).
							setIvarr2(String.valueOf((System.currentTimeMillis() - stayBeginTime) / 100L / 10.0)));
			stayBeginTime = 0L;
		}
		// Leaving the page pauses any floating video.
		if (!isPageSelected && momentsPlayer != null) {
			momentsPlayer.pausePlay();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The video key handler gets first refusal; other keys go to the base class.
		if (momentsKeyHandler != null && momentsKeyHandler.onKeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	public void onPageShown() {

	}

	public void onPageHidden() {

	}

	@Override
	public String getSourcePath() {
		// Used as the prefix of the source path in the video play trace.
		return "/乐库/星光号/";
	}

	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable t) {
		}
		// Click tracking failures are swallowed, so the back-to-top handling always runs.
		onBackToTopClick(v);
	}

	private void refreshTipIfNeeded() {
		if (checkNetwork(false)) {
			UserPrefs.hasValidUser();
		}
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		flowAdapter.notifyDataSetChanged();
		if (topBarView != null) {
			topBarView.updateSkin();
		}
	}

	@Override
	public void onSkinRefresh() {
		super.refreshSkin();
		// Refreshes the base skin first, then redraws the rows and the top bar.
		onSkinAllChanged();
	}

	@Override
	public int getPagePosition() {
		// Matches the position that onPageSelected treats as selected.
		return 0;
	}

	@Override
	public void onPageReset() {
	}

	@Override
	public void onStartFragment(String tag, Class<? extends Fragment> fragmentClass, Bundle args) {
	}

	@Override
	public void onImageClick(View sharedView, int imageX, int imageY, int imageSize) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public DelegateFragment getDelegateFragment() {
		return this;
	}

	/**
	 * A like on an entry that the server gave no feed id yet: the entry is uploaded first, and
	 * handleLikeResult sends the like once the upload succeeded.
	 */
	public void handlePendingAction(BaseFlowBean data) {
		// Turns a pending like into likeState 1, so that handleLikeResult sends the like when the
		// upload result returns.
		if (data.pendingAction == 1) {
			data.likeState = 1;
			data.pendingAction = 0;
		}
		addFlowBean(data);
	}

    public void addFlowBean(BaseFlowBean flowBean) {
        // Uploads the bean as a one-element list, which is the only result size handleLikeResult
        // acts on.
        ArrayList<BaseFlowBean> beans = new ArrayList<>();
        beans.add(flowBean);
        flowDataSource.uploadList(beans);
    }

	private void handleLikeResult(List<BaseFlowBean> beans, boolean isSuccess) {
		// Acts only on exactly one non-null bean whose likeState is 1.
		if (beans == null || beans.size() != 1) {
			return;
		}

		BaseFlowBean bean = beans.get(0);
		if (bean == null) {
			return;
		}

		if (bean.likeState != 1) {
			return;
		}

		// On success, a bean that is not yet liked sends the like and updates the count locally.
		// An already-liked bean keeps likeState 1. On failure, likeState goes back to 0 after a
		// toast.
		if (isSuccess) {
			if (!bean.isLiked) {
				FlowClickListener.requestLike(bean);
				bean.likeCount++;
				bean.isLiked = true;
				showToast("已点赞");
				bean.likeState = 0;
			}
		} else {
			showToast("点赞失败");
			bean.likeState = 0;
		}
	}
}
