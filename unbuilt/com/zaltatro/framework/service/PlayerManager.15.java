package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadioManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.ExtendedPlayQueue;
import com.zaltatro.common.player.base.ISessionListener;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.player.base.PlayerCallback;
import com.zaltatro.common.player.base.PlayerFadeController;
import com.zaltatro.common.player.kgplayer.core.KGNativePlayer;
import com.zaltatro.common.player.kgplayer.core.KGSystemPlayer;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.player.syncplayer.PartyPlayManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.player.PlayStateReporter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.AudioEffectModeUtil;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlayerTrace;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;

/**
 * Manages playback: the local player, DLNA renderers, cross-platform playback and Kuqun mode.
 */
public class PlayerManager extends AbstractPlayer {

	public static PlayerManager instance;
	public static volatile int bufferingLevel = 6;
	private boolean switchGuard = true;
	private boolean autoNextEnabled = true;
	public long startPosition = -1;
	public long lastPosition = -1;
	public boolean autoStart;
	private boolean buffering;
	public byte[] cacheBytes;
	public PlaybackHandler handler;
	public static boolean enabled = true;
	private Context context;
	
	private ExecutorService executor;
	private PlayStateListener listener;
	private final List<WrapperSlot> listeners;
	
	private Lock stateLock;
	
	private int channelCount;
	private boolean adMode;
	private volatile int audioEffectMode;
	public final int bufferSize;
	private AdHelper adController;
	private LoadInfoHelper loadInfoHelper;
	private MusicPlayerCore dlnaController;
	private String lastChannelKey;
	private PlayerEngine channelController;
	private long lastEchoTime;
	private PlayQueue.PlayerEventListener playerListener;
	private final Object kuqunLock;
    public final int bufferCount;
    public final int bufferLimit;
    public final int statePaused;
    public final int statePausedByUser;
    public final int stateIdle;
    public final int chunkSize;
    private boolean autoResume;
    private ISessionListener[] channels;
    private volatile KGPlayerSessionEntity sessionEntity;
    public int repeatMode;
    private int retryCount;
    private long endPos;
    private int lastDuration;
    private int errorCount;
    public int bufferedCount;
    public final int maxLevel;
    private int resumePosition;
    private volatile boolean released;
    private int pendingSeekDelay;

    protected PlayerCallback playerCallback;
    PartyPlayManager.PartyStateListener internalListener;

    public final int maxPrevRetry;
    public final char[] charBuffer;
    private static boolean listChangedPending = false;

	private static class StepTimer {
		private volatile long startTime;
		private List<Pair<String, Long>> marks = new ArrayList<>();
		private volatile int code;
		private String tag;
		private long elapsed;

		public void start() {
			reset();
			startTime = now();
		}

		public void markEnd() {
			addMark("e2");
		}

		/**
		 * The code packs two digits, so (3, 4) gives 34. A minor value outside 0–9 would collide
		 * with another pair.
		 */
		public void setCode(int major, int minor) {
			code = major * 10 + minor;
		}

		public void setTag(String newTag) {
			tag = newTag;
		}

		public void addMark(String mark) {
			marks.add(new Pair(mark, Long.valueOf(now())));
		}

		private long now() {
			return SystemClock.elapsedRealtime();
		}

		private void reset() {
			// A startTime of -1 marks the timer as not started.
			startTime = -1;
			code = 0;
			elapsed = 0;
			tag = null;
			marks.clear();
		}
	}

	private class WrapperSlot {
		private long timestamp;
		int changeCount;
		private int index;

		public WrapperSlot(KGMusicWrapper wrapper, int index, long position, long time) {
			this.index = index;
			this.timestamp = time;
			// Snapshots changeCounter when the slot is created.
			this.changeCount = PlayerManager.this.changeCounter.get();
		}

		@Override
		public String toString() {
			return "\n{" + this.index + ", " + this.timestamp + "}";
		}
	}
	
	private static class LoadInfoHelper {
		private volatile LoadInfo reporter;
		private volatile boolean reportFailed;

		/**
		 * Clears the failed flag, so a new report can succeed again.
		 */
		public void startReport(int sourceType) {
			this.reporter = LoadReporter.newBuilder().setType(sourceType).setBizId(964257877).setTimeout(2147483647L).build();
			this.reportFailed = false;
		}

