package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqPresetHelper;
import com.zaltatro.android.app.eq.EqualizerManager;
import com.zaltatro.android.app.eq.audiopolicy.AudioPolicyManager;
import com.zaltatro.android.app.eq.audiopolicy.PolicyData;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.player.PlayerSessionHolder;
import com.zaltatro.android.app.player.runmode.RunModePlayRecorder;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.MusicTypeUtil;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.feature.api.ExtensionController;
import com.zaltatro.android.feature.core.FeatureHelper;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.netmusic.radio.runner.DiscoveryTagHelper;
import com.zaltatro.android.netmusic.radio.runner.EaseOutInterpolator;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerNotifier;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadioManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerUtil;
import com.zaltatro.android.netmusic.radio.runner.core.RunnerController;
import com.zaltatro.android.playcount.PlayCountProtocol;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.resource.PerfMonitor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.business.flow.FlowManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.exceptionreport.ExceptionSwitch;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.StreamFactory;
import com.zaltatro.common.filemanager.dao.FileCacheStore;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.ItemInfo;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.PlayStreamInfo;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongPlayParams;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.filemanager.util.DownloadLogHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.ExtendedPlayQueue;
import com.zaltatro.common.player.base.IPlayerCallback;
import com.zaltatro.common.player.base.ISessionListener;
import com.zaltatro.common.player.base.OnKuqunBackgroundPlayingListener;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.Playable;
import com.zaltatro.common.player.base.PlayerCallback;
import com.zaltatro.common.player.base.PlayerFadeController;
import com.zaltatro.common.player.base.PlayerPlugin;
import com.zaltatro.common.player.kgplayer.AudioInfoParser;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.KGPlayerImpl;
import com.zaltatro.common.player.kgplayer.KugouPlayer;
import com.zaltatro.common.player.kgplayer.NetStreamSource;
import com.zaltatro.common.player.kgplayer.StreamDataSource;
import com.zaltatro.common.player.kgplayer.core.KGAudioPlayer;
import com.zaltatro.common.player.kgplayer.core.KGNativePlayer;
import com.zaltatro.common.player.kgplayer.core.KGSystemPlayer;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.kgplayer.effect.DecodePlayerController;
import com.zaltatro.common.player.kgplayer.effect.EffectPlayerController;
import com.zaltatro.common.player.kgplayer.error.PlayerErrorCode;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.player.syncplayer.PartyPlayManager;
import com.zaltatro.common.player.syncplayer.PartyStateListener;
import com.zaltatro.common.player.syncplayer.session.SyncPlayerSession;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.network.NetworkCheck;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.environment.CommonSettings;
import com.zaltatro.common.statistics.StatisticsManager;

import com.zaltatro.common.statistics.easytrace.KeyValue;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.TraceInfoAdapter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.crash.common.util.StackTraceUtils;
import com.zaltatro.framework.audioad.AudioAdSupportManager;
import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.util.AudioAdConfig;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.ProgramHistoryDao;
import com.zaltatro.framework.database.program2.HistoryRecordWriter;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.event.EventCollector;
import com.zaltatro.framework.event.impl.EventCollectorImpl;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.MusicFeesTracker;
import com.zaltatro.framework.musicfees.QueueFeeRefresher;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.ListenFeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager;
import com.zaltatro.framework.musicfees.feesmgr.check.FeeDataChecker;
import com.zaltatro.framework.musicfees.feesmgr.check.FeeDataPrinter;
import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.feesmgr.request.FeesRequest;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.netmusic.channel.report.ChannelTrackReporter;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.player.PlayStateReporter;
import com.zaltatro.framework.service.apm.PlaybackApmHelper;
import com.zaltatro.framework.service.channel.PlayChannelHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.genre.GenreDetector;
import com.zaltatro.framework.service.ipc.client.cloud.CloudMusicIpc;
import com.zaltatro.framework.service.ipc.client.stat.PlaybackIpcClient;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;
import com.zaltatro.framework.service.netplay.NetPlayManager;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.stat.PlayStatistics;
import com.zaltatro.framework.service.state.PlayStateTracker;
import com.zaltatro.framework.service.util.AudioEffectModeUtil;
import com.zaltatro.framework.service.util.AudioEffectUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.DlnaPlayController;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PauseReasonHolder;
import com.zaltatro.framework.service.util.PlayIndexRecorder;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.service.util.StopEventTracker;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.setting.preference.HistoryCache;
import com.zaltatro.framework.setting.prefs.QueuePrefs;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;
import com.zaltatro.framework.specialradio.util.RadioPlayerUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.event.StatisticsDispatch;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.statistics.kpi.KpiPlayEvent;
import com.zaltatro.framework.statistics.kpi.KpiPlayRate;
import com.zaltatro.framework.statistics.kpi.KpiPlayTrace;
import com.zaltatro.framework.statistics.kpi.KpiPlaybackState;
import com.zaltatro.framework.statistics.utils.AudiobookListenRecordUtils;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;
import com.zaltatro.framework.statistics.utils.ListenStatisticsUtil;
import com.zaltatro.framework.statistics.utils.PlaySongStatistics;
import com.zaltatro.framework.statistics.utils.PlayStatUtil;
import com.zaltatro.framework.statistics.utils.PlayStatisticsUtil;
import com.zaltatro.framework.statistics.utils.PlayTimeStatistics;
import com.zaltatro.framework.tasksys.TaskScheduler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteException;

public class PlayerManager extends AbstractPlayer<KGMusicWrapper> {

	private static class LoadInfoHelper {
		private volatile LoadInfo reporter;
		private volatile boolean reportFailed;

