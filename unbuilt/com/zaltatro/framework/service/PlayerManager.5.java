package com.zaltatro.framework.service;

import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.eq.audiopolicy.AudioPolicyManager;
import com.zaltatro.android.app.eq.audiopolicy.PolicyData;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.feature.core.FeatureHelper;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.entity.ItemInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.kgplayer.KGPlayerError;
import com.zaltatro.common.player.kgplayer.StreamDataSource;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.player.syncplayer.PartyPlayManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.check.ListenFeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.util.DlnaPlayController;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放器控制层
 * 真实放歌loadDataSource
 */
public class PlayerManager extends AbstractPlayer {
	public static PlayerManager instance;
	/**
	 * One pool of five threads is shared by every instance. Online loads and their fallbacks all
	 * queue here.
	 */
	private static ExecutorService executor = StackTraceHelper.wrap(Executors.newFixedThreadPool(5));

	public static volatile int bufferingLevel = 6;

	private PlayerEventListener listener;
	private int errorCount;
	public String errorMessage;
	private String currentUrl2;
	private long lastPlayTime2;
	private long endPos;
	private volatile int adModeIndex;
	private FeatureHelper featureHelper;
	private volatile long dataSourceStamp;

	private boolean isNetPlay = false;
	private boolean isStopped = false;
	private boolean asyncLoadFlag = false;
	private boolean cacheHit = false;
	private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
	private long lastPlayWrapperId = -1;
	private String currentAudioPath = "";
	private boolean isCached = false;

	public long startPosition = -1;
	public long lastPosition = -1;
	private volatile float volumeRatio;
	private StepTimer timing;
	private final AtomicInteger changeCounter;
	public final int modeSequence;
	public final int modeRepeatAll;
	public final int modeRepeatOne;
	public final int modeRandom;
	public final int modeListOnce;
	public final int modeSingleOnce;
	private boolean cacheFlagS;
	private boolean cacheFlagW;
	public byte[] dataBuffer;
	public boolean pendingResume;
	private boolean isSwitching;
	private volatile boolean released;
	public boolean userPaused;
	public int retryCount;
	public boolean isCancelled;
	private boolean isPreparing;
	private EchoEngine.OnEchoEngineListener echoListener;
	PartyPlayManager.PartyStateListener partyListener;
	protected PlayStateListener playerCallback;
	private ExecutorService executor2;
	public PlayerManager.ServiceHandler handler;
	private DlnaPlayController dlnaController;
	private StreamDataSource kgPlayer;
	private BackgroundTask backgroundHelper;
	private DjModeController audioDataHandler;

	/**
	 * Snapshots changeCounter when created. onDataSourceChange increments that counter, so a
	 * differing generation means the data source has changed since.
	 */
	private class PendingPlay {
		private int position;
		private long startMs;
		int generation;

		public PendingPlay(KGMusicWrapper wrapper, int position, long timestamp, long startMs) {
			this.position = position;
			this.startMs = startMs;
			generation = PlayerManager.this.changeCounter.get();
		}

		@Override
		public String toString() {
			return "\n{" + position + ", " + startMs + "}";
		}
	}

	private class CachedFile {
		long delayMillis;
		KGFile file;
		public CachedFile(KGFile f, long delay) {
			delayMillis = delay;
			file = f;
		}
	}

	public static class NonRepeatRandom {
		public Random random;
		public int lastIndex;
		public NonRepeatRandom() {
			random = new Random();
		}

		/**
		 * Returns 0 for upper <= 0 and always 0 for upper == 1. For larger bounds it redraws until
		 * the result differs from the previous one. lastIndex starts at 0, so the first draw with
		 * upper > 1 never returns 0.
		 */
		public int nextInt(int upper) {
			if (upper <= 0) return 0;
			int res;
			do {
				res = random.nextInt(upper);
			} while (res == lastIndex && upper > 1);
			lastIndex = res;
			return res;
		}	
	}
	
