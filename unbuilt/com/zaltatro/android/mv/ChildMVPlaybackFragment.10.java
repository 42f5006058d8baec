package com.zaltatro.android.mv;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.dialog.ConfirmDialog;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.message.MessageDispatcher;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.loader.MVInfoLoader;
import com.zaltatro.android.mv.related.RelatedMVContract;
import com.zaltatro.android.mv.download.MvTraceUtils;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.page.PageId;
import com.zaltatro.common.base.uiframe.FragmentLevel;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.WakeLockEvent;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.device.info.CpuInfo;
import com.zaltatro.common.player.kgplayer.error.PlayErrorCode;
import com.zaltatro.common.player.mvplayer.MVPlayerConstants.PlayerType;
import com.zaltatro.common.player.mvplayer.MVPlayerManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.task.item.DeleteStatisticsItem;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import java.lang.ref.WeakReference;
import java.util.Random;

// Fragment that plays an MV: player controls, simulated buffering progress, wake lock and dialog listeners.
@PageId(id = 871081135)
@FragmentLevel(level = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements MVInfoLoader.LoadListener,
		RelatedMVContract.RelatedUi, CommentContract.CommentUi,
		FanxingCallbacks.Listener,
		ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment,
		ViewPager.OnPageChangeListener,
		SwipeViewPage.OnSwipeListener, KtvScrollableLayout.OnScrollListener,
		ScrollableHelper.ScrollableContainer {

	protected KGTransImageButton backButton;
	public static SurfaceHolder surfaceHolder;
	public static Object glContext;
	public int playState;
	protected boolean isReady;
	protected boolean autoSkipAd;
	protected int retryCount;
	protected boolean fullScreen;
	protected final Handler uiHandler;
	MomentsQualityAdapter momentsAdapter;
	ListView listView;
	private ConfirmDialog dialog;
	private boolean controlsShown2;
	private VideoBean videoBean;
	private MVVolumePopup volumePopup;
	private boolean hasPendingProgress = false;
	private final int screenWidth;
	private final int screenHeight;
	private final int touchSlop;
	private boolean isBufferFull;
	private boolean playStarted;
	private PlaybackInstructionHandler mRefreshHandler;
	private PlaybackInstructionHandler2 adHandler;
	private class PlaybackInstructionHandler2 extends InstructionHandler {
		PlaybackInstructionHandler2(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			if (!isDestroyed) {
				switch (instruction.code) {
				case 1:
					startMvPlayback(instruction);
					break;
				case 2:
					if (DebugLog.enabled) {
						DebugLog.logDebug("BLUE", "seekMVTo "
								+ instruction.position);
					}
					setStateLocked(false);
					MVPlayerManager.seek(instruction.position);
					// Marks buffering as skipped, as when opening past the start.
					isBufferSkipped = true;
					break;
				case 3:
					loadMvAd();
					break;
				case 4:
					MVPlayerManager.stop();
				}

			}
		}
	}

	private PlaybackInstructionHandler getSubHandler() {
        if (mRefreshHandler == null) {
            mRefreshHandler = new PlaybackInstructionHandler("ChildMVPlaybackFragment.sub");
        }
        return mRefreshHandler;
    }

	/**
	 * Removing queued instructions first leaves at most one pending code 4.
	 */
	private void resetSubHandler() {
        getSubHandler().removeInstructions(4);
        getSubHandler().sendEmptyInstruction(4);
	}

	private class PlaybackInstructionHandler extends InstructionHandler {
		PlaybackInstructionHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			if (isDestroyed) {
				return;
			}
			switch (instruction.code) {
			case 5:
				if (instruction.data instanceof String) {
					deleteFileIfExists((String) instruction.data);
				}
				break;
			case 4:
				isAdReady = false;
				MessageDispatcher.dispatch(uiHandler, 42, 2);
				break;
			}
		}
	}

	/**
	 * Dropping queued copies first means only the latest message of this kind is handled. A null
	 * object sends an empty message.
	 */
	private void sendPlayerMessage(int msg, Object object) {
		if (uiHandler != null) {
			uiHandler.removeMessages(msg);
			if (object == null) {
				uiHandler.sendEmptyMessage(msg);
			} else {
				uiHandler.obtainMessage(msg, object).sendToTarget();
			}
		}

	}

	private PlaybackInstructionHandler2 getAdHandler() {
		if (adHandler == null) {
			adHandler = new PlaybackInstructionHandler2(
					"ChildMVPlaybackFragment.MvAdHandler");
		}
		return adHandler;
	}

	private final Random random;

	private boolean isSeekOnOpen;
	private int bufferStep;
	private int bufferTarget;
	private int bufferPercent;

	// Simulated buffering progress shown while the video loads
	private int nextBufferPercent() {
		// Real playback state always wins over the simulated value.
		if (bufferingFinished) {
			return 100;
		}
		if (firstFrameRendered) {
			return 100;
		}
		// Above 95 progress stops moving until real playback state takes over.
		if (bufferPercent > 95) {
			return bufferPercent;
		}
		// The target only moves once progress has caught up with it. Steps shrink as progress
		// rises (8 above 40, down to 4 above 90). At 40 or below, bufferStep keeps whatever value
		// it last had.
		if (bufferPercent >= bufferTarget) {
			if (bufferPercent > 90) {
				bufferStep = 4;
			} else if (bufferPercent > 80) {
				bufferStep = 5;
			} else if (bufferPercent > 70) {
				bufferStep = 6;
			} else if (bufferPercent > 60) {
				bufferStep = 7;
			} else if (bufferPercent > 40) {
				bufferStep = 8;
			}
			bufferTarget = bufferTarget + bufferStep;
			// Capping the target at 98 keeps this path at or below 98. Only bufferingFinished or a
			// rendered first frame can report 100.
			if (bufferTarget > 98) {
				bufferTarget = 98;
			}
		}
		// random.nextInt needs a positive bound, so bufferTarget must not be below bufferPercent
		// here. The step is random from 0 up to the gap. For example, at 85 with target 90 the
		// result is 85 to 90.
		bufferPercent =  bufferPercent
				+ random.nextInt(bufferTarget - bufferPercent + 1);
		if (DebugLog.enabled) {
			DebugLog.logInfo("BLUE", "BufferPercentage increment to "
					+ bufferPercent + " - 2.0");
		}

		// Caps the value at 99, so the simulation alone never reports completion.
		if (bufferPercent > 99) {
			bufferPercent = 99;
			if (DebugLog.enabled) {
				DebugLog.logInfo("BLUE", "BufferPercentage lock to 99 "
						+ bufferPercent + " - 2.1");
			}
			return bufferPercent;
		}
		return bufferPercent;
	}

	/**
	 * Ticks get slower as progress rises, so the bar crawls near the end. For example, at 85% the
	 * next update comes after 1500 to 1799 ms.
	 */
	private int nextBufferDelay() {
		if (bufferPercent > 90) {
			return 2000 + random.nextInt(300);
		}
		if (bufferPercent > 80) {
			return 1500 + random.nextInt(300);
		}
		if (bufferPercent > 70) {
			return 1000 + random.nextInt(300);
		}
		if (bufferPercent > 60) {
			return 800 + random.nextInt(300);
		}
		if (bufferPercent > 50) {
			return 700 + random.nextInt(300);
		}
		if (bufferPercent > 40) {
			return 600 + random.nextInt(300);
		}
		return 300 + random.nextInt(300);
	}

	private boolean controlsHidden;

	private void setLoadingState(boolean loadingState) {
		// Controls count as hidden whenever not loading. Entering loading hides that view after
		// one second.
		controlsHidden = !loadingState;
		if (!loadingState) {
			PlayerUtils
					.showViews(new View[] { findViewById(R.id.f5d) });
		} else {
			actionButton.setOnClickListener(clickListener);
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					PlayerUtils.hideViews(new View[] { findViewById(R.id.f5d) });
				}
			}, 1000L);
		}

		ViewUtils.setVisible(
				loadingState, new View[] {
						rootView.findViewById(R.id.cb0),
						rootView.findViewById(R.id.cb1),
						rootView.findViewById(R.id.cnh),
						rootView.findViewById(R.id.a3c) });
	}

	private void hideBuffering() {
		// Stops the simulated progress before hiding the view so no further tick repaints it.
		stopRefreshBufferPercentage();
		hideLoadingView();
	}

	// Shows the swipe gesture hint once; it hides itself after five seconds
	private void showGestureGuide() {
		// A ViewStub can be inflated only once. The null check keeps this to a single inflation,
		// and layoutReady ensures the stub exists.
		if (gestureGuideView == null && layoutReady) {
			gestureGuideView = ((ViewStub) rootView.findViewById(R.id.cgo)).inflate();
			verticalGuideArrow = (ImageView) gestureGuideView.findViewById(R.id.anm);
			horizontalGuideArrow = (ImageView) gestureGuideView.findViewById(R.id.anl);
			// Type 1 is RELATIVE_TO_SELF: the arrow moves down by twice its own height. Repeat
			// mode 2 is REVERSE and -1 is INFINITE, so it bounces until hidden.
			TranslateAnimation verticalAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 2.0F);
			verticalAnimation.setDuration(1000L);
			verticalAnimation.setRepeatMode(2);
			verticalAnimation.setRepeatCount(-1);
			verticalGuideArrow.startAnimation(verticalAnimation);
			TranslateAnimation horizontalAnimation = new TranslateAnimation(1, 0.0F, 1, 2.0F, 1, 0.0F, 1, 0.0F);
			horizontalAnimation.setDuration(1000L);
			// Offsets the horizontal arrow by 200 ms so the two arrows do not move in step.
			horizontalAnimation.setStartOffset(200L);
			horizontalAnimation.setRepeatMode(2);
			horizontalAnimation.setRepeatCount(-1);
			horizontalGuideArrow.startAnimation(horizontalAnimation);
			gestureGuideView.setVisibility(View.VISIBLE);
			gestureGuideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The guide may already have been hidden within the five seconds.
					if (gestureGuideView != null
							&& gestureGuideView.getVisibility() == View.VISIBLE) {
						hideGestureGuide();
					}
				}
			}, 5000L);
		}
	}

	protected void updateControls(boolean hideControls, boolean animate) {
		// When the first flag is true and the second false, nothing changes.
		if (hideControls && !animate) {
			return;
		}
		if (!layoutReady) {
			return;
		}
		// While progress is pending, only the back button is forced visible and the rest is left
		// as is.
		if (hasPendingProgress) {
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			return;
		}
		if (hideControls) {
			controlsShown2 = true;
			backButton.setVisibility(View.VISIBLE);
			forwardView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.VISIBLE);
			diverterView.setBackgroundResource(R.drawable.c9r);
			flowView.setBackgroundResource(R.drawable.c9q);
			// The second seek bar is never shown in full screen.
			if (!fullScreen) {
				seekBars[1].setVisibility(View.VISIBLE);
			}
			hideSeekPopup();
			hideProgressPopup();
		} else {
			forwardView.setVisibility(View.GONE);
			backView.setVisibility(View.GONE);
			diverterView.setBackgroundResource(R.drawable.aus);
			flowView.setBackgroundResource(R.drawable.aus);
			seekBars[1].setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		boolean invisible = !PlayerUtils
				.isViewVisible(findViewById(R.id.i6c))
				&& !PlayerUtils.isViewVisible(findViewById(R.id.l_w));
		// The play icon and bottom mask follow the control state only while both overlay views are
		// hidden.
		if (invisible) {
			playIcon.setVisibility(hideControls && animate ? View.VISIBLE : View.GONE);
			bottomMask.setVisibility(hideControls && animate ? View.VISIBLE
					: View.GONE);
			setButtonEnabled(getCurrentIndex() > 0);
		} else {
			playIcon.setVisibility(View.GONE);
			bottomMask.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
		}
		if (MVPlayerManager.isPlaying()) {
			playIcon.setImageResource(R.drawable.du4);
		} else {
			playIcon.setImageResource(R.drawable.du5);
		}
	}

	private void updateDefinitionLabel(AudioQuality quality) {
		// A null quality, or any level not listed, leaves the current label unchanged.
		if (artistText != null && quality != null) {
			switch(quality) {
			case LE:
				artistText.setText("流畅");
				break;
			case SD:
				artistText.setText("标清");
				break;
			case HD:
				artistText.setText("高清");
				break;
			case SQ:
				artistText.setText("超清");
				break;
			case RQ:
				artistText.setText("蓝光");
				break;
			default:
				break;
			}
		}
	}

	private void reportDownloadStat(int progress) {
		if (!playStarted) {
			// When playback has not started, a failed transition to state 7 stops all reporting.
			if (!changeState(7)) {
                return;
            }
			sendPlayStatistics(progress, 303);
		}
		if (currentMV != null) {
			KGFile file = DownloadManager2.getFile(
					currentMV.getSingerName(), -1L,
					currentMV.getQuality().getValue());
			// Nothing to report without a downloaded file for this MV and quality.
			if (file == null) {
                return;
            }
			releaseMvFile();
			KGFileDownloadInfo downloadInfo = DownloadManager2
					.getDownloadInfo(file.getFileId());
			currentTarget = progress;
			boolean contains = listPrefs.getBoolean(
					currentMV.getSingerName(), false);
			// Reports only when the preference flag is set for this name, the download status is
			// not 1, and a start time exists. Removing the key limits this to one report per flag.
			if ((contains) && (downloadInfo != null) && downloadInfo.getStatus() != 1) {
				endTime = System.currentTimeMillis();
				if (mSeekTarget != 0L) {
					listPrefs.edit().remove(
							currentMV.getSingerName()).apply();
					StatisticsReporter.report(new DeleteStatisticsItem(
							activity, buildMvStatistics(currentMV,
									currentTarget, endTime - mSeekTarget, 1)));
				}
			}
		}
	}

	/**
	 * Holds the fragment weakly so the comment view does not keep it alive. Refreshes are ignored
	 * after destroy.
	 */
	private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
		private WeakReference<ChildMVPlaybackFragment> fragment;

		CommentRefreshListener(ChildMVPlaybackFragment fragment) {
			this.fragment = new WeakReference<ChildMVPlaybackFragment>(fragment);
		}

		@Override
		public void onRefresh() {
			ChildMVPlaybackFragment tmpFragment = fragment.get();
			if (tmpFragment != null && !tmpFragment.isDestroyed) {
				// Traced only when exactly 20 comments are shown.
				if (tmpFragment.commentView.getShowCount() == 20) {
					StatisticsReporter.trace(new ClickTraceTask(tmpFragment.getContext(),
							TraceEvents.COMMENT_REFRESH, "\u8bc4\u8bba\u5237\u65b0"));
				}
				tmpFragment.commentPresenter.loadComments();
			}
		}
	}

	/**
	 * Weak reference for the same reason; message 45 is sent only when the user did not dismiss
	 * the dialog.
	 */
	private static class DialogDismissListener implements DialogInterface.OnDismissListener {
		private WeakReference<ChildMVPlaybackFragment> fragment;
		
		DialogDismissListener(ChildMVPlaybackFragment fragment) {
			this.fragment = new WeakReference<ChildMVPlaybackFragment>(fragment);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			ChildMVPlaybackFragment tmpFragment = fragment.get();
			if (tmpFragment != null && !tmpFragment.isDestroyed) {
				if (!tmpFragment.dismissedByUser) {
					tmpFragment.uiHandler.removeMessages(45);
					tmpFragment.uiHandler.sendEmptyMessage(45);
					if (DebugLog.enabled) {
						DebugLog.logDebug("xinshen-mv",
								"OnDialogDismissListener - onDismiss");
					}
				}
			}
		}
	}

	private static class DialogKeyListener implements DialogInterface.OnKeyListener {
		
		private WeakReference<ChildMVPlaybackFragment> fragment;
		
		DialogKeyListener(ChildMVPlaybackFragment fragment) {
			this.fragment = new WeakReference<ChildMVPlaybackFragment>(fragment);
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			ChildMVPlaybackFragment tmpFragment = fragment.get();
			if (tmpFragment != null && !tmpFragment.isDestroyed) {
				// Back key (4) on action down (0): consumes the press and dismisses the dialog.
				if (keyCode == 4
						&& event.getAction() == 0) {
					tmpFragment.uiHandler.removeMessages(45);
					tmpFragment.uiHandler.sendEmptyMessage(45);
					dialog.dismiss();
					if (DebugLog.enabled) {
						DebugLog.logDebug("xinshen-mv",
								"OnDialogKeyListener - onKey");
					}
					return true;
				}
			}
			return false;
		}
	}


	protected void onProgressUpdate(int position) {
		showControlsDelayed(position, false);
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

	private void playMV(int position) {
		if (DebugLog.enabled) {
			DebugLog.logInfo("BLUE", "BufferPercentage set 0 - 1.1");
		}
		refreshBufferPercentage();
		if (DebugLog.enabled) {
			DebugLog.logInfo("arvintest", "playMV");
		}
		hideSurface();
		showPlayBar();
		isBufferFull = false;
		playStarted = true;
		// Only the most recent play request stays queued.
		getAdHandler().removeInstructions(1);
		Instruction instruction = new Instruction();
		instruction.code = 1;
		instruction.position = position;
		instruction.mode = 1;
		getAdHandler().sendInstruction(instruction);
	}

	private void openVideo(MV mv, int position, int playBackMode) {
		synchronized (this) {

			if (TextUtils.isEmpty(mv.getSourceUrl())) {
				return;
			}

			// Waits up to about 200 ms for the render surface to become available
			int loopTimes = 0;
			// Polls every 10 ms, at most 20 times (about 200 ms), while holding this object's
			// lock. The soft-decode player needs glContext; every other player type needs
			// surfaceHolder. Playback is attempted even if the wait runs out.
			while (loopTimes < 20 && ((surfaceHolder == null && MVPlayerManager.getPlayerType() != PlayerType.SoftDeCodePlayer) || (glContext == null && MVPlayerManager
					.getPlayerType() == PlayerType.SoftDeCodePlayer))) {
				if (DebugLog.enabled) {
					DebugLog.logInfo("ChildMVPlaybackFragment", "openVideo ---> Thread.sleep(10)");
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					DebugLog.logError(e);
				}
				loopTimes++;
			}

			DebugLog.logDebug("qingbo", "openVideo ---> { " + mv.toString() + ", savePosition:" + retryCount + ", startMVMode:" + playBackMode + "}");
			boolean autoPlayCondition = false;
			if (playBackMode == 0 || playBackMode == 1) {
				if (DebugLog.enabled) {
					DebugLog.logDebug("qingbo", "openMV will be calling");
				}
				// retryCount is used as the start position and reset to 0 after use. When it is 0
				// and this is the current video, playback resumes from the saved played position
				// instead.
				int playBackPosition = retryCount;
				if (isCurrentVideo() && playBackPosition == 0) {
					playBackPosition = (int)videoBean.playedPosition;
				}
				MVPlayerManager.play(mv, playBackPosition, true);
				// A start past 0 marks buffering as skipped.
				if (playBackPosition > 0) {
					autoPlayCondition = true;
				} else {
					autoPlayCondition = false;
				}
				isBufferSkipped = autoPlayCondition;
				retryCount = 0;
				if (DebugLog.enabled) {
					DebugLog.logDebug("qingbo", "openMV will be call");
				}
				autoPlayCondition = false;
				isSeekOnOpen = autoPlayCondition;
			} else {
				// MediaPlayer seeks within the open stream; other player types are reopened at the
				// position.
				if (MVPlayerManager.getPlayerType() ==
						PlayerType.MediaPlayer) {
					setStateLocked(false);
					MVPlayerManager.seek(position);
				} else {
					MVPlayerManager.play(mv, position, true);
				}
				boolean seekCondition;
				if (position > 0) {
					seekCondition = true;
				} else {
					seekCondition = false;
				}
				isBufferSkipped = seekCondition;

				isSeekOnOpen = true;
			}

			// Modes 0 and 2 keep playing; any other mode pauses right after opening.
			if (playBackMode == 0 || playBackMode == 2) {
				logPlayback("openVideo - startMVMode:" + playBackMode);
			} else {
				if (MVPlayerManager.isPlaying()) {
					MVPlayerManager.pause();
				}
			}

			// Message 39 is skipped when autoSkipAd is set.
			playState = 2;
			bufferStartMs = System.currentTimeMillis();
			if (!autoSkipAd) {
				uiHandler.removeMessages(39);
				uiHandler.sendEmptyMessage(39);
			}
		}
	}

	private long bufferStartMs;
	private boolean isBufferSkipped;

	private void updateUnicomState(boolean setupState) {
		if (!setupState) {
			UnicomFlowHelper.flowActive = true;

			int cpuLevel = CpuInfo.getLevel();
			// On CPU levels 2 and 3 the notice is sent only the first time. Other levels send it
			// on every call.
			if (cpuLevel == 2 || cpuLevel == 3) {
				if (!UnicomFlowHelper.flowNoticed) {
					mCurrentTab = 2;
					UnicomFlowHelper.flowNoticed = true;
					uiHandler.sendEmptyMessage(15);
				}
			}else {
				mCurrentTab = 1;
				uiHandler.sendEmptyMessage(15);
			}
			autoPlayPending = true;
		} else if (UnicomFlowHelper.flowActive) {
			UnicomFlowHelper.flowActive = false;
			mCurrentTab = 3;
			uiHandler.sendEmptyMessage(15);
		}

	}

	public void acquireWakeLock(Context context) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService("power");
			// SCREEN_BRIGHT_WAKE_LOCK | ON_AFTER_RELEASE. It keeps the screen bright during
			// playback.
			mWakeLock = pm.newWakeLock(536870922, "kugou_screen_on");
			// Not reference counted, so one release undoes any number of acquires. The isHeld
			// checks keep the recorded acquire/release events paired.
			mWakeLock.setReferenceCounted(false);
		}
		if (mWakeLock.isHeld()) {
			return;
		}
		mWakeLock.acquire();
		DataCollector.getInstance()
				.record(WakeLockEvent.create(true, MVPlaybackFragment.class.getName()));
	}

	public void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			DataCollector.getInstance()
					.record(WakeLockEvent.create(false, MVPlaybackFragment.class.getName()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 25 and 24 are volume down and up. In full screen the popup takes the key; otherwise the
		// volume moves by one step and the key still reaches super.
		case 25:
			if (fullScreen) {
				if (volumePopup == null) {
					volumePopup = new MVVolumePopup(
							activity, dismissListener2);
				}
				if (!volumePopup.isShowing()) {
					showVolumePopup(true);
					scheduleAutoHide();
				}
				volumePopup.volumeDown();
				return true;
			}
			setVolumeLevel(DataChecks.getCurrentVolume(getContext())
					- DisplayUtils.getVolumeStep());
			break;

		case 24:
			if (fullScreen) {
				if (volumePopup == null) {
					volumePopup = new MVVolumePopup(
							activity, dismissListener2);
				}
				if (!volumePopup.isShowing()) {
					showVolumePopup(true);
					scheduleAutoHide();
				}
				volumePopup.volumeUp();
				return true;
			}
			setVolumeLevel(DataChecks.getCurrentVolume(getContext())
					+ DisplayUtils.getVolumeStep());
			break;

		// In full screen, back first closes the list, then leaves full screen. Any exception
		// consumes the key.
		case 4:
			if (fullScreen) {
				try {
					if (listView.getVisibility() == View.VISIBLE) {
						hideListView();
						return true;
					}
					exitFullScreenWindow();
					return super.onKeyDown(keyCode, event);
				} catch (Exception e) {
					DebugLog.logError(e);
					return true;
				}
			}
			// fall through

		default:
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refreshMVInfo() {
		if (autoSkipAd) {
			reportMVPlayStat();
		}

		if (currentMV != null) {
			MvTraceUtils.traceQualityDownload(currentMV.getQuality());
		}
	}

	/**
	 * Always true when not ordered; refresh runs first so availability is current.
	 */
	private boolean isDownloadAllowed() {
        DownloadManager2.refresh();
        if (UnicomFlowHelper.isOrdered()) {
            return DownloadManager2.isAvailable();
        }
        return true;
    }

    private boolean isErrorCode3001() {
        return getPlayErrorCode().getCode() == PlayErrorCode.ErrorCode_3001.getCode();
    }

	   /**
	    * Checked in order: an unavailable download service gives 3021. When ordered, Wi-Fi gives
	    * 3001 and any other network 3022; otherwise 3001.
	    */
	   private PlayErrorCode getPlayErrorCode() {
	        DownloadManager2.refresh();
	        if (!DownloadManager2.isAvailable()) {
	            return PlayErrorCode.ErrorCode_3021;
	        }
	        if (UnicomFlowHelper.isOrdered()) {
	            if (DisplayUtils.isWifiConnected(KGCommonApplication.getContext())) {
	                return PlayErrorCode.ErrorCode_3001;
	            }
	            return PlayErrorCode.ErrorCode_3022;
	        }
	        return PlayErrorCode.ErrorCode_3001;
	    }

}
