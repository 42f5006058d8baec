/*
 * Drives one album ranking tab, moving it between loading, empty, content and error states. It
 * builds a header of stacked loading, failure and empty views, plus a footer with a count and a
 * spacer, and fetches the ranking for its rank type. attachToList must run before a successful
 * response arrives, because onAlbumsLoaded uses listView. load starts the request, whose callback
 * feeds onAlbumsLoaded or showError. The loading and loaded flags turn repeated load calls into
 * no-ops until a failure or onRetry clears them, and a layout observer keeps the spacer tall
 * enough to fill a short list.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.albumrank;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import http.ApiCall;
import http.ApiCallback;
import http.ApiResponse;
import http.PlayerStateCallback;

import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.api.FlowZoneUtils;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.AlbumRankResult;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.ListEntity;
import com.zaltatro.android.netmusic.report.PageLoadReporter;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;

public class AlbumRankPresenter {
	/**
	 * Local rank type: it is passed through mapRankType for the request and reported back to the
	 * fragment and to loadedListener.
	 */
	protected int rankType;
	protected PageLoadReporter pageCallback;
	protected RankingAlbumSongFragment fragment;
	protected AlbumRankAdapter adapter;
	private String sourceTag;
	protected View loadingView;
	protected KGLoadFailureCommonView1 failureView;
	private View emptyView;
	private FrameLayout headerContainer;
	/**
	 * loading blocks a second request while one is in flight, and loaded blocks refetching once a
	 * list, even an empty one, has arrived. Both flags are reset on failure and in onRetry.
	 */
	protected boolean loading = false;
	protected boolean loaded = false;
	public NetworkRequest2 networkRequest = null;
	protected ListView listView;
	protected View headerBackground;
	protected View footerView;
	protected TextView countText;
	protected OnAlbumsLoadedListener loadedListener;
	/**
	 * Pixel sizes fixed in the constructor, which updateFooterHeight adds up to estimate the space
	 * taken by the rows and the surrounding bars.
	 */
	private int footHeight;
	private int itemHeight;
	private int titleHeight;
	private int tabBarHeight;
	private int statusBarHeight;
	/**
	 * Last positive list height seen. It stays 0 until the list has been laid out, and while it is
	 * 0 updateFooterHeight does nothing.
	 */
	private int listHeight;
	private ViewTreeObserverRegister observerRegister;
 private View footerSpacer;
    /**
     * Base height for headerBackground (265dp plus the title bar), from which setBackgroundHeight
     * subtracts.
     */
    private int contentHeight;

    public interface OnAlbumsLoadedListener {
		void onListLoaded(int rankType, List<ListEntity> list);
	}
	private LoadInfo stateController = null;
	/**
	 * The in-flight album request. requestAlbums cancels the previous one before replacing it, and
	 * release cancels it too.
	 */
	protected PlayerStateCallback pendingCall;
    protected Subscription subscription;

 	public AlbumRankPresenter(final AlbumRankAdapter adapter, final RankingAlbumSongFragment fragment, int fromType,
                              String sourceTag, View contentView) {
   	this.rankType = fromType;
		this.pageCallback = fragment.getPageLoadReporter();
		this.fragment = fragment;
		this.adapter = adapter;
		this.sourceTag = sourceTag;
        // An empty listener still makes a view clickable, so taps on the footer and the spacer are
        // consumed there and do nothing.
        View.OnClickListener placeHolderListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
 		loadingView = fragment.getLayoutInflater().inflate(R.layout.loading_layout, null);
		 	failureView = new KGLoadFailureCommonView1(fragment.getContext());
		// Only the failure view is registered with the load reporter, which the show methods
		// drive.
		stateController = LoadReporter.newBuilder()
		 		.setFailureView(failureView)
		 		.build();
		emptyView = fragment.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.cgt, null);
		headerContainer = new FrameLayout(fragment.getContext());
		// The three state views share one 320dp frame and are shown one at a time by the show
		// methods.
		int headerHeight = DisplayUtil.dip2px(fragment.getContext(), 320.0f);
		headerContainer.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		headerContainer.addView(failureView, ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		headerContainer.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);

        headerBackground = contentView.findViewById(com.zaltatro.android.remix.R.id.aqv);
        footerView = fragment.getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.c__, null);
		countText = (TextView) footerView.findViewById(com.zaltatro.android.remix.R.id.c4a);
        footHeight = DisplayUtil.dip2px(fragment.getContext(), 60f);// 底部高度
        itemHeight = DisplayUtil.dip2px(fragment.getContext(), 81.5f);
        titleHeight = (int)fragment.getResources().getDimension(com.zaltatro.android.remix.R.dimen.at4);
        tabBarHeight = (int)fragment.getResources().getDimension(com.zaltatro.android.remix.R.dimen.a67);
		statusBarHeight = DisplayUtils.getStatusBarHeight(fragment.getContext());
		footerView.setOnClickListener(placeHolderListener);
		// Each state view gets a bottom margin equal to the screen height left after the header,
		// the title bar and 40dp. For example, a 2000px screen with a 960px header, a 150px title
		// bar and 120px for 40dp leaves 770px.
		int emptyHeight = DisplayUtil.getScreenHeight(fragment.getContext()) - headerHeight - DisplayUtils.getTitleBarHeight() - DisplayUtil.dip2px(fragment.getContext(), 40.0f);
		ViewUtils.setMargins(loadingView, 0, 0, 0, emptyHeight);
		ViewUtils.setMargins(failureView, 0, 0, 0, emptyHeight);
		ViewUtils.setMargins(emptyView, 0, 0, 0, emptyHeight);
		footerSpacer = new View(fragment.getContext());
		footerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		footerSpacer.setOnClickListener(placeHolderListener);
		TextView emptyText = (TextView) emptyView.findViewById(com.zaltatro.android.remix.R.id.djm);
		// The empty text is fixed here and appears whenever showEmpty reveals the empty view.
		emptyText.setText("这里暂时还没有专辑");
		emptyText.setVisibility(View.VISIBLE);
		contentHeight = DisplayUtils.dip2px(fragment.getContext(), 265.0f) + DisplayUtils.getTitleBarHeight();
		// Tapping the failure view tracks the click, swallowing any tracking error, and then
		// retries.
		failureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				onRetry();
			}
		});
	}

	/**
	 * Both flags are cleared first because load returns early while either is set. markRetry is
	 * reported after the request has started.
	 */
	protected void onRetry() {
		loading = false;
		loaded = false;
		load();
        pageCallback.markRetry();

    }

	public void load() {
		// Duplicate calls during a request, and calls after a completed load, return here.
		if (this.loading || this.loaded) {
			return;
		}
		// Offline mode only shows a tip; the request still goes out.
		if (DisplayUtils.isOfflineMode(fragment.getApplicationContext())) {
			DisplayUtils.showOfflineTip(fragment.getContext());
		}
		showLoading();
        ((CommonLoadingView) loadingView.findViewById(com.zaltatro.android.remix.R.id.d13)).getLoadingPresenter().startAnimWithTimer();
		this.loading = true;
		requestAlbums();

	}

	protected void requestAlbums() {
		if(pendingCall != null) {
			pendingCall.cancel();
		}
		// The request carries the API's rank type, not the local one.
		pendingCall = FlowZoneUtils.getAlbumRank(mapRankType(rankType));
		pendingCall.enqueue(new ApiCallback<AlbumRankResult>() {
			@Override
			public void onResponse(ApiCall<AlbumRankResult> task, ApiResponse<AlbumRankResult> response) {
				AlbumRankResult result = response.body();
				if (pageCallback != null) {
					// Success is reported only for a body with status 1. Anything else, including
					// a null body, reaches onAlbumsLoaded as null and ends in showError.
					pageCallback.reportLoad(true, result != null && result.getStatus() == 1, NetworkUtils.buildResponseStat(response));
				}
				List<ListEntity> list = null;
				if(result != null && result.getStatus() == 1) {
					list = result.getList();
				}
				onAlbumsLoaded(list);
			}

			@Override
			public void onFailure(ApiCall<AlbumRankResult> task, Throwable t) {
				if (pageCallback != null) {
					pageCallback.reportLoad(true, false, NetworkUtils.buildErrorStat(t));
				}
				// Clearing both flags lets the next load or retry issue a new request.
				loaded = false;
				loading = false;
				showError();
			}
		});
    }

	protected void onAlbumsLoaded(List<ListEntity> list) {
		loading = false;
        ((CommonLoadingView) loadingView.findViewById(com.zaltatro.android.remix.R.id.d13)).getLoadingPresenter().stopAnim();
		// A null list means the response failed; loaded stays false so the tab can be loaded
		// again.
		if (list == null) {
			loaded = false;
			showError();
			return;
		}
		// An empty list counts as loaded, so load will not fetch again, and only the empty view is
		// shown. The listener and the adapter are not updated in that case.
		loaded = true;
		if (list.size() == 0) {
			showEmpty();
			return;
		}

	 	if (loadedListener != null) {
			loadedListener.onListLoaded(this.rankType, list);
		}
		showContent();
		adapter.setData(list);
        // onTabLoaded is posted to the list's queue, so it runs after this method has bound the
        // data and returned.
        listView.post(new Runnable() {
            @Override
            public void run() {
                fragment.onTabLoaded(rankType);
            }
        });
        fragment.bindListView(listView);
		// The count is read after setData, so it reflects the new list; for example, 20 items show
		// 共有20张专辑.
		countText.setText("共有"+adapter.getCount()+"张专辑");
	 	adapter.notifyDataSetChanged();
	 	fragment.onDataLoaded();
  		updateFooterHeight();
	}

	// 列表内容不足一屏时，用底部空白填满列表高度
	private void updateFooterHeight() {
		// Nothing can be computed before the list has a positive height.
		if (listHeight <= 0) return;
        int size = adapter.getCount();
        // This is the estimated height of the rows plus the footer, title bar, tab bar and status
        // bar; the spacer gets whatever the list height exceeds it by. For example, a 2000px list
        // with 5 rows of 245px, a 180px footer, a 150px title, a 120px tab bar and a 75px status
        // bar totals 1750, so the spacer is 250px. A longer or empty list gets 0.
        int footerHeight = size * itemHeight + footHeight + titleHeight + tabBarHeight + statusBarHeight;
		if (DebugLog.isDebug)
				DebugLog.debug("jdoe", "size=" + size + ",mTabBarHeight=" + tabBarHeight + ",mItemHeight=" + itemHeight + ",mFootHeight=" + footHeight + ",mListHeight=" + listHeight);
        if (size > 0 && listHeight > footerHeight)
            footerHeight = listHeight - footerHeight;
        else
            footerHeight = 0;
        ViewUtils.setSize(footerSpacer, ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
    }

	/**
	 * Clears the count text so that an old total is not shown during a reload.
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		stateController.notifyContentShown();
		countText.setText("");
	}

	public void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		stateController.notifyContentShown();
		stateController.succeed();
		loadingView.setVisibility(View.GONE);
		countText.setText("");
	}

	/**
	 * Leaves countText alone because onAlbumsLoaded sets it right after this call.
	 */
	public void showContent() {
		emptyView.setVisibility(View.GONE);
		stateController.notifyContentShown();
		stateController.succeed();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * The load reporter handles the failure view, while the local empty and loading views are
	 * hidden directly.
	 */
	public void showError() {
		stateController.showLoadFailedLegacy();
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		countText.setText("");
	}

	/**
	 * Cancels the album request, unsubscribes, removes the layout observer and releases the state
	 * controller; each step is skipped when its object is absent.
	 */
	public void release() {
		if (pendingCall != null) {
			pendingCall.cancel();
		}
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
		if (observerRegister != null) observerRegister.destroy();
		if (stateController != null) stateController.cancel();
    }

	public void attachToList(ListView listView, LayoutInflater inflater) {
		this.listView = listView;
		// The height read here is often 0 before layout. The observer below stores each new
		// positive height and recomputes the spacer.
		listHeight = listView.getHeight();
		//如果rank的高度有变化，需要更新footer的高度
		observerRegister = new ViewTreeObserverRegister();
		observerRegister.observe(listView, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int newHeight = AlbumRankPresenter.this.listView.getHeight();
				if (newHeight > 0 && listHeight != newHeight) {
					listHeight = newHeight;
                    updateFooterHeight();
                }
			}
		});

		// The header and footers are added before setAdapter, which older Android versions
		// require. The spacer goes last, so it sits below the count footer.
		listView.addHeaderView(headerContainer);
		addFooterView(footerView);
		listView.addFooterView(footerSpacer);
		listView.setAdapter(adapter);
	}

	/**
	 * Sets the header background height to contentHeight minus the given bottom; for example, 900
	 * minus 300 gives 600px. The result is not clamped, so a bottom larger than contentHeight
	 * yields a negative value.
	 */
	public void setBackgroundHeight(int bottom) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerBackground.getLayoutParams();
        params.height = contentHeight - bottom;
        headerBackground.setLayoutParams(params);
	}

    /**
     * Besides adding the footer, this hands the list to the fragment's list delegate each time a
     * footer is added.
     */
    public void addFooterView(View footerView) {
        listView.addFooterView(footerView);
        fragment.getListDelegate().setListView(listView);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoadedListener(OnAlbumsLoadedListener listener) {
		this.loadedListener = listener;
	}
    public List<ListEntity> getItems() {
        return adapter.getDatas();

	}
	/**
	 * Uses only the first item's update_time, shortened by formatUpdateDate and followed by a
	 * localized suffix. It returns an empty string when there is no adapter, no first item or no
	 * time.
	 */
	public String getUpdateTimeText() {
		if (adapter == null)
			return "";
		ArrayList<ListEntity> items = adapter.getDatas();
		if (items != null && items.size() > 0 && items.get(0) != null) {
			String lastUpdateTimeStr = items.get(0).getUpdate_time();
			if (!TextUtils.isEmpty(lastUpdateTimeStr)) {
				return formatUpdateDate(lastUpdateTimeStr) + " " + fragment.getContext().getString(R.string.kg_ranklist_last_time_stamp);
			}
		}
		return "";
	}


	public String getTitle() {
		return "";
	}

	/**
	 * Parses a full yyyy-MM-dd HH:mm:ss timestamp and keeps only the date part. Text that fails to
	 * parse is returned unchanged.
	 */
	public static String formatUpdateDate(String origin) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = format.parse(origin);
			format = new SimpleDateFormat("yyyy-MM-dd");
			return format.format(d);
		} catch (Exception e) { }
		return origin;
	}

	/**
	 * 映射
	 * @param type 本地定义的type
	 * @return 接口需要的type
     */
	private int mapRankType(int type) {
		// Types 1 to 3 map to the same values, and any other type becomes 0.
		int realType = 0;
		switch (type) {
			case 1:
				realType = 1;
				break;
			case 2:
				realType = 2;
				break;
			case 3:
				realType = 3;
				break;
		}
		return realType;
	}
}