		/**
		 * Each new report starts with reportFailed cleared, so a failure marked on the previous
		 * load does not carry over. 2147483647 is Integer.MAX_VALUE.
		 */
		public void startReport(int type) {
			reporter = LoadReporter.newBuilder().setLoadType(type)
					.setPreferPageId(964257877)
					.setMaxWaitTime(2147483647L).build();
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
				reporter.succeed();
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
		private List<Pair<String, Long>> steps = new ArrayList<Pair<String, Long>>();
		private volatile long _created;
		private volatile int position;
		private String cause;
		private long value;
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

		public int previous;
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
	private PlayerListener listener;
	private volatile boolean echoPending;
	private TaskScheduler forceCallback;
	private int channelCount;
	private int channelId;
	public String currentSource;
	public int repeatMode2 = 1;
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
	boolean autoStart = false;
	public int retryLimit = 20;
	public long startPosition = -1L;
	public long endPosition = -1L;
	public final int connectTimeout = 20000;
	public final int readTimeout = 60000;
	private BackgroundHelper defaultErrorHandler = new BackgroundHelper(this);
	private ServiceEventHandler alternateErrorHandler = new ServiceEventHandler(this);
	private String currentUrl = "";
	private Lock stateLock = new ReentrantLock();
	private volatile MusicConInfo[] musicConInfos;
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
			MusicRadioManager.getInstance().resetQueue();
			BroadcastHelper.send(new Intent("com.zaltatro.android.music.reload_queue_change"));
		}
	};
	public final int idle = 1;
	public final int msgPrepared = 2;
	public final int started = 3;
	public final int paused = 4;
	public final int completed = 5;
	public final int playing = 7;
	public final int msgBuffering = 8;
	public final int fadeOut = 12;
	public final int pause2 = 13;
	public final int timerun = 14;
	public final int timerControlDelay = 15;
	public final int msgPlayListIndex = 16;
	// State that the methods below read and write (the constants above are message codes).
	private volatile boolean prepared;
	private volatile boolean buffering;
	private int playListIndex;
	private boolean dataSourceReady;
	private boolean stopAtQueueEnd;
	private boolean myMusicFlag;
	private boolean myMusicPending;
	private volatile boolean intercepted;
	private int stopState;
	private int prepareReason;
	/** 1 while a party (sync) play command switches the song, as partyEhc records its kind. */
	public static volatile int partyFlag = 0;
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
	// The play queue under the name that the queue saving, restoring and loading code uses.
	private PlayQueue<KGMusicWrapper> queue = playQueue;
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
	/** Why the current song ended (the end-how code that its trace reports). */
	private int newEhc;
	/** The id that the player's media session entity carries; a negative id sends no session. */
	private int sessionId;
	private final PlayStateTracker stateTracker = PlayStateTracker.getInstance();
	/** Counts seeks; a song's trace reports a seek when it differs from the count at its start. */
	private int playSequence;
	private int lastSequence;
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
		playWrapperWithOffset((KGMusicWrapper) playable, userOverride, position);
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
		musicPlayer = dlnaController = MusicPlayerCore.create(this);
		initCrossPlatform();
		kgPlayer = new KGPlayerSettings();
		backgroundHelper = new PlayDurationRecorder();
		playQueue.setCycleListener(new PlayQueue.PlayerCycleListener() {
			@Override
			public void onCycle(int d1, int d2) {
				Intent intent = new Intent(
						"com.zaltatro.android.play_queue_cycle");
				PlayerManager.this.startIntent(intent);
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
	
	public void setStateListener(PlayerListener l) {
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
		intent.putExtra("id", Long.valueOf(getPlayingMusicId()));
		intent.putExtra("display", getPlayingHashValue());
		intent.putExtra("artist", getPlayingArtistName());
		intent.putExtra("album", getPlayingTrackName());
		intent.putExtra("track", getPlayingAlbumCover());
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
	public boolean isFinished;
	private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
	public boolean isCancelled;
	private MusicPlayerCore dlnaController;
	public byte[] cacheBuffer = new byte[0];
	public int bufferSize;
	public int bufferThreshold;
	public int minBufferSize;
	public int maxBufferSize;

	private volatile boolean released;
	private boolean autoNext = true;
	public long lastPosition = -1L;
	public char[] charBuffer;
	private boolean currentFileDecoded;

	/**
	 * Resolves the music id of the item, records it in the history and schedules
	 * the follow-up instructions.
	 *
	 * @param requestCode retry count, greater than 0 when retrying
	 * @return 1 on success, 0 when the file is invalid, -1 when inserting the music failed
	 */
	private int addToHistory(KGMusicWrapper itemWrapper, int requestCode) {
	    DebugLog.debug("dev_his", "addToHistory : " + itemWrapper.getHashValue());
		KGMusic music = itemWrapper.getKGMusic();
		KGFile file = itemWrapper.getKGFile();
		long musicId = -1;
		historyCounter++;
		// Every tenth call turns the static enabled flag and historyFlag back on, then restarts
		// the count.
		if (historyCounter % 10 == 0) {
			enabled = true;
			historyFlag = true;
			historyCounter = 0;
		}
		// This first pass resolves a music id from the KGMusic. A positive id is taken as is.
		// Otherwise the hash is looked up, and a new row is inserted only when a display name
		// exists. A failed insert ends the method with -1.
		if (music != null) {
			if (music.getMusicId() > 0) {
				musicId = music.getMusicId();
				if (DebugLog.isDebug) {
					DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 3. music with id");
				}
				String path = music.getSourcePath();
				if ((!TextUtils.isEmpty(path)) && path.startsWith("/乐库")) {
					KGMusic local = KGMusicDao.getKGMusicById(music.getMusicId());
					if (local != null) {
						String otherMusicName = local.getMusicName();
						String musicName = music.getMusicName();
						boolean needUpdateHistory = false;
						if (!TextUtils.isEmpty(musicName) && !musicName.equals(otherMusicName)) {
							music.setMusicName(musicName);
							needUpdateHistory = true;
						}
						// The stored row is updated when a typed entry replaces an untyped one, or
						// when the name changed. The local id is set first so the update hits the
						// existing row.
						if ((local.getMusicType() <= 0 && music.getMusicType() > 0) || needUpdateHistory) {
							music.setMusicId(local.getMusicId());
							KGMusicDao.updateMusicNoOverride(music, true);
						}
					}
				}
			} else {
				String hash = music.getHashValue();
				long hashId = music.getMixId();
				if (!TextUtils.isEmpty(hash)) {
					KGMusic local = KGMusicDao.getKGMusicByMusicHash(hashId, hash);
					if (local != null) {
						musicId = local.getMusicId();
						boolean needUpdateHistory = false;
						if (!TextUtils.isEmpty(music.getSourcePath())) {
							if (music.getSourcePath().startsWith("/乐库")) {
								String otherMusicName = local.getMusicName();
								String musicName = music.getMusicName();
								if (!TextUtils.isEmpty(musicName) && !musicName.equals(otherMusicName)) {
									music.setMusicName(musicName);
									needUpdateHistory = true;
								}
							}
						}
						// An empty extra info on the stored row forces an update, even when
						// nothing else differs.
						if (local.getExtraInfo() == null || local.getExtraInfo().isEmpty()) {
							needUpdateHistory = true;
						}
						if ((local.getMusicType() <= 0 && music.getMusicType() > 0) || needUpdateHistory) {
							music.setMusicId(local.getMusicId());
							KGMusicDao.updateMusicNoOverride(music, true);
						}
					} else {
						if (!TextUtils.isEmpty(music.getDisplayName())) {
							musicId = KGMusicDao.insertMusic(music);
							if (musicId == -1) {
								return -1;
							}
						} else {
							if (DebugLog.isDebug) {
								DebugLog.warn("BLUE-KGPlayerManager",
									"got hashValue but empty display name, refuse to insert to the database "
										+ hash);
							}
							if (DebugLog.isDebug) {
								DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 5. empty display name");
							}
						}
					}
				} else {
					if (DebugLog.isDebug) {
						DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 4. empty hashvalue");
					}
				}
			}
		} else {
			if (DebugLog.isDebug) {
				DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 2. music null");
			}
		}

		if (requestCode > 0) {
			if (DebugLog.isDebug) {
				DebugLog.warn("BLUE-KGPlayerManager",
					"MSG_ADD_HISTORY: this is a retry " + requestCode);
			}
		}
		// Everything below needs a file path and a non-negative file id. Otherwise the method
		// returns 0.
		if (file != null && !TextUtils.isEmpty(file.getFilePath()) && file.getFileId() >= 0) {
			if (file.getFileId() == 0) {
				DownloadManager2.updateFile(file); // the file table gives the played file its id
			}
			// No id came from the music, so the file's music hash is tried next. Without that
			// hash, the file's content hash is computed and resolved against the local music
			// record.
			if (musicId <= 0) {
				String hash = file.getMusicHash();
				long hashId = file.getMixId();
				if (!TextUtils.isEmpty(hash)) {
					KGMusic music2 = KGMusicDao.getKGMusicByMusicHash(hashId, hash);
					if (music2 == null) {
						music2 = KGMusicDao.getKGMusicByWhateverHash(hashId, hash);
						if (music2 != null) {
							DebugLog
								.warn(
									"BLUE-KGPlayerManager",
									"error, getKGmusciByMusicHash return null ,but getKGMusicByWhateverHash got return, "
										+ music2.getMusicId());
						}
					}
					if (music2 != null) {
						musicId = music2.getMusicId();
					}
				} else {
					LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
					if (localMusic != null && localMusic.getMusicId() > 0) {
						if (TextUtils.isEmpty(file.getFileHash())) {
							String filePath = file.getFilePath();
							if (filePath != null) {
								filePath = filePath.trim();
							}
							if (FileUtils2.isValidPath(filePath)) {
								File songFile = new LocalFile(filePath);
								String musicHash = null;
								if (songFile.exists()) {
									musicHash = FixMusicManager.getFileHashOrNull(songFile);
								}
								if (!TextUtils.isEmpty(musicHash)) {
									KGMusic kgToInsert = FixMusicManager.resolveLocalMusic(
										localMusic, musicHash);
									showTipMessage("com.zaltatro.android.action.fix.record");
									if (kgToInsert != null) {
										musicId = kgToInsert.getMusicId();
										itemWrapper.getKGFile().setMusicHash(kgToInsert.getHashValue());
										itemWrapper.getKGFile().setFileHash(musicHash);
									}
								} else {
									if (DebugLog.isDebug) {
										DebugLog.warn("BLUE-KGPlayerManager", "hash calculation failed, "
											+ filePath);
									}
								}
							} else {
								if (DebugLog.isDebug) {
									DebugLog
										.warn("BLUE-KGPlayerManager",
											"playing a tempory file without music hash and file hash, can do nothing");
								}
							}
						}
					} else {
						DebugLog.warn("BLUE-KGPlayerManager",
							"what song are we playing, no music hash but not a local music fileid is "
								+ file.getFileId());
					}
				}
			} else {
				// An id is already known. If the local record for this file has a different id and
				// a local type, that id is replaced by the resolved one, and the file's hash is
				// rewritten. The music is non-null here, because a positive musicId is only set
				// inside the music branch.
				if (file.getFileId() > 0 && !TextUtils.isEmpty(file.getFilePath())) {
					LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
					long sid = localMusic == null ? -1 : localMusic.getMusicId();
					int type = localMusic == null ? -100 : localMusic.getMusicType();
					if (TextUtils.isEmpty(file.getMusicHash()) && sid > 0) {
						String filePath = file.getFilePath();
						if (filePath != null) {
							filePath = filePath.trim();
						}
						if (FileUtils2.isValidPath(filePath)) {
							File songFile = new LocalFile(filePath);
							String musicHash = null;
							if (songFile.exists()) {
								musicHash = FixMusicManager.getFileHashOrNull(songFile);
							}
							if (!TextUtils.isEmpty(musicHash)) {
								KGMusic kgToInsert = FixMusicManager.resolveLocalMusic(localMusic,
									musicHash);
								showTipMessage("com.zaltatro.android.action.fix.record");
								if (kgToInsert != null) {
									itemWrapper.getKGFile().setMusicHash(kgToInsert.getHashValue());
									itemWrapper.getKGFile().setFileHash(musicHash);
									sid = kgToInsert.getMusicId();
									type = kgToInsert.getMusicType();
								}
							} else {
								if (DebugLog.isDebug) {
									DebugLog.warn("BLUE-KGPlayerManager", "hash calculation failed, "
										+ filePath);
								}
							}
						}
					}
					// The type is -100 when no local record exists, and sid is -1 then, so no
					// replacement happens.
					if (sid > 0 && musicId != sid && MusicTypeUtil.isLocalType(type)) {
						KGMusicDao.replaceMusicId(sid, musicId, "re player:");
						FileQuery.updateMusicHash(Long.valueOf(file.getFileId()), null, music.getHashValue());
						itemWrapper.getKGFile().setMusicHash(music.getHashValue());
						if (DebugLog.isDebug) {
							DebugLog.warn("BLUE-KGPlayerManager",
								"MSG_ADD_HISTORY replace localmusic sid " + sid
									+ " with new inser music sid " + musicId);
						}
						showTipMessage("com.zaltatro.android.action.update_local_audio_list");
					}
				}
			}
			FileCacheStore.updateFileState(file.getFileId(), true);
			if (SettingPreferences.getInstance().getLocalAudioSortType() == 2) {
				Intent intent = new Intent("com.zaltatro.android.action.fix.record");
				startIntent(intent);
			}
			if (musicId > 0) {
				// History is only written while this item is still the current one, outside kuqun
				// and party playback. Items that require a fee go to the program history instead.
				if (autoNextEnabled && !isKuqunPlaying() && !isPartyMode()
						&& (itemWrapper == currentItem)) {
					if (!isMusicFeeRequired(itemWrapper)) {
						addHistoryRecordDelay((int) musicId, itemWrapper, currentItem.getPlaySource());
					} else {
						recordProgramHistory((int) musicId, itemWrapper, currentItem.getPlaySource());
					}
				}
				// Each instruction is removed before it is resent, so only one of each stays
				// queued, tied to the latest item. Instruction 15 fires after 120000 ms (2
				// minutes), and 17 after 60000 ms (1 minute).
				Instruction ins = handler.obtainInstruction(15, (int) musicId, 0, itemWrapper);
				handler.removeInstructions(15);
				handler.sendInstructionDelayed(ins, 120000L);
				ins = handler.obtainInstruction(17, (int) musicId, 0, itemWrapper);
				handler.removeInstructions(17);
				handler.sendInstructionDelayed(ins, 60000L);
			} else {
				if (DebugLog.isDebug) {
					DebugLog.warn("BLUE-KGPlayerManager", "at the end , we still can't get musicid");
				}
			}
			if (DebugLog.isEnabled()) {
				String detailFileInfo = "fileInfo" + file.getFilePath() + " id " + file.getFileId();
				if (DebugLog.isDebug) {
					DebugLog.debug("BLUE-KGPlayerManager", "MSG_ADD_HISTORY detail: " + detailFileInfo);
				}
			}
			Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
			intent.putExtra("hash", getPlayingHashValue());
			intent.putExtra("fileName", getPlayingHashValue());
			BroadcastHelper.sendBroadcast(intent);

			if (!isQueueLoaded()) {
				showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
			}
			if (AudioEffectPreferences.getInstance().isAnyEqOpen() && isSoundEffectEnabled()) {
				// Any queued effect instruction 1 is dropped first. The CachedFile built here
				// carries the music id in its second field.
				effectHandler.removeInstructions(1);
				effectHandler.obtainInstruction(1, new CachedFile(file, musicId)).sendToTarget();
			}
			return 1;
		} else {
			if (DebugLog.isDebug) {
				DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 1. file error");
			}
			// On the file-error path, the tip is sent only without a handler or after more than
			// two retries.
			if (handler == null || requestCode > 2) {
				showTipMessage("com.zaltatro.android.music.music_hash_updated");
			}
		}
		return 0;
	}

	private void refreshQuality(KGMusicWrapper wrapper, final int quality, final boolean isPlay) {
		// This compares by identity. A wrapper that is no longer the current item is ignored.
		if (wrapper != null && currentItem != null
			&& currentItem == wrapper) {
			if (wrapper.isKGMusic()) {
				wrapper.setSource(wrapper.getKGMusic().forQuality(QualityLevel.fromValue(quality)));
				// The decoded flag is cleared and state 35 is posted before replaying, so the new
				// source is treated as a fresh file.
				currentFileDecoded = false;
				setNewEhc(35);
				playWrapper(wrapper, isPlay);
			} else if (wrapper.isKGFile()) {
				KGMusic local = KGMusicDao.getKGMusicByMusicHash(
					wrapper.getMixId(), wrapper.getMusicHash());
				// The music-hash lookup is tried first, then any hash. With no match the quality
				// stays as it was.
				if (local == null) {
					local = KGMusicDao.getKGMusicByWhateverHash(
						wrapper.getMixId(), wrapper.getMusicHash());
				}
				if (local != null) {
					wrapper.setSource(local.forQuality(QualityLevel.fromValue(quality)));
					currentFileDecoded = false;
					setNewEhc(35);
					playWrapper(wrapper, isPlay);
				}
			}
		}
	}

	/**
	 * Returns the next song quality when reducing (or raising) it automatically and logs the change.
	 *
	 * @param currentQuality
	 *            current quality, -1 to use the stored quality
	 * @param onReduce
	 *            whether the quality is being reduced
	 */
	private int getAutoReduceSongQuality(int currentQuality, boolean onReduce) {
		int result = computeAutoReduceQuality(currentQuality, onReduce);
		PlayerLog.log(
			"KGPlayerManager",
			String.format("getAutoReduceSongQuality, from %s to %s, onReduce: %s",
				(currentQuality == -1 ? this.currentQuality
					: currentQuality), result, onReduce));

		return result;
	}

	private int computeAutoReduceQuality(int currentQuality, boolean onReduce) {
		// The level starts from the stored quality when -1 is passed. It moves one step down or
		// up. A result of 3 becomes 2, and anything above 5 drops by one, e.g. 6 becomes 5. A
		// result at or below 0 maps to QUALITY_NONE.
		final int m = MusicFeeUtils.toLevel(QualityLevel.fromValue(currentQuality == -1 ? this.currentQuality
			: currentQuality));

		// When the current KGFile has no music row under either hash lookup, the current level is
		// returned unchanged.
		if (currentItem != null && currentItem.isKGFile()) {
			KGMusic music = KGMusicDao.getKGMusicByMusicHash(currentItem.getMixId(),
				currentItem.getMusicHash());

			if (music == null) {
				music = KGMusicDao.getKGMusicByWhateverHash(currentItem.getMixId(),
					currentItem.getMusicHash());
			}
			if (music == null) {
				return MusicFeeUtils.fromLevel(m).getValue();
			}
		}

		int nextQuality;
		if (onReduce) {
			nextQuality = m - 1;
		} else {
			nextQuality = m + 1;
		}

		// Raising from level 2 also lands on 3 and is pulled back to 2, so that step leaves the
		// quality unchanged.
		if (nextQuality == 3) {
			nextQuality = 2;
		} else if (nextQuality > 5) {
			nextQuality--;
		}

		if (nextQuality > 0) {
			DebugLog.print("KGPlayerManager",
				String.format("getAutoReduceSongQuality, currentQuality = %s, nextQuality = %s", m,
					nextQuality));
			int newcode = MusicFeeUtils.fromLevel(nextQuality).getValue();
			return newcode;
		} else {
			return QualityLevel.QUALITY_NONE.getValue();
		}
	}

	public void updateCurrentFile(KGFile file) {
		KGMusicWrapper wrapper = getCurrentItem();
		if (wrapper != null && wrapper.getKGFile() != null) {
			wrapper.setKGFile(file);
		}
	}

	public void updateFileNameById(long fileId, String fileHash, String newName) {
		try {
			List<KGMusicWrapper> songlist = getQueue();
			if (songlist == null) {
				return;
			}
			// An IndexOutOfBoundsException ends the loop silently, leaving the remaining items
			// untouched.
			for (int i = 0; i < songlist.size(); i++) {
				KGMusicWrapper wrapper = songlist.get(i);
				if (wrapper == null) {
					continue;
				}
					String kgFileId = wrapper.getKGFile().getMusicHash();
				// Items match by a positive file id or by a case-insensitive music hash. On a
				// match, the new name is stored in the music-hash field.
				if ((fileId > 0 && fileId == wrapper.getFileId())
						|| (!TextUtils.isEmpty(kgFileId) && kgFileId
								.equalsIgnoreCase(fileHash))) {
					wrapper.getKGFile().setMusicHash(newName);
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
	}

	public void syncFileInfo(KGFile file, boolean isSameHash) {
		try {
			List<KGMusicWrapper> songlist = getQueue();
			if (songlist == null) {
				return;
			}
			for (int i = 0; i < songlist.size(); i++) {
				KGMusicWrapper wrapper = songlist.get(i);
				if (wrapper == null) {
					continue;
				}
				// Only items with a positive file id can match. The music hash is copied only when
				// isSameHash is set, while the size, mix id, bitrate, duration and extension are
				// always copied.
				if (wrapper.getFileId() > 0 && (wrapper.getFileId() == file.getFileId())) {
					if (isSameHash) {
						wrapper.getKGFile().setMusicHash(file.getMusicHash());
					}
					wrapper.getKGFile().setFileSize(file.getFileSize());
					wrapper.getKGFile().setMixId(file.getMixId());
					wrapper.getKGFile().setBitrate(file.getBitrate());
					wrapper.getKGFile().setDuration(file.getDuration());
					wrapper.getKGFile().setExtension(file.getExtension());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据音乐名更新播放列表中的歌曲
	 * 
	 * @param oldMusicName
	 * @param newMusicName
	 */
	public void updateMusicName(String oldMusicName, String newMusicName) {
		try {
			List<KGMusicWrapper> songlist = getQueue();
			if (songlist == null) {
				return;
			}
			for (int i = 0; i < songlist.size(); i++) {
				KGMusicWrapper wrapper = songlist.get(i);
				if (wrapper == null) {
					continue;
				}
				String currentMusicName = wrapper.getKGMusic().getMusicName();
				// Names are compared case-insensitively, and items with an empty name are skipped.
				if (!TextUtils.isEmpty(currentMusicName)
						&& currentMusicName.equalsIgnoreCase(oldMusicName)) {
					wrapper.getKGMusic().setMusicName(newMusicName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 补充当前播放歌曲的SID
	 * 
	 * @param musicHash
	 * @param songName
	 * @param musicSid
	 */
	public void setMusicSid(String musicHash, String songName, int musicSid) {
		// Non-positive ids and an empty hash are ignored. The id is written only when the hash
		// equals the current item's hash.
		if (musicSid <= 0) {
			return;
		}
		KGMusicWrapper wrapper = getCurrentItem();
		if(wrapper!=null){
			if (TextUtils.isEmpty(musicHash))
			{
						return;
			}
			boolean isSameMusic = musicHash.equals(wrapper.getHashValue());
			if (wrapper.isKGFile()) {	
				if (isSameMusic) {
					wrapper.getKGFile().setSongId(String.valueOf(musicSid));
				}				
			}else {
				if (isSameMusic) {
					wrapper.getKGMusic().setSongId((long) musicSid);
				}
			}	
		}
	}

	public void playOrRestart() {
		
		// In kuqun playback, play restarts through the kuqun service with the stored channel
		// count.
		if (isKuqunPlaying()) {
			PlaybackServiceUtil.playKuqun(channelCount, null,"");
			return;
		}
		play();
	}

	@Override
	public void askStop() {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "askStop");
		}
		// Each active controller is paused with its own reason code, 66 or 67, before the base
		// stop runs.
		isFinished = false;
		if (dlnaController != null
				&& dlnaController.hasRenderer()) {
			pauseWithReason(66);
		}
		if (channelController != null && channelController.isUsing()) {
			pauseWithReason(67);
		}
		if (isPartyMode()) {
			PartyManager.getInstance().onPartyChanged(true);
		}

		super.askStop();
	}

	@Override
	protected void initPlayer2(boolean isNeedInitEffect) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager",
					"initPlayer() isNeedInitEffect = " + isNeedInitEffect);
		}
		super.initPlayer2(true);

		// An existing player is reset. When none exists, one is created and the base init runs
		// again to set it up.
		if (this.player != null) {
			((KGAudioPlayer) this.player).reset(true, 250);
		}

		if (this.player == null) {
			this.player = new KGPlayerImpl(getAppContext());
			super.initPlayer2(true);
		}

		// Effects are reloaded on the executor, not on the calling thread.
		executor2.execute(new Runnable() {
			@Override
			public void run() {
				reloadAudioEffect();
			}
		});
	}

	public void reloadAudioEffect() {
		setEqualizerBands(EqBroadcaster.getEqualizerBands());

		// Only non-default values are pushed. Right volume and balance default to 0, and left
		// volume defaults to 50.
		int rightVolume = EqBroadcaster.getRightVolume(this.context);
		if (rightVolume != 0) {
			setRightVolume(rightVolume);
		}
		int volumeBalance = EqBroadcaster.getVolumeBalance(this.context);
		if (volumeBalance != 0) {
			setVolumeBalance(volumeBalance);
		}
		int leftVolume = EqBroadcaster.getLeftVolume(this.context);
		if (leftVolume != 50) {
			setLeftVolume(leftVolume);
		}
		if (AudioEffectPreferences.getInstance().isViperEqOpen()) {
			int mode = AudioEffectPreferences.getInstance().getEffectMode();
			if (DebugLog.isEnabled()) {
				DebugLog.verbose("KGPlayerManager", "reloadAudioEffect mode:" + mode);
			}
			// Each mode value turns on at most one effect and turns the others off. Any other
			// value turns all five off.
			setSoundEffect(mode == 0);
			setVirtualizer(mode == -1);
			setReverb(mode == -2);
			setLoudness(mode == -8);
			setDistortion(mode == -9);
		}

		final int hearGuard = AudioEffectPreferences.getInstance().getViperHearGuard();
		// Looping and the hear-guard level are applied only while hear guard is on.
		if (EqBroadcaster.isHearGuardOn(hearGuard)) {
			setLooping(true);
			getStatus(EqBroadcaster.getHearGuardLevel(hearGuard));
		}
	}

	private void applyStoredVolume() {
		applyPlayMode(PlayModeSetting.getInstance().getPlayMode(), false);
	}

	private void clearEffectMode() {
		setPlayType(0);
	}

    private static final String TAG = "KGPlayerManager";

    public int bufferLimit;

    private boolean autoPlay4;

    private int bufferCount3;

    private boolean isNetPlay = false;

    private boolean pendingAutoPlay;

    private boolean cacheFlagU;

    private boolean cacheFlagV;

    private boolean cacheFlagW;

    private boolean cacheFlagX;

    private boolean cacheFlagY;

    private ArrayList<KGMusicWrapper> pendingWrappers2;

    private int pendingSeekDelay;

    private long lastPlayTime2;

    private long lastSeekTime;

    private int lastChannelId;

    public int bufferSize3;

    public boolean autoPlay2;

    public boolean autoPlayChecked;

    // Saves the queue at most once per save interval
    public void saveQueueNotFrequent() {
        // This only runs while the player is prepared. lastSeekTime holds the time of the last
        // save here.
        boolean kgPlayerIsPrepared = isPrepared();
        if (kgPlayerIsPrepared) {
            long curtime = SystemClock.elapsedRealtime();
            long interval = curtime - this.lastSeekTime;
            // Example: with saveIntervalMs at 3000, a call 2000 ms after the last save is skipped.
            // The timestamp is taken when the save is queued, not when it finishes.
            if (interval > this.saveIntervalMs) {
                saveQueueInThread2();
                this.lastSeekTime = SystemClock.elapsedRealtime();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug(TAG, "saveQueueNotFrequent: kgplayerIsPrepared: " + kgPlayerIsPrepared + ", curtime: " + curtime + ", lastSaveQueueNFTime: " + this.lastSeekTime + ", interval: " + interval + (interval > ((long) this.saveIntervalMs) ? ", interval>3s, do saveQueueInThread()" : ""));
            }
        }
    }

    /**
     * Runs on executor2 with queueChanged false, so only the play state and seek position are
     * written, not the track list.
     */
    private void saveQueueInThread2() {
        this.executor2.execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.this.saveQueue(false);
            }
        });
    }

    public void reportCurrentMusic() {
        PlayTimeStatistics.report(currentItem, getCurrentPosition());
        PlaySongStatistics.report(currentItem);
    }

    /**
     * With queueChanged false, only the play mode, flags, seek position and source are written.
     * The track list, card id and current index are left as stored.
     */
    public void saveQueue(boolean queueChanged) {
        saveQueueInternal(queueChanged, 0L);
    }

    public void saveQueueInternal(boolean queueChanged, long flag) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "savequeue");
        }
        PlayModeSetting.getInstance().remove("queue");
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "savequeue remove Music_v7 queue");
        }
        if (PlaybackServiceUtil.isRunnerRunning()) {
            PlayerSessionHolder.getInstance().savePlayerState(this);
        }
        PlayModeSetting.getInstance().setUserKey(UserPrefs.getUserKey());
        PreferenceBundle bundle = new PreferenceBundle();
        int playModeValue = PlayModeSetting.getInstance().getPlayMode();
        // A position is read only from a prepared decode player. Any other state stores 0, so a
        // restore starts the track from the beginning.
        if (!(useDecodePlayer() && isPrepared())) {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "seekPos: 0");
            }
            bundle.put("seekpos", 0L);
        } else {
            int seekPos = getCurrentPosition();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "seekPos: " + seekPos);
            }
            // When the first condition holds, a zero position is not written for a nonzero flag.
            // The previously stored seekpos is then kept.
            if (!com.huawei.a.a_2.b() || flag == 0 || seekPos != 0) {
                bundle.put("seekpos", (long) seekPos);
            }
        }
        if (queueChanged) {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "savequeue=====true");
            }
            JSONArray jsonArray = new JSONArray();
            List<KGMusicWrapper> wrapperList = queue.getList();
            int size = getQueueSize();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "saveQueue-->t2 start");
            }
            long t2 = System.currentTimeMillis();
            int i = 0;
            while (i < size) {
                try {
                    if (i < wrapperList.size()) {
                        KGMusicWrapper music = wrapperList.get(i);
                        if (music != null) {
                            jsonArray.put(music.toJsonObject());
                        }
                    }
                    i++;
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
            long t3 = System.currentTimeMillis();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "saveQueue-->t2 end: total:" + (t3 - t2));
            }
            QueuePrefs.getInstance().setQueue(jsonArray.toString());
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "saveQueue-->t2 end setQueue over");
            }
            bundle.put("cardid", this.lastState);
            if (this.playType == 1) {
                PlayChannelHelper.saveChannel(PlaybackServiceUtil.getCurrentPlayChannel());
                PlayChannelHelper.saveChannelIndex(PlaybackServiceUtil.getCurrentChannelIndex());
            }
            int position = queue.getCurrentPosition();
            // The stored index is capped at the last entry so a restore never points past the
            // list.
            if (queue.size() > 0 && position >= queue.size()) {
                position = queue.size() - 1;
            }
            bundle.put("curpos", position);
            // When not in special radio mode, stale special radio state is cleared so a restore
            // does not pick it up.
            if (PlaybackServiceUtil.isSpecialRadioMode()) {
                SpecialRadioPlayerManager.getInstance().saveCurrentSpecialRadio();
            } else {
                PlayModeSetting.getInstance().clearSpecialRadioFlag();
                QueuePrefs.getInstance().clearSpecialRadioQueue();
            }
        }
        boolean netPlay = this.isNetPlay;
        int curType = this.playType;
        bundle.put("playmode", playModeValue);
        bundle.put("isnetplay", netPlay);
        bundle.put("musictype", curType);
        if (getCurrentPlayable() != null) {
            bundle.put("source", ((KGMusicWrapper) getCurrentPlayable()).getSource());
        }
        PlayModeSetting.getInstance().apply(bundle);
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "saveQueue-->over");
        }
    }

    public void setNotifyEnabled(boolean b) {
        this.cacheFlagY = b;
    }

    public boolean isAutoPlayPending() {
        return this.autoPlay4;
    }

    public void clearAutoPlayPending() {
        this.autoPlay4 = false;
    }

    public void markQueueReloadPending() {
        this.cacheFlagU = true;
    }

    public void reloadQueue() {
        this.stateLock.lock();
        try {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadQueue start");
            }
            boolean preparePlayState = true;
            boolean startPlayback = false;
            long seekPosition = 0L;
            KGMusicWrapper wrapper = null;
            // cacheFlagW stays true for the length of a reload and is cleared only on the path
            // that reaches the end.
            this.cacheFlagW = true;
            long t1 = System.currentTimeMillis();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadQueue t1 = " + t1);
            }
            // The lock order here is stateLock first, then the queue monitor. playWrappersInternal
            // takes the cacheBuffer monitor before stateLock.
            synchronized (this.queue) {
                // A restore happens only after markQueueReloadPending has set cacheFlagU. Once it
                // completes, the flag is cleared so it does not run twice.
                if (this.cacheFlagU) {
                    this.isNetPlay = PlayModeSetting.getInstance().getNetPlay(this.isNetPlay);
                    setPlayType(PlayModeSetting.getInstance().getMusicType(0));
                    boolean isGuessYouLike = false;
                    if (this.playType == 1) {
                        Channel channel = PlayChannelHelper.getSavedChannel();
                        if (channel != null && (channel.getChannelType() == 9
                                || channel.getChannelName() != null && channel.getChannelName().equals("\u731c\u4f60\u559c\u6b22"))) {
                            // These checks can switch the personal FM mode and return before the
                            // queue is restored.
                            if (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282) {
                                MyMusicHelper.resetGuessYouLike();
                                PlaybackServiceUtil.setChannelWrappers((KGMusicWrapper[]) null);
                                setPlayType(0);
                                return;
                            }
                            if (DailyBillsPreference.getInstance().isFirstStart915()) {
                                DailyBillsPreference.getInstance().setFirstStart915(false);
                                AudioEffectPreferences.getInstance().setPersonalFmMode(1282);
                                return;
                            }
                            if (DailyBillsPreference.getInstance().isFirstStart920()
                                    && AudioEffectPreferences.getInstance().getPersonalFmMode() == 1284) {
                                DailyBillsPreference.getInstance().setFirstStart920(false);
                                AudioEffectPreferences.getInstance().setPersonalFmMode(1282);
                                return;
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "initGuessYouLikeStateOnRecoveryQueue");
                            }
                            isGuessYouLike = true;
                        }
                        this.listener.setChannel(channel);
                        PlayChannelHelper.saveChannelIndex(channel.getChannelIndex());
                        setSessionIndex(channel.getChannelIndex());
                        PlaybackServiceUtil.setChannelWrappers(PlayChannelHelper.getSavedWrappers());
                    }
                    SpecialRadioPlayerManager.getInstance().loadLocalSpecialRadio();
                    this.audioEffectMode = AudioEffectUtils.getEffectMode();
                    int cardId = this.lastState;
                    String cached = null;
                    if (PlayModeSetting.getInstance().contains("cardid")) {
                        // The default ~lastState can never equal lastState, so a stored card id
                        // that cannot be read counts as a mismatch and the saved queue is skipped.
                        cardId = PlayModeSetting.getInstance().getCardId(~this.lastState);
                    }
                    // The saved queue is restored only when it was written under the same card id
                    // as the current one. Otherwise the current queue is left as it is.
                    if (cardId == this.lastState) {
                        cached = QueuePrefs.getInstance().getQueue();
                        if (DebugLog.DEBUG) {
                            DebugLog.i(TAG, "reloadQueue MusicQueuePrefs getQueue");
                        }
                        // Fall back to the older preferences store
                        if (StringUtils.isEmpty(cached)) {
                            cached = PlayModeSetting.getInstance().getQueue();
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue MusicPrefs getQueue");
                            }
                        }
                    }
                    int len = 0;
                    if (cached != null) {
                        len = cached.length();
                    }
                    // A saved string of two characters or fewer holds no entries. For example,
                    // "[]" has length 2. In that case the current queue is not cleared.
                    if (len > 2) {
                        this.queue.clear();
                        try {
                            JSONArray array = new JSONArray(cached);
                            int size = array.length();
                            long t2 = System.currentTimeMillis();
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue initForJSONObject start, t2 = " + t2);
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                try {
                                    KGMusicWrapper kgMusicWrapper = new KGMusicWrapper(jsonObject);
                                    if (kgMusicWrapper.isLocal()) {
                                        // Local entries are kept only if the file is still there or the flag is set
                                        if (new LocalFile(kgMusicWrapper.getFilePath()).exists() || kgMusicWrapper.getCacheType() != 0) {
                                            this.queue.add(kgMusicWrapper);
                                            if (DebugLog.DEBUG) {
                                                DebugLog.debug("zlx_pm", "");
                                            }
                                        }
                                    } else {
                                        this.queue.add(kgMusicWrapper);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            long t5 = System.currentTimeMillis();
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue initForJSONObject end:" + (t5 - t2));
                            }
                        } catch (JSONException e) {
                            DebugLog.e(e);
                        }
                        if (queue.size() <= 0) {
                            return;
                        }
                        int savePostion = PlayModeSetting.getInstance().getCurPos();
                        // The saved index is clamped into range. For example, a saved 7 with 5
                        // entries becomes 4, and -3 becomes 0.
                        if (savePostion < 0) {
                            savePostion = 0;
                        } else if (savePostion >= getQueueSize()) {
                            savePostion = getQueueSize() - 1;
                        }
                        if (isGuessYouLike) {
                            String guessRId = "";
                            KGMusicWrapper music = queue.get(savePostion);
                            if (music != null) {
                                guessRId = music.getHashValue();
                            }
                            MyMusicHelper.GuessYouLikeRecorder.getInstance().setCurrentHash(guessRId);
                        }
                        boolean movedToNext = false;
                        // Skipping ahead can push the index past the end. The range check below
                        // then clears the whole queue instead of selecting a track.
                        if (MyMusicHelper.needPlayNext()) {
                            savePostion++;
                            KGMusicWrapper music = queue.get(savePostion);
                            if (music != null) {
                                KGMusicDao.insertMusic(music.getKGMusic());
                                MyMusicHelper.recordPlay(music.getHashValue(), 0L, AudioEffectPreferences.getInstance().getPersonalFmMode(), music.getAlbumAudioId(), music.getSource(), music.getDuration());
                            }
                            movedToNext = true;
                        }
                        RadioPlayerUtils.updateRadioQueue(getQueue());
                        if (savePostion < 0 || savePostion >= getQueueSize()) {
                            queue.clear();
                            return;
                        }
                        this.queue.setCurrentPosition(savePostion);
                        this.cacheFlagV = true;
                        wrapper = (KGMusicWrapper) getCurrentPlayable();
                        if (wrapper != null) {
                            if (!FileUtils2.fileExists(wrapper.getFilePath()) && DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue writePlayErrorLog reloadQueueAndNoExit = " + wrapper.getFilePath());
                            }
                            setStatus(2);
                            // Only listener state 0 resumes playback. Any other state announces
                            // the queue change and leaves the player unprepared.
                            if (this.listener.getPlayState() == 0) {
                                // After moving to the next track, playback starts at 0 rather than
                                // at the saved seek position of the previous track.
                                if (!movedToNext) {
                                    seekPosition = PlayModeSetting.getInstance().getSeekPos();
                                }
                                DebugLog.debug(TAG, "reloadQueue: isPlayChannelMusic() = " + (getPlayType() == 1) + ", isKuqunPlaying() = " + isKuqunPlaying());
                                if (getPlayType() == 1 || isKuqunPlaying() || isRadioMode()) {
                                    saveAndSetPlayMode();
                                }
                                // No automatic start happens while kuqun is playing. The state is
                                // still prepared and the message is still shown.
                                startPlayback = !isKuqunPlaying();
                            } else {
                                showTipMessage("com.zaltatro.android.music.queuechanged");
                                preparePlayState = false;
                            }
                        } else {
                            ExceptionReporter.getInstance().report(11600063, 101);
                            preparePlayState = false;
                        }
                    } else {
                        preparePlayState = false;
                    }
                    this.cacheFlagU = false;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.reload_queue_finish"));
                } else {
                    preparePlayState = false;
                }
            }
            // doPlay runs after the queue monitor is released but while stateLock is still held.
            if (preparePlayState) {
                if (startPlayback) {
                    doPlay(wrapper, false, seekPosition, true);
                }
                showMessageRes(2);
            }
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadQueue end ,totaltime = " + (System.currentTimeMillis() - t1));
            }
            this.cacheFlagW = false;
        } finally {
            this.stateLock.unlock();
        }
    }

    private void reloadSongWhenReady() {
        this.cacheFlagV = false;
        // The reload is skipped when the decode player is in use, is not yet prepared, and
        // cacheFlagX is not set.
        if (useDecodePlayer() && !isPrepared() && !this.cacheFlagX) {
            return;
        }
        reloadSong();
    }

    private void reloadSong() {
        int currentPosition = getCurrentPosition();
        int x = getDuration();
        if (DebugLog.isEnabled()) {
            DebugLog.i(TAG, "reloadSong, currently at position " + currentPosition + "/" + x + " (requested " + this.pendingSeekPos + ")");
        }
        // The requested seek is consumed here, so a later reload does not reuse it.
        this.pendingSeekPos = 0;
        startIntent(new Intent("com.zaltatro.android.reload_queue").putExtra("seek_position", getCurrentPosition()).putExtra("duration", getDuration()));
        if (DisplayUtils.shouldAutoPlay(this.context)) {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadSong: AutoPlay");
            }
            play();
            // Records that playback was started automatically. isAutoPlayPending reports it until
            // clearAutoPlayPending is called.
            this.autoPlay4 = true;
        }
    }

    /**
     * Only the first entry with a matching song id is renamed.
     */
    public void setWrapperTitle(long songId, String str) {
        for (int i = 0; i < getQueueSize(); i++) {
            if (this.queue.getList().get(i).getSongId() == songId) {
                this.queue.getList().get(i).setTitle(str);
                return;
            }
        }
    }

    /**
     * Chunks build up until b is true. They are then passed on in one call and the buffer is
     * reset. musics must not be null, because Arrays.asList throws on a null array.
     */
    public void appendWrappers(KGMusicWrapper[] musics, boolean b, boolean nextIsBuffered) {
        if (this.pendingWrappers == null) {
            this.pendingWrappers = new ArrayList<>(0);
        }
        this.pendingWrappers.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.pendingWrappers.size()];
            addToQueue(this.pendingWrappers.toArray(musics2), nextIsBuffered);
            this.pendingWrappers = null;
        }
    }

    /**
     * Uses the same batching as appendWrappers, with its own buffer. The gathered list is inserted
     * at initialPosition.
     */
    public void appendWrappersAt(KGMusicWrapper[] musics, boolean b, int initialPosition, boolean autoStart) {
        if (this.pendingWrappers2 == null) {
            this.pendingWrappers2 = new ArrayList<>(0);
        }
        this.pendingWrappers2.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.pendingWrappers2.size()];
            insertToQueue(initialPosition, this.pendingWrappers2.toArray(musics2), autoStart);
            this.pendingWrappers2 = null;
        }
    }

    /**
     * Uses the same batching, with historyList as the buffer. The gathered list is queued to play
     * next.
     */
    public void appendWrappersBatch(KGMusicWrapper[] musics, boolean b, boolean startPlayback) {
        if (this.historyList == null) {
            this.historyList = new ArrayList<>(0);
        }
        this.historyList.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.historyList.size()];
            playWrappersNext(this.historyList.toArray(musics2), startPlayback);
            this.historyList = null;
        }
    }

    /**
     * Uses the same batching, with nextList as the buffer. The gathered list replaces the queue
     * through playWrappers.
     */
    public void appendWrappersWithFlags(KGMusicWrapper[] musics, boolean b, int initialPosition, boolean shuffle, boolean startPlayback) {
        if (this.nextList == null) {
            this.nextList = new ArrayList<>(0);
        }
        this.nextList.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.nextList.size()];
            playWrappers(this.nextList.toArray(musics2), initialPosition, shuffle, startPlayback);
            this.nextList = null;
        }
    }

    /**
     * The third argument is passed on as autoStart, which setList receives. The fourth argument is
     * passed on as startImmediately.
     */
    public String playWrappers(KGMusicWrapper[] musics, int startPosition, boolean startPlayback, boolean startPlayback2) {
        return playWrappersFrom(musics, startPosition, startPlayback, startPlayback2);
    }

    public String getRequestUuid() {
        return this.currentUrl;
    }

    public String playWrappersFrom(KGMusicWrapper[] musics, int initialPosition, boolean autoStart, boolean startImmediately) {
        return playWrappersInternal(musics, initialPosition, autoStart, null, startImmediately);
    }

    private String playWrappersInternal(KGMusicWrapper[] musics, int initialPosition, boolean autoStart, String uuid, boolean startImmediately) {
        if (this.timing != null) {
            this.timing.reset();
        }
        boolean listChanged;
        // The cacheBuffer monitor serialises queue replacement, so cacheBuffer must be non-null
        // before this runs.
        synchronized (this.cacheBuffer) {
            if (isRadioLoading()) {
                stopRadioMode();
            }
            // A null or empty array leaves the queue untouched and returns the previous request
            // id.
            if (musics == null || musics.length <= 0) {
                ExceptionReporter.getInstance().report(11568888, 2);
                return this.currentUrl;
            }
            // Syncs the kuqun flag with stats key 10074 before the new list is set. Otherwise, an
            // active kuqun live session is released.
            if (isKuqunPlaying()) {
                if (!CommonStats.getInstance().getBoolean(10074, false)) {
                    setKuqunPlaying(false);
                }
            } else if (CommonStats.getInstance().getBoolean(10074, false)) {
                setKuqunPlaying(true);
            } else if (PlaybackServiceUtil.getKuqunLiveStatus() || PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
                PlaybackServiceUtil.releaseKuqunLive();
            }
            // Per-track state from the old list is reset before the new list replaces it.
            this.currentUrl2 = null;
            this.lastPlayWrapperId = -1L;
            this.stateLock.lock();
            try {
                listChanged = this.queue.setList(Arrays.asList(musics), autoStart);
                // An out-of-range start index is reported and replaced by an index from
                // NonRepeatRandom, not rejected.
                if (initialPosition < 0 || initialPosition >= getQueueSize()) {
                    ExceptionReporter.getInstance().report(11920391);
                    this.queue.setCurrentPosition(this.randomIndex.nextIndex(getQueueSize()));
                } else {
                    this.queue.setCurrentPosition(initialPosition);
                }
            } finally {
                this.stateLock.unlock();
            }
            if (listChanged) {
                showTipMessage("com.zaltatro.android.music.queuechanged");
            }
            this.bufferPercent = 0;
        }
        KGMusicWrapper currentTrack = (KGMusicWrapper) getCurrentPlayable();
        if (currentTrack != null) {
            applyTrackerInfo(currentTrack, false);
            setNewEhc(4);
            playWrapper(currentTrack, startImmediately);
        } else {
            ExceptionReporter.getInstance().report(11600063, 102);
        }
        if (this.isNetPlay) {
            showMessageRes(2);
        } else {
            showMessageRes(1);
        }
        // A new request id is issued when the list changed or no id exists yet. A non-empty uuid
        // argument overrides it.
        if (listChanged || StringUtils.isEmpty(this.currentUrl)) {
            this.currentUrl = UUID.randomUUID().toString();
        }
        if (!StringUtils.isEmpty(uuid)) {
            this.currentUrl = uuid;
        }
        return this.currentUrl;
    }

    /**
     * A positive delay is used once, and only while kuqun is playing. A negative delay is reported
     * and playback starts at 0. A positive delay outside kuqun is left in place for a later call.
     */
    private void playWrapperWithDelay(KGMusicWrapper wrapper, boolean autoPlay) {
        if (isKuqunPlaying() && this.pendingSeekDelay > 0) {
            playWrapperWithOffset(wrapper, autoPlay, (long) this.pendingSeekDelay);
            this.pendingSeekDelay = 0;
            return;
        }
        if (this.pendingSeekDelay < 0) {
            ExceptionReporter.getInstance().report(11624986);
        }
        playWrapperWithOffset(wrapper, autoPlay, 0L);
    }
	private volatile boolean isReplaying;
	private boolean isStopped = false;
	private AdHelper adController = new AdHelper();
	public int stateCompleted;
	public int stateStopped;
	public int statePaused;
	public byte[] cacheBytes = new byte[0];
	private long currentPosition;
	private boolean mShowLyric;

	public KGMusicWrapper[] getQueueRange(int start, int size) {
		if (start < 0 || start > getQueueSize() || (start + size) > getQueueSize()) {
			return new KGMusicWrapper[0];
		}

		ArrayList engines = new ArrayList();
		List playlist = playQueue.getWrappers();
		if (playlist != null) {
			engines.addAll(playlist);
		} else {
			return new KGMusicWrapper[0];
		}
		KGMusicWrapper[] result = new KGMusicWrapper[size];
		int resultIndex = 0;
		for (int i = 0; i < size; i++) {
			try {
				result[resultIndex] = ((KGMusicWrapper) engines.get(start + i));
				resultIndex++;
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		}
		assignWrapperIds(result);
		return result;
	}

	public boolean isQueueMatch(String dbHash, int dbSize) {
		ArrayList playlist = new ArrayList();
		List queueList = playQueue.getWrappers();
		if (queueList != null) {
			playlist.addAll(queueList);
		}
		if (dbSize != playlist.size()) {
			return false;
		}
		KGMusicWrapper[] wrappers = (KGMusicWrapper[]) playlist.toArray(new KGMusicWrapper[playlist.size()]);
		String playlistHash = DisplayUtils.hashOf((Object) wrappers);
		if (dbHash.equals(playlistHash)) {
			return true;
		}
		return false;
	}

	public KGMusicWrapper[] getWrappersAfter(int index, int size) {
		if ((index < 0) || (index > getQueueSize())) {
			return new KGMusicWrapper[0];
		}
		if ((index + size) > getQueueSize()) {
			size = Math.max(getQueueSize() - index - 1, 0);
		}

		ArrayList engines = new ArrayList();
		if (playQueue.getWrappers() != null) {
			engines.addAll(playQueue.getWrappers());
		} else {
			return new KGMusicWrapper[0];
		}
		KGMusicWrapper[] result = new KGMusicWrapper[size];
		for (int i = 0; i < size; i++) {
			if (index + 1 + i >= getQueueSize()) {
				break;
			}
			result[i] = ((KGMusicWrapper) engines.get(index + 1 + i));
		}
		return result;
	}

	public void addToQueue(KGMusicWrapper[] wrap, boolean isFavourited) {
		if ((wrap == null) || (wrap.length <= 0)) {
			return;
		}
		playQueue.insertAt(getQueueSize(), wrap);
		if (isFavourited) {
			showTipMessage("com.zaltatro.android.music.queuechanged");
		}
	}

	public void insertToQueue(int index, KGMusicWrapper[] wrap, boolean hide) {
		if ((wrap == null) || (wrap.length <= 0)) {
			return;
		}
		playQueue.insertAt(index, wrap);
		if (hide) {
			showTipMessage("com.zaltatro.android.music.queuechanged");
		}
	}

	public void playIndex(int index) {
		openByIndex(index, true);
	}

	public void openByIndex(int index, boolean needOpen) {
		currentUrl2 = null;
		if ((index >= 0) && (index < getQueueSize())) {
			playQueue.setCurrentIndex(index);
		} else {
			if (DebugLog.DEBUG) {
				DebugLog.debug("KGPlayerManager", "openSongListByIndex: position = " + index + "");
			}

			index = this.randomIndex.nextIndex(getQueueSize());
			playQueue.setCurrentIndex(index);
		}
		KGMusicWrapper wrapper = getCurrentItem();
		if (wrapper != null) {
			applyTrackerInfo(wrapper, false);
			setNewEhc(6);
			playWrapper(wrapper, needOpen);
		} else {
			ExceptionReporter.getInstance().report(11895816);
		}
	}

	public void moveQueueItem(int from, int to) {
		synchronized (this.cacheBytes) {
			if ((from < 0) || (to < 0)) {
				return;
			}
			int size = getQueueSize();
			if (from >= size) {
				from = size - 1;
			}
			if (to >= size) {
				to = size - 1;
			}
			playQueue.move(from, to);
			showTipMessage("com.zaltatro.android.music.queuechanged");
		}
	}

	public void setQueue(KGMusicWrapper[] cacheList, boolean fromPlayQueue) {
		if (cacheList == null) {
			playQueue.replaceAll((List<KGMusicWrapper>) null, fromPlayQueue);
		} else {
			playQueue.replaceAll(cacheList, fromPlayQueue);
		}
	}

	public void updatePlayedQueue2(KGMusicWrapper[] updateWrappers) {
		boolean changed = false;
		try {
			List queueWrappers;
			queueWrappers = getQueue();
			if (queueWrappers == null) {
				return;
			}
			for (int i = 0; i < queueWrappers.size(); i++) {
				KGMusicWrapper queueWrapper = (KGMusicWrapper) queueWrappers.get(i);
				for (int k = 0; k < updateWrappers.length; k++) {
					KGMusicWrapper updateWrapper = updateWrappers[k];
					if (queueWrapper.getId() != updateWrapper.getId()) {
						continue;
					}
					if (DebugLog.isLoggable()) {
						DebugLog.verbose("KGPlayerManager", "updatePlayedQueue(queueWrapper) [" + queueWrapper.getName() + ","
								+ queueWrapper.getHash());
						if (DebugLog.DEBUG) {
							DebugLog.verbose("KGPlayerManager", "updatePlayedQueue(updateWrapper) [" + updateWrapper.getName() + ","
									+ updateWrapper.getHash());
						}
					}

					if (queueWrapper.isLocal() && (updateWrapper.isLocal())) {
						queueWrapper.getLocalInfo().setFileHash(updateWrapper.getLocalInfo().getFileHash());

						if (TextUtils.isEmpty(queueWrapper.getLocalInfo().getFilePath())) {
							queueWrapper.getLocalInfo().setFilePath(updateWrapper.getLocalInfo().getFilePath());
						}
						changed = true;
					} else if (queueWrapper.isNetSong() && updateWrapper.isNetSong()) {
						queueWrapper.getNetInfo().setVersion(updateWrapper.getNetInfo().getVersion());
						changed = true;
					} else {
						if (!(DebugLog.DEBUG)) {
							break;
						}
						DebugLog.log("KGPlayerManager", "updatePlayedQueue() else.");
						break;
					}
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}

		if (changed)
			showTipMessage("com.zaltatro.android.music.queuechanged");
	}

	public void assignWrapperIds(KGMusicWrapper[] queues) {
		if ((queues == null) || (queues.length < 1))
			return;
		for (KGMusicWrapper item : queues)
			if ((item != null) && (item.getId() == 0))
				item.setId(item.hashCode());
	}

	public void updateQueue(KGMusicWrapper[] cacheList, boolean isShow) {
		playQueue.replaceAll(cacheList, isShow);
	}

	public synchronized void resetStatus(int loadingType) {
		setNewEhc(loadingType);
		next();
	}

	private boolean checkAdForNext(boolean player) {
		if (!MusicRadioManager.getInstance().isRadioModeActive()) {
			return false;
		}
		return MusicRadioManager.getInstance().isSwitchBlocked(player);
	}

	@Override
	public void next() {
		if (DebugLog.DEBUG) {
			DebugLog.log("KGPlayerManager", "next()");
		}
		if (checkAdForNext(true)) {
			return;
		}
		synchronized (this.cacheBuffer) {
			if (isUsingCrossPlatformPlayer()) {
				if (channelController.handleNext())
					return;
			}
			super.next();
			playNextSong();
		}
	}

	@Override
	public void previous() {
		if (checkAdForNext(false)) {
			return;
		}
		synchronized (this.cacheBuffer) {
			if (isRadioLoading()) {
				postMessage(getResString(R.string.show_tips_on_loading_mode));
				return;
			}
			setStatus(3);
			if (getQueueSize() <= 0) {
				if (DebugLog.DEBUG) {
					DebugLog.log("KGPlayerManager", "No play queue");
				}
				postMessage(getResString(R.string.tips_no_song_to_play));
				return;
			}
			if (isUsingCrossPlatformPlayer()) {
				if (channelController.handlePrevious())
					return;
			}
			super.previous();
		}
	}

	@Override
	public void play() {
		playFromPosition(0);
	}

	public void playFromPosition(int position) {
		playInternal(position, false);
	}

	public void playInternal(int position, boolean fromConnectSong) {
		if (adController.isAdRunning()) {
			ServiceLog.log("KGPlayerManager", "play when ad: " + position + ", " + fromConnectSong);
			return;
		}
		PlayStatistics.getInstance().flush();
		if (!fromConnectSong) {
			PlayIndexRecorder.getInstance().record(position);
		}
		ServiceLog.log("KGPlayerManager", "play: " + position + ", remote: " + fromConnectSong);
		if (myMusicFlag && myMusicPending) {
			listener.onSongChanged(currentItem, false);
			MyMusicHelper.Tracker.getInstance().clear();
		}
		if (hasDlnaRenderer()) {
			if (!dlnaController.dlnaActive) {
				KGMusicWrapper wrapper = getCurrentItem();
				if (wrapper != null) {
					setNewEhc(39);
					playWrapper(wrapper, true);
				} else {
					ExceptionReporter.getInstance().report(11600063, 115);
				}
			} else {
				dlnaController.stopDlna();
				showMessageRes(1);
			}
			refreshPlayerSession();
		} else if (isUsingCrossPlatformPlayer()) {
			if (!channelController.isPrepared()) {
				KGMusicWrapper wrapper = getCurrentItem();
				if (wrapper != null) {
					setNewEhc(39);
					playWrapper(wrapper, true);
				} else {
					ExceptionReporter.getInstance().report(11600063, 115);
				}
			} else {
				channelController.start();
				showMessageRes(1);
			}
			refreshPlayerSession();
		} else {
			setNewEhc(43);
			super.play();
			UserPrefs.setPauseDueToAudioFocusLoss(false);

			if ((getPlayStatus() == 8) && (getCurrentPosition() < getDuration()) && (!NetworkUtils.isWifiConnected(this.context))
					&& (NetworkUtils.isNetworkAvailable(this.context))) {
				if (DisplayUtils.isTrafficProtectionOn(KGCommonApplication.getContext())) {
					BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.traffic.protection"));
					return;
				}
			}
		}
		resetAfterStop();
		if ((getCurrentItem() != null) && (!SettingPreferences.getInstance().isStrenFeev3CheckShowBlueBar())) {
			SettingPreferences.getInstance().setStrenFeev3CheckShowBlueBar(true);
			showTipMessage("com.zaltatro.android.music.listen_part_changed");
		}
	}

	public boolean checkTrafficProtection() {
		if (mIsPartyMode && partyEhc == 0) {
			if ((getPlayStatus() == 8) && (getCurrentPosition() < getDuration()) && (!NetworkUtils.isWifiConnected(this.context))
					&& (NetworkUtils.isNetworkAvailable(this.context))) {
				if (DisplayUtils.isTrafficProtectionOn(KGCommonApplication.getContext())) {
					BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.traffic.protection"));
				}
			}
		}
		return false;
	}

	protected void applyTrackerInfo(KGMusicWrapper wrapper, boolean isCloud) {
		super.updateTracker(wrapper, isCloud);

		if (wrapper == null) {
			return;
		}
		TrackerInfo trackerInfo = wrapper.getTrackerInfo();
		if (trackerInfo == null) {
			return;
		}

		if ((!MyMusicHelper.isMyMusicActive()) && (!PlaybackServiceUtil.isOnlinePlayback())
				|| (trackerInfo.getType() != 1)) {
			if (PlaybackServiceUtil.isPlayChannelMusic()) {
				if (trackerInfo.getType() == 3) {
					KGMusicWrapper[] arrayOfSong = PlaybackServiceUtil.getChannelWrappers();
					if (arrayOfSong == null) {
						return;
					}
					boolean same = false;
					for (KGMusicWrapper item : arrayOfSong) {
						if (wrapper.isSameSong(item)) {
							same = true;
							break;
						}
					}
					trackerInfo.setChannelMusic(same);
				}
			}
		} else {
			trackerInfo.setNeedUpdate(isCloud);
		}
	}

	public synchronized void playWrapper(KGMusicWrapper wrapper, boolean isQueueUpdated) {
		if (isBuffering2()) {
			playWrapperWithOffset(wrapper, isQueueUpdated, this.currentPosition);
		} else if ((getPlayStatus() == 8) && (getCurrentPosition() < getDuration()) && (!NetworkUtils.isWifiConnected(this.context))
				&& (NetworkUtils.isNetworkAvailable(this.context))
				&& (isStreamActive())) {
			playWrapperWithOffset(wrapper, isQueueUpdated, this.bufferStartTime);
		} else {
			playWrapperWithDelay(wrapper, isQueueUpdated);
		}
		setBuffering2(false);
		this.currentPosition = 0L;
		this.bufferStartTime = 0L;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	/** Plays the song again from position (a replay). */
	public void playWrapper(KGMusicWrapper wrapper, boolean isQueueUpdated, long position) {
		doPlay(wrapper, isQueueUpdated, position, true);
	}

	public void playWrapperWithOffset(KGMusicWrapper wrapper, boolean isQueueUpdated, long offset) {
		doPlay(wrapper, isQueueUpdated, offset, false);
	}

	public boolean isReplaying() {
		return this.isReplaying;
	}

	private void doPlay(KGMusicWrapper item, boolean isQueueUpdated, long offset, boolean retry) {
		if ((item == null) || (getQueueSize() <= 0)) {
			ExceptionReporter.getInstance().report(11600063, 100);
			return;
		}

		this.isReplaying = retry;
		this.released = false;
		myMusicPending = false;
		UserPrefs.setKey121Enabled(false);
		UserPrefs.setKey122Enabled(false);

		boolean storageUnavailable;
		if (!(DisplayUtils.isExternalStorageMounted())) {
			ExceptionReporter.getInstance().report(11851859, 1);
			postMessage(getResString(R.string.info_play_failure_external_storage_unmount));
			storageUnavailable = true;
		} else {
			storageUnavailable = false;
		}

		boolean intercepted;

		if (isKuqunPlaying()) {
			if ((this.player != null) && ((this.player instanceof KGPlayer))) {
				PlayRecordManager.getInstance().addRecord(this.player.getNativeHandle());
			}
		} else if ((this.player != null) && ((this.player instanceof KGPlayer))) {
			PlayRecordManager.getInstance().removeRecord(this.player.getNativeHandle());
		}

		if (this.player == null) {
			ExceptionReporter.getInstance().report(11227753);
		} else if (!(this.player instanceof KGPlayer)) {
			ExceptionReporter.getInstance().report(11309669);
		}

		stopLocalPlayback();
		reset();
		if ((this.currentItem != null) && (!isBuffering())) {
			setBuffering(true);
		}
		if ((MyMusicHelper.isMyMusicActive())
				&& (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282)
				&& item.getFilePath() != null && item.isNetSong()
				&& item.getNetInfo() != null && item.getNetInfo().getPlaySegment() != null
				&& (this.isOnline) && (!(this.hasRetried))) {
			offset = item.getNetInfo().getPlaySegment().startOffset;
		}
		item.setDirty(false);
		showTipMessage("com.zaltatro.android.music.changeto_stopstate");
		if (isQueueUpdated && !SettingPreferences.getInstance().isStrenFeev3CheckShowBlueBar()) {
			SettingPreferences.getInstance().setStrenFeev3CheckShowBlueBar(true);
		}
		showTipMessage("com.zaltatro.android.music.listchanged");
		this.isNetPlay = false;
		this.isStopped = false;
		sendPlayerSessionWithWrapper(8, -1, true, this.currentItem);
		this.playCount += 1;
		sendPlayerSession(8, -1, true);
		if (!isBuffering2()) {
			showTipMessage("com.zaltatro.android.music.metachanged");
		}

		this.loadInfoHelper.startReport(this.playCount == 0 ? 0 : 1);

		long time = SystemClock.elapsedRealtime();

		// the ad controller may take over this load and play an ad first
		intercepted = this.adController.interceptLoad(this.currentItem, item,
				PlaybackServiceUtil.isOnlinePlayback() ? null : getNextItem(), this.adModeIndex,
				isQueueUpdated);

		long interval = SystemClock.elapsedRealtime() - time;
		if (interval > 100) {
			ExceptionReporter.getInstance().report(11685561, 1, String.valueOf(interval));
			ServiceLog.log("KGPlayerManager", "intercept cost: " + interval + ", " + intercepted);
		}
		if (intercepted) {
			showTipMessage("com.zaltatro.android.music.ad_mode_changed");
			isQueueUpdated = false;
		} else {
			this.adController.setAdActive(false);
		}
		MusicRadioManager.getInstance().onPlayPosition(item.getDurationMs());
		// EqHandler's instruction 2 loads the song: wrapper, autoStart, preload, start and end (0: none).
		Instruction.obtain(this.effectHandler, 2, new Object[]{item, isQueueUpdated, false, offset, 0L}).send();
	}
	public String errorMessage;
	private FeatureHelper featureHelper;
	private volatile long dataSourceStamp;
	private boolean cacheHit = false;
	private volatile float volumeRatio;
	public int modeSequence;
	public int modeRepeatAll;
	public int modeRepeatOne;
	public int modeRandom;
	public int modeListOnce;
	public int modeSingleOnce;
	private boolean cacheFlagS;
	public byte[] dataBuffer;
	public boolean pendingResume;
	public boolean userPaused;
	PartyPlayManager.PartyStateListener partyListener;
	protected PlayerCallback playerCallback;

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
		if (isKuqunPlaying()) {
			if (isDenoising()) {
				setDenoise(false);
			}
		} else {
			applyDjLimit();	// 加载歌曲前先检查下是否有国家限制
		}
		
		if (isPartyMode()) {
			//发送聚会消息
			PartyManager.getInstance().sendPartyMessage(wrapper.getAlbumAudioId(), wrapper.getHash(), wrapper.getDisplayName());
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
						handleError(PlayerErrorCode.ErrorCode_1029.getCode(), 0);
					} else {
						handleError(PlayerErrorCode.ErrorCode_1030.getCode(), 0);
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
		if (wrapper.isListenPart()) {
			this.lastPlayTime2 = musicStartMs;
			this.endPos = musicEndMs;
		} else {
			this.lastPlayTime2 = 0;
			this.endPos = 0;
		}

		super.onLoadStart();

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

		if (isKuqunPlaying()) {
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
						PlayerManager.this.playNetMusic(wrapper, autoStart, startMs2, endMs2, privateMedia);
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
						PlayerManager.this.playNetMusic(wrapper, autoStart, startMs2, endMs2, privateMedia);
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
								PlayerManager.this.playNetMusic(wrapper, autoStart, startMs2, endMs2, privateMedia);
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
							PlayerManager.this.playNetMusic(wrapper, autoStart, startMs2, endMs2, privateMedia);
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
						PlayerManager.this.playNetMusic(wrapper, autoStart, startMs2, endMs2, privateMedia);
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
				if (isKuqunPlaying()) {
					AudioTypeInfo sourceType = new AudioTypeInfo();
					// Kuqun playback tags the source as audio type 5 and party mode as 14. Every
					// other case uses the default AudioTypeInfo built from the current speed
					// setting.
					sourceType.audioType = 5;
					if (isStream) {
						timing.addMark("d1");
						setDataSource(this.kgPlayer, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d2");
					} else {
						timing.addMark("d3");
						setDataSource(localPath, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d4");
					}
				} else if (isPartyMode()) {
					AudioTypeInfo sourceType = new AudioTypeInfo(1, getPlaySpeedSetting());
					sourceType.audioType = 14;
					if (isStream) {
						timing.addMark("d9");
						setDataSource(this.kgPlayer, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d10");
					} else {
						timing.addMark("d11");
						setDataSource(localPath, musicStartMs, musicEndMs, sourceType);
						timing.addMark("d12");
					}				
				} else {
					if (isStream) {
						timing.addMark("d5");
						setDataSource(this.kgPlayer, musicStartMs, musicEndMs, new AudioTypeInfo(1, getPlaySpeedSetting()));
						timing.addMark("d6");
					} else {
						timing.addMark("d7");
						setDataSource(localPath, musicStartMs, musicEndMs, new AudioTypeInfo(1, getPlaySpeedSetting()));
						timing.addMark("d8");
					}
				}
				this.dataSourceReady = true;
				setAutoPlay(autoStart);
				setFileId(String.valueOf(wrapper.getFileId()));
				prepareAsync();

				// The party message is sent again after preparePlayer, then flushed. It was first
				// sent at the start of the load.
				if (isPartyMode()) {
					PartyManager.getInstance().sendPartyMessage(
							wrapper.getAlbumAudioId(), wrapper.getHash(), wrapper.getDisplayName());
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

		this.backgroundHelper.open();

		// lastPlayWrapperId is updated only when a listener is registered.
		if(listener!=null){
			listener.onSongChanged(wrapper);
			lastPlayWrapperId = getPlayingMusicId();
		}
		
		released = false;
		
		try {
			if (this.playerCallback != null && isKuqunPlaying()) {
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
		dataSourceStamp = elapsedNow();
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
						if (!policyEntity.isEffectDisabled()) {	//没有限制的情况
							if (DebugLog.isDebug) {
								DebugLog.logDebug("KGPlayerManager", "handleNationalLimitForSpeed: "
										+ false + ",  speedF=" + speedFTmp
										+ ", speed=[" + speedTmp[0] + ", " + speedTmp[1] + "]");
							}
							// Calls the AbstractPlayer implementation directly, skipping any
							// override in this class.
							PlayerManager.super.setPlaySpeed(speedTmp[0], speedTmp[1], false);
						} else {
							//受红名单限制，当前歌曲不能支持倍速播放，将倍速设置成为标准速率1
							if (DebugLog.isDebug) {
								DebugLog.logDebug("KGPlayerManager", "handleNationalLimitForSpeed: "
										+ "red song=" + song.getSongName());
							}
							PlayerManager.super.setPlaySpeed(1, 1, false);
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
                        if (policyEntity != null && policyEntity.isEffectDisabled()) {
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
			this.listener.requestAudioFocus();
		}

		AdPlayerManager.getInstance().markExitAdMode();
		return super.startPlay();
	}
    public int bufferCount5;
    public int maxPrevRetry;

    /**
     * Reports whether a fully downloaded local copy of the song exists. The file on disk must
     * match the size recorded for the download, and a file holder must reference it. It sets
     * cacheHit and the download-miss flag only when checkState is true, so a call with false has
     * no side effects on statistics.
     */
    private boolean isFileCached(KGMusicWrapper m, boolean checkState) {
        String path = m.getFilePath();
        KGFile file = m.getKGFile();
        boolean downloadCompleted = false;
        boolean useVip = file != null && !file.isMissing() && !UserPrefs.isSimpleMode() && file.getQualityLevel() >= 0;
        KGFileDownloadInfo info = DownloadEngine.getInstance().getDownloadInfo(m.getFileKey(),
                DownloadEngine.resolveQuality(FeeGate.getDefaultQuality(), useVip));
        if ((info == null) && checkState) {
            PlayStatistics.getInstance();
            PlayStatistics.downloadMissFlag = "1";
        }
        if ((info != null) && (info.getDownloadState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED)) {
            List<FileHolder> fileHolder = DownloadManager2.getFileHolders(m.getFileId());
            boolean isRestore = false;
            // The song's file is reloaded before isRestore is decided, so that decision uses the
            // refreshed KGFile. useVip above was computed from the file as it was before the
            // reload.
            reloadKGFile(m);
            file = m.getKGFile();
            if (file != null && !file.isMissing() && !UserPrefs.isSimpleMode() && file.getQualityLevel() >= 0) {
                isRestore = true;
            }
            if (fileHolder != null && fileHolder.size() > 0) {
                // With a usable KGFile, only LISTEN and CACHE holders count, and the path must
                // also pass the invalid-file check. Otherwise OFFLINE and LOCAL holders count too.
                if (isRestore) {
                    for (FileHolder holder : fileHolder) {
                        if (((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()))
                                && (path != null) && !FileUtils.isInvalidFile(new LocalFile(path))) {
                            File f = new LocalFile(path);
                            long ptrInfo = info.getFileSize();
                            String cryptoKey = FileUtils.isEncrypted(path) ? FileUtils.getEncryptKey(path) : null;
                            if (!TextUtils.isEmpty(cryptoKey)) {
                                ptrInfo += FileUtils.encryptHeaderLength;
                            }
                            // The expected length is the recorded file size, plus the encryption
                            // header when the file carries a non-empty key. A path ending in the
                            // kge suffix may also be 1024 bytes longer. For example, an
                            // unencrypted kge file recorded at 5,000,000 bytes matches at
                            // 5,000,000 or 5,001,024.
                            long ptrInfoLen = (!TextUtils.isEmpty(path) && path.endsWith(StoragePaths.kgeSuffix)) ? ptrInfo + 1024 : ptrInfo;
                            if (new LocalFile(path).exists() && ((ptrInfo == f.length()) || (ptrInfoLen == f.length()))) {
                                downloadCompleted = true;
                            }
                            // downloadCompleted is never cleared inside the loop. Once any holder
                            // has matched, a later CACHE holder also sets cacheHit.
                            if (downloadCompleted && (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()) && checkState) {
                                cacheHit = true;
                            }
                        }
                    }
                } else {
                    for (FileHolder holder : fileHolder) {
                        if (((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()))
                                && (path != null)) {
                            File f = new LocalFile(path);
                            long ptrInfo = info.getFileSize();
                            String cryptoKey = FileUtils.isEncrypted(path) ? FileUtils.getEncryptKey(path) : null;
                            if (!TextUtils.isEmpty(cryptoKey)) {
                                ptrInfo += FileUtils.encryptHeaderLength;
                            }
                            long ptrInfoLen = (!TextUtils.isEmpty(path) && path.endsWith(StoragePaths.kgeSuffix)) ? ptrInfo + 1024 : ptrInfo;
                            if (new LocalFile(path).exists()
                                    && ((ptrInfo == f.length()) || (ptrInfoLen == f.length()))) {
                                downloadCompleted = true;
                            }
                            if (downloadCompleted && (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()) && checkState) {
                                cacheHit = true;
                            }
                        }
                    }
                }
            }
        }
        return downloadCompleted;
    }

    @Override
    protected void onNextSongNull(boolean isEnd) {
        super.onNextSongNull(isEnd);
        clearPlayState();
        if (isEnd) {
            ExceptionReporter.getInstance().report(11286897);
        } else {
            ExceptionReporter.getInstance().report(11600063, 124);
        }
        ServiceLog.warn("KGPlayerManager", "onNextSongNull: " + isEnd);
    }

    @Override
    protected void onLoadDataSourceNull() {
        super.onLoadDataSourceNull();
        clearPlayState();
        ExceptionReporter.getInstance().report(11600063, 124);
        ServiceLog.warn("KGPlayerManager", "onLoadDataSourceNull");
    }

    public void playAt(int index) {
        onError(index, 0);
    }

    // Looks for the next song that can be played without the network.
    private void playNext() {
        if (this.isQueueLoaded()) {
            return;
        }
        int curIndex = playQueue.getCurrentIndex();
        ArrayList list = new ArrayList<>();
        // The scan runs over a snapshot of the queue. This is why the chosen index is checked
        // again against the live queue size before it is applied.
        list.addAll(playQueue.getList());
        KGMusicWrapper musicWrapper = null;
        int index = curIndex;
        boolean flag = false;
        boolean isFound = false;
        // This scans forward from the current index and wraps to the start once, unless
        // stopAtQueueEnd is set. The current song is never tried again. With 5 songs and curIndex
        // 3, it checks 4, 0, 1 and 2, then stops at 3. A null entry ends the scan with nothing
        // found.
        do {
            index++;
            if (index >= list.size()) {
                if (stopAtQueueEnd) {
                    break;
                }
                index = 0;
                flag = true;
            }
            if (flag && index >= curIndex) {
                break;
            }
            musicWrapper = (KGMusicWrapper) list.get(index);
            if (musicWrapper == null)
                break;

            // A wrapper with source type 0 counts as playable without checking the cache. Any
            // other wrapper needs a complete local copy.
            isFound = musicWrapper.getSourceType() == 0 || isFileCached(musicWrapper, false);
        } while (!isFound);

        if (isFound) {
            if (NetworkChecker.isAvailable())
                postMessage(context.getString(R.string.next_song_no_network));

            if (index < playQueue.getSize()) {
                playQueue.setCurrentIndex(index);
            }

            if (musicWrapper != null) {
                applyTrackerInfo(musicWrapper, true);
                setNewEhc(37);
                playWrapper(musicWrapper, true);
            } else {
                ExceptionReporter.getInstance().report(11600063, 116);
            }
        } else if (NetworkChecker.isAvailable()) {
            postMessage(context.getString(R.string.no_play_no_network));
        }
    }

    /**
     * Only young mode with transfer parameters can mark a song grey. Every other case returns
     * false.
     */
    private boolean isMusicFeeGray(KGMusicWrapper paramKGMusicWrapper) {
        if (YoungModeManager.isYoungModeOn()) {
            MusicTransParamEnenty localMusicTransParamEnenty = paramKGMusicWrapper.getTransParam();
            if (localMusicTransParamEnenty != null) {

                boolean isGray = MusicFeeUtils.isGray(localMusicTransParamEnenty);
                if (DebugLog.isDebug)
                    DebugLog.debug("dev_youngmode", "isGray1: " + isGray);
                return isGray;
            }
        }
        if (DebugLog.isDebug)
            DebugLog.debug("dev_youngmode", "isGray2: " + false);
        return false;
    }

    /**
     * This runs synchronized, and the core-player path can sleep for a second while holding the
     * lock. Another call to play blocks until this one returns.
     */
    protected synchronized void playNetMusic(KGMusicWrapper m, boolean checkState, long startMs, long endMs, boolean preload) {

        // if cloudMusic but not in cloudList ,play cloudSong fail.
        if (m.getKGFile() != null && m.getKGFile().getSourceType() == 20 && m.getCloudUserId() > 0) {
            if (m.getCloudUserId() != UserPrefs.getUserId()) {
                removeByIds(new long[]{m.getKGFile().getId()}, false);
                ExceptionReporter.getInstance().report(11555341);
                DebugLog.d("cloudLog", "wrapper :" + m.getDisplayName());
                postMessage("找不到云盘歌曲");
                return;
            }
        }
        PlayStatistics.getInstance().setSourceType(3L);
        timing.setCode(3, 2);
        boolean isAvalidNetSetting = DisplayUtils.isNetSettingValid(this.context);
        if (DebugLog.isDebug)
            DebugLog.i("KGPlayerManager", "playNetMusic isAvalidNetSetting = " + isAvalidNetSetting + ", useMeidaPlayer = " + preload);
        if (isAvalidNetSetting && NetworkChecker.isAvailable()) {

            if (isMusicFeeGray(m)) {
                handleNetPlayError(-1000, 32);
                return;
            }

            // A missing SD card aborts playback unless this is a preload. Low space only posts a
            // warning, and playback continues.
            if (!preload && !DisplayUtils.hasSdcard()) {
                ExceptionReporter.getInstance().report(11851859, 2);
                postMessage(context.getString(R.string.no_sdcard));
                BroadcastHelper.send(new Intent("com.zaltatro.android.cancel_buffering"));
                PlayStatistics.getInstance().cancel();
                return;
            } else {
                if (!preload && DisplayUtils.isSpaceLow())
                {
                    ExceptionReporter.getInstance().report(11851859, 3);
                    postMessage(context.getString(R.string.no_enough_space));
                    EasyTraceTask.reportNoSpace();
                }
            }
            String hash = m.getHash();
            if (TextUtils.isEmpty(hash)) {
                ExceptionReporter.getInstance().report(11348203, 1, "" + m.getSourcePath() + "#" + m.getSongId() + "#" + m.getDisplayName());

                // This runs at most once, while the stored flag is false. The flag is set only
                // when the switch is enabled.
                if (!CommonStats.getInstance().getBoolean(129, false)) {
                    if (ExceptionSwitch.getInstance().isEnabled(String.valueOf(11348203))) {
                        SortUtils.apply(3);
                        CommonStats.getInstance().putBoolean(129, true);
                    }
                }
                postMessage("歌曲hash值为空");
                return;
            }

            if (m.getKGMusic() != null && m.getKGMusic().getSongSource() == 11 && m.getKGFile() != null) {
                m.getKGFile().setSourceType(13);
            }

            // This decides whether the song plays as a cloud file (source 20) or falls back to
            // source 1. Only the logged-in owner's songs can keep source 20. For anyone else,
            // source 20 is always reset to 1.
            if (m.getCloudUserId() > 0L && m.getCloudUserId() == UserPrefs.getUserId()) {
                boolean isSuccess = false;
                if (CloudMusicIpc.isCloudFile(m.getKGFile()) && m.isCloudAvailable())
                    isSuccess = true;

                if (m.isFromCloudList() && !isSuccess) {
                    if (m.getKGFile().getSourceType() == 20)
                        m.getKGFile().setSourceType(1);
                } else {
                    boolean inCloud = !m.isCloudFile() ? CloudMusicIpc.isCloudSong(m.getKGMusic(), true) : isSuccess;
                    if (!inCloud) {
                        if (m.getKGFile().getSourceType() == 20)
                            m.getKGFile().setSourceType(1);
                    } else {
                        m.getKGFile().setSourceType(20);
                        MusicCloudInfo cloudInfo;
                        if (m.isCloudFile()) {
                            cloudInfo = CloudMusicIpc.getCloudInfo(m.getKGFile().getHashValue());
                        } else {
                            cloudInfo = m.getKGMusic().getCloudInfo();
                        }
                        if (cloudInfo != null) {
                            m.getKGFile().setExtension(cloudInfo.getExtension());
                            m.getKGFile().setBitrate(cloudInfo.getBitrate());
                            m.getKGFile().setDuration(cloudInfo.getDuration());
                            m.getKGFile().setSize(cloudInfo.getSize());
                            m.getKGFile().setDisplayName(cloudInfo.getSongName());
                            m.getKGFile().setHash(cloudInfo.getHash());

                            // strip the extension from the cloud file name
                            if (cloudInfo.getFileName().endsWith(cloudInfo.getExtension())) {
                                String songName = cloudInfo.getFileName().replace("." + cloudInfo.getExtension(), "");
                                m.getKGFile().setDisplayName(songName);
                            } else {
                                m.getKGFile().setDisplayName(cloudInfo.getFileName());
                            }
                        }
                    }
                }

            } else if (m.getKGFile().getSourceType() == 20) {
                m.getKGFile().setSourceType(1);
            }

            // When true, the user has already been notified here or in isNetworkBlocked, so
            // returning without an error callback is enough.
            if (isNetworkBlocked(checkState)) {
                ExceptionReporter.getInstance().report(11358750);
                return;
            }
            // currentHash and autoStart must be set before currentChannelId is built, because the
            // key is derived from them.
            currentHash = m.getDisplayName();
            if ("mp3".equalsIgnoreCase(currentUrl2) && !autoStart && !cacheFlagV) {
                autoStart = true;
            }
            currentChannelId = DataChecks.buildKey(currentHash, m.getHash(), currentUrl2, currentQuality);
            // The buffer count and the prepared flag are reset before either player starts, so
            // nothing from the previous song carries into this one.
            this.bufferCount5 = 0;
            this.listener.setUnhealthySpeed(false);
            // The media player is used for preloads, when the core player is off, or when it is
            // forced or preferred. Only the first two cases report an exception.
            if (preload || !isCorePlayerEnabled() || isMediaPlayerForced() || isMediaPlayerPreferred()) {
                if (!isMediaPlayerForced() && !isMediaPlayerPreferred())
                    ExceptionReporter.getInstance().report(11242319);
                playNetMusic(m, checkState, startMs, endMs);
            } else {
                playNetMusicByCorePlayer(m, checkState, startMs, endMs);
            }
        } else {
            if (!NetworkChecker.isAvailable())
                ExceptionReporter.getInstance().report(11591483);
            if ((RunnerManager.isRunnerMode() && !RunnerManager.isRadioMode())
                    || RunnerManager.isRadioMode() && CommonSettings.getInstance().getRunnerNetMode() == 1) {
                postMessage(this.context.getString(R.string.no_network));
                RunnerNotifier.onNetworkLost(this.context);
            } else {
                // When stopped, a single-song queue has its status set to 2 before the 1005 error
                // is raised. Otherwise the error is only recorded, and playNext looks for a song
                // that can play offline.
                if (isStopped) {
                    int playNextIndex = playQueue.getSize();
                    if (1 == playNextIndex) {
                        this.setStatus(2);
                    }
                    onError(PlayerErrorCode.ErrorCode_1005.getValue(), 0);
                } else {
                    PlayStatistics.getInstance().reportError(PlayerErrorCode.ErrorCode_1005.getValue(), 0, 0);
                    playNext();
                }
            }
            BroadcastHelper.send(new Intent("com.zaltatro.android.cancel_buffering"));
        }
    }

    /**
     * Returns true when offline mode or traffic protection blocks network playback. The argument
     * only controls whether the dialogs and runner callbacks fire. The result is the same either
     * way.
     */
    private boolean isNetworkBlocked(boolean bool) {
        if (!UserPrefs.isOnlineMode()) {
            if (bool) {
                BroadcastHelper.send(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                if (RunnerManager.isRunnerMode()) {
                    if (!NetworkUtils.isConnected(KGCommonApplication.getContext()) || UserPrefs.isOnlineMode()) {
                        RunnerNotifier.onNetworkLost(this.context);
                    } else {
                        RunnerController.handleNetRestricted();
                    }
                }
            }
            return true;
        }
        if (DisplayUtils.isTrafficProtected(this.context)) {
            if (bool) {
                BroadcastHelper.send(new Intent("com.zaltatro.android.action.traffic.protection"));
                if (RunnerManager.isRunnerMode())
                    RunnerController.handleNetRestricted();
            }
            return true;
        }
        return false;
    }

    /**
     * This does nothing unless the decode player is in use and the player accepts
     * KGPlayerSettings.
     */
    private void setDecodePlayerFlag(boolean isDecodePlayer) {
        if (useDecodePlayer() && this.kgPlayer != null)
            this.kgPlayer.setDecodeMode(isDecodePlayer);
    }

    protected void playNetMusicByCorePlayer(KGMusicWrapper paramKGMusicWrapper, boolean paramBoolean, long paramLong1, long paramLong2) {
        KGFile kgfile = paramKGMusicWrapper.getKGFile();
        if (kgfile != null) {
            // Only the wrapper that is still the current song is prepared, compared by identity. A
            // request for a song that has since been replaced only reports and returns.
            if (paramKGMusicWrapper == this.currentItem) {
                if (paramKGMusicWrapper.isSkipDecode()) {
                    setDecodePlayerFlag(false);
                } else {
                    setDecodePlayerFlag(true);
                }
                FileHolder defaultHolder = PlaybackConstants.defaultFileHolder;
                // Group playback uses its own LISTEN holder. All other playback uses the shared
                // default holder.
                FileHolder holder = PlaybackServiceUtil.isKuqunPlaying()
                        ? new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), "酷群") : defaultHolder;

                DownloadManager2.prepare(DownloadManager2.createRequest(paramKGMusicWrapper.getKGFile(), 81920), holder.getType());
                this.timing.addMark("m3");
                PlayStreamInfo localIKGPlayerParam = StreamFactory.makeStream(paramKGMusicWrapper.getKGFile(), holder);
                this.timing.addMark("m4");
                // A missing or unready stream gets one retry after a one-second blocking sleep.
                // Only a null result after the retry fails. A stream that is still not ready falls
                // through to the validity checks below.
                if ((localIKGPlayerParam == null) || (!localIKGPlayerParam.isReady())) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException localInterruptedException) {
                        DebugLog.e(localInterruptedException);
                    }
                    this.timing.addMark("m5");
                    localIKGPlayerParam = StreamFactory.makeStream(paramKGMusicWrapper.getKGFile(), holder);
                    this.timing.addMark("m6");
                    if (localIKGPlayerParam == null) {
                        ExceptionReporter.getInstance().report(11816691);
                        if (DebugLog.isDebug)
                            DebugLog.i("playerror", "stream_to_play = null");
                        PlayErrorInfo localPlayErrorInfo = new PlayErrorInfo();
                        localPlayErrorInfo.setMessage(getResString(R.string.info_play_failure_net_music_get_failed_and_retry));
                        localPlayErrorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1003.getValue());
                        setStatus(2);
                        onPlayError(localPlayErrorInfo, -100, -100);
                        return;
                    }
                }
                // A valid path means playing from a local file. The wrapper's own path must exist
                // too, or the song is passed to onError(1, 0) instead.
                if (localIKGPlayerParam.isPathValid()) {
                    String str = paramKGMusicWrapper.getFilePath();
                    if ((TextUtils.isEmpty(str)) || (!FileUtils.isFileExist(str))) {
                        onError(1, 0);
                        return;
                    }
                    PlayStatistics.getInstance().setSourceType(1L);
                    this.timing.setCode(1, 3);
                    // The audio type is 5 for group playback, 14 for party mode, and the default
                    // AudioTypeInfo otherwise. The stream branch below uses the same mapping.
                    if (isKuqunPlaying()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo();
                        localAudioTypeInfo.audioType = 5;
                        this.timing.addMark("d1");
                        setDataSource(localIKGPlayerParam.getPath(), paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d2");
                    } else if (isPartyMode()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo(1, getPlaySpeedSetting());
                        localAudioTypeInfo.audioType = 14;
                        this.timing.addMark("d5");
                        setDataSource(localIKGPlayerParam.getPath(), paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d6");
                    } else {
                        this.timing.addMark("d3");
                        setDataSource(localIKGPlayerParam.getPath(), paramLong1, paramLong2, new AudioTypeInfo(1, getPlaySpeedSetting()));
                        this.timing.addMark("d4");
                    }
                    if (DebugLog.isDebug)
                        DebugLog.i("KGPlayerManager", "setDataSource: path = " + localIKGPlayerParam.getPath() + ", startMs = " + paramLong1);
                    ServiceLog.info("KGPlayerManager", "playNetMusicByCorePlayer-PathValid, path: " + localIKGPlayerParam.getPath());
                    this.timing.setTag(localIKGPlayerParam.getPath());
                    setAutoPlay(paramBoolean);
                    setFileId(String.valueOf(paramKGMusicWrapper.getFileId()));
                    prepareAsync();
                    this.timing.addMark("p2");
                } else if (localIKGPlayerParam.isStreamValid()) {
                    ServiceLog.info("KGPlayerManager", "playNetMusicByCorePlayer-StreamValid, isLocalStream: " + localIKGPlayerParam.isLocalStream());
                    // A local stream is used only if checkCache accepts it. Otherwise this returns
                    // without reporting an error.
                    if ((localIKGPlayerParam.isLocalStream()) && (!checkCache(paramKGMusicWrapper)))
                        return;
                    // The stream, track key and local flag must be set on kgPlayer before it is
                    // handed to setStreamDataSource.
                    this.kgPlayer.setStream(localIKGPlayerParam.getStream());
                    this.kgPlayer.setTrackKey(kgfile.getTrackKey());
                    this.kgPlayer.setLocalStream(localIKGPlayerParam.isLocalStream());
                    if (localIKGPlayerParam.isLocalStream()) {
                        PlayStatistics.getInstance().setSourceType(1L);
                        this.timing.setCode(1, 4);
                    } else {
                        this.timing.setCode(3, 4);
                    }
                    if (isKuqunPlaying()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo();
                        localAudioTypeInfo.audioType = 5;
                        this.timing.addMark("d5");
                        setDataSource(kgPlayer, paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d6");
                    } else if (isPartyMode()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo(1, getPlaySpeedSetting());
                        localAudioTypeInfo.audioType = 14;
                        this.timing.addMark("d9");
                        setDataSource(kgPlayer, paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d10");
                    } else {
                        this.timing.addMark("d7");
                        setDataSource(kgPlayer, paramLong1, paramLong2, new AudioTypeInfo(1, getPlaySpeedSetting()));
                        this.timing.addMark("d8");
                    }
                    if (DebugLog.isDebug)
                        DebugLog.i("KGPlayerManager", "setDataSource:Stream:" + localIKGPlayerParam.getStream());
                    setAutoPlay(paramBoolean);
                    setFileId(String.valueOf(paramKGMusicWrapper.getFileId()));
                    prepareAsync();
                    this.timing.addMark("p3");
                    // Download progress is tracked only for network streams. A local stream has
                    // nothing to download.
                    if (!localIKGPlayerParam.isLocalStream())
                        updateFileProgress(kgfile);
                } else {
                    ServiceLog.info("KGPlayerManager", "playNetMusicByCorePlayer-MakeNetStreamPtrInvalid");
                    ExceptionReporter.getInstance().report(11649748);
                    handleNetPlayError(-1000, 4097);
                }
            } else {
                ExceptionReporter.getInstance().report(11249394);
            }
        } else {
            ExceptionReporter.getInstance().report(11813810);
        }

    }
    public int initValue;
    public int baseValue;
    public int startValue;
    private boolean buffering2;
    private int bufferCount2;
    private boolean checkCache(KGMusicWrapper wrapper) {
        // No voucher means nothing to consume, and playback may proceed.
        if(TextUtils.isEmpty(wrapper.getCacheVoucher())){
            return true;
        }
        SongPlayParams params = SongPlayParams.SHARED;
        params.setEnabled(true);
        SongUrlRequestor requestor = new SongUrlRequestor(wrapper.getHash(), "", wrapper.getQuality(), false, false, false, params, false, false, false, null, false,null, wrapper.getCacheVoucher());
        requestor.setAlbumPaid(PurchaseUtils.isWrapperPaid(wrapper));
        CommNetSongUrlInfo info = requestor.fetchUrl();
        // A failed or empty URL ends playback with the mapped error and returns false.
        if (info.isError() || TextUtils.isEmpty(info.getUrl())) {
            if (DebugLog.isDebug) {
                DebugLog.debug("zzm-log", "请求到的url为空");
            }
            handleNetPlayError(-1000, mapSessionType(info.getErrorCode()));
            return false;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("zzm-log", "缓存消耗劵成功");
        }
        return true;
    }
    private void updateFileProgress(KGFile file) {
        if (file != null) {
            KGPlayerSettings player = kgPlayer;
            if (player != null && player.getFileKey().equals(file.getFileKey())) {
                KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(file.getFileKey());
                long foreGroundDowloadSize = 0L;
                if (info != null) {
                    foreGroundDowloadSize = info.getDownloadedSize();
                }
                long fileSize = file.getFileSize();
                if (foreGroundDowloadSize > 0L) {
                    // Percent is the downloader's count against the file size, in long math; a
                    // zero file size gives 0. Example: 3,000,000 of 6,000,000 bytes gives 50.
                    // Nothing is set until some bytes are downloaded.
                    kgPlayer.setBufferPercent((int) (fileSize == 0  ? 0 : (foreGroundDowloadSize * 100L / fileSize)));
                }
            }
        }
    }

    public void updateDownloadingProgress(KGDownloadingInfo dlInfo) {
        if ((dlInfo != null) && !StringUtils.isEmpty(kgPlayer.getFileKey()) && !StringUtils.isEmpty(dlInfo.getFileKey())) {
            if (kgPlayer.getFileKey().equals(dlInfo.getFileKey())) {
                long downSize = dlInfo.getDownloadedSize();
                long totalSize = dlInfo.getTotalSize();
                // A total of 0 or less leaves the buffer percent untouched. Example: 1,500 of
                // 6,000 bytes gives 25.
                if (totalSize > 0L) {
                    kgPlayer.setBufferPercent((int) (downSize * 100 / totalSize));
                }
            }
        }
    }

    protected void playNetMusic(KGMusicWrapper wrapper, boolean isPlay, long startPosition, long endPosition) {
        if (DebugLog.isDebug) {
            DebugLog.info("InfoQueryProtocol", "playNetMusic isSupportProcess =" + KGCommonApplication.isSupportProcess()
                    + ",isUsingCrossPlatformPlayer=" + isUsingCrossPlatformPlayer() + ",getQualityWIFIPlay=" + SettingPreferences.getInstance().getWifiPlayQuality()
                    + ",getQualityTYPE=" +UserPrefs.getKey157Value()+ ",wrapper id=" + wrapper.getMusicId() + ",autoStart=" + isPlay + ",startMs=" + startPosition + ",endMs=" + endPosition);
        }

        // Applies only with the cross-platform player and key 157 value 6 or 7. A super preference
        // is lowered to highest after saving the previous value. Off Wi-Fi, value 6 also lowers a
        // low mobile preference to highest; value 7 lowers only super.
        if (isUsingCrossPlatformPlayer() && (UserPrefs.getKey157Value() == 6 || UserPrefs.getKey157Value() == 7)) {
            if (DebugLog.isDebug) {
                DebugLog.info("InfoQueryProtocol", "onReceive: 进入降低音质 " + UserPrefs.getKey157Value());
            }
            if (NetworkUtils.isWifiConnected(KGCommonApplication.getContext())) {
                if (SettingPreferences.getInstance().getWifiPlayQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
                    SettingPreferences.getInstance().setOldWifiQuality(SettingPreferences.getInstance().getWifiPlayQuality());
                    SettingPreferences.getInstance().setPlayWifiQuality(QualityLevel.QUALITY_HIGHEST.getValue());
                }
            } else {
                if (UserPrefs.getKey157Value() == 6) {
                    if (SettingPreferences.getInstance().get2GQuality() == QualityLevel.QUALITY_SUPER.getValue()
                            || SettingPreferences.getInstance().get2GQuality() == QualityLevel.QUALITY_LOW.getValue()) {
                        SettingPreferences.getInstance().setOld2GQuality(SettingPreferences.getInstance().get2GQuality());
                        SettingPreferences.getInstance().setPlay2GQuality(QualityLevel.QUALITY_HIGHEST.getValue());
                        SettingPreferences.getInstance().setHasManualSwitch2GPlayQuality(true);
                    }
                } else {
                    if (SettingPreferences.getInstance().get2GQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
                        SettingPreferences.getInstance().setOld2GQuality(SettingPreferences.getInstance().get2GQuality());
                        SettingPreferences.getInstance().setPlay2GQuality(QualityLevel.QUALITY_HIGHEST.getValue());
                        SettingPreferences.getInstance().setHasManualSwitch2GPlayQuality(true);
                    }
                }
            }

            // The current item itself is re-resolved too: for super always, for low only with
            // value 7. Each change broadcasts the quality-set action.
            if (wrapper.getQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
                refreshQuality(wrapper, true);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.online_listen_quality_set_sucess"));
            }

            if (wrapper.getQuality() == QualityLevel.QUALITY_LOW.getValue() && UserPrefs.getKey157Value() == 7) {
                refreshQuality(wrapper, false);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.online_listen_quality_set_sucess"));
            }
        }

        SongUrlRequestor requestor = new SongUrlRequestor(wrapper, false, false);
        if (DebugLog.isDebug) {
            DebugLog.info("KGPlayerManager", "start url request");
        }
        if (IDLNATools.isKGPCUsing()) {
            requestor.setFreePart(wrapper.getFreePart());
            IDLNATools.setKGPCListenPartHashOffset(wrapper.getListenPartHashOffset());
        }
        if (isUsingCrossPlatformPlayer()) {
            requestor.setFreePart(wrapper.getFreePart());
        }

        try {
            CommNetSongUrlInfo info = requestor.fetchUrl();
            // A null result is reported and shown as a message instead of going through
            // handleNetPlayError.
            if (info == null) {
                ExceptionReporter.getInstance().report(11439026);
                postMessage("请求到的url为空");
                return;
            }
            if (info.isError()) {
                // Error codes 9 and 11 above standard quality lower the current item's quality and
                // retry through this whole method. The retry repeats the quality preference block
                // before asking for a URL again.
                if (((11 == info.getErrorCode()) || (9 == info.getErrorCode())) && (wrapper.getQuality() > QualityLevel.QUALITY_STANDARD.getValue())) {
                    if (refreshQuality(wrapper, true)) {
                        if (isUsingCrossPlatformPlayer()) {
                            showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
                        }
                        playNetMusic(wrapper, isPlay, startPosition, endPosition);
                    } else {
                        // refreshQuality returns false only when the wrapper is no longer the
                        // current item. The cross-platform engine, if available, still gets the
                        // URL from the error response.
                        if ((isUsingCrossPlatformPlayer()) && (channelController.isRemoteConnected())) {
                            channelController.loadSource(info.getUrl(), isPlay, startPosition, endPosition, false);
                        } else {
                            ExceptionReporter.getInstance().report(11117522);
                            handleNetPlayError(-1000, 4096);
                        }
                    }
                } else if (((25 != info.getErrorCode()) && (26 != info.getErrorCode()) && (27 != info.getErrorCode()) && (29 != info.getErrorCode()) && (30 != info.getErrorCode())
                        && (31 != info.getErrorCode())) && (28 != info.getErrorCode())) {
                    // Reached for codes outside 25 to 31 that are not the downgrade case. Without
                    // an available cross-platform engine this becomes the generic 4096 error.
                    if (!isUsingCrossPlatformPlayer() || !channelController.isRemoteConnected()) {
                        ExceptionReporter.getInstance().report(11117522);
                        handleNetPlayError(-1000,4096);
                    } else {
                        channelController.loadSource(info.getUrl(), isPlay, startPosition, endPosition, false);
                    }
                } else if ((isUsingCrossPlatformPlayer()) && (channelController.isRemoteConnected())) {
                    channelController.loadSource(info.getUrl(), isPlay, startPosition, endPosition, false);
                } else {
                    // Codes 25 to 31 keep their own session type through mapSessionType instead of
                    // 4096.
                    handleNetPlayError(-1000, mapSessionType(info.getErrorCode()));
                }
            } else if (TextUtils.isEmpty(info.getUrl())) {
                ExceptionReporter.getInstance().report(11721750);
                handleNetPlayError(-1000, 4096);
            } else {
                // The URL request blocks, so the queue may have moved on. A result for a wrapper
                // that is no longer the current item, compared by reference, is reported and
                // dropped.
                if (wrapper == currentItem) {
                    // Output priority is the DLNA renderer, then the cross-platform engine, then
                    // the built-in player.
                    if (hasDlnaRenderer()) {
                        dlnaController.play(info.getUrl(), isPlay, startPosition);
                        return;
                    } else {
                        if(isUsingCrossPlatformPlayer() ) {
                            channelController.loadSource(info.getUrl(), isPlay, startPosition, endPosition, isReplaying);
                            return;
                        }else{
                            // setCode(3, 5) stores 35. Marks d1 and d2 bracket setDataSource, and
                            // p4 follows startPlay.
                            timing.setCode(3, 5);
                            timing.addMark("d1");
                            setDataSource(info.getUrl(), startPosition, endPosition);
                            timing.addMark("d2");
                            setAutoPlay(isPlay);
                            setFileId(String.valueOf(wrapper.getFileId()));
                            startPlay();
                            timing.addMark("p4");
                        }

                    }
                } else{
                    ExceptionReporter.getInstance().report(11266740);
                    if (DebugLog.isDebug) {
                        DebugLog.info("KGPlayerManager", "当前歌曲已经发生变化");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the URL request or playback setup ends as the generic 4096 network
            // play error.
            DebugLog.error(e);
            ExceptionReporter.getInstance().report(11284501, e);
            handleNetPlayError(-1000, 4096);
        }
        if (DebugLog.isDebug) {
            DebugLog.info("KGPlayerManager", "playNetMusic end");
        }
    }

    public boolean isUsingCrossPlatformPlayer() {
        // The field is read once into a local so the null check and the call see the same engine.
        PlayerEngine engine = this.channelController;
        return (engine != null) && (engine.isUsing());
    }

    public boolean isPlayingCrossPlatform(String strPlayPath) {
        PlayerEngine engine = this.channelController;
        return (engine != null) && (engine.isConnectedDevice(strPlayPath));
    }

    private boolean refreshQuality(KGMusicWrapper mKGMusicWrapper, boolean returnFalse) {
        // Acts only when the wrapper is the current item by reference. It then returns true even
        // if neither branch could change the file.
        if(mKGMusicWrapper!=null && currentItem != null && currentItem == mKGMusicWrapper){
            if (mKGMusicWrapper.hasKGFile()) {
                KGFile sourceFile = mKGMusicWrapper.getKGFile();
                KGFile copy = sourceFile.copyWithQuality(QualityLevel.fromValue(getAutoReduceSongQuality(mKGMusicWrapper.getQuality(), returnFalse)));
                mKGMusicWrapper.setKGFile(copy);
                // Each replacement resets cacheFlagS and fires event 35.
                cacheFlagS = false;
                setNewEhc(35);
            } else if (mKGMusicWrapper.hasKGMusic()) {
                // Looks up by id and hash, falling back to the alternative query. No match leaves
                // the wrapper unchanged.
                KGMusic music = KGMusicDao.findMusic(mKGMusicWrapper.getMusicId(), mKGMusicWrapper.getHash());
                if(music == null){
                    music = KGMusicDao.findMusicAlternative(mKGMusicWrapper.getMusicId(), mKGMusicWrapper.getHash());
                }
                if (music != null) {
                    KGFile localFile = music.toKGFile(QualityLevel.fromValue(getAutoReduceSongQuality(mKGMusicWrapper.getQuality(), returnFalse)));
                    mKGMusicWrapper.setKGFile(localFile);
                    cacheFlagS = false;
                    setNewEhc(35);
                }
            }
            return true;
        }
        return false;
    }

    /*
       用户选择的音质已缓存时，在后台查询该歌曲的下载资费，
       符合条件则以缓存文件替换本地音乐并下载
     */
    private void processCachedQuality(final KGMusicWrapper wrapper) {
        boolean isPaid = PurchaseUtils.isWrapperPaid(wrapper);
        // Runs only for unpaid wrappers whose chosen quality is cached and when the network is
        // available. The fee lookup and any replacement run on executor2, off the caller's thread.
        if (!(isPaid) && (wrapper.isQualityCached()) && (NetworkCheck.isAvailable())) {
            if (DebugLog.isDebug) {
                DebugLog.info("zlx_quality", "用户选择的音质已经缓存好，下载到本地处理");
            }
            executor2.execute(new Runnable() {
                @Override
                public void run() {
                    if (wrapper != null) {
                        FeeListUtils feeListUtils = new FeeListUtils();
                        FeeResponse result = feeListUtils.requestFees(MusicFeeUtils.buildFeeRequest(wrapper), wrapper.getFeeSource(), "download", 1);
                        if ((result != null) && (result.getSongInfos() != null)) {
                            boolean isCanDel = false;
                            boolean isUseBatch = false;
                            int cachedQuality = MusicFeeUtils.toQualityType(wrapper.getQualityLevel());
                            // A quality type of 1 is matched as 2.
                            if (cachedQuality == 1) {
                                cachedQuality = 2;
                            }
                            // Only the first returned song info decides whether the song is a paid
                            // type; if it is, nothing is replaced.
                            if (PurchaseUtils.isPaidType(result.getSongInfos().get(0))) {
                                return;
                            }
                            // The first entry whose quality matches decides and ends the task. A
                            // non-matching entry that has related infos also ends the task once
                            // they are scanned. Later entries are reached only when earlier ones
                            // have no related list.
                            for (int i = 0; i < result.getSongInfos().size(); i++) {
                                SongInfo2 info2 = result.getSongInfos().get(i);
                                if (info2 != null && info2.getQuality() == cachedQuality) {
                                    // Songs that need a paid user qualify only for paid users;
                                    // other songs qualify only when free.
                                    if (MusicFeeUtils.needsPaidUser(info2)) {
                                        isCanDel = UserPrefs.isPaidUser();
                                    } else {
                                        isCanDel = MusicFeeUtils.isFree(info2);
                                    }
                                    if (isCanDel) {
                                        // Batch mode is used only when FeeGate is enabled and
                                        // supports this entry. The same flag makes
                                        // replaceLocalMusic filter local copies.
                                        if ((FeeGate.isEnabled()) && (FeeGate.supportsBatch(info2))) {
                                            isUseBatch = true;
                                        }
                                        // The cached download starts only if the local copy was
                                        // replaced or none existed.
                                        if (replaceLocalMusic(wrapper, isUseBatch)) {
                                            DownloadErrorChecker.downloadCached(wrapper.getDisplayName(), wrapper.getHash(), wrapper.getMusicId(), wrapper.getQualityLevel(), wrapper.getDownloadSource(), wrapper.getDownloadExtra(), isUseBatch);
                                        }
                                    }
                                    return;
                                }
                                List<SongInfo2> songInfo1s = info2.getRelatedInfos();
                                if (songInfo1s != null) {
                                    Iterator<SongInfo2> it = songInfo1s.iterator();
                                    while (it.hasNext()) {
                                        SongInfo2 info3 = it.next();
                                        if (info3 != null && info3.getQuality() == cachedQuality) {
                                            if (MusicFeeUtils.needsPaidUser(info3)) {
                                                isCanDel = UserPrefs.isPaidUser();
                                            } else {
                                                isCanDel = MusicFeeUtils.isFree(info3);
                                            }
                                            if (isCanDel) {
                                                if ((FeeGate.isEnabled()) && (FeeGate.supportsBatch(info3))) {
                                                    isUseBatch = true;
                                                }
                                                if (replaceLocalMusic(wrapper, isUseBatch)) {
                                                    DownloadErrorChecker.downloadCached(wrapper.getDisplayName(), wrapper.getHash(), wrapper.getMusicId(), wrapper.getQualityLevel(), wrapper.getDownloadSource(), wrapper.getDownloadExtra(), isUseBatch);
                                                }
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            });
        }
    }

    /*
       本地音乐音质低于缓存音质时，删除本地音乐并改用缓存文件的id；
       没有本地音乐时同样返回 true
     */
    private boolean replaceLocalMusic(KGMusicWrapper wrapper, boolean deleteFee) {
        if (wrapper == null) {
            return false;
        }
        ArrayList<LocalMusic> localMusics = LocalMusicDao.queryByHash(wrapper.getHash(), wrapper.getMusicId());
        LocalMusic localMusic;
        if (deleteFee) {
            // With deleteFee set the list is filtered first, so filtered entries are neither
            // compared nor deleted.
            FeeGate.filter(localMusics);
        }
        // Starts true so that having no local copy counts as replaceable. This covers a null or
        // empty list, including one emptied by filtering.
        boolean isDel = true;
        if ((localMusics != null) && (!localMusics.isEmpty())) {
            if (localMusics.size() >= 2) {
                DataChecks.sort(localMusics);
            }
            // Only the last entry after sorting is compared and possibly deleted; other local
            // copies stay.
            localMusic = localMusics.get(localMusics.size() - 1);
            // The cached quality must be strictly higher. Equal quality keeps the local file and
            // returns false.
            if (wrapper.getQualityLevel() > localMusic.getLocalFile().getQualityValue()) {
                if (DebugLog.isDebug) {
                    DebugLog.info("zlx_quality", "本地的音质小于缓存的音质，执行删除本地音乐，下载缓存音乐操作");
                }
            } else {
                isDel = false;
            }
            if (isDel) {
                // Deletion order is the file, the download task, the id cache entry, then the
                // local music row. After that the old file id is remapped to the cache file id.
                long fileid = localMusic.getFileId();
                DownloadManager2.removeFile(fileid, 2);
                DownloadTaskDao.deleteDwonloadBySongFileId(localMusic.getHash(),localMusic.getFileId(),0);
                SongIdCache.getInstance().remove(localMusic.getMixId());
                LocalMusicDao.deleteLocalMusic(new LocalMusic[]{localMusic});
                long songFileID = localMusic.getFileId();
                long cacheFileId = wrapper.getFileId();
                // Remapping failures are only logged. The local copy is already deleted at this
                // point and true is still returned.
                try {
                    DownloadCacheDao.updateFileId(songFileID, cacheFileId);
                    FileCacheStore.replaceFileId(songFileID, cacheFileId);
                } catch (Exception e) {
                    DebugLog.error(e);
                }
                if (localMusic.getLocalFile() != null) {
                    // The cache file id takes over the deleted file's path.
                    FileQuery.updatePath(cacheFileId, localMusic.getLocalFile().getFilePath());
                }
                PlaybackServiceUtil.removeTrackById(new long[]{localMusic.getFileId()});
            }
        }
        return isDel;
    }

    public boolean isBuffering2() {
        return buffering2;
    }

    public synchronized void setBuffering2(boolean buffering) {
        buffering2 = buffering;
    }

    public int getResumePosition() {
        return bufferCount2;
    }

    public void playTrack(String trackName, int quality, boolean isPlay) {
        setBuffering2(true);
        currentPosition = getCurrentPosition();
        long position = currentPosition;
        // The position is saved only when positive, so a zero or negative reading keeps the
        // previous resume value. The int cast holds positions up to about 24 days in milliseconds.
        if (position > 0) {
            bufferCount2 = (int) position;
        }
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            wrapper.setAutoPlay(isPlay);
            // The item's track and quality are switched before stopping, so restartPlay runs on
            // the changed item.
            wrapper.switchQuality(trackName, QualityLevel.fromValue(quality));
        }
        setNewEhc(9);
        stop();
        restartPlayback();
    }
    private static boolean listChangedOnStop = false;
    private boolean autoNext2;
    private PlayCountProtocol audioEffect;
    public boolean looping;
    private boolean resumePending = false;
    private boolean autoPlayEnabled = true;
    private PlayerStateCache stateCache;
    public int retryInterval;
    public int maxRetryCount;
    private long lastStartTime;
    private boolean screenOnEnabled;
    public boolean seekPending;
    private boolean kuqunMode;
    private Timer channelTimer;
    private int bufferCount4;
    private int dlnaVolume;
    private int errorCount2;
    private String lastChannelKey;
    public boolean seekCompleted;
    private EchoEngine.OnEchoEngineListener echoEngineListener;
    SyncPlayerSession syncPlayerSession;

    /**
     * Stores a play record of type 2 for net play, 3 for a file with a download, local or offline
     * holder, and 4 otherwise. It then posts the KPI events and starts or stops channel polling.
     */
    public void reportPlayRecord(KGMusicWrapper kGMusicWrapper) {
        long currentPlayTime = backgroundHelper.getPlayDuration();
        String fileIdOrHash = "";
        String sourceInfo = "0";

        if (kGMusicWrapper != null) {
            fileIdOrHash = kGMusicWrapper.getSourceKey();
            KGMusicDao.getIsFreeByMusicHash(kGMusicWrapper.getHash());
            sourceInfo = kGMusicWrapper.getSourceId();
        }

        if (this.isNetPlay) {
            lastPlayTime = PlayStatUtil.addPlayRecord(context, getPlayingMusicId(), currentPlayTime, 2, fileIdOrHash, sourceInfo);
        } else {
            // For non-net play, a missing wrapper or file returns before any KPI event is posted.
            if (kGMusicWrapper == null) {
                return;
            }
            KGFile kGFile = kGMusicWrapper.getKGFile();
            if (kGFile == null) {
                return;
            }
            List<FileHolder> holders = DownloadManager2.getFileHolders(kGFile.getFileId());
            // Holder types are bit flags. OR-ing every holder's type and masking it tells whether
            // any holder is one of these three kinds.
            int mask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
            int i = 0;
            if (holders != null && holders.size() > 0) {
                for (FileHolder holder : holders) {
                    i |= holder.getHolderType();
                }
            }
            if ((i & mask) > 0) {
                lastPlayTime = PlayStatUtil.addPlayRecord(context, getPlayingMusicId(), currentPlayTime, 3, fileIdOrHash, sourceInfo);
            } else {
                lastPlayTime = PlayStatUtil.addPlayRecord(context, getPlayingMusicId(), currentPlayTime, 4, fileIdOrHash, sourceInfo);
            }
        }

        if (DebugLog.enabled) {
            DebugLog.debug("PlayRecordTask", "num = " + PlayRecordDao.queryByType(1).size());
        }
        StatisticsManager.post(new KpiPlayEvent(context, 1, false));
        StatisticsManager.post(new KpiPlaybackState(context));
        DailyStatisticUtil.update();
        StatisticsManager.post(new KpiPlayCount(context));
        StatisticsManager.post(new KpiPlayTrace(context));
        StatisticsManager.post(new KpiPlayRate(context));
        // Channel polling runs only for playType 1. Any other type stops the timer.
        if (playType == 1) {
            if (PlaybackServiceUtil.isPlayChannelMusic()) {
                Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                if (channel != null) {
                    bufferCount3 = channel.getChannelId();
                    bufferCount4 = channel.getChannelType();
                    // An invalid channel id or type stops polling instead of reporting it.
                    if (bufferCount3 < 0 || bufferCount4 <= 0) {
                        if (channelTimer != null) {
                            channelTimer.cancel();
                            channelTimer.purge();
                            channelTimer = null;
                        }
                        return;
                    }
                    // For the channel reported last, the running timer is kept, because
                    // startChannelPolling does nothing while one exists. A different channel gets
                    // a fresh timer, whose zero delay reports it at once.
                    if (bufferCount3 == lastChannelId && bufferCount4 == dlnaVolume) {
                        startChannelPolling();
                    } else {
                        if (channelTimer != null) {
                            channelTimer.cancel();
                            channelTimer.purge();
                            channelTimer = null;
                        }
                        startChannelPolling();
                    }
                } else {
                    if (channelTimer != null) {
                        channelTimer.cancel();
                        channelTimer.purge();
                        channelTimer = null;
                    }
                }
            }
        } else if (channelTimer != null) {
            channelTimer.cancel();
            channelTimer.purge();
            channelTimer = null;
        }
    }

    // Reports the playing channel every five minutes while channel music plays.
    private void startChannelPolling() {
        // Only one timer exists at a time; a call while it is set is a no-op.
        if (channelTimer == null) {
            channelTimer = new Timer();
            // The task runs on the Timer's own thread, not the caller's.
            channelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (PlaybackServiceUtil.isPlayChannelMusic()) {
                        Channel thisChannel = PlaybackServiceUtil.getCurrentPlayChannel();
                        if (thisChannel != null) {
                            int channelId = thisChannel.getChannelId();
                            int channelType = thisChannel.getChannelType();
                            if (channelId >= 0 && channelType > 0) {
                                String channelName = thisChannel.getChannelName();
                                String hash = getPlayingHashValue();
                                int state = PlaybackServiceUtil.isPlaying() ? 1 : 2;
                                // A playing state is reported on every tick. A paused state is
                                // reported once when the state changes, and after that only when
                                // the channel or song hash differs from the last tick.
                                if (state == 1 || errorCount2 != state) {
                                    ChannelTrackReporter.getInstance(getAppContext())
                                            .report(channelId, channelName, channelType, state);
                                } else if (hash != null && (channelId != lastChannelId || channelType != dlnaVolume || !hash.equals(lastChannelKey))) {
                                    ChannelTrackReporter.getInstance(getAppContext())
                                            .report(channelId, channelName, channelType, state);
                                }

                                // These values are stored even when nothing was sent, so the next
                                // tick compares against this tick.
                                lastChannelId = channelId;
                                dlnaVolume = channelType;
                                errorCount2 = state;
                                lastChannelKey = hash;
                            }
                        }
                    }
                }
            }, 0L, 300000L);
        }
    }

    /**
     * The state is set first so that stop and the reporting it triggers see it.
     */
    public void stopWithState(int state) {
        setStopState(state);
        stop();
    }

    @Override
    public void stop() {
        synchronized (this) {
            // The released flag makes stop run its body once; later calls return while the flag is
            // set.
            if (released) {
                return;
            }
            released = true;
            StopEventTracker.getInstance().track(sessionId + 10000);
            if (isKuqunPlaying()) {
                // Buffering is reported as unfinished, under the kuqun or song metric, and flushed
                // right after so it is sent at stop.
                PlaybackApmHelper.getInstance()
                        .report(currentItem, ApmDataEnum.APM_KUQUN_BUFFERING, false, "400001");
            } else {
                PlaybackApmHelper.getInstance()
                        .report(currentItem, ApmDataEnum.APM_SONG_BUFFERING, false, "400001");
            }
            PlaybackApmHelper.getInstance().flush();
            recordPlayStatus(3);
            if (hasDlnaRenderer()) {
                dlnaController.stop();
                dlnaController.active = false;
            }
            if (isUsingCrossPlatformPlayer()) {
                channelController.askStop();
            }
            showMessageRes(2);
            // After an auto-next the full duration is recorded; otherwise the position where
            // playback stopped is recorded.
            AudiobookListenRecordUtils.onStopPlay(currentItem, autoNext2 ? getPlayingDuration() : getCurrentPosition());
            clearPlayState();
            if (useDecodePlayer()) {
                // This static flag is shared by all instances. It records whether the queue was
                // out of sync at the last stop.
                if (isQueueSynced()) {
                    listChangedOnStop = false;
                } else {
                    listChangedOnStop = true;
                    showTipMessage("com.zaltatro.android.music.listchanged");
                }
            }
            showTipMessage("com.zaltatro.android.music.changeto_stopstate");
            if (DebugLog.enabled) {
                DebugLog.info("KGPlayerManager", "stop end");
            }
            // The base stop runs after local state is cleared; download holders are released only
            // afterwards, and only while playback is still reported active.
            super.stop();
            if (isPlaybackActive()) {
                DownloadManager2.releaseHolder(PlaybackConstants.PLAYER_HOLDER);
                DownloadManager2.releaseHolder(PlaybackConstants.PRELOAD_HOLDER);
            }
            if (EnvManager.isEchoEnabled()) {
                enableEcho(false);
            }
        }
    }

    /**
     * Prepares for a new play: notifies the callback, enters buffering, resumes background work,
     * sends the screen-on intent, stamps the APM start time and re-enables echo.
     */
    private void resetAfterStop() {
        try {
            // A RemoteException is logged and swallowed so the remaining start steps still run.
            if (playerCallback != null && isKuqunPlaying()) {
                playerCallback.onPlay();
            }
        } catch (RemoteException remoteException) {
            DebugLog.printException(remoteException);
        }
        UserPrefs.setKey76Value(UserPrefs.getKey77Flag());
        showMessageRes(1);
        looping = false;
        // Scheduling only on entry into buffering avoids queuing duplicate delayed updates.
        if (!isBuffering()) {
            setBuffering(true);
            scheduleStateUpdate();
        }
        // The history flag is consumed once per start.
        if (historyFlag) {
            ApmReporter2.getInstance().setFlag(45002, !PlaybackServiceUtil.isNetPlay());
            historyFlag = false;
        }
        backgroundHelper.play();
        startIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra("screen_on", true));
        showMessageRes(1);
        PlaybackApmHelper.getInstance();
        PlaybackApmHelper.startPlayTime = SystemClock.elapsedRealtime();
        if (!isKuqunPlaying() && EnvManager.isEchoEnabled()) {
            enableEcho(true);
        }
    }

    /**
     * sendPlayStatus runs first because it reads isNetPlay, which is cleared below.
     */
    private void clearPlayState() {
        sendPlayStatus(false);
        showTipMessage("com.zaltatro.android.music.changeto_stopstate");
        setAutoNext(false);
        currentUrl2 = null;
        isNetPlay = false;
        this.echoReady = false;
        // The buffer counter survives a stop while isBuffering2 is true.
        if (!isBuffering2()) {
            bufferCount2 = 0;
        }
        autoPlay2 = false;
        isCancelled = false;
        if (DebugLog.enabled) {
            DebugLog.debug("playcallstack", "onStopPlay");
        }
        this.prepared = false;
        this.seekCompleted = false;
        pendingSeekPos = 0;
        // The field is copied to a local so it is null-checked and called on the same object.
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onSongStopped(currentItem, true);
        }
        if (currentItem != null) {
            // The in-use flag is cleared off the calling thread. currentSong is read when the task
            // runs, not when it is queued.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileCacheStore.setInUse(currentItem.getKGFile().getFileId(), false);
                }
            });
        }
    }

    /**
     * While buffering, queues instruction 5 after 500 ms and instruction 4, carrying the current
     * song, after 1000 ms.
     */
    public synchronized void scheduleStateUpdate() {
        if (isBufferingState()) {
            handler.sendEmptyInstructionDelayed(5, 500L);
            Instruction instruction = handler.obtainInstruction(4, 0, 0, currentItem);
            handler.sendInstructionDelayed(instruction, 1000L);
        }
    }

    /**
     * Sends instruction 2 with the last play time and position, reports the load as successful and
     * resets the stop state. Passing true also ends buffering.
     */
    public synchronized void sendPlayStatus(boolean z1) {
        if (isBufferingState()) {
            if (z1) {
                setBuffering(false);
            }
            loadInfoHelper.reportSuccess();
            // Negative positions are reported as 0.
            long currentPos = getCurrentPosition() <= 0 ? 0L : getCurrentPosition();
            long totalDuration = getPlayingDuration();
            // An auto-next means the track ended, so the position is reported as the full
            // duration.
            if (autoNext2) {
                bufferingLevel = 0;
                currentPos = totalDuration;
            }
            Instruction instruction = new Instruction();
            instruction.what = 2;
            // The int casts truncate values above 2147483647 ms, about 24.8 days.
            instruction.arg1 = (int) lastPlayTime;
            instruction.arg2 = (int) currentPos;
            instruction.flag = isNetPlay;
            handler.sendInstructionDelayed(instruction, 0L);
            // Both values are reset so the next status starts from zero.
            lastPlayTime = 0L;
            autoNext2 = false;
            reportCurrentProgress(currentPos, totalDuration, isBuffering2());
            setStopState(0);
        }
    }

    public void reportCurrentProgress(long currentDuration, long totalDuration, boolean seekable) {
        if (currentItem != null) {
            reportWrapperProgress(currentItem, currentDuration, totalDuration, seekable, 0);
        }
    }

    /**
     * Builds the trace key as the hash-quality key plus "-" and i, so a key K with i = 0 gives
     * "K-0".
     */
    private String buildStatKey(KGMusicWrapper kgMusicWrapper, int i) {
        return HashKeyUtil.buildKey(kgMusicWrapper.getHash(), "", kgMusicWrapper.getQualityType()) + "-" + String.valueOf(i);
    }

    /**
     * holderTypes is 4 for local play of a downloaded or local file and 1 for other local play.
     * For net play it is 2 when the download state is 1 and 3 otherwise. Offline holders are not
     * in this mask.
     */
    public void reportWrapperProgress(final KGMusicWrapper kGMusicWrapper, long currentDuration, long totalDuration, boolean seekable, int i) {
        int holderTypes;
        if (!StatisticsReporter.isEnabled(true) || kGMusicWrapper == null) {
            return;
        }

        final String str = buildStatKey(kGMusicWrapper, i);
        if (!isNetPlay) {
            // The wrapper's KGFile is dereferenced on both branches, so it must be non-null.
            List<FileHolder> fileHolders = DownloadManager2.getFileHolders(kGMusicWrapper.getKGFile().getFileId());
            int mask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            int types = 0;
            if (fileHolders != null && fileHolders.size() > 0) {
                for (FileHolder fileHolder : fileHolders) {
                    types |= fileHolder.getHolderType();
                }
            }
            holderTypes = (types & mask) > 0 ? 4 : 1;
        } else {
            KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(kGMusicWrapper.getKGFile().getFileKey());
            holderTypes = (downloadInfo == null || downloadInfo.getDownloadState() != DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) ? 3 : 2;
        }

        // The buffering count is reported only for i == 0.
        if (i == 0) {
            if (bufferingLevel == 1) {
                PlaybackApmHelper.getInstance().reportCount(currentItem, isKuqunPlaying(), isPreloading, ApmDataEnum.APM_SONG_BUFFERING_COUNT, true, "400001");
            } else {
                PlaybackApmHelper.getInstance().reportCount(currentItem, isKuqunPlaying(), isPreloading, ApmDataEnum.APM_SONG_BUFFERING_COUNT, true, "");
            }
        }

        // Each key is traced once; when it has already been traced, the pending wrappers are
        // cleared instead.
        if (!MusicTraceTask.isTraced(str)) {
            traceSongPlay(kGMusicWrapper, str, currentDuration, totalDuration, holderTypes, -1, seekable, i);
        } else {
            clearPendingWrappers();
        }

        final MusicTraceTask musicTraceTask = new MusicTraceTask(this.context, str);
        // Integer division drops plays under one second: 999 ms gives 0, so no report is made.
        if (musicTraceTask.getTraceData() == null || musicTraceTask.getTraceData().getPlayTime() / 1000 <= 0) {
            kGMusicWrapper.setNeedReport(false);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    musicTraceTask.getTraceData().setPlayFrom(kGMusicWrapper.getPlayFrom());
                    kGMusicWrapper.setNeedReport(false);

                    String hash = musicTraceTask.getTraceData().getSource();
                    PersonalRecommendUtil.reportSong(hash, 1, kGMusicWrapper, new TraceInfoAdapter(musicTraceTask.getTraceData()));
                    PlayerManager.this.reportNewSongPlayed(hash, kGMusicWrapper);

                    KGSong kGSong = new KGSong(hash);
                    kGSong.setHash(kGMusicWrapper.getHash());
                    ArrayList<KGSong> arrayList = new ArrayList<>(1);
                    arrayList.add(kGSong);
                    DuplicateRecordDao.save(arrayList, DuplicateRecordDao.getSourceType(hash));
                }
            });
        }

        if (!ConfigManager.getInstance().getBoolean(ConfigKeys.PLAY_SOURCE_CHECK)) {
            if (!TextUtils.isEmpty(kGMusicWrapper.getSourcePath())) {
                if (!kGMusicWrapper.getSourcePath().startsWith("/\u672c\u5730\u97f3\u4e50/")) {
                    kGMusicWrapper.getSourcePath().startsWith("/\u4e0b\u8f7d\u7ba1\u7406/");
                }
            }
        }

        // The IPC play report is sent only when a duration is known and the position is not -1.
        long duration = PlaybackServiceUtil.getDuration();
        long currentPosition = PlaybackServiceUtil.getCurrentPosition();
        String valueOf = String.valueOf(duration);
        String valueOf2 = String.valueOf(musicTraceTask.getTraceData().getPlayTime());
        String valueOf3 = String.valueOf(currentPosition);
        String str2 = kGMusicWrapper.getExtraInfo();
        if (duration != 0 && currentPosition != -1) {
            PlaybackIpcClient.getInstance().reportPlay(kGMusicWrapper.getSourcePath(), valueOf3, valueOf, valueOf2, String.valueOf(kGMusicWrapper.getMixId()), kGMusicWrapper.getHash(), str2, kGMusicWrapper.getAudioId());
            if (IDLNATools.isKGPCUsing() && !musicTraceTask.getTraceData().isFromPc()) {
                BackgroundServiceUtil.trace(new StatisticsEvent(getAppContext(), EasyTraceEvent.KGPC_PLAY));
            }

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The play count is fetched only when the third field of the global id parses
                    // above 0. The protocol object is created lazily on the background thread.
                    String hash = musicTraceTask.getTraceData().getGlobalId();
                    if (!TextUtils.isEmpty(hash)) {
                        long j = GlobalIdUtils.parseThirdLong(hash);
                        if (j > 0) {
                            if (audioEffect == null) {
                                audioEffect = new PlayCountProtocol();
                            }
                            String fullHash = GlobalIdUtils.withZeroSuffix(hash);
                            audioEffect.getPlayCount(j, fullHash);
                        }
                    }
                }
            });
        }
    }

    /**
     * Broadcasts the mix id when the source contains the fixed path fragment below.
     */
    private void reportNewSongPlayed(String str2, KGMusicWrapper kGMusicWrapper) {
        if (kGMusicWrapper != null && str2 != null) {
            if (str2.contains("\u9996\u9875/\u53d1\u73b0/\u63a8\u8350/\u7011\u5e03\u6d41/\u65b0\u6b4c")) {
                Intent intent = new Intent("com.zaltatro.android.action.newsong_played");
                intent.putExtra("EXTRA_MIXID", kGMusicWrapper.getMixId());
                BroadcastHelper.sendBroadcast(intent);
            }
        }
    }

    /**
     * Holds both this object's lock and the list's lock while clearing.
     */
    private synchronized void clearPendingWrappers() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
    public boolean crossfadeEnabled;
    public int bufferStep;
    public boolean playFlag;

    public void traceSongPlay(KGMusicWrapper wrapper, String str, long startMs, long durationMs, int playType, int errorCode, boolean bufferedPlay,
            int stopReason) {
        synchronized (this) {
            List<LoadSnapshot> snapshots;
            synchronized (listeners) {
                snapshots = new ArrayList<LoadSnapshot>(listeners);
            }
            if (stopReason == 0) {
                clearPendingWrappers();
            }
            long currentTime = elapsedNow();
            long segmentStart = -1L;
            long totalPlayTime = 0L;
            long parsingTimeSum = 0L;
            int startPair = -1;
            int index = 0;
            // Sums the time between a start status (1) and the following pause or stop status (2 or 3)
            for (LoadSnapshot snapshot : snapshots) {
                if (snapshot == null) {
                    continue;
                }
                if (index > startPair) {
                    if (snapshot.index == 1) {
                        startPair = index + 1;
                        if (segmentStart >= 0) {
                            continue;
                        }
                        if (snapshots.get(index) != null) {
                            segmentStart = (snapshots.get(index)).timestamp;
                        }
                        continue;
                    }
                } else {
                    if (snapshot.index == 2 || snapshot.index == 3) {
                        long segment = (snapshots.get(startPair)).timestamp - (snapshots.get(index)).timestamp;
                        if (segment < 0) {
                            segment = 0;
                        } else if (segment > durationMs) {
                            segment = durationMs;
                        }
                        if (segment < 0) {
                            segment = 0;
                        }
                        totalPlayTime += segment;
                        index = startPair + 1;
                        parsingTimeSum = (snapshots.get(startPair)).timestamp;
                        continue;
                    }
                    startPair++;
                    continue;
                }
                index++;
            }
            if (segmentStart < 0)
                segmentStart = currentTime;
            if (parsingTimeSum < 0)
                parsingTimeSum = currentTime;
            long parsingTime = parsingTimeSum - segmentStart - totalPlayTime;
            if (parsingTime < 0)
                parsingTime = 0;
            if (!mIsPartyMode) {
                logPlayStatus(snapshots, segmentStart, totalPlayTime, durationMs, currentTime);
            }
            boolean inQueue = queue.contains(wrapper);
            if (DebugLog.enabled) {
                DebugLog.debug("playtime", "doTrace: playStatusTimes: " + segmentStart + ", " + parsingTimeSum + ", " + parsingTime + ", "
                        + totalPlayTime);
            }
            boolean seeked = playSequence != lastSequence;
            lastSequence = playSequence;
            if (newEhc == 0) {
                String callStack = "setSongNewEHC: doTrace: newEhc = " + newEhc + ", totalPlayTime = " + totalPlayTime + ", mHowDoIfError = "
                        + repeatMode2
                        + ", \n" + Log.getStackTraceString(new Throwable());
                DebugLog.info("KGPlayerManager", callStack);
                int actualEhc;
                if (errorCode == -1) {
                    if (callStack.contains("ExitGlobalBack")) {
                        actualEhc = 48;
                    } else if (!(!callStack.contains("KugouPlaybackService") || !callStack.contains("onTransact"))) {
                        actualEhc = 49;
                    } else if (callStack.contains("onCompletion")) {
                        actualEhc = 100;
                    } else {
                        actualEhc = 0;
                    }
                } else {
                    if (repeatMode2 == 3) {
                        actualEhc = 101;
                    } else if (repeatMode2 == 1) {
                        actualEhc = 102;
                    } else {
                        actualEhc = 103;
                    }
                }
                String errorRetryInfo = "setSongNewEHC: doTrace: newEhc = 0, convertEHC = " + actualEhc + ", totalPlayTime = " + totalPlayTime
                        + ", mHowDoIfError = " + repeatMode2;
                if (actualEhc == 0) {
                    CrashReporter.report(new Throwable(), errorRetryInfo, true);
                }
                MusicTraceTask.trace(str, wrapper, getRepeatMode(), startMs, durationMs, errorCode, playType, segmentStart, inQueue,
                        parsingTimeSum, parsingTime, seeked, totalPlayTime,
                        bufferedPlay, stopReason, getQueueSize(), bufferCount5, actualEhc);
                adModeIndex = actualEhc;
            } else {
                MusicTraceTask.trace(str, wrapper, getRepeatMode(), startMs, durationMs, errorCode, playType, segmentStart, inQueue,
                        parsingTimeSum, parsingTime, seeked, totalPlayTime, bufferedPlay, stopReason, getQueueSize(), bufferCount5, newEhc);
                adModeIndex = newEhc;
            }
        }
    }

    private void logPlayStatus(List<LoadSnapshot> snapshots, long startTime, long totalPlayTime, long duration, long endTime) {
        long firstPlayTime = -1L;
        int largestIndex = -1;
        long totalTime = 0L;
        for (int i = 0; i < snapshots.size(); ++i) {
            LoadSnapshot snapshot = snapshots.get(i);
            if (snapshot.index == 1) {
                if (largestIndex < 0)
                    largestIndex = i;
                if (firstPlayTime < 0)
                    firstPlayTime = snapshot.timestamp;
                continue;
            }
            if (!(snapshot.index != 2 && snapshot.index != 3) && largestIndex >= 0) {
                long delta = (snapshots.get(i)).timestamp - (snapshots.get(largestIndex)).timestamp;
                if (delta < 0) {
                    delta = 0;
                } else if (delta > duration) {
                    delta = duration;
                }
                if (delta < 0)
                    delta = 0;
                totalTime += delta;
                largestIndex = -1;
            }
        }
        if (firstPlayTime < 0)
            firstPlayTime = endTime;
        if (DebugLog.enabled) {
            final long finalStartTime = dataSourceStamp;
            String snapshotsText = CollectionUtils.join("", snapshots, new CollectionUtils.ElementFormatter<LoadSnapshot>() {
                @Override
                public Object format(LoadSnapshot snapshot) {
                    if (snapshot == null) {
                        return null;
                    }
                    return snapshot.changeCount + "," + snapshot.index + ',' + (snapshot.timestamp - finalStartTime);
                }
            });
            String playStatus = "SongStatusChecker:\ntotalPlayTime: " + totalPlayTime + "\ntoken: " + changeCounter.get()
                    + "\nduration: " + duration + "\nhasSeek: " + echoReady + Boolean.toString(hasDlnaRenderer())
                    + "\nParty: " + mIsPartyMode;
            if (totalTime != totalPlayTime) {
                playStatus += "\nnewTotalPlayTime: " + totalTime;
            }
            playStatus += "\ntokenTime: " + finalStartTime;
            playStatus += "\nListInfo:\n" + snapshotsText;
            if (startTime != firstPlayTime || totalPlayTime != totalTime ||
                    (!echoReady && totalPlayTime > 5000L + duration) ||
                    totalPlayTime > duration * 10L) {
                DebugLog.warn("KGPlayerManager", playStatus);
            }
        }
    }

    public void traceError(KGMusicWrapper wrapper, int errorCode, int param) {
        ServiceLog.error("KGPlayerManager", "traceError-" + errorCode + ", " + param + ", song:\n"
                + (wrapper == null ? null : wrapper.toDebugString()));
        if (StatisticsReporter.isEnabled(true) && wrapper != null) {
            String str = buildStatKey(wrapper, 0);
            int sourceType;
            if (!isBusy()) {
                List<FileHolder> fileHolders = DownloadManager2.getFileHolders(wrapper.getKGFile(true).getKey());
                int fileHolderFlags = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
                int flags = 0;
                if (fileHolders != null && fileHolders.size() > 0) {
                    for (FileHolder fileHolder : fileHolders) {
                        flags |= fileHolder.getFlags();
                    }
                }
                sourceType = (flags & fileHolderFlags) > 0 ? 1 : 0;
                sourceType = sourceType != 0 ? 4 : 1;
            } else {
                KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(wrapper.getKGFile(true).getFileId());
                sourceType = downloadInfo != null && downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED ? 2 : 3;
            }
            int errorMergedCode = errorCode * 1000 + param;
            if (repeatMode2 == 3) {
                setNewEhc(101);
            } else if (repeatMode2 == 1) {
                setNewEhc(102);
            } else {
                setNewEhc(103);
            }
            traceSongPlay(wrapper, str, getCurrentPosition(), getDuration(), sourceType, errorMergedCode, isBuffering2(), 0);
        }
        int errorParam = errorCode == 13 || errorCode == 19 ? param : 0;
        try {
            reportError(wrapper, errorCode, errorParam);
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void reportError(KGMusicWrapper wrapper, int errorCode, int param) {
        int musicType = -1;
        int quality = -1;
        if (wrapper!= null) {
            musicType = wrapper.getSongType();
            quality = wrapper.getQuality();
        }
        musicType = musicType == 0 ? 0 : -1;
        int installType = SettingPreferences.getInstance().getInstallType();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("oldver", SettingPreferences.getInstance().getOldVersion());
            jsonObj.put("musicType", musicType);
            if (currentItem != null) {
                jsonObj.put("playHash", currentItem.getHash());
            } else {
                jsonObj.put("playHash", "");
            }
            jsonObj.put("quality", quality);
            jsonObj.put("installType", installType);
            if (useDecodePlayer()) {
                jsonObj.put("decodePlayer", true);
            }
            jsonObj.put("mode", DisplayUtils.getDisplayMode());
            jsonObj.put("sdk", DisplayUtils.getSdkVersion());
            jsonObj.put("isCover", EnvManager.isCover());
            if (wrapper != null) {
                JSONObject sourceObj = new JSONObject();
                String filePath = wrapper.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("filePath", currentItem.getFilePath());
                    errObj.put("bitrate", currentItem.getBitrate());
                    errObj.put("hash", currentItem.getHash());
                    sourceObj.put("errorSong", errObj);
                } else {
                    jsonObj.put("path", filePath);
                    if (FileUtils2.exists(filePath)) {
                        jsonObj.put("existSize", FileUtils2.getSize(filePath));
                    } else {
                        jsonObj.put("exists", false);
                    }
                    LocalFile localFile = new LocalFile(filePath);
                    String parentFile = localFile.getParent();
                    jsonObj.put("parentPath", parentFile + " --- " + FileUtils2.exists(parentFile));
                    File[] files = FileUtils2.listFiles(parentFile);
                    if (files != null) {
                        jsonObj.put("listFilesSize", files.length);
                        if ((files).length > 1) {
                            jsonObj.put("listFile", files[1]);
                        } else if ((files).length > 0) {
                            jsonObj.put("listFile", files[0]);
                        }
                    } else {
                        jsonObj.put("listFilesSize", -1);
                    }
                }
                JSONObject songInfo = new JSONObject();
                songInfo.put("filePath", filePath);
                songInfo.put("bitrate", wrapper.getBitrate());
                songInfo.put("hash", wrapper.getHash());
                sourceObj.put("tempSong", songInfo);
                if (!TextUtils.isEmpty(wrapper.getDownloadKey())) {
                    String[] logs = DownloadLogHelper.getLogs(wrapper.getDownloadKey());
                    if (logs != null) {
                        JSONArray logsArray = new JSONArray();
                        for (String log : logs) {
                            logsArray.put(log);
                        }
                        sourceObj.put("downloadLogs", logsArray);
                    }
                    KGFile file = DownloadManager2.getFileByKey(wrapper.getDownloadKey());
                    if (file != null) {
                        JSONObject stateObj = new JSONObject();
                        stateObj.put("filesize", file.getFileSize());
                        stateObj.put("filePath", file.getFilePath());
                        stateObj.put("addTime", file.getAddTime());
                        stateObj.put("lastModifyTime", file.getLastModifyTime());
                        KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(file.getKey());
                        if (info != null) {
                            stateObj.put("state", info.getState());
                            stateObj.put("haveRead", info.getHaveRead());
                            stateObj.put("tmpPath", info.getTmpPath());
                        } else {
                            stateObj.put("state", -1);
                            stateObj.put("haveRead", 0);
                            stateObj.put("tmpPath", "");
                        }
                        List<FileHolder> holders = DownloadManager2.getFileHolders(file.getKey());
                        if (holders != null) {
                            int combinedFlags = 0;
                            for (FileHolder holder : holders) {
                                combinedFlags |= holder.getFlags();
                            }
                            stateObj.put("holdtype", combinedFlags);
                        } else {
                            stateObj.put("holdtype", 0);
                        }
                        sourceObj.put("downloadState", stateObj);
                    }
                }
                jsonObj.put("songInfo", sourceObj);
            }
            if (param > 0) {
                jsonObj.put("streamErrorCode", param);
            }
            JSONObject dataObj = new JSONObject();
            dataObj.put("data", jsonObj);
            if (UserPrefs.isSessionValid()) {
                String log = DebugLog.getLog();
                if (log != null) {
                    dataObj.put("errorLog", log);
                }
            }
            StatisticsEvent event = new StatisticsEvent(7);
            event.setContent(dataObj.toString());
            switch (errorCode) {
                case 0:
                    event.setEventId(1200019);
                    break;
                case 1:
                    event.setEventId(1200006);
                    break;
                case 2:
                case 3:
                case 4:
                    event.setEventId(1200019);
                    break;
                case 5:
                    event.setEventId(1200020);
                    break;
                case 6:
                    event.setEventId(1000408);
                    break;
                case 7:
                    event.setEventId(1200008);
                    break;
                case 8:
                    event.setEventId(1200007);
                    break;
                case 9:
                    event.setEventId(1200018);
                    break;
                case 10:
                    event.setEventId(1200020);
                    break;
                case 11:
                    event.setEventId(1200022);
                    break;
                case 12:
                    event.setEventId(1200021);
                    break;
                case 13:
                    event.setEventId(1200023);
                    event.setStreamError(param);
                    break;
                case 14:
                    event.setEventId(1200025);
                    break;
                case 15:
                case 16:
                    event.setEventId(1200028);
                    break;
                case 17:
                    event.setEventId(1200029);
                    break;
                case 18:
                default:
                    break;
                case 19:
                    event.setEventId(1200026);
                    break;
                case 20:
                    event.setEventId(1200009);
                    break;
            }
            StatisticsManager.report(new StatisticsDispatch(context, event));
        } catch (JSONException e) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            PrintStream printStream = new PrintStream(outputStream);
            if (DebugLog.enabled) {
                DebugLog.info("KGPlayerManager", "Couldn't load lib: " + e.getMessage());
            }
            e.printStackTrace(printStream);
        }
    }

    @Override
    protected boolean isMainPlayer() {
        return true;
    }

    private void setNewEhc(int ehc) {
        this.newEhc = ehc;
        PlayerManager.ehc = ehc;
    }

    /** The end-how code of the song that played last, as the service logs it. */
    public static volatile int ehc = 0;

    private boolean useDecodePlayer() {
        return isUsingDecoder();
    }

    /** The player decodes the audio itself, so its channel volumes and bands can be set. */
    public boolean isUsingDecoder() {
        return getPlayer() instanceof DecodePlayerController;
    }

    private boolean usesEffectPlayer() {
        return getPlayer() instanceof EffectPlayerController;
    }

    /** The player exists and takes the sound effects. */
    public boolean isEffectPlayerReady() {
        return usesEffectPlayer();
    }

    @Override
    public void pause() {
        pauseInstant(true);
    }

    public void pauseWithReason(int pauseReason) {
        pauseInternal(false, pauseReason);
    }

    public void pauseInstant(boolean pause) {
        pauseInternal(pause, 0);
    }

    public void pauseInternal(boolean pause, int pauseReason) {
        ServiceLog.debug("KGPlayerManager", "pause: " + pauseReason + ", instant: " + pause);
        PauseReasonHolder.getInstance().setReason(pauseReason);
        if (isKuqunPlaying()) {
            PlaybackApmHelper.getInstance().report(currentItem,
                    ApmDataEnum.APM_KUQUN_BUFFERING, false, "");
        } else {
            PlaybackApmHelper.getInstance().report(currentItem,
                    ApmDataEnum.APM_SONG_BUFFERING, false, "");
        }
        stateTracker.track(4);
        if (hasDlnaRenderer()) {
            dlnaController.pause();
        } else if (isUsingCrossPlatformPlayer()) {
            channelController.pause();
        } else {
            instantPause(pause);
        }
        showMessageRes(2);
        startIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra(
                "screen_on", false));
        if (backgroundHelper != null) {
            backgroundHelper.pause();
        }
        PlaybackApmHelper.getInstance().flush();
        DailyStatisticUtil.runDailyReport();
        saveQueueNotFrequent();
        if (EnvManager.isEnvReady()) {
            enableEcho(false);
        }
        AudiobookListenRecordUtils.onPausePlay(currentItem, getCurrentPosition());
    }

    public void restartPlayback() {
        if (isBusy()) {
            crossfadeEnabled = true;
        }
        pauseWithReason(68);
        bufferingLevel = 2;
    }

    public boolean isBuffering3() {
        return getPlayStatus() == 8;
    }

    @Override
    public boolean isBusy() {
        return isNetPlay || super.isBusy();
    }

    public boolean hasQueuedWork() {
        if (bufferCount2 != 0) {
            return true;
        }
        return isIdleState();
    }

    public void clearQueue(boolean showTip) {
        synchronized (playQueue) {
            setNewEhc(7);
            resetState();
            playQueue.clear();
            setAudioEffectMode(0);
            clearQueue();
            if (showTip) {
                showTipMessage("com.zaltatro.android.music.queuechanged");
                showTipMessage("com.zaltatro.android.music.metachanged");
            }
        }
    }

    public int removeRange(int start, int end) {
        int count = removeRangeCore(start, end);
        showTipMessage("com.zaltatro.android.music.queuechanged");
        return count;
    }
    public int removeRange(int start, int end, boolean notifyListeners) {
        return notifyListeners ? removeRange(start, end) : removeRangeImpl(start, end, false);
    }

    private int removeRangeCore(int start, int end) {
        return removeRangeImpl(start, end, true);
    }
    private int removeRangeImpl(int start, int end, boolean tip) {
        synchronized (cacheBytes) {
            int pos = playQueue.getPosition();
            boolean curPlayingTrack = false;
            if (start <= pos && pos <= end) {
                bufferingLevel = 3;
                if (end < start) {
                    return 0;
                }
                curPlayingTrack = true;
            }
            if (start < 0) {
                start = 0;
            }
            if (end >= getQueueSize()) {
                end = getQueueSize() - 1;
            }
            PlayQueue<Object> oldQueue = new PlayQueue<Object>();
            for (int i = end; i >= start; i--) {
                playQueue.removeAt(i);
            }
            if (curPlayingTrack && tip) {
                setNewEhc(5);
                if (getQueueSize() == 0) {
                    showTipMessage("com.zaltatro.android.music.listchanged");
                    resetState();
                } else if ((playQueue.getPosition()) >= getQueueSize()) {
                    playQueue.setPosition(0);
                }
                boolean wasPlaying = isPlaying();
                resetState();
                KGMusicWrapper wrapper = getCurrentItem();
                if (wrapper == null) {
                    ExceptionReporter.getInstance().report(11600063, 117);
                } else {
                    setNewEhc(5);
                    playWrapper(wrapper, wasPlaying);
                }
                if (wasPlaying) {
                    showMessageRes(2);
                }
            }
        }
        if (getQueueSize() <= 0) {
            showTipMessage("com.zaltatro.android.music.metachanged");
            showTipMessage("com.zaltatro.android.music.listen_part_changed");
        }
        return end - start + 1;
    }

    public int removeSongsById(long trackId, long sourceId) {
        int count;
        synchronized (cacheBytes) {
            count = 0;
            List<KGMusicWrapper> queue = playQueue.getList();
            for (int i = 0; i < getQueueSize(); i++) {
                if ((queue.get(i)).getSongId() == trackId) {
                    count += removeRangeCore(i, i);
                    i--;
                }
            }
        }
        showTipMessage("com.zaltatro.android.music.queuechanged");
        return count;
    }

    public void clearAll() {
        synchronized (playQueue) {
            setNewEhc(7);
            resetState();
            playQueue.clear();
            setAudioEffectMode(0);
            clearQueue();
            sendPlayerSession(8, -1, true);
            showTipMessage("com.zaltatro.android.music.metachanged");
            showTipMessage("com.zaltatro.android.music.listen_part_changed");
            showTipMessage("com.zaltatro.android.music.queuechanged");
            showTipMessage("com.zaltatro.android.music.playbackend");
        }
    }
    private boolean playRequested;
    private PlayStateListener playStateListener;
    private long startTime;
    private String playSource;
    private String tipMessage;
    private volatile boolean seeking;
    private boolean preferWrapperDuration = false;
    private boolean hasStarted = false;
    private boolean pausedByUser = false;
    private int defaultQuality = QualityLevel.QUALITY_NONE.getValue();
    private String sourceTag = "";
    private boolean stopAfterCurrent = false;
    private int retryTimes = 0;
    private boolean preparing = false;
    public long markTime = -1L;
    public int stateIdle;
    public int statePreparing;
    public int statePrepared;
    public int statePlaying;
    private long prepareTime;
    public boolean needRefresh;
    private int pendingPosition;
    private boolean halfPlayReported;
    public byte[] audioData;
    private boolean playLocked;
    private EventCollector eventCollector;
    private PlayTimeRecorder playTimeRecorder;

    /**
     * Removes every queue entry whose hash equals any given hash and returns how many were
     * removed. The queue-changed notice is sent outside the lock, even when nothing was removed.
     * An IndexOutOfBoundsException ends the whole scan, and the count reached so far is returned.
     */
    public int removeByHashes(String[] hashes) {
        int removed;
        synchronized (this) {
            removed = 0;
            scan: {
                List<KGMusicWrapper> list;
                int i;
                try {
                    list = playQueue.getQueue();
                    i = 0;
                    removed = 0;
                } catch (IndexOutOfBoundsException ex) {
                    break scan;
                }
                while (true) {
                    int j;
                    int currentMatch;
                    try {
                        if (i >= hashes.length) {
                            break;
                        }
                        j = 0;
                        currentMatch = -1;
                    } catch (IndexOutOfBoundsException ex) {
                        break;
                    }
                    try {
                        for (; j < list.size(); j++) {
                            if (list.get(j) != null && list.get(j).getHashValue() != null && list.get(j).getHashValue().equals(hashes[i])) {
                                if (j != playQueue.getCurrentIndex()) {
                                    removed += removeRange(j, j);
                                    // Steps back so the entry that slid into slot j is checked
                                    // too; otherwise adjacent duplicates would be skipped.
                                    j--;
                                } else {
                                    currentMatch = j;
                                }
                            }
                        }
                        // the playing entry is removed last
                        if (currentMatch != -1) {
                            // currentMatch stays valid here because only entries after it can be
                            // deleted once it is recorded, and those do not shift it.
                            removed += removeRange(currentMatch, currentMatch);
                        }
                        i++;
                    } catch (IndexOutOfBoundsException ex) {
                        break;
                    }
                }
            }
        }
        showTipMessage("com.zaltatro.android.music.queuechanged");
        return removed;
    }

    public int removeByIds(long[] ids) {
        return removeByIds(ids, true);
    }

    /**
     * For each id, only the first matching entry in queue order is removed, even when it is the
     * playing one; later duplicates stay. The size is read once per id. An
     * IndexOutOfBoundsException stops processing of all remaining ids, and the count so far is
     * returned.
     */
    public int removeByIds(long[] ids, boolean notifyListeners) {
        int removed;
        synchronized (this) {
            removed = 0;
            scan: {
                List<KGMusicWrapper> list;
                int i;
                try {
                    list = playQueue.getQueue();
                    i = 0;
                    removed = 0;
                } catch (IndexOutOfBoundsException ex) {
                    break scan;
                }
                try {
                    for (; i < ids.length; i++) {
                        int size = getQueueSize();
                        int index = 0;
                        while (true) {
                            if (index < size) {
                                if (list.get(index) == null || index >= list.size() || list.get(index).getMusicId() != ids[i]) {
                                    index++;
                                    continue;
                                }
                                if (index == playQueue.getCurrentIndex()) {
                                    // The break leaves index pointing at the current entry, so the
                                    // check below removes it. A non-current match or no match
                                    // falls through to index = -1.
                                    break;
                                }
                                removed += removeRange(index, index, notifyListeners);
                            }
                            index = -1;
                            break;
                        }
                        if (index != -1) {
                            removed += removeRange(index, index, notifyListeners);
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {}
            }
        }
        showTipMessage("com.zaltatro.android.music.queuechanged");
        return removed;
    }

    public String getPlayingFilePath() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getFilePath();
        }
        return "";
    }

    /**
     * Priority: the user-selected hash, then the playing hash for listen-part items, then a
     * non-empty file hash, then the playing hash ("" when nothing is queued).
     */
    public String getPlayingRealHash() {
        KGMusicWrapper wrapper = getCurrentItem();
        return wrapper != null && wrapper.isUserSelected() ? wrapper.getUserSelHash()
                : wrapper != null && wrapper.isListenPart() ? getPlayingHashValue()
                : wrapper != null && !TextUtils.isEmpty(wrapper.getFileHash()) ? wrapper.getFileHash() : getPlayingHashValue();
    }

    /**
     * When the user picked a quality that matches the playing quality, the file hash is used only
     * if the item has no file id or its local file exists and the file hash is non-empty. Any
     * quality mismatch uses the user-selected hash.
     */
    public String getPlayingHashValueForLyric() {
        KGMusicWrapper wrapper = getCurrentItem();
        String hash;
        if (wrapper != null && wrapper.isUserSelected()) {
            if (wrapper.getQuality() == wrapper.getUserSelQuality().getValue()) {
                if (DebugLog.isDebug) {
                    DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric quality same");
                }
                if (wrapper.getFileId() != 0 && !isFileCached(wrapper, false)) {
                    hash = wrapper.getUserSelHash();
                    if (DebugLog.isDebug) {
                        DebugLog.d("KGPlayerManager",
                                "getPlayingHashValueForLyric quality same local no exist use usersel hash: " + hash);
                    }
                } else if (!TextUtils.isEmpty(wrapper.getFileHash())) {
                    hash = wrapper.getFileHash();
                    if (DebugLog.isDebug) {
                        DebugLog.d("KGPlayerManager",
                                "getPlayingHashValueForLyric quality same local exist use file hash: " + hash);
                        DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric print userselhash: " + wrapper.getUserSelHash());
                    }
                } else {
                    hash = wrapper.getUserSelHash();
                    if (DebugLog.isDebug) {
                        DebugLog.d("KGPlayerManager",
                                "getPlayingHashValueForLyric quality same local no file hash use usersel hash: " + hash);
                    }
                }
            } else {
                hash = wrapper.getUserSelHash();
                if (DebugLog.isDebug) {
                    DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric quality not same  use usersel hash: " + hash);
                }
            }
        } else if (wrapper != null && wrapper.isListenPart()) {
            hash = getPlayingHashValue();
            if (DebugLog.isDebug) {
                DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric is listen part use hash: " + hash);
            }
        } else if (wrapper != null && !TextUtils.isEmpty(wrapper.getFileHash())) {
            hash = wrapper.getFileHash();
            if (DebugLog.isDebug) {
                DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric use file hash directory: " + hash);
            }
        } else {
            hash = getPlayingHashValue();
            if (DebugLog.isDebug) {
                DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric last condition: " + hash);
            }
        }
        return hash;
    }

    public String getPlayingHashValue() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getHashValue();
        }
        return "";
    }

    public long getPlayingMixSongId() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getMixSongId();
        }
        return 0L;
    }

    public String getTipMessage() {
        return tipMessage;
    }

    public void clearTipMessage() {
        tipMessage = null;
    }

    public int getPlayingQuality() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getQuality();
        }
        return defaultQuality;
    }

    public boolean isPlayingMarked() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.isMarked();
        }
        return false;
    }

    /**
     * The flag is set on the wrapper and on whichever of KGMusic and KGFile are present, so all
     * three stay in agreement.
     */
    public void setPlayingMarked(boolean marked) {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            wrapper.setMarked(marked);
            if (wrapper.getKGMusic() != null) {
                wrapper.getKGMusic().setMarked(marked);
            }
            if (wrapper.getKGFile() != null) {
                wrapper.getKGFile().setMarked(marked);
            }
        }
    }

    public boolean isPlayingInFavorites() {
        return PlaylistSongDao.isInPlaylist(1L, getPlayingMusicId());
    }

    public boolean isPlayingHashOrMp3() {
        return !TextUtils.isEmpty(getPlayingHashValue()) || "audio/mpeg".equalsIgnoreCase(getPlayingMimeType());
    }

    /**
     * -1 means either no current item or a getter that threw.
     */
    public long getPlayingMusicId() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            try {
                return wrapper.getMusicId();
            } catch (Exception ex) {
                return -1L;
            }
        }
        return -1L;
    }

    public long getPlayingAudioId() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            try {
                return wrapper.getAudioId();
            } catch (Exception ex) {
                return -1L;
            }
        }
        return -1L;
    }

    public String getPlayingSource() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            try {
                return wrapper.getSource();
            } catch (Exception ex) {
                // The same fallback text is used when there is no item and when the getter throws.
                return "\u672a\u77e5\u6765\u6e90";
            }
        }
        return "\u672a\u77e5\u6765\u6e90";
    }

    public String getPlayingArtistName() {
        return getArtistName(context, getCurrentItem());
    }

    /**
     * For items without a KGMusic, the unknown-artist text is returned as is when the file's
     * artist name equals it. Otherwise the artist is parsed from the display name.
     */
    public static String getArtistName(Context context, KGMusicWrapper wrapper) {
        if (wrapper != null) {
            if (!wrapper.hasKGMusic()) {
                String unknownArtist = getUnknownArtistName();
                if (unknownArtist.equals(wrapper.getKGFile().getArtistName())) {
                    return unknownArtist;
                }
            }
            return SongNameParser.parseArtistName(wrapper.getDisplayName());
        }
        return "";
    }

    public String getPlayingAlbumName() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null && wrapper.getKGMusic() != null) {
            return wrapper.getKGMusic().getAlbumName();
        }
        return "";
    }

    public String formatSongName(String name) {
        return SongNameParser.formatName(name);
    }

    public String getPlayingAlbumCover() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null && wrapper.getKGMusic() != null) {
            return wrapper.getKGMusic().getAlbumCover();
        }
        return "";
    }

    /**
     * This is a database lookup on every call. With nothing queued, the id looked up is -1.
     */
    public String getPlayingMusicImage() {
        KGMusic kgMusicById = KGMusicDao.getKGMusicById(getPlayingMusicId(), "");
        if (kgMusicById != null) {
            return kgMusicById.getImageUrl();
        }
        return "";
    }

    public long getPlayingSingerId() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getSingerId();
        }
        return -1L;
    }

    /**
     * Unlike the other getters, this returns the unknown-artist text rather than "" when nothing
     * is queued.
     */
    public String getPlayingSinger() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getSinger();
        }
        return getUnknownArtistName();
    }

    /**
     * Radio mode reports -1 even when an item is playing.
     */
    public long getPlayingAlbumId() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (!isRadioMode() && wrapper != null) {
            return wrapper.getAlbumId();
        }
        return -1L;
    }

    /**
     * Radio mode reports null even when an item is playing.
     */
    public String getPlayingRecordId() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (!isRadioMode() && wrapper != null) {
            return String.valueOf(wrapper.getRecordId());
        }
        return null;
    }

    public String getPlayingTrackName() {
        return getTrackName(context, getCurrentItem());
    }

    /**
     * A KGMusic track name overrides the KGFile one. The display name is parsed only when both are
     * empty.
     */
    public static String getTrackName(Context context, KGMusicWrapper wrapper) {
        String trackName = "";
        if (wrapper != null) {
            if (wrapper.hasKGFile()) {
                trackName = wrapper.getKGFile().getTrackName();
            }
            if (wrapper.hasKGMusic()) {
                trackName = wrapper.getKGMusic().getTrackName();
            }
            if (!TextUtils.isEmpty(trackName)) {
                return trackName;
            }
            trackName = SongNameParser.parseTrackName(wrapper.getDisplayName());
        }
        return trackName;
    }

    /**
     * Falls back to a fixed literal when the application context or resources are unavailable.
     */
    public static String getUnknownArtistName() {
        try {
            return KGCommonApplication.getContext().getResources().getString(R.string.unknown_artist_name);
        } catch (Exception ex) {
            return "\u672a\u77e5\u6b4c\u624b";
        }
    }

    public String getPlayingMimeType() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getMimeType();
        }
        return "";
    }

    public String getPlayingDisplayName() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getDisplayName();
        }
        return "";
    }

    public long getPlayingFileSize() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            return wrapper.getFileSize();
        }
        return 0L;
    }

    /**
     * Synchronized on this, the same lock the queue removals use, so the path is not written while
     * entries are being removed.
     */
    public void setPlayingFilePath(String path) {
        synchronized (this) {
            if (getCurrentItem() != null) {
                getCurrentItem().setFilePath(path);
            }
            return;
        }
    }

    @Override
    public int getBufferedPosition() {
        if (hasDlnaRenderer()) {
            return dlnaController.getBufferedPosition();
        }
        return super.getBufferedPosition();
    }

    /**
     * DLNA mode is checked before channel mode, so it wins if both are active.
     */
    @Override
    public boolean isPrepared() {
        if (hasDlnaRenderer()) {
            return dlnaController.isPrepared();
        }
        if (isUsingCrossPlatformPlayer()) {
            return channelController.isPrepared();
        }
        return super.isPrepared();
    }

    @Override
    public boolean isPlaying() {
        if (hasDlnaRenderer()) {
            return dlnaController.isPlaying();
        }
        if (isUsingCrossPlatformPlayer()) {
            return channelController.isPlaying();
        }
        return super.isPlaying();
    }

    public boolean isPlayListenPartMode() {
        // Reads the currentItem field directly rather than through getCurrentItem().
        KGMusicWrapper wrapper = currentItem;
        if (DebugLog.isDebug) {
            if (wrapper != null) {
                DebugLog.log("listen_part_log", "isPlayListenPartMode=" + wrapper.getDisplayName() + ", is part " + wrapper.isListenPart());
            } else {
                DebugLog.log("listen_part_log", "wrapper is null");
            }
        }
        return wrapper != null && wrapper.isListenPart();
    }

    public MusicTransParamEnenty getPlayingTransParam() {
        KGMusicWrapper wrapper = getCurrentItem();
        return wrapper != null ? wrapper.getTransParam() : null;
    }

    public HashOffset getPlayingHashOffset() {
        KGMusicWrapper wrapper = getCurrentItem();
        return wrapper != null ? wrapper.getHashOffset() : null;
    }

    public void refreshFee(KGMusicWrapper wrapper) {
        QueueFeeRefresher.refresh(wrapper, getQueue());
    }

    public void refreshQueueFees() {
        QueueFeeRefresher.refreshAll(getQueue());
    }

    public void refreshPlayingFee(KGMusicWrapper wrapper) {
        QueueFeeRefresher.Callback callback = new QueueFeeRefresher.Callback() {
            @Override
            public void onResume(KGMusicWrapper wrapper) {
                int index = PlayerManager.this.playQueue.getCurrentIndex();
                if (DebugLog.isDebug) {
                    DebugLog.log("dev-log-refreshPlayQueue", "resumePlay pos:" + index + "\uff0cisPlaying:");
                }
                // A negative play index is clamped to 0 so a resume always starts a valid entry.
                PlaybackServiceUtil.playAt(index <= 0 ? 0 : index);
            }

            @Override
            public void onPlayAt(KGMusicWrapper wrapper, int index) {
                // The queue-changed notice goes out before playAt so listeners see the refreshed
                // queue when the new song starts.
                PlayerManager.this.showTipMessage("com.zaltatro.android.music.queuechanged");
                PlaybackServiceUtil.playAt(index);
                if (DebugLog.isDebug) {
                    DebugLog.log("dev-log-refreshPlayQueue",
                            "\u5f53\u524d\u64ad\u653e\u7684\u4e0d\u662f\u6307\u5b9a\u6b4c\u66f2\uff0c\u5207\u5230\u91cd\u65b0\u64ad\u653e pos:"
                            + index);
                }
            }

            @Override
            public void onInsertPlay(KGMusicWrapper wrapper) {
                if (DebugLog.isDebug) {
                    DebugLog.log("dev-log-refreshPlayQueue", "\u63d2\u5165\u8868\u4e2d\u64ad\u653e:");
                }
                PlaybackServiceUtil.insertPlay(new KGMusicWrapper[]{wrapper}, 0, false, true, true);
            }
        };
        QueueFeeRefresher.refreshPlaying(wrapper, getCurrentItem(), getQueue(), callback);
    }

    /**
     * Does nothing while playback is locked.
     */
    public void refreshListenPart(String hashValue, String extraInfo) {
        if (PlaybackServiceUtil.isPlayLocked()) {
            return;
        }
        ListenFeeChecker.Callback callback = new ListenFeeChecker.Callback() {
            @Override
            public void onSupported(KGMusicWrapper wrapper) {
                // Acts only if the checked wrapper is still the same object as the current item
                // and still in listen-part mode, since the check may finish after the user has
                // switched songs.
                if (wrapper == PlayerManager.this.getCurrentItem() && PlayerManager.this.isPlayListenPartMode()) {
                    // Position and playing state are captured before the 150 ms delay so the
                    // replay resumes where the listener was, with the same paused or playing
                    // state.
                    int position = PlayerManager.this.getCurrentPosition();
                    boolean playing = PlayerManager.this.isPlaying();
                    if (DebugLog.isDebug) {
                        DebugLog.log("refreshPlayQueue",
                                "support isPlayListenPartMode pos:" + position + "\uff0cisPlaying:" + PlayerManager.this.isPlaying());
                    }
                    SystemClock.sleep(150);
                    PlayerManager.this.playWrapper(wrapper, playing, position);
                }
            }

            @Override
            public void onQueueChanged() {
                PlayerManager.this.showTipMessage("com.zaltatro.android.music.queuechanged");
            }
        };
        ListenFeeChecker.check(hashValue, extraInfo, getCurrentItem(), isPlayListenPartMode(), getQueue(), callback);
    }

    public void setFeesManager(FeesManager2 manager) {
        feesManager = manager;
    }

    public void clearFeesManager() {
        feesManager = null;
    }

    public void setForceCallback(TaskScheduler forceCallback) {
        this.forceCallback = forceCallback;
        if (DebugLog.isDebug) {
            DebugLog.log("dev-log", "addForceCallBack \u8d4b\u503c\u4e86");
        }
    }

    public void clearForceCallback() {
        forceCallback = null;
    }

    public void notifyForceCallback(int code, List<KeyValue> list) {
        // The field is copied to a local so a concurrent clearForceCallback cannot null it between
        // the check and the call.
        TaskScheduler callback = this.forceCallback;
        if (callback != null) {
            try {
                // A RemoteException is printed and swallowed, so the callback is dropped for that
                // code without retrying.
                callback.onForce(code, list);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else if (DebugLog.isDebug) {
            DebugLog.d("dev-log", "iForceCallback == null");
        }
    }

    public void replayPlaying(long position) {
        KGMusicWrapper wrapper = getCurrentItem();
        // The listen check state of the item is reset before replaying, and playback always
        // restarts in the playing state.
        ListenFeeChecker.reset(wrapper);
        playWrapper(wrapper, true, position);
    }

    /**
     * Invalid fee data is never passed to the fees manager. A null manager or any thrown exception
     * silently skips the insert.
     */
    private void insertFeeData(KGMusicWrapper wrapper) {
        try {
            FeeData data = new FeeData(wrapper);
            if (FeeDataChecker.isInvalid(data)) {
                if (DebugLog.isDebug) {
                    DebugLog.log("FeeStatus_insertData-player-\u65e0\u6548\u6570\u636e",
                            FeeDataPrinter.describe(data));
                }
                return;
            }
            if (feesManager != null) {
                feesManager.insertData(wrapper);
            }
        } catch (Exception ex) {}
    }

    public void refreshFees(KGMusicWrapper[] wrappers) {
        if (wrappers != null && wrappers.length != 0) {
            try {
                // The checker gets a copy of the queue list, not the live list. The queue-changed
                // notice is sent only if the refresh does not throw; null or empty input does
                // nothing.
                ListenFeeChecker.refresh(wrappers, new ArrayList(getQueue()));
                showTipMessage("com.zaltatro.android.music.queuechanged");
            } catch (Exception ex) {}
        }
    }

    /**
     * The seek event is recorded before the mode branches, so it is logged for DLNA and channel
     * playback too, but only while prepared and playing.
     */
    @Override
    public void seekTo(int position) {
        if (isPrepared() && isPlaying()) {
            recordPlayStatus(2);
        }
        // DLNA and channel seeks return early, so the seeking flag, the session update, the
        // buffering notice and the state tracker are touched only for the local player.
        if (hasDlnaRenderer()) {
            dlnaController.seekTo(position);
            return;
        }
        if (isUsingCrossPlatformPlayer()) {
            channelController.seekTo(position);
            return;
        }
        super.seekTo(position);
        playSequence++;
        seeking = true;
        sendPlayerSession(getPlayStatus(), 2, false);
        // Seeking past the buffered data stalls playback, so listeners are told about buffering
        // right away.
        if (position > getBufferedPosition()) {
            showTipMessage("com.zaltatro.android.play_buffering");
        }
        PlayStateTracker.getInstance().onStateChanged();
    }

    /**
     * Order: DLNA value, then a positive player value (skipped in listen-part mode), then the
     * wrapper's duration, then -1. For example, a DLNA duration of 0 and a wrapper duration of
     * 215432 gives 215000.
     */
    @Override
    public int getDuration() {
        if (hasDlnaRenderer()) {
            int duration = dlnaController.getDuration();
            // fall back to the wrapper's duration, rounded down to whole seconds
            return duration == 0 && currentItem != null ? (int) currentItem.getDuration() / 1000 * 1000 : duration;
        }
        if (!isPlayListenPartMode() && isPlayerReady()) {
            int duration = super.getDuration();
            if (duration > 0) {
                // Only positive player durations are remembered, so a failed read never overwrites
                // the last good value.
                lastDuration = duration;
                return duration;
            }
        }
        KGMusicWrapper wrapper = currentItem;
        if (wrapper != null && wrapper.getDuration() > 0L) {
            return (int) wrapper.getDuration();
        }
        return -1;
    }

    public long getPlayedTime() {
        PlayTimeRecorder recorder = this.playTimeRecorder;
        if (recorder != null) {
            return recorder.getPlayTime();
        }
        return 0L;
    }

    /**
     * With preferWrapperDuration set, a positive wrapper duration wins. Otherwise the player's
     * value is used only for online play with a ready player; everything else falls back to the
     * wrapper, or -1 when nothing is queued.
     */
    public long getPlayingDuration() {
        KGMusicWrapper wrapper = getCurrentItem();
        int duration;
        if (preferWrapperDuration && wrapper != null) {
            long wrapperDuration = wrapper.getDuration();
            if (wrapperDuration > 0L) {
                return wrapperDuration;
            }
            if (isOnline && isPlayerReady()) {
                duration = super.getDuration();
                return duration;
            }
        }
        if (!isOnline || !isPlayerReady()) {
            if (wrapper != null) {
                return wrapper.getDuration();
            }
            return -1L;
        }
        duration = super.getDuration();
        return duration;
    }

    /**
     * A non-zero pendingPosition overrides the player. The result is -1 while not prepared, and
     * lastPosition keeps only positive readings.
     */
    @Override
    public int getCurrentPosition() {
        if (hasDlnaRenderer()) {
            return dlnaController.getCurrentPosition();
        }
        if (isUsingCrossPlatformPlayer()) {
            return channelController.getPlayPosition();
        }
        int pending = this.pendingPosition;
        if (pending != 0) {
            return pending;
        }
        int position = super.getCurrentPosition();
        if (!prepared) {
            position = -1;
        }
        if (position > 0) {
            lastPosition = position;
        }
        // Half-play detection runs only as a side effect of position reads, so it fires only if
        // positions are polled while inside the window.
        checkHalfPlayed(position);
        return position;
    }

    // reports once when playback passes the middle of the song (within one second)
    private void checkHalfPlayed(int position) {
        if (!halfPlayReported) {
            int duration = getDuration();
            if (duration <= 0) {
                return;
            }
            long half = duration / 2;
            long current = position;
            // For example, a duration of 240000 gives half = 120000, so positions 119001 to 120999
            // trigger the single report.
            if (current > half - 1000L && current < half + 1000L) {
                halfPlayReported = true;
                PerfMonitor.getInstance().markHalfPlayed();
            }
        }
    }
    private int playTypeCache;
    private int playStateCache;
    public volatile boolean buffering3;
    private boolean autoNext3 = false;
    public int bufferSize2 = 20;
    private PlayTracker playTracker = new PlayTracker();
    public int statePaused2;
    public int stateSwitch;
    public int stateError;
    private int kuqunPlayMode;
    private PlayerHelper playerHelper;
    private KGPlayerSettings playerSettings;

    public boolean isAutoNext() {
        return autoNext3;
    }

    public void setAutoNext(boolean flag) {
        autoNext3 = flag;
    }

    public void setStatus(int i) {
        repeatMode2 = i;
    }

    public void applyPlayMode(final int mode, boolean isSave) {
        applyPlayModeFull(mode, true, isSave);
    }

    public void applyPlayModeFull(final int mode, boolean force, boolean isSave) {
        PlayMode p;
        switch (mode) {
            case 1:
                PlayModeRecorder.record(1);
                p = PlayMode.REPEAT_ALL;
                break;

            case 2:
                PlayModeRecorder.record(2);
                p = PlayMode.REPEAT_SINGLE;
                break;

            case 3:
                PlayModeRecorder.record(3);
                p = PlayMode.RANDOM;
                break;

            // Unknown modes are recorded and applied as REPEAT_ALL, but the raw mode value is
            // still what gets stored in the settings below.
            default:
                PlayModeRecorder.record(1);
                p = PlayMode.REPEAT_ALL;
                break;
        }
        playQueue.setPlayMode(p.getValue());
        PlayModeSetting.getInstance().setPlayMode(mode);
        if (isSave) {
            saveQueue(false);
            // Status changes only when saving and forced; applyPlayMode always forces.
            if (force)
                setStatus(p.getValue());
            showTipMessage("com.zaltatro.android.music.playmodechanged");
        }
        // Channel, kuqun and radio playback refresh their mode state even when nothing is saved.
        if (PlaybackServiceUtil.isPlayChannelMusic() || isKuqunPlaying() || isRadioMode())
            updatePlayModeState();
    }

    public int getBufferSize() {
        return bufferSize2;
    }

    public void setBufferSize(int i) {
        bufferSize2 = i;
    }

    private void stopSilently() {
        stopPlayback(false);
    }

    public boolean isBufferingState() {
        return isBuffering();
    }

    public boolean isBuffering() {
        return buffering3;
    }

    public synchronized void setBuffering(boolean flag) {
        buffering3 = flag;
    }

    @Override
    protected void onPlayStateChanged(boolean flag) {
        super.onPlayStateChanged(flag);
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onSongChanged(getCurrentItem(), flag);
        }
        PlaybackApmHelper.getInstance().setPlaying(flag);
    }

    @Override
    protected void handleCompletion() {
        playTracker.start();
        updatePlayStage(100);
        boolean flag = true;
        try {
            if (playerCallback != null && isKuqunPlaying()) {
                // In kuqun DJ mode with a single queued song the next song is not started here
                flag = !(PlaybackServiceUtil.isKuqunDJMode(kuqunPlayMode) && PlaybackServiceUtil.getQueueSize() == 1);
                playerCallback.onCompletion();
            }
        } catch (RemoteException remoteexception) {
            DebugLog.error(remoteexception);
        }
        EnvManager.addBehaviorPlayCount();
        if (getPlayType() == 1)
            EnvManager.addBehaviorRadioPlayCount();
        // Marked before moving on, so the next song start can tell it follows a completion.
        looping = true;
        if (flag) {
            // the base classes tell the state listeners and move the queue on (onCompletion)
            super.handleCompletion();
            playNextSong();
        }
    }

    protected void resetQueueToCurrent() {
        // Afterwards the queue holds exactly one entry, the current wrapper.
        queue.clear();
        queue.add(getCurrentItem());
    }

    private void playNextSong() {
        // While radio is loading only a tip is shown, and the status is left unchanged.
        if (isRadioLoading()) {
            postMessage(getResString(R.string.show_tips_on_loading_mode));
        } else {
            setStatus(1);
            // The status is reset to 1 even when the queue turns out to be empty and nothing
            // plays.
            if (getQueueSize() <= 0) {
                if (DebugLog.DEBUG)
                    DebugLog.info("KGPlayerManager", "No play queue");
                postMessage(getResString(R.string.tips_no_song_to_play));
                return;
            }
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.nextsong"), false);
        }
    }

    @Override
    public void onCompletion() {
        if (DebugLog.DEBUG)
            DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onCompletion: getCurrentPosition() = ").append(getCurrentPosition()).append("/getDuration=").append(getDuration()).toString());
        recordPlayStatus(3);
        int cur = getCurrentPosition();
        int total = getDuration();
        // Flags suspicious completions for reporting: a zero position or duration, or a stop
        // within the first 25 ms of a much longer track. Integer division is used, so cur 20 and
        // total 3000 gives 150 (reported), while cur 25 and total 2400 gives 96 (not reported).
        if (cur == 0 || total == 0 || cur > 0 && cur <= 25 && total / cur >= 100) {
            ExceptionReporter.getInstance().report(11708231, (new StringBuilder()).append(String.valueOf(total)).append(",").append(String.valueOf(cur)).toString());
        }
        showTipMessage("com.zaltatro.android.music.playstatechanged");
        // Set before super.onCompletion so the completion handling that follows sees an automatic
        // advance.
        autoNext2 = true;
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onPlayComplete();
        super.onCompletion();
    }

    @Override
    public void onError(int error, int errorType) {
        // State is reset and playback stopped before any branch, so every path, including the
        // early returns, leaves the player unprepared and stopped.
        prepared = false;
        bufferCount2 = 0;
        stopSilently();
        // The radio switch is locked on every error, before it is known which path handles it.
        MusicRadioManager.getInstance().setSwitchLocked(true);
        PlayErrorInfo errorInfoDto = new PlayErrorInfo();
        DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onError : what = ").append(error).append(", extra = ").append(errorType).append(", 当前歌曲名 = ").append(getPlayingHashValue()).toString());
        sendPlayerSession(7, -1, false);
        recordPlayStatus(3);
        if (DebugLog.DEBUG) {
            DebugLog.printStack(new Throwable());
        }
        if (syncPlayer != null && isPartyMode()) {
            syncPlayer.onError(error, errorType, null);
        }

        if (player instanceof KGPlayer && player != null) {
            // The resume path applies only when a network stream stops before its duration; a
            // local or finished stream falls through to the error switch.
            if (isNetPlay && isStreamActive() && getCurrentPosition() < getDuration()) {
                // A network stream broke off before the end: keep the position for resuming
                if (canResumeOnError() && NetworkUtils.isNetworkAvailable(context) &&
                        !NetworkUtils.isNetworkRestricted(context)) {
                    if (!handleStreamError())
                        cleanupPlayback();
                    // The break position is kept even when handleStreamError fails and cleanup
                    // runs; the early return means no error message is built for this case.
                    bufferStartTime = player.getCurrentPosition();
                    if (DebugLog.DEBUG) {
                        DebugLog.info("KGPlayerManager", "onError: savePositionForNotCompletion = " + bufferStartTime);
                    }
                    return;
                }
                // If both status and code are 0, the error is handed to handleNetPlayError and the
                // switch is skipped. This does not happen while rendering on DLNA or a
                // cross-platform player.
                if (player.getStreamStatus() == 0 && player.getStreamErrorCode() == 0 &&
                        !hasDlnaRenderer() && !isUsingCrossPlatformPlayer()) {
                    handleNetPlayError(player.getStreamStatus(), player.getStreamErrorCode());
                    return;
                }
            }
            DebugLog.info("KGPlayerManager",
                    "onError kgPlayer.getStreamStatus() = " + player.getStreamStatus() + ", kgPlayer.getStreamErrorCode() = " + player.getStreamErrorCode());
        }
        switch (error) {
            case 1:
                traceError(currentItem, 7, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_local_file_no_exist));
                errorInfoDto.setErrorCode(PlayErrorInfo.CODE_FILE_NOT_EXIST);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 2:
                traceError(currentItem, 8, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_filebroken_error));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 4:
                // A true result means the network error was handled there (for example by a
                // retry), so no failure is shown.
                if (handleNetPlayError(-1000, errorType)) {
                    return;
                }
                traceError(currentItem, 5, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_datasource_error));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 7:
            case 100:
                if (DebugLog.DEBUG)
                    DebugLog.warn((new StringBuilder()).append("SERVER_DIED--onError:what").append(error).toString());
                traceError(currentItem, 0, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_mediaplayer_unknow_error));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 24:
                traceError(currentItem, 20, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_init_audiotrack_failed));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1000:
                traceError(currentItem, 15, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_dlna_unsupported));
                errorInfoDto.setErrorCode(PlayerErrorCode.ErrorCode_1200.getCode());
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1001:
                // Device loss only falls back to the local player when the PC client is not in
                // use; no error info is built, and only the state broadcast is sent.
                if (!IDLNATools.isKGPCUsing()) {
                    switchToLocalPlayer();
                    postMessage(getResString(R.string.info_play_dlan_device_lost));
                }
                startIntent(new Intent("com.zaltatro.android.music.playstatechanged"));
                break;

            case 1003:
                traceError(currentItem, 16, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_dlan_device_network_error));
                errorInfoDto.setErrorCode(PlayerErrorCode.ErrorCode_1201.getCode());
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1005:
                traceError(currentItem, PlayerErrorCode.ErrorCode_1005.getCode(), errorType);
                errorInfoDto.setMessage(getResString(R.string.comm_no_network));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1008:
                traceError(currentItem, 14, errorType);
                // Same message as case 1, but the raw error code is kept instead of
                // CODE_FILE_NOT_EXIST so the two causes stay apart.
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_local_file_no_exist));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1029:
                traceError(currentItem, PlayerErrorCode.ErrorCode_1029.getCode(), errorType);
                errorInfoDto.setMessage("会员专属歌曲不能免费试听，付费后畅享");
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1030:
                traceError(currentItem, PlayerErrorCode.ErrorCode_1030.getCode(), errorType);
                errorInfoDto.setMessage("该歌曲需单独购买后畅享");
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1031:
                traceError(currentItem, PlayerErrorCode.ErrorCode_1031.getCode(), errorType);
                errorInfoDto.setMessage("网络异常，请稍后重试");
                errorInfoDto.setErrorCode(error);
                // The only case that goes through the retry variant; the others end in
                // onPlayError.
                onPlayErrorWithRetry(errorInfoDto, error, errorType, false);
                break;

            default:
                traceError(currentItem, error, errorType);
                errorInfoDto.setMessage(getResString(R.string.info_play_failure_mediaplayer_error));
                errorInfoDto.setErrorCode(PlayErrorInfo.CODE_PLAYER_ERROR);
                onPlayError(errorInfoDto, error, errorType);
                // Unlisted codes are also reported with what and extra, since the generic message
                // hides them.
                SystemUtils.reportError(1200038, (new StringBuilder()).append("playErrorMsg: what = ").append(error).append(" extra = ").append(errorType).toString());
                break;
        }
    }

    @Override
    protected void onInfo(int what, int error, String mediaAddress) {
        super.onInfo(what, error, (String) null);
        if (DebugLog.DEBUG) {
            DebugLog.verbose("PlayerTrace", "onInfo: curTime=" + System.currentTimeMillis());
        }
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onStateChanged(what, error);
        switch (what) {
            case 0:
                sendPlayerSession(getPlayStatus(), 0, false);
                onBufferingStarted();
                PlaybackApmHelper.getInstance().onBufferStart();
                if (isStreamActive() && isPlaying())
                    recordPlayStatus(2);
                break;

            case 1:
                sendPlayerSession(getPlayStatus(), 1, false);
                showTipMessage("com.zaltatro.android.buffering_resume_play");
                if (isKuqunPlaying()) {
                    PlaybackApmHelper.getInstance().report(currentItem, ApmDataEnum.APM_KUQUN_BUFFERING, true, null);
                } else {
                    PlaybackApmHelper.getInstance().report(currentItem, ApmDataEnum.APM_SONG_BUFFERING, true, null);
                }
                PlaybackApmHelper.getInstance().onBufferEnd(isPlaying());
                if (isStreamActive() && isPlaying())
                    recordPlayStatus(1);
                break;

            case 2:
                // Only states 5, 6 and 8 reach the session; state 5 alone also records playing and
                // checks for a foreground service.
                if (error == 5 || error == 6 || error == 8) {
                    sendPlayerSession(error, -1, false);
                    if (error == 5) {
                        recordPlayStatus(1);
                        checkForegroundService();
                    }
                    // The state tip is shown only when no buffering count is pending and this is
                    // not the same playing info reported again.
                    if (bufferCount2 == 0 && !isSameError(what, error)) {
                        showTipMessage("com.zaltatro.android.music.playstatechanged");
                    }
                    // A playing state while a count is pending shows the tip once and clears the
                    // count, so the next state change is shown again.
                    if (bufferCount2 != 0 && error == 5) {
                        showTipMessage("com.zaltatro.android.music.playstatechanged");
                        bufferCount2 = 0;
                    }

                    showTipMessage("com.zaltatro.android.music.listchanged");
                }
                break;

            case 1000:
            case 1001:
            case 1002:
                ExceptionReporter.getInstance().report(11291606, (new StringBuilder()).append(String.valueOf(what)).append(",").append(String.valueOf(error)).toString());
                PlaybackApmHelper.getInstance().reportWithInfo(currentItem, ApmDataEnum.APM_PLAYER_CATON, true, null, what, error);
                break;

            default:
                break;
        }
        // The last info is stored only after the switch, so isSameError in case 2 compares against
        // the previous info, not the one being handled now.
        fadeController = new IntPair(what, error);
    }

    /**
     * Checks in the background whether the process still runs a foreground service
     * and remembers when it does not.
     */
    private void checkForegroundService() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb;
                // Once a missing foreground service has been seen, later checks pass a null
                // builder and skip collecting details.
                if (PlayerManager.this.echoPending) {
                    sb = null;
                } else {
                    sb = new StringBuilder();
                }
                if (!SystemUtils.isForegroundServiceRunning(KGCommonApplication.getContext(), android.os.Process.myPid(), sb)) {
                    ServiceLog.write("KGPlayerManager", "has no ForegroundService: " + sb);
                    PlayerManager.this.echoPending = true;
                }
            }
        });
    }

    // Whether the same "playing" info was already the last one reported
    private boolean isSameError(int what, int extra) {
        // Read the volatile field once so both comparisons see the same pair.
        IntPair info = this.fadeController;
        // Only the "playing" state (extra 5) counts as a repeat; any other repeated state is never
        // treated as the same.
        return extra == 5 && info != null && what == info.first && extra == info.second;
    }

    @Override
    protected void handleInfoData(int what, int arg1, byte[] data) {
        super.onInfo(what, arg1, (String) null);
        // Only type 20 carries audio data; other types are passed to the superclass only.
        if (what == 20) {
            audioDataHandler.handleData(data);
        }
    }

    public void onBufferingStarted() {
        showTipMessage("com.zaltatro.android.play_buffering");
        if (isNetPlay) {
            EventCollector healthStatistics = this.healthStatistics;
            if (healthStatistics != null) {
                healthStatistics.onBufferPause();
            }
            // Counts buffering stalls of network play. The stall time is stored only from the
            // second stall on: the first stall gives count 1 and no timestamp, the second gives
            // count 2 and stores it.
            bufferCount5++;
            if (DebugLog.DEBUG)
                DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onBufferNotEnoughPause: 缓冲次数 = ").append(bufferCount5).toString());
            if (bufferCount5 > 1) {
                PlaybackApmHelper.getInstance();
                PlaybackApmHelper.lastBufferTime = SystemClock.elapsedRealtime();
            }
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.info("BufferTrace", "缓冲次数false");
            }
        }
        setAutoNext(true);
        // In radio mode every buffering start is reported as a download timeout (1020).
        if (isRadioMode()) {
            PlayErrorInfo errorInfoDto = new PlayErrorInfo();
            errorInfoDto.setMessage(getResString(R.string.info_play_failure_net_music_download_timeout));
            errorInfoDto.setErrorCode(PlayerErrorCode.ErrorCode_1020.getCode());
            reportPlayError(errorInfoDto);
        }
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        if (isNetPlay) {
            showTipMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void onLoadResume() {
        super.onLoadResume();
        if (isNetPlay) {
            showTipMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void onSeekComplete() {
        DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onSeekComplete isPlaying:").append(isPlaying()).append(", CurrentPosition = ").append(getCurrentPosition()).toString());
        if (isStreamActive() && isPlaying())
            recordPlayStatus(1);
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onPlayEnd();

        // With DLNA or cross-platform rendering, the superclass seek handling is skipped and
        // pendingSeekPos is kept.
        if (!hasDlnaRenderer() && !isUsingCrossPlatformPlayer()) {
            super.onSeekComplete();
            sendPlayerSession(getPlayStatus(), 3, false);

            // The requested seek is done, so the position is cleared before the tips are sent.
            pendingSeekPos = 0;
            if (bufferCount2 == 0)
                showTipMessage("com.zaltatro.android.music.playstatechanged");

            showTipMessage("com.zaltatro.android.music.listchanged");
            PlaybackApmHelper.getInstance().onSeekComplete(isPlaying());
        }
    }

    @Override
    public void onPrepared() {
        timing.addMark("e1");
        if (DebugLog.DEBUG)
            DebugLog.info("KGPlayerManager", "onPrepared");
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onPrepared();

        // Remote rendering only records playing and resets the stop state. Buffer state, the
        // prepared flag and the superclass callback are left untouched.
        if (hasDlnaRenderer() || isUsingCrossPlatformPlayer()) {
            recordPlayStatus(1);
            resetAfterStop();
            MusicFeesTracker.track(getCurrentItem());
        } else {
            bufferPercent = 0;
            repeatMode = 0;
            buffering = false;
            if (isKuqunPlaying()) {
                PlaybackApmHelper.getInstance().onKuqunPrepared(true, 0);
            }
            if (!TrackerInfo.hasTracker(currentItem)) {
                setCurrentWrapperFlag(false, 0);
            }
            // Set before handlePrepared and super.onPrepared so that code already sees a prepared
            // player.
            prepared = true;
            DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onPreparedDo isNetplay ").append(isOnline).append(", isPlaying:").append(isPlaying()).append(", CurrentPosition = ").append(getCurrentPosition()).toString());
            handlePrepared((long) getDuration());
            super.onPrepared();
            showTipMessage("com.zaltatro.android.buffering_resume_play");
            MusicFeesTracker.track(getCurrentItem());
            if (DiscoveryTagHelper.isEnabled()) {
                EaseOutInterpolator.notifyPrepared();
            }
            if (isNetPlay) {
                if (healthStatistics != null && currentItem != null) {
                    EnvManager.addNetSongPauseTotalNum();
                    healthStatistics.onPrepared(currentItem.getSongId());
                }
            }
            applySpeedLimit();
            MusicRadioManager.getInstance().playRadioSong(getCurrentItem());
        }
    }

    public void setSuspended(boolean flag) {
        // true drives the media player and the tracker directly, bypassing start(); tracker states
        // 2 and 3 are recorded in that order.
        if (flag) {
            if (player != null)
                player.start();
            if (stateTracker != null) {
                stateTracker.track(2);
                stateTracker.track(3);
            }
        } else {
            start();
        }
    }

    public void setMuted2(boolean flag) {
        // true pauses the media player directly and records tracker state 4; false goes through
        // pause().
        if (flag) {
            if (player != null)
                player.pause();
            if (stateTracker != null)
                stateTracker.track(4);
        } else {
            pause();
        }
    }

    public void setPreviewing(boolean flag) {
        // true stops the media player directly but records the same tracker state 4 as a pause;
        // false goes through stop().
        if (flag) {
            if (player != null)
                player.stop();
            if (stateTracker != null)
                stateTracker.track(4);
        } else {
            stop();
        }
    }
    private boolean cacheFlagZ;

    @Override
    public void start() {
        // During an ad, start only logs. Neither playback nor any play statistics begin.
        if (adController.isAdRunning()) {
            ServiceLog.log(TAG, "start when ad");
        } else {
            super.start();
            PlayStatistics.getInstance().onStart();
            resetAfterStop();
            // Statistics read the item and position only after the base start has run.
            PlayStatisticsUtil.onStartPlay(getCurrentItem(), getCurrentPosition());
            ListenStatisticsUtil.onStartPlay(getCurrentItem());
        }
    }

    @Override
    protected void onPlayStateChanged() {
        super.onPlayStateChanged();
        sendPlayerSession(getPlayStatus(), -1, false);
        try {
            // The callback fires only while isKuqunPlaying2 holds. A RemoteException from it is
            // logged, not rethrown, so the session update above still stands.
            if (playerCallback != null && isKuqunPlaying()) {
                playerCallback.onStateChanged();
            }
        } catch (RemoteException e) {
            DebugLog.e(e);
        }
    }

    private boolean isStreamActive() {
        int streamStatus = kgPlayer.getStreamStatus();
        if (DebugLog.isDebug) DebugLog.i(TAG, "AudioPlayerStatus kgPlayer.getStreamStatus() = " + streamStatus + ", kgPlayer.getStreamErrorCode() = " + kgPlayer.getStreamErrorCode());
        // Statuses 3, 4 and 5 are the same set handleStreamError checks before looking at error
        // codes.
        if (streamStatus == 3 || streamStatus == 4 || streamStatus == 5) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for codes 109, 116 and 118 while the stream status is 3, 4 or 5. Anything
     * else returns false so the caller keeps handling the error.
     */
    private boolean handleStreamError() {
        int streamStatus = kgPlayer.getStreamStatus();
        int streamErrorCode = kgPlayer.getStreamErrorCode();

        if (DebugLog.isDebug) DebugLog.i(TAG, "AudioPlayerStatus kgPlayer.getStreamStatus() = " + streamStatus + ", kgPlayer.getStreamErrorCode() = " + streamErrorCode);

        if (streamStatus == 3 || streamStatus == 4 || streamStatus == 5) {
            if (streamErrorCode == 109) {
                // Without network the error is traced as type 12. With network but traffic
                // disallowed, playback is cleaned up and traffic protection is requested. With
                // both allowed, only statistics are recorded, and true is still returned.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // 当前网络不可用
                    PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_timeout));
                    errorInfo.setErrorCode(PlayErrorInfo.CODE_NO_NETWORK);

                    traceError(currentItem, 12, -1);
                } else if (!NetworkUtils.isTrafficAllowed(context)) {
                    cleanupPlayback();
                    startIntent(new Intent("com.zaltatro.android.action.traffic.protection"));
                }
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1022.getCode(), streamStatus, streamErrorCode);
                return true;
            } else if (streamErrorCode == 116) {
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1024.getCode(), streamStatus, streamErrorCode);
                cleanupPlayback();
                startIntent(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                return true;
            } else if (streamErrorCode == 118) {
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1013.getCode(), streamStatus, streamErrorCode);
                cleanupPlayback();
                startIntent(new Intent("com.zaltatro.android.action.traffic.protection"));
                return true;
            }
        }
        return false;
    }

    /**
     * Order: message, screen-on off, state and list broadcasts, then pausing the duration
     * recorder.
     */
    protected void cleanupPlayback() {
        showMessageRes(2);
        startIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra("screen_on", false));
        showTipMessage("com.zaltatro.android.music.playstatechanged");
        showTipMessage("com.zaltatro.android.music.listchanged");
        backgroundHelper.pause();
    }

    private void setCurrentWrapperFlag(boolean flag, int flag1) {
        if (currentItem != null) {
            // -1 leaves the fee flag untouched. The queue broadcast is sent only when the
            // restricted state actually changes.
            if (flag1 != -1) {
                currentItem.setFeeFlag(flag1);
            }
            if (currentItem.isRestricted() != flag) {
                currentItem.setRestricted(flag);
                showTipMessage("com.zaltatro.android.music.queuechanged");
            }
        }
    }

    /**
     * Returns true when the error has been consumed here, and false when the caller should treat
     * it itself.
     */
    private boolean handleNetPlayError(int errorType, int errorCode) {
        int whichPlayer = errorType;
        int err = errorCode;

        if (DebugLog.isDebug) DebugLog.i(TAG, "onNetPlayError: eof = " + whichPlayer + ", errorCode = " + err);

        // Type 0 with code 0 is reported as a download timeout (1026) before FlowManager sees any
        // code.
        if (whichPlayer == 0 && err == 0) {
            PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_timeout));
            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1026.getCode());
            reportPlayError(errorInfo);
            return true;
        }

        // 将错误码报告给flowManager
        FlowManager.getInstance().onPlayErrorCode(err);

        switch (err) {
            case 6: {
                // Only reported when the network is usable and the data source was never prepared.
                // Otherwise false lets the caller continue.
                if (DisplayUtils.isNetworkUsable(context) && !PlaybackServiceUtil.isDataSourcePrepared()) {
                    PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_no_exit));
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1015.getCode());
                    reportPlayError(errorInfo);
                    return true;
                }
                return false;
            }

            case 107: {
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage("无法播放这首歌");
                errorInfo.setErrorCode(err);
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1028.getCode());
                traceError(currentItem, 11, -1);
                onPlayError(errorInfo, whichPlayer, err);
                return true;
            }

            case 118: {
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1013.getCode(), whichPlayer, err);
                // With network present and not blocked, the current item is replayed from
                // lastDuration with reason 41. Otherwise the traffic-protection screen is
                // requested and isPreloading is set.
                if (canFallbackOffline()) {
                    KGMusicWrapper wrapper = currentItem;
                    if (wrapper != null) {
                        setPrepareReason(41);
                        playWrapperWithOffset(wrapper, true, lastDuration);
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 105);
                    }
                    return true;
                }
                isPreloading = true;
                startIntent(new Intent("com.zaltatro.android.action.traffic.protection"));
                return true;
            }

            case 19:
            case 121:
            case 123: {
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_forbidden));
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1017.getCode());
                // Marks the item restricted without touching its fee flag, then queues a fee query
                // for it.
                setCurrentWrapperFlag(true, -1);
                traceError(currentItem, 19, err);
                onPlayError(errorInfo, whichPlayer, err);
                if (currentItem != null) {
                    FeesQueryManager.submit(
                            FeesRequest.create(currentItem
                                    .getHash(), currentItem.getName(),
                                    currentItem.getSongId(),
                                    currentItem.getAlbumId(),
                                    PurchaseUtils.isWrapperPaid(currentItem)));
                }
                return true;
            }

            case 102:
            case 103:
            case 126:
            case 127:
            case 128:
            case 129: {
                // Loading stops first on every path. Without a usable network this returns false.
                // With one, 1027 is reported if the player is ready, or if it is not ready but
                // still buffering. Not ready and not buffering returns false.
                stopLocalPlayback();
                if (DisplayUtils.isNetworkUsable(context)) {
                    if (!isReady()) {
                        if (isBuffering3()) {
                            PlayErrorInfo errorInfo = new PlayErrorInfo();
                            errorInfo.setMessage("抱歉，无法播放该歌曲");
                            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1027.getCode());

                            reportPlayError(errorInfo);
                            return true;
                        }
                        return false;
                    }

                    PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage("抱歉，无法播放该歌曲");
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1027.getCode());
                    reportPlayError(errorInfo);
                    return true;
                }
                return false;
            }

            case 115: {
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1010.getCode(), whichPlayer, err);
                // Code 115 only cancels buffering and records statistics. No error info is
                // reported.
                BroadcastHelper.send(new Intent("com.zaltatro.android.cancel_buffering"));
                return true;
            }

            case 18:
            case 21:
            case 120: {
                dispatchErrorCode(whichPlayer, err);
                return true;
            }

            case 20: {
                if (DebugLog.isDebug) {
                    DebugLog.i(TAG, "FileManagerErrorCode.TRACKER_M4A_NOTFOUND:");
                }
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1019.getCode(), whichPlayer, err);
                // Code 20 at low quality asks the handler, via instruction 12, for the same item
                // at standard quality. Any other quality falls through to the 116 branch, so
                // statistics then record both 1019 and 1024 for one error.
                if (currentQuality == QualityLevel.QUALITY_LOW.getValue()) {
                    KGMusicWrapper wrapper = currentItem;
                    if (wrapper != null) {
                        handler.obtainInstruction(12, QualityLevel.QUALITY_STANDARD.getValue(), 0, wrapper).send();
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 111);
                    }
                    return true;
                }
                // other qualities are handled like a missing offline file below
            }
            // fall through
            case 116: {
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1024.getCode(), whichPlayer, err);

                if (canFallbackOffline()) {
                    KGMusicWrapper wrapper = currentItem;
                    if (wrapper != null) {
                        // Reason 40 marks a missing-offline-file retry, and reason 41 marks the
                        // traffic case at code 118.
                        setPrepareReason(40);
                        playWrapperWithOffset(wrapper, true, lastDuration);
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 104);
                    }
                    return true;
                }
                isPreloading = true;
                startIntent(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                return true;
            }

            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31: {
                // The coupon wrapper may be null, and then the broadcast carries an empty coupon
                // ID.
                KGMusicWrapper wrapper = PlayStatistics.getInstance().getCouponWrapper();
                handleCouponFailed(wrapper);
                Intent intent = new Intent("com.zaltatro.android.use_coupon_failed");
                intent.putExtra("errorCode", err);
                intent.putExtra("couponID", wrapper == null ? "" : wrapper.getCouponId());
                BroadcastHelper.send(intent, false);
                PlayStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1301.getCode(), whichPlayer, err);
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                // 29, 30 and 31 get specific messages and 25 to 28 share the generic one. All of
                // them report 1301.
                if (29 == err) {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_not_exits));
                } else if (30 == err) {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_is_expired));
                } else if (31 == err) {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_has_used));
                } else {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_failed));
                }
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1301.getCode());
                reportPlayError(errorInfo);
                return true;
            }

            case 32: {
                startIntent(new Intent("com.zaltatro.android.action_play_gray_list_music"));
                traceError(currentItem, 13, err);
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1064.getCode());
                errorInfo.setMessage("灰名单歌曲");
                // Code 32 is reported without offering a retry.
                onPlayErrorWithRetry(errorInfo, whichPlayer, err, false);
                return true;
            }

            default: {
                // For 137, the file at the current item's path is deleted when its download state
                // is 1 and the file exists.
                if (err == 137) {
                    KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(getCurrentItem().getFileKey());
                    String filePath = getCurrentItem().getFilePath();
                    if (downloadInfo.getDownloadState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED && FileUtils2.exists(filePath)) {
                        FileUtils2.delete(filePath);
                    }
                }
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_timeout));
                if (err == 4096) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1051.getCode());
                } else if (err == 4097) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1052.getCode());
                } else if (err == 106) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1053.getCode());
                } else if (err == 119) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1054.getCode());
                } else if (err == 109) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1055.getCode());
                } else if (err == 110) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1056.getCode());
                } else if (err == 13) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1057.getCode());
                } else if (err == 14) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1058.getCode());
                } else if (err == 15) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1059.getCode());
                } else if (err == 16) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1060.getCode());
                } else if (err == 105) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1061.getCode());
                } else if (err == 22) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1062.getCode());
                } else if (err == 23) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1063.getCode());
                } else {
                    // Unmapped codes are offset by 2000, for example 124 becomes 2124.
                    errorInfo.setErrorCode(err + 2000);
                }
                traceError(currentItem, 13, err);
                onPlayError(errorInfo, whichPlayer, err);
                return true;
            }
        }
    }

    private void dispatchErrorCode(int whichPlayer, int errorCode) {
        ErrorHandler errorHandler = getActiveErrorHandler();
        errorHandler.handleError(whichPlayer, errorCode);
    }

    private ErrorHandler getActiveErrorHandler() {
        ErrorHandler errorHandler;
        // While audio effects are enabled, errors 18, 21 and 120 go to the alternate handler
        // instead of the default one.
        if (isAudioEffectEnabled()) {
            errorHandler = alternateErrorHandler;
        } else {
            errorHandler = getDefaultErrorHandler();
        }
        return errorHandler;
    }

    ErrorHandler getDefaultErrorHandler() {
        return defaultErrorHandler;
    }

    boolean tryReduceQualityOnAuthFail() {
        // A result above QUALITY_NONE means a lower quality to switch to exists. True is returned
        // even when the item is null, in which case only an exception report with 110 is sent.
        int qualityLevel = getAutoReduceSongQuality(-1, true);
        if (qualityLevel > QualityLevel.QUALITY_NONE.getValue()) {
            KGMusicWrapper wrapper = currentItem;
            if (wrapper != null) {
                handler.obtainInstruction(12, qualityLevel, 0, wrapper).send();
            } else {
                ExceptionReporter.getInstance().report(11600063, 110);
            }
            ServiceLog.trace(TAG, "tryReduceQualityWhenAuthorizeFail: " + wrapper);
            return true;
        }
        return false;
    }

    void showNeedChargeError(int whichPlayer, int errorCode, boolean isShowRetry) {
        PlayErrorInfo errorInfo = new PlayErrorInfo();
        if (currentItem != null) {
            // The privilege decides the fee flag: 1 with the member message, 2 with the
            // single-purchase message. Restricted is cleared in both cases.
            if (MusicFeeUtils.isFlagOne((currentItem.getPrivilege()))) {
                setCurrentWrapperFlag(false, 1);
                errorInfo.setMessage("会员专属歌曲不能免费试听，付费后畅享");
            } else {
                errorInfo.setMessage("该歌曲需单独购买后畅享");
                setCurrentWrapperFlag(false, 2);
            }
        } else {
            errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_needcharge));
        }
        // Only 18, 120 and 122 map to 1012 and 21 to 1025. Any other code leaves the error code of
        // the new PlayErrorInfo unchanged.
        if (errorCode == 18 || errorCode == 120 || errorCode == 122) {
            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1012.getCode());
        } else if (errorCode == 21) {
            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1025.getCode());
        }
        traceError(currentItem, 19, errorCode);
        onPlayErrorWithRetry(errorInfo, whichPlayer, errorCode, isShowRetry);
        DebugLog.debug("dev", "hahahaha");
        if (currentItem != null) {
            FeesQueryManager.submit(
                    FeesRequest.create(currentItem
                            .getHash(), currentItem.getName(),
                            currentItem.getSongId(),
                            currentItem.getAlbumId(),
                            PurchaseUtils.isWrapperPaid(currentItem)));
        }
    }

    private boolean canFallbackOffline() {
        // Offline fallback needs an available network and checkNetworkBlock(false) returning
        // false.
        return NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext()) && !isNetworkBlocked(false);
    }

    private void handlePrepared(long duration) {
        DebugLog.trace(TAG, "AAABB onPreparedDo--" + duration);
        // The end mark is taken first, so the timing covers exactly up to prepare.
        timing.markEnd();
        PlayStatistics.getInstance().onPrepared();
        if (cacheFlagV) {
            reloadSongWhenReady();
        }
        // cacheHit is consumed once per prepare, so the cache start and its broadcast happen at
        // most once.
        if (cacheHit) {
            cacheHit = false;
            PlaybackServiceUtil.startCache();
            // 此处发送这个广播，促使缓存信息刷新
            BroadcastHelper.send(new Intent("com.zaltatro.android.action.cache_complete"));
        }

        if (isBusy()) {
            if (DebugLog.isDebug) DebugLog.trace("dev-log", "KGPlayerManager--" + BusinessUtil.getStatus());
            // The reset comes before setActive(true), so the active state is never lost to a
            // reset.
            if (BusinessUtil.needsReset()) {
                BusinessUtil.reset();
                BusinessUtil.setActive(true);
            }

            try {
                // With neither cache flag set, a listener that has handled the event or a finished
                // state returns here. That also skips the duration and duplicate-record update
                // below.
                if (!cacheFlagX && !cacheFlagY) {

                    if (listener != null && listener.isPhoningState()) {
                        return;
                    }
                    if (isFinished) {
                        boolean listChanged = listChangedPending;
                        return;
                    }

                } else {
                    cacheFlagX = false;
                    // pendingSeekPos is consumed even when no seek is done, so a later prepare
                    // never replays a stale seek.
                    if (pendingSeekPos != 0) {
                        if (!isKuqunPlaying()) {
                            seekTo(pendingSeekPos);
                        }
                        pendingSeekPos = 0;
                    }
                    // cacheFlagY starts playback at once. Otherwise playback is only marked
                    // pending, and only while the screen is on. Both cache flags end up cleared on
                    // this path.
                    if (cacheFlagY) {
                        start();
                    } else if (DisplayUtils.isScreenOn(getAppContext())) {
                        autoPlayPending = true;
                    }
                    cacheFlagY = false;
                }
            } catch (Exception ignored) {
                autoNext = false;
            }

            try {
                // The player reports milliseconds and the store takes whole seconds, for example
                // 245678 becomes 245.
                DownloadManager2.updateDuration(getCurrentItem().getFileKey(), (int) (duration / 1000L));
                DuplicateRecordDao.update(currentItem.getHash());
            } catch (Exception e) {
                DebugLog.e(e);
            } catch (Error e) {
                DebugLog.e(e);
            }

        }

    }
	public int defaultMode;
	public long startTimeMs = -1L;
	public long endTimeMs = -1L;
	private boolean isSeeking;
	private boolean isResuming;
	public boolean playbackFlag;
	private boolean modeFlag;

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
			postMessage(getResString(R.string.show_tips_on_loading_mode));
			return;
		}
		if (isPlaying()) {
			if (b && fadeInAndOut) {
				// the listener is built but not handed on; the queue is updated at once
				new PlayerFadeController.FadeListener() {

					@Override
					public void onFadeEnd() {
						PlayerManager.this.insertIntoQueue(wrappers, b);
					}

					@Override
					public void onFadeInterrupt() {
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
			wrapper = getCurrentItem();
			if (wrapper != null) {
				setNewEhc(3);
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
				wrapper = getCurrentItem();
				if (wrapper != null) {
					setNewEhc(3);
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
			playErrorInfo.setMessage(getResString(R.string.info_play_failure_local_file_no_exist));
		}

		PlaybackApmHelper.getInstance().recordError(playErrorInfo.getErrorCode(), err1, err2);
		if (isKuqunPlaying()) {
			PlaybackApmHelper.getInstance().report(currentItem, ApmDataEnum.APM_KUQUN_BUFFERING, false, "" + playErrorInfo.getErrorCode());
		} else {
			PlaybackApmHelper.getInstance().report(currentItem, ApmDataEnum.APM_SONG_BUFFERING, false, "" + playErrorInfo.getErrorCode());
		}

		PlaybackApmHelper.getInstance().reportCount(currentItem, isKuqunPlaying(), isBusy(), ApmDataEnum.APM_SONG_BUFFERING_COUNT, false, "" + playErrorInfo.getErrorCode());
		showTipMessage("com.zaltatro.android.music.playerror");
		showTipMessage("com.zaltatro.android.cancel_buffering");

		if (!isKuqunPlaying()) {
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
					ins.obj = currentItem;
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
						PlaybackApmHelper.getInstance().reportKuqunError(false, playErrorInfo.getErrorCode());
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
		return getQueueSize();
	}

	public boolean shouldCacheBeforePlay(KGMusicWrapper currMusic) {
		boolean needCache = false;
		if (currMusic != null) {
			String filePath = currMusic.getFilePath();
			boolean cachePathExist = FileUtils2.exists(filePath);

			// The hash is computed before the cache checks when the music has none.
			if (TextUtils.isEmpty(currMusic.getKGMusic().getHashValue())) {
				long start = System.currentTimeMillis();
				FixMusicManager.fixWrapperHash(currMusic);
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
			KGMusicWrapper currtMusic = playQueue.getCurrentItem();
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
			currMusic = playQueue.getList().get(cursor);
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
			return ((KugouPlayer) getPlayer()).getSpeedFactor();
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
    public boolean hasChanged;
    public long recordStartTime = -1L;
    public long recordEndTime = -1L;
    private PlaybackHelper playbackHelper;
    public int initialMode;
    public int initialQuality;
    public int initialSource;
    public int initialChannel;
    public char[] charTable;
    public boolean firstPlay;
    public Object extraData;
    public int errorCode;
    private boolean restoring;
    private PlayModeManager playModeManager = new PlayModeManager(playQueue);

    /**
     * Every engine call below is guarded the same way: while playback is inactive nothing reaches
     * the player, and getters return a fixed value instead. When playback is active, getPlayer()
     * is cast to KGAudioPlayer, so any other player type would throw ClassCastException.
     */
    public boolean isEngineOn() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isEngineOn();
    }

    public void setEngineOn(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setEngineOn(param);
    }

    public void setSource(String url, String headers, int index) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setSource(url, headers, index);
    }

    public void setParam(int key, int value, int index) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setParam(key, value, index);
    }

    public void setBuffer(int length, int mode, byte[] buffer) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBuffer(length, mode, buffer);
    }

    public void setEqBands(int bandCount, int channelCount, float[] gainDb, float[] bands) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setEqBands(bandCount, channelCount, gainDb, bands);
    }

    public void stopEngine() {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).stopEngine();
    }

    /**
     * -99 is what this group of getters returns while inactive; callers must not treat it as a
     * real status, index or percent.
     */
    public int getStatus(int type) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getStatus(type);
    }

    public boolean isLooping() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isLooping();
    }

    public void setLooping(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setLooping(param);
    }

    public int getTrackIndex(String trackId) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getTrackIndex(trackId);
    }

    public boolean isSeekable() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isSeekable();
    }

    public void setSeekable(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setSeekable(enabled);
    }

    public int getChannelValue(int index) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getChannelValue(index);
    }

    public int getSampleValue(int index) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getSampleValue(index);
    }

    public int getUrlIndex(String url) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getUrlIndex(url);
    }

    public int getBufferedPercent() {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).getBufferedPercent();
    }

    public void setMuted(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setMuted(enabled);
    }

    public int setSpeed(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setSpeed(param);
    }

    public int setTempo(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setTempo(param);
    }

    public int setPitchShift(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setPitchShift(param);
    }

    public int setReverb(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setReverb(param);
    }

    public int setPanning(float param) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setPanning(param);
    }

    public int setBandGain(int bandIndex, int channelIndex, int sampleIndex, float gain) {
        if (!this.isPlaybackActive())
            return -99;
        return ((KGAudioPlayer) this.getPlayer()).setBandGain(bandIndex, channelIndex, sampleIndex, gain);
    }

    public boolean isRecording() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isRecording();
    }

    public void setRecording(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setRecording(enabled);
    }

    public void setBass(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBass(param);
    }

    public void setTreble(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setTreble(param);
    }

    public void setMidGain(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setMidGain(param);
    }

    public void setPreGain(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPreGain(param);
    }

    public void setPostGain(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPostGain(param);
    }

    public void setLimiter(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setLimiter(param);
    }

    public void setCompressor(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setCompressor(param);
    }

    public void resetEffects() {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).resetEffects();
    }

    public boolean isDenoising() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isDenoising();
    }

    public void setDenoise(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setDenoise(enabled);
    }

    /**
     * Open calls and the preset and gain setters return -100 when inactive, not -99.
     */
    public int openSources(String url, String path, String[] sources) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).openSources(url, path, sources);
    }

    public int openSourcesWithTag(String tag, String url, String track, String header) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).openSourcesWithTag(tag, url, track, header);
    }

    public boolean isRepeatOne() {
        return this.playModeManager.isRepeatOne();
    }

    public boolean isRepeatAll() {
        return this.playModeManager.isRepeatAll();
    }

    public void setRepeatOne(boolean enabled) {
        this.playModeManager.setRepeatOne(enabled);
    }

    public void setPlayMode(int mode) {
        this.playModeManager.setPlayMode(mode);
    }

    public int getPlayMode() {
        return this.playModeManager.getPlayMode();
    }

    public void setShuffle(boolean enabled) {
        this.playModeManager.setShuffle(enabled);
    }

    public void setPlayListener(PlayListener listener) {
        this.playModeManager.setPlayListener(listener);
    }

    public int getSeekMode() {
        return this.playModeManager.getSeekMode();
    }

    public void setSeekMode(int mode) {
        this.playModeManager.setSeekMode(mode);
    }

    public boolean isFavorite() {
        return this.playModeManager.isFavorite();
    }

    public void setFavorite(boolean enabled) {
        this.playModeManager.setFavorite(enabled);
    }

    public boolean isLocked() {
        return this.playModeManager.isLocked();
    }

    public void setLocked(boolean enabled) {
        this.playModeManager.setLocked(enabled);
    }

    public int getRetryLimit() {
        return this.playModeManager.getRetryLimit();
    }

    public void setRetryLimit(int limit) {
        this.playModeManager.setRetryLimit(limit);
    }

    public boolean isOffline() {
        return this.playModeManager.isOffline();
    }

    public void setOffline(boolean enabled) {
        this.playModeManager.setOffline(enabled);
    }

    /**
     * Only one echo engine exists, and the lock is on EchoEngine.class, so every PlayerManager
     * instance shares it. A repeat call with the current state returns true at once. Enabling
     * needs an unscaled volume of exactly 1, an initialized player and no echo block; if init or
     * start returns non-zero, echoEnabled stays unchanged and the call returns false.
     */
    /** The echo effect cannot run while a kuqun plays or the party (sync) mode is on. */
    private boolean isEchoBlocked() {
        return isKuqunPlaying() || isPartyMode();
    }

    public boolean enableEcho(boolean enable) {
        synchronized (EchoEngine.class) {
            if (this.echoEnabled == enable)
                return true;
            int result = 0;
            if (enable) {
                if (this.echoVolume != 1 || !super.isInitialized() || this.isEchoBlocked()) {
                    if (DebugLog.isDebug)
                        DebugLog.debug("KGPlayerManager", "enableEcho: failed by playerVolume=" + echoVolume);
                    return false;
                }
                // The engine stays assigned even if init or start then fails; echoEnabled stays
                // false in that case, so a later enableEcho(true) tries the whole setup again.
                this.echoEngine = EchoEngine.getInstance();
                this.echoEngine.setOnEchoEngineListener(this.echoListener);
                result = this.echoEngine.init(KGCommonApplication.getContext());
                if (result == 0) {
                    // The echo volume comes from saved preferences, not from the player volume,
                    // and it must be set before start().
                    this.echoEngine.setVolume(AudioEffectPreferences.getInstance().getEchoVolume());
                    result = this.echoEngine.start();
                }
            } else {
                // This branch runs only when echoEnabled is true, and that flag becomes true only
                // after a successful init and start on an assigned engine, so echoEngine is
                // non-null here.
                this.echoEngine.stop();
                this.echoEngine.release();
                this.echoEngine = null;
            }
            if (DebugLog.isDebug)
                DebugLog.debug("KGPlayerManager", "enableEcho enable=" + enable + ", code=" + result);
            // The flag only changes on success, so a failed disable leaves the state reported as
            // enabled.
            if (result == 0)
                this.echoEnabled = enable;
            return (result == 0);
        }
    }

    public boolean isEchoEnabled() {
        return this.echoEnabled;
    }

    public void setEchoVolume(float volume) {
        // The flag is read outside the lock as a cheap early exit; the engine is checked again
        // under the lock because a concurrent disable can null it between the two checks.
        if (!this.isEchoEnabled())
            return;
        synchronized (EchoEngine.class) {
            if (this.echoEngine == null)
                return;
            if (DebugLog.isDebug)
                DebugLog.debug("KGPlayerManager", "setEchoVolume: volume=" + volume);
            this.echoEngine.setVolume(volume);
        }
    }

    public int setEqualizerPreset(int presetIndex) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setEqualizerPreset(presetIndex);
    }

    public int setChannelGain(int channelIndex, float gain) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setChannelGain(channelIndex, gain);
    }

    public int setOutputGain(float gain) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setOutputGain(gain);
    }

    public int getSampleRate() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getSampleRate();
    }

    public int setBalanceLevel(float level) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setBalanceLevel(level);
    }

    public int setStereoWidth(boolean enabled1, float param1, float param2) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setStereoWidth(enabled1, param1, param2);
    }

    public int setSurround(boolean enabled) {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).setSurround(enabled);
    }

    public void setEqEnabled(boolean b) {
        this.eqController.setEqEnabled(b);
    }

    public String[] getEqBands() {
        return this.eqController.getEqBands();
    }

    public boolean isEqEnabled() {
        return this.eqController.isEqEnabled();
    }

    public void setEqData(boolean enabled1, int param1, int param2, String[] param3, long[] param4, boolean[] param5, String[] param6) {
        this.eqController.setEqData(enabled1, param1, param2, param3, param4, param5, param6);
    }

    public void clearEqData() {
        this.eqController.clearEqData();
    }

    public int getDecoderType() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getDecoderType();
    }

    public int getEncoderType() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getEncoderType();
    }

    /**
     * The inactive value is -100 converted to float, -100.0.
     */
    public float getVolumeLevel() {
        if (!this.isPlaybackActive())
            return -100;
        return ((KGAudioPlayer) this.getPlayer()).getVolumeLevel();
    }

    public boolean isVisualizer() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isVisualizer();
    }

    public void setVisualizer(boolean enabled) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setVisualizer(enabled);
    }

    public void setRange(int param1, int param2) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setRange(param1, param2);
    }

    public void setGainRange(float param1, float param2, float param3) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setGainRange(param1, param2, param3);
    }

    public void setNormalize(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setNormalize(param);
    }

    public void setPanRange(float param1, float param2) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPanRange(param1, param2);
    }

    public boolean isSpatial() {
        if (!this.isPlaybackActive())
            return false;
        return ((KGAudioPlayer) this.getPlayer()).isSpatial();
    }

    public void setSpatial(boolean param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setSpatial(param);
    }

    public void setReverbLevel(float param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setReverbLevel(param);
    }

    public void setFlashLightEnabled(boolean enabled) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setFlashLightEnabled(enabled);
    }

    public boolean isFlashLightEnabled() {
        return this.isPlaybackActive() && ((KGAudioPlayer) this.getPlayer()).isFlashLightEnabled();
    }

    public void setRtReMixerEnabled(boolean enabled) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setRtReMixerEnabled(enabled);
    }

    public boolean isRtReMixerEnabled() {
        return this.isPlaybackActive() && ((KGAudioPlayer) this.getPlayer()).isRtReMixerEnabled();
    }

    public void setSurroundLevel(float level) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setSurroundLevel(level);
    }

    public void setSurroundScale(float scale) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setSurroundScale(scale);
    }

    public void setSurroundGain(float gain) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setSurroundGain(gain);
    }

    public void setSurroundDistance(float distance) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setSurroundDistance(distance);
    }

    /** One surround channel's place (elevation, azimuth in degrees) and gain. */
    public void setSurroundChannel(int channel, int elevation, int azimuth, float gain) {
        if (this.isPlaybackActive())
            ((KGAudioPlayer) this.getPlayer()).setSurroundChannel(channel, elevation, azimuth, gain);
    }

    public void setBandEq(float param1, float param2, float param3, int param4) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBandEq(param1, param2, param3, param4);
    }

    public void setLoopMode(int mode) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setLoopMode(mode);
    }

    /**
     * This call alone returns -1 when inactive.
     */
    public int setAdvancedEq(float param1, float param2, float param3, int param4, int param5, float param6) {
        if (!this.isPlaybackActive())
            return -1;
        return ((KGAudioPlayer) this.getPlayer()).setAdvancedEq(param1, param2, param3, param4, param5, param6);
    }

    public void setEffectType(int param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setEffectType(param);
    }

    public void setBandParam(int index, float freq, float gain, float q) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setBandParam(index, freq, gain, q);
    }

    public void setGroupParam(int param1, int param2, int param3) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setGroupParam(param1, param2, param3);
    }

    public void setChannelParam(int index, float value) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setChannelParam(index, value);
    }

    public void setPcmData(byte[] data) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).setPcmData(data);
    }

    /**
     * The array and byte getters return null when inactive, so callers must check for null.
     */
    public int[] analyzeBytes(byte[] data) {
        if (!this.isPlaybackActive())
            return null;
        return ((KGAudioPlayer) this.getPlayer()).analyzeBytes(data);
    }

    public void applyIndexes(int[] param) {
        if (!this.isPlaybackActive())
            return;
        ((KGAudioPlayer) this.getPlayer()).applyIndexes(param);
    }

    public byte[] getRawBytes() {
        if (!this.isPlaybackActive())
            return null;
        return ((KGAudioPlayer) this.getPlayer()).getRawBytes();
    }

    public int[] getSpectrum(int size) {
        if (!this.isPlaybackActive())
            return null;
        return ((KGAudioPlayer) this.getPlayer()).getSpectrum(size);
    }

    /**
     * A null current item counts as not low quality.
     */
    public boolean isLowQuality() {
        KGMusicWrapper music = this.getCurrentItem();
        return (music != null) && music.getQuality() == QualityLevel.QUALITY_LOW.getValue();
    }

    /**
     * True only for a track count of exactly 1; a null item gives false.
     */
    public boolean isSingleTrack() {
        KGMusicWrapper music = this.getCurrentItem();
        return (music != null) && (music.getTrackCount() == 1);
    }

    public void reportPlayError(PlayErrorInfo info) {
        // The error is traced against the current item before the error callback runs.
        this.traceError(this.currentItem, 6, -1);
        this.onPlayError(info, -100, -100);
    }

    /**
     * currentUrl2 is cleared before the index check, so it is reset even when the index is outside
     * [0, queue size) and nothing is replayed.
     */
    public void retryCurrent() { // 重试当前歌曲
        this.currentUrl2 = null;
        if (this.playQueue.getCurrentIndex() < 0 || this.playQueue.getCurrentIndex() >= this
                .getQueueSize()) {
            return;
        }

        KGMusicWrapper retry_wrapper = this.getCurrentItem();
        // A null wrapper at a valid index is reported instead of played. The net-play state is
        // still notified afterwards in both cases.
        if (retry_wrapper != null) {
            this.setNewEhc(42);
            this.playWrapper(retry_wrapper, true);
        } else {
            ExceptionReporter.getInstance().report(11600063, 120);
        }

        if (this.isNetPlay) {
            this.showMessageRes(2);
        }
    }

    public void setMusicConInfos(MusicConInfo[] infos) {
        // The lock object is static, so one lock serialises these writes across all instances. The
        // explicit constructor gives a distinct object rather than the shared Boolean.FALSE.
        synchronized (defaultFlag) {
            this.musicConInfos = infos;
        }
    }

    public MusicConInfo[] getMusicConInfos() {
        return this.musicConInfos;
    }

    /**
     * Null or empty input returns false and leaves the stored array untouched. The first non-empty
     * batch is kept by reference; later batches are copied into a new array with the old entries
     * first, so 3 stored plus 2 appended gives 5. Duplicate keys are kept.
     */
    public boolean appendMusicConInfos(MusicConInfo[] infos) {
        boolean result = false;
        synchronized (defaultFlag) {
            if (infos != null) {
                if (infos.length > 0) {
                    if (this.musicConInfos == null) {
                        this.musicConInfos = infos;
                    } else {
                        MusicConInfo[] merged = new MusicConInfo[this
                                .musicConInfos.length + infos.length];
                        System.arraycopy(this.musicConInfos, 0, merged, 0, this
                                .musicConInfos.length);
                        System.arraycopy(infos, 0, merged, this.musicConInfos.length, infos.length);
                        this.musicConInfos = merged;
                    }

                    result = true;
                    return result;
                }
            }
        }

        return result;
    }

    public MusicConInfo findMusicConInfo(String key) {
        MusicConInfo result = null;
        // A null key matches nothing, even an entry whose own key is null.
        if (key == null) {
            return result;
        }

        // The field is read without the lock, and the shown writers only replace the array and
        // never change it in place, so the local copy gives a consistent scan. On duplicate keys
        // the earliest entry wins.
        if (this.musicConInfos != null) {
            MusicConInfo[] infos = this.musicConInfos;
            int count = infos.length;
            for (int i = 0; i < count; ++i) {
                MusicConInfo info = infos[i];
                if (info != null && key.equals(info.getKey())) {
                    return info;
                }
            }
        }
        return result;
    }

    public boolean isReady() {
        // Counts as ready while preparing as well, not only while playing.
        return this.isPlaying() || this.preparing;
    }

    public void setTag(String tag) {
        currentAudioPath = tag;
    }

    public String getTag() {
        return currentAudioPath;
    }

    public boolean isRadioMode() {
        // Both the busy state and the isCancelled flag set by markRadioMode are required.
        return isBusy() && isCancelled;
    }

    public void markRadioMode() {
        isCancelled = true;
    }

    public void startRadioMode() {
        // Playback is stopped before the loading tip is shown.
        stopWithState(10);
        showTipMessage("com.zaltatro.android.turn_on_loading_radio_mode");
    }

    public void stopRadioMode() {
        showTipMessage("com.zaltatro.android.turn_off_loading_radio_mode");
    }

    public void clearRadioLoading() {
        isCached = false;
    }

    public boolean isRadioLoading() {
        return this.isCached;
    }

    public void setVolumeFactor(float factor) {
        this.volume = factor;
        ServiceLog.info("KGPlayerManager", "setVolumeFactor: " + factor);
    }

    /**
     * The player receives volume times the factor from setVolumeFactor: 0.8 with a factor of 0.5
     * gives 0.4. The equalizer and echoVolume receive the unscaled value.
     */
    @Override
    public void setVolume(float volume) {
        // the volume handed to the player is scaled by the volume factor
        float result = volume * this.volume;
        super.setVolume(result);
        ServiceLog
                .debug("KGPlayerManager", "setVolume: " + volume + ", mVolumeFactor: "
                        + this.volume + ", result: " + result);
        if (this.eqController != null) {
            this.eqController.setVolume(volume);
        }
        // This has to be stored before enableEcho runs, because enableEcho refuses unless
        // echoVolume is exactly 1.
        this.echoVolume = volume;
        if (EnvManager.isEchoEnabled()) {
            // Only the exact values 0 and 1 toggle echo. A value such as 0.5 leaves echo in its
            // current state, and enabling it can still fail for the other reasons checked in
            // enableEcho.
            if (volume == 0.0F) {
                this.enableEcho(false);
            } else if (volume == 1.0F) {
                this.enableEcho(true);
            }
        }
    }

    public void setDlnaVolume(int volumeIntent) {
        if (DebugLog.isDebug) {
            DebugLog
                    .info("KGPlayerManager", "setDLNAVolume: volumeIntent = " + volumeIntent);
        }
        this.dlnaController.setVolume(volumeIntent);
    }

    public int getDlnaVolume() {
        return this.dlnaController.getVolume();
    }
	private boolean switchGuard = true;
	private final Object kuqunLock = new Object();
    public int statePausedByUser;
    public int chunkSize;
    private boolean autoResume;
    private ISessionListener[] channels = new ISessionListener[2];
    public int bufferedCount;
    public int maxLevel;
    private int resumePosition;
    PartyPlayManager.PartyStateListener internalListener;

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
			channelController.askStop();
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
		// Falls back to the queue's current wrapper when currentItem is null and reports code 106.
		// Code 107 is reported when both are null.
		KGMusicWrapper wrapper = this.currentItem;
		if (wrapper == null) {
			ExceptionReporter.getInstance().report(11600063, 106);
			wrapper = this.getCurrentItem();
		}

		if (wrapper != null) {
			this.setNewEhc(8);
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
		return channelController != null ? channelController.switchToCrossPlatform(key, mediaId) : false;
	}

	public void setCrossPlatformFlag(boolean stop) {
		PlayerEngine channelController = this.channelController;
		if (channelController != null) {
			// While set, the connected side does not follow this device's queue until it syncs again.
			com.zaltatro.android.app.crossplatform.ConnectInfoHelper.setNoBusinessState(stop);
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
		ServiceLog.log("KGPlayerManager", "showMsg-silent: " + pSilent + ", msg: " + pString);
		if (!pSilent) {
			// The order matters. The running report is closed as failed first, then a new one is
			// started, because startReport clears the failed flag. markFailed must come after it.
			this.loadInfoHelper.reportFailure();
			this.loadInfoHelper.startReport(2);
			this.loadInfoHelper.markFailed();
			PlayerListener listener = this.listener;
			if (listener != null) {
				listener.showLongMessage(pString);
			}

		}
	}

	public void showToast(String pString) {
		PlayerListener listener = this.listener;
		if (listener != null) {
			listener.showNoRepeatLongMessage(pString);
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

	/** Every caller passes the notification's play state (1 playing, 2 paused or stopped). */
	public void showMessageRes(int id) {
		PlayerListener listener = this.listener;
		if (listener != null) {
			listener.updateNotificationState(id);
		}

	}

	public void showTipMessage(String pString) {
		PlayerListener listener = this.listener;
		if (listener != null) {
			listener.onPlaybackBroadcast(pString);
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
		this.setNewEhc(1);
		this.sendPlayStatus(true);
	}

	public synchronized void playPreviousSong(int nMode) {
		this.setNewEhc(nMode);
		if (RunnerRadioManager.isPlaying() && !PlaybackServiceUtil.isRuningMode()) {
			this.postMessage(this.getResString(R.string.show_tips_on_running_radio_prev));
		} else if (MyMusicHelper.isPersonalFmPlaying()) {
			this.postMessage(this.getResString(R.string.show_tips_on_personal_fm_prev));
		} else if (NetMusicChecker.isDriveMode()) {
			this.postMessage(this.getResString(R.string.tips_drive_mode_can_not_pre));
		} else {
			this.previous();
		}

	}

	public int getCurrentPlayerState() {
		return getPlayStatus();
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
					this.listener.updateKuqunPlaying(this.adMode);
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
				PlayerManager.this.sendPlayerSession(PlayerManager.this.getPlayStatus(), -1, false);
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
				int[] size = this.getPlaySpeed();
				// The ratio counts only as two positive ints. For example, {3, 2} gives a speed of
				// 1.5; anything else leaves the speed unset.
				if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0) {
					sessionEntity.setSpeed((float) size[0] / (float) size[1]);
				}
			}

			sessionEntity.setMusic(wrapper == null ? this.getCurrentItem() : wrapper);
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
			int type = this.isPlaying() ? 6 : 2;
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
	 * Nothing is recorded while currentItem is null. Status 3 is logged as Stop, 2 as Pause and
	 * any other value as Play.
	 */
	private void recordPlayStatus(int playStatus) {
		if (this.currentItem != null) {
			long time = elapsedNow();
			if (DebugLog.isDebug) {
				String statusString = playStatus == 3 ? "Stop" : (playStatus == 2 ? "Pause" : "Play");
				DebugLog.trace(
						"playtime",
						"add status: " + playStatus + ", statusString = " + statusString + ", time = " + time
								+ ", currentPlayData.name = " + this.currentItem.getSongName());
			}

			try {
				// The list is guarded by its own monitor. An ArrayIndexOutOfBoundsException while
				// adding is swallowed, so the slot is lost.
				synchronized (listeners) {
					listeners.add(
							new LoadSnapshot(this.currentItem, playStatus, (long) this.getCurrentPosition(), time));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			// The fade is scheduled only for status 1, with fade-out on and local playback (no
			// DLNA renderer, no cross-platform player).
			if (playStatus == 1 && this.fadeInAndOut && !this.hasDlnaRenderer() && !this.isUsingCrossPlatformPlayer()) {
				// The fade starts 1200 ms before the end. The end is endPos when that is not past
				// the duration, otherwise the duration. For example, endPos 180000 at position
				// 60000 fades in 118800 ms.
				long position = this.endPos <= (long) this.getDuration() ? this.endPos - (long) this.getCurrentPosition() - 1200L
						: (long) this.getDuration() - (long) this.getCurrentPosition() - 1200L;
				// When under 1200 ms remain, or the result is negative, no fade is scheduled.
				if (position < 0L) {
					return;
				}

				this.startFade(2, (PlayerFadeController.FadeListener) null, position);
			}
		}
	}

	public void setPlaybackEnabled(boolean enabled) {
		this.playLocked = !enabled;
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
			int[] size = this.getPlaySpeed();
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
		this.sendPlayerSession(this.getPlayStatus(), this.getPlayStatus(), false);
	}

	public void replaceQueueItem(KGMusicWrapper wrapper) {
		this.adController.preRequestAd(this.getCurrentItem(), wrapper);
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

	public int getPlayerType() {
		return 0;
	}
	private int mSamplingRate;
	private boolean mIsPreloading;
	private volatile float mVolume;
	public boolean mAutoPlay;
	public boolean mCrossfade;
	public int loopStartMs;

	private class EqHandler extends InstructionHandler {
		public EqHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			int i;
			switch (instruction.type) {
				default:
					break;
				case 1:
					KGFile kgFile = ((CachedFile) instruction.data).file;
					// For this instruction the delayMillis field carries the music id. A null file
					// or a negative id falls back to the genre 0 preset.
					long kgMusicId = ((CachedFile) instruction.data).delayMillis;
					boolean equals = kgFile == null;
					int res = 0;
					if (equals || kgMusicId < 0) {
						PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(0));
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", (new StringBuilder("empty data set genre ")).append(0).toString());
						}
						break;
					}
					KGMusic kgmusic = KGMusicDao.getKGMusicById(kgMusicId);
					if (kgmusic == null) {
						PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(0));
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", "empty data set setEQ " + 0);
						}
						break;
					}
					if (kgmusic.getGenreId() != -1) {
						i = kgmusic.getGenreId();
						PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(i));
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", (new StringBuilder("kgmusic.getGenreId():")).append(kgmusic
									.getGenreId()).toString());
						}
						break;
					}
					// This is reached only when the stored genre is -1. A detected genre is saved
					// so later plays skip detection. A failed detection is not saved and applies
					// genre 0.
					GenreDetector.GenreResult result = (new GenreDetector()).detect(kgFile);
					if (result != null) {
						res = result.getGenreId();
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", "load sucess:" + res);
						}
						kgmusic.setGenreId(res);
						KGMusicDao.updateMusic(kgmusic);
					} else if (DebugLog.isDebug) {
						DebugLog.info("KGPlayerManager", "load falid:" + 0);
					}
					i = res;
					PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(i));
					break;
				case 2:
					// The element order is fixed: wrapper, two flags, start position, end
					// position. Any other order fails the casts.
					Object[] objects = (Object[]) instruction.data;
					KGMusicWrapper kgMusicWrapper = (KGMusicWrapper) objects[0];
					boolean flag1 = (Boolean) objects[1];
					boolean flag2 = (Boolean) objects[2];
					long pos = (Long) objects[3];
					long endPosition = (Long) objects[4];
					PlayerManager.this.loadDataSource(kgMusicWrapper, flag1, flag2, pos, endPosition);
					break;
			}
		}
	}

	class PlayDurationRecorder {

		private String tag;

		private long pausedTotal;

		private long startTime;

		private long stopTime;

		private long durationMs;

		private long pauseStart;

		private boolean paused;

		public long getPlayDuration() {
			// A pause that is still in progress counts up to now.
			if (paused) {
				long pauseTime = System.currentTimeMillis() - pauseStart;
				pausedTotal += pauseTime;
			}

			stopTime = System.currentTimeMillis();
			// This is the time elapsed since open minus paused time, clamped at 0. For example,
			// open at 0 s, pause at 10 s, resume at 15 s and query at 30 s gives 25000 ms.
			durationMs = stopTime - startTime - pausedTotal;

			return durationMs <= 0 ? 0 : durationMs;
		}

		public void open() {
			if (DebugLog.isDebug) {
				DebugLog.info(tag, "onOpenSong");
			}
			durationMs = 0L;
			pausedTotal = 0L;
			paused = false;
			pauseStart = 0L;
			stopTime = 0L;
			startTime = System.currentTimeMillis();
		}

		public void play() {
			if (DebugLog.isDebug) {
				DebugLog.info(tag, "onPlay");
			}

			if (paused) {
				paused = false;
				long pauseTime = System.currentTimeMillis() - pauseStart;
				pausedTotal += pauseTime;
			}

			DailyStatisticUtil.runDailyReport();
		}

		public void pause() {
			if (DebugLog.isDebug) {
				DebugLog.info(tag, "onPause");
			}

			paused = true;
			pauseStart = System.currentTimeMillis();
		}

		public PlayDurationRecorder() {
			tag = "PlayDurationRecorder";
			paused = false;
		}
	}

	private static class AdHelper {
		/**
		 * This is 5 minutes, or 300000 ms. Once it passes, timedOut makes isAdRunning false while
		 * adActive stays set.
		 */
		private static final long AD_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5L);

		private volatile boolean pending;
		private volatile boolean adActive;
		private volatile KGMusicWrapper adWrapper;
		private volatile boolean blocked;
		private volatile boolean timedOut;
		private InstructionHandler adLogger= new InstructionHandler("Audio_ad_AdAudioHelper");
		private Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				AdHelper.this.timedOut = true;
			}
		};

		void setPending() {
			pending = true;
		}

		private String describe(KGMusicWrapper wrapper) {
			if (wrapper != null) {
				return wrapper.getDisplayName() + "," + wrapper.hashCode() + "," + wrapper.getHashValue() + ","
						+ wrapper.getMixId() + "," + wrapper.getFilePath() + ","
						+ MusicFeeUtils.getSpecialTag(wrapper.getFeeInfo());
			} else {
				return " is null ";
			}
		}

		private AdPlayerManager.AdPlayerListener adListener = new AdPlayerManager.AdPlayerListener() {
			@Override
			public void onAdError(int what, int extra, String message) {
				ServiceLog.write("Audio_ad_AdAudioHelper", "audioad onError:" + what + "," + extra + "," + message);
				PlayerManager.AdHelper.this.onError();
			}

			@Override
			public void onAdStopped() {
				ServiceLog.write("Audio_ad_AdAudioHelper", "audioad onCompletion");
				PlayerManager.AdHelper.this.resumeMainPlayer(true);
			}
		};

		private void reportException(int code, boolean flag) {
			ExceptionReporter reporter = ExceptionReporter.getInstance();
			// The fields in order are autoStart, playing, listen-book VIP, super VIP and ad
			// running, followed by a stack trace taken from a throwaway exception.
			reporter.report(11944037, code, (flag ? 1 : 0) + "," + (PlaybackServiceUtil.isPlaying() ? 1 : 0) + "," + (ListenBookVipUtils.isListenBookVip() ? 1 : 0) + "," + (UserPrefs.isSuperVip() ? 1 : 0) + "," + (isAdRunning() ? 1 : 0)
					+ "," + StackTraceUtils.getStackTraceString(new RuntimeException("")));
		}

		private boolean shouldExitAdMode(KGMusicWrapper wrapper, int param) {
			return wrapper != adWrapper && isAdEligibleType(param) && (!isAdRunning() || UserPrefs.isSuperVip() || ListenBookVipUtils.isListenBookVip() || ((PlaybackServiceUtil.isRuningMode()) || PlayerManager.getInstance().adMode));
		}

		boolean canPlayAd(int code){
			// Codes 102 and 103 never get an ad. preRequestAd passes -1, so only the user and mode
			// checks apply to it.
			if (UserPrefs.isSuperVip() || (code == 102 || code == 103) || PlaybackServiceUtil.isRuningMode() || UserPrefs.isAdFree() || AudioAdUtils.isForbidRadio() || PlayerManager.getInstance().adMode || PlaybackServiceUtil.isPlayChannelMusic() && MyMusicHelper.isActive() || ListenBookVipUtils.isListenBookVip()) {
				if (DebugLog.isDebug)
					DebugLog.print("Audio_ad_AdAudioHelper", "interceptLoadDataSource can not play ad");
				return false;
			}
			return true;
		}

		void preRequestAd(KGMusicWrapper cur, KGMusicWrapper next) {
			if(!canPlayAd(-1)){
				if (DebugLog.isDebug)
					DebugLog.print("Audio_ad_AdAudioHelper", "interceptLoadDataSource can not play ad");
				return;
			}
			if (next != null && AudioAdSupportManager.getInstance().isPending()) {
				AudioKGMusicWrapper asmWrapper = new AudioKGMusicWrapper(null, cur, next);
				ServiceLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("SpecialRadio preRequestAD:")).append(asmWrapper.toString()).toString());
				AudioAdSupportManager.getInstance().requestAd(asmWrapper);
			}
		}
		boolean interceptLoad(KGMusicWrapper cur, KGMusicWrapper prev, KGMusicWrapper next, int ehc, boolean autoStart) {
			KGMusicWrapper adWrapper = null;
			// 时长分析
			long startTime = SystemClock.elapsedRealtime();
			if (DebugLog.isDebug)
				DebugLog.print("Audio_ad_AdAudioHelper", (new StringBuilder("interceptLoadDataSource ehc:" + ehc + ",autoStart:" + autoStart)).toString());
			if (!AudioAdConfig.isAudioAdEnabled()) {
				if (DebugLog.isDebug)
					DebugLog.print("Audio_ad_AdAudioHelper", "allowAudioAds false");
				return false;
			}
			// While an ad is active, returning true blocks the main load. The load goes through
			// only when shouldExitAdMode ends ad mode first.
			if (isActive()) {
				if (shouldExitAdMode(prev, ehc)) {
					ServiceLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("exitAdMode ")).append(isAdRunning()).append(",").append(UserPrefs.isSuperVip()).append(",").append(ListenBookVipUtils.isListenBookVip()).append(",").append(PlaybackServiceUtil.isRuningMode()).append(",").append(describe(prev)).append(",")
							.append(describe(this.adWrapper)).toString());
					reportException(ehc, autoStart);
					exitAd();
					return false;
				} else {
					ServiceLog.trace("Audio_ad_AdAudioHelper", "LoadDataSource when playing ad: " + ehc + "," + describe(prev) + "," + describe(this.adWrapper));
					return true;
				}
			} else {
				if (!canPlayAd(ehc)) {
					if (DebugLog.isDebug)
						DebugLog.print("Audio_ad_AdAudioHelper", "interceptLoadDataSource can not play ad");
					return false;
				}
				// With single-track repeat the same song comes next, so the ad is built around the
				// previous track on both sides.
				if (PlayerManager.getInstance().getRepeatMode() == PlayMode.REPEAT_SINGLE) {
					next = prev;
				} else if (prev == cur && PlayerManager.getInstance().getQueueSize() > 1) {
					if (DebugLog.isDebug)
						DebugLog.debug("Audio_ad_AdAudioHelper", "interceptLoadDataSource cur == prev");
					return false;
				}
				if (AudioAdSupportManager.getInstance().isEnabled()) {
					AudioKGMusicWrapper wrapper = new AudioKGMusicWrapper(cur, prev, next);
					ServiceLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("interceptLoadDataSource getAudioAdWrapper:")).append(wrapper.toString()).toString());
					adWrapper =AudioAdSupportManager.getInstance().createAdMusicWrapper(wrapper);
				} else if (next != null && AudioAdSupportManager.getInstance().isPending()) {
					AudioKGMusicWrapper wrapper1 = new AudioKGMusicWrapper(cur, prev, next);
					ServiceLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("interceptLoadDataSource requestAD:")).append(wrapper1.toString()).toString());
					AudioAdSupportManager.getInstance().requestAd(wrapper1);
				}
				long duration = SystemClock.elapsedRealtime() - startTime;
				if (duration > 100) {
					ServiceLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("get ad wrapper blocked: ")).append(duration).toString());
				}
				if (adWrapper != null) {
					ServiceLog.write("Audio_ad_AdAudioHelper", (new StringBuilder("start playAd")).toString());
					startAd(adWrapper);

					// This must follow startAd, because startAd calls resetState, which clears
					// adWrapper. The previous track is kept so that shouldExitAdMode can tell a
					// new load apart from it.
					this.adWrapper = prev;
					return true;
				}
				return false;
			}
		}
		private boolean isAdEligibleType(int type) {
			// Together these ranges cover 120 through 148 with no gaps, plus 4, 6, 7 and 10.
			return type == 4 || type == 6 || type == 7 || type == 10 || type == 120 || (type == 121 || type == 122 || type == 123 || type == 124 || type == 125 || (type >= 126 && type <= 137) || (type >= 138 && type <= 148));
		}

		boolean isActive() {
			return adActive;
		}

		void exitAd() {
			exitAdMode(false);
		}

		void exitAdMode(boolean completed) {
			// This is read before resetState, which clears adActive. The three broadcasts go out
			// only when an ad was active.
			boolean wasActive = isActive();
			AdPlayerManager.getInstance().sendPlayStatistics(completed);
			resetState();
			if (wasActive) {
				PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.metachanged");
				PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.ad_mode_changed");
				PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
				ServiceLog.write("Audio_ad_AdAudioHelper", (new StringBuilder("exitAdMode ")).append(completed).toString());
			}
		}

		void setBlocked(boolean blocked) {
			this.blocked = blocked;
		}

		boolean hasTimedOut() {
			return timedOut;
		}

		boolean isAdRunning() {
			// All three conditions must hold. A blocked or timed-out ad still counts as active for
			// isActive.
			return adActive && !blocked && !timedOut;
		}

		/** An ad is on (a timed-out one still shows until it ends). */
		boolean isShowing() {
			return adActive && !blocked;
		}

		/** An ad was asked for and waits to be played. */
		boolean isReady() {
			return pending;
		}

		void clear() {
			exitAd();
		}

		/** Starts the running ad's timeout anew. */
		void refresh() {
			timedOut = false;
			adLogger.removeCallbacks(timeoutRunnable);
			if (adActive) {
				adLogger.postDelayed(timeoutRunnable, AD_TIMEOUT_MS);
			}
		}

		private void startAd(KGMusicWrapper wrapper) {
			resetState();
			setAdActive(true);
			adLogger.postDelayed(timeoutRunnable, AD_TIMEOUT_MS);
			AdPlayerManager.getInstance().setListener(adListener);
			AdPlayerManager.getInstance().startWrapper(wrapper);
		}

		private void resetState() {
			setAdActive(false);
			adWrapper = null;
			pending = false;
			blocked = false;
			timedOut = false;
			// The timeout and listener are cleared before stop(), so a callback raised by stopping
			// cannot reach resumeMainPlayer.
			adLogger.removeCallbacks(timeoutRunnable);
			AdPlayerManager.getInstance().setListener(null);
			AdPlayerManager.getInstance().stop();
		}
		private void setAdActive(boolean active) {
			adActive = active;
			// This keeps AudioAdSupportManager's ad flag in step with adActive.
			AudioAdSupportManager.getInstance().setAdEnabled(active);
		}

		void onError() {
			resumeMainPlayer(false);
		}

		void resumeMainPlayer(boolean completed) {

			ServiceLog.write("Audio_ad_AdAudioHelper", "resumeMainPlayer " + completed);
			// Ad mode ends before playback resumes. Otherwise interceptLoad would still see an
			// active ad and block the main load.
			exitAdMode(completed);
			PlayerManager.getInstance().play();
		}
	}
	public int maxNextRetry ;
	
    public class PlaybackHandler extends InstructionHandler {

        public PlaybackHandler(String threadName) {
            super(threadName);
        }

        @Override
        public void handleInstruction(Instruction msg) {

            switch (msg.what) {
            case 1:   // MSG_ADD_TO_PLAYHISTORY
                KGMusicWrapper wrapper = null;
                wrapper = (KGMusicWrapper) msg.obj;
                if (DebugLog.DEBUG)
                	DebugLog.debug("BLUE-KGPlayerManager",
                            "r3 " + (wrapper == null ? "null" : wrapper.getDisplayName()));

                int result;
                try {
                    result = addToHistory(wrapper, msg.arg1);

                    if (DebugLog.isVerbose()) {
                        DebugLog.debug("KGPlayerManager",
                            "addToHistory result = " + result + ", msg.arg1 = "
                                + msg.arg1);
                    }

                    // An addToHistory result of 0 is retried after 500 ms with arg1 raised by one.
                    // While arg1 stays below 2, this gives at most three attempts when the first
                    // message carries arg1 = 0. The early return means run-mode recording happens
                    // only once, on the last attempt.
                    if (result == 0 && msg.arg1 < 2) {
                        Instruction temp = new Instruction();
                        temp.what = 1;
                        temp.obj = wrapper;
                        temp.arg1 = msg.arg1 + 1;
                        PlayerManager.this.handler.sendInstructionDelayed(
                            temp, 500);
                        return;
                    } else if (result > 0) {
                        ArrayList<KGMusicWrapper> kgmusicwrapperlist =
                            HistoryCache.getInstance().getHistory();
                        if (kgmusicwrapperlist.size() > 0) {
                            if (DebugLog.DEBUG) {
                        	DebugLog.debug("BLUE-KGPlayerManager",
                                    "insertMusic Exception2, kgmusicwrapperlist.size() = "
                                        + kgmusicwrapperlist.size());
                            }

                            ArrayList<KGMusicWrapper> failedkgmusiclist = null;
                            for (KGMusicWrapper kgmusicwrapper : kgmusicwrapperlist) {
                        	int addinfo;
                        	addinfo = addToHistory(kgmusicwrapper, 0);
                        	if (addinfo < 0) {
                        	    if (failedkgmusiclist == null)
                        		failedkgmusiclist =
                        		    new ArrayList<KGMusicWrapper>();
                        	    failedkgmusiclist.add(kgmusicwrapper);
                        	    if (DebugLog.DEBUG) {
                        		DebugLog.debug("BLUE-KGPlayerManager",
                                            "insertMusic Exception2, kgmusicwrapper.getDisplayName() = "
                                                + kgmusicwrapper.getDisplayName());
                        	    }
                        	}
                            }

                            if (failedkgmusiclist != null
                        	    && failedkgmusiclist.size() > 0) {
                        	if (DebugLog.DEBUG) {
                        	    DebugLog.debug("BLUE-KGPlayerManager",
                                        "insertMusic Exception3, setHistory failedkgmusiclist.size() = "
                                            + failedkgmusiclist.size());
                        	}
                            }

                            // 把添加失败的歌曲添加到队列中去
                            HistoryCache.getInstance()
                        	    .setHistory(failedkgmusiclist);
                        }
                    } else {
                        // Reached when the result is negative, or still 0 after the retries run
                        // out. The song is kept in the cache for a later replay.
                        HistoryCache.getInstance()
                            .appendHistory(wrapper);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("BLUE-KGPlayerManager",
                                    "insertMusic Exception1, appendHistory wrapper.getDisplayName() = "
                                        + wrapper.getDisplayName());
                        }
                    }
                    
                    if (RunnerUtil.isRunModeEnabled()) {
                        RunModePlayRecorder.getInstance().record(wrapper);
                    }
                    
                } catch (SQLiteException ex) {
                    DebugLog.printException(ex);
                }
                break;
            case 2: {
                
                PlayRecordDao.updatePlayDuration((long) msg.arg1, (long) msg.arg2);
                
                // Flag 5 needs both the sender's boolean and a played duration in arg2 of at least
                // 30 * 1000 = 30000 ms. A null obj counts as false.
                Boolean reach30s = (Boolean)msg.obj;
                if (reach30s != null && 
                		reach30s.booleanValue() && msg.arg2 >= 30 * 1000) {
                	PlayRecordDao.updateRecordFlag(msg.arg1, 5);
                }
                KGMusicWrapper cw =
                    getCurrentItem();
                // Health is reported only for songs with a non-zero play type, and only while
                // asyncLoadFlag is set.
                if (cw != null && cw.getPlayType() != 0 && asyncLoadFlag) {
                    DebugLog.warn("health", "playerManagerCallback.isUnhealthSpeed(): "
                            + !listener.isNetPlayHealthy() + ", isUnhealthSpeed = true是不健康");
                	healthStatistics.reportHealth(!listener.isNetPlayHealthy());
             	}
                DailyStatisticUtil.record();
            }
                break;

            case 3: {

                preloadSong(0);
            }
                break;

            case 4: {
                KGMusicWrapper kgwrapper = (KGMusicWrapper) msg.obj;
                reportPlayRecord(kgwrapper);
            }
            break;

            // This message is accepted and ignored on purpose.
            case 8: {
            }
            break;
            
            case 5: {
                SettingPreferences.getInstance().incrementPlayNum();
            }
            break;

            case 7: {// play error: skip to another song until the retry limit is reached
                // bufferPercent acts as the play-error skip counter and stays in 0..2. For
                // example, starting at 0, one error gives 1 and a skip, and another gives 2 and a
                // skip if the retry limit allows it. The next error resets it to 0 and pauses, so
                // there are at most two skips in a row.
                if (bufferPercent < 2) {
                    bufferPercent++;
                    if (bufferPercent < getRetryLimit()) {
                    	KGMusicWrapper cw =
                                (KGMusicWrapper) msg.obj;
                    	DebugLog.debug("chc", "check: " + msg.obj.getClass().getName() + "  mixId:" + cw.getMixId() + " now mixId:" + PlaybackServiceUtil.getCurrentMixId());
                    	// An error for a song that is no longer current is dropped, but the
                    	// counter has already been raised.
                    	if (cw.getMixId() != PlaybackServiceUtil.getCurrentMixId()) {
                    		return;
                    	}
                    	// Repeat mode 3 skips backwards and mode 1 skips forwards. Both record the
                    	// new current wrapper in queue. Any other mode is handed to
                    	// handlePlayError.
                    	if (repeatMode2 == 3) {
                            playPreviousSong(101);
                            queue.add(getCurrentItem());
                    	} else if (repeatMode2 == 1) {
                            if (DebugLog.DEBUG)
                            	DebugLog.print("next--mHowDoIfError == ERROR_NEXT");
                            resetStatus(102);
                            queue.add(getCurrentItem());
                    	} else {
                    		pauseWithReason(65);
                    	}
                    } else {
                        PlayerManager.this.showTipMessage("com.zaltatro.android.music.musicservicecommand.pause");
                        PlayerManager.this.showTipMessage("com.zaltatro.android.music.playstatechanged");
                    }
                    
                } else {
                    bufferPercent = 0;
                    PlayerManager.this.showTipMessage("com.zaltatro.android.music.musicservicecommand.pause");
                    PlayerManager.this.showTipMessage("com.zaltatro.android.music.playstatechanged");
                    if (RunnerUtil.isRunnerRadioActive()) {
                        RunnerNotifier.notifyPlayError(context);
                    }
                }
            }
                break;

            case 12: {
                KGMusicWrapper kgmwrapper = (KGMusicWrapper) msg.obj;
                if (kgmwrapper != null) {
                    traceError(kgmwrapper, msg.arg1,
                            getSessionIndex());
                } else {
                    // A null wrapper cannot be traced, so a fixed exception code is reported
                    // instead.
                    ExceptionReporter.getInstance().report(11600063, 109);
                }
            }
                break;
                
            case 14: {
                KGMusicWrapper kgmwrapper =
                    (KGMusicWrapper) msg.obj;
                KGMusicWrapper wrapper2 =
                    getCurrentItem();
                // The identity check drops delayed messages for a song that has stopped being
                // current by the time they are handled.
                if (kgmwrapper != null && kgmwrapper == wrapper2) {
                    addHistoryRecordDelay(msg.arg1,
                        kgmwrapper, wrapper2.getSourceTag());
                }
            }
                break;
                
            case 17: {
                KGMusicWrapper kgmwrapper =
                    (KGMusicWrapper) msg.obj;
                KGMusicWrapper wrapper2 =
                    PlayerManager.this.currentItem;
                if (kgmwrapper != null && kgmwrapper == wrapper2) {
                    recordHistoryWithTime(msg.arg1,
                        kgmwrapper.getKGFile(), 60);
                }
            }
                break;
            case 15: {
                KGMusicWrapper w = (KGMusicWrapper) msg.obj;
                KGMusicWrapper current =
                    PlayerManager.this.currentItem;
                if (w != null && w == current) {
                    recordFileHistory(msg.arg1, w.getKGFile());
                }
                
            }
        	break;
            } // switch
        }
    }

	/** The player session (sendPlayerSession) is sent only while it is active. */
	private void setSessionActive(boolean active) {
		this.sessionId = active ? Math.max(this.sessionId, 0) : -1;
	}

	/** A locked song (listen part or trial) is cut off at start; see the PlayerStartListener. */
	private void setIntercepted(boolean intercepted) {
		this.intercepted = intercepted;
	}

	@Override
	public boolean isPlayLocked() {
		return this.playLocked;
	}

	/** Refreshes the song's fee state and stores it in the song table before its history row. */
	private void checkFeesAndInsert(KGMusicWrapper wrapper) {
		wrapper.refreshFeeState();
		KGMusicDao.insertMusic(wrapper.getKGMusic());
	}

	/** Inserts the songs right after the current one; with startPlayback the first of them plays. */
	private void playWrappersNext(KGMusicWrapper[] wrappers, boolean startPlayback) {
		int index = playQueue.getCurrentIndex() + 1;
		insertToQueue(index, wrappers, true);
		if (startPlayback && wrappers != null && wrappers.length > 0) {
			playIndex(index);
		}
	}

	/** The song that plays after the current one in the queue's order, or null at the end. */
	private KGMusicWrapper getNextItem() {
		List<KGMusicWrapper> list = playQueue.getList();
		int index = playQueue.getCurrentIndex() + 1;
		if (index >= list.size()) {
			index = stopAtQueueEnd ? -1 : 0;
		}
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	private void setStopState(int state) {
		this.stopState = state;
	}

	public void setPrepareReason(int reason) {
		this.prepareReason = reason;
	}

	private boolean isIdleState() {
		return getPlayStatus() == KGPlayer.STATUS_IDLE;
	}

	/** Stops the song that plays and takes the queue's current song as the current item. */
	private void resetState() {
		stopLocalPlayback();
		this.prepared = false;
		this.currentItem = playQueue.getCurrentItem();
	}

	private void stopPlayback(boolean notify) {
		if (notify) {
			stop();
		} else {
			stopLocalPlayback();
		}
	}

	/** The player decodes natively (KGNativePlayer) rather than through Android's MediaPlayer. */
	private boolean isUsingNativePlayer() {
		return getPlayer() instanceof KGNativePlayer;
	}

	/** The native core player's library is loaded, so net songs may stream through it. */
	private boolean isCorePlayerEnabled() {
		return LibraryManager.loadLibrary();
	}

	/** The player built for this manager is Android's MediaPlayer, so net songs go through it. */
	private boolean isMediaPlayerForced() {
		return getPlayer() instanceof KGSystemPlayer;
	}

	/** Any player that is not the native one plays net songs as the MediaPlayer path does. */
	private boolean isMediaPlayerPreferred() {
		return getPlayer() != null && !isUsingNativePlayer();
	}

	/** Channel, kuqun and radio playback tell the pages that the play mode shows anew. */
	private void updatePlayModeState() {
		showTipMessage("com.zaltatro.android.music.playmodechanged");
	}

	/** How far (in percent) the current song has played, for its play trace. */
	private void updatePlayStage(int percent) {
		this.playStage = percent;
	}

	private volatile int playStage;

	/** Reads the song's file record again, so that its path, quality and size are current. */
	private void reloadKGFile(KGMusicWrapper wrapper) {
		KGFile file = DownloadManager2.getFileByKey(wrapper.getFileKey());
		if (file != null) {
			wrapper.setKGFile(file);
		}
	}

	/** The saved queue matches the playing one (no list change is waiting to be saved). */
	private boolean isQueueSynced() {
		return !listChangedPending;
	}

	/** A coupon that failed to apply is dropped, so the song is not played with it again. */
	private void handleCouponFailed(KGMusicWrapper wrapper) {
		if (wrapper == PlayStatistics.getInstance().getCouponWrapper()) {
			PlayStatistics.getInstance().setCouponWrapper(null);
		}
	}

	/** A broken-off stream is resumed at most retryLimit times. */
	private boolean canResumeOnError() {
		return retryCount++ < retryLimit;
	}

	/** The index of the current song in the queue, -1 for an empty queue. */
	public int getCurrentIndex() {
		return playQueue.getCurrentIndex();
	}

	// ---- the members that the playback service calls, joined to the manager's own ----

	/** The volume/gain channels of a karaoke-style mix on the audio player. */
	private static final int CHANNEL_ACCOMPANY = 0;
	private static final int CHANNEL_VOCAL = 1;
	private static final int CHANNEL_MIC = 2;

	private boolean karaokeMode;
	private boolean hostMode;
	private boolean vocalEnabled = true;
	private boolean effectEnabled;
	private boolean pitchCorrection;
	private boolean lowLatency;
	private int latency;
	private boolean autoSync;
	private boolean earphoneExist;
	private boolean lyricMiniState;
	private boolean needCheck;
	private boolean pauseFlag;
	private boolean queueRestored;
	private boolean silentMode;
	private boolean useCache = true;
	private boolean foreground;
	private boolean exiting;
	private int exitReason;
	private int outputMode;
	private int playScene;
	private int speedIndex;
	private int selectedIndex = -1;
	private int bitRate;
	private int screenWidth;
	private int screenHeight;
	private float density;
	private float densityDpi;
	private float roomSize;
	private boolean spectrumEnabled;
	private boolean lyricSyncEnabled = true;
	private String playingName;
	private String songTag;
	private String songTagSource;
	private int songTagType;
	private final java.util.Set<String> loadedEffects = new java.util.HashSet<String>();

	public String getHashValue() {
		return getPlayingHashValue();
	}

	public long getSongId() {
		return getPlayingMusicId();
	}

	public String getPlayingHash() {
		return getPlayingRealHash();
	}

	public int getPlayerId() {
		return getControllerId();
	}

	public String getMimeType() {
		return getPlayingMimeType();
	}

	public String getDisplayName() {
		return getPlayingDisplayName();
	}

	public String getAlbumName() {
		return getPlayingAlbumName();
	}

	public String getAuthorName() {
		return getPlayingArtistName();
	}

	public String getFilePath() {
		return getPlayingFilePath();
	}

	public long getFileLength() {
		return getPlayingFileSize();
	}

	public HashOffset getHashOffset() {
		return getPlayingHashOffset();
	}

	public String getHashValueForLyric() {
		return getPlayingHashValueForLyric();
	}

	/** The hash that the current song's lyric is looked up by. */
	public String getHashForLyric() {
		return getPlayingHashValueForLyric();
	}

	public String getLastLyricHash() {
		return getPlayingHashValueForLyric();
	}

	public String getPlayingSongName() {
		return getPlayingTrackName();
	}

	public MusicTransParamEnenty getTransParam() {
		return getPlayingTransParam();
	}

	public long getMixId() {
		return getPlayingMixSongId();
	}

	/** The current file's extension, lower case; "" when it has none. */
	public String getExtName() {
		String path = getPlayingFilePath();
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
	}

	/** The duration the song's net source reported, ms. */
	public long getNetReturnDuration() {
		return getPlayingDuration();
	}

	/** The quality that the player's quality bar shows for the current song. */
	public int getQualityBarPosition() {
		return getPlayingQuality();
	}

	/** How far the current song has played, ms. */
	public long getPlayedProgress() {
		return getPlayedTime();
	}

	/** The buffered range of the current song: from its start to the buffered position, ms. */
	public int[] getBufferRange() {
		return new int[]{0, getBufferedPosition()};
	}

	/** The buffered percent of the current song; -99 without an active player. */
	public long getBufferedStatus() {
		return getBufferedPercent();
	}

	public int getPlayerState() {
		return getCurrentPlayerState();
	}

	public int getQueueSize2() {
		return getQueueSize();
	}

	public boolean isQueueLoaded2() {
		return isQueueLoaded();
	}

	public boolean isKuqunPlaying2() {
		return isKuqunPlaying();
	}

	public boolean isListenPartMode() {
		return isPlayListenPartMode();
	}

	public boolean isPlayingOnline() {
		return isOnline;
	}

	public boolean isPlayingAd() {
		return adController != null && adController.isAdRunning();
	}

	/** The current song needs no payment. */
	public boolean isPlayingMusicFree() {
		KGMusicWrapper wrapper = getCurrentItem();
		return wrapper != null && !isMusicFeeRequired(wrapper);
	}

	/** The queue has a song to play. */
	public boolean hasPlayableSource() {
		return getQueueSize() > 0 && getCurrentItem() != null;
	}

	public boolean isCurrentSongValid() {
		KGMusicWrapper wrapper = getCurrentItem();
		return wrapper != null && (!TextUtils.isEmpty(wrapper.getFilePath()) || !TextUtils.isEmpty(wrapper.getHash()));
	}

	public boolean isCurrentKuqun(String kuqunId) {
		return isKuqunPlaying() && String.valueOf(PlaybackServiceUtil.getKuqunId()).equals(kuqunId);
	}

	public boolean isLoadingMode() {
		return isRadioLoading();
	}

	public boolean isRestorePlaying() {
		return queueRestored && isPlaying();
	}

	public boolean isLive() {
		return isKuqunPlaying() && PlaybackServiceUtil.getKuqunLiveStatus();
	}

	public boolean isMVPlaying() {
		return isPlaying() && getVideoWidth() > 0;
	}

	public boolean isMVPrepared() {
		return isPrepared() && getVideoWidth() > 0;
	}

	public boolean isAudioFocused() {
		return listener != null && !listener.isPhoningState();
	}

	public boolean isHeadsetMode() {
		return earphoneExist;
	}

	public boolean isMicMonitorOn() {
		return karaokeMode && earphoneExist;
	}

	public void addPlayerListener(PlayStateListener l) {
		addPlayStateListener(l);
	}

	public void removePlayerListener(PlayStateListener l) {
		removePlayStateListener(l);
	}

	public void setPlayStateListener(PlayStateListener l) {
		this.playStateListener = l;
		addPlayStateListener(l);
	}

	public void setSessionListener(ISessionListener l, int type) {
		setRemotePlayer(l, type);
	}

	public void prepareWrappers(KGMusicWrapper[] wrappers) {
		assignWrapperIds(wrappers);
	}

	public String playWrappersAt(KGMusicWrapper[] wrappers, int index, boolean play, boolean shuffle) {
		return playWrappersFrom(wrappers, index, play, shuffle);
	}

	public int removeSongsByHash(String[] hashes) {
		return removeByHashes(hashes);
	}

	public void removeQueueItem(int index) {
		removeRange(index, index);
	}

	/** Removes from the queue the songs whose files are gone (e.g. their storage was ejected). */
	public void removeUnavailableSongs(int reason) {
		List<KGMusicWrapper> list = getQueue();
		for (int i = list.size() - 1; i >= 0; i--) {
			KGMusicWrapper wrapper = list.get(i);
			String path = wrapper.getFilePath();
			if (!TextUtils.isEmpty(path) && !new File(path).exists() && TextUtils.isEmpty(wrapper.getHash())) {
				removeRange(i, i);
			}
		}
	}

	public void deleteSong(KGMusicWrapper wrapper) {
		List<KGMusicWrapper> list = getQueue();
		int index = list.indexOf(wrapper);
		if (index >= 0) {
			removeRange(index, index);
		}
	}

	public void updateSong(KGMusicWrapper wrapper) {
		replaceQueueItem(wrapper);
	}

	public void updateSongInfo(long songId, String title, String hash) {
		setWrapperTitle(songId, title);
	}

	public void updateFile(KGFile file) {
		updateCurrentFile(file);
	}

	/** Puts the file's song in the queue; with play it plays now. */
	public void insertFile(KGFile file, boolean play) {
		if (file == null) {
			return;
		}
		KGMusicWrapper wrapper = new KGMusicWrapper(file, "");
		insertIntoQueue(new KGMusicWrapper[]{wrapper}, play);
	}

	public void updatePlayedQueue(KGMusicWrapper[] wrappers) {
		updatePlayedQueue2(wrappers);
	}

	public boolean shouldCacheTrack(KGMusicWrapper wrapper) {
		return shouldCacheBeforePlay(wrapper);
	}

	public String getSongPathByHash(String hash) {
		for (KGMusicWrapper wrapper : getQueue()) {
			if (hash != null && hash.equalsIgnoreCase(wrapper.getHash())) {
				return wrapper.getFilePath();
			}
		}
		return null;
	}

	public void setPosition(long position) {
		seekTo((int) position);
	}

	public void setPosition(int position) {
		seekTo(position);
	}

	public void setQueueIndex(int index) {
		playIndex(index);
	}

	/** Makes index the queue's current song without playing it; an index outside the queue is ignored. */
	public void setCurrentPlayIndex(int index) {
		playQueue.setCurrentIndex(index);
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public void setPlayModeIndex(int mode) {
		setPlayMode2(mode);
	}

	public void setRepeatMode(boolean repeatOne) {
		setRepeatOne(repeatOne);
	}

	public void setLoopEnabled(boolean loop) {
		setLooping(loop);
	}

	public void setQueueRestored(boolean restored) {
		this.queueRestored = restored;
	}

	public void restoreQueue() {
		reloadQueue();
	}

	public void reload() {
		reloadQueue();
	}

	/** Sends the play state again, so that the pages show it anew. */
	public void reloadPlayState() {
		showTipMessage("com.zaltatro.android.music.playstatechanged");
	}

	/** The storage that held songs was ejected: stop a song that played from it and drop them. */
	public void onMediaEject(boolean removeSongs) {
		KGMusicWrapper wrapper = getCurrentItem();
		if (wrapper != null && !TextUtils.isEmpty(wrapper.getFilePath()) && !new File(wrapper.getFilePath()).exists()) {
			stop();
		}
		if (removeSongs) {
			removeUnavailableSongs(0);
		}
	}

	public void onDlnaFunctionChanged() {
		if (isDlnaActive()) {
			releaseDlna();
		}
	}

	public void setPauseMode() {
		pause();
	}

	public void stopBuffering() {
		setBuffering(false);
		pause();
	}

	public void skipAdToNext() {
		if (isPlayingAd()) {
			adController.resumeMainPlayer(false);
		}
	}

	/** A play request of the web/mini-app bridge: a song hash, or "next"/"prev"/"pause"/"play". */
	public void handleRequest(String args, String taskId) {
		if ("next".equals(args)) {
			next();
		} else if ("prev".equals(args)) {
			previous();
		} else if ("pause".equals(args)) {
			pause();
		} else if ("play".equals(args)) {
			play();
		}
	}

	/** Hands an event code to the background handler (e.g. 34: the queue is saved). */
	public void handleEvent(int what) {
		if (what == 34) {
			saveQueue(false);
		} else if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public void clearKuqunData() {
		setKuqunPlaying(false);
	}

	public void clearListeners() {
		this.listener = null;
		this.playStateListener = null;
	}

	public void cancelNotification() {
		showMessageRes(2);
	}

	public void releaseWakeLock() {
		setScreenOn(false);
	}

	/** Screen off in car mode with no car connected over Bluetooth: the player stops holding the screen on. */
	public void handleScreenOff() {
		setScreenOn(false);
	}

	public void releasePlayer() {
		release();
	}

	public void destroy() {
		stop();
		release();
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public void setExiting(boolean exiting) {
		this.exiting = exiting;
	}

	public void setExitReason(int reason) {
		this.exitReason = reason;
		setNewEhc(reason);
	}

	public void setPlayingName(String name) {
		this.playingName = name;
	}

	public void setSongTag(String tag, String source) {
		setSongTagWithType(tag, source, 0);
	}

	public void setSongTagWithType(String tag, String source, int type) {
		this.songTag = tag;
		this.songTagSource = source;
		this.songTagType = type;
		setTag(tag);
	}

	public void updatePlaybackSetting(boolean autoNext) {
		setAutoNextEnabled(autoNext);
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setNeedCheck(boolean needCheck) {
		this.needCheck = needCheck;
	}

	public boolean isNeedCheck() {
		return needCheck;
	}

	public void setPauseFlag(boolean pauseFlag) {
		this.pauseFlag = pauseFlag;
	}

	public boolean isPauseFlag() {
		return pauseFlag;
	}

	public void setSilentMode(boolean silent) {
		this.silentMode = silent;
		setMuted(silent);
	}

	public void setPlayScene(int scene) {
		this.playScene = scene;
	}

	public int getPlayScene() {
		return playScene;
	}

	public void setOutputMode(int mode) {
		this.outputMode = mode;
	}

	public int getOutputMode() {
		return outputMode;
	}

	public void setSpeedIndex(int index) {
		this.speedIndex = index;
	}

	public int getSpeedIndex() {
		return speedIndex;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public void setScreenWidth(int width) {
		this.screenWidth = width;
	}

	public void setScreenHeight(int height) {
		this.screenHeight = height;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setDensityDpi(float densityDpi) {
		this.densityDpi = densityDpi;
	}

	public void setSpectrumEnabled(boolean enabled) {
		this.spectrumEnabled = enabled;
		setVisualizer(enabled);
	}

	public void setLyricSyncEnabled(boolean enabled) {
		this.lyricSyncEnabled = enabled;
	}

	public void setLyricMiniState(boolean state) {
		this.lyricMiniState = state;
	}

	public boolean isLyricMiniState() {
		return lyricMiniState;
	}

	public void setEarphoneExist(boolean exist) {
		this.earphoneExist = exist;
	}

	public boolean isEarphoneExist() {
		return earphoneExist;
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}

	public boolean isAutoSync() {
		return autoSync;
	}

	public void setLatency(int latency) {
		this.latency = latency;
	}

	public int getLatency() {
		return latency;
	}

	public void setLowLatency(boolean lowLatency) {
		this.lowLatency = lowLatency;
	}

	public boolean isLowLatency() {
		return lowLatency;
	}

	public void setHostMode(boolean hostMode) {
		this.hostMode = hostMode;
	}

	public boolean isHostMode() {
		return hostMode;
	}

	public void setKaraokeMode(boolean karaokeMode) {
		this.karaokeMode = karaokeMode;
	}

	public boolean isKaraokeMode() {
		return karaokeMode;
	}

	public void setPitchCorrection(boolean enabled) {
		this.pitchCorrection = enabled;
	}

	public boolean isPitchCorrection() {
		return pitchCorrection;
	}

	public void setEffectEnabled(boolean enabled) {
		this.effectEnabled = enabled;
		setSoundEffect(enabled);
	}

	public boolean isEffectEnabled() {
		return effectEnabled;
	}

	/** 1 while a sound effect is on, 0 otherwise. */
	public int getEffectState() {
		return effectEnabled ? 1 : 0;
	}

	/** The loaded effect files, comma separated. */
	public String getEffectInfo() {
		synchronized (loadedEffects) {
			return TextUtils.join(",", loadedEffects);
		}
	}

	public void setDenoiseEnabled(boolean enabled) {
		setDenoise(enabled);
	}

	public boolean isDenoiseEnabled() {
		return isDenoising();
	}

	public void setReverbEnabled(boolean enabled) {
		setReverb(enabled);
	}

	public void setRoomSize(float size) {
		this.roomSize = size;
		setReverbLevel(size);
	}

	public void setBassGain(float gain) {
		setBass(gain);
	}

	public void setTrebleGain(float gain) {
		setTreble(gain);
	}

	public int setEchoLevel(float level) {
		return setReverb(level);
	}

	public int setEqualizerBand(int band, int channel, int sample, float gain) {
		return setBandGain(band, channel, sample, gain);
	}

	public void applyEqParams(boolean enabled, int strength, int preset, String[] names, long[] values, boolean[] flags, String[] params) {
		setEqData(enabled, strength, preset, names, values, flags, params);
	}

	public int setAccompanyVolume(float volume) {
		return setChannelGain(CHANNEL_ACCOMPANY, volume);
	}

	public int setVocalVolume(float volume) {
		return setChannelGain(CHANNEL_VOCAL, vocalEnabled ? volume : 0f);
	}

	public void setVocalEnabled(boolean enabled) {
		this.vocalEnabled = enabled;
		setChannelGain(CHANNEL_VOCAL, enabled ? 1f : 0f);
	}

	public int setMicVolume(float volume) {
		return setChannelGain(CHANNEL_MIC, volume);
	}

	/** The volume relative to the stored one, as setVolumeFactor set it. */
	public float getVolumeRatio() {
		return this.volume;
	}

	public void resetVolumeRatio() {
		setVolumeFactor(1f);
	}

	public int setLoopTimes(int times) {
		setLoop(times);
		return 0;
	}

	/** The lowest output level in dB that the limiter lets through. */
	public int setMinLevel(int min) {
		if (!this.isPlaybackActive())
			return -99;
		((KGAudioPlayer) this.getPlayer()).setLimiter(min);
		return 0;
	}

	public void setGainSwitch(int userId, int switchType, int gainPercent) {
		setChannelGain(switchType, gainPercent / 100f);
	}

	public void setMuteBitmap(int userId, int muteType, byte[] bitmap) {
		setMuted(bitmap != null && bitmap.length > 0 && bitmap[0] != 0);
	}

	public void setAverageLevels(int userId, int competitorId, float[] mine, float[] competitor) {
		if (mine != null && mine.length > 0) {
			setOutputGain(mine[0]);
		}
	}

	public void setKuqunSoundMode(String kuqunId, String userId, int soundMode) {
		if (isCurrentKuqun(kuqunId)) {
			setMuted(soundMode == 0);
		}
	}

	/** Loads the named effect file; 0 when it exists, -1 otherwise. */
	public int loadFile(String fileName) {
		if (TextUtils.isEmpty(fileName) || !new File(fileName).exists()) {
			return -1;
		}
		synchronized (loadedEffects) {
			loadedEffects.add(fileName);
		}
		return 0;
	}

	public int loadEffectByKey(String key) {
		return loadFile(key);
	}

	public int loadResource(int res) {
		return res != 0 ? 0 : -1;
	}

	public int loadEffectFiles(String first, String second, String third, String fourth) {
		for (String f : new String[]{first, second, third, fourth}) {
			if (!TextUtils.isEmpty(f) && loadFile(f) != 0) {
				return -1;
			}
		}
		return 0;
	}

	public int loadEffectPackage(String first, String second, String[] others) {
		int result = loadEffectFiles(first, second, null, null);
		if (others != null) {
			for (String f : others) {
				if (result == 0 && !TextUtils.isEmpty(f)) {
					result = loadFile(f);
				}
			}
		}
		return result;
	}

	public int unloadEffect(String name) {
		synchronized (loadedEffects) {
			return loadedEffects.remove(name) ? 0 : -1;
		}
	}

	public void stop(boolean notify) {
		stopPlayback(notify);
	}

	public void stop(int state) {
		stopWithState(state);
	}

	public void saveQueue() {
		saveQueue(false);
	}

	public String getArtistName() {
		return getPlayingArtistName();
	}

	public String getTrackName() {
		return getPlayingTrackName();
	}

	public int removeSongsById(long[] ids) {
		return removeByIds(ids, true);
	}

	public void setPlaySpeedRatio(int num, int den, boolean restart) {
		setPlaySpeed(num, den, restart);
	}

	public void addToQueue(KGMusicWrapper[] wrappers) {
		addToQueue(wrappers, false);
	}

	public int setStereoWidth(float width) {
		return setStereoWidth(width > 0f, width, 0f);
	}

	public void setTempPlayMode(boolean enabled) {
		setTempPlayModeEnabled(enabled);
	}

	public void setRange(long start, long end) {
		setRange((int) start, (int) end);
	}

	public void setTaskScheduler(TaskScheduler scheduler) {
		setForceCallback(scheduler);
	}
}
