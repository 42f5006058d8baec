/*
 * Shows one user's playlists from the user centre in a three-column grid, with an empty view when
 * there are none, and sends statistics for what is shown and tapped. The host supplies the list
 * type, the playlist data, an ExpandStateListener and a presenter through setters; the user id and
 * name come from the fragment arguments. Idle scroll states drive three things: loading play
 * counts for rows not yet loaded, a one-second delayed exposure report through EasyTraceTask, and
 * an idle notice to ExposureTracker2. Sort and split options come from a dialog, and the chosen
 * mode is pushed back into the adapter and the host's title bar.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.mymusic.playlist.widget.TrackPickDialog;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker2;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 个人中心歌单列表
 */
@FragmentId(value = 834398826)
public class UserCenterPlayListMoreChlidFragment extends DelegateFragment {

	private static int spanCount = 3;

	private long userId;
	private String userName;
	private KgDataRecylerView recyclerView;
	private int spacing;
	private PlaylistAdapter adapter;
    private ArrayList<Playlist> playlists;
    private int listType;
	private GuestSongListPresenter playlistListener;
	private PlayCountCache playlistLoader = new PlayCountCache(); // 专用于异步加载歌单播放次数的工具类
	/**
	 * End index of the range whose play counts have been requested; idle scrolls only load past
	 * this point, so positions below the start value of 10 are never requested here.
	 */
	private int lastLoadedPosition = 10;
	private TrackPickDialog loadingDialog;
	private ExpandStateListener callback;
    /**
     * Playlists already sent as exposures; it is a concurrent set because the delayed report runs
     * off the main thread.
     */
    private CopyOnWriteArraySet<Playlist> reportedPlaylists = new CopyOnWriteArraySet<>();
    private int itemHeight;
    private int bottomSpacing;
	private ExposureTracker2 exposureTracker;
	private Subscription scrollSubscription;
	private GridLayoutManager layoutManager;
	private View emptyView;
	private boolean visibleToUser = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bg6, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be read first: the adapter built in initRecyclerView is given
		// isOtherUser(), which compares userId.
		readArguments();
		initRecyclerView();
		// The tracker is created after initRecyclerView, so the first reportExposure there relies
		// on its 200 ms post finding the tracker set by then.
		exposureTracker = new ExposureTracker2(3);
		EasyTraceEvent event = PlaylistStatHelper.createEvent(buildTitle(), "");
		exposureTracker.setStatItem(event);
		exposureTracker.setGroupKey(getPageSource());
		exposureTracker.setSourcePath(getSourcePath());
		exposureTracker.setRecyclerView(recyclerView);
	}

	/**
	 * 初始化列表视图
	 */
	private void initRecyclerView() {
		bottomSpacing = DisplayUtils.dp2px(10.0f);
		spacing = DisplayUtils.dp2px(5.0f);
		itemHeight = (DisplayUtils.getScreenWidth() - spacing * spanCount * 2 * 3) / spanCount;
		adapter = new PlaylistAdapter(this, isOtherUser());
		adapter.setActionListener(adapterCallback);
		emptyView = findViewById(R.id.jni);
		recyclerView = (KgDataRecylerView) findViewById(R.id.jnh);
		layoutManager = new GridLayoutManager(getContext(), spanCount);
		recyclerView.setLayoutManager(layoutManager);
		// Positions 0 to 2 get no top offset; later items get a top gap of spacing, and every item
		// gets side gaps of spacing and a bottom gap of bottomSpacing.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				if (outRect == null) {
					return;
				}
				outRect.right = spacing;
				outRect.left = spacing;
				outRect.bottom = bottomSpacing;
				if (parent.getChildAdapterPosition(view) > 2) {
					outRect.top = spacing;
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Only an idle state loads play counts and schedules the report; every state is
				// still passed to the tracker below.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisIdx = ((GridLayoutManager) recyclerView.getLayoutManager())
							.findLastVisibleItemPosition();

					// Example: with lastLoadedPosition 10 and the last visible item at 15, counts
					// are requested from 10 onward; when 15 or less is visible nothing is loaded.
					if (lastLoadedPosition < lastVisIdx) {
						loadPlaylistRange(lastLoadedPosition, lastVisIdx);
					}
					if (layoutManager != null && adapter != null){
						scheduleScrollReport();
					}
				}
				if (exposureTracker != null) {
					exposureTracker.sendRecyclerScrollState(adapter, newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (exposureTracker != null) {
					int first = layoutManager.findFirstVisibleItemPosition();
					int last = layoutManager.findLastVisibleItemPosition();
					// The visible count passed is inclusive, so first 3 and last 11 give 9 items.
					exposureTracker.sendRecyclerExposure(adapter, first, last, last - first + 1);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		// Shows any playlists handed to setPlaylists before the view existed, when showPlaylists
		// returned early for lack of an adapter.
		showPlaylists(playlists);

	}

	/**
	 * 汇报列表点击
	 */
	private void reportPlaylistClick(Playlist playlist) {
		if (playlist == null){
			return;
		}
		// The id sent falls back from the global id to the cover, then to the special id as text,
		// so the report always carries some identifier.
		String globalId = playlist.getGlobalId();
		if (TextUtils.isEmpty(globalId)){
			globalId = playlist.getCover();
		}
		if (TextUtils.isEmpty(globalId)){
			globalId = playlist.getSpecialId() + "";
		}
		EasyTraceEvent event = null;
		// Only list types 0 and 1 have a click event; any other type sends no click report.
		switch (listType){
			case 0:
				event = EasyTraceEvent.USER_CENTER_CREATED_PLAYLIST_CLICK;
				break;
			case 1:
				event = EasyTraceEvent.USER_CENTER_COLLECTED_PLAYLIST_CLICK;
				break;
		}
		if (event != null){
			StatisticsReporter.report(
					new EasyTraceTask(KGCommonApplication.getContext(), event)
							.setSvar1(!isOtherUser() ? "" : "").setSvar2(playlist.getSpecialId() + "")
							.setAbsSvar3(userId + "")
							.setGlobalCollectionId(globalId).setFo(""));
		}
	}

	/**
	 * 页面停留1秒后, 通过定时器汇报可视项
	 */
	private void scheduleScrollReport(){
		// A pending report is cancelled, so only the latest idle or visibility change reports, one
		// second after it.
		if (scrollSubscription != null){
			scrollSubscription.unsubscribe();
		}
		// Observable.delay in RxJava 1 emits on the computation scheduler by default, so the body
		// runs off the main thread.
		scrollSubscription = Observable.just(1).delay(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
			@Override
			public void call(Integer integer) {
				int first = layoutManager.findFirstVisibleItemPosition();
				int last = layoutManager.findLastVisibleItemPosition();
				// Positions are clamped at 0, since the layout manager returns -1 when no item is
				// visible.
				first= Math.max(first, 0);
				last = Math.max(last, 0);
				int verticalOffset = recyclerView.computeVerticalScrollOffset();
				int scrollPage = 0;
				if (recyclerView.getMeasuredHeight() != 0){
					// The page number is offset divided by view height: an offset of 2500 px in a
					// 1000 px view gives page 2.
					scrollPage = verticalOffset/recyclerView.getMeasuredHeight();
				}
				if (first <= last){
					for (int i=first; i<=last; i++){
						if (adapter.getItemCount() > i){
							Playlist playlist = adapter.getItem(i);
							// add returns false for a playlist already in the set, so each
							// playlist is reported at most once per fragment instance.
							if (reportedPlaylists.add(playlist)){
								String fo = "";
								switch (listType){
									case 0:
										fo = "";
										break;
									case 1:
										fo = "";
										break;
									case 2:
										fo = "";
										break;
								}
								String globalId = playlist.getGlobalId();
								if (TextUtils.isEmpty(globalId)){
									globalId = playlist.getCover();
								}
								if (TextUtils.isEmpty(globalId)){
									globalId = playlist.getSpecialId() + "";
								}
								StatisticsReporter.report(
										new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.USER_CENTER_PLAYLIST_EXPOSURE)
												.setSvar1(userId == UserPrefs.getValidUserId() ? "" : "")
												.setSvar2(userId + "")
												.setAbsSvar3(globalId + "," + scrollPage + "," + i)
												.setFo(fo));
							}
						}
					}
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	public void setCallback(ExpandStateListener callback) {
	    this.callback = callback;
    }

	private void loadPlaylistRange(int start, int end) {
        if (adapter == null) {
            return;
        }
        // Ranges shorter than 30 are widened to 30: start 10 and end 15 give end 40, then capped
        // at the adapter's item count.
        if (Math.abs(end - start) < 30) {
            end += 30 - Math.abs(end - start);
            if (end >= adapter.getItemCount()) {
                end = adapter.getItemCount();
            }
        }

        // The end is recorded before loading, so a later idle scroll inside this range asks for
        // nothing.
        lastLoadedPosition = end;
		final List<Playlist> subList = adapter.getSubList(start, end);

		if (subList != null && subList.size() > 0) {
			int max = 30;
			// The range is requested in chunks of at most 30 playlists.
			List<List<Playlist>> subLists = FeeListUtils.split(subList, max);

			int subSize = subLists.size();
			for (int i = 0; i < subSize; i++) {
				playlistLoader.loadPlaylistPlayCounts(subLists.get(i), new PlayCountCache.Callback() {
					@Override
					public void onComplete() {

						if (playlistLoader != null) {
							// Each chunk's completion applies counts to the whole range and
							// refreshes the adapter, so the list updates once per finished chunk.
							playlistLoader.applyPlaylistPlayCounts(subList);
						}
						refreshAdapter();
					}
				});
			}
		}
	}

	/**
	 * 刷新歌单列表
	 */
	private void showPlaylists(ArrayList<Playlist> playlists){
		if (adapter == null){
			return;
		}
		// A null or empty list shows the empty view and hides the grid; the adapter keeps its old
		// data in that case.
		if (playlists == null || playlists.size() == 0){
			PlayerUtils.showViews(emptyView);
			PlayerUtils.hideViews(recyclerView);
		}else{
			PlayerUtils.hideViews(emptyView);
			PlayerUtils.showViews(recyclerView);
			adapter.setPlaylists(playlists);
			reportExposure(true);
		}
		if (visibleToUser){
			scheduleScrollReport();
		}

	}

	public void reportExposure(boolean delay){
		// Exposure is sent only while the host reports this list type as its current page.
		if (callback != null && callback.isCurrentPage(listType)){
			if (delay && recyclerView != null){
				// The 200 ms delay gives the grid time to lay out new data before the tracker
				// reads visible items.
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (exposureTracker != null && adapter != null){
							exposureTracker.sendRecyclerScrollState(adapter, RecyclerView.SCROLL_STATE_IDLE);
						}
					}
				}, 200);
			}else{
				if (exposureTracker != null && adapter != null){
					exposureTracker.sendRecyclerScrollState(adapter, RecyclerView.SCROLL_STATE_IDLE);
				}
			}
		}
	}

	/** A tap on the page's title: back to the top of the list. */
	public void onTitleBarClicked() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}

	public void updateCallbackState(){
		// Unless this is list type 1 with an adapter, the title bar gets sort mode 3 and no split.
		int sortMode = 3;
		boolean needSplit = false;
		if (listType == 1 &&
				adapter != null){
			sortMode = adapter.getSortMode();
			// A split is needed only when the list holds both special and normal playlists.
			needSplit = adapter.getSpecialCount() > 0 && adapter.getNormalCount() > 0;
		}
		if (callback != null){
			callback.updateTitleBarStyle(sortMode, needSplit);
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog, the pending delayed report and the tracker are all ended with the view, so
        // none outlives it.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
		if (scrollSubscription != null){
			scrollSubscription.unsubscribe();
		}
		if (exposureTracker != null){
			exposureTracker.release();
		}
    }

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	/** The page's statistics path with the list it shows, so each list keeps its own exposure group. */
	private String getPageSource() {
		// The group key is the statistics path followed by the title, such as the path plus
		// "-收藏歌单-更多" for list type 1.
		return getSourcePath() + buildTitle();
	}

	private String buildTitle(){
		String base = isOtherUser() ? "" : "";
		// Unknown list types get the same suffix as type 0.
		switch (listType){
			case 0:
				base += "-自建歌单-更多";
				break;
			case 1:
				base += "-收藏歌单-更多";
				break;
			case 2:
				base += "-多期歌单-更多";
				break;
			default:
				base += "-自建歌单-更多";
				break;
		}
		return base;
	}

    public void showListOptions(){
        // The previous dialog is passed in and the returned one kept, so onDestroyView can dismiss
        // whichever is current.
        loadingDialog = PlaylistActions.showSplitDialog(this, loadingDialog,
                adapter.getSpecialCount(), adapter.getNormalCount(),
                isOtherUser(), userId, adapter.getSortMode(),
                new PlaylistActions.TripleValueCallback() {
					@Override
					public void onSelected(int newSortMode, boolean isOther,
					                           long userId) {
						// The choice is applied only when it is for the user this fragment shows.
						if (UserCenterPlayListMoreChlidFragment.this.userId == userId) {
							int sortMode = 2;
							// Modes 1 and 2 pass through; any other value becomes 3.
							switch (newSortMode) {
								case 1:
									sortMode = 1;
									break;
								case 2:
									sortMode = 2;
									break;
								default:
									sortMode = 3;
									break;
							}
							if (adapter != null) {
								adapter.rebuildList(sortMode);
								// The title bar is refreshed after the rebuild so it reflects the
								// new sort mode and counts.
								updateCallbackState();
							}
						}
					}
                });
    }

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setPlaylists(ArrayList<Playlist> playlists) {
		this.playlists = playlists;
		// Safe to call before the view exists: the list is kept and shown once initRecyclerView
		// runs.
		showPlaylists(this.playlists);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag lets later showPlaylists calls schedule a report only while the page is
		// visible.
		visibleToUser = isVisibleToUser;
		if (isVisibleToUser){
			scheduleScrollReport();
		}
	}

	public boolean isOtherUser(){
		return userId != UserPrefs.getValidUserId();
	}

	private void readArguments(){
		// getArguments() must not be null; a missing user id reads as -1 and a missing name as an
		// empty string.
		userId = getArguments().getLong("extra_userid", -1);
		userName = getArguments().getString("extra_name", "");
	}

	private PlaylistAdapter.PlaylistActionListener adapterCallback = new PlaylistAdapter.PlaylistActionListener() {

		@Override
		public void onItemClicked(DelegateFragment fragment, Playlist playlist) {
			reportPlaylistClick(playlist);
			// The click is reported before navigation.
			PlaylistNavigator.openPlaylist(UserCenterPlayListMoreChlidFragment.this, userName, userId, playlist);
		}

		@Override
		public void onFeedbackRequested(Playlist playlist) {
			if (playlistListener != null){
				playlistListener.editPlaylist(playlist);
			}
		}

		@Override
		public void onDeleteRequested(Playlist playlist) {
			// Deletion is not done here; it is posted on the default EventBus with this page's
			// user id.
			EventBus.getDefault().post(new PlaylistUpdateEvent(playlist, userId));
		}

		@Override
		public void onAddSongRequested(Playlist playlist) {
			if (playlistListener != null){
				playlistListener.collectPlaylist(playlist);
			}
		}
	};

	public void setPlaylistListener(GuestSongListPresenter listener){
		playlistListener = listener;
	}

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
