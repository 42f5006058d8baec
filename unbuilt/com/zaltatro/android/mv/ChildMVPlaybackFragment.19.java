package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.cache.SeekRangeHelper;
import com.zaltatro.android.mv.comment.MVCommentContract;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.data.MVDataLoader;
import com.zaltatro.android.mv.playback.MVPlaybackContract;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.player.core.PlayerEngine;
import com.zaltatro.common.player.core.PlayerModes;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@com.zaltatro.common.base.FragmentId(id = 871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment
		implements MVDataLoader.Callback,MVPlaybackContract.PlaybackView,MVCommentContract.CommentView,
		com.zaltatro.android.mv.fanxing.FanxingCallbacks.QueryCallback,
		ScrollScaleRelativeLayout.OnScaleListener,DriveModeFragment,
		ViewPager.PageChangeListener,
		SwipeViewPage.PageScrollListener,
		KtvScrollableLayout.OnScrollListener,
		ScrollableHelper.ScrollableContainer
{
	private class PlayRecord
	{
		public MV mv;
		public int position;
		public long startTime;
		public long endTime;

		PlayRecord(MV mv, int position, long startTime, long endTime)
		{
			this.mv = mv;
			this.position = position;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	/**
	 * Listeners below hold the fragment weakly so they do not keep it alive, and do nothing once
	 * it is gone or destroyed.
	 */
	private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		CommentRefreshListener(ChildMVPlaybackFragment clazz) {
			fragmentRef = new WeakReference<>(clazz);
		}

		@Override
		public void onRefresh() {
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			// The event is reported only when the show count is exactly 20.
			if (clazz.commentView.getShowCount() == 20) {
				StatisticsReporter.onEvent(new EasyTraceTask(clazz.getContext(), EasyTraceEvent.MV_COMMENT_REFRESH,
						"\u8bc4\u8bba\u5237\u65b0"));
			}
			clazz.commentPresenter.refresh();
		}
	}

	private static class WeakTouchListener implements View.OnTouchListener {
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		WeakTouchListener(ChildMVPlaybackFragment clazz) {
			fragmentRef = new WeakReference<>(clazz);
		}

		@SuppressLint("ClickableViewAccessibility")
		public boolean handleTouch(View v, MotionEvent event)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return false;
			} else {
				boolean result = clazz.handleTouchEvent(event);
				return result;
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Failures in data collection are swallowed so they never block touch handling.
			try {
				DataCollector.getInstance().onTouch(v, event);
			} catch (Throwable localThrowable) {}
			return handleTouch(v, event);
		}
	}

	/**
	 * Drives GL drawing only while the soft-decode player is active; other player types ignore
	 * these callbacks.
	 */
	private static class GLRenderer implements GLSurfaceView.Renderer {
		GLRenderer(ChildMVPlaybackFragment clazz)
		{
			if (DebugLog.isDebug) {
				DebugLog.debug("ChildMVPlaybackFragment", "GLVideoView: init:" + clazz);
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			if (DebugLog.isDebug) {
				DebugLog.debug("ChildMVPlaybackFragment", "GLVideoView: surfaceCreated:" + gl);
			}
			// Kept in a static field, so it outlives any single fragment instance.
			glContext = gl;
			if (PlayerEngine.getPlayerType() == PlayerModes.Type.SoftDeCodePlayer) {
				PlayerEngine.onSurfaceCreated(gl);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			if (DebugLog.isDebug) {
				DebugLog.debug("ChildMVPlaybackFragment", "GLVideoView: onSurfaceChanged");
			}
			if (PlayerEngine.getPlayerType() == PlayerModes.Type.SoftDeCodePlayer) {
				// Viewport follows the surface size on every change.
				PlayerEngine.setViewport(0, 0, width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			if (PlayerEngine.getPlayerType() == PlayerModes.Type.SoftDeCodePlayer) {
				PlayerEngine.drawFrame();
			}
		}
	}

 	protected final Handler uiHandler;
 	private static class OfflineDialogListener implements CommonDialog.DialogClickListener {
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;


		OfflineDialogListener(ChildMVPlaybackFragment clazz) {
            fragmentRef = new WeakReference<>(clazz);
        }

 		@Override
		public void onOptionClick(int id)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			// Proceeds when the dialog needs no check, or when option 1 is chosen.
			if ((!clazz.offlineDialog.isCheckRequired()) || id == 1)
			{
				// Set before dismiss so DialogDismissListener, which reads this flag, does not
				// post message 45 for a user choice.
				clazz.dismissedByUser = true;
				clazz.offlineDialog.dismiss();
				if (clazz.autoStart)
				{
					// Removing first keeps a single delayed instruction 5 even after repeated
					// clicks.
					clazz.instructionHandler.removeInstructions(5);
					clazz.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
				}
				else
				{
					clazz.resumeDownloadJob();
				}
				if (DebugLog.isDebug) {
					DebugLog.info("xinshen-mv", "DialogOfflineButtonListener - onOptionClick - isFailed : " + clazz.autoStart);
				}
			}
		}

		@Override
		public void onOKClick() {

		}

		@Override
		public void onCancelClick() {

		}
	}

 	CommonDialog offlineDialog;
 	private static class DialogDismissListener
 			implements DialogInterface.OnDismissListener
 	{
		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		DialogDismissListener(ChildMVPlaybackFragment clazz) {
			fragmentRef = new WeakReference<>(clazz);
		}

 		@Override
		public void onDismiss(DialogInterface arg0)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (!clazz.dismissedByUser)
			{
				// Remove-then-send keeps at most one message 45 queued.
				clazz.uiHandler.removeMessages(45);
				clazz.uiHandler.sendEmptyMessage(45);
				if (DebugLog.isDebug) {
					DebugLog.info("xinshen-mv", "OnDialogDismissListener - onDismiss");
				}
			}
		}
	}

 	private static class DialogKeyListener
 			implements DialogInterface.OnKeyListener
 	{
 		private WeakReference<ChildMVPlaybackFragment> fragmentRef;

		DialogKeyListener(ChildMVPlaybackFragment clazz) {
			fragmentRef = new WeakReference<>(clazz);
		}

 		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return false;
			}

			// Acts on the Back key (4) at ACTION_DOWN (0) only, so the key-up does not trigger it
			// again; the event is consumed.
			if ((keyCode == 4) && (event.getAction() == 0))
			{
				clazz.uiHandler.removeMessages(45);
				clazz.uiHandler.sendEmptyMessage(45);
				dialog.dismiss();
				if (DebugLog.isDebug) {
					DebugLog.info("xinshen-mv", "OnDialogKeyListener - onKey");
				}
				return true;
			}
			return false;
		}
	}

 	public static class SeekBarListener
			implements SeekBar.OnSeekBarChangeListener
	{
 		private WeakReference<ChildMVPlaybackFragment> fragmentRef;
 		SeekBarListener(ChildMVPlaybackFragment clazz) {
			fragmentRef = new WeakReference<>(clazz);
		}

		long duration;
		private long seekTarget = -1L;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (DebugLog.isDebug) {
				DebugLog.info("BLUE", "onStartTrackingTouch");
			}
			clazz.onProgressUpdate(3600000);
			// Duration is read once per drag so every progress change in it scales against the
			// same value.
			this.duration = PlayerEngine.getDuration();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (!fromUser) {
				return;
			}

			// Static flag marking that a user drag moved the bar; onStopTrackingTouch only seeks
			// when it is set.
			mvLoaded = true;
			// True only while a drag is in progress; cleared in onStopTrackingTouch.
			clazz.isDestroyed3 = true;
			// Without network, a position the helper rejects is replaced by one it offers.
			if (!NetworkUtils.isNetworkAvailable(clazz.activity))
			{
				if (clazz.adEventHandler != null) {
					SeekRangeHelper helper = clazz.adEventHandler;
					// The seek bar runs 0..1000, so dividing by 10 gives the percent the helper
					// checks, e.g. progress 455 gives 45.
					int i = progress / 10;
					if (!helper.canSeekTo(i))
					{
						if (DebugLog.isDebug) {
							DebugLog.debug("BLUE", "can't seek to " + progress);
						}
						if (clazz.adEventHandler == null) {
							return;
						}
						int curPosition = clazz.getPlayProgress();
						int duration = clazz.getDuration();
						if ((curPosition < 0) || (duration <= 0)) {
							return;
						}
						// Integer percent of the current position, e.g. 90000 of 240000 gives 37.
						int curProgress = curPosition * 100 / duration;
						// Offline seek correction: the returned percent is scaled back to
						// milliseconds, e.g. duration 200000 with percent 30 gives 6000000 / 100 =
						// 60000.
						this.seekTarget = (duration * clazz.adEventHandler.findSeekPercent(i, curProgress));
						this.seekTarget /= 100L;
						if (this.seekTarget < 0L) {
							this.seekTarget = curProgress;
						}
						if (DebugLog.isDebug) {
							DebugLog.debug("BLUE", "seek modify to " + this.seekTarget + ", duration is " + duration);
						}
						return;
					}
				}
			}

			// Maps the 0..1000 bar onto the duration captured at drag start, e.g. duration 240000
			// with progress 250 gives 60000.
			this.seekTarget = (this.duration * progress / 1000L);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			ChildMVPlaybackFragment clazz = fragmentRef.get();
			if (clazz == null || clazz.isDestroyed) {
				return;
			}

			if (DebugLog.isDebug) {
				DebugLog.info("BLUE", "40017 onStopTrackingTouch: fromTouch: " + mvLoaded);
			}
			// A touch that never changed progress from the user sends no seek.
			if (!mvLoaded) {
				return;
			}

			if ((!clazz.isLoading) && (!clazz.isPlaying))
			{
				if (DebugLog.isDebug) {
					DebugLog.info("BLUE", "40017 onStopTrackingTouch setBufferStartTime");
				}
				clazz.bufferEndElapsed = SystemClock.elapsedRealtime();
				clazz.onBufferTimeChange("onStopTrackingTouch", false);
			}

			// Removing pending instruction 2 first leaves only the latest seek queued.
			clazz.getAdHandler().removeInstructions(2);
			Instruction instruction = Instruction.obtain();
			instruction.what = 2;
			instruction.arg1 = ((int)this.seekTarget);
			clazz.getAdHandler().sendInstruction(instruction);
			// The duration check avoids division by zero; the percent reported is e.g. 60000 * 100
			// / 240000 = 25.
			if ((clazz.adEventHandler != null) && (NetworkUtils.isNetworkAvailable(clazz.activity)) && (this.duration > 0L)) {
				clazz.adEventHandler.onSeekTo((int)(this.seekTarget * 100L / this.duration));
			}

			clazz.isDestroyed3 = false;
			// Reset so the next drag starts with no target and the flag cleared.
			this.seekTarget = -1L;
			mvLoaded = false;
			if (clazz.resumed)
			{
				clazz.onFragmentResume2();
				if (clazz.rankView != null) {
					// 8 is View.GONE.
					clazz.rankView.setVisibility(8);
				}
				clazz.retryCount = clazz.getPlayProgress();
				clazz.autoSkipAd = false;
			}
			clazz.scheduleAutoHide();
		}
	}

 	protected int retryCount;
	protected boolean autoStart;
	protected boolean resumed;
	protected boolean autoSkipAd;
	private int mVideoWidth;
	private boolean isDestroyed3;
	private ServiceInstructionHandler instructionHandler;
	private boolean dismissedByUser;
	private SeekRangeHelper adEventHandler;
	private long bufferEndElapsed;
	public static Object glContext;
	AbsFrameworkActivity activity;
	private final int mConfigValue;
	private static boolean mvLoaded;
}
