package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.spv.stat.MvDownloadStat;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.android.download.DownloadRefresher;
import com.zaltatro.android.download.history.DownloadHistory;
import com.zaltatro.android.download.trace.DownloadApmTrace;
import com.zaltatro.android.mv.adapter.RecommendMvAdapter;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.comment.MvCommentContract;
import com.zaltatro.android.mv.data.MvDetailInfo;
import com.zaltatro.android.mv.detail.MvDetailContract;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.mv.layer.FavoriteManager;
import com.zaltatro.android.mv.layer.FollowHelper;
import com.zaltatro.android.mv.list.MVListFragment;
import com.zaltatro.android.mv.download.MvTraceUtils;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.android.rx.RxUtils;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.protocol.UrlRequester;
import com.zaltatro.common.filemanager.service.api.FileManagerApi;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.EffectSelector;
import com.zaltatro.common.player.config.quality.MvQualityHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.mvplayer.PlayerEngine;
import com.zaltatro.common.preferences.CommonSettings;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.worker.Instruction;
import com.zaltatro.common.worker.InstructionHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.musicfees.mvfee.play.AbstractMvFeePlayDelegate;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvDownloadFeeFlow;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.scan.FileSizeFormatter;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 871081135)
@FragmentConfig(type = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment
	implements MVListFragment.ItemCallback, MvDetailContract.View, MvCommentContract.View, FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener,
					   KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer
{
	public MvMatchController fanxingController;
	protected boolean fullScreen;
	protected boolean errorReported;
	private TextView recommendTitle;
	private RecommendMvAdapter recommendAdapter;
	private boolean isShortVideo;
	private MvPlayController playController;
	AbsFrameworkActivity activity;
	private FavoriteManager controlView;
	private FollowHelper followHelper;
	private Subscription loadSubscription;
	private EffectSelector playerListener;
	private MvDownloadFeeFlow feeHelper;
	private Subscription downloadSubscription;
	protected KGTransImageButton transImageButton;
	private final String logTag;
	private final int defaultWidth;
	private final int defaultHeight;
	private final int defaultOffset;
	public MvDetailInfo.FavoriteCounter favoriteCounter;
	protected MV currentMV;
	protected boolean completed;
	protected int retryCount;
	protected boolean autoStart;
	protected boolean hasStarted;
	protected boolean autoSkipAd;
	protected boolean autoPlayPending;
	boolean isLoadingRecommend;
	private int currentIndex;
	private int previousIndex;
	private boolean embedded;
	private boolean commentsReloading;
	private boolean isDownloadChecked;
	private ListView leftListView;
	private ArrayList<MV> alternateList;
	private ArrayList<MV> playlist;
	private boolean commentPanelOpen;
	private boolean hasComments;
	private boolean isAdBypassed;
	private Set<MV> favoriteMvs;
	private boolean isHeadsetPlugged;
	private boolean feeAccepted;
	private boolean isNetworkSwitched;
	private boolean isCompletionPending;
	protected final Handler uiHandler;

	/**
	 * Built once and reused. Each callback acts only while the view with id i6c is visible, so fee
	 * results that arrive after that view is hidden leave playback state as it is.
	 */
	public MvDownloadFeeFlow getFeeHelper() {
		if (this.feeHelper == null) {
			this.feeHelper = new MvDownloadFeeFlow(this, (AbsFrameworkActivity) getActivity(), new MvDownloadFeeFlow.DownloadFeeListener() {
				@Override
				public void onDownloadSucceeded() {
					if (PlayerUtils.isViewVisible(ChildMVPlaybackFragment.this.findViewById(com.zaltatro.android.remix.R.id.i6c))) {
						ChildMVPlaybackFragment.this.getMvFeeDelegate().resetFeeState();
						ChildMVPlaybackFragment.this.setLoadingState(true);
						ChildMVPlaybackFragment.this.onProgressUpdate(0);
						ChildMVPlaybackFragment.this.feeAccepted = true;
					}
				}

				@Override
				public void onDownloadFailed() {
					if (PlayerUtils.isViewVisible(ChildMVPlaybackFragment.this.findViewById(com.zaltatro.android.remix.R.id.i6c))) {
						ChildMVPlaybackFragment.this.getMvFeeDelegate().resetFeeState();
						ChildMVPlaybackFragment.this.setLoadingState(true);
						ChildMVPlaybackFragment.this.onProgressUpdate(0);
						ChildMVPlaybackFragment.this.feeAccepted = true;
					}
				}

				@Override
				public void onDownloadCancelled() {
					// A cancelled download starts the playback fee flow for the current MV
					// instead, and only when an MV is loaded. The callback travels as the
					// request's tag.
					if (PlayerUtils.isViewVisible(ChildMVPlaybackFragment.this.findViewById(com.zaltatro.android.remix.R.id.i6c)) &&
						ChildMVPlaybackFragment.this.currentMV != null) {
						MvFeeRequest request = new MvFeeRequest();
						request.setMv(ChildMVPlaybackFragment.this.currentMV);
						request.setTag(new AbstractMvFeePlayDelegate.MvFeePlayCallback()
						{
							@Override
							public void onContinuePlay(boolean favorite) {
								ChildMVPlaybackFragment.this.getMvFeeDelegate().resetFeeState();
								ChildMVPlaybackFragment.this.setLoadingState(true);
								ChildMVPlaybackFragment.this.onProgressUpdate(0);
								ChildMVPlaybackFragment.this.feeAccepted = true;
								if (ChildMVPlaybackFragment.this.currentMV != null) {
									ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(favorite));
								}
							}

							@Override
							public void onFeeShown() {
								if (ChildMVPlaybackFragment.this.currentMV != null) {
									ChildMVPlaybackFragment.this.currentMV.setFavorite(Boolean.valueOf(false));
								}
							}

							@Override
							public void onNoCopyright() {
							}
						});

						ChildMVPlaybackFragment.this.getMvFeeDelegate().startFeeFlow(request,
								(ViewGroup) ChildMVPlaybackFragment.this.findViewById(com.zaltatro.common.R.id.layout_video));
					}
				}
			});
		}
		return this.feeHelper;
	}

	/**
	 * Sizes are picked by whether high quality is allowed. When it is not allowed and there is no
	 * ad bypass, SD, HD, URL and LQ sizes are filled and SQ is left out. If the result still
	 * reports no quality, one fallback applies. When high quality is not allowed, SQ is added.
	 * Otherwise the URL size is added, and LQ only when the URL size is 0 or less.
	 */
	private MvSelectDialog.MvSelectEntity createSelectEntity() {
		MvSelectDialog.MvSelectEntity e = new MvSelectDialog.MvSelectEntity();
		if (this.currentMV != null) {
			e.genre = (this.currentMV.getGenre() == null ? "" : this.currentMV.getGenre());
			if ((MvQualityHelper.isHighQualityAllowed()) || (this.isAdBypassed)) {
				e.sizeSq = this.currentMV.getSizeSq();
			}
			e.sizeSd = this.currentMV.getSizeSd();
			e.sizeHd = this.currentMV.getSizeHd();
			if (!MvQualityHelper.isHighQualityAllowed()) {
				e.sizeUrl = this.currentMV.getSizeUrl();
				e.sizeLq = this.currentMV.getSizeLq();
			}

			if (!e.hasQuality()) {
				if (!MvQualityHelper.isHighQualityAllowed()) {
					e.sizeSq = this.currentMV.getSizeSq();
				} else {
					e.sizeUrl = this.currentMV.getSizeUrl();

					if (e.sizeUrl <= 0L) {
						e.sizeLq = this.currentMV.getSizeLq();
					}
				}
			}

			if (isCurrentMvDownloaded()) {
				e.markDownloaded();
			}
		}

		return e;
	}

	/**
	 * Returns false only for a null MV or quality. True means the request was scheduled, not that
	 * a job exists. Building the file and requesting its URL run on the io scheduler, and the job
	 * is created on the main thread.
	 */
	private boolean startDownload(final MV mv, final AudioQuality quality) {
		if ((mv == null) || (quality == null)) {
			return false;
		}
		// Dropping the previous subscription means only the latest quality choice reaches
		// onDownloadJobCreated.
		RxUtils.unsubscribe(this.downloadSubscription);
		this.downloadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, KGFile>()
		{
			@Override
			public KGFile call(String s) {
				KGFile f = mv.makeFile(quality, false);
				UrlRequester.request(f, quality, mv);
				return f;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGFile>()
		{
			@Override
			public void call(KGFile file) {
				ChildMVPlaybackFragment.this.onDownloadJobCreated(mv, quality, file);
			}
		}, new Action1<Throwable>()
		{
			@Override
			public void call(Throwable error) {
			}
		});

		return true;
	}

	/**
	 * A null job ends here with no count update, broadcast or trace. A job id of 0 takes the first
	 * branch: the task is marked finished with state 1 and local copies of the same MV are
	 * removed. Any other id only records the task and refreshes the download list.
	 */
	private void onDownloadJobCreated(MV mv, AudioQuality aq, KGFile file) {
		if ((mv == null) || (aq == null)) {
			return;
		}

		Initiator initiator = Initiator.create(getPageKey());
		boolean downloadSuccess = false;
		KGDownloadJob job = FileManagerApi.download(file, FileHolderFactory.createMvDownloadHolder(initiator, ""), true);

		if (job != null) {
			MvTraceUtils.traceQualityTap(aq);

			VideoFullPlayMatcher.saveRecord(2, mv.getStatus(), mv.getSingerName(), mv.getSourceName());

			CacheClearer.clear(file);
		}
		if ((job != null) && (job.getJobId() == 0L)) {
			String msg = KGApplication.getContext().getString(com.zaltatro.android.remix.R.string.xv, FileSizeFormatter.format(file.getFileSize()));
			// The task row is added only when none exists for the file key, so downloading the
			// same file twice does not duplicate it. The size toast is shown either way.
			if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
				DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator, file, mv.getSizeLow(), false));
				KGApplication.showMsg(msg, com.zaltatro.android.remix.R.drawable.dp0);
			} else {
				KGApplication.showMsg(msg, com.zaltatro.android.remix.R.drawable.dp0);
			}
			DownloadTaskDao.finishDownloadTaskState(mv.getSizeLow(), file.getFilePath(), 1);

			DownloadManagerProgressListener.deleteLocalSameMV(file);

			// State flags change only when the downloaded quality is the one playing. Removing
			// message 16 before sending keeps at most one pending.
			if (aq.equals(this.currentMV.getQuality())) {
				this.isPlaying = true;
				this.isDownloadChecked = true;
				this.uiHandler.removeMessages(16);
				this.uiHandler.sendEmptyMessage(16);
			}
			MvDownloadStat.report(mv, this.isShortVideo ? 2 : 1, aq);

			DownloadHistory.add(mv.getSingerName());
			downloadSuccess = true;
		} else if (job != null) {
			if (CommonSettings.getInstance().isDownloadTipEnabled()) {
				KGApplication.showMsg(getContext().getString(com.zaltatro.common.R.string.download_start_mv_toast));
			} else {
				KGApplication.showMsg(getContext().getString(com.zaltatro.common.R.string.download_start_mv_toast));
			}
			if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
				DownloadTaskDao.addDownloadTask(DownloadErrorChecker.createTask(initiator, file, mv.getSizeLow(), false));
			}

			DownloadRefresher.getInstance().refresh();
			if (aq.equals(this.currentMV.getQuality())) {
				this.isPlaying = false;
				this.isDownloadChecked = true;
				this.uiHandler.removeMessages(16);
				this.uiHandler.sendEmptyMessage(16);
			}
			MvDownloadStat.report(mv, this.isShortVideo ? 2 : 1, aq);

			downloadSuccess = true;
		}

		// Both job branches end here: favorite count update with 3, download-manager broadcast and
		// a successful APM trace.
		if (downloadSuccess) {
			updateFavoriteCount(3);

			BroadcastUtil.sendBroadcast(new Intent("com.zaltatro.android.add_to_download_manager"));

			DownloadApmTrace downloadTrace = new DownloadApmTrace("42130");
			downloadTrace.setSuccess(true);
			downloadTrace.setErrorCode(0);

			downloadTrace.setType(1);
			downloadTrace.send();
		}
	}

	/**
	 * Sets the flag only while the engine is playing; this method never clears it.
	 */
	public void rememberPlaying() {
		if (PlayerEngine.isPlaying()) {
			this.isNetworkSwitched = true;
		}
	}

	public void reloadPlayer() {
		pausePlayback();
	}

	/**
	 * Removing the listener sets isCompletionPending, which registerPlayStateListener needs before
	 * it re-adds anything. Registering without a prior unregister does nothing.
	 */
	public void unregisterPlayStateListener() {
		EffectSelector listener = this.playerListener;
		if (listener != null) {
			PlayerEngine.removePlayStateListener(listener);
			this.isCompletionPending = true;
		}
	}

	public void registerPlayStateListener() {
		if ((this.isCompletionPending) && (this.playerListener != null)) {
			// The flag is cleared before posting, so repeated calls within the 200 ms delay post a
			// single re-add.
			this.isCompletionPending = false;

			new InstructionHandler("MVPlaybackFragment#addPlayStateListener").postDelayed(new Runnable()
			{
				@Override
				public void run() {
					// Removing before adding keeps the listener registered once even if it is
					// already present.
					PlayerEngine.removePlayStateListener(ChildMVPlaybackFragment.this.playerListener);
					PlayerEngine.addPlayStateListener(ChildMVPlaybackFragment.this.playerListener);
					DebugLog.info("addPlayStateListener", "MVPlaybackFragment addPlayStateListener");
				}
			}, 200L);
		}
	}

	/**
	 * When offline, the dialog is shown and nothing else runs, including rememberPlaying.
	 */
	private void onShareClick(View v) {
		if (!NetworkChecker.isOnline()) {
			NetworkChecker.showOfflineDialog(1008);
			return;
		}
		rememberPlaying();

		// Locks the view for 1000 ms against double taps.
		DisplayUtils.lockClick(v, 1000);

		// Sharing goes ahead only when online mode is allowed and autoSkipAd is off.
		if (DisplayUtils.isOnlineModeAllowed(getContext()) && !this.autoSkipAd) {
			if (!this.errorReported) {
				MvTraceUtils.traceMvExtra(getCurrentMV());
			} else {
				StatisticsReporter.onEvent(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.MV_SHARE_CLICK));
			}

			// Progress is captured before pausePlayback below, so it reflects the position at the
			// moment of sharing.
			this.retryCount = getPlayProgress();
			// hasStarted makes onActivityResult call onProgressUpdate(1000) when the share screen
			// returns.
			this.hasStarted = true;
			if (this.currentMV != null) {
				this.currentMV.playUrl = "11";
				this.currentMV.downloadUrl = "10";
				// The album is overwritten only with a non-empty value.
				if ((this.favoriteCounter != null) && (!TextUtils.isEmpty(this.favoriteCounter.album))) {
					this.currentMV.setAlbum(this.favoriteCounter.album);
				}
			}
			if (this.fullScreen) {
				ShareUtils.shareMVIsFullScreen(this, this.currentMV, this.moreButton);
			} else {
				ShareUtils.shareMVIsDefaultScreen(this, this.currentMV);
			}
			onProgressUpdate(0);

			pausePlayback();
		}
	}

	/**
	 * Playback is toggled only when prepared and not autoStart. Completed replays, playing pauses,
	 * and anything else resumes. Not prepared, or autoStart, retries instead.
	 */
	protected void updatePlayState() {
		if ((PlayerEngine.isPrepared()) && (!this.autoStart)) {
			if (this.completed) {
				replayMV();
			} else if (PlayerEngine.isPlaying()) {
				pauseMV();
			} else {
				resumePlayback();
			}
		} else {
			retryPlayMV();
		}

		// feeAccepted is consumed here, so an accepted fee affects the flag for only one toggle.
		this.isHeadsetPlugged = ((!PlayerEngine.isPlaying()) && (!this.feeAccepted));
		this.feeAccepted = false;
		stopPlayerSession();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logPlayback("onActivityResult " + requestCode + ", " + resultCode);

		if (this.hasStarted) {
			onProgressUpdate(1000);
		}
	}

	private void onCommentClick(View v) {
		// Locks the view for 1200 ms against repeated taps.
		DisplayUtils.lockClick(v, 1200);

		// The panel flag is set only outside embedded mode and when comments exist.
		if ((!this.embedded) && (this.hasComments)) {
			this.commentPanelOpen = true;
		}

		if (this.fullScreen) {
			cancelCommentLoad();
		} else {
			switchFullScreenMode(false);
			MV mv = getCurrentMV();
			if (mv != null) {
				VideoFullPlayMatcher.saveRecord(8, mv.getStatus(), mv.getSingerName(), mv.getSourceName());
			}

			StatisticsReporter.onEvent(new EasyTraceTask(this.activity, EasyTraceEvent.MV_COMMENT_CLICK));
		}

		if (this.errorReported) {
			StatisticsReporter.onEvent(new EasyTraceTask(this.activity, EasyTraceEvent.MV_COMMENT_ENTRY));
		}
	}

	/**
	 * With no network, shows the toast and returns before any index or list change.
	 */
	private void onRecommendItemClick(int position) {
		if (!DisplayUtils.isNetworkAvailable(this.activity)) {
			showToast("未找到可用的网络连接");
			return;
		}

		this.isLoadingRecommend = false;

		beforeSwitchMv();

		if (!this.commentsReloading) {
			// previousIndex is saved so checkNetworkAndPlay can restore it when offline playback
			// fails.
			this.previousIndex = this.currentIndex;
			// Header rows are subtracted: with 1 header, position 3 gives index 2.
			this.currentIndex = (position - this.leftListView.getHeaderViewsCount());
			refreshRecommendList();
		}

		if (!this.fullScreen) {
			playMVAt(position - this.leftListView.getHeaderViewsCount(), false, true);
		} else {
			playMVAt(position, false, true);
		}
	}

	@SuppressLint("SetTextI18n")
	private void refreshRecommendList() {
		// An empty source list or missing adapter returns early, leaving the shown list untouched.
		if ((CollectionUtils.isEmpty((Collection) this.alternateList)) || (this.recommendAdapter == null)) {
			return;
		}

		this.playlist.clear();
		this.playlist.addAll(this.alternateList);
		this.recommendAdapter.setData(this.playlist);
		this.recommendAdapter.notifyDataSetChanged();

		// Shows the count, e.g. "推荐列表(5)" for five items.
		this.recommendTitle.setText("推荐列表(" + this.playlist.size() + ")");

		// The collect button is disabled and dimmed to 0.7 alpha when the list is empty.
		this.collectButton.setClickable(this.playlist.size() > 0);
		this.collectButton.setAlpha(this.playlist.size() > 0 ? 1.0F : 0.7F);
	}

	private void addStatisticsTag(MV mv, boolean fromRecommend) {
		if (mv == null) {
			return;
		}

		// The path is the parent path without "/MV播放页", then the origin label, then the screen
		// mode. fromRecommend gives "相关MV"; otherwise commentsReloading picks "播放列表MV" over
		// "推荐列表MV".
		if (!this.fullScreen) {
			mv.setSourcePath(SourcePathTracer.create().append(getSourcePath().replace("/MV播放页", "")).append(fromRecommend ? "相关MV" : this.commentsReloading ? "播放列表MV" : "推荐列表MV").append("小屏播放").toString());
		} else {
			mv.setSourcePath(SourcePathTracer.create().append(getSourcePath().replace("/MV播放页", "")).append(fromRecommend ? "相关MV" : this.commentsReloading ? "播放列表MV" : "推荐列表MV").append("全屏播放").toString());
		}
	}

	/**
	 * fromRecommend reads alternateList, otherwise playlist. An out-of-range position returns
	 * silently.
	 */
	public void playMVAt(int position, boolean forcePlay, boolean fromRecommend) {
		MV mv;
		if (fromRecommend) {
			if ((position >= this.alternateList.size()) || (position < 0)) {
				return;
			}
			mv = this.alternateList.get(position);
		} else {
			if ((position >= this.playlist.size()) || (position < 0)) {
				return;
			}
			mv = this.playlist.get(position);
		}

		checkNetworkAndPlay(mv, position, forcePlay, fromRecommend);
	}

	private void checkNetworkAndPlay(final MV mv, final int index, final boolean forcePlay, final boolean fromRecommend) {
		// When offline, checks on io whether the MV is already downloaded. A downloaded MV plays.
		// Otherwise the index reverts to previousIndex, a toast is shown and the page exits.
		if (!DisplayUtils.isNetworkAvailable(this.activity)) {
			this.loadSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Boolean>()
			{
				@Override
				public Boolean call(String s) {
					return ChildMVPlaybackFragment.this.isMvDownloaded(mv);
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
			{
				@Override
				public void call(Boolean downloaded) {
					if (downloaded) {
						ChildMVPlaybackFragment.this.startPlayMV(mv, index, forcePlay, fromRecommend);
					} else {
						ChildMVPlaybackFragment.this.currentIndex = ChildMVPlaybackFragment.this.previousIndex;
						ChildMVPlaybackFragment.this.showToast("未找到可用的网络连接");

						ChildMVPlaybackFragment.this.exitPage();
					}
				}
			});
		} else {
			startPlayMV(mv, index, forcePlay, fromRecommend);
		}
	}

	private void startPlayMV(MV mv, int index, boolean forcePlay, boolean fromRecommend) {
		// Switching to a different index cancels any pending auto play.
		if (index != getCurrentIndex()) {
			this.autoPlayPending = false;
		}
		// Index 0 disables the button; any positive index enables it.
		if (index > 0) {
			setButtonEnabled(true);
		} else {
			setButtonEnabled(false);
		}

		addStatisticsTag(mv, fromRecommend);

		// The player and favoriteMvs are reset before switching so state from the previous MV does
		// not carry over.
		resetPlayer();

		this.favoriteMvs.clear();

		switchToMv(mv, index, forcePlay, fromRecommend);
	}

	public void resetPlayer() {
		this.followHelper.reset();
		this.controlView.setShowing(false);

		this.controlView.setExpanded(false);
	}

	private class PlayRecord {
		public MV mv;
		public int position;
		public long startTime;
		public long endTime;

		PlayRecord(MV mv, int position, long startTime, long endTime) {
			this.mv = mv;
			this.position = position;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	/**
	 * Instructions are ignored once the fragment is destroyed. Codes: 1 start, 2 seek to arg, 3
	 * load ad, 4 pause. Other codes do nothing.
	 */
	private class PlaybackInstructionHandler extends InstructionHandler {
		PlaybackInstructionHandler(String tag) {
			super(tag);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			if (ChildMVPlaybackFragment.this.isDestroyed) {
				return;
			}

			int type = instruction.what;

			switch (type) {
			case 1:
				ChildMVPlaybackFragment.this.startMvPlayback(instruction);
				break;
			case 2:
				if (DebugLog.isDebug) {
					DebugLog.debug("BLUE", "seekMVTo " + instruction.arg);
				}
				// The state lock is released before seeking, and the buffer is marked skipped
				// after it.
				ChildMVPlaybackFragment.this.setStateLocked(false);
				PlayerEngine.seekTo(instruction.arg);

				ChildMVPlaybackFragment.this.isBufferSkipped = true;
				break;
			case 3:
				ChildMVPlaybackFragment.this.loadMvAd();
				break;
			case 4:
				PlayerEngine.pause();
				break;
			}
		}
	}

	/**
	 * Holds the fragment weakly so the comment view does not keep a destroyed fragment alive.
	 */
	private static class CommentRefreshListener implements MVCommentView.CommentContract {
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		CommentRefreshListener(ChildMVPlaybackFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onRefresh() {
			ChildMVPlaybackFragment fragment = this.fragmentRef.get();
			if ((fragment == null) || (fragment.isDestroyed)) {
				return;
			}

			// The event is reported only when the show count is exactly 20. The refresh runs
			// regardless.
			if (fragment.commentView.getShowCount() == 20) {
				StatisticsReporter.onEvent(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.MV_COMMENT_REFRESH, "评论刷新"));
			}

			fragment.commentPresenter.refresh();
		}
	}

	private static class DialogKeyListener implements DialogInterface.OnKeyListener {
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		DialogKeyListener(ChildMVPlaybackFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			ChildMVPlaybackFragment fragment = this.fragmentRef.get();
			if (fragment == null) {
				return false;
			}

			// Only a back key press (keycode 4, action 0, the down event) is consumed. Other keys
			// and up events return false and get the dialog's default handling.
			if ((fragment.isDestroyed) || (keyCode != 4) || (event.getAction() != 0)) {
				return false;
			}

			// Removing before sending keeps one pending message 45 even though dismiss() below
			// also triggers the dismiss listener.
			fragment.uiHandler.removeMessages(45);
			fragment.uiHandler.sendEmptyMessage(45);
			dialog.dismiss();

			if (DebugLog.isDebug) {
				DebugLog.debug("jdoe-mv", "OnDialogKeyListener - onKey");
			}
			return true;
		}
	}

	private static class DialogDismissListener
		implements DialogInterface.OnDismissListener {
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		DialogDismissListener(ChildMVPlaybackFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			ChildMVPlaybackFragment fragment = this.fragmentRef.get();
			if ((fragment == null) || (fragment.isDestroyed)) {
				return;
			}

			// A dismissal flagged as user-made does not post message 45.
			if (fragment.dismissedByUser) {
				return;
			}

			fragment.uiHandler.removeMessages(45);
			fragment.uiHandler.sendEmptyMessage(45);

			if (DebugLog.isDebug) {
				DebugLog.debug("jdoe-mv", "OnDialogDismissListener - onDismiss");
			}
		}
	}
}