	private static class StepTimer {
		private volatile long startTime;
		private volatile int code;
		private String tag;
		private long elapsed;
		private List<Pair<String, Long>> marks = new ArrayList<>();
		
		/**
		 * Clears the marks, code and tag from the previous load before taking the new start time.
		 */
		public void start() {
			this.reset();
			startTime = now();
		}

		public void markEnd() { addMark("e2"); }

		/**
		 * Packs step and code into one number, e.g. step 3, code 1 gives 31. It stays unambiguous
		 * only while code is below 10.
		 */
		public void setCode(int step, int code) {
			this.code = step * 10 + code;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
		
		public void addMark(String tag) {
			marks.add(new Pair<>(tag, now()));
		}
		
		private long now() { return SystemClock.elapsedRealtime(); }
		private void reset() {
			startTime = -1;
			code = 0;
			tag = null;
			elapsed = 0;
			marks.clear();
		}
	}

	private void loadDataSource(final KGMusicWrapper wrapper, final boolean autoStart,
								final boolean privateMedia, long musicFeesStartMs, long musicFeesEndMs) {
		if (DebugLog.isDebug)
			DebugLog.traceMethod("realLoadDataSource", 0);

		if (DebugLog.isDebug) {
			FeesLog.markStart("listen_part_log");
		}
		// Paths outside the app's external files directory lose their download task and KGFile
		// link before anything else uses the wrapper.
		if (wrapper.getFilePath() != null
				&& !wrapper.getFilePath().startsWith(StoragePaths.externalFilesDir.getAbsolutePath())) {
			// 路径不在应用存储目录下时解除文件关联
			DownloadManager2.removeTask(wrapper.getFileId(), 7);
			wrapper.setKGFile((KGFile) null);
		}

		// In Kuqun playback denoise is switched off, and the DJ policy check is skipped.
		if (isKuqunPlaying2()) {
			if (isDenoising()) {
				setDenoise(false);
			}
		} else {
			applyDjLimit();	// 加载歌曲前先检查下是否有国家限制
		}
		
		if (isPartyMode()) {
			//发送聚会消息
			PartyManager.getInstance().sendPartyMessage(wrapper.getHash(), wrapper.getAlbumAudioId(), wrapper.getDisplayName());
		}

		if (DebugLog.isDebug) {
			FeesLog.markEnd("listen_part_log", "checkListenPart endTime");
		}

		long musicStartMs = musicFeesStartMs;
		long musicEndMs = musicFeesEndMs;

		wrapper.refreshFeeState();

		if (!isAudioEffectEnabled()) {
			ListenFeeChecker.Result feeResult = ListenFeeChecker.checkListen(wrapper);
			// A nonzero fee result stops the load only when the song has no tracker URL and is not
			// tracker music. Code 1 reports 1029 and any other code reports 1030, and both return
			// before startPlay is reached.
			if (feeResult.code != 0) {
				if (TextUtils.isEmpty(wrapper.getTrackerUrl()) && !TrackerInfo.isTrackerMusic(wrapper)) {
					showTipMessage("com.zaltatro.android.music.listen_part_changed");
					if (feeResult.code == 1) {
						handleError(KGPlayerError.ErrorCode.ErrorCode_1029.getCode(), 0);
					} else {
						handleError(KGPlayerError.ErrorCode.ErrorCode_1030.getCode(), 0);
					}
					return;
				}
			}
		}


		if (DebugLog.isDebug) {
			DebugLog.logFlow("refreshPlayQueue", "support realLoadDataSource autoStart:" + autoStart + ", musicStartMs:" + musicStartMs);
		}

		// startPlay runs before any data source is set on this path, and before the listen-part
		// range and DLNA or online routing below.
		if (autoStart) {
			startPlay();
		}

		if (this.cacheFlagS) {
			boolean isCrosPlayer = isUsingCrossPlatformPlayer();
			if (isCrosPlayer) {
				KGMusic kgMusic = wrapper.getKGMusic();
				if (kgMusic != null) {
					if (kgMusic.getMixId() > 0) {
						//查询当前歌曲是否存在数据库 进行轮询操作
						int checkTime = 0;//轮询查询次数
						// Polls the database for a row matching the mix id and hash: the loop runs
						// with checkTime 1 through 4, so up to four queries with a 50 ms sleep
						// after each miss. That can block the calling thread for about 200 ms
						// before loading continues.
						while (checkTime <= 3) {
							checkTime++;
							KGMusic kgMusicByHashMixId = KGMusicDao.queryByMixId(kgMusic.getMixId(), kgMusic.getHashValue());
							if (DebugLog.isDebug) {
								DebugLog.logFlow("isUsingCrossPlatformPlayer", "checkTime=" + checkTime + ", kgMusicByHashMixId=" + kgMusicByHashMixId);
							}
							if (kgMusicByHashMixId != null) {
								break;
							} else {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			wrapper.setReload(true);

			if (TrackerInfo.isTrackerMusic(wrapper)) {
				wrapper.setTrackerLoaded(this.cacheFlagS);
			}
		} else {
			if (TrackerInfo.isTrackerMusic(wrapper)) {
				wrapper.setTrackerLoaded(this.cacheFlagS);
			}
			// The first load takes this branch and sets the flag, so every later load goes through
			// the reload branch above instead.
			this.cacheFlagS = true;
		}
		this.currentQuality = wrapper.getQuality();
		resetPlayerFadeInAndOut();
		if (TrackerInfo.isTrackerMusic(wrapper)) {
			wrapper.setListenPart(false);
		} else {
			// A listen-part range replaces the caller's start and end only for non-tracker songs
			// without a tracker URL. The stored start and end below are kept only while
			// listenPartEnabled is set; otherwise both are zeroed.
			if (wrapper.getListenPartRange() != null && TextUtils.isEmpty(wrapper.getTrackerUrl())) {
				musicStartMs = wrapper.getListenPartRange().getStartMs();
				musicEndMs = wrapper.getListenPartRange().getEndMs();
				wrapper.setListenPart(true);
				if (!MyMusicHelper.isListenPartLocked()) {
					setPlaybackEnabled(true);
				}
			} else {
				if (!MyMusicHelper.isListenPartLocked())
					wrapper.setListenPart(false);
			}
		}
		if (DebugLog.isDebug) {
			DebugLog.logFlow("listen_part_log", "notifyChange com.zaltatro.android.music.listen_part_changed, is part " + wrapper.isListenPart());
		}

		showTipMessage("com.zaltatro.android.music.listen_part_changed");
		if (listenPartEnabled) {
			this.lastPlayTime2 = musicStartMs;
			this.endPos = musicEndMs;
		} else {
			this.lastPlayTime2 = 0;
			this.endPos = 0;
		}

		super.playWrapperWithOffset(wrapper, autoStart, musicStartMs);

		if (DebugLog.isDebug) {
			DebugLog.logInfo("KGPlayerManager",
					String.format("setDataSource: wrapper = %s, autoStart = %s, realStartMs = %d, realEndMs = %d",
							wrapper.getDisplayName(), autoStart, musicStartMs, musicEndMs));
		}


		PlayerLog.writeDetail("KGPlayerManager",
				"realLoadDataSource: " +
						wrapper.getDisplayName() + "," +
						"autoStart: " + autoStart + "," +
						"media: " + privateMedia + "," +
						"Start: " + musicStartMs + "/" + musicStartMs + "," +
						"End: " + musicEndMs + "/" + musicEndMs + "," +
						"ListenPart: " + wrapper.isListenPart() + "," +
						"src: " + wrapper.getSource() + ",quality:" + wrapper.getQuality() +
						",prevNewEhc: " + this.adModeIndex);
		String filePath = wrapper.getFilePath();

		// play count log
		com.zaltatro.framework.service.record.PlayRecorder.getInstance().loadStartTime = 0;
		timing.start();

		com.zaltatro.framework.service.record.PlayRecorder.getInstance().setCurrent(wrapper);

		if (isKuqunPlaying2()) {
			synchronized (com.zaltatro.framework.service.record.PlayRecorder.getInstance().getLock()) {
				com.zaltatro.framework.service.record.PlayRecorder.getInstance().currentWrapper = wrapper;
			}
		}

		this.currentUrl2 = wrapper.getUrl();
		this.currentQuality = wrapper.getQuality();
		boolean playLocal = wrapper.getSourceType() == 0;
		if (hasDlnaRenderer()) {
			playLocal = playLocal && FileUtils2.isLocalPath(filePath);

			// The record source type is set only while a DLNA renderer is present: local gives 1
			// with step code 11, anything else gives 3 with step code 31.
			if (wrapper.getSourceType() == 0) {
				com.zaltatro.framework.service.record.PlayRecorder.getInstance().setSourceType(1L);
				timing.setCode(1, 1);
			} else {
				com.zaltatro.framework.service.record.PlayRecorder.getInstance().setSourceType(3L);
				timing.setCode(3, 1);
				KGMusicDao.insertMusic(wrapper.getKGMusic());
			}
		}
		
		boolean localFirst = true;
		boolean isPrivate = false;

		this.cacheHit = false;
		// Marks i1/i2 bracket the cache lookup, m1/m2 the file parse, and each d pair one
		// setDataSource call, so durations can be taken from the mark timestamps.
		timing.addMark("i1");
		boolean isFileCached = isFileCached(wrapper, localFirst);
		timing.addMark("i2");
		isPrivate = !TextUtils.isEmpty(wrapper.getTrackerUrl());
		
		if (!playLocal && !isFileCached) { // 非本地播放且没有缓存，走在线播放
			if (!isFileCached || !TextUtils.isEmpty(wrapper.getTrackerUrl())) {
				this.isNetPlay = true;
				this.isCancelled = false;
				this.asyncLoadFlag = true;
				final long startMs2 = musicStartMs;
				final long endMs2 = musicEndMs;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						PlayerManager.this.loadOnlineDataSource(wrapper, autoStart, startMs2, endMs2, privateMedia);
					}

				});
			} else {
				ExceptionReporter.getInstance().report(11912568, "歌曲名称: " + wrapper.getDisplayName());
			}
		} else {
			String localPath = wrapper.getFilePath();
			if (!TextUtils.isEmpty(localPath) && FileUtils2.exists(localPath) || isFileCached) {
				if (!wrapper.isListenPart() && FileUtils2.isEncryptedFile(localPath)) {
					com.zaltatro.framework.musicfees.feesmgr.local.LocalFeeManager.getInstance().checkLocalFile(wrapper);
				}
			} else {
				// The local file is gone and not cached, so this falls back to an online load on
				// the pool. The early return skips the lyric, metadata, queue-save and listener
				// steps that follow.
				ExceptionReporter.getInstance().report(11313911);
				final long startMs2 = musicStartMs;
				final long endMs2 = musicEndMs;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						PlayerManager.this.isStopped = true;
						PlayerManager.this.loadOnlineDataSource(wrapper, autoStart, startMs2, endMs2, privateMedia);
					}

				});
				return;
			}
			this.asyncLoadFlag = false;

			// Files with a .kgm extension are not handed to an active DLNA renderer. They are
			// loaded online instead.
			boolean isUnsupportedTypesForDlna = this.isDlnaActive() &&
					".kgm".equalsIgnoreCase(StringUtils.getExtension(wrapper.getFilePath()));

			if (hasDlnaRenderer()) {
				if ((playLocal || isFileCached) && FileUtils2.isLocalPath(filePath)) {
					if (isUnsupportedTypesForDlna) {
						ExceptionReporter.getInstance().report(11511967);
						this.isNetPlay = true;
						this.isCancelled = false;
						this.asyncLoadFlag = true;
						final long startMs2 = musicStartMs;
						final long endMs2 = musicEndMs;
						executor.execute(new Runnable() {
							@Override
							public void run() {
								PlayerManager.this.loadOnlineDataSource(wrapper, autoStart, startMs2, endMs2, privateMedia);
							}
						});
					} else {
						this.dlnaController.load(localPath, autoStart, musicStartMs);
						// The pending flag is raised only when the renderer reports ready at load
						// time.
						if (dlnaController.isRendererReady()) {
							dlnaController.loadPending = true;
						}
					}
				} else {
					ExceptionReporter.getInstance().report(11511967);
					this.isNetPlay = true;
					this.isCancelled = false;
					this.asyncLoadFlag = true;
					final long startMs2 = musicStartMs;
					final long endMs2 = musicEndMs;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							PlayerManager.this.loadOnlineDataSource(wrapper, autoStart, startMs2, endMs2, privateMedia);
						}
					});
				}
			} else if (this.isUsingCrossPlatformPlayer()) {
				ExceptionReporter.getInstance().report(11511967);
				this.isNetPlay = true;
				this.isCancelled = false;
				this.asyncLoadFlag = true;
				final long startMs2 = musicStartMs;
				final long endMs2 = musicEndMs;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						PlayerManager.this.loadOnlineDataSource(wrapper, autoStart, startMs2, endMs2, privateMedia);
					}
				});
			} else {
				ItemInfo info = null;
				// Only encrypted or cache files are parsed into an ItemInfo. An invalid parse
				// falls back to plain path playback. With a tracker URL, a failed checkCache ends
				// the load before any source is set.
				if (FileUtils2.isEncryptedFile(localPath)
					|| FileUtils2.isCacheFile(localPath)) {
					timing.addMark("m1");
					info = com.zaltatro.common.filemanager.FileItemLoader.load(localPath);
					timing.addMark("m2");
					if (info.isValid()) {
						if (!TextUtils.isEmpty(wrapper.getTrackerUrl())) {
							if (!checkCache(wrapper))
								return;
						}
					} else {
						info = null;
					}
				}
				boolean isStream;
				if (info != null) {
					this.kgPlayer.setSource(info.getSource());
					this.kgPlayer.setLength(wrapper.getFileLength());
					this.kgPlayer.setEnabled(true);
					isStream = true;
				} else {
					isStream = false;
				}

				PlayerLog.write("KGPlayerManager",
						"realLoadDataSource-local-stream: " + isStream + ", path: " + localPath);
				timing.setTag(localPath);
				// A zero or negative stream length is only reported; preparation still goes ahead.
				if (info != null && this.kgPlayer != null && this.kgPlayer.getLength() <= 0) {
					ExceptionReporter.getInstance().report(11533188);
				}
				timing.setCode(1, 2);
				if (isKuqunPlaying2()) {
					AudioTypeInfo sourceType = new AudioTypeInfo();
					// Kuqun playback tags the source as audio type 5 and party mode as 14. Every
					// other case uses the default AudioTypeInfo built from the current speed
					// setting.
					sourceType.audioType = 5;
					if (isStream) {
						timing.addMark("d1");
						setDataSource2(this.kgPlayer, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d2");
					} else {
						timing.addMark("d3");
						setDataSource5(localPath, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d4");
					}
				} else if (isPartyMode()) {
					AudioTypeInfo sourceType = new AudioTypeInfo(1, getPlaySpeedSetting());
					sourceType.audioType = 14;
					if (isStream) {
						timing.addMark("d9");
						setDataSource2(this.kgPlayer, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d10");
					} else {
						timing.addMark("d11");
						setDataSource5(localPath, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d12");
					}				
				} else {
					if (isStream) {
						timing.addMark("d5");
						setDataSource2(this.kgPlayer, musicStartMs, musicEndMs, new AudioTypeInfo(1, getPlaySpeedSetting()));
						timing.addMark("d6");
					} else {
						timing.addMark("d7");
						setDataSource5(localPath, musicStartMs, musicEndMs, new AudioTypeInfo(1, getPlaySpeedSetting()));
						timing.addMark("d8");
					}
				}
				this.dataSourceReady = true;
				setAutoPlay(autoStart);
				setFileId(String.valueOf(wrapper.getFileId()));
				preparePlayer();

				// The party message is sent again after preparePlayer, then flushed. It was first
				// sent at the start of the load.
				if (isPartyMode()) {
					PartyManager.getInstance().sendPartyMessage(
							wrapper.getHash(), wrapper.getAlbumAudioId(), wrapper.getDisplayName());
					PartyManager.getInstance().flushParty();
				}
				
				timing.addMark("p1");
			}
		}

		// Instruction 1 is sent only when the player is not buffering.
		if (!isBuffering2()) {
			handler.obtainInstruction(1, wrapper).send();
		}

		if (hasDlnaRenderer() || isUsingCrossPlatformPlayer()) {
			if (DebugLog.isDebug) {
				DebugLog.logDebug("devkgplayer", ": kgplayer 通知歌词变化");
			}

			showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
		}
		if (wrapper.getFilePath() != null && FileUtils2.exists(wrapper.getFilePath())) {
			this.currentAudioPath = wrapper.getFilePath();
			if (DebugLog.isDebug) {
				DebugLog.logMessage("mCurrentAudioPath:" + this.currentAudioPath + " / " + wrapper.getFilePath());
			}
		}

		scheduleStateUpdate();

		this.backgroundHelper.start();

		// lastPlayWrapperId is updated only when a listener is registered.
		if(listener!=null){
			listener.onDataSourceLoaded(wrapper);
			lastPlayWrapperId = getPlayingFileId();
		}
		
		released = false;
		
		try {
			if (this.playerCallback != null && isKuqunPlaying2()) {
				this.playerCallback.notifyDataSourceChanged();
			}
		} catch (RemoteException e) {
			DebugLog.logException(e);
		}

		showTipMessage("com.zaltatro.android.music.meta.had.changed");

		boolean isRadioMode = com.zaltatro.android.netmusic.radio.runner.RadioRunner.isRadioMode();
		// The queue is saved on the second executor unless cacheFlagW is set or radio mode is on.
		// The save carries the effective start offset.
		if (!cacheFlagW) {
			//FM模式不修改队列
			if (!isRadioMode) {
				final long markMusicStartTm = musicStartMs;
				executor2.execute(new Runnable() {
					@Override
					public void run() {
						saveQueueInternal(true, markMusicStartTm);
					}
				});
			}
		}
	}

	@Override
	protected void onDataSourceChange() {
		super.onDataSourceChange();
		// Runs after the superclass handling. It records when the source changed and bumps the
		// generation that PendingPlay captures.
		dataSourceStamp = getElapsedRealtime();
		changeCounter.incrementAndGet();
	}

	/**
	 * The ratio is speed[0] / speed[1], e.g. {3, 2} gives 1.5. At exactly 1 no policy lookup is
	 * made.
	 */
	private void applySpeedLimit() {
		final int[] speed = getPlaySpeedSetting();
		float speedF = (float) speed[0] / speed[1];
		if (speedF == 1) {
			return;
		}
		final KGMusicWrapper song = (KGMusicWrapper) getCurrentPlayable();
		if (song == null) return;

		// 国家限制相关处理
		PlaybackServiceUtil.queryAudioPolicy(song.getHash(), song.getMixId(), song.getSongName(), song.getAlbumAudioId(),
				new AudioPolicyManager.PolicyCallback() {
					@Override
					public void onPolicyResult(PolicyEntity policyEntity) throws RemoteException {
						// The lookup is asynchronous, so the song and the speed are checked again.
						// A result for a song that is no longer current, or arriving after speed
						// went back to 1, is dropped.
						KGMusicWrapper currentSong = (KGMusicWrapper) getCurrentPlayable();
						if (currentSong == null) return;
						if (!currentSong.isSameSong(song)) return;	//防止异步逻辑错乱

						int[] speedTmp = getPlaySpeedSetting();
						float speedFTmp = (float) speedTmp[0] / speedTmp[1];
						if (speedFTmp == 1) {
							return;
						}

						// A null policy is treated as a default, unrestricted entity, so the
						// requested speed is applied.
						if (policyEntity == null) {
							policyEntity = new PolicyEntity(song.getHash(), song.getMixId(), song.getSongName(), song.getAudioId(), PolicyData.DEFAULT);
						}
						if (!policyEntity.isRestricted()) {	//没有限制的情况
							if (DebugLog.isDebug) {
								DebugLog.logDebug("KGPlayerManager", "handleNationalLimitForSpeed: "
										+ false + ",  speedF=" + speedFTmp
										+ ", speed=[" + speedTmp[0] + ", " + speedTmp[1] + "]");
							}
							// Calls the AbstractPlayer implementation directly, skipping any
							// override in this class.
							PlayerManager.super.setPlaySpeedRatio(speedTmp[0], speedTmp[1], false);
						} else {
							//受红名单限制，当前歌曲不能支持倍速播放，将倍速设置成为标准速率1
							if (DebugLog.isDebug) {
								DebugLog.logDebug("KGPlayerManager", "handleNationalLimitForSpeed: "
										+ "red song=" + song.getSongName());
							}
							PlayerManager.super.setPlaySpeedRatio(1, 1, false);
							ToastUtils.show(KGCommonApplication.getContext(),
									"当前歌曲暂不支持倍速播放");
						}
					}
				});
	}
	
	/**
	 * Nothing is queried in radio mode or when neither DJ mode nor rhythm flash is on. The same
	 * two checks repeat in the callback because either may change while the lookup runs.
	 */
	private void applyDjLimit() {
		if (MusicRadioManager.getInstance().isRadioModeActive()) return;	//电台模式下不处理

		if (!audioDataHandler.isDjModeOn() && !audioDataHandler.isRhythmFlashOn()) return;
		
		audioDataHandler.refreshState();
		final KGMusicWrapper song = (KGMusicWrapper) getCurrentPlayable();
		if (song == null) return;

		// 国家限制相关处理
		PlaybackServiceUtil.queryAudioPolicy(song.getHash(), song.getMixId(), song.getSongName(), song.getAlbumAudioId(),
				new AudioPolicyManager.PolicyCallback() {
                    @Override
                    public void onPolicyResult(PolicyEntity policyEntity) throws RemoteException {
                        KGMusicWrapper currentSong = (KGMusicWrapper) getCurrentPlayable();
                        if (currentSong == null) return;
                        if (!currentSong.isSameSong(song)) return;	//防止异步逻辑错乱

                        if (!audioDataHandler.isDjModeOn() && !audioDataHandler.isRhythmFlashOn()) return;	//回调时再次校验

                        // Only one effect is closed per result: DJ mode takes precedence over
                        // rhythm flash.
                        if (policyEntity != null && policyEntity.isRestricted()) {
                            //受红名单限制，当前歌曲不能支持一键DJ
                            if (audioDataHandler.isDjModeOn()) {
                                audioDataHandler.closeDjMode();
                                ToastUtils.show(KGCommonApplication.getContext(),
                                        "当前歌曲暂不支持一键DJ");
                            } else if (audioDataHandler.isRhythmFlashOn()) {
                                audioDataHandler.closeRhythmFlash();
                                ToastUtils.show(KGCommonApplication.getContext(),
                                        audioDataHandler.isBluetoothFlash() ?
                                                "当前歌曲暂不支持蓝牙闪灯"
                                                : "当前歌曲暂不支持节奏闪光");
                            }
                        }
                    }
                });
	}
	
	/**
	 * Listeners are told before ad mode is exited and the base player starts.
	 */
	@Override
	public boolean startPlay() {
		if (this.listener != null) {
			this.listener.onStartPlay();
		}

		AdPlayerManager.getInstance().markExitAdMode();
		return super.startPlay();
	}
}
