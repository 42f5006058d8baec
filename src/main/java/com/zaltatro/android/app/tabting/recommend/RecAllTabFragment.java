/*
 * Drives the "all" tab of a recommendation feed. Its RecyclerView has a loading header at layout
 * position 0 and a footer holding a retry button, a spinner and a bottom spacer, so data index i
 * sits at layout position i + 1. Loads start in loadTabData, loadNextPage, loadMoreIfNeeded and
 * loadFeedCard, each building a PlayQueueState, and onTracksRequested applies the results using
 * state.maxSize as the load type and state.pageSize to branch. The isLoading, isEndReached,
 * hasSwitchedChannel, currentPage and maxPage fields carry paging state between these calls.
 * Scroll callbacks keep firstVisiblePos and lastVisiblePos, which drive exposure reports, partial
 * row refreshes from EventBus events and broadcasts, and new-song exposure through
 * NewSongExposeHelper and LiveChecker.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.TabtingInitEvent;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.recommend.view.RecAllHeadLoadFrameLayout;
import com.zaltatro.android.app.tabting.recommend.view.RecAllHeadLoadLinearLayout;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.adapter.PlayStateDelegate;
import com.zaltatro.android.app.tabting.adapter.PlayStateListener;
import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.follow.BasePresenter;
import com.zaltatro.android.app.tabting.follow.FollowActionHandler;
import com.zaltatro.android.app.tabting.follow.TabRecommendPresenter;
import com.zaltatro.android.app.tabting.layout.HeaderFooterSpaceDecoration;
import com.zaltatro.android.app.tabting.feed.model.AlbumStoryModel;
import com.zaltatro.android.app.tabting.feed.model.FriendRecommendModel;
import com.zaltatro.android.app.tabting.feed.model.NewSongModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.modules.actions.ModuleActions;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.feed.SongLoader;
import com.zaltatro.android.app.tabting.x.queue.listener.QueueCallback;
import com.zaltatro.android.app.tabting.x.module.event.VideoDeletedEvent;
import com.zaltatro.android.app.tabting.x.module.event.VideoRemovedEvent;
import com.zaltatro.android.app.tabting.modules.manager.ModuleManager;
import com.zaltatro.android.app.tabting.modules.manager.RecAllDataDynSortHelper;
import com.zaltatro.android.app.tabting.recommend.special.ExposureRecorder;
import com.zaltatro.android.app.tabting.x.view.LoadMoreScrollListener;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.audiobook.mainv2.expose.NavWaterFallExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.launcher.LauncherEvent;
import com.zaltatro.android.mv.dialog.singer.SingerSelectDialog;
import com.zaltatro.android.mv.event.MvCommentCountEvent;
import com.zaltatro.android.mv.event.MvFavoriteEvent;
import com.zaltatro.android.mv.event.MvRemovedEvent;
import com.zaltatro.android.mv.list.MvFavoritePresenter;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishManager;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialParams;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker2;
import com.zaltatro.android.netmusic.discovery.exposure.LiveChecker;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.presenter.MomentsPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPanel;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPanelListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.util.ZoneHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.widget.SkinTextViewBtn;
import com.zaltatro.android.reserved.StoreReserved;
import com.zaltatro.android.userCenter.event.CountEvent;
import com.zaltatro.android.userCenter.event.PagingEvent;
import com.zaltatro.android.userCenter.invite.ContactUploadedEvent;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.TabChangedEvent;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 337636512)
public class RecAllTabFragment extends BaseTabFrament implements
		View.OnClickListener, PlayStateListener, QueueCallback {
	private static final String TAG = "RecAllTabFragment";
	/**
	 * Static, so every instance shares it; set to true on each onFragmentResume and never set back
	 * to false in this class.
	 */
	public static boolean appResumed;
	/**
	 * Collects card exposures through submit, collectExposure, shouldReport and commitExposure,
	 * and is paused or cleared whenever the page loses focus or another tab is selected.
	 */
	private TingTrackUtils dataController;
	/**
	 * Built around this fragment in onViewCreated; it runs the module loads and applies the
	 * in-place updates that the EventBus handlers below forward to it.
	 */
	private ModuleActions requestPresenter;
	private RecAllHeadLoadLinearLayout headContainer;
	private RecAllHeadLoadFrameLayout footerLoadLayout;
	/**
	 * Shared with the adapter and the only entry ever added to listeners, so every dispatch method
	 * reaches it.
	 */
	private PlayStateDelegate headerItem;
	private LiveChecker liveChecker;

	/**
	 * Creates the LiveChecker on first use and then keeps it. Its update callback calls
	 * notifyEvent with "newsong", the one key notifyEvent still lets through while the list is
	 * scrolling.
	 */
	public LiveChecker getLiveExposureHelper() {
		if (liveChecker == null) {
			liveChecker = new LiveChecker("RecAllFragment");
			liveChecker
					.setSingerLiveUpdateListener(new LiveChecker.SingerLiveUpdateListener() {
						@Override
						public void onUpdate() {
							if (DebugLog.enabled) {
								DebugLog.info(TAG, "onSingerLiveDataUpdate target");
							}
							notifyEvent("newsong", null);
						}
					});
		}
		if (DebugLog.enabled) {
			DebugLog.info(TAG, "首页-全部，直播导流曝光");
		}
		return liveChecker;
	}

	/**
	 * Deduplicates the recommendation report by song hash for the life of the fragment, while the
	 * live exposure is sent again for every non-null song on every call.
	 */
	private static class NewSongExposeHelper {

		/**
		 * Hashes already counted; never cleared, so each song counts as new once per fragment
		 * instance.
		 */
		private Set<String> exposedIds = new HashSet<>();

		/**
		 * Example: songs A and B with A already in exposedIds gives newCount 1, so the background
		 * report runs, and it is handed the whole list A and B, not only B. A null song is skipped
		 * by both the live list and the report count.
		 */
		public void reportNewSongExposure(final List<KGSong> songs, LiveChecker liveChecker) {
			if (CollectionUtils.isEmpty(songs)) {
				return;
			}
			int newCount = 0;
			final ArrayList<LiveChecker.SongMusicInfo> listSongs = new ArrayList<>();
			for (KGSong song : songs) {
				//曝光数据
				if (null != song) {
					LiveChecker.SongMusicInfo listSong = new LiveChecker.SongMusicInfo(song.getMixId(),
							song.getHash(), song.getSongName(), song.getSingerInfos(), song.getSource());
					listSongs.add(listSong);
				}

				//推荐曝光上报
				if (song == null || exposedIds.contains(song.getHash())) {
					continue;
				}
				exposedIds.add(song.getHash());
				NewSongPublishManager.getInstance().markExposed(song.getMixId());
				newCount++;
			}

			//推荐曝光上报
			if (newCount > 0) {
				// The report and the DuplicateRecordDao save run on BackgroundExecutor, off the
				// caller's thread; the live exposure below runs on the caller's thread right away.
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String sourcePath = "首页/发现/推荐/瀑布流/全部/新歌";
						PersonalRecommendUtil.reportSongs(sourcePath, 4, songs);
						DuplicateRecordDao.save(songs, DuplicateRecordDao.getSourceType(sourcePath));
						if (DebugLog.enabled) {
							DebugLog.info(
									TAG + "-NewSongExposeHelper",
									"handle:\n" + describeSongs(songs)
							);
						}
					}
				});
			}

			//直播导流曝光
			if (listSongs.size() > 0) {
				liveChecker.expose(listSongs, listSongs);
			}
		}

		/**
		 * Builds one log line per song, and is only called when DebugLog is enabled.
		 */
		private static String describeSongs(List<KGSong> songs) {
			return CollectionUtils.join("\n", songs, new CollectionUtils.ElementFormatter() {
				@Override
				public Object format(Object element) {
					return describeSong((KGSong) element);
				}
			});
		}

		private static String describeSong(KGSong song) {
			if (song == null) return "null";
			return song.getHash() + " " + song.getMixId() + " " + song.getDisplayName();
		}
	}

	/**
	 * Null when the parent is another kind of fragment or there is none; callers then treat the
	 * list as not scrollable.
	 */
	private TingMainFragment getTingMainParent() {
		if (getParentFragment() instanceof TingMainFragment) {
			return (TingMainFragment) getParentFragment();
		}
		return null;
	}

	/**
	 * Estimates whether the laid-out data rows are taller than the parent's visible height,
	 * skipping the header at position 0 and the footer at the last position. Only rows that
	 * findViewByPosition returns are counted. Each adds its height plus itemSpacing twice, or once
	 * for the first row when the current channel key is "a". Example: three rows of 400 px,
	 * itemSpacing 50 and channel "b" give 1200 + 300 = 1500, which beats a visible height of 1400,
	 * so the result is true.
	 */
	private boolean canScrollInList() {
		if (recyclerView == null) return false;
		if (getTingMainParent() != null) {
			if (getTingMainParent().getVisibleHeight() <= 0) return false;
			int parentH = getTingMainParent().getVisibleHeight();
			int subViewH = 0;
			int subTopMargin = 0;
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
					recyclerView.getLayoutManager();
			if (linearLayoutManager == null) return false;
			int itemCount = linearLayoutManager.getItemCount();
			// Two items means only the header and footer, so there is no data row to measure.
			if (itemCount <= 2) return false;
			if (DebugLog.enabled) {
				DebugLog.info(TAG, "checkIsSubViewHOverParentH itemCount : "
						+ itemCount);
			}
			//不统计头部和脚部
			for (int i = 1; i < itemCount - 1; i++) {
				View item = linearLayoutManager.findViewByPosition(i);
				if (item != null) {
					subViewH += item.getHeight();
					if (i == 1 && currentChannel != null && TextUtils.equals(
							currentChannel.getKey(), "a")) {
						subTopMargin += itemSpacing;
					} else {
						subTopMargin += itemSpacing * 2;
					}
				}
			}
			if (DebugLog.enabled) {
				DebugLog.info(TAG, "checkIsSubViewHOverParentH subViewH : "
						+ (subViewH + subTopMargin) + " parentH : " + parentH);
			}
			return subViewH + subTopMargin > parentH;
		}
		return false;
	}

	/**
	 * Decides whether the row just above the last visible one, which is the last data row when the
	 * footer shows, is at least percent visible inside the list. It returns true when there is
	 * nothing to measure and false once the list fills its parent. Example: list bottom 1000, row
	 * rect 900 to 1000 and row height 200: the row reaches the list bottom, 100 px show, 50
	 * percent, so a threshold of 10 passes.
	 */
	public boolean isLastRowVisibleEnough(int percent) {
		// After the end was reached, a list that can still scroll never counts as shown to the
		// end.
		if (isEndReached) {
			if (canScrollInList()) {
				return false;
			}
		}
		if (recyclerView != null) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			int lastVisibleItem = linearLayoutManager
					.findLastCompletelyVisibleItemPosition();
			int itemCount = linearLayoutManager.getItemCount();
			// No completely visible item, or only header and footer present, counts as shown so
			// that a load can go ahead.
			if (lastVisibleItem < 0) return true;
			if (itemCount == 2) return true;
			if (canScrollInList()) {
				return false;
			}
			// findLastVisibleItemPosition minus one steps back from the footer to the row above
			// it.
			View targetView = linearLayoutManager.findViewByPosition(
					linearLayoutManager.findLastVisibleItemPosition() - 1
			);
			if (targetView == null) return false;
			Rect rvRect = new Rect();
			recyclerView.getGlobalVisibleRect(rvRect);
			Rect rowRect = new Rect();
			targetView.getGlobalVisibleRect(rowRect);
			// 相对于RecyclerView滑动到底部时，item底部在rv底部的可见占比
			int percentFirst;
			int visibleHeightFirst;

			if (DebugLog.enabled) {
				DebugLog.debug(TAG, "rowRect.bottom: " + rowRect.bottom
						+ " rowRect.top: " + rowRect.top);
				DebugLog.debug(TAG, "rvRect.bottom: " + rvRect.bottom
						+ " rvRect.top: " + rvRect.top);
				DebugLog.debug(TAG, "targetView.getHeight(): "
						+ targetView.getHeight());
			}
			if (targetView.getHeight() == 0) return true;

			// A row reaching the list bottom counts the part above that bottom; otherwise the part
			// below the list top counts, which covers a row cut off at the top.
			if (rowRect.bottom >= rvRect.bottom) {
				visibleHeightFirst = Math.max(rvRect.bottom - rowRect.top, 0);
				percentFirst = visibleHeightFirst * 100 / targetView.getHeight();
				if (DebugLog.enabled) {
					DebugLog.debug(TAG, "visibleHeightFirst1: "
							+ visibleHeightFirst + " percentFirst1: "
							+ percentFirst);
				}
			} else {
				visibleHeightFirst = rowRect.bottom - rvRect.top;
				percentFirst = visibleHeightFirst * 100 / targetView.getHeight();
				if (DebugLog.enabled) {
					DebugLog.debug(TAG, "visibleHeightFirst2: "
							+ visibleHeightFirst + " percentFirst2: "
							+ percentFirst);
				}
			}
			// Capped at 100, and a negative share returns true instead of being compared with
			// percent.
			percentFirst = percentFirst <= 100 ? percentFirst : 100;
			if (percentFirst < 0) {
				return true;
			} else {
				return percentFirst >= percent;
			}

		} else {
			return true;
		}
	}

	/**
	 * EventBus handlers run on the main thread. Registration happens in onActivityCreated, which
	 * runs after onViewCreated, so requestPresenter is already built when they arrive.
	 */
	public void onEventMainThread(CommentInfo commentInfo) {
		if (commentInfo != null) {
			requestPresenter.updateComment(commentInfo);
		}
	}

	/**
	 * Clears the exposure group on every container event. Type 99 also sends scroll state 0, the
	 * idle value onScrollStateChanged uses, and the event then goes to the listeners.
	 */
	public void onEventMainThread(MainContainerEvent event) {
		if (exposureHelper != null) {
			exposureHelper.clearGroup();
			if (event.getEventType() == 99) {
				exposureHelper.sendRecyclerScrollState(adapter, 0);
			}
		}
		dispatchMainEvent(event);
	}

	public void onEventMainThread(TabChangedEvent event) {
		if (exposureHelper != null) {
			exposureHelper.clearGroup();
		}
	}

	/**
	 * Forwards the new comment count for the given mv id, narrowing the long count to int.
	 */
	public void onEventMainThread(MvCommentCountEvent event) {
		if (event != null) {
			requestPresenter.updateVideoProgress(event.mvId, (int) event.count);
		}
	}

	public void onEventMainThread(MvFavoriteEvent event) {
		if (event != null) {
			requestPresenter.updateVideoStatus(event.mvId, event.isFavorite(), event.getTimestamp());
		}
	}

	public void onEventMainThread(CommentPostedEvent event) {
		if (event != null && event.comment != null) {
			requestPresenter.updatePlayerComment(event);
		}
	}

	public void onEventMainThread(SpecialParams event) {
		if (event == null) return;
		requestPresenter.updateSpecialRecord(event);
	}

	public void onEventMainThread(VideoRemovedEvent event) {
		if (event == null) return;
		requestPresenter.removeVideo(event.mvId);
	}

	public void onEventMainThread(VideoDeletedEvent event) {
		if (event == null) return;
		requestPresenter.removeVideo(event.mvId);
	}

	/**
	 * Any network change refreshes the visible rows of the module matched by "newsong", even
	 * during a scroll.
	 */
	public void onEventMainThread(NetworkStateEvent event) {
		notifyEvent("newsong", null);
	}

	/**
	 * A store reservation removes the "hwstore" card row through removeItemByType.
	 */
	public void onEventMainThread(StoreReserved event) {
		removeItemByType("hwstore", null);
	}

	/**
	 * The presenter is told only when the adapter actually removed a row with that id.
	 */
	public void onEventMainThread(MvRemovedEvent event) {
		if (event != null && adapter.removeByFanxingId(event.mvId)) {
			requestPresenter.removeVideo(event.mvId);
		}
	}

	/**
	 * A zero count removes the state-M row; onTracksLoaded posts such an event when it gets no
	 * friend items.
	 */
	public void onEventMainThread(CountEvent event) {
		if (event != null && event.count == 0) {
			if (adapter != null) {
				adapter.removeStateM();
			}
		}
	}

	/**
	 * Paging and contact upload both reload the friend module with the adapter's current state,
	 * and both need the presenter and the adapter.
	 */
	public void onEventMainThread(PagingEvent event) {
		if (event != null && requestPresenter != null && adapter != null) {
			requestPresenter.playFriendSing(2, 0, adapter.getCurrentState());
		}
	}

	public void onEventMainThread(ContactUploadedEvent event) {
		if (event != null && requestPresenter != null && adapter != null) {
			requestPresenter.playFriendSing(2, 0, adapter.getCurrentState());
		}
	}

	/**
	 * Footer retry texts chosen in onTracksRequested: retryHint when the result list is null,
	 * noNewContentHint when it is empty.
	 */
	public static final String retryHint = "加载失败，请点击重试";
	public static final String noNewContentHint = "暂时没有新内容了";
	/**
	 * Once true, next-page loads leave the looping request path for the single-row path; nothing
	 * in this class sets it back to false.
	 */
	private boolean hasSwitchedChannel;
	private SkinTextViewBtn retryButton;
	private XCommonLoadingLayout footerLoadingLayout;
	private XCommonLoadingLayout headerLoadingLayout;
	private EmptyViewHelper emptyTextHelper;
	private View headerView;
	private LinearLayout footerLayout;
	private FrameLayout footerFrame;
	/**
	 * Spacer below the footer frame. Its tag holds a Boolean saying whether bottomSpaceHeight is
	 * currently added for playback; it is set in updateBottomSpace and read by the MusicFeeEvent
	 * handler.
	 */
	private View bottomSpaceView;
	/**
	 * Set to 0 in initRecyclerView and used as the starting height of the spacer.
	 */
	private int bottomSpaceBase;
	/**
	 * A resource fraction of the screen height, computed in initRecyclerView.
	 */
	private int bottomSpaceHeight;
	/**
	 * Static; reflects only the latest feed-card result.
	 */
	public static boolean hasSongs;
	/**
	 * Each load task is cancelled before a new one replaces it and is nulled after succeed or
	 * fail, so each slot has at most one live task.
	 */
	private LoadInfo headerLoadTask;
	private LoadInfo footerLoadTask;
	private TextView emptyTextView;
	private MomentsContract.Presenter momentsPresenter;
	private MomentsPlayerView momentsView;
	private MomentsPanel momentsPanel;
	private FollowActionHandler followActionHandler;

	private NewSongExposeHelper newSongHelper = new NewSongExposeHelper();
	private List<PlayStateListener> listeners = new ArrayList<>();
	private VideoModel currentVideo;
	private QueueItem currentChannel;
	private PlayQueueState channelRequest;
	/**
	 * Page counter: a reload with autoPlay sets it to 1, and each type-2 autoPlay result adds one.
	 * New rows take it as their display mode, and onQueueRefreshed drops results for any other
	 * page.
	 */
	private int currentPage = 0;
	/**
	 * Copied from currentPage when a result is marked shuffle; at 20 or more, loadNextPage only
	 * loads the feed card.
	 */
	private int maxPage = 0;
	private TabRecommendPresenter feedCardController;
	/**
	 * Keeps the loaders from overlapping. It is cleared in onTracksRequested, showEmptyState and
	 * the feed-card error path.
	 */
	private boolean isLoading;
	/**
	 * Set once the bottom was reached or a final page came back; nothing in this class sets it
	 * back to false.
	 */
	private boolean isEndReached;
	/**
	 * Blocks loadMoreIfNeeded and checkAutoRefresh while the empty view is up; the next non-empty
	 * result clears it.
	 */
	private boolean isEmptyShown;
	/**
	 * isResumed follows onResume and onPause, and isFragmentResumed follows onFragmentResume and
	 * onFragmentPause; auto refresh and card exposure need both.
	 */
	private boolean isResumed;
	private boolean isFragmentResumed;
	private int touchSlop;
	private int itemSpacing;
	private KGCommRecyclerView recyclerView;
	private int verticalMargin;
	private TabtingListAdapter adapter;
	private boolean hasPostedInit = false;
	private RecycleViewExposeDelegate cardLoader;
	private ExposureTracker2 exposureHelper;
	/**
	 * Data positions, meaning layout position minus one for the header. Both stay -1 until the
	 * first onScrolled, and notifyEvent, removeItemByType and reportVisibleSongs treat that pair
	 * as "no scroll yet".
	 */
	private int firstVisiblePos = -1;
	private int lastVisiblePos = -1;
	/**
	 * 当前滑动状态
	 */
	private int scrollState = 0;

	/**
	 * Becoming visible calls canStay(true), which pauses the moments video; becoming hidden does
	 * nothing here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			canStay(true);
		}
	}

	/**
	 * Sets the base class's tab index from key "a", which paging and exposure checks compare with
	 * tabPosition.
	 */
	public RecAllTabFragment() {
		super.logTag = TAG;
		super.tabIndex = TabConfig.indexOfKey("a");
		super.stayTrace = EasyTraceEvent.REC_ALL_STAY;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ap5, container, false);
	}

	/**
	 * The presenters and headerItem must exist before initRecyclerView hands headerItem to the
	 * adapter. The exposure tracker and card collector come after it because the collector
	 * attaches to recyclerView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requestPresenter = new ModuleActions(this);
		dataController = new TingTrackUtils(this);
		headerItem = new PlayStateDelegate();
		initRecyclerView();
		EasyTraceEvent stayTrace = new EasyTraceEvent(12086,
				"发现-推荐-全部", "曝光", "歌单");
		exposureHelper = new ExposureTracker2(1);
		exposureHelper.setStatItem(stayTrace);
		exposureHelper.setGroupKey(getPageTag());
		exposureHelper.setSourcePath(getSourcePath());
		exposureHelper.setEnabled(true);
		listeners.add(headerItem);
		cardLoader = new RecycleViewExposeDelegate();
		NavWaterFallExposeCollector collector = new NavWaterFallExposeCollector(
				getSourcePath());
		cardLoader.attachCollector(collector, recyclerView);
	}

	/**
	 * Registers for EventBus and starts the first load with type 5; onDestroyView unregisters.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
		startExpose();
	}

	/**
	 * Checks for a stale-cache reload before notifying listeners and reporting card exposure.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		autoRefreshIfNeeded();
		dispatchResume();
		reportCardExposure(false);
	}

	/**
	 * Cancels any pending header task first; a new one, reporting to headContainer, is built only
	 * once that container exists.
	 */
	private void startHeaderLoading(int reqType) {
		if (headerLoadTask != null)
			headerLoadTask.cancel();
		if (headContainer != null)
			headerLoadTask = LoadReporter.newBuilder().setCallback(headContainer).setPreferPageId(PageIdHelper.getPageId(this)).setLoadType(reqType).build();
	}

	private void startFooterLoading(int reqType) {
		if (footerLoadTask != null)
			footerLoadTask.cancel();
		if (footerLoadLayout != null)
			footerLoadTask = LoadReporter.newBuilder().setCallback(footerLoadLayout).setPreferPageId(PageIdHelper.getPageId(this)).setLoadType(reqType).build();
	}

	/**
	 * Shows the header placeholder while the list is empty, then loads with type 5, the same pair
	 * onRetry uses.
	 */
	private void startExpose() {
		initHeaderLoadingPlaceholder();
		loadTabData(5);
	}

	private void setLoading(boolean loading) {
		isLoading = loading;
	}

	/**
	 * Built lazily on the first video-cover click. The panel is attached to the view of the
	 * fragment three levels up, so that nesting must exist. Its show and hide callbacks toggle the
	 * playing bar both through the delegate and through an EventBus PlayerBarEvent.
	 */
	private void initMoments() {
		momentsPanel = new MomentsPanel(this, ZoneHelper.getPanelWidth(getActivity()), ZoneHelper.getPanelHeight(getActivity()));
		momentsPanel.setListener(new MomentsPanelListener.Callback() {
			@Override
			public void onPanelShown() {
				getDelegate().setPlayingBarShown(true);
				EventBus.getDefault().post(new PlayerBarEvent(true));
			}

			@Override
			public void onPanelHidden() {
				getDelegate().setPlayingBarShown(false);
				EventBus.getDefault().post(new PlayerBarEvent(false));
			}

			@Override
			public void onPanelClosed() {
				trackMomentsAction();
			}

			@Override
			public void onPanelDismissed() {
				trackMomentsAction();
			}

			@Override
			public void onPanelScrolled(int i, int i1) {

			}
		});
		momentsView = momentsPanel;
		Fragment parentFragment = getParentFragment().getParentFragment().getParentFragment();
		momentsView.attach((ViewGroup) parentFragment.getView(), recyclerView);
		momentsPresenter = new MomentsPresenter(new MomentsVideoHost(this, getSourcePath() + "/视频"), momentsPanel);
		momentsPresenter.setPageType(13);
	}

	/**
	 * Example: title "T", display mode 4, source id 7 and loader sort order 2 give svar1
	 * "T:4:7:3"; without a loader the order is 1. ivar1 is set only when the presenter has a
	 * current video.
	 */
	private void trackMomentsAction() {
		EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MOMENTS_VIDEO_CLOSE);
		task.setFt("全部");
		if (currentVideo != null) {
			int mode = currentVideo.getDisplayMode();
			int sourceId = BasePresenter.getSourceId(currentVideo);
			int order = currentVideo.getLoader() != null ? 1 + currentVideo.getLoader().getSortOrder() : 1;
			task.setSvar1(currentVideo.getTitle() + ":" + mode + ":" + sourceId + ":" + order);
			if (momentsPresenter != null && momentsPresenter.getCurrentVideo() != null) {
				task.setIvar1(String.valueOf(momentsPresenter.getCurrentVideo().mvId));
			}
		}
		StatisticsReporter.report(task);
	}

	/**
	 * Sizes come first because createItemDecoration and initFooter read itemSpacing and
	 * verticalMargin. The list starts hidden until showContentView, and scrolling is off when the
	 * tab list is empty. The scroll listener feeds visible positions, exposure, image-request
	 * pausing and load-more.
	 */
	private void initRecyclerView() {
		itemSpacing = DisplayUtil.dipToPx(getContext(), 17.5f);
		verticalMargin = DisplayUtils.dipToPx(getContext(), 30.0f);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		bottomSpaceBase = 0;
		int[] size = DisplayUtils.getScreenSize(KGApplication.getContext());
		bottomSpaceHeight = (int) (PlayerUtils.getFractionValue(getResources(), R.fraction.b) * size[1]);
		recyclerView = (KGCommRecyclerView) $(R.id.gqi);
		//隐藏列表
		recyclerView.setVisibility(View.GONE);
		ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(getContext());
		layoutManager.setScrollDisabled(TabConfig.isTabListEmpty());
		if (getParentFragment() instanceof TingMainFragment) {
			layoutManager.setKtvScrollableLayout(((TingMainFragment) getParentFragment()).scrollableLayout);
		}
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setHorizontalFadingEdgeEnabled(true);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		recyclerView.addItemDecoration(createItemDecoration());
		adapter = new TabtingListAdapter(this);
		followActionHandler = new FollowActionHandler(this, adapter);
		adapter.setMvAdapter(new MvFavoritePresenter(followActionHandler));
		adapter.setPlayStateDelegate(headerItem);
		adapter.setClickListener(this);
		adapter.onAttachedToRecyclerView(recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnScrollListener(new LoadMoreScrollListener(true) {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				// Every scroll notifies the listeners, then updates the data-position window and
				// sends it to the exposure tracker. Example: layout positions 0 to 4 visible give
				// firstVisiblePos -1, lastVisiblePos 3 and a range of 5.
				super.onScrolled(rv, dx, dy);
				if (momentsView != null) {
					momentsView.onScrollChanged(0);
				}
				dispatchPageReset();
				LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
				if (layoutManager == null) return;
				// 列表第0项是头部，数据位置需减一
				firstVisiblePos = layoutManager.findFirstVisibleItemPosition() - 1;
				lastVisiblePos = layoutManager.findLastVisibleItemPosition() - 1;
				int visibleRange = lastVisiblePos - firstVisiblePos + 1;
				int itemCount = layoutManager.getItemCount();
				exposureHelper.sendRecyclerExposure(adapter, firstVisiblePos, visibleRange, itemCount);
			}

			@Override
			public void onScrollStateChanged(RecyclerView rv, int newState) {
				super.onScrollStateChanged(rv, newState);
				scrollState = newState;
				// Glide requests pause during any non-idle state and resume once the list is idle.
				if (newState != 0) {
					Glide.with(RecAllTabFragment.this).pauseRequests();
				} else {
					Glide.with(RecAllTabFragment.this).resumeRequests();
				}
				dispatchScrollState(newState != 0);
				if (tabChangeListener != null) {
					tabChangeListener.setScrolling(newState != 0);
				}
				exposureHelper.sendRecyclerScrollState(adapter, newState);
				// reportVisibleSongs returns early unless scrollState is 0, so only the idle
				// transition reports songs.
				reportVisibleSongs();
			}

			@Override
			public void onLoadMore() {
				loadNextPage();
			}

			@Override
			public void onVisibleRangeChanged(int first, int last) {
				// fromScroll true makes reportExposure also run card exposure.
				reportExposure(first, last, true);
			}

			//滑动到底部后，点击重试
			@Override
			public void onReachBottom() {
				// The retry button also works as a trigger: reaching the bottom while it shows
				// starts the next page.
				super.onReachBottom();
				if (retryButton != null && retryButton.getVisibility() == View.VISIBLE) {
					loadNextPage();
				}
			}

		});
		initHeaderLoading();
		initFooter();
		initEmptyView();
		registerReceiver();
	}

	/**
	 * Takes data positions; each row's view is at position i + 1. Rows without a loader are
	 * skipped. Rows whose window top passes isInWindowPosition join one batch submitted at the
	 * end, and state-F and state-L rows also report new-song or live exposure. Album story rows
	 * report their first two article ids that ExposureRecorder has not recorded, visible or not;
	 * an index past the end of the album list throws, and that index is logged and skipped.
	 */
	private void reportExposure(int firstVisiblePos, int lastVisiblePos, boolean fromScroll) {
		if (firstVisiblePos < 0) {
			return;
		}
		ArrayList<TingTrackUtils.ExposeItem> list = new ArrayList<>();
		for (int i = firstVisiblePos; i < lastVisiblePos + 1; i++) {
			TabModel item = adapter.getItem(i);
			if (item == null) continue;
			QueueItem xChannelBean = item.getLoader();
			if (xChannelBean == null)
				continue;
			int viewType = adapter.getItemType(i);
			int page = item.getDisplayMode();
			TabModel xRecBean = adapter.getItem(i);
			View targetView = recyclerView.getLayoutManager().findViewByPosition(i + 1);
			// location stays {0, 0} when the view is not laid out, and isInWindowPosition rejects
			// y 0.
			int[] location = new int[2];
			if (targetView != null)
				targetView.getLocationInWindow(location);
			if (isInWindowPosition(location[1])) {
				DebugLog.debug("wwhRecAll", "viewType :" + viewType + " *** page :" +
						page + " ** xRecBean :" + (xRecBean != null ? (xRecBean.getClass().getName() +
						" **** type :" + xChannelBean.getKey()) : " is empty") +
						" ** firstVP:" + firstVisiblePos + " *** lastVP :" + lastVisiblePos);
				list.add(new TingTrackUtils.ExposeItem(page, xChannelBean.getSortOrder() + 1, i, xRecBean));
				//曝光日志上报
				if (TabtingListAdapter.isStateF(item)) {
					dataController.reportNewSongExpose(xChannelBean.getCount(), page, item);
				}
				if (TabtingListAdapter.isStateL(item)) {
					dataController.reportLiveExpose(xChannelBean.getCount(), page);
				}
			} else {
				DebugLog.debug("wwhRecAll", "view盖在bar条底部，不上报。viewType :" + viewType + " *** page :" +
						page + " ** xRecBean :" + (xRecBean != null ? (xRecBean.getClass().getName() +
						" **** type :" + xChannelBean.getKey()) : " is empty") +
						" ** firstVP:" + firstVisiblePos + " *** lastVP :" + lastVisiblePos);
			}
			if (item instanceof AlbumStoryModel) {
				List<AlbumContentEntity> albumContentEntityList = ((AlbumStoryModel) item).albums;
				for (int j = 0; j < 2; j++) {
					try {
						String articleId = albumContentEntityList.get(j).getArticleId();
						if (!ExposureRecorder.getInstance().hasRecorded(articleId)) {
							StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ALBUM_STORY_EXPOSE).setSvar1(articleId).setFo("航母首页"));
						}
					} catch (Exception e) {
						DebugLog.error(e);
					}
				}
			}
		}

		dataController.submit(list);
		if (fromScroll) {
			reportCardExposure(false);
		}
		// A dynamic-sort scan is scheduled only when at least one row was exposed.
		if (list.size() > 0) {
			RecAllDataDynSortHelper.getInstance().scheduleScan();
		}
	}

	private void initEmptyView() {
		emptyTextView = (TextView) $(R.id.hvc);
		emptyTextHelper = new EmptyViewHelper(emptyTextView);
	}

	private RecyclerView.ItemDecoration createItemDecoration() {
		// itemSpacing goes above and below the first and last data rows; the header and footer get
		// none.
		HeaderFooterSpaceDecoration decoration = new HeaderFooterSpaceDecoration(0, 0, itemSpacing, itemSpacing);

		decoration.setHasHeader(true)
				.setHasFooter(true)
				.setHeaderTop(0)
				.setHeaderBottom(0)
				.setFooterTop(0)
				.setFooterBottom(0)
				.setFirstItemTop(itemSpacing)
				.setFirstItemBottom(itemSpacing)
				.setLastItemTop(itemSpacing)
				.setLastItemBottom(itemSpacing);
		return decoration;
	}

	/**
	 * Branches on the clicked view id, and each branch reads a FanxingRoomItem from the view tag.
	 * The cover id plays the video in the moments panel, and the follow id needs a logged-in user.
	 * The singer ids open a user center or a singer page, and ids jzx and chn pause or resume
	 * playback.
	 */
	public void handleClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.jzr) {
			if (momentsView == null) {
				initMoments();
			}
			if (view.getTag() instanceof FanxingRoomItem) {
				FanxingRoomItem track = (FanxingRoomItem) view.getTag();
				// currentVideo is what trackMomentsAction reports when the panel closes or is
				// dismissed.
				currentVideo = track.getVideoModel();
				// A VideoBean carried by the item wins; otherwise one is built from the item.
				VideoBean videoBean = track.getVideoBean() != null ? track.getVideoBean() : CardNavigator.buildVideoBean(track);
				momentsView.play(videoBean, (ViewGroup) view.getParent());
				followActionHandler.setPagePath(track.buildPagePath("/首页/全部/视频"));
				track.getVideoModel().clickId = videoBean.mvId;
				if (track.isUserRoom) {
					followActionHandler.refreshLiveStatus(track);
				} else {
					followActionHandler.refreshBillStatus(track);
				}
				TingTrackUtils.trackClick(track.getVideoModel(), "全部", "点击视频封面播放");
			}
		} else if (viewId != R.id.jzx && viewId != R.id.chn) {
			if (viewId == R.id.i7a) {
				if (!(view.getTag() instanceof FanxingRoomItem)) {
					return;
				}
				FanxingRoomItem fanxing = (FanxingRoomItem) view.getTag();
				fanxing.getVideoModel().clickId = fanxing.getId();
				TingTrackUtils.trackClick(fanxing.getVideoModel(), "全部", "点击关注");
				// Without a valid user the click only opens login, after the click itself was
				// tracked.
				if (!UserPrefs.hasValidUser()) {
					KGSystemUtil.startLoginFragment(context, false, "关注");
					return;
				}
				long targetUserId;
				// A user room follows the room's user. Otherwise the bill detail is loaded and the
				// first singer's id is reported as the target.
				if (fanxing.isUserRoom) {
					followActionHandler.followOrUnfollow(fanxing, false);
					targetUserId = fanxing.getUserId();
				} else {
					followActionHandler.loadBillDetail(fanxing);
					targetUserId = fanxing.getSingers().get(0).getId();
				}
				EasyTraceTask task1 = new EasyTraceTask(context, EasyTraceKeys.VIDEO_FOLLOW_CLICK);
				task1.setIvar1(String.valueOf(fanxing.getId()));
				task1.setIvarr2(String.valueOf(targetUserId));
				task1.setAbsSvar3(String.valueOf(fanxing.getExtraId()));
				task1.setFo("/首页/全部/视频");
				StatisticsReporter.report(task1);
				VideoFullPlayMatcher.saveRecord(7, (int) fanxing.getId(), fanxing.getSourceKey(), getSourcePath());
			} else if (viewId == R.id.i7c || viewId == R.id.i7b) {
				FanxingRoomItem item1 = (FanxingRoomItem) view.getTag();
				item1.getVideoModel().clickId = item1.getId();
				TingTrackUtils.trackClick(item1.getVideoModel(), "全部", "点击进入歌手页");
				// A user room opens the user center only for a positive user id and only when both
				// network checks pass. Several singers open a picker, a single singer opens its
				// detail page, and no singers do nothing.
				if (item1.isUserRoom) {
					if (item1.getUserId() > 0L) {
						if (!DisplayUtils.isNetworkAvailable(getContext())) {
							ToastUtils.show(getContext(), R.string.c2a);
							return;
						}
						if (!EnvManager.isOnline()) {
							DisplayUtils.showNetworkError(getContext());
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putLong("guest_user_id", item1.getUserId());
						bundle.putInt("source", 0);
						bundle.putInt("extra_ucenter_jump_tab", 2);
						bundle.putString("user_info_source_page", getSourcePath());
						bundle.putBoolean("flag_new_instance", true);
						startFragment(NewestUserCenterMainFragment.class, bundle);
					}
				} else if (item1.getSingers() != null && item1.getSingers().size() > 1) {
					new SingerSelectDialog(this, item1.getSingers()).show();
				} else if (item1.getSingers() != null && item1.getSingers().size() == 1) {
					MvUserEntity singer = item1.getSingers().get(0);
					Bundle bundle = new Bundle();
					bundle.putString("title_key", singer.getName());
					bundle.putInt("title_type_key", 2);
					SingerInfo singerInfo = new SingerInfo();
					singerInfo.singerName = singer.getName();
					singerInfo.singerId = singer.getId();
					bundle.putParcelable("singer_info", singerInfo);
					bundle.putLong("singer_id", singer.getId());
					bundle.putBoolean("singer_show_mv_tab", true);
					startFragment(SingerDetailFragment.class, bundle);
				}
			}
		} else if (momentsView != null && view.getTag() instanceof FanxingRoomItem) {
			FanxingRoomItem item = (FanxingRoomItem) view.getTag();
			VideoBean videoBean2 = item.getVideoBean() != null ? item.getVideoBean() : CardNavigator.buildVideoBean(item);
			if (momentsPresenter != null && momentsPresenter.getCurrentVideo() != null
					&& momentsPresenter.getCurrentVideo().mvId != videoBean2.mvId) {
				canStay(true);
			} else {
				canStay(false);
			}
		}
	}

	/**
	 * true pauses and false resumes the moments video; nothing happens before initMoments ran.
	 */
	private void canStay(boolean flag) {
		if (momentsView == null) return;
		if (flag) {
			momentsView.pausePlay();
		} else {
			momentsView.resumePlay();
		}
	}

	@Override
	public void onPageShow() {
		super.onPageShow();
		if (momentsView != null) {
			momentsView.resumePlay();
		}
		getLiveExposureHelper().onResume();
	}

	/**
	 * Besides pausing the video, pauses exposure collection and live tracking.
	 */
	@Override
	public void onPageHide() {
		super.onPageHide();
		if (momentsView != null) {
			momentsView.pausePlay();
		}
		if (dataController != null) {
			dataController.pause();
		}
		getLiveExposureHelper().onPause();
	}

	/**
	 * The header container is layout position 0 and starts GONE; setHeaderVisibility shows it with
	 * its spinner while a first load or a type-7 or type-8 reload runs.
	 */
	private void initHeaderLoading() {
		headContainer = new RecAllHeadLoadLinearLayout(getContext());
		headContainer.setOrientation(LinearLayout.VERTICAL);
		headContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerView = LayoutInflater.from(getContext())
				.inflate(R.layout.aj4, null);
		headerLoadingLayout = (XCommonLoadingLayout) headerView.findViewById(R.id.fbx);
		if (headerLoadingLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams headerLp = (FrameLayout.LayoutParams) headerLoadingLayout.getLayoutParams();
			headerLp.setMargins(0, 0, 0, 0);
			headerLoadingLayout.setLayoutParams(headerLp);
		}
		headContainer.addView(headerView);
		recyclerView.addHeaderView(headContainer);
		setHeaderVisibility(View.GONE);
	}

	/**
	 * The footer stacks the frame, with the retry button over the loading layout, above the bottom
	 * spacer. With 17.5 dp spacing and a 30 dp margin, the frame gets about 12.5 dp above it and
	 * 30 dp below it.
	 */
	private void initFooter() {
		footerLayout = new LinearLayout(getContext());
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		//FrameLayout用于放置底部重试和加载view
		footerFrame = new FrameLayout(getContext());
		FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		footerFrame.setLayoutParams(frameLp);
		footerLoadLayout = (RecAllHeadLoadFrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.aj3, null);
		footerLoadingLayout = (XCommonLoadingLayout) footerLoadLayout.findViewById(R.id.fbx);
		bottomSpaceView = new Space(getContext());
		bottomSpaceView.setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		spaceParams.setMargins(0, verticalMargin - itemSpacing, 0, verticalMargin);
		retryButton = createRetryButton();
		retryButton.setVisibility(View.GONE);
		// Click-tracking failures are ignored so the retry always runs.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable t) {
				}
				retry(v);
			}

			public void retry(View view) {
				loadNextPage();
			}

		});
		footerFrame.addView(retryButton);
		footerFrame.addView(footerLoadLayout);
		footerLayout.addView(footerFrame, spaceParams);
		footerLayout.addView(bottomSpaceView);
		recyclerView.addFooterView(footerLayout);
		setFooterState(false, false, false);
	}

	private SkinTextViewBtn createRetryButton() {
		SkinTextViewBtn retryButton = new SkinTextViewBtn(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		retryButton.setLayoutParams(params);
		retryButton.setGravity(Gravity.CENTER);
		retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		retryButton.setSingleLine();
		retryButton.setMinHeight(DisplayUtils.dipToPx(35.0f));
		retryButton.setCanAlpha(true);
		retryButton.setGravity(Gravity.CENTER);
		return retryButton;
	}

	/**
	 * Empty text, or text equal to the current one, leaves the button unchanged.
	 */
	private void setRetryText(String text) {
		if (!TextUtils.isEmpty(text) && retryButton != null && !TextUtils.equals(text, retryButton.getText())) {
			retryButton.setText(text);
		}
	}

	/**
	 * Does nothing until footerFrame exists; after that the spinner and the retry button are set
	 * apart from the frame's own visibility.
	 */
	private void setFooterState(boolean footerVisible, boolean loadingVisible, boolean retryVisible) {
		if (footerFrame == null) return;
		footerFrame.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
		setFooterLoadingVisible(loadingVisible);
		retryButton.setVisibility(retryVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * INVISIBLE keeps the loading layout's space in the frame, which GONE would give up.
	 */
	private void setFooterLoadingVisible(boolean visible) {
		if (visible) {
			footerLoadingLayout.setVisibility(View.VISIBLE);
			footerLoadingLayout.startLoading();
		} else {
			footerLoadingLayout.setVisibility(View.INVISIBLE);
			footerLoadingLayout.stopLoading();
		}
	}

	/**
	 * Whether a row whose top is at y (window coordinates) is on screen: 0 (no row laid out) and
	 * tops below the window's bottom are not.
	 */
	private boolean isInWindowPosition(int y) {
		return y > 0 && y < DisplayUtils.getScreenHeight(getContext());
	}

	/**
	 * Before a first or retried load: while the list holds no data yet, the header's loading row
	 * shows in its place.
	 */
	private void initHeaderLoadingPlaceholder() {
		if (adapter == null || adapter.getDataCount() == 0) {
			setHeaderVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only on an actual change, so repeated calls don't restart the spinner.
	 */
	private void setHeaderVisibility(int visibility) {
		if (headContainer != null && headContainer.getVisibility() != visibility) {
			headContainer.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				headerLoadingLayout.showLoading();
			} else {
				headerLoadingLayout.stopLoading();
			}
		}
	}

	/**
	 * Phone mode ignores configuration changes; on tablets the panel adapts, and a switch to
	 * portrait rebinds all rows.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!DisplayUtils.isTabletMode()) {
			return;
		}
		if (momentsPanel != null) {
			momentsPanel.onConfigurationChanged(newConfig);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs at most one feed-card load, and none once it has data, until resetLoadingFlags clears
	 * both flags. Results go to onTracksRequested with maxSize 2 and pageSize 5, with an empty
	 * list standing for no items.
	 */
	private void loadFeedCard(boolean loadMoreIfNotFull) {
		if (feedCardController != null && (feedCardController.getHasData()
				|| feedCardController.getLoading())) {
			return;
		}
		if (feedCardController == null) {
			feedCardController = new TabRecommendPresenter(this, true);
		}
		// The footer task always starts, but the spinner only shows when loadMoreIfNotFull is
		// true.
		startFooterLoading(20);
		if (loadMoreIfNotFull) {
			setFooterState(true, true, false);
		}
		feedCardController.start(new BasePresenter.Callback() {
			@Override
			public void onSuccess(TabModel... items) {
				setFooterState(false, false, false);
				PlayQueueState state = new PlayQueueState().setMaxSize(2).setPageSize(5);
				// Only a non-null first item counts as data; anything else fails the footer task
				// and is passed on as an empty list.
				if (items != null && items.length > 0 && items[0] != null) {
					if (footerLoadTask != null) {
						footerLoadTask.succeed();
						footerLoadTask = null;
					}
					hasSongs = true;
					onTracksRequested(Arrays.asList(items), state);
				} else {
					if (footerLoadTask != null) {
						footerLoadTask.fail();
						footerLoadTask = null;
					}
					hasSongs = false;
					onTracksRequested(new ArrayList<TabModel>(), state);
				}
			}

			@Override
			public void onError(Object value) {
				if (footerLoadTask != null) {
					footerLoadTask.fail();
					footerLoadTask = null;
				}
				hasSongs = false;
				setFooterState(false, false, false);
				setLoading(false);
				// An error with no rows at all switches to the empty state.
				if (adapter.getDataCount() <= 0) {
					showEmptyState();
				}
			}
		}, true);
	}

	/**
	 * Reloads with type 7 only when every check passes: tabs are configured, module "h" is not
	 * alone, key "a" is loaded and the cache has expired. Nothing may be loading, this tab must be
	 * selected with both resume flags set, the network must be up, and not every row may be in
	 * state H. It jumps to the top and shows the header first, which lets onTracksRequested show
	 * its tip.
	 */
	public void autoRefreshIfNeeded() {
		if (TabConfig.isTabListEmpty()) return;
		if (TabConfig.ModuleConfig.isOnlyEnabled("h")) return;
		if (!TabConfig.isKeyLoaded("a")) return;
		if (!ModuleManager.getInstance().isCacheExpired())
			return;
		if (isLoading) return;
		if (tabPosition == TabConfig.indexOfKey("a") && isResumed && isFragmentResumed) {
			if (!checkNetwork(false)) return;
			if (adapter.allStateH()) return;
			if (recyclerView != null) {
				recyclerView.scrollToPosition(0);
			}
			setHeaderVisibility(View.VISIBLE);
			resetLoadingFlags();
			loadTabData(7);
		}
	}

	/**
	 * Paging entry for scrolling and retry. Offline it shows the retry row, and a toast when the
	 * footer is at least 60 percent shown. While a load runs it only restarts the spinner. At
	 * maxPage 20 or more it loads only the feed card. Otherwise it requests the next page: before
	 * any channel switch a looping request with maxSize 5 and pageSize 3, after it a single-row
	 * request with maxSize 2 and pageSize 1.
	 */
	public void loadNextPage() {
		if (TabConfig.isTabListEmpty()) return;
		if (TabConfig.ModuleConfig.isOnlyEnabled("h")) //只有火爆歌单，没有日推和新歌
		{
			return;
		} else if (TabConfig.ModuleConfig.isOnlyEnabled("a")) {
			return;
		} else if (TabConfig.ModuleConfig.areAllEnabled("a", "h")) {
			return;
		}
		if (!checkNetwork(false)) {
			setRetryText("网络未连接，请点击重试");
			setFooterState(true, false, true);
			// lastVisiblePos equal to the data count means the footer is the last visible row.
			// Example: 10 rows at layout 1 to 10 put the footer at 11, so lastVisiblePos is 10 and
			// the footer is measured at 11.
			if (lastVisiblePos == adapter.getDataCount() && isItemVisibleEnough(lastVisiblePos + 1, 60)
					&& !EnvManager.isOnline()) {
				showNetworkToast();
			}
			// The pending footer task is marked failed, cancelled and released.
			if (footerLoadTask != null) {
				footerLoadTask.fail();
				footerLoadTask.cancel();
				footerLoadTask = null;
			}
			return;
		}

		if (isLoading) {
			checkLoadMore();
			return;
		}
		if (adapter != null && adapter.hasStateH()) return;
		if (maxPage >= 20) {
			if (TabConfig.ModuleConfig.isEnabled("h")) {
				loadFeedCard(true);
			}
			return;
		}
		startFooterLoading(10);
		setFooterState(true, true, false);
		setLoading(true);
		PlayQueueState request;
		// The looping path stays in use until a switch; a current channel that is the only module,
		// or enabled only with "h", moves the request to the single-row path and sets
		// hasSwitchedChannel.
		if (!hasSwitchedChannel && (currentChannel == null ||
				(!TabConfig.ModuleConfig.isOnlyEnabled(currentChannel.getKey())
						&& !TabConfig.ModuleConfig.areAllEnabled(currentChannel.getKey(), "h")))) {
			request = RecAllDataDynSortHelper.getInstance().buildPage(
					RecAllDataDynSortHelper.getInstance().getPageSize(), currentPage, 5
			);
			// retryCount carries the next page index from calcNextPage, and checkAutoRefresh later
			// compares it with 1.
			request.setLoop(true).setRunning(true).setMaxSize(5).setPageSize(3).setRetryCount(calcNextPage(request));
		} else {
			hasSwitchedChannel = true;
			request = RecAllDataDynSortHelper.getInstance().buildPage(
					RecAllDataDynSortHelper.getInstance().getPageSize(), currentPage, 2
			);
			request.setLoop(false).setRunning(needsFullReload(2)).setMaxSize(2).setPageSize(1).setRetryCount(calcNextPage(request));
		}
		requestPresenter.loadData(request);
	}

	/**
	 * force comes true from onScrollUpdate only at exactly the maximum scroll, and then the method
	 * proceeds only when the list doesn't fill its parent. Otherwise the last row must be at least
	 * 10 percent visible online, or 95 percent offline. Passing marks isEndReached. Offline it
	 * shows the retry row and, with no rows, the empty state. Online it starts the looping request
	 * when no switch happened, or marks the switch and hands over to loadNextPage. load false
	 * keeps the footer spinner and task off.
	 */
	public void loadMoreIfNeeded(boolean force, boolean load) {
		if (TabConfig.isTabListEmpty()) return;
		if (TabConfig.ModuleConfig.isOnlyEnabled("h")) //只有火爆歌单，没有日推和新歌
		{
			return;
		} else if (TabConfig.ModuleConfig.isOnlyEnabled("a")) {
			return;
		} else if (TabConfig.ModuleConfig.areAllEnabled("a", "h")) {
			return;
		}
		int percent = checkNetwork(false) ? 10 : 95;
		if (!force && !isLastRowVisibleEnough(percent)) {
			return;
		}
		//不满屏的话就别做多余的事情了
		if (force && canScrollInList()) return;
		isEndReached = true;
		if (!isAlive() || isEmptyShown) return;
		boolean isNetworkAvailable;
		// No connection sets the retry text; a connection while EnvManager reports offline shows
		// the throttled toast instead.
		if (!DisplayUtils.isNetworkAvailable(context)) {
			setRetryText("网络未连接，请点击重试");
			isNetworkAvailable = false;
		} else if (EnvManager.isOnline()) {
			isNetworkAvailable = true;
		} else {
			showNetworkToast();
			isNetworkAvailable = false;
		}
		if (!isNetworkAvailable) {
			setFooterState(true, false, true);
			if (adapter != null && adapter.getDataCount() <= 0) {
				showEmptyState();
			}
			return;
		}
		if (isLoading) return;
		if (adapter != null && adapter.hasStateH())
			return;
		if (!hasSwitchedChannel && (currentChannel == null
				|| (!TabConfig.ModuleConfig.isOnlyEnabled(currentChannel.getKey())
				&& !TabConfig.ModuleConfig.areAllEnabled(currentChannel.getKey(), "h")))) {
			if (load) {
				startFooterLoading(30);
				setFooterState(true, true, false);
			}
			setLoading(true);
			PlayQueueState request = RecAllDataDynSortHelper.getInstance().buildPage(
					RecAllDataDynSortHelper.getInstance().getPageSize(), currentPage, 5
			);
			request.setLoop(true).setRunning(true).setMaxSize(5).setPageSize(3).setRetryCount(1);
			requestPresenter.loadData(request);
			if (currentChannel != null && TextUtils.equals(currentChannel.getKey(), "a")) {
				reportVisibleSongs();
			}
			return;
		}
		hasSwitchedChannel = true;
		loadNextPage();
	}

	@Override
	protected void showContentView() {
		// Once the list is visible, the base call is skipped so repeated results don't redo it.
		if (recyclerView.getVisibility() == View.VISIBLE) {
			return;
		}
		super.showContentView();
	}


	@Override
	public void onSkinAllChanged() {
		super.onSkinAllChanged();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (retryButton != null) {
			retryButton.updateSkin();
		}
	}

	@Override
	public void onScrollUpdate(int scrollY, int maxScrollY, int velocityY) {
		super.onScrollUpdate(scrollY, maxScrollY, velocityY);
		if (momentsView != null) {
			momentsView.onScrollChanged(0);
		}
		// Scrolling the outer layout back to 0 also resets the list to its top.
		if (recyclerView != null && scrollY == 0) {
			recyclerView.scrollToPosition(0);
		}
		// A downward fling faster than touchSlop, or reaching maxScrollY, checks for more pages;
		// the check is forced only at exactly maxScrollY.
		if ((velocityY > 0 && velocityY > touchSlop) || scrollY >= maxScrollY) {
			loadMoreIfNeeded(scrollY == maxScrollY, true);
		}
	}


	@Override
	public void onScrollTouch(MotionEvent event, int pointerId, int x, int y) {
		super.onScrollTouch(event, pointerId, x, y);
		// A touch reports exposure for the current window without card exposure, then sends an
		// idle scroll state and the visible new songs.
		if (recyclerView != null) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			reportExposure(linearLayoutManager.findFirstVisibleItemPosition() - 1,
					linearLayoutManager.findLastVisibleItemPosition() - 1, false);
			if (exposureHelper != null) {
				exposureHelper.sendRecyclerScrollState(adapter, 0);
				reportVisibleSongs();
			}
		}
	}

	@Override
	protected void onRetry() {
		// Retries with type 5 after a network check; failing the check shows the load-failed
		// state.
		if (checkNetwork(true)) {
			initHeaderLoadingPlaceholder();
			loadTabData(5);
		} else if (loadingHelper != null) {
			loadingHelper.showLoadFailed();
		}
	}

	@Override
	protected View getContentView() {
		return recyclerView;
	}

	@Override
	protected void onLoadTimeout() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}

	@Override
	public void onLoadRequested(boolean isAutoPlay, boolean isStartedByUser,
								String sourcePath, String subPath, boolean isLoadMore) {
		// Stops the moments video and jumps to the top before any check, so both happen even when
		// the load below is refused.
		dismissMoments();
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
		if (!checkNetwork(!isAutoPlay)) return;
		if (TabConfig.isTabListEmpty()) return;
		if (TabConfig.ModuleConfig.isOnlyEnabled("h")) //只有火爆歌单，没有日推和新歌
		{
			return;
		}
		if (adapter != null && adapter.allStateH()) {
			return;
		}
		// Automatic requests reload with type 6 and no header; others show the header and use type
		// 8, which onTracksRequested reports as a refresh statistic.
		if (isAutoPlay) {
			resetLoadingFlags();
			loadTabData(6);
		} else {
			setHeaderVisibility(View.VISIBLE);
			resetLoadingFlags();
			loadTabData(8);
		}
	}

	private void dismissMoments() {
		if (momentsView != null) {
			momentsView.pausePlay();
			momentsView.stopPlay();
		}
	}

	/**
	 * Lets loadFeedCard run again after a reload.
	 */
	private void resetLoadingFlags() {
		if (feedCardController != null) {
			feedCardController.setHasData(false);
			feedCardController.setLoading(false);
		}
	}

	@Override
	public void scrollToTop(boolean smooth) {
		if (momentsView != null) {
			momentsView.onScrollChanged(0);
		}
		if (smooth) {
			recyclerView.smoothScrollToPosition(0);
		} else {
			recyclerView.scrollToPosition(0);
		}

		// Rebinds all rows after the jump.
		notifyAdapterChanged();
	}

	@Override
	public int getPageType() {
		return TabConfig.indexOfKey("a");
	}

	@Override
	public void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSubTabChange(int tabIndexSelected, boolean from) {
		super.onSubTabChange(tabIndexSelected, from);
		dispatchPageSelected(tabIndexSelected, from);
		if (momentsView != null) {
			momentsView.pausePlay();
		}
		if (tabIndex == tabIndexSelected && from) {
			if (recyclerView != null) {
				recyclerView.scrollToPosition(0);
			}
		}
		if (tabIndex == tabIndexSelected) {
			loadMoreIfNeeded(false, true);
		}
		autoRefreshIfNeeded();
		reportCardExposure(false);
	}

	@Override
	public View getScrollableView() {
		return recyclerView;
	}


	@Override
	public void onPause() {
		// Listeners hear the pause before isResumed drops, and exposure collection stops with it.
		super.onPause();
		dispatchPause();
		isResumed = false;
		if (dataController != null) {
			dataController.pause();
		}
		if (exposureHelper != null) {
			exposureHelper.clearGroup();
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes onActivityCreated and registerReceiver and releases every helper. The footer slot
		// is cleared after cancel, while headerLoadTask keeps its cancelled task.
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		if (momentsPresenter != null) {
			momentsPresenter.release();
		}
		if (followActionHandler != null) {
			followActionHandler.release();
		}
		if (exposureHelper != null) {
			exposureHelper.release();
		}
		if (requestPresenter != null) {
			requestPresenter.release();
		}
		BroadcastHelper.unregister(songStateReceiver);
		if (footerLoadTask != null) {
			footerLoadTask.cancel();
			footerLoadTask = null;
		}
		if (headerLoadTask != null) {
			headerLoadTask.cancel();
		}
		if (cardLoader != null) {
			cardLoader.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The moments presenter gets the first chance at key presses.
		if (momentsPresenter != null && momentsPresenter.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs module "e" enabled, a network, no running load and state-E rows. The rows are grouped
	 * by page and handed to the presenter with currentPage, and the presenter's answer is
	 * returned; otherwise the result is false.
	 */
	public boolean refreshLiveData() {
		if (!TabConfig.ModuleConfig.isEnabled("e")) {
			return false;
		}
		if (checkNetwork(false) && !isLoading && requestPresenter != null) {
			if (adapter != null && adapter.getDataCount() > 0 && adapter.hasStateE()) {
				LinkedHashMap<Integer, List<TabModel>> batches = adapter.groupStateE();
				if (batches != null && batches.size() > 0) {
					return requestPresenter.loadPage(currentPage, batches);
				}
			}
		}
		return false;
	}

	/**
	 * True only for keys b, c, d and e, and only when that module is the only one enabled or is
	 * enabled together with "h" alone.
	 */
	private boolean isChannelRefreshable(String channel) {
		if (TextUtils.isEmpty(channel)) {
			return false;
		}
		if (TextUtils.equals(channel, "b")
				|| TextUtils.equals(channel, "c")
				|| TextUtils.equals(channel, "d")
				|| TextUtils.equals(channel, "e")) {
			return TabConfig.ModuleConfig.isOnlyEnabled(channel)
					|| TabConfig.ModuleConfig.areAllEnabled(channel, "h");
		}
		return false;
	}

	/**
	 * Type 5 always gives true; any other type only while the adapter holds a state-A row.
	 */
	private boolean needsFullReload(int type) {
		return type == 5 || (adapter != null && adapter.hasStateA());
	}

	@Override
	public void setTabPosition(int tabIndexSelected, boolean from) {
		// Live tracking resumes only on a change into this tab and pauses whenever another tab is
		// selected. The check runs before super updates tabPosition, and exposure data is dropped
		// after it.
		if (tabIndexSelected == tabIndex) {
			if (tabPosition != tabIndex) {
				getLiveExposureHelper().onResume();
			}
		} else {
			getLiveExposureHelper().onPause();
		}
		super.setTabPosition(tabIndexSelected, from);
		if (tabIndexSelected != tabIndex) {
			if (dataController != null) {
				dataController.pause();
				dataController.clear();
			}
		}
	}

	@Override
	public void onFragmentResume() {
		// isFragmentResumed is set before autoRefreshIfNeeded and reportCardExposure, which both
		// require it.
		super.onFragmentResume();
		dispatchFragmentResume();
		isFragmentResumed = true;
		if (momentsView != null) {
			momentsView.resumePlay();
		}
		appResumed = true;
		if (checkNetwork(false)) {
			requestPresenter.clearCurrent();
		}
		autoRefreshIfNeeded();
		reportCardExposure(false);
		getLiveExposureHelper().onResume();
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		if (cardLoader != null) {
			cardLoader.disposeStaticExpose(adapter);
		}
	}

	@Override
	public void onFragmentPause() {
		// Mirrors onFragmentResume, and also drops collected exposure.
		super.onFragmentPause();
		dispatchFragmentPause();
		isFragmentResumed = false;
		if (momentsView != null) {
			momentsView.pausePlay();
		}
		if (dataController != null) {
			dataController.pause();
			dataController.clear();
		}
		if (exposureHelper != null) {
			exposureHelper.clearGroup();
		}
		getLiveExposureHelper().onPause();
	}

	/**
	 * 加载数据
	 *
	 * @param loadType
	 */
	public void loadTabData(final int loadType) {
		// Callers pass 5 from startExpose and onRetry, 6 and 8 from onLoadRequested, and 7 from
		// autoRefreshIfNeeded. Without a tab list, or with only module "h", only the feed card
		// loads. Types 7 and 8 get a header load task. The queue is built on the io scheduler
		// unless channelRequest holds one, and the main-thread step sends one of three request
		// shapes: pageSize 4 when module "a" is alone or only with "h", 1 when a section request
		// is due, and 2 otherwise.
		if (TabConfig.isTabListEmpty()) {
			loadFeedCard(false);
			return;
		}
		if (TabConfig.ModuleConfig.isOnlyEnabled("h")) {
			loadFeedCard(false);
			return;
		}
		if (isLoading) {
			return;
		}
		if (loadType == 8 || loadType == 7) {
			startHeaderLoading(loadType);
		}
		setLoading(true);
		// During the load the footer frame shows with neither spinner nor retry.
		setFooterState(true, false, false);
		// Read on the main thread, so the worker only sees this snapshot.
		final PlayQueueState cachedRequest = channelRequest;
		Observable.just("")
				.map(new Func1<String, PlayQueueState>() {
					@Override
					public PlayQueueState call(String s) {
						// Runs on the io scheduler. The channel state is loaded once and kept in
						// channelRequest on the main thread, so later calls reuse it.
						if (cachedRequest != null) {
							return cachedRequest;
						}
						return RecAllDataDynSortHelper.getInstance().buildQueue(loadType);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<PlayQueueState>() {
					@Override
					public void call(PlayQueueState state) {
						// currentChannel is always the head of its queue.
						channelRequest = state;
						if (channelRequest != null && channelRequest.requestQueue != null && channelRequest.requestQueue.size() > 0) {
							currentChannel = channelRequest.requestQueue.get(0);
							if (requestPresenter != null) {
								requestPresenter.setSection(currentChannel);
							}
						}
						// Types 2 and 8 clear the loop flag; every other type sets it.
						boolean isNotRecentLoadType = isNotRecentLoadType(loadType);
						boolean need = needsFullReload(loadType);
						if (loadType == 5) {
							initHeaderLoadingPlaceholder();
						}
						if (TabConfig.ModuleConfig.isOnlyEnabled("a")
								|| TabConfig.ModuleConfig.areAllEnabled("a", "h")) {
							state.setLoop(isNotRecentLoadType)
									.setRunning(need)
									.setMaxSize(loadType)
									.setPageSize(4)
									.setRetryCount(calcNextPage(state));
							requestPresenter.loadMoreData(state);
						} else {
							boolean updateSection;
							// A section request replaces the state after the end was reached or a
							// switch happened, or when the current channel is refreshable. Only
							// type 5 passes the stored scan index; other types pass -1.
							if (isEndReached || hasSwitchedChannel) {
								updateSection = true;
							} else {
								updateSection = currentChannel != null && isChannelRefreshable(currentChannel.getKey());
							}
							if (updateSection) {
								int index = RecAllDataDynSortHelper.getInstance().getScanIndex();
								if (loadType != 5) {
									index = -1;
								}
								state = RecAllDataDynSortHelper.getInstance().buildPageFrom(
										RecAllDataDynSortHelper.getInstance().getPageSize(), currentPage, loadType, index
								);
								state.setLoop(isNotRecentLoadType)
										.setRunning(need)
										.setMaxSize(loadType)
										.setPageSize(1)
										.setRetryCount(calcNextPage(state));
								hasSwitchedChannel = true;
							} else {
								state.setLoop(isNotRecentLoadType)
										.setRunning(need)
										.setMaxSize(loadType)
										.setPageSize(2)
										.setRetryCount(calcNextPage(state));
							}
							requestPresenter.loadData(state);
						}
					}
				});
	}


	/**
	 * Always stops loading and hides the header and footer. Only with no rows does it mark the
	 * end, block further loads through isEmptyShown and post showEmpty to the list's message
	 * queue.
	 */
	public void showEmptyState() {
		setLoading(false);
		setFooterState(false, false, false);
		setHeaderVisibility(View.GONE);
		if (adapter != null && adapter.getDataCount() <= 0) {
			isEndReached = true;
			isEmptyShown = true;
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					showEmpty();
				}
			});
		}
	}

	@Override
	public void onQueueRefreshed(int loadType, LinkedHashMap<Integer, List<TabModel>> playingMap, LinkedHashMap<Integer, List<TabModel>> updateMap) {
		// Ignores results for a page other than currentPage and needs both maps to be non-empty.
		// Each state-E row is replaced by the first entry in updateMap for its display mode whose
		// loader equals its own; the list is then shown and fully rebound.
		if (currentPage != loadType)
			return;
		if (updateMap != null && updateMap.size() > 0 && playingMap != null && playingMap.size() > 0) {
			List<TabModel> items = adapter.getItems();
			if (items != null && items.size() > 0) {
				long start = System.currentTimeMillis();
				for (int i = 0; i < items.size(); i++) {
					TabModel tabModel = items.get(i);
					if (tabModel == null || tabModel.getLoader() == null) continue;
					if (TabtingListAdapter.isStateE(tabModel)) {
						QueueItem xChannelBean = tabModel.getLoader();
						int mode = tabModel.getDisplayMode();
						if (updateMap.containsKey(mode)) {
							List<TabModel> list = updateMap.get(mode);
							if (list != null && list.size() > 0) {
								for (int j = 0; j < list.size(); j++) {
									TabModel model = list.get(j);
									if (model != null && model.getLoader() != null) {
										if (xChannelBean.equals(model.getLoader())) {
											items.set(i, model);
											break;
										}
									}
								}
							}
						}
					}
				}

				if (DebugLog.enabled) {
					DebugLog.info(TAG, "scheduleRefreshLiveData: " + (System.currentTimeMillis() - start));
				}

				showContentView();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onTracksRequested(List<TabModel> items, PlayQueueState state) {
		// Page sizes set by this class's requests: 5 in loadFeedCard, 4 on loadTabData's
		// module-"a" path, 3 on the looping path of loadNextPage and loadMoreIfNeeded, 2 on
		// loadTabData's default path, and 1 on the section and switched paths. Non-empty results
		// update paging and rows and then run a follow-up by page size. Empty ones settle the load
		// tasks and show retry or the empty state. checkAutoRefresh runs for both.
		int loadType = state.maxSize;
		int pageSize = state.pageSize;
		// TabtingInitEvent is posted once per fragment instance, on the first result.
		if (!hasPostedInit) {
			hasPostedInit = true;
			EventBus.getDefault().post(new TabtingInitEvent());
		}
		// Read before the header is hidden just below: a tip shows only for types 7 and 8 that had
		// the header up.
		boolean showTip = (loadType == 8 || loadType == 7) && headContainer.getVisibility() == View.VISIBLE;
		setHeaderVisibility(View.GONE);
		setFooterLoadingVisible(false);
		if (items != null && items.size() > 0) {
			isEmptyShown = false;
			boolean hasFanxingSong;
			// A feed-card result first calls removeFirstMatch and asks for the smaller bottom
			// spacer. Types 6, 7 and 8 instead clear all rows and exposure data and keep the
			// spacer at full size.
			if (pageSize == 5) {
				adapter.removeFirstMatch();
				hasFanxingSong = true;
			} else {
				hasFanxingSong = false;
			}
			if (loadType == 8 || loadType == 7 || loadType == 6) {
				adapter.clearItems();
				if (dataController != null) {
					dataController.reset();
				}
				hasFanxingSong = false;
			}
			updateBottomSpace(hasFanxingSong, true);
			// Paging state changes before rows are added, so each new row's display mode is the
			// updated currentPage.
			updatePageState(state);
			// A shuffle result resets the scan index to -1; otherwise the next scan starts from
			// turnIndex.
			RecAllDataDynSortHelper.getInstance().setScanIndex(state.shuffle ? -1 : state.turnIndex);

			int previousDataCount = adapter.getItemCount();
			for (int i = 0; i < items.size(); i++) {
				TabModel tabModel = items.get(i);
				tabModel.setDisplayMode(currentPage);
				adapter.addItem(tabModel);
			}

			adapter.selectPending();
			showContentView();
			// Type-2 results insert a range; all others rebind the whole list.
			if (loadType == 2) {
				if (footerLoadTask != null) {
					footerLoadTask.succeed();
					footerLoadTask = null;
				}
				adapter.notifyItemRangeInserted(Math.max(0, previousDataCount - 1), items.size());
			} else {
				adapter.notifyDataSetChanged();
			}
			if (loadType == 5 && pageSize == 3) {
				if (footerLoadTask != null) {
					footerLoadTask.succeed();
					footerLoadTask = null;
				}
			}
			if (showTip) {
				emptyTextHelper.showTip("为你推荐了新的个性化内容");
			}
			if (loadType == 8 || loadType == 7) {
				if (headerLoadTask != null) {
					headerLoadTask.succeed();
					headerLoadTask = null;
				}
			}
			setLoading(false);
			// Follow-ups by page size. A feed card with no tab list posts LauncherEvent, and
			// pageSize 4 chains the feed card and reports new songs. A shuffled pageSize 3 ends
			// the looping path. An unshuffled pageSize 2 loads the next page right away when the
			// end was already reached and the parent is at its maximum scroll, and pageSize 1
			// marks the end.
			if (pageSize == 5) {
				if (TabConfig.isTabListEmpty()) {
					EventBus.getDefault().post(new LauncherEvent());
				}
			} else if (pageSize == 4) {
				loadFeedCard(false);
				reportVisibleSongs();
			} else if (pageSize == 3 && state.shuffle) {
				hasSwitchedChannel = true;
				isEndReached = true;
			} else if (pageSize == 2 && !state.shuffle) {
				if (isEndReached && getParentFragment() instanceof TingMainFragment
						&& !((TingMainFragment) getParentFragment()).isNotAtMaxY()
						&& !TabConfig.ModuleConfig.areAllEnabled("a", "h")) {
					loadNextPage();
				}
			} else if (pageSize == 1) {
				isEndReached = true;
				reportVisibleSongs();
			}
			if (loadType == 8) {
				StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REC_ALL_REFRESH)
						.setSvar1(getPagePath()).setIvarr2("1"));
			}
			// Card exposure waits until the new rows are laid out, and runs with forReset true.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					reportCardExposure(true);
				}
			});
		} else {
			setLoading(false);
			if (loadType == 2 || (loadType == 5 && pageSize == 3)) {
				if (footerLoadTask != null) {
					footerLoadTask.fail();
					footerLoadTask = null;
				}
			}
			// With no rows at all, an unshuffled pageSize 2 result tries a forced load-more
			// without the footer spinner; everything else shows the empty state.
			if (adapter.getDataCount() <= 0) {
				if (pageSize == 2 && !state.shuffle) {
					loadMoreIfNeeded(true, false);
				} else {
					showEmptyState();
				}
			} else {
				if (pageSize != 5) {
					if (showTip) {
						emptyTextHelper.showTip("暂时没有新内容了");
					} else if (loadType == 2 || pageSize == 3) {
						//滚动到最底部时才显示重试按钮
						if (lastVisiblePos == adapter.getDataCount() && isItemVisibleEnough(lastVisiblePos + 1, 60)) {
							retryButton.setVisibility(View.VISIBLE);
							// A null list is taken as failure and shows retryHint; an empty list
							// shows noNewContentHint.
							setRetryText(items != null ? noNewContentHint : retryHint);
						}
						if (loadType == 2) {
							if (footerLoadTask != null) {
								footerLoadTask.fail();
								footerLoadTask = null;
							}
						}
					}
				} else {
					// An empty feed-card result grows the bottom spacer by the bottom tag space
					// height.
					updateBottomSpace(false, false);
				}
				if (loadType == 7 || loadType == 8) {
					if (headerLoadTask != null) {
						headerLoadTask.fail();
						headerLoadTask = null;
					}
				}
			}
			if (loadType == 8) {
				StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REC_ALL_REFRESH)
						.setSvar1(getPagePath()).setIvarr2("0"));
			}
		}
		checkAutoRefresh(state);
	}

	/**
	 * Same share test as isLastRowVisibleEnough, for one layout position, with no cap at 100. It
	 * falls back to the measured height when the view has no height yet, and answers false for a
	 * missing, hidden or zero-height view. Example: height 0, measured 80 and 60 px shown give 75
	 * percent, which passes 60.
	 */
	private boolean isItemVisibleEnough(int viewPosition, int percent) {
		//找到当前position的view
		View targetView = recyclerView.getLayoutManager().findViewByPosition(viewPosition);
		if (targetView == null || targetView.getVisibility() != View.VISIBLE) return false;
		int totalHeight = targetView.getHeight();
		if (targetView.getHeight() == 0) {
			totalHeight = targetView.getMeasuredHeight();
		}
		if (totalHeight == 0) return false;
		Rect rvRect = new Rect();
		recyclerView.getGlobalVisibleRect(rvRect);
		Rect rowRect = new Rect();
		targetView.getGlobalVisibleRect(rowRect);
		// 相对于RecyclerView滑动到底部时，item底部在rv底部的可见占比
		int percentFirst;
		int visibleHeightFirst;
		if (rowRect.bottom >= rvRect.bottom) {
			visibleHeightFirst = Math.max(rvRect.bottom - rowRect.top, 0);
			percentFirst = visibleHeightFirst * 100 / totalHeight;
		} else {
			visibleHeightFirst = rowRect.bottom - rvRect.top;
			percentFirst = visibleHeightFirst * 100 / totalHeight;
		}
		return percentFirst >= percent;
	}

	private void checkAutoRefresh(PlayQueueState state) {
		// Chains the feed card after a shuffled result whose next page index is 1, when the
		// adapter asks for one and no empty view is up.
		if (isEmptyShown) {
			return;
		}
		if (adapter != null && adapter.needsFeedCard() && state.shuffle && state.retryCount == 1) {
			loadFeedCard(false);
		}
	}

	@Override
	public void onTracksLoaded(List<TabModel> items) {
		// Only the first item counts: a FriendRecommendModel takes the current page as display
		// mode and replaces the current friend row, and other non-empty lists change nothing. A
		// null or empty list posts CountEvent(0), which this fragment's CountEvent handler answers
		// by removing the state-M row.
		if (items != null && !items.isEmpty()) {
			TabModel item = items.get(0);
			if (item != null && item instanceof FriendRecommendModel) {
				FriendRecommendModel recommendModel = (FriendRecommendModel) item;
				recommendModel.setDisplayMode(currentPage);
				if (adapter != null) {
					adapter.replaceCurrent(recommendModel);
				}
			}
			return;
		}
		EventBus.getDefault().post(new CountEvent(0));
	}

	private void updatePageState(PlayQueueState state) {
		//根据当前项的加载类型，更新索引
		int type = state.maxSize;
		if (state.pageSize == 5)
			return;
		if (type == 2) {
			if (state.autoPlay) {
				currentPage++;
			}
		} else if ((type == 8 || type == 7 || type == 5 || type == 6) && state.autoPlay) {
			currentPage = 0;
			maxPage = 0;
			currentPage++;
		}
		if (state.shuffle) {
			maxPage = currentPage;
			DebugLog.info("RecAllDataDynSortHelper_Req", "到页尾啦！\n");
		}
	}

	private int calcNextPage(PlayQueueState state) {
		// Predicts the page updatePageState would reach, though for types 5 to 8 without its
		// autoPlay check. Example: currentPage 3 gives 4 for type 2 with autoPlay, 1 for types 5
		// to 8 and 3 otherwise; a null state gives 1.
		if (state == null)
			return 1;
		int index = currentPage;
		int type = state.maxSize;
		//根据当前项的加载类型，更新索引
		if (type == 2) {
			if (state.autoPlay) {
				index++;
			}
		} else if (type == 8 || type == 7 || type == 5 || type == 6) {
			index = 1;
		}
		return index;
	}

	@Override
	public void notifyEvent(String key, Object value) {
		// Refreshes the visible rows of the module matching key. It is skipped while scrolling
		// unless key is "newsong", and also when there are no rows or the window is inverted.
		// Before the first scroll only layout position 1, the first data row, is rebound.
		if (DebugLog.enabled)
			DebugLog.info(TAG, "当前刷新类型：" + key);

		if (scrollState != 0 && !"newsong".equals(key)) {
			if (DebugLog.enabled)
				DebugLog.info(TAG, "列表在滑动不刷新！");
			return;
		}
		if (firstVisiblePos > lastVisiblePos || adapter.getDataCount() <= 0)
			return;

		if (firstVisiblePos == -1 && lastVisiblePos == -1) {
			adapter.notifyItemChanged(1);
			return;
		}
		refreshVisibleItems(key, value);
	}

	/**
	 * Never removes anything while the list is scrolling. Before the first scroll, the first store
	 * card row is removed directly.
	 */
	private void removeItemByType(String key, Object value) {
		if (DebugLog.enabled)
			DebugLog.info(TAG, "当前删除类型：" + key);

		if (scrollState != 0) {
			if (DebugLog.enabled)
				DebugLog.info(TAG, "列表在滑动不删除！");
			return;
		}
		if (firstVisiblePos > lastVisiblePos || adapter.getDataCount() <= 0)
			return;

		if (firstVisiblePos == -1 && lastVisiblePos == -1) {
			for (int i = 0; i < adapter.getItems().size(); i++) {
				if (TabtingListAdapter.isStateJ(adapter.getItem(i)) && "hwstore".equals(key)
						&& TabConfig.ModuleConfig.isEnabled("j")) {
					adapter.removeItemAt(i);
					adapter.notifyItemRemoved(i + 1);
					// The rows after the removed one shift down by one, so everything from the old
					// layout position on is marked changed.
					adapter.notifyItemRangeChanged(i + 1, adapter.getItems().size() - i);
					break;
				}
			}
			return;
		}
		removeStoreCard(key, value);
	}

	private void refreshVisibleItems(String key, Object value) {
		// A row counts only when its loader key is enabled and matches key by name. A "video" key
		// with a value checks ids in notifyRowChanged; other keys rebind the row at layout
		// position i + 1.
		if (TabConfig.isTabListEmpty()) return;
		for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
			TabModel item = adapter.getItem(i);
			if (item == null || item.getLoader() == null || !TabConfig.ModuleConfig.isEnabled(item.getLoader().getKey()))
				continue;
			if (TabConfig.ModuleConfig.matchesName(item.getLoader().getKey(), key)) {
				if ("video".equals(key) && value != null) {
					notifyRowChanged(value, i);
				} else {
					notifyItemChangedAt(i + 1);
				}
			}
		}
	}

	private void removeStoreCard(String key, Object value) {
		// Closes every visible state-J row when key is "hwstore" and module "j" is enabled.
		if (TabConfig.isTabListEmpty()) return;
		for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
			TabModel item = adapter.getItem(i);
			if (TabtingListAdapter.isStateJ(item) && "hwstore".equals(key) && TabConfig.ModuleConfig.isEnabled(
					"j")) {
				closeStoreCard(i);
			}
		}
	}

	/**
	 * 通知视频某一项刷新
	 */
	private void notifyRowChanged(final Object data, final int statePosition) {
		// Rebinds the video row only when one of its room items shares an id with the given item
		// or list entry, and the list form rebinds once per matching pair. statePosition is a data
		// position, so the row is at statePosition + 1.
		if (data instanceof List) {
			final List newBandwidthList = (List) data;
			TabModel item = adapter.getItem(statePosition);
			if (item != null && item instanceof VideoModel && newBandwidthList.size() > 0) {
				List<FanxingRoomItem> oldBandwidthList = ((VideoModel) item).items;
				if (oldBandwidthList.size() <= 0) return;
				for (int i = 0; i < oldBandwidthList.size(); i++) {
					if (oldBandwidthList.get(i) == null) continue;
					for (int j = 0; j < newBandwidthList.size(); j++) {
						if (newBandwidthList.get(j) == null) continue;
						if (oldBandwidthList.get(i).getId() == ((FanxingRoomItem) newBandwidthList.get(j)).getId()) {
							notifyItemChangedAt(statePosition + 1);
						}
					}
				}
			}
		} else if (data instanceof FanxingRoomItem) {
			FanxingRoomItem bandwidth = (FanxingRoomItem) data;
			TabModel item = adapter.getItem(statePosition);
			if (item != null && item instanceof VideoModel) {
				List<FanxingRoomItem> oldBandwidthList = ((VideoModel) item).items;
				for (int j = 0; j < oldBandwidthList.size(); j++) {
					if (oldBandwidthList.get(j) == null)
						continue;
					if (bandwidth.getId() == oldBandwidthList.get(j).getId()) {
						notifyItemChangedAt(statePosition + 1);
					}
				}
			}
		}
	}

	private void notifyItemChangedAt(int pos) {
		if (adapter != null) {
			adapter.notifyItemChanged(pos);
		}
	}

	private void closeStoreCard(int pos) {
		// Stores the close time under a key suffixed with the user id, then removes the row and
		// marks the following rows changed.
		if (adapter != null) {
			SettingPreferences.getInstance().writeLong("key_rec_kugou_store_close_time" +
					UserPrefs.getValidUserId(), System.currentTimeMillis());
			adapter.removeItemAt(pos);
			adapter.notifyItemRemoved(pos + 1);
			adapter.notifyItemRangeChanged(pos + 1, adapter.getItemCount() - pos - 1);
		}
	}


	public void onEventMainThread(MusicFeeEvent event) {
		// The spacer's Boolean tag says whether bottomSpaceHeight is already added, so each
		// visibility change adds or removes it only once. Example: height 0, bottomSpaceHeight
		// 120, a visible event and tag false give 120 and tag true, and the next hidden event
		// returns to 0. The height never drops below bottomSpaceBase minus verticalMargin, and
		// with no Boolean tag yet the event is ignored.
		if (event != null) {
			if (bottomSpaceView != null) {
				Object status = bottomSpaceView.getTag();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomSpaceView.getLayoutParams();
				if (status == null || !(status instanceof Boolean) || params == null)
					return;

				boolean found = (Boolean) status;
				int modified = params.height;
				if (event.isVisible() && !found) {
					modified += bottomSpaceHeight;
					bottomSpaceView.setTag(Boolean.valueOf(true));
				} else if (!event.isVisible() && found) {
					modified -= bottomSpaceHeight;
					bottomSpaceView.setTag(Boolean.valueOf(false));
				}

				int newHeight = Math.max(bottomSpaceBase - verticalMargin, modified);
				if (newHeight != params.height) {
					params.height = newHeight;
					bottomSpaceView.setLayoutParams(params);
				}
			}
		}
	}

	private void updateBottomSpace(boolean hasRecommend, boolean clear) {
		// Rebuilds the spacer height from scratch and records in the tag whether playback is
		// playing. Example with base 0, bottomSpaceHeight 120 and verticalMargin 90 px while
		// playing: hasRecommend gives 30; otherwise clear true gives 120 and clear false gives 120
		// plus the bottom tag space height.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomSpaceView.getLayoutParams();
		if (params == null) return;
		int height = bottomSpaceBase;
		boolean hasMusicFee = PlaybackServiceUtil.isPlaying();
		if (hasMusicFee) {
			height += bottomSpaceHeight;
		}
		bottomSpaceView.setTag(Boolean.valueOf(hasMusicFee));
		if (hasRecommend) {
			height -= verticalMargin;
		} else if (!clear) {
			height += getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_rec_bottom_tag_space_view_height);
		}
		if (height != params.height) {
			params.height = height;
			bottomSpaceView.setLayoutParams(params);
		}
	}

	private void registerReceiver() {
		// Registered from initRecyclerView and unregistered in onDestroyView.
		IntentFilter f = new IntentFilter();
		f.addAction("com.zaltatro.android.action.download_complete");
		f.addAction("com.zaltatro.android.action.cache_complete");
		f.addAction("com.zaltatro.android.clear_song_cache");
		f.addAction("com.zaltatro.android.music.playstatechanged");
		f.addAction("com.zaltatro.android.music.metachanged");
		BroadcastHelper.register(songStateReceiver, f);
	}


	private void refreshNewSongState() {
		// Needs module "a", at least one row and new songs in the "newsong" module. The songs are
		// scanned on the io scheduler while the fragment is alive, then all rows are rebound on
		// the main thread; errors are dropped.
		if (TabConfig.isTabListEmpty()) return;
		if (!TabConfig.ModuleConfig.isEnabled("a")) {
			return;
		}
		if (adapter.getDataCount() <= 0) return;
		final SongLoader songLoader = (SongLoader) ModuleManager.getInstance().getModule("newsong");
		if (songLoader.getNewItems() == null || songLoader.getNewItems().size() <= 0)
			return;
		Observable.just("").map(new Func1<String, Object>() {
			@Override
			public Object call(String s) {
				if (isAlive()) {
					ScanUtil.scanSongs(songLoader.getNewItems(), false);
				}
				return null;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				adapter.notifyDataSetChanged();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {

			}
		});

	}


	private BroadcastReceiver songStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Download, cache and cache-clear actions rescan new songs; play-state changes refresh
			// "comment" rows, and meta changes refresh "newsong" rows.
			String key = intent.getAction();
			if ("com.zaltatro.android.action.download_complete".equals(key)
					|| "com.zaltatro.android.action.cache_complete".equals(key)
					|| "com.zaltatro.android.clear_song_cache".equals(key)) {
				refreshNewSongState();
			} else if ("com.zaltatro.android.music.playstatechanged".equals(key)) {
				notifyEvent("comment", null);
			} else if ("com.zaltatro.android.music.metachanged".equals(key)) {
				notifyEvent("newsong", null);
			}
		}
	};


	private void reportVisibleSongs() {
		// Runs only while idle and after the first scroll. For each visible state-A row it works
		// out which songs are shown and reports them; an exception from one row is printed and the
		// remaining rows continue.
		if (scrollState != 0) {
			if (DebugLog.enabled)
				DebugLog.info(TAG, "列表在滑动不刷新！");
			return;
		}
		if (firstVisiblePos == -1 && lastVisiblePos == -1) return;
		for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
			TabModel item = adapter.getItem(i);
			if (TabtingListAdapter.isStateA(item)) {
				int realPosition = i + 1; //跳过头部占据的位置
				try {
					List<KGSong> songs = collectExposedSongs(realPosition, adapter.getItem(i));
					reportNewSongs(songs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	private List<KGSong> collectExposedSongs(int position, TabModel tabModel) {
		// Only NewSongModel rows yield songs. The row's visible share sets how many count, one per
		// 20 percent plus one. They are taken from the start when the row reaches the list bottom
		// and from the end otherwise. Example: 45 percent of an 8-song row gives 45 / 20 + 1 = 3
		// songs, and 100 percent gives 6. It returns null for no songs, no row view or nothing
		// shown, and an empty list when recyclerView is null.
		if (tabModel instanceof NewSongModel) {
			NewSongModel songModel = ((NewSongModel) tabModel);
			if (songModel.songs == null || songModel.songs.size() <= 0) {
				return null;
			}

			List<KGSong> allSongs = new ArrayList<>();
			allSongs.addAll(songModel.songs);

			List<KGSong> exposedSongs = new ArrayList<>();
			if (recyclerView != null) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int itemCount = linearLayoutManager.getItemCount();
				if (itemCount <= 2) return null;
				View targetView = linearLayoutManager.findViewByPosition(position);
				if (targetView == null) return null;
				Rect rvRect = new Rect();
				recyclerView.getGlobalVisibleRect(rvRect);
				Rect rowRect = new Rect();
				targetView.getGlobalVisibleRect(rowRect);

				if (DebugLog.enabled) {
					DebugLog.debug(TAG, "rowRect.bottom: " + rowRect.bottom + " rowRect.top: " + rowRect.top);
					DebugLog.debug(TAG, "rvRect.bottom: " + rvRect.bottom + " rvRect.top: " + rvRect.top);
					DebugLog.debug(TAG, "targetView.getHeight(): " + targetView.getHeight());
				}
				if (targetView.getHeight() == 0) return null;

				// 相对于RecyclerView滑动到底部时，item底部在rv底部的可见占比
				int percentFirst;
				int visibleHeightFirst;
				boolean status;
				if (rowRect.bottom >= rvRect.bottom) {
					visibleHeightFirst = rvRect.bottom - rowRect.top;
					percentFirst = visibleHeightFirst * 100 / targetView.getHeight();
					if (DebugLog.enabled) {
						DebugLog.debug(TAG, "visibleHeightFirst1: " + visibleHeightFirst + " percentFirst1: " + percentFirst);
					}
					status = true;
				} else {
					visibleHeightFirst = rowRect.bottom - rvRect.top;
					percentFirst = visibleHeightFirst * 100 / targetView.getHeight();
					if (DebugLog.enabled) {
						DebugLog.debug(TAG, "visibleHeightFirst2: " + visibleHeightFirst + " percentFirst2: " + percentFirst);
					}
					status = false;
				}
				percentFirst = percentFirst > 100 ? 100 : percentFirst;
				if (percentFirst <= 0) {
					return null;
				}
				int visibleItemCount = (percentFirst / 20) + 1;
				if (status) {
					exposedSongs.addAll(allSongs.subList(0, Math.min(allSongs.size(), visibleItemCount)));
				} else {
					exposedSongs.addAll(allSongs.subList(Math.max(0, allSongs.size() - visibleItemCount), allSongs.size()));
				}

				if (DebugLog.enabled) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < exposedSongs.size(); i++) {
						if (exposedSongs.get(i) != null) {
							sb.append("歌曲").append(i).append(":").append(exposedSongs.get(i).getDisplayName()).append(" ; ");
						}
					}
					DebugLog.info(TAG, "新歌曝光：" + (status ? "上部分" : "下部分") + " ; 歌曲：" + sb.toString());
				}
			}
			return exposedSongs;
		}
		return null;
	}

	private void reportNewSongs(List<KGSong> exposedSongs) {
		// The LiveChecker is fetched through getLiveExposureHelper, so the first report can create
		// it.
		newSongHelper.reportNewSongExposure(exposedSongs, getLiveExposureHelper());
	}

	private void reportCardExposure(boolean forReset) {
		// Needs module "f" or "l", this tab selected, both resume flags, every helper and
		// presenter data. Each visible state-F or state-L row whose window top passes
		// isInWindowPosition is collected and reported when shouldReport allows, and the map is
		// committed at the end. forReset true, from onTracksRequested, reaches shouldReport as
		// false.
		if (!TabConfig.ModuleConfig.isEnabled("f") && !TabConfig.ModuleConfig.isEnabled("l")) {
			return;
		}
		if (tabPosition == TabConfig.indexOfKey("a") && isFragmentResumed && isResumed
				&& recyclerView != null && adapter != null && dataController != null) {
			if (requestPresenter != null && (requestPresenter.hasKuGroupData() || requestPresenter.hasKRoomData())) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (layoutManager == null) {
					return;
				}
				int first = layoutManager.findFirstVisibleItemPosition() - 1;
				int last = layoutManager.findLastVisibleItemPosition() - 1;
				if (first < 0) {
					return;
				}
				HashMap<String, SparseIntArray> exposedMap = new HashMap<>();
				for (int i = first; i < last + 1; i++) {
					TabModel item = adapter.getItem(i);
					if (item != null && (TabtingListAdapter.isStateF(item) || TabtingListAdapter.isStateL(item))) {
						View targetView = layoutManager.findViewByPosition(i + 1);
						int[] location = new int[2];
						if (targetView != null) {
							targetView.getLocationInWindow(location);
						}
						if (isInWindowPosition(location[1])) {
							QueueItem channel = item.getLoader();
							if (channel != null) {
								int page = item.getDisplayMode();
								int count = channel.getCount();
								if (TabtingListAdapter.isStateF(item)) {
									dataController.collectExposure(exposedMap, "f", page);
									if (dataController.shouldReport(!forReset, "f", page)) {
										dataController.reportNewSongExpose(count, page, item);
									}
								} else if (TabtingListAdapter.isStateL(item)) {
									dataController.collectExposure(exposedMap, "l", page);
									if (dataController.shouldReport(!forReset, "l", page)) {
										dataController.reportLiveExpose(count, page);
									}
								}
							}
						}
					}
				}
				if (dataController != null) {
					dataController.commitExposure(exposedMap);
				}
			}
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		if (DebugLog.enabled)
			DebugLog.info("lzm-rec-all", "onInvisible");
		// Leaving view drops NewSongPublishManager's pending entries.
		NewSongPublishManager.getInstance().clearPending();
	}


	@Override
	public void dispatchMainEvent(MainContainerEvent event) {
		if (event == null) {
			return;
		}
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchMainEvent(event);
			}
		}
	}

	@Override
	public void dispatchScrollState(boolean scrolling) {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchScrollState(scrolling);
			}
		}
	}

	@Override
	public void dispatchPageReset() {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchPageReset();
			}
		}
	}

	@Override
	public void dispatchPageSelected(int value, boolean manual) {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchPageSelected(value, manual);
			}
		}
	}

	@Override
	public void dispatchFragmentResume() {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchFragmentResume();
			}
		}
	}

	@Override
	public void dispatchResume() {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchResume();
			}
		}
	}

	@Override
	public void dispatchFragmentPause() {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchFragmentPause();
			}
		}
	}

	@Override
	public void dispatchPause() {
		if (listeners != null) {
			for (PlayStateListener l : listeners) {
				l.dispatchPause();
			}
		}
	}

	private void checkLoadMore() {
		// Restarts the footer spinner when the last visible position equals the adapter count
		// minus two, a load is running, and the visible footer loading view has stopped.
		if (lastVisiblePos == (adapter.getItemCount() - 2) && isLoading) {
			if (footerLoadingLayout != null && footerLoadingLayout.getLoadingView() != null
					&& footerLoadingLayout.getVisibility() == View.VISIBLE && !footerLoadingLayout.getLoadingView().isLoading()) {
				footerLoadingLayout.startLoading();
			}
		}
	}

	/**
	 * Allows at most one network toast per 1500 ms; the flag is reset by a delayed post on the
	 * list.
	 */
	private boolean canShowToast = true;

	private void showNetworkToast() {
		if (canShowToast) {
			DisplayUtils.showNetworkError(context);
			canShowToast = false;
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					canShowToast = true;
				}
			}, 1500L);
		}
	}

	/**
	 * Types 2 and 8 give false; the result becomes the loop flag in loadTabData.
	 */
	private boolean isNotRecentLoadType(int loadType) {
		return loadType != 2
				&& loadType != 8;
	}

	@Override
	protected int getSkeletonLayoutRes() {
		return R.layout.bvr;
	}

	@Override
	public boolean isSwipeDisabled() {
		return false;
	}

	@Override
	public boolean isPullRefreshDisabled() {
		return false;
	}

	@Override
	public String getPagePath() {
		return "全部";
	}

	@Override
	public int getThisPage() {
		return 119;
	}

	@Override
	public void onClick(final View v) {
		// Click-tracking failures are swallowed so handleClick always runs.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable t) {
		}
		handleClick(v);
	}
}