		public void reportSuccess() {
			// Once markFailed was called, success is ignored until the next startReport.
			if (this.reportFailed) {
				if (DebugLog.isDebug) {
					DebugLog.verbose("LoadInfoHelper", "reportSucc-HasReportFail");
				}

				return;
			} else {
				LoadInfo reporter = this.reporter;
				if (reporter != null) {
					reporter.succeed();
				}

				if (DebugLog.isDebug) {
					DebugLog.verbose("LoadInfoHelper", "reportSucc");
				}

			}
		}

		public void reportFailure() {
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.fail();
			}

			if (DebugLog.isDebug) {
				DebugLog.verbose("LoadInfoHelper", "reportFail");
			}

		}

		public void markFailed() {
			reportFailed = true;
		}
	}
	public void setDlnaVolumeBalance(int persent) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "setDLNAVolumeBalance: persent = " + persent);
		}

		MusicPlayerCore dlnaController = this.dlnaController;
		if (dlnaController != null) {
			dlnaController.setVolumeBalance(persent);
		}
	}

	public void setVolumeBoost(int dBEnergy) {
		if (DebugLog.isDebug) {
			DebugLog.warn("KGPlayerManager", "volumeBoost: dBEnergy = " + dBEnergy);
		}

		// The cast depends on isUsingNativePlayer, so the player type must match that flag.
		if (this.isUsingNativePlayer()) {
			((KGNativePlayer) this.getPlayer()).setVolumeBoost(dBEnergy);
		} else {
			((KGSystemPlayer) this.getPlayer()).setVolumeBoost(dBEnergy);
		}
	}

	// The guard counts only within 3 seconds of being set.
	public boolean isSwitchGuardActive() {
		// Math.abs keeps the guard inside a 3000 ms window even if the wall clock moved backwards.
		return this.switchGuard && Math.abs(System.currentTimeMillis() - this.lastEchoTime) < 3000L;
	}

	public void setSwitchGuard(boolean guard) {
		this.switchGuard = guard;
		this.lastEchoTime = System.currentTimeMillis();
	}

	public void releaseDlna() {
		this.dlnaController.release();
	}

	public void stopCrossPlatform() {
		PlayerEngine channelController = this.channelController;
		if (channelController != null) {
			channelController.stop();
		}

	}

	public boolean isDlnaReady() {
		return this.dlnaController.checkReady();
	}

	/**
	 * With force, the caller blocks until the search thread finishes; otherwise this returns at
	 * once. Both Exceptions and Errors are logged and swallowed.
	 */
	public void searchRenderer(final boolean force) {
		try {
			if (DebugLog.isDebug) {
				DebugLog.debug("DLNA search", "begin searchRenderer");
			}

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					PlayerManager.this.dlnaController.searchRenderer(force);
				}
			});
			thread.start();
			if (force) {
				thread.join();
			}
		} catch (Exception e) {
			DebugLog.error(e);
		} catch (Error error) {
			DebugLog.error(error);
		}

	}

	public boolean isDlnaActive() {
		return this.dlnaController.isKgpcRenderer();
	}

	public void disconnectDlna() {
		this.dlnaController.disconnect();
	}

	public boolean switchToLocalPlayer() {
		// Both flags are read before stopRenderer, so they describe the renderer as it was before
		// it is stopped.
		boolean isPlaying = this.dlnaController.isPlaying();
		boolean isKGPC = this.dlnaController.isKgpcRenderer();
		this.dlnaController.stopRenderer();
		PlayerEngine channelController = this.channelController;
		boolean isUsingCrossPlatform = channelController != null && channelController.isUsing();
		if (isUsingCrossPlatform) {
			this.channelController.switchToLocal();
		}

		if (DebugLog.isDebug) {
			DebugLog.trace("cye", "switchToLocalPlayer isKGPC: " + isKGPC + ",isUsingCrossPlatform=" + isUsingCrossPlatform);
		}

		PlayerModeHelper.setMode(this.getAppContext(), 1);
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				PlayerManager.this.reloadAudioEffect();
			}
		});
		// Falls back to the queue's current wrapper when currentData is null and reports code 106.
		// Code 107 is reported when both are null.
		KGMusicWrapper wrapper = (KGMusicWrapper) this.currentData;
		if (wrapper == null) {
			ExceptionReporter.getInstance().report(11600063, 106);
			wrapper = (KGMusicWrapper) this.getCurrentWrapper();
		}

		if (wrapper != null) {
			this.setPlaySource(8);
			// Playback restarts locally at resumePosition. It only keeps playing if the renderer
			// was playing.
			this.playWrapperWithOffset(wrapper, isPlaying, this.resumePosition);
		} else {
			ExceptionReporter.getInstance().report(11600063, 107);
		}

		// The broadcast goes out only when leaving cross-platform playback or a KGPC renderer.
		if (isUsingCrossPlatform || isKGPC) {
			Intent intent = new Intent("com.zaltatro.android.action.SWITCH_TO_LOCALPLAYER");
			intent.putExtra("key_is_from_kgpc", isKGPC);
			this.startIntent(intent);
		}

		// Always returns true, even when there was nothing to play.
		return true;
	}

	public void resetDlna() {
		this.dlnaController.reset();
	}

	public boolean buildDlnaPlayer(String mediaId) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "buildDLNAPlayer");
		}

		return this.dlnaController.buildPlayer(mediaId);
	}

	public boolean isDlnaDeviceReady(String mediaId) {
		return this.dlnaController.isDeviceReady(mediaId);
	}

	public boolean isDlnaRunning() {
		return this.dlnaController.isRunning();
	}

	public boolean playCrossPlatform(String key, String mediaId) {
		// Local playback and any DLNA renderer are stopped before handing off. The result is false
		// when there is no cross-platform controller.
		super.stopLocalPlayback();
		if (this.dlnaController.hasRenderer()) {
			this.dlnaController.stopRenderer();
		}

		PlayerEngine channelController = this.channelController;
		return channelController != null ? channelController.play(key, mediaId) : false;
	}

	public void setCrossPlatformFlag(boolean stop) {
		PlayerEngine channelController = this.channelController;
		if (channelController != null) {
			channelController.setSyncFlag(stop);
		}

	}

	public boolean setDlnaEnabled(boolean isDlnaOn) {
		super.stopLocalPlayback();
		// Enabling or disabling DLNA also moves cross-platform playback back to local when it is
		// in use.
		boolean result = this.dlnaController.setEnabled(isDlnaOn);
		PlayerEngine channelController = this.channelController;
		if (channelController != null && channelController.isUsing()) {
			this.channelController.switchToLocal();
		}

		return result;
	}

	public String getDlnaDeviceName() {
		return this.dlnaController.getDeviceName();
	}

	public boolean hasDlnaRenderer() {
		MusicPlayerCore dlnaController = this.dlnaController;
		// Unlike the other DLNA methods, this one tolerates a null controller and returns false.
		return dlnaController == null ? false : dlnaController.hasRenderer();
	}

	public String getDlnaRendererName() {
		return this.dlnaController.getRendererName();
	}

	public String getDlnaRendererId() {
		return this.dlnaController.getRendererId();
	}

	public SSDPSearchInfo getDlnaSearchInfo() {
		return this.dlnaController.getSearchInfo();
	}

	public boolean selectDlnaRenderer(String rendererId) {
		// Local playback stops before the renderer is selected, so the two never play at once.
		super.stopLocalPlayback();
		return this.dlnaController.selectRenderer(rendererId);
	}

	public void restartDlna() {
		this.dlnaController.restart();
        // The readiness result is ignored here. The call only runs the check after the restart.
        this.dlnaController.checkReady();
	}

	public void postMessage(String pString) {
		this.showMessage(false, pString);
	}

	/**
	 * Silent messages are only logged.
	 */
	public void showMessage(boolean pSilent, String pString) {
		PlayerTrace.log("KGPlayerManager", "showMsg-silent: " + pSilent + ", msg: " + pString);
		if (!pSilent) {
			// The order matters. The running report is closed as failed first, then a new one is
			// started, because startReport clears the failed flag. markFailed must come after it.
			this.loadInfoHelper.reportFailure();
			this.loadInfoHelper.startReport(2);
			this.loadInfoHelper.markFailed();
			PlayStateListener listener = this.listener;
			if (listener != null) {
				listener.onMessage(pString);
			}

		}
	}

	public void showToast(String pString) {
		PlayStateListener listener = this.listener;
		if (listener != null) {
			listener.onToast(pString);
		}

	}

	private Context getAppContext() {
		return this.context.getApplicationContext();
	}

	private void startIntent(Intent intent) {
        BroadcastHelper.sendBroadcast(intent);
	}

	public String getResString(int resId) {
		return this.context.getResources().getString(resId);
	}

	public void showMessageRes(int id) {
		PlayStateListener listener = this.listener;
		if (listener != null) {
			listener.onMessageRes(id);
		}

	}

	public void showTipMessage(String pString) {
		PlayStateListener listener = this.listener;
		if (listener != null) {
			listener.onTip(pString);
		}

	}

	/**
	 * The buffering level is chosen from the state before the pause: 5 if it was playing, 7 if
	 * not.
	 */
	public void resetPlayback() {
		if (this.isPlaying()) {
			bufferingLevel = 5;
		} else {
			bufferingLevel = 7;
		}

		this.pauseWithReason(6);
		this.setPlaySource(1);
		this.sendPlayStatus(true);
	}

	public synchronized void playPreviousSong(int nMode) {
		this.setPlaySource(nMode);
		if (RunnerRadioManager.isPlaying() && !PlaybackServiceUtil.isRuningMode()) {
			this.postMessage(this.getResString(R.string.show_tips_on_running_radio_prev));
		} else if (MyMusicHelper.isPersonalFmPlaying()) {
			this.postMessage(this.getResString(R.string.show_tips_on_personal_fm_prev));
		} else if (NetMusicChecker.isDriveMode()) {
			this.postMessage(this.getResString(R.string.tips_drive_mode_can_not_pre));
		} else {
			this.playPrevious();
		}

	}

	public int getCurrentPlayerState() {
		return playQueue.getState();
	}

	public void setAutoNextEnabled(boolean randomAutoNext) {
		this.autoNextEnabled = randomAutoNext;
	}

	/**
	 * The play mode is saved or restored before the Kuqun flag changes.
	 */
	public void setKuqunPlaying(boolean playing) {
		if (playing) {
			this.saveAndSetPlayMode();
		} else {
			this.restorePlayMode(true);
		}

		this.updateKuqunPlaying(playing);
		// Kuqun resources are released only when leaving Kuqun mode with a non-zero user count.
		if (this.channelCount > 0 && !this.adMode) {
			PlaybackServiceUtil.releaseKuqun();
		}

		KuqunManager.getInstance().setKuqunMode(this.adMode);
		// Shake-to-switch is unregistered while in Kuqun mode and registered again on leaving.
		// Both only happen when the shake setting is on.
		if (this.adMode) {
			if (DataChecks.isShakeSwitchEnabled(KGCommonApplication.getContext())) {
				PlaybackServiceUtil.unRegisterSensorEvent();
				if (DebugLog.isDebug) {
					DebugLog.info("xinshen", "播放酷群禁止摇一摇切歌");
				}
			}
		} else if (DataChecks.isShakeSwitchEnabled(KGCommonApplication.getContext())) {
			PlaybackServiceUtil.registerSensorEvent();
			if (DebugLog.isDebug) {
				DebugLog.info("xinshen", "退出酷群恢复摇一摇切歌");
			}
		}

	}

	public boolean isKuqunPlaying() {
		synchronized (this.kuqunLock) {
			return this.adMode;
		}
	}

	/**
	 * The listener is told only on a real change, and while kuqunLock is held.
	 */
	public void updateKuqunPlaying(boolean playing) {
		synchronized (this.kuqunLock) {
			if (this.adMode != playing) {
				this.adMode = playing;
				if (this.listener != null) {
					this.listener.onKuqunModeChanged(this.adMode);
				}
			}

		}
	}

	public void setOutputListener(ExtendedPlayQueue.Hooker hook) {
		PlayQueue<KGMusicWrapper> playQueue = this.playQueue;
		if (playQueue instanceof ExtendedPlayQueue) {
			((ExtendedPlayQueue) playQueue).setHooker(hook);
		}

	}

	/**
	 * The play mode is saved or restored only when isChanged reports a change. The new mode is
	 * always stored and persisted.
	 */
	public void setAudioEffectMode(int effectMode) {
		if (AudioEffectModeUtil.isChanged(this.audioEffectMode, effectMode)) {
			if (AudioEffectModeUtil.isActive(effectMode)) {
				this.saveAndSetPlayMode();
			} else {
				this.restorePlayMode(true);
			}
		}

		this.audioEffectMode = effectMode;
		PlayModeSetting.getInstance().saveEffectMode(effectMode);
	}

	public boolean isAudioEffectEnabled() {
		return AudioEffectModeUtil.isEnabled(this.audioEffectMode);
	}

	public boolean isAudioEffectActive() {
		return AudioEffectModeUtil.isActive(this.audioEffectMode);
	}

	public int getAudioEffectMode() {
		return this.audioEffectMode;
	}

	public boolean isMusicFeeRequired(KGMusicWrapper wrapper) {
		return wrapper != null ? PurchaseUtils.needsPurchase(wrapper.getFeeType()) : false;
	}

	public void setSessionFlag(int flag) {
		this.pendingSeekDelay = flag;
	}

	public void setPlayerCallback(PlayerCallback cb) {
		this.playerCallback = cb;
	}

	public void setSyncPlayerListener(PartyPlayManager.PartyStateListener l) {
		this.internalListener = l;
	}

	public void setKuqunUserCount(int count) {
		this.channelCount = count;
	}

	public int getKuqunUserCount() {
		return this.channelCount;
	}

	/**
	 * Ducked volumes: 0 or 0.05 when the second player plays AMR, 0.15 during a DJ live, and 0.7
	 * for other live shows. Kuqun song playback and the plain case use the normal pause volume.
	 */
	@Override
	public void askPauseVolume() {
		if (!PlaybackServiceUtil.isKGRecordCompletion() && !PlaybackServiceUtil.getKuqunDjLiveStatus()) {
			super.askPauseVolume();
		} else if (PlaybackServiceUtil.getKGSecondPlayerSourceIsAMR()) {
			if (PlaybackServiceUtil.shouldMuteMainPlayer()) {
				this.setVolume(0.0F);
			} else {
				this.setVolume(0.05F);
			}
		} else if (this.isKuqunPlaying() && PlaybackServiceUtil.isKuqunPlayingSong()) {
			super.askPauseVolume();
		} else if (!PlaybackServiceUtil.isKuqunPlayingLiveShow() && !PlaybackServiceUtil.getKuqunLiveStatus()) {
			super.askPauseVolume();
		} else if (PlaybackServiceUtil.getKuqunDjLiveStatus()) {
			this.setVolume(0.15F);
		} else {
			this.setVolume(0.7F);
		}

	}

	/**
	 * When neither branch matches, the volume is left as it is. A member DJ in a live session gets
	 * the normal volume only in the foreground, and 0.15 otherwise.
	 */
	@Override
	public void askResumeVolume() {
		if (PlaybackServiceUtil.isKGRecordCompletion()) {
			super.askResumeVolume();
		} else if (PlaybackServiceUtil.getKuqunLiveStatus() && PlaybackServiceUtil.isMemberDj()) {
			if (DisplayUtils.isForeground(this.context)) {
				super.askResumeVolume();
			} else {
				this.setVolume(0.15F);
			}
		}

	}

	/**
	 * Slot 1 holds the listener from this process and slot 0 the one from any other process. A new
	 * listener replaces the old one in its slot.
	 */
	public void setRemotePlayer(ISessionListener listener, int pid) {
		if (pid == android.os.Process.myPid()) {
			this.channels[1] = listener;
		} else {
			this.channels[0] = listener;
		}

		// Pushes the current state right away, with change type -1, so a newly set listener does
		// not wait for the next state change.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				PlayerManager.this.sendPlayerSession(PlayerManager.this.getPlayState(), -1, false);
			}
		});
	}

	private KGPlayerSessionEntity getSessionEntity() {
		return this.sessionEntity;
	}

	private void sendPlayerSession(int playerState, int sessionState, boolean resetPosition) {
		this.sendPlayerSessionWithSpeed(playerState, sessionState, resetPosition, -1.0F, null);
	}

	private void sendPlayerSessionWithWrapper(int playerState, int sessionState, boolean resetPosition, KGMusicWrapper wrapper) {
		this.sendPlayerSessionWithSpeed(playerState, sessionState, resetPosition, -1.0F, wrapper);
	}

	/**
	 * The first argument becomes the entity's play state and the second its change type, whatever
	 * their names say. A speed of 0 or less means the current ratio is used instead. A null
	 * wrapper means the current wrapper is used.
	 */
	private void sendPlayerSessionWithSpeed(int sessionType, int playerState, boolean resetPosition, float speed, KGMusicWrapper wrapper) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "sendKGPlayerSession：" + sessionType + ", " + playerState + ", " + resetPosition + ", " + speed + ", " + this.sessionId);
		}

		// Nothing is built, sent or reported while sessionId is negative.
		if (this.sessionId >= 0) {
			KGPlayerSessionEntity sessionEntity = new KGPlayerSessionEntity();
			sessionEntity.setSessionId(this.sessionId);
			sessionEntity.setPlayState(sessionType);
			sessionEntity.setChangeType(playerState);
			if (resetPosition) {
				sessionEntity.setPosition(0L);
				sessionEntity.setDuration(0L);
			} else {
				sessionEntity.setPosition((long) this.getCurrentPosition());
				sessionEntity.setDuration((long) this.getDuration());
			}

			sessionEntity.setTimestamp(SystemClock.elapsedRealtime());
			sessionEntity.setDlnaMode(this.hasDlnaRenderer());
			sessionEntity.setCrossPlatformMode(this.isUsingCrossPlatformPlayer());
			if (speed > 0.0F) {
				sessionEntity.setSpeed(speed);
			} else {
				int[] size = this.getPlaySpeedRatio();
				// The ratio counts only as two positive ints. For example, {3, 2} gives a speed of
				// 1.5; anything else leaves the speed unset.
				if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0) {
					sessionEntity.setSpeed((float) size[0] / (float) size[1]);
				}
			}

			sessionEntity.setMusic(wrapper == null ? (KGMusicWrapper) this.getCurrentWrapper() : wrapper);
			if (DebugLog.isDebug) {
				DebugLog.debug("KGPlayerManager", "sendKGPlayerSession entity " + sessionEntity.toString());
			}

			// Each listener gets its own try, so a RemoteException from one does not stop the
			// other from being notified.
			try {
				if (this.channels[0] != null) {
					this.channels[0].onSessionChanged(sessionEntity);
				}
			} catch (RemoteException e) {
				if (DebugLog.isDebug) {
					DebugLog.warn("KGPlayerManager", "sendKGPlayerSession [0] RE = " + e.getMessage());
				}

				DebugLog.error(e);
			}

			try {
				if (this.channels[1] != null) {
					this.channels[1].onSessionChanged(sessionEntity);
				}
			} catch (RemoteException e) {
				if (DebugLog.isDebug) {
					DebugLog.warn("KGPlayerManager", "sendKGPlayerSession [1] RE = " + e.getMessage());
				}

				DebugLog.error(e);
			}

			// Stored only after both listeners were called. getSessionEntity therefore returns the
			// last entity that was sent.
			this.sessionEntity = sessionEntity;
			if (DebugLog.isDebug) {
				DebugLog.warn("KGPlayerManager", "sendKGPlayerSession 更新MediaSession信息");
			}

			// The report type is 6 when started and 2 otherwise. It becomes 3 when the play state
			// is 5 and the change type is neither 0 nor 2.
			int type = this.isStarted() ? 6 : 2;
			if (sessionType == 5 && playerState != 0 && playerState != 2) {
				type = 3;
			}

			PlayStateReporter.getInstance().report(PlayStateReporter.SOURCE_PLAYER, this.sessionId, type);
		}

	}

	private static long elapsedNow() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Nothing is recorded while currentData is null. Status 3 is logged as Stop, 2 as Pause and
	 * any other value as Play.
	 */
	private void recordPlayStatus(int playStatus) {
		if (this.currentData != null) {
			long time = elapsedNow();
			if (DebugLog.isDebug) {
				String statusString = playStatus == 3 ? "Stop" : (playStatus == 2 ? "Pause" : "Play");
				DebugLog.trace(
						"playtime",
						"add status: " + playStatus + ", statusString = " + statusString + ", time = " + time
								+ ", currentPlayData.name = " + ((KGMusicWrapper) this.currentData).getSongName());
			}

			try {
				// The list is guarded by its own monitor. An ArrayIndexOutOfBoundsException while
				// adding is swallowed, so the slot is lost.
				synchronized (listeners) {
					listeners.add(
							new WrapperSlot((KGMusicWrapper) this.currentData, playStatus, (long) this.getCurrentPosition(), time));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			// The fade is scheduled only for status 1, with fade-out on and local playback (no
			// DLNA renderer, no cross-platform player).
			if (playStatus == 1 && this.fadeOutEnabled && !this.hasDlnaRenderer() && !this.isUsingCrossPlatformPlayer()) {
				// The fade starts 1200 ms before the end. The end is endPos when that is not past
				// the duration, otherwise the duration. For example, endPos 180000 at position
				// 60000 fades in 118800 ms.
				long position = this.endPos <= (long) this.getDuration() ? this.endPos - (long) this.getCurrentPosition() - 1200L
						: (long) this.getDuration() - (long) this.getCurrentPosition() - 1200L;
				// When under 1200 ms remain, or the result is negative, no fade is scheduled.
				if (position < 0L) {
					return;
				}

				this.scheduleFade(2, (PlayerFadeController.FadeListener) null, position);
			}
		}
	}

	public void setPlaybackEnabled(boolean enabled) {
		this.applyPlaybackEnabled(enabled);
	}

	@Override
	public void setPlaySpeed(int vol, int totalVolume, boolean isRestart) {
		this.applySpeedChange(vol, totalVolume);

		// Callers must pass a non-zero totalVolume, because this division runs before any check
		// (applySpeedChange skips it, this line does not). The integer division truncates before
		// rounding: vol 2, totalVolume 3 gives 200 / 3 = 66, so the speed is 0.66.
		float speed = Math.round((vol * 100) / totalVolume) / 100.0F;
		MusicPlayerCore dlnaController = this.dlnaController;
		if (dlnaController != null) {
			dlnaController.setPlaySpeed(speed);
		}

		PlayerEngine channelController = this.channelController;
		if (channelController != null) {
			channelController.setPlaySpeed(speed);
		}

	}

	public void applySpeedChange(int vol, int totalVolume) {
		if (vol > 0 && totalVolume > 0) {
			// Read the ratio before super.setPlaySpeed so that it still holds the old speed to
			// compare against.
			int[] size = this.getPlaySpeedRatio();
			super.setPlaySpeed(vol, totalVolume, true);
			if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0) {

				float newSpeed = Math.round((vol * 100) / totalVolume) / 100.0F;
				float oldSpeed = Math.round((size[0] * 100) / size[1]) / 100.0F;
				if (DebugLog.isDebug) {
					DebugLog.debug("KGPlayerManager", "setPlaySpeed 比较：news: " + newSpeed + ", olds: " + oldSpeed);
				}

				// A session update goes out only when the speed drops. It uses change type 4 and
				// keeps the last sent play state, or 0 if none was sent yet.
				if (newSpeed < oldSpeed) {
					KGPlayerSessionEntity entity = this.getSessionEntity();
					int playerState = entity == null ? 0 : entity.getPlayState();
					if (DebugLog.isDebug) {
						DebugLog.debug("KGPlayerManager", "setPlaySpeed 比较：" + newSpeed + ", " + oldSpeed);
					}

					this.sendPlayerSessionWithSpeed(playerState, 4, false, newSpeed, null);
				}
			} else if (DebugLog.isDebug) {
				DebugLog.warn("KGPlayerManager", "setPlaySpeed e1");
			}

		} else if (DebugLog.isDebug) {
			DebugLog.warn("KGPlayerManager", "setPlaySpeed e2");
		}
	}

	public void refreshPlayerSession() {
		this.sendPlayerSession(this.getPlayState(), this.getPlayState(), false);
	}

	public void replaceQueueItem(KGMusicWrapper wrapper) {
		this.adController.preRequestAd((KGMusicWrapper) this.getCurrentWrapper(), wrapper);
	}

	public boolean isQueueLoaded() {
		return this.adController.isActive();
	}

	public void setQueueEnabled(boolean enabled) {
		this.adController.setBlocked(enabled);
	}

	public boolean isQueueActive() {
		return this.adController.isShowing();
	}

	public boolean isQueueAvailable() {
		return this.adController.isReady();
	}

	public void clearQueue() {
		this.adController.clear();
	}

	public void refreshQueue() {
		this.adController.refresh();
	}

	/**
	 * 25, 26 and 28 rotate (25→26, 26→28, 28→25). 27 and 29–31 map to themselves. Any other value
	 * maps to 25.
	 */
	private int mapSessionType(int internalType) {
		switch (internalType) {
		case 25:
			return 26;
		case 26:
			return 28;
		case 27:
			return 27;
		case 28:
			return 25;
		case 29:
			return 29;
		case 30:
			return 30;
		case 31:
			return 31;
		default:
			return 25;
		}
	}

	public void dumpDebugInfo(String prefix, String fd, String writer, StringBuilder args) throws RemoteException {
	}

	public int getErrorCode(String error) {
		return -100;
	}

	@Override
	public int getPlayerType() {
		return 0;
	}

}
