package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import com.zaltatro.android.app.eq.EqualizerManager;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.feature.api.ExtensionController;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.ExtendedPlayQueue;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.player.base.Playable;
import com.zaltatro.common.player.base.PlayerPlugin;
import com.zaltatro.common.player.base.SubPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.player.syncplayer.PartyPlayManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.ProgramHistoryDao;
import com.zaltatro.framework.database.program2.HistoryRecordWriter;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.event.EventCollector;
import com.zaltatro.framework.event.impl.EventCollectorImpl;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.tasksys.TaskScheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends AbstractPlayer {

	private static class LoadInfoHelper {
		private volatile LoadInfo reporter;
		private volatile boolean reportFailed;

		/**
		 * Each new report starts with reportFailed cleared, so a failure marked on the previous
		 * load does not carry over. 2147483647 is Integer.MAX_VALUE.
		 */
		public void startReport(int type) {
			reporter = LoadReporter.getInstance().newBuilder(type)
					.setEventId(964257877)
					.setMaxValue(2147483647L).build();
			reportFailed = false;
		}

		/**
		 * Once markFailed has been called, success is not reported until the next startReport
		 * clears the flag. reportFailure is never suppressed this way.
		 */
		public void reportSuccess() {
			if (reportFailed) {
				if (DebugLog.isEnabled) {
					DebugLog.info("LoadInfoHelper",
							"reportSucc-HasReportFail");
				}
				return;
			}
			// The volatile field is read once into a local, so a concurrent startReport cannot
			// swap it between the null check and the call.
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.success();
			}
			if (DebugLog.isEnabled) {
				DebugLog.info("LoadInfoHelper", "reportSucc");
			}
		}

		public void reportFailure() {
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.fail();
			}
			if (DebugLog.isEnabled) {
				DebugLog.info("LoadInfoHelper", "reportFail");
			}
		}

		public void markFailed() {
			reportFailed = true;
		}
	}

	private static class StepTimer {
		private volatile long startTime;
		private volatile int code;
		private String tag;
		private long elapsed;
		private List<Pair<String, Long>> marks;

		public StepTimer() {
			marks = new ArrayList<Pair<String, Long>>();
		}

		public void start() {
			reset();
			startTime = now();
		}

		public void markEnd() {
			addMark("e2");
		}

		/**
		 * Packs both parts into one decimal number, e.g. (3, 2) becomes 32. This stays unambiguous
		 * only while minor is between 0 and 9.
		 */
		public void setCode(int major, int minor) {
			code = major * 10 + minor;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void addMark(String key) {
			marks.add(new Pair<String, Long>(key, now()));
		}

		private long now() {
			return SystemClock.elapsedRealtime();
		}

		private void reset() {
			// A startTime of -1 means start has not yet been called since the last reset.
			startTime = -1;
			code = 0;
			tag = null;
			elapsed = 0;
			marks.clear();
		}
	}

	private static class IntPair {
		private int first;
		private int second;

		public IntPair(int val1, int val2) {
			first = val1;
			second = val2;
		}

	}

	private class LoadSnapshot {
		private int index;
		private long timestamp;
		int changeCount;

		public LoadSnapshot(KGMusicWrapper wrapper, int index, long startTime,
				long timestamp) {
			this.index = index;
			this.timestamp = timestamp;
			// Captures the counter at construction, so this snapshot records how many changes had
			// happened when it was taken.
			this.changeCount = PlayerManager.this.changeCounter.get();
		}

		@Override
		public String toString() {
			return "\n{" + index + ", " + timestamp + "}";
		}
	}

	private class CachedFile {
		long delayMillis;
		KGFile file;

		public CachedFile(KGFile file, long delayMillis) {
			this.delayMillis = delayMillis;
			this.file = file;
		}
	}

	public static class NonRepeatRandom {
		public int lastIndex;
		public Random random;

		public NonRepeatRandom() {
			random = new Random();
		}

		/**
		 * Draws a random index in [0, count) that differs from the previous draw whenever count is
		 * above 1. For example, with count 3 and lastIndex 1, the result is 0 or 2. With count 1,
		 * the loop exits at once with 0. With count 0 or less, it returns 0 and leaves lastIndex
		 * unchanged. lastIndex starts at 0, so the first draw with count above 1 never returns 0.
		 */
		public int nextIndex(int count) {
			if (count <= 0) {
				return 0;
			}
			// 如果只有1个元素，直接返回。否则要加判断。
			int index = 0;
			do {
				index = random.nextInt(count);
			} while (index == lastIndex && count > 1);
			lastIndex = index;
			return index;
		}
	}

	public static boolean enabled = true;
	public static PlayerManager instance;
	private static ExecutorService executor = StackTraceHelper
			.wrap(Executors.newFixedThreadPool(5));
	public static volatile int bufferingLevel = 6;
	private static boolean listChangedPending = false;
	private static Boolean defaultFlag = new Boolean(false);
	private FeesManager feesManager;
	public int pendingSeekPos;
	private volatile KGPlayerSessionEntity sessionEntity;
	private boolean asyncLoadFlag;
	private PlayStateListener listener;
	private volatile boolean echoPending;
	private TaskScheduler forceCallback;
	private int channelCount;
	private int channelId;
	public String currentSource;
	public int repeatMode2;
	private long endPos;
	private String currentHash;
	private String currentChannelId;
	private int lastState;
	private int playType;
	private long lastPlayTime;
	private long lastEchoTime;
	private volatile IntPair fadeController;
	private PlayerEngine channelController;
	public int bufferCount;
	private EchoEngine echoEngine;
	private volatile boolean echoEnabled;
	private volatile boolean echoReady;
	private volatile float echoVolume;
	private volatile int adModeIndex;
	private volatile boolean echoActive;
	private ExtensionController extensionController;
	public volatile boolean playerReleased;
	public boolean autoPlay;
	private volatile long loadStartTime;
	private boolean autoNextPending = false;
	private boolean isCached = false;
	private boolean isPreloading = false;
	private boolean autoNextEnabled = true;
	private boolean adMode = false;
	private int quality = QualityLevel.QUALITY_NONE.getValue();
	private boolean cacheEnabled = true;
	private final NonRepeatRandom randomIndex = new NonRepeatRandom();
	private long lastPlayWrapperId = -1L;
	private volatile int repeatMode = 1;
	private String currentAudioPath = "";
	private boolean hasRetried = false;
	private int bufferPercent = 0;
	private boolean autoStart = false;
	public int retryLimit = 20;
	public long startPosition = -1L;
	public long endPosition = -1L;
	public final int connectTimeout = 20000;
	public final int readTimeout = 60000;
	private BackgroundHelper defaultErrorHandler = new BackgroundHelper(this);
	private ServiceEventHandler alternateErrorHandler = new ServiceEventHandler(this);
	private String currentUrl = "";
	private Lock stateLock = new ReentrantLock();
	private SubPlayer[] subPlayers = new SubPlayer[2];
	private boolean historyFlag = true;
	private int historyCounter = 0;
	private boolean autoPlayPending = false;
	private volatile float volume = 1.0F;
	private PlaybackRecord playbackRecord = new PlaybackRecord();
	private StepTimer timing = new StepTimer();
	private LoadInfoHelper loadInfoHelper = new LoadInfoHelper();
	private final AtomicInteger changeCounter = new AtomicInteger();
	private PlayQueue.PlayerEventListener playerListener = new PlayQueue.PlayerEventListener() {
		@Override
		public void onReload() {
			MusicRadioManager.getInstance().onQueueReloaded();
			BroadcastHelper.send(new Intent("com.zaltatro.android.music.reload_queue_change"));
		}
	};
	public final int idle = 1;
	public final int prepared = 2;
	public final int started = 3;
	public final int paused = 4;
	public final int completed = 5;
	public final int playing = 7;
	public final int buffering = 8;
	public final int fadeOut = 12;
	public final int pause2 = 13;
	public final int timerun = 14;
	public final int timerControlDelay = 15;
	public final int playListIndex = 16;
	public final int queueReloaded = 17;
	private boolean lyricTrackerEnabled = true;
	public final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	private long lastSaveTime = 0L;
	private int saveIntervalMs = 3000;
	private boolean pendingPlay = false;
	private boolean notifyEnabled = true;
	private boolean isSwitching = false;
	private boolean isPausedByUser = false;
	private boolean isFading = false;
	private boolean isInterrupted = false;
	public byte[] playLock = new byte[0];
	private ArrayList<KGMusicWrapper> pendingWrappers = null;
	private ArrayList<KGMusicWrapper> nextList = null;
	private ArrayList<KGMusicWrapper> historyList = null;
	private ArrayList<KGMusicWrapper> backupList = null;
	public boolean isRadioMode = false;
	private boolean isOnline = false;
	private boolean queueDirty = false;
	private List<KGMusicWrapper> queue = new ArrayList<>();
	public boolean pauseRequested = false;
	public boolean stopRequested = false;
	public boolean resumeOnFocus = true;
	private long lastBufferTime = 0L;
	private boolean isBuffering = false;
	private long bufferStartTime = 0L;
	private int errorCount = 0;
	private boolean isBusy = false;
	private Timer playbackTimer = null;
	private int retryCount = 0;
	private int seekCount = 0;
	private int skipCount = 0;
	private int audioEffectMode = 0;
	private int queueMode = 0;
	private String currentUrl2 = "";
	private volatile boolean isStopping = false;
	public boolean isCompleted = false;
	public boolean isPrepared = false;
	public Object playStateLock = new Object();
	public byte[] queueLock = new byte[0];
	public int lastDuration = 0;
	public boolean cacheReady = false;
	public boolean isPreparing = false;
	public int playMode = PlayQueue.DEFAULT_MODE;
	private int lastPlayMode = PlayQueue.DEFAULT_MODE;
	private boolean modeChanged = false;
	private EchoEngine.OnEchoEngineListener echoListener = new EchoEngine.OnEchoEngineListener() {
		@Override
		public void onMessage(int what, int ext1, int ext2, byte[] data) {
			if (DebugLog.isEnabled) {
				DebugLog.debug("KGPlayerManager", "onMessage: what=" + what + ", ext1=" + ext1
						+ ", ext2=" + ext2 + ", dataLength=" + (data != null ? data.length : 0));
			}
			if (what != 0) {
				return;
			}
			if (ext1 != 0) {
				return;
			}
			if (-21 != ext2) {
				return;
			}
			// 回声引擎出错时重新创建并启动
			synchronized (EchoEngine.class) {
				if (PlayerManager.this.echoEngine != null && PlayerManager.this.echoEnabled) {
					PlayerManager.this.echoEngine.stop();
					PlayerManager.this.echoEngine.release();
					PlayerManager.this.echoEngine = EchoEngine.getInstance();
					// The listener must be registered again on the new instance, or later errors
					// from it would never reach this callback.
					PlayerManager.this.echoEngine.setOnEchoEngineListener(PlayerManager.this.echoListener);
					int code = PlayerManager.this.echoEngine.init(KGCommonApplication.getContext());
					if (code == 0) {
						PlayerManager.this.echoEngine.setVolume(10.0F);
						code = PlayerManager.this.echoEngine.start();
					}
					// A non-zero code from init or start turns echoEnabled off. The check above
					// then skips any further rebuild attempts.
					if (code != 0) {
						PlayerManager.this.echoEnabled = false;
					}
					if (DebugLog.isEnabled) {
						DebugLog.debug("KGPlayerManager", "onMessage: echo code=" + code);
					}
				}
			}
		}
	};
	private long lastFadeTime = 0L;
	public byte[] cachedBytes = new byte[0];
	private final List<LoadSnapshot> listeners = new ArrayList<>();
	private volatile int loadVersion = 0;
	private boolean hasLoaded = false;
	private boolean queueLoaded = false;
	private int playCount = 0;
	private int skipIndex = 0;
	private final Object lockObject2 = new Object();
	PartyPlayManager.PartyStateListener syncPlayer = null;
	protected PlayerPlugin playerPlugin = null;
	private final int invalidIndex = -1;
	private Context context;
	private ExecutorService executor2;
	public PlaybackHandler handler;
	private final EventCollector healthStatistics;
	private final EqHandler effectHandler;
	private MusicPlayerCore musicPlayer;
	private KGPlayerSettings kgPlayer;
	private PlayDurationRecorder backgroundHelper;
	private AudioDataHandler audioDataHandler;
	private EqualizerManager eqController;

	@Override
	public void play(Playable playable, boolean userOverride) {
		playWrapper((KGMusicWrapper) playable, userOverride);
	}

	@Override
	public void playFrom(Playable playable, boolean userOverride, long position) {
		playWrapperFrom((KGMusicWrapper) playable, userOverride, position);
	}

	@Override
	protected void updateTracker(Playable wrapper, boolean userOverride) {
		applyTrackerInfo((KGMusicWrapper) wrapper, userOverride);
	}

	public PlayerManager() {
		Log.d("KGPlayerManager", "KGPlayerManager: supportProgress=" + KGCommonApplication.isSupportProcess());
		context = KGCommonApplication.getContext();
		executor2 = StackTraceHelper.wrap(new ThreadPoolExecutor(3, 7, 1L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardOldestPolicy()));
		setSessionActive(true);
		applyStoredVolume();
		clearEffectMode();
		handler = new PlaybackHandler("KGPlayerManager$background");
		healthStatistics = new EventCollectorImpl(context);
		effectHandler = new EqHandler("KGPlayerManager$mSongEffect");
		musicPlayer = MusicPlayerCore.create(this);
		initCrossPlatform();
		kgPlayer = new KGPlayerSettings();
		backgroundHelper = new PlayDurationRecorder();
		playQueue.setCycleListener(new PlayQueue.PlayerCycleListener() {
			@Override
			public void onCycle(int d1, int d2) {
				Intent intent = new Intent(
						"com.zaltatro.android.play_queue_cycle");
				PlayerManager.this.sendIntent(intent);
			}
		});
		playQueue.setEventListener(playerListener);
		setPlayerStartListener(new AbstractPlayer.PlayerStartListener() {
			@Override
			public void onStart() {
				// The player is marked as intercepted before the seek, so the state broadcasts
				// below already see it.
				PlayerManager.this.setIntercepted(true);
				KGMusicWrapper track = (KGMusicWrapper) PlayerManager.this.getCurrentPlayable();
				// 默认跳到结尾前10毫秒
				long playbackPosition = PlayerManager.this.getDuration() - 10;
				// Only when every condition holds, and a MusicConInfo exists for the hash, does
				// the target move to 10 ms before that info's start position.
				if (PlayerManager.this.isOnline
						&& AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282
						&& !NetMusicChecker.isActive()
						&& track != null && PlayerManager.this.playType == 1
						&& track.getHash() != null) {
					MusicConInfo musicConInfo = PlayerManager.this
							.findMusicConInfo(track.getHash());
					if (musicConInfo != null) {
						playbackPosition = musicConInfo
								.getStartPosition() - 10;
					}
				}
				PlayerManager.this.seekTo((int) playbackPosition);
				UserPrefs.setKey121Enabled(true);
				UserPrefs.setKey122Enabled(true);
				PlayerManager.this.showTipMessage("com.zaltatro.android.intercept_cycle");
				PlayerManager.this.showTipMessage("com.zaltatro.android.music.playstatechanged");
			}
		});
		audioDataHandler = AudioDataHandler.getInstance();
		audioDataHandler.attach(this);
		eqController = EqualizerManager.getInstance();
		eqController.attach(this);
	}

	/**
	 * 单例实现
	 * 
	 * @return
	 */
	public static PlayerManager getInstance() {
		// The double check means the lock is taken only while the instance has not yet been
		// created.
		if (instance == null) {
			synchronized (PlayerManager.class) {
				if (instance == null) {
					instance = new PlayerManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Loads the cross-platform engine by reflection. If the class is missing or cannot be
	 * instantiated, the error is printed and channelController stays null.
	 */
	private void initCrossPlatform(){
		try {
			channelController = (PlayerEngine) Class.forName("com.zaltatro.android.app.crossplatform.CrossPlatformPlayerManager").newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected PlayQueue createPlayQueue() {
		return new ExtendedPlayQueue<>();
	}
	
	public void removeCallbacks() {
		// The fields are copied into locals before the null check. A null token removes every
		// pending callback and message.
		PlaybackHandler handler = this.handler;
		if (handler != null) {
			handler.removeCallbacksAndInstructions(null);
		}
		EqHandler effectHandler = this.effectHandler;
		if (effectHandler != null) {
			effectHandler.removeCallbacksAndInstructions(null);
		}
	}
	
	public void setStateListener(PlayStateListener l) {
		listener = l;
	}

	public boolean isPlaybackActive() {
		return super.isActive();
	}
	
	private void recordProgramHistory(int songId, KGMusicWrapper wrapper,
			String playlistId) {

		if (DebugLog.isEnabled) {
			DebugLog.debug("dev_his", "addHistoryProgramRecord ： " + wrapper.getName());
		}
		KGFile mKGFile = wrapper.getFile();
		mKGFile.setPlaylistId(playlistId);
		checkFeesAndInsert(wrapper);
		long historyId = PlaylistDao.insertRecord((long) songId,
				mKGFile.getFileId(), playlistId);

		HistoryRecordWriter.write((long) songId,
				wrapper.getProgramId(), wrapper.getSourceType());
		// The history broadcast goes out only when the insert returned a positive id.
		if (historyId > 0) {
			sendAddToHistoryBroadcast(playlistId, songId);
		}
	}

	private void sendAddToHistoryBroadcast(String playlistId, int songId) {
		Intent intent = new Intent("com.zaltatro.android.program.add_to_history");
		intent.putExtra("albumId", playlistId);
		intent.putExtra("musicId", songId);

		BroadcastHelper.send(intent);
	}

	/**
	 * Keeps one cache row per songId. Rows for the same song under other file ids are removed, the
	 * current file id is inserted or updated, and the broadcast reports whether the file or
	 * another copy of the song was already there.
	 */
	private void addHistoryRecordDelay(int songId, KGMusicWrapper wrapper,
			String playlistId) {

		DebugLog.debug("dev_his", "addHistoryRecordDelay ： " + wrapper.getName());

		boolean existedSame = false;
		boolean existed = false;
		KGFile mKGFile = wrapper.getFile();
		existed = DownloadCacheDao.exists(mKGFile.getFileId());
		List<PlayRecord> records = DownloadCacheDao
				.queryRecords((long) songId);
		long lastPlaytime = 0;
		mKGFile.setPlaylistId(playlistId);
		checkFeesAndInsert(wrapper);
		// The file is new here, so every existing row for this song is removed. lastPlaytime ends
		// up holding the play time of the last row in the query order.
		if (!existed) {
			if (records != null && records.size() > 0) {
				long[] deleteIds = new long[records.size()];
				for (int k = 0; k < deleteIds.length; k++) {
					deleteIds[k] = records.get(k).getFileId();
					lastPlaytime = records.get(k).getPlayTime();
				}
				DownloadCacheDao.removeRecords(deleteIds);
				existedSame = true;
			}

			DownloadCacheDao.insertRecord((long) songId, mKGFile.getFileId(),
					playlistId);
			// 超过1000条时删除多出的记录
			List<PlayRecord> data = DownloadCacheDao.queryAll();
			if(data!=null) {
				int num = data.size();
				if (num > 1000) {
					ArrayList<Long> oldIds = new ArrayList<Long>();
					for (int i = 1000; i < data.size(); i++) {
						oldIds.add(data.get(i).getFileId());
					}
					long[] oldIdesL = new long[oldIds.size()];
					for (int j = 0; j < oldIds.size(); j++) {
						oldIdesL[j] = oldIds.get(j);
					}
					DownloadCacheDao.removeRecords(oldIdesL);
				}
			}
		} else {
			// The file is already cached, so only rows for other file ids are removed. The row
			// matching this file supplies lastPlaytime and sets existedSame.
			if (records != null && records.size() > 0) {
				long[] deleteIds = new long[records.size()];
				for (int k = 0; k < deleteIds.length; k++) {
					if (records.get(k).getFileId() != mKGFile.getFileId()) {
						deleteIds[k] = records.get(k).getFileId();
					} else {
						lastPlaytime = records.get(k).getPlayTime();
						existedSame = true;
					}
				}
				DownloadCacheDao.removeRecords(deleteIds);
			}
			DownloadCacheDao.updateRecord(mKGFile.getFileId(), playlistId);
		}

		DebugLog.debug("dev_his", "addHistoryRecordDelay2 ： " + wrapper.getName());
		// Failures while writing program history are only logged, so the hash-updated broadcast
		// below still goes out.
		try {
			String hash = wrapper.getHash();
			long duration2 = wrapper.getDuration();

			int newProgramId = ProgramHistoryDao.findProgramId(wrapper.getProgramKey());
			// A program record is written only when a program id is found (not -1) and songId is
			// positive.
			if(newProgramId != -1){
				DebugLog.debug("dev_his", "add： " + songId + " " + hash + " "
						+ duration2 + " " + newProgramId);
				if (songId > 0) {
					ProgramHistoryDao.insertRecord((long) songId, hash, duration2, newProgramId);
				} else {
					if (DebugLog.isEnabled) {
						DebugLog.debug("dev_his", "after search songid = 0");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.debug("dev_his", "e : " + e.getMessage());
		}

		sendMusicHashUpdated(existed, mKGFile.getFileId(), lastPlaytime, existedSame);
	}

	/**
	 * The id, display, artist, album and track extras come from the currently playing track, not
	 * from the parameters. The parameters fill only the last four extras.
	 */
	private void sendMusicHashUpdated(boolean existed, long fileId, long lastPlaytime, boolean existedSame) {
		Intent intent = new Intent("com.zaltatro.android.music.music_hash_updated");
		intent.putExtra("id", Long.valueOf(getPlayingFileId()));
		intent.putExtra("display", getPlayingHashValue());
		intent.putExtra("artist", getPlayingArtist());
		intent.putExtra("album", getPlayingTitle());
		intent.putExtra("track", getPlayingCoverUrl());
		intent.putExtra("isExist", existed);
		intent.putExtra("fileId", fileId);
		intent.putExtra("lastPlaytime", lastPlaytime);
		intent.putExtra("isExistSameMusic", existedSame);
		BroadcastHelper.send(intent);
	}

	/**
	 * Always records with a fixed time value of 120.
	 */
	private void recordFileHistory(int playListId, KGFile mFile) {
		recordHistoryWithTime(playListId, mFile, 120L);
	}

	private void recordHistoryWithTime(int playListId, KGFile mFile, long secondTime) {
		// The time is updated by playListId, but only when this file's id already exists in the
		// cache table.
		if (DownloadCacheDao.exists(mFile.getFileId())) {
			DownloadCacheDao.updateTime(playListId, secondTime);
		}
	}

}
