package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.network.state.NetworkChecker;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.FadeController;
import com.zaltatro.common.player.base.OnKuqunBackgroundPlayingListener;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.player.kgplayer.AudioInfoParser;
import com.zaltatro.common.player.kgplayer.KugouPlayer;
import com.zaltatro.common.player.kgplayer.effect.DecodePlayerController;
import com.zaltatro.common.player.kgplayer.effect.EffectPlayerController;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.feeconfig.MusicFeesHelper;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.service.apm.ApmReporter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.netplay.NetPlayManager;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerManager extends AbstractPlayer {

	private volatile KGPlayerSessionEntity sessionEntity;
	private volatile boolean isReplaying;
	private int lastDuration;
	private int errorCount;
	private int playType;
	private EchoEngine echoEngine;

	public static PlayerManager instance;

	public boolean autoPlay2;
	public int defaultMode;
	private boolean autoPlay4;


	private Context context;

	protected OnKuqunBackgroundPlayingListener playerCallback;


	private static class LoadInfoHelper {
		private volatile LoadInfo reporter;
		private volatile boolean reportFailed;

		public void startReport(int streamType) {
			// The timeout is Integer.MAX_VALUE as a long.
			reporter = LoadReporter
					.getInstance()
					.create(streamType)
					.setKey(964257877)
					.setTimeout(2147483647L).build();
			reportFailed = false;
		}

		public void reportSuccess() {
			// Once markFailed has been called, success is not reported until the next startReport
			// clears the flag. reportFailure does not check this flag.
			if (reportFailed) {
				if (DebugLog.DEBUG) {
					DebugLog.log("LoadInfoHelper", "reportSucc-HasReportFail");
				}
				return;
			}
			// Copying the volatile field once means the null check and the call use the same
			// object, even if startReport swaps it concurrently.
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.reportSuccess();
			}
			if (DebugLog.DEBUG) {
				DebugLog.log("LoadInfoHelper", "reportSucc");
			}
		}

		public void reportFailure() {
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.reportFailure();
			}
			if (DebugLog.DEBUG) {
				DebugLog.log("LoadInfoHelper", "reportFail");
			}
		}

		public void markFailed() {
			reportFailed = true;
		}
	}

	/**
	 * The pool is static, so all instances share these five threads.
	 */
	private static ExecutorService executor = StackTraceHelper.wrap(Executors.newFixedThreadPool(5));
	private ArrayList<KGMusicWrapper> pendingWrappers;
	private volatile boolean released;
	private boolean autoNext;
	private int queueMode;
	private int lastChannelId;
	public int playListIndex;
	private boolean isStopped = false;
	private volatile int repeatMode2 = 1;
	public long startTimeMs = -1L;
	public long endTimeMs = -1L;
	public final int stateIdle;
	public final int statePreparing;
	public final int statePlaying;
	public final int statePaused;
	public final int stateStopped;
	private boolean isPreparing;
	private boolean isSeeking;
	private boolean isBuffering;
	private boolean isCompleted;
	private boolean isInterrupted;
	private boolean isResuming;
	private boolean isSwitching;
	public boolean playbackFlag;
	private boolean modeFlag;
	private boolean adMode;
	public PlaybackHandler handler;

	private static class StepTimer {
		private List<Pair<String, Long>> marks;
		private volatile int code;
		private volatile long startTime;
		private String tag;
		private long elapsed;

		public void start() {
			// Resetting first drops marks from the previous run; startTime is -1 until this call.
			reset();
			startTime = now();
		}

		public void markEnd() {
			addMark("e2");
		}

		public void setCode(int mainCode, int subCode) {
			// The two codes pack into one int. For example, (4, 2) gives 42. subCode is expected
			// in 0..9, since (1, 12) also gives 22 like (2, 2).
			code = mainCode * 10 + subCode;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void addMark(String mark) {
			marks.add(new Pair(mark, Long.valueOf(now())));
		}

		private long now() {
			return SystemClock.elapsedRealtime();
		}

		private void reset() {
			startTime = -1L;
			code = 0;
			tag = null;
			elapsed = 0L;
			marks.clear();
		}

		public StepTimer() {
			marks = new ArrayList();
		}
	}

	public AudioInfo getAudioInfo(String pPath) {
		long begin = System.currentTimeMillis();
		AudioInfo ao = AudioInfoParser.getInstance().parse(pPath);
		long using = System.currentTimeMillis() - begin;

		// report slow parsing
		if (using > 200L && !TextUtils.isEmpty(pPath)) {
			ExceptionReporter.getInstance().report(11432014, " " + pPath + " " + using);
		}

		return ao;
	}

	public void playWrappers(final KGMusicWrapper[] wrappers, final boolean b) {
		// A null or empty array is ignored.
		if (wrappers == null || wrappers.length < 1) {
			return;
		}
		// While the radio is loading, the request is dropped after showing a tip.
		if (isRadioLoading()) {
			postMessage(getString3(R.string.show_tips_on_loading_mode));
			return;
		}
		if (isPlaying()) {
			if (b && fadeEnabled) {
				// the listener is built but not handed on; the queue is updated at once
				new FadeController.FadeListener() {

					@Override
					public void onFinish() {
						PlayerManager.this.insertIntoQueue(wrappers, b);
					}

					@Override
					public void onInterrupt() {
						PlayerManager.this.insertIntoQueue(wrappers, false);
					}

				};
				insertIntoQueue(wrappers, b);
			} else {
				insertIntoQueue(wrappers, b);
			}
		} else {
			insertIntoQueue(wrappers, b);
		}
	}

	public void insertIntoQueue(KGMusicWrapper[] newInstance, boolean play) {
		// In play type 1, a single song whose hash is not already queued replaces the session. The
		// play mode is restored, the type is reset to 0, and playback starts from it instead of
		// inserting.
		if (getPlayType() == 1 && newInstance.length == 1) {
			List<KGMusicWrapper> list = playQueue.getList();
			boolean find = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getHashValue().equals(newInstance[0].getHashValue())) {
					find = true;
					break;
				}
			}
			if (!find) {
				restorePlayMode(true);
				setPlayType(0);
				playWrappersFrom(newInstance, 0, false, true);
				return;
			}
		}
		KGMusicWrapper wrapper;
		if (play) {
			playQueue.insertAndSelect(newInstance);
			wrapper = (KGMusicWrapper) getCurrentItem();
			if (wrapper != null) {
				setPlaySource(3);
				applyTrackerInfo(wrapper, false);
				playWrapper(wrapper, true);
			} else {
				ExceptionReporter.getInstance().reportCode(11600063, 118);
			}
		} else {
			playQueue.append(newInstance);
			// Appending to a queue with no current item selects index 0 and starts playing it.
			if (playQueue.getCurrentIndex() < 0) {
				playQueue.setCurrentIndex(0);
				wrapper = (KGMusicWrapper) getCurrentItem();
				if (wrapper != null) {
					setPlaySource(3);
					applyTrackerInfo(wrapper, false);
					playWrapper(wrapper, true);
				} else {
					ExceptionReporter.getInstance().reportCode(11600063, 119);
				}
			}
		}
		showTipMessage("com.zaltatro.android.music.queuechanged");
	}

	public void setAutoPlay(boolean flag) {
		autoPlay2 = flag;
	}

	public boolean isAutoPlay() {
		return autoPlay2;
	}

	public void onPlayError(final PlayErrorInfo playErrorInfo,
							final int errorMsg, final int playError) {
		onPlayErrorWithRetry(playErrorInfo, errorMsg, playError, true);
	}

	void onPlayErrorWithRetry(final PlayErrorInfo playErrorInfo,
                              final int errorMsg, final int playError, final boolean flag1) {
		boolean queueLoaded = isQueueLoaded();
		// Retry is requested only when flag1 is set and the queue is not loaded. The message is
		// treated as "loaded" while replaying or once the queue is loaded.
		handlePlayError(playErrorInfo, errorMsg, playError,
				flag1 && queueLoaded ? false : flag1, isReplaying || queueLoaded);
	}

	void handlePlayError(PlayErrorInfo playErrorInfo, int err1, int err2,
                         boolean needRetry, boolean isLoaded) {

		// When stopped, the error message is replaced before it is reported or shown.
		if (isStopped) {
			playErrorInfo.setMessage(getString3(R.string.info_play_failure_local_file_no_exist));
		}

		ApmReporter.getInstance().recordError(playErrorInfo.getErrorCode(), err1, err2);
		if (isKuqunPlaying2()) {
			ApmReporter.getInstance().reportBuffering((KGMusicWrapper) currentWrapper, ApmDataEnum.APM_KUQUN_BUFFERING, false, "" + playErrorInfo.getErrorCode());
		} else {
			ApmReporter.getInstance().reportBuffering((KGMusicWrapper) currentWrapper, ApmDataEnum.APM_SONG_BUFFERING, false, "" + playErrorInfo.getErrorCode());
		}

		ApmReporter.getInstance().reportBufferingCount((KGMusicWrapper) currentWrapper, isKuqunPlaying2(), isBusy(), ApmDataEnum.APM_SONG_BUFFERING_COUNT, false, "" + playErrorInfo.getErrorCode());
		showTipMessage("com.zaltatro.android.music.playerror");
		showTipMessage("com.zaltatro.android.cancel_buffering");

		if (!isKuqunPlaying2()) {
			// The retry path is skipped only when the network is unavailable and err2 is 16.
			if (NetworkChecker.isAvailable() || err2 != 16) {
				if (needRetry) {
					if (isReplaying) {
						isReplaying = false;
					}

					// The suffix is appended only when the queue has a next index. Mode 3 and mode
					// 1 use different suffixes, and other modes show the bare message.
					if (repeatMode2 == 3) {
						if (playQueue.getNextIndex() == PlayQueue.NONE) {
							showMessage(isLoaded, playErrorInfo.getMessage());
						} else {
							showMessage(isLoaded,
									playErrorInfo.getMessage() + "\uff0c\u6682\u4e3a\u60a8\u5207\u5230\u4e0a\u4e00\u9996\u6b4c");
						}
					} else if (repeatMode2 == 1) {
						if (playQueue.getNextIndex() == PlayQueue.NONE) {
							showMessage(isLoaded, playErrorInfo.getMessage());
						} else {
							showMessage(isLoaded,
									playErrorInfo.getMessage() + "\uff0c\u6682\u4e3a\u60a8\u5207\u5230\u4e0b\u4e00\u9996\u6b4c");
						}
					} else {
						showMessage(isLoaded, playErrorInfo.getMessage());
						// With a single item there is nothing to move to, so listeners are told
						// the play state changed.
						if (getQueueSize() == 1) {
							showTipMessage("com.zaltatro.android.music.playstatechanged");
						}
					}
					Instruction ins = new Instruction();
					ins.what = 7;
					ins.obj = currentWrapper;
					// Any pending instruction 7 is removed before posting, so at most one delayed
					// follow-up (3000 ms) is pending after repeated errors.
					handler.removeInstructions(7);
					handler.sendInstructionDelayed(ins, 3000L);
				}
			}
		} else {
			// The kuqun path only forwards the error to the callback and never schedules the
			// delayed instruction.
			try {
				if (playerCallback != null) {
					playerCallback.onError(err1, err2);
					DebugLog.i("KGPlayerManager", "onKuqunBackgroundPlayingListener.onerror() kgPlayer.getStreamStatus() = " + kgPlayer.getStreamStatus() + ", kgPlayer.getStreamErrorCode() = " + kgPlayer.getStreamErrorCode());
					showTipMessage("com.zaltatro.android.music.playstatechanged");
					if (adMode) {
						ApmReporter.getInstance().reportKuqunError(false, playErrorInfo.getErrorCode());
					}
				}
			} catch (RemoteException e) {
				DebugLog.e(e);
			}
		}
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int i) {
		playType = i;
        // The play type is also persisted, not just held in memory.
        UserPrefs.setKey108Value(i);
	}

	public void setPlayMode2(int Mode) {
		// Any value outside 1..3 cycles the current mode: 3 to 2, 1 to 3, 2 to 1, anything else to
		// 1.
		if (Mode == -1 || !(Mode == 2
				|| Mode == 3 || Mode == 1)) {
			if (playQueue.getPlayMode() == 3) {
				applyPlayMode(2, true);
			} else if (playQueue.getPlayMode() == 1) {
				applyPlayMode(3, true);
			} else if (playQueue.getPlayMode() == 2) {
				applyPlayMode(1, true);
			} else {
				applyPlayMode(1, true);
			}
			showMessageRes(isPlaying() ? 1 : 2);
		} else {
			applyPlayMode(Mode, true);
			showMessageRes(isPlaying() ? 1 : 2);
		}
	}

	/**
	 * This is a no-op when the mode is already 1, so defaultMode keeps whatever it held before.
	 */
	public void saveAndSetPlayMode() {
		if (playQueue.getPlayMode() == 1) {
			return;
		}
		defaultMode = playQueue.getPlayMode();
		
		playQueue.setPlayMode(1);
		startIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
	}

	public void restorePlayMode(boolean showTip) {
		// defaultMode is cleared after use, so a second restore does nothing until the mode is
		// saved again.
		if (defaultMode != PlayQueue.NONE) {
			playQueue.setPlayMode(defaultMode);
			defaultMode = PlayQueue.NONE;
			if (showTip) {
				startIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
			}
		}
	}

	private void setTempPlayMode(int repeatModeNum) {
		// When the requested mode is already active, queueMode is not overwritten, so the later
		// restore uses the older saved value.
		if (repeatModeNum == playQueue.getPlayMode())
			return;
		queueMode = playQueue.getPlayMode();
		
		DebugLog.d("playmode", "play mode temp current: " + queueMode);
		playQueue.setPlayMode(repeatModeNum);
		DebugLog.d("playmode", "play mode temp set: " + repeatModeNum);
	}

	private void restoreTempPlayMode() {
		if (queueMode != PlayQueue.NONE) {
			DebugLog.d("playmode", "play mode temp restore: " + queueMode);
			playQueue.setPlayMode(queueMode);
			queueMode = PlayQueue.NONE;
			startIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
		} else {
			DebugLog.d("playmode", "play mode temp restore null: "
					+ queueMode);
		}
	}

	/**
	 * Synchronized so the enable/restore pair on queueMode and the queue mode cannot interleave.
	 */
	public synchronized void setTempPlayModeEnabled(boolean tempPlayModeEnabled) {
		autoPlay4 = tempPlayModeEnabled;
		if (autoPlay4) {
			setTempPlayMode(2);
		} else {
			restoreTempPlayMode();
		}
	}

	public boolean isTempPlayModeEnabled() {
		return autoPlay4;
	}

	public PlayMode getRepeatMode() {
		// This maps 3 to random and 2 to single repeat; 1 and any other value map to repeat all.
		if (playQueue.getPlayMode() == 3) {
			return PlayMode.RANDOM;
		}
		if (playQueue.getPlayMode() == 2) {
			return PlayMode.REPEAT_SINGLE;
		}
		if (playQueue.getPlayMode() == 1) {
			return PlayMode.REPEAT_ALL;
		}
		return PlayMode.REPEAT_ALL;
	}

	public int getQueueCount() {
		return getPlayListSize();
	}

	public boolean shouldCacheBeforePlay(KGMusicWrapper currMusic) {
		boolean needCache = false;
		if (currMusic != null) {
			String filePath = currMusic.getFilePath();
			boolean cachePathExist = FileUtils2.exists(filePath);

			// The hash is computed before the cache checks when the music has none.
			if (TextUtils.isEmpty(currMusic.getKGMusic().getHashValue())) {
				long start = System.currentTimeMillis();
				FixMusicManager.calculateHash(currMusic);
				if (DebugLog.DEBUG) {
					DebugLog.perf("devtag_play_needCache_calcMusicHash", "time = "
							+ (System.currentTimeMillis() - start));
				}
			}

			// A valid cached file is enough only when the cache flag is non-negative and fees are
			// not restricted.
			if (currMusic.getCacheFlag() >= 0 && !MusicFeesHelper.isFeeRestricted()
					&& cachePathExist && FileUtils2.isValidFile(filePath)) {
				return true;
			}

			if (currMusic.getSongType() == 1) {
				KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(currMusic.getDownloadKey());
				// When there is no download record, or the status is 1, caching is needed exactly
				// when the file is missing.
				if (downloadInfo == null) {
					return !cachePathExist;
				}
				if (downloadInfo.getStatus() == 1) {
					return !cachePathExist;
				}
				if (downloadInfo.getTotalSize() > 0L) {
					// Multiplying by 100 in long before dividing keeps the percentage from
					// truncating to zero, and the check above rules out division by zero. For
					// example, 300 of 1000 bytes gives 30.
					int percent = (int) (downloadInfo.getDownloadedSize() * 100L / downloadInfo.getTotalSize());
					// needCache is still false here, so a download at 25 percent or more means no
					// caching.
					return percent < 25 ? true : needCache;
				}
			} else if (!cachePathExist) {
				KGMusic localMusic = LocalMusicDao.getKGMusicFromLocalByFileId(currMusic.getFileId());
				if (localMusic == null) {
					return false;
				}

				if (localMusic.getLocalFlag() > 0) {
					//表明云歌曲可以转为本地歌曲
					startIntent(new Intent("com.zaltatro.android.local_to_netsong_success"));
					return true;
				}
			}
		}

		return false;
	}

	public void updateSongDuration(long songId, long songDuration) {
		if (playQueue != null) {
			KGMusicWrapper currtMusic = playQueue.getCurrent();
			if (currtMusic != null && currtMusic.getKGMusic() != null) {
				// Only the current item's duration is updated, and only when its id matches.
				if (songId == currtMusic.getKGMusic().getId()) {
					currtMusic.getKGMusic().setDuration(songDuration);
				}
			}
		}
	}

	/***
	 * 预加载下首歌曲
	 */
	public boolean checkAndPreload() {
		// time 传0 立即预加载
		if (MusicRadioManager.getInstance().isRadioModeActive()
				&& MusicRadioManager.getInstance().isListening()) {

			// While radio mode is active and listening, preloading is deferred by the radio's
			// delay instead of running at once.
			return preloadSong(MusicRadioManager.preloadDelay);

		} else {
			return preloadSong(0L);
		}
	}

	public boolean preloadSong(long time) {

		// A positive delay only schedules instruction 3 and reports false; the actual preload
		// happens when that instruction runs. Zero or negative preloads now.
		if (time > 0) {
			handler.sendEmptyInstructionDelayed(3, time);// 延迟预加载
			return false;
		}

		if (!DisplayUtils.canPreload()) {
			return false;
		}
		if (getQueueSize() <= 0) {
			return false;
		}

		// This stays -1 if getNextIndex throws, so the method returns false below.
		int cursor = -1;
		try {
			cursor = playQueue.getNextIndex();
		} catch (Exception e) {
			DebugLog.e(e);
		}

		if (cursor < 0) {
			return false;
		}

		// A next index past the end wraps around to the first song.
		if (cursor > getQueueSize() - 1) {
			cursor = 0;
		}

		KGMusicWrapper currMusic = null;

		// An index that cannot be read leaves currMusic null and aborts the preload.
		try {
			currMusic = (KGMusicWrapper) playQueue.getList().get(cursor);
		} catch (Exception e) {
		}
		if (currMusic == null) {
			return false;
		}

		boolean needCache = shouldCacheBeforePlay(currMusic);
		boolean isMusicPackOrVip = UserPrefs.isMusicPackUser()
				|| UserPrefs.isVipUser();
		int songType = currMusic.getCharge();

		// 高品歌曲，开启预加载
		if (DataChecks.isHighQuality(currMusic.getQuality(), songType)) {
			if (DebugLog.DEBUG)
				DebugLog.print("KGPlayerManager", "11111111-before->needCache->song:"
						+ currMusic.getDisplayName() + " needCache=" + needCache
						+ " quality=" + currMusic.getQuality() + " hash="
						+ currMusic.getHashValue() + " Charge()="
						+ songType + " songType="
						+ currMusic.getSongType() + " filePath=" + currMusic.getFilePath()
						+ " isMusicPackOrVip=" + isMusicPackOrVip);
			currMusic.setPreloadEnabled(true);
		}
		// 非会员普通歌曲，默认设置是高品音质则开启预下载
		else if ((songType == 0)
				&& (SettingPreferences.getInstance().getWifiPlayQuality() == QualityLevel.QUALITY_HIGHEST
						.getValue())
				&& (currMusic.getQuality() < QualityLevel.QUALITY_HIGHEST
						.getValue()) && !isMusicPackOrVip) {
			if (DebugLog.DEBUG)
				DebugLog.print("KGPlayerManager", "2222222-before->needCache->song:"
						+ currMusic.getDisplayName() + " needCache=" + needCache
						+ " quality=" + currMusic.getQuality() + " hash="
						+ currMusic.getHashValue() + " Charge()="
						+ songType + " songType="
						+ currMusic.getSongType() + " filePath=" + currMusic.getFilePath()
						+ " isMusicPackOrVip=" + isMusicPackOrVip);
			currMusic.setPreloadEnabled(true);
		}
		// 会员wifi下，按照默认设置的音质则开启预加载
		else if (isMusicPackOrVip && DisplayUtils.isWifiConnected(KGCommonApplication.getContext())
				&& currMusic.getQuality() < SettingPreferences.getInstance().getWifiPlayQuality()) {
			if (DebugLog.DEBUG)
				DebugLog.print("KGPlayerManager", "3333333-before->needCache->song:"
						+ currMusic.getDisplayName() + " needCache=" + needCache
						+ " quality=" + currMusic.getQuality() + " hash="
						+ currMusic.getHashValue() + " Charge()="
						+ songType + " songType="
						+ currMusic.getSongType() + " filePath=" + currMusic.getFilePath()
						+ " isMusicPackOrVip=" + isMusicPackOrVip);
			currMusic.setPreloadEnabled(true);
		}

		// The first needCache value only feeds the debug logs. The caching decision uses this
		// second call, made after the preload flag may have been set above.
		needCache = shouldCacheBeforePlay(currMusic);
		if (DebugLog.DEBUG)
			DebugLog.i("KGPlayerManager", "after->needCache->song:"
					+ currMusic.getDisplayName() + " needCache=" + needCache
					+ " quality=" + currMusic.getQuality() + " hash="
					+ currMusic.getHashValue() + " Charge()=" + songType
					+ " songType=" + currMusic.getSongType() + " filePath="
					+ currMusic.getFilePath());
		// Caching uses the song's own quality and marks it for tracking when required. Otherwise
		// only the avatar is loaded.
		if (needCache) {
			int quality = currMusic.getQuality();
			if (TrackerInfo.needsTracking(currMusic)) {
				currMusic.setTrackerFlag(true);
			}
			NetPlayManager.getInstance(context).cacheMusic(currMusic, quality);
		} else {
			AvatarManager.getInstance().loadAvatar(null, currMusic);
		}

		return needCache;

	}

	public int getSessionIndex() {
		return playListIndex;
	}

	public void setSessionIndex(int i) {
		playListIndex = i;
	}

	public void setEqualizerBands(int[] bands) {
		// Unlike the other effect setters, there is no readiness check; the cast follows
		// usesEffectPlayer.
		if (usesEffectPlayer()) {
			((EffectPlayerController) getPlayer()).setEqualizerBands(bands);
		} else {
			((DecodePlayerController) getPlayer()).setEqualizerBands(bands);
		}
	}


	public void setSoundEffect(boolean enabled) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setSoundEffect(enabled);
		}
	}

	public boolean isSoundEffectEnabled() {
		if (isEffectPlayerReady()) {
			return ((EffectPlayerController) getPlayer()).isSoundEffectEnabled();
		}
		return false;
	}

	public void setVirtualizer(boolean enabled) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setVirtualizer(enabled);
		}
	}

	public boolean isVirtualizerEnabled() {
		if (!isEffectPlayerReady()) {
			return false;
		} else {
			return ((EffectPlayerController) getPlayer()).isVirtualizerEnabled();
		}
	}

	public void setReverb(boolean enabled) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setReverb(enabled);
		}
	}

	public boolean isReverbEnabled() {
		if (isEffectPlayerReady()) {
			return ((EffectPlayerController) getPlayer()).isReverbEnabled();
		}
		return false;
	}

	public boolean isSurroundEnabled() {
		if (isEffectPlayerReady()) {
			return ((EffectPlayerController) getPlayer()).isSurroundEnabled();
		}
		return false;
	}

	public void setSurround2(boolean enabled) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setSurround(enabled);
		}
	}

	public boolean applySoundPreset(String preset) {
		if (isEffectPlayerReady()) {
			return ((EffectPlayerController) getPlayer()).applyPreset(preset);
		}
		return false;
	}

	public boolean isLoudnessEnabled() {
		if (isEffectPlayerReady()) {
			return ((EffectPlayerController) getPlayer()).isLoudnessEnabled();
		}
		return false;
	}

	public void setLoudness(boolean enabled) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setLoudness(enabled);
		}
	}

	public void setBalance(int value) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setBalance(value);
		}
	}

	public void setTreble(int value) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setTreble(value);
		}
	}

	public void setSpeed2(float speedRate) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setSpeed(speedRate);
		}
	}

	public void setPitch(float value) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setPitch(value);
		}
	}

	public void resetSoundEffect() {
		if(isEffectPlayerReady()){
			((EffectPlayerController) getPlayer()).resetSoundEffect();
		}
	}


	public float getSpeedFactor(){
		if(isEffectPlayerReady()){
			return ((KugouPlayer) kgPlayer).getSpeedFactor();
		}

		// When the effect player isn't ready, callers get this fixed value rather than a real
		// speed factor.
		return 99999.0F;
	}

	public boolean isDistortionEnabled() {
		if (isEffectPlayerReady()) {
			return ((EffectPlayerController) getPlayer()).isDistortionEnabled();
		}
		return false;
	}

	public void setDistortion(boolean enabled) {
		if (isEffectPlayerReady()) {
			((EffectPlayerController) getPlayer()).setDistortion(enabled);
		}
	}

	public void setLeftVolume(int percentage){
		
			// Channel volume and balance apply only with the decode player. The effect controller
			// is used when it is ready, otherwise the decode controller.
			if(useDecodePlayer()){
				if(isEffectPlayerReady()){
					((EffectPlayerController) getPlayer()).setLeftVolume(percentage);
				}else{
					((DecodePlayerController) getPlayer()).setLeftVolume(percentage);
				}
			}
	}
	
	public void setRightVolume(int percentage){
		
			if(useDecodePlayer()){
				if(isEffectPlayerReady()){
					((EffectPlayerController) getPlayer()).setRightVolume(percentage,false);
				}else{
					((DecodePlayerController) getPlayer()).setRightVolume(percentage,false);
				}
			}
	
	}
	
	public void setVolumeBalance(int balance) {
			if(useDecodePlayer()){
				if(isEffectPlayerReady()){
					((EffectPlayerController) getPlayer()).setVolumeBalance(balance,false);
				}else{
					((DecodePlayerController) getPlayer()).setVolumeBalance(balance,false);
				}
			}
	}

}
