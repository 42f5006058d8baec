package com.zaltatro.framework.service;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.eq.audiopolicy.AudioPolicyService;
import com.zaltatro.android.app.eq.audiopolicy.PolicyCallback;
import com.zaltatro.android.app.eq.audiopolicy.PolicyData;
import com.zaltatro.android.app.eq.audiopolicy.PolicyDataSource;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.eq.audiopolicy.PolicyRemoteDataSource;
import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.floattask.TaskItemEntity;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.appwidget.KugouWidgetController;
import com.zaltatro.android.app.personalfm.PersonalFmTracer;
import com.zaltatro.android.app.player.QueueKeeper;
import com.zaltatro.android.app.player.runmode.RunModeQueue;
import com.zaltatro.android.app.player.runmode.RunModeQueueManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.callback.CallbackHelper;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.bean.KuqunLyricSegment;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.kuqun.kuqunMembers.live.MemberLiveState;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunMusicPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerEngine;
import com.zaltatro.android.kuqun.player.KuqunPlayerEvents;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.kuqun.player.KuqunRadioPlayer;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.lyric.utils.RomUtils;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.meetbyaccident.FavoriteManager;
import com.zaltatro.android.netmusic.radio.runner.RunLocationManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerDataHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadio;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadioHelper;
import com.zaltatro.android.netmusic.radio.runner.SwitchUtil;
import com.zaltatro.android.netmusic.radio.runner.session.RunSessionHelper;
import com.zaltatro.android.netmusic.radio.runner.voice.RunnerSongHelper;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.ugc.UgcTaskListener;
import com.zaltatro.android.ugc.UgcTaskManager;
import com.zaltatro.android.ugc.task.TaskFilter;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.lockscreen.LockScreenSwitch;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicinfo.MusicInfoHolder;
import com.zaltatro.common.musicinfo.MusicInfoHolderProvider;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.base.ILyricPositionCallback;
import com.zaltatro.common.player.base.ISessionListener;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.android.common.utils.RightMenuBuilder;
import com.zaltatro.common.player.control.state.PlayerStateHelper;
import com.zaltatro.common.player.core.loader.PlayerBootstrap;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.common.player.manager.KGLyricPositionEntity;
import com.zaltatro.common.player.syncplayer.PacketCodec;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.player.syncplayer.PartyListener;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.registry.ClientRegistry;
import com.zaltatro.common.registry.NotificationRegistry;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.service.ServiceExceptionHandler;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppInitializer;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.crash.core.util.StackTraceUtil;
import com.zaltatro.framework.audioad.AudioAdSupportManager;
import com.zaltatro.framework.audioad.log.AdLogger;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.audioad.record.AdPlayRecorder;
import com.zaltatro.framework.audioad.util.AdReportUtils;
import com.zaltatro.framework.common.utils.ImageFolderHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.loader.KuqunPlayerLoader;
import com.zaltatro.framework.loader.PlayerStateCallback;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.player.PitchController;
import com.zaltatro.framework.player.PlayerHolder;
import com.zaltatro.framework.player.PlayerRouteManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.RunLocationListener;
import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.fm.FmManager;
import com.zaltatro.framework.service.fm.FmPlayerCallback;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.headset.HeadsetStateListener;
import com.zaltatro.framework.service.helper.ClientHelper;
import com.zaltatro.framework.service.helper.PlaybackListener;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.service.ipc.core.remote.AudioInfoScanner;
import com.zaltatro.framework.service.ipc.modules.playstate.core.IpcCallback;
import com.zaltatro.framework.service.ipc.modules.session.core.SessionManager;
import com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc;
import com.zaltatro.framework.service.ipc.peripheral.player.base.PlayerIpcState;
import com.zaltatro.framework.service.ktv.KtvPlayManager;
import com.zaltatro.framework.service.ktv.KtvRecordManager;
import com.zaltatro.framework.service.ktv.SeguePlayerManager;
import com.zaltatro.framework.service.ktv.SegueRecorderManager;
import com.zaltatro.framework.service.PlaybackHelper;
import com.zaltatro.framework.service.netplay.NetPlayManager;
import com.zaltatro.framework.player.MediaSessionHelper;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.notification.NotificationController;
import com.zaltatro.framework.service.notification.NotificationListener;
import com.zaltatro.framework.service.notification.fav.FavSongHelper;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.record.SongRecordManager;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.helper.PlaybackServiceHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;
import com.zaltatro.framework.specialradio.playback.SpecialRadioHistory;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.tasksys.TaskScheduler;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import com.zaltatro.ktv.framework.service.KtvInfoListener;
import com.zaltatro.ktv.framework.service.KtvPreparedListener;
import com.zaltatro.ktv.framework.service.KtvScoreListener;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binder-side playback service. initPlayback wires up the players, receivers and notification, and
 * releasePlayback undoes that setup.
 */
public class KugouPlaybackService extends IPlaybackService.PlaybackServiceStub {
	public PlaybackHandler playbackHandler;

	private PlayerManager playbackController;
	private ServiceUtil serviceUtil;
	private ListenNetStateReceiver netStateReceiver = null;
	private MonitorPlayerProgressReceiver playerProgressReceiver = null;
	private NotificationController chainController = null;
	private MiniLyricReceiver deskLyric;
	private PhoneAndHeadsetListener player = null;
	private HandlerThread handlerThread;
	private ClientHelper clientHelper = null;
	private NotificationListener playbackListener = null;
	private Context context;
	private KuqunPlayerManager kuqunPlayerManager = null;
	private KuqunPlayer kuqunPlayer = null;
	private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(new ScreenStateListener());
	public final int bpmMessageWhat = 0;
	public final int ktvSeekType = 2;
	public final int delayedMessageWhat = 3;
	private PartyManager syncPlayer;
	private boolean isKuqunPlayerInited = false;
	private long lastPositionMs = 0L;
	private final CommandReceiver commandReceiver = new CommandReceiver();
	private final SdCardReceiver sdCardReceiver = new SdCardReceiver();

	/**
	 * Installed on the playback manager in initPlayback before initComponents runs, so
	 * chainController can still be null when callbacks arrive. That is why each call here checks
	 * it first.
	 */
	private final PlayerListener equalizerHolder = new PlayerListener() {
				
		@Override
		public void updateNotificationState(int state) {
			if (DebugLog.enabled) {
				DebugLog.trace("showNotification", "mKGPlayerManagerCallBack");
			}
			// Kuqun or member-live playback takes precedence over the FM player, and the FM player
			// over normal playback. Each case passes its own first argument to updateNotification.
			if (PlaybackServiceUtil.isKuqunPlaying() || MemberLiveState.isMemberLivePlaying()) {
				if (chainController != null) {
					chainController.updateNotification(3, state);
				}
			} else if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
				if (chainController != null) {
					chainController.updateNotification(2, state);
				}
			} else if (chainController != null) {
				chainController.updateNotification(1, state);
			}
		}

		@Override
		public void onPlaybackBroadcast(String action) {
			KugouPlaybackService.this.sendPlaybackBroadcast(action);
		}

		@Override
		public void showLongMessage(String message) {
			KGCommonApplication.showLongMsg(message);
		}

		@Override
		public void showNoRepeatLongMessage(String message) {
			KGCommonApplication.showNoRepeatLongMsg(message);
		}

		@Override
		public void requestAudioFocus() {
			if (player != null) {
				player.requestAudioFocus();
			}

		}

		@Override
		public void resetAvatarState() {
			AvatarIpcFacade.setAvatarVisible(false);
			AvatarIpcFacade.setAvatarLocked(false);
		}

		@Override
		public boolean isPhoningState() {
			return player.isPhoningState();
		}

		@Override
		public void onSongChanged(KGMusicWrapper wrapper) {
			PlayerManager playerManager = KugouPlaybackService.this.getPlaybackManager();
			// Song events are forwarded only when the listener exists and accepts the current play
			// type.
			if (playbackListener != null && playbackListener.isEnabled(playerManager.getPlayType())) {
				playbackListener.onSongChanged(playerManager, wrapper);
			}
			// Special-radio history is updated even when the notification listener skips the
			// event.
			if (SpecialRadioPlayerManager.getInstance().isPlayingSpecialRadio()) {
				SpecialRadioHistory.getInstance().updateChannelSongsHistory(wrapper);
			}
		}

		@Override
		public void onSongChanged(KGMusicWrapper wrapper, boolean isPlaying) {
			PlayerManager playerManager = KugouPlaybackService.this.getPlaybackManager();
			if (playbackListener != null && playbackListener.isEnabled(playerManager.getPlayType())) {
				playbackListener.onSongChanged(playerManager, wrapper, isPlaying);
			}
		}

		@Override
		public void onSongStopped(KGMusicWrapper wrapper, boolean isStopped) {
			PlayerManager playerManager = KugouPlaybackService.this.getPlaybackManager();
			if (playbackListener != null && playbackListener.isEnabled(playerManager.getPlayType())) {
				playbackListener.onSongStopped(playerManager, wrapper, isStopped);
			}
		}

		@Override
		public boolean isNetPlayHealthy() {
			return NetPlayManager.getInstance(context).isHealthy();
		}

		@Override
		public void setUnhealthySpeed(boolean unhealthySpeed) {
			NetPlayManager.getInstance(context).setUnhealthySpeed(unhealthySpeed);
		}

		@Override
		public void setChannel(Channel channel) {
			if (playbackListener != null) {
				playbackListener.setChannel(channel);
			}

		}

		@Override
		public int getPlayState() {
			return PlayStateHelper.getPlayState();
		}

		@Override
		public void updateKuqunPlaying(boolean isKuqunPlaying) {
			if (DebugLog.enabled) {
				DebugLog.debug("KugouPlaybackService_kglyric", "updateIsKuqunPlaying: iskuqunplaying: " + isKuqunPlaying);
			}
			// isPreparing holds the last reported kuqun state. updateKGLyricState runs only when
			// that state actually changes, not on repeated identical reports.
			if (isPreparing != isKuqunPlaying) {
				isPreparing = isKuqunPlaying;
				updateKGLyricState();
			}
		}
	};

	protected KugouPlaybackService(Context context) {
		this.context = context;
		// message 3 of the playback handler stops the running session
		this.msg_ktv_stop_session = 3;
	}

	/**
	 * Order matters: the three players are registered with PlayStateHelper and listeners are
	 * attached before components and the handler are created. Message 0 is posted only after
	 * PlayerBootstrap.init.
	 */
	public void initPlayback() {
		if (DebugLog.enabled) {
			DebugLog.debug("exit", "playback service created " + this.toString());
		}
		PlayerHolder.getInstance().init(KGCommonApplication.getContext(), "KugouPlaybackService");
		playbackController = PlayerManager.getInstance();
		serviceUtil = ServiceUtil.getInstance();
		syncPlayer = PartyManager.getInstance();
		// These three ids are unregistered again in releasePlayback.
		PlayStateHelper.registerPlayer(getPlaybackManager().getPlayerId());
		PlayStateHelper.registerPlayer(getFmManager().getPlayerId());
		PlayStateHelper.registerPlayer(getPlayerHelper().getPlayerId());
		// When the FM bar is shown, the shared play state starts at 1 instead of its default.
		if (SettingPreferences.getInstance().isShowFmbar()) {
			PlayStateHelper.setPlayState(1);
		}
		getPlaybackManager().setStateListener(equalizerHolder);
		getFmManager().addFmListener(fmCallback);
		initComponents();
		playbackHandler = new PlaybackHandler(getBackgroundLooper());
		AppInitializer.initLibraryPath(this.context.getApplicationInfo().dataDir + "/lib/");
		PlayerBootstrap.init();
		playbackHandler.sendEmptyMessage(0);
		// The configured buffer size can only raise the current one, never lower it. With a
		// current size of 1000, a config of 800 leaves 1000 and a config of 2000 sets 2000.
		int configValue = ConfigManager.getInstance().getIntConfig(AppConstants.BUFFER_SIZE_CONFIG);
		if (configValue > getPlaybackManager().getBufferSize()) {
			getPlaybackManager().setBufferSize(configValue);
		}
		if (AudioEffectPreferences.getInstance().isDlnaFunctionNew()) {
			getPlaybackManager().setPauseMode();
		}
		BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.playback_service_created"));
		getPlaybackManager().releasePlayer();
		HeadsetManager.getInstance().addListener(new HeadsetStateListener(this.context));
		PlayStateHelper.registerCallback(ipcCallback);
		CallbackHelper helper = CallbackHelper.getInstance(this.context);
		ClientRegistry.getInstance(this.context).register(2, helper);
		// Looping starts out matching whether kuqun is active at creation time.
		setLoopEnabled(KuqunManager.getInstance().isKuqunActive());
		PlaybackServiceUtil.setService(this);
	}

	/**
	 * Registers phone, lyric, SD card, command, lock-screen, avatar, network and progress
	 * listeners. releaseComponents unregisters them.
	 */
	private void initComponents() {
		player = new PhoneAndHeadsetListener(context);
		player.registerPhoneListener();
		deskLyric = new MiniLyricReceiver(context, new KugouWidgetController(context));
		deskLyric.register();
		chainController = NotificationController.getInstance();
		chainController.init();
		NotificationRegistry.register(chainController);
		playbackListener = new NotificationListener(context, getBackgroundLooper());
		kuqunPlayerManager = KuqunPlayerManager.getInstance();
		sdCardReceiver.registerSdCardReceiver();
		commandReceiver.registerCommandReceiver();
		lockScreenReceiver.register();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.music.notificationavatarchanged");
		BroadcastHelper.registerLocalReceiver(avatarReceiver, filter);
		netStateReceiver = new ListenNetStateReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		BroadcastHelper.registerReceiver(netStateReceiver, networkFilter);
		playerProgressReceiver = new MonitorPlayerProgressReceiver();
		IntentFilter playerFilter = new IntentFilter();
		playerFilter.addAction("com.zaltatro.android.music.playstatechanged");
		BroadcastHelper.registerLocalReceiver(playerProgressReceiver, playerFilter);
		this.clientHelper = new ClientHelper(this.context);
		// The client helper is started only if the network is up at this moment. releaseComponents
		// stops it regardless.
		if (DataChecks.isNetworkConnected(context)) {
			clientHelper.start();
		}
	}

	// Stops the players, quits the background looper and unregisters everything set up in initPlayback.
	public void releasePlayback() {
		// Stop, record the exit reason and save the queue before anything is destroyed. An
		// exception here skips the rest of this block, but player unregistering and
		// releaseComponents below still run.
		try {
			getPlaybackManager().stop(true);
			getPlaybackManager().setExitReason(45);
			getPlaybackManager().setExiting(true);
			getPlaybackManager().saveQueue();
			SessionManager.getInstance().release();
			deskLyric.unregister();
			SkinManager.getInstance().release();
			BackgroundExecutor.getInstance().shutdown();
			getPlaybackManager().cancelNotification();
			getPlaybackManager().setForeground(false);
			getPlaybackManager().releaseWakeLock();
			getPlaybackManager().clearListeners();
			getFmManager().destroy();
			// The looper is quit only when both the thread and its looper exist.
			if (handlerThread != null && handlerThread.getLooper() != null) {
				handlerThread.getLooper().quit();
			}
			getPlaybackManager().destroy();
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		PlayStateHelper.unregisterPlayer(getPlaybackManager().getPlayerId());
		PlayStateHelper.unregisterPlayer(getFmManager().getPlayerId());
		PlayStateHelper.unregisterPlayer(getPlayerHelper().getPlayerId());
		PlayerHolder.getInstance().release();
		releaseComponents();
		PlaybackServiceUtil.setService(null);
	}

	/**
	 * Teardown counterpart of initComponents.
	 */
	private void releaseComponents() {
		BroadcastHelper.unregisterReceiver(netStateReceiver);
		lockScreenReceiver.unregister();
		// Local copy so the null check and the call use the same reference.
		PhoneAndHeadsetListener player = this.player;
		if (player != null) {
			player.unregisterPhoneListener();
		}
		clientHelper.stop();
		deskLyric.destroy();
		chainController.release();
		commandReceiver.unregisterCommandReceiver();
		sdCardReceiver.unregisterSdCardReceiver();
		this.player.abandonAudioFocus();
		this.player.unregisterHeadsetReceiver();
		BroadcastHelper.unregisterLocalReceiver(avatarReceiver);
		BroadcastHelper.unregisterLocalReceiver(playerProgressReceiver);
	}

	private final FmPlayerCallback fmCallback = new FmPlayerCallback() {
		@Override
		public void onFmStateChanged(int state) {
			if (DebugLog.enabled) {
				DebugLog.trace("showNotification", "KGFmPlayerManagerCallBack");
			}
			// FM state changes update the notification only while the shared play state is -1, 0,
			// 1, 2 or 7. Any other state leaves the notification as it is.
			if (PlayStateHelper.getPlayState() == 1 || PlayStateHelper.getPlayState() == 0 || PlayStateHelper.getPlayState() == -1 || PlayStateHelper.getPlayState() == 2
					|| PlayStateHelper.getPlayState() == 7) {
				chainController.updateNotification(2, state);
			}
		}

	};

	private final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.zaltatro.android.music.notificationavatarchanged".equals(intent.getAction())) {
				String avatarPath = intent.getStringExtra("bar_avatar");
				// During kuqun or member-live playback the avatar is not applied. The avatar cache
				// is cleared in every case.
				if ((!PlaybackServiceUtil.isKuqunPlaying()) && (!MemberLiveState.isMemberLivePlaying())) {
					updateAvatar(avatarPath);
					if (DebugLog.enabled) {
						DebugLog.debug("xyz_avatar", "avatarPath: " + avatarPath);
					}
				}
				PlaybackServiceUtil.clearAvatarCache();
			}
		}

		private void updateAvatar(String avatarPath) {
			// The second argument is 1 for live playback and 2 otherwise.
			if (getPlaybackManager().isLive()) {
				chainController.updateNotification(1, 1, avatarPath);
			} else {
				chainController.updateNotification(1, 2, avatarPath);
			}
		}

	};

	private IpcCallback ipcCallback = new IpcCallback.IpcCallbackStub() {
		@Override
		public void refreshNotificationInfo() {
			int state = PlayStateHelper.getPlayState();
			// The exit flag is left untouched while the app is exiting. Otherwise it records
			// whether the state is 1.
			if (!EnvManager.isExit()) {
				SettingPreferences.getInstance().setExitFlag(state == 1);
			}
			// Only states -1, 0 and 1 push a notification update. A RemoteException from the
			// registry is printed and ignored.
			if (state == -1 || state == 0 || state == 1) {
				KGNotificationInfo info = new KGNotificationInfo();
				info.setState(state);
				try {
					NotificationRegistry.getInstance().notify(info, false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private final int priorityHigh = 1;
	private final int priorityMedium = 2;
	private final int prioritylow = 3;

	private volatile boolean isPreparing = false;
	private volatile boolean isBinding = false;
	/**
	 * Evaluated once when the instance is built. Both fields start false, so this starts false and
	 * does not follow later changes to them.
	 */
	private volatile boolean isFadingOut = (isPreparing && isBinding);

	private RightMenuBuilder[] audioEffects = new RightMenuBuilder[2];

	private final KuqunPlayerEvents.KuqunPlayerCallback kuqunCallback = new KuqunPlayerEvents.KuqunPlayerCallback() {};

    /**
     * The three flag blocks below run before the ad gate, so they update preferences even for a
     * command that is later rejected. A null intent is ignored.
     */
    @Override
    public void dispatchCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        DebugLog.log("KugouPlaybackService", "dispatchCommand: " + intent);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // a media or headset key, handed on by the media-button receiver: its command
            dispatchCommand(MediaSessionHelper.getInstance().toCommand(intent));
            return;
        }

        final String action = intent.getAction();


        final String command = intent
                .getStringExtra("command");

        // Any non-null "command" extra matches here, even an unknown one, not only the listed
        // widget and notification actions.
        if (command != null
                || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
            PreferenceManager2.getInstance()
                    .setFromLauncher(false);
        }

        // The flag is set only if something was already playing before the toggle is processed.
        if (command != null
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            if (PlaybackServiceUtil.isPlaying()) {
                UserPrefs.setKey171Enabled(true);
            }
        }

        if (command != null
                || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            PreferenceManager2.getInstance().setFromWidget(true);
            PreferenceManager2.getInstance()
                    .setFromApp(false);
        }

        // While an audio ad plays, only play, pause, stop, toggle and exit pass, plus next and
        // previous when the queue is not active. Everything else is dropped here, including lyric,
        // play-mode and favourite actions.
        boolean pass = !PlaybackServiceUtil.isAudioAdPlaying();
        if (!pass) {
            // 广告播放中只放行部分命令
            if ("togglepause".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)
                    || "pause".equals(command)
                    || "stop".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)
                    || "play".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
                pass = true;
            } else if (!getPlaybackManager().isQueueActive()
                    && ("next".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.next".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action)
                    || "previous".equals(command)
                    || "com.zaltatro.android.music.musicservicecommand.previous".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                    || "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action))) {
                pass = true;
            }
        }

        if (!pass) {
            return;
        }

        // Branches are checked in order, and a "command" extra takes the same path as the matching
        // action. An intent that matches nothing falls through with no effect.
        if ("next".equals(command)
                || "com.zaltatro.android.music.musicservicecommand.next".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isMemberMode()
                    && !KuqunManager.getInstance().isActive()) {
                if (PlayerStateHelper.getCurrentState() == 6) {
                    return;
                }
                if (PlaybackServiceUtil.isSecondPlayerPlay() && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
                    PlaybackServiceUtil.pauseKGSecondPlayer();
                }
                // While an ad plays, next never reaches playNext. The ad is skipped only when the
                // queue is inactive, and the method returns either way.
                if (PlaybackServiceUtil.isAudioAdPlaying()) {
                    if (!getPlaybackManager().isQueueActive()) {
                        AdInfoManager.getInstance()
                                .onSkip();
                        AdReportUtils.report("skip");
                        getPlaybackManager().skipAdToNext();
                    }
                    return;
                }

                if (intent.getBooleanExtra("fromFM", false)) {
                    KGFmPlaybackServiceUtil.nextKGFm(0);
                    FmModule.trace(7, 0L, 0L, 0, 0);
                    return;
                }

                // The queue is reloaded only when it is null or empty. playNext runs even if the
                // reload leaves it empty.
                if (getPlaybackManager().getQueue() == null
                        || getPlaybackManager().getQueue().size() == 0) {
                    getPlaybackManager().reloadQueue();
                }
                // Example: the notification action gives 125 and the widget action gives 127. The
                // bare base action with command "next" gives 133, and any other intent gives 0.
                int playFrom = "com.zaltatro.android.music.musicservicecommand.next.from.noti".equals(action) ? 125
                        : "com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action) ? 127
                        : "com.zaltatro.android.music.musicservicecommand".equals(action) ? 133 : 0;
                getPlaybackManager().resetStatus(playFrom);
                showDeskLyricView();
                if (DebugLog.DEBUG) {
                    DebugLog.debug("hch-desklyric",
                            "KugouPlaybackService onStartCommand fm线控和通知栏事件处理 下一曲 showDeskLyric");
                }
                if ("com.zaltatro.android.music.musicservicecommand.next.from.widget".equals(action)) {
                    EasyTraceTask.trace(action, intent);
                }
            }
        } else if ("previous".equals(command)
                || "com.zaltatro.android.music.musicservicecommand.previous".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            // The running-mode tip blocks previous but not next.
            if (PlaybackServiceUtil.isRunnerRunning() && !PlaybackServiceUtil.isRuningMode()) {
                KGCommonApplication.showLongMsg(context.getString(R.string.show_tips_on_running_radio_prev));
                return;
            } else if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isMemberMode()
                    && !KuqunManager.getInstance().isActive()) {
                if (PlayerStateHelper.getCurrentState() == 6) {
                    return;
                }
                // Unlike next, the ad check comes before pausing the second player. After the ad
                // is skipped, the queue is cleared and execution continues, so the empty-queue
                // reload below runs before playPrevious.
                if (PlaybackServiceUtil.isAudioAdPlaying()) {
                    if (getPlaybackManager().isQueueActive()) {
                        return;
                    }

                    AdInfoManager.getInstance()
                            .onSkip();
                    AdReportUtils.report("skip");
                    getPlaybackManager().clearQueue();
                }
                if (PlaybackServiceUtil.isSecondPlayerPlay() && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
                    PlaybackServiceUtil.pauseKGSecondPlayer();
                }

                if (intent.getBooleanExtra("fromFM", false)) {
                    KGFmPlaybackServiceUtil.prevKGFm(0);
                    FmModule.trace(7, 0L, 0L, 0, 0);
                    return;
                }

                if (getPlaybackManager().getQueue() == null
                        || getPlaybackManager().getQueue().size() == 0) {
                    getPlaybackManager().reloadQueue();
                }


                // The same mapping as next, offset by one: notification 124, widget 126, bare base
                // action 132, otherwise 0.
                int playFrom = "com.zaltatro.android.music.musicservicecommand.previous.from.noti".equals(action) ? 124
                        : "com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action) ? 126
                        : "com.zaltatro.android.music.musicservicecommand".equals(action) ? 132 : 0;
                getPlaybackManager().playPreviousSong(playFrom);

                showDeskLyricView();
                if (DebugLog.DEBUG) {
                    DebugLog.debug("hch-desklyric",
                            "KugouPlaybackService onStartCommand fm线控和通知栏事件处理 上一曲 showDeskLyric");
                }
                if ("com.zaltatro.android.music.musicservicecommand.previous.from.widget".equals(action)) {
                    EasyTraceTask.trace(action, intent);
                }
            }
        } else if ("togglepause".equals(command)
                   || "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)
                   || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            // The type codes for processPlayPause are 3 for toggle, 2 for pause or stop, and 1 for
            // play.
            processPlayPause(intent, command, 3);
        } else if ("pause".equals(command)
                   || "stop".equals(command)
                   || "com.zaltatro.android.music.musicservicecommand.pause".equals(action)) {
            processPlayPause(intent, command, 2);
        } else if ("play".equals(command)) {
            processPlayPause(intent, command, 1);
        } else if ("com.zaltatro.android.music.musicservicecommand.switch_playmode".equals(action)
                   || "switchplaymode".equals(command)
                   || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.noti".equals(action)
                   || "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget".equals(action)) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("Notifigation", action);
            }

            // playmode stays -1 when there are no extras or no "PlayMode" key, and -1 is passed to
            // setPlayMode2 unchanged.
            int playmode = -1;
            if (intent.getExtras() != null) {
                if (intent.getExtras().getBoolean("com.zaltatro.android.STATUSBAR_FLAG")) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(
                                                        context, EasyTraceEvent.STATUSBAR_SWITCH_PLAY_MODE));
                }
                playmode = intent.getExtras().getInt("PlayMode", -1);
            }

            getPlaybackManager().setPlayMode2(playmode);

            EasyTraceTask.trace(action, intent);

        } else if ("com.zaltatro.android.music.musicservicecommand.switch_minilyric".equals(action)) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.toggle_minilyric"));

            EasyTraceTask.trace(action, intent);

        } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            StatisticsManager.getInstance().flush();
            KGCommonApplication.exit();
        } else if ("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti".equals(action)) {
            NotificationActionHandler.handleNotificationAction(action, intent);
            DisplayUtils.unlockMiniLyric(context);

            // 通知桌面歌词解锁
            Intent intent2 = new Intent("com.zaltatro.android.minilyric.islock");
            intent2.putExtra("is_lock_extra", false);
            intent2.putExtra("is_from_notification", true);
            BroadcastHelper.sendBroadcast(intent2);
        } else if ("com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti".equals(action)) {
            // This shares the 1000 ms debounce with the close action through lastPositionMs. The
            // timestamp is updated only when a tap is accepted, so a rejected tap does not extend
            // the window. Channel config can suppress this action entirely.
            if (System.currentTimeMillis() - lastPositionMs > 1000L
                    && !DisplayUtils.getChannelConfig()
                    .isNoShowLockScreenByChannel()) {
                NotificationActionHandler.handleNotificationAction(action, intent);
                lastPositionMs = System.currentTimeMillis();
                boolean into_minilyric = AudioEffectPreferences
                        .getInstance().isDesktopLyric();

                // 缺少悬浮窗权限时提示并请求开启
                if (!into_minilyric && RomUtils.isSpecialRom()
                        && (!KGPermission.hasFloatWindowPermission(context) || RomUtils.isFloatPermissionLimited())) {
                    ToastUtils.show(context, "请先打开酷狗，开启悬浮框权限");
                    BroadcastHelper.sendBroadcast(
                            new Intent("com_zaltatro_android_open_desktop_lyric_permission"));
                } else {
                    // This flips the stored flag instead of forcing it on, so an "open" tap while
                    // the lyric is already on turns it off.
                    AudioEffectPreferences.getInstance()
                            .setDesktopLyric(!into_minilyric);
                    showDeskLyricView();
                    BroadcastHelper.sendBroadcast(
                            new Intent("com_zaltatro_android_switch_lyric_status"));

                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.NOTIF_OPEN_MINI_LYRIC));
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("zkzhou",
                                        "statistics_notif_open_mini_lyric");
                    }
                }
            }
        } else if ("com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti".equals(action)) {
            // Close also flips the flag instead of forcing it off. The view is hidden before the
            // flag changes.
            if (System.currentTimeMillis() - lastPositionMs > 1000L) {
                // 通知栏收起歌词
                NotificationActionHandler.handleNotificationAction(action, intent);
                lastPositionMs = System.currentTimeMillis();
                hideDeskLyricView();
                boolean into_minilyric = AudioEffectPreferences
                        .getInstance().isDesktopLyric();
                AudioEffectPreferences.getInstance()
                        .setDesktopLyric(!into_minilyric);
                BroadcastHelper.sendBroadcast(
                        new Intent("com_zaltatro_android_switch_lyric_status"));

                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.NOTIF_CLOSE_MINI_LYRIC));
                if (DebugLog.DEBUG) {
                    DebugLog.debug("zkzhou",
                                    "statistics_notif_close_mini_lyric");
                }
            }
        } else if ("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti".equals(action)) {
            // Young mode blocks favouriting before any song data is read.
            if (YoungModeManager.isYoungModeOn()) {
                ToastUtils.show(
                        KGCommonApplication.getContext(),
                        "青少年模式下不可使用该功能。");
                return;
            }

            // 来自通知栏的收藏
            FavSongHelper notificationHelper = FavSongHelper.getInstance();
            notificationHelper.favSong(PlaybackServiceUtil.getHashvalue(),
                                        PlaybackServiceUtil.getDisplayName());
        } else if ("com.zaltatro.android.music.musicservicecommand.unlike_song_from_noti".equals(action)) {
            NotificationActionHandler.resetGuessYouLike();
        }
    }


    /**
     * Requests are handled by the first matching owner, in this order: the state-6 check, kuqun,
     * audio ad, FM, ringtone and then the main player. Each earlier owner returns, so later owners
     * never see the request, and only the main-player path reaches the final toggle-button
     * broadcast.
     */
    private void processPlayPause(Intent intent, String cmd, int type) {
        DebugLog.log("KugouPlaybackService", "processPlayPause-cmd = " + cmd
                                                 + ", action = " + intent.getAction()
                                                 + ", type = " + type);
        // This is set before the state-6 check, so it is recorded even when the request is
        // dropped.
        UserPrefs.setKey188Enabled(true);

        final boolean isToggle = type == 3;
        final boolean isPlay = type == 1;
        final boolean isPause = type == 2;

        if (PlayerStateHelper.getCurrentState() == 6) {
            return;
        }

        // Pause alone leaves the second player running. Only play and toggle pause it.
        if ((isToggle || isPlay) && PlaybackServiceUtil.isSecondPlayerPlay() && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
            PlaybackServiceUtil.pauseKGSecondPlayer();
        }

        // Kuqun takes the request when it is playing, in member mode, or active while not playing.
        if (PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isMemberMode() ||
                (KuqunManager.getInstance().isActive() && !PlaybackServiceUtil.isKuqunPlaying())) {

            if (KuqunMemberHelper.isMemberMode()) {
                PlaybackServiceUtil.setKuqunStatus(1);
            }

            if (DebugLog.DEBUG) {
                DebugLog.debug("wu", "in service is playing:" + PlaybackServiceUtil.isPlaying());
            }


            if (DebugLog.DEBUG) {
                DebugLog.debug("wu", "inited:" + PlaybackServiceUtil.isInitialized());
            }
            // When the player is not initialized, kuqun playback is posted for every type,
            // including pause.
            if (PlaybackServiceUtil.isInitialized()) {
                boolean isPlaying = PlaybackServiceUtil.isPlaying();

                if ((isToggle || isPause) && isPlaying) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("wu", "pauseKuqun");
                    }
                    PlaybackServiceUtil.pauseKuqun();
                } else if ((isToggle || isPlay) && !isPlaying) {
                    if (KuqunMemberHelper.isMemberMode()
                            || (KuqunManager.getInstance().isActive() && !PlaybackServiceUtil.isKuqunPlaying())) {
                        if (DebugLog.DEBUG) {
                            DebugLog.info("wu", "playKuqun by sp");
                        }
                        PlaybackServiceUtil.playKuqun(KuqunManager.getInstance().getKuqunId(),
                                                             null, "");
                    } else {
                        if (DebugLog.DEBUG) {
                            DebugLog.info("wu", "playKuqun by bg");
                        }
                        PlaybackServiceUtil.playKuqun(
                                PlaybackServiceUtil.getCurrentKuqunId(),
                                null, "");
                    }
                }
            } else {
                IpcHelper.post("@2:@manual:PlaybackManager", new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.playKuqun(KuqunManager.getInstance().getKuqunId(),
                                                             null, "");
                    }
                });
            }
            return;
        }

        // The requested type is not consulted for ads. The ad's own paused state decides, so
        // "play" on a running ad pauses it.
        if (PlaybackServiceUtil.isAudioAdPlaying()) {
            if (PlaybackServiceUtil.isAudioAdPaused()) {
                PlaybackServiceUtil.resumeAudioAd(getPlayFrom2(intent.getAction(), cmd));
            } else {

                PlaybackServiceUtil.pauseAudioAd(getPlayFrom2(intent.getAction(), cmd));
            }
            return;
        }

        if (intent.getBooleanExtra("fromFM", false)) {
            // Buffering counts as playing, so pause stops FM while it is still buffering.
            final boolean isPlaying = KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmBuffering();

            if ((isToggle || isPause) && isPlaying) {
                KGFmPlaybackServiceUtil.stopKGFm();
                FmModule.trace(7, 0L, 0L, 0, 0);
            } else if ((isToggle || isPlay) && !isPlaying) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.pause.ringtone.make"));

                KGFmPlaybackServiceUtil.playKGFm();
            }
            return;
        }

        if (intent.getBooleanExtra("fromRingtone", false)) {
            final boolean isPlaying =
                KGRingtonePlaybackServiceUtil.isPlayingRingtone();
            if ((isToggle || isPause) && isPlaying) {
                getPlayerHelper().askStop();
            } else if ((isToggle || isPlay) && !isPlaying) {
                getPlayerHelper().play();
            }
            return;
        }

        boolean isPlaying = getPlaybackManager().isPlaying();
        // Loading mode only shows a tip. The toggle-button broadcast below is still sent.
        if (getPlaybackManager().isLoadingMode()) {
            KGCommonApplication.showLongMsg(
                    context.getString(R.string.show_tips_on_loading_mode));
        } else if ((isToggle || isPause) && isPlaying) {
            //点击暂停
            if (!getPlaybackManager().isBuffering()) {
                getPlaybackManager().pauseWithReason(getPauseFrom(intent.getAction(), cmd));
            } else {
                getPlaybackManager().stopBuffering();
            }
            // Stop is pause plus a seek to 0, applied after the pause.
            if ("stop".equals(cmd)) {
                getPlaybackManager().seekTo(0);
            }
            LyricRefreshHandle.getInstance().pauseRefresh();
        } else if ((isToggle || isPlay) && !isPlaying) {
            //点击播放
            if (getPlaybackManager().getQueue() != null
                    && getPlaybackManager().getQueue().size() > 0) {
                // 通知铃声制作栏目暂停
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.pause.ringtone.make"));
                // An unprepared player is reported, but play is still attempted.
                if (!getPlaybackManager().isPrepared()) {
                    ExceptionReporter.getInstance().report(11673765, 1);
                }
                getPlaybackManager().playFromPosition(getPlayFrom2(intent.getAction(), cmd));
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.warn("KugouPlaybackService", "reload Queue");
                }

                if (DebugLog.DEBUG) {
                    DebugLog.warn("KugouPlaybackService", "reload Queue end");
                }

                if (getPlaybackManager().getQueue() != null
                        && getPlaybackManager().getQueue().size() > 0) {
                    getPlaybackManager().setQueueRestored(true);
                    if (!getPlaybackManager().isRestorePlaying()) {
                        getPlaybackManager().playFromPosition(getPlayFrom2(intent.getAction(), cmd));
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.warn("KugouPlaybackService", "reload Queue end getKGPlayerManager().play(getPlayFrom(intent.getAction(), cmd))");
                    }
                }
            }
            // The desktop lyric is shown and refresh resumed even when the queue was empty and
            // nothing was played.
            showDeskLyricView();
            if (DebugLog.DEBUG) {
                DebugLog.debug("hch-desklyric",
                                "KugouPlaybackService onStartCommand fm线控和通知栏事件处理 暂停 showDeskLyric");
            }
            LyricRefreshHandle.getInstance().resumeRefresh();
        }

        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.minilyric_toggle_button"));
    }

    /**
     * The command wins over the action. "togglepause" or "play" gives 5, the widget toggle gives
     * 4, the notification toggle gives 3, and anything else gives 0. Example: a "pause" command
     * that resumes a paused ad passes 0.
     */
    private int getPlayFrom2(String action, String cmd) {
        if ("togglepause".equals(cmd) || "play".equals(cmd)) {
            return 5;
        }
        if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            return 4;
        } else if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            return 3;
        }

        return 0;
    }

    /**
     * The same mapping as getPlayFrom2, except "pause" and "stop" also give 5 and "play" gives 0.
     */
    private int getPauseFrom(String action, String cmd) {
        if ("togglepause".equals(cmd) || "pause".equals(cmd) || "stop".equals(cmd)) {
            return 5;
        }
        if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget".equals(action)) {
            return 4;
        } else if ("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(action)) {
            return 3;
        }
        return 0;
    }


    private PlayerManager getPlaybackManager() {
        return playbackController;
    }

    private ServiceUtil getPlayerHelper() {
        return serviceUtil;
    }

    private ServiceUtil getRingtonePlayer() {
        return serviceUtil;
    }

    private PartyManager getSyncPlayer() {
        return syncPlayer;
    }

    private FmManager getFmManager() {
        return FmManager.getInstance();
    }

    /**
     * Synchronized so concurrent callers create and start only one thread. HandlerThread.getLooper
     * waits until the thread's looper exists. The thread is not quit here.
     */
    private synchronized Looper getBackgroundLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("KugouPLaybackService$backgroundThread");
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    @Override
    public void saveQueue(boolean save) {
        getPlaybackManager().saveQueue(save);
    }
    /**
     * 歌词位置回调，[0] 为其他进程，[1] 为本进程
     */
    private ILyricPositionCallback[] lyricCallbacks = new ILyricPositionCallback[2];
    private volatile boolean useKuqunLyric;

    private void notifyChange(String action) {
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService", action);
        }

        // The main broadcast goes first. The mini-lyric refresh follows only for the listed
        // metadata, play-state and buffering actions.
        sendPlaybackBroadcast(action);
        if ("com.zaltatro.android.music.metachanged".equals(action)
                || "com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)
                || "com.zaltatro.android.music.playmodechanged".equals(action)
                || "com.zaltatro.android.music.playstatechanged".equals(action)
                || "com.zaltatro.android.music.playbackend".equals(action)
                || "com.zaltatro.android.music.startbuffer".equals(action)
                || "com.zaltatro.android.play_buffering".equals(action)
                || "com.zaltatro.android.buffering_resume_play".equals(action)
                || "com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.refresh_minilyric"));
        }
    }

    /** Tells the receivers of the play state that playback paused. */
    private void notifyPaused() {
        sendPlaybackBroadcast("com.zaltatro.android.music.playstatechanged");
    }

    private void sendPlaybackBroadcast(String action) {
        Intent intent = new Intent(action);
        // The song id is sent as a boxed Long, so receivers must read it as a long extra.
        intent.putExtra("id", Long.valueOf(getPlaybackManager().getSongId()));
        intent.putExtra("display", getPlaybackManager().getDisplayName());
        intent.putExtra("artist", getPlaybackManager().getArtistName());
        intent.putExtra("album", getPlaybackManager().getAlbumName());
        intent.putExtra("track", getPlaybackManager().getTrackName());
        // Hash, MIME type, duration and mixId are added only for auto_change_lyr, and only when a
        // current wrapper exists.
        if ("com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action) && getPlaybackManager().getCurrentItem() != null) {
            intent.putExtra("hashValue", getPlaybackManager().getHashValue());
            intent.putExtra("mineType", getPlaybackManager().getMimeType());
            intent.putExtra("netReturnDuration", getPlaybackManager().getNetReturnDuration());
            intent.putExtra("mixId", getPlaybackManager().getMixId());
        }

        if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
            // For changeto_stopstate with no current wrapper, the hash extra is an empty string
            // rather than absent. The extension name is always added.
            if (getPlaybackManager().getCurrentItem() != null) {
                intent.putExtra("currentplayhashvalue", getPlaybackManager().getHashValue());
            } else {
                intent.putExtra("currentplayhashvalue", "");
            }
            intent.putExtra("currentplayextname", getPlaybackManager().getExtName());
        }
        if ("com.zaltatro.android.play_buffering".equals(action) || "com.zaltatro.android.music.startbuffer"
                .equals(action)) {
            // The quality bar position is attached only to the two buffering actions.
            intent.putExtra("QualityBarPosition", getPlaybackManager().getQualityBarPosition());
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    private void showDeskLyricView() {
        // The field is read once into a local, so the null check and the call see the same object
        // even if the field is cleared meanwhile.
        MiniLyricReceiver deskLyric = this.deskLyric;
        if (deskLyric != null) {
            deskLyric.show();
        }
    }

    private void hideDeskLyricView() {
        MiniLyricReceiver deskLyric = this.deskLyric;
        if (deskLyric != null) {
            deskLyric.hide();
        }
    }

    private void setFloatVisible(boolean visible) {
        MiniLyricReceiver deskLyric = this.deskLyric;
        if (deskLyric != null) {
            deskLyric.setVisible(visible);
        }
    }

    /**
     * This is static; it clears KuqunPlayer state without touching any field of this instance.
     */
    private static void clearKuqunPlayer() {
        KuqunPlayer.clear();
    }

    private void updateKGLyricState() {
        // Kuqun lyrics are used only while both isPreparing and isBinding are true.
        boolean useKuqun = isPreparing && isBinding;
        // The change is sent only when the combined flag flips, so repeated calls with the same
        // state are silent.
        if (useKuqunLyric != useKuqun) {
            useKuqunLyric = useKuqun;
            // State changes from here always carry offset 0. Only setLyricCallback sends a
            // computed offset.
            sendKGLyricChange(0, useKuqunLyric);
        }
    }

    private void sendKGLyricChange(long lyricOffset, boolean useKuqunLyric) {
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: lyricOffset: " + lyricOffset + ", useKuqunLyric: " + useKuqunLyric);
        }

        KGLyricPositionEntity entity = new KGLyricPositionEntity();
        entity.setUseKuqunLyric(useKuqunLyric ? 1 : 0);
        entity.setLyricOffset(lyricOffset);
        if (DebugLog.isDebug) {
            DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: " + entity.toString());
        }

        // Each slot has its own try block, so a RemoteException from one callback still lets the
        // other one run. Only RemoteException is caught; other exceptions propagate to the caller.
        try {
            // lyricCallbacks must hold at least two slots before this runs. An empty slot is
            // skipped.
            if (lyricCallbacks[0] != null) {
                lyricCallbacks[0].onLyricPositionChanged(entity);
            }
        } catch (RemoteException e) {
            if (DebugLog.isDebug) {
                DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: [0] RE: " + e.getMessage());
            }

            DebugLog.printException(e);
        }

        try {
            if (lyricCallbacks[1] != null) {
                lyricCallbacks[1].onLyricPositionChanged(entity);
            }
        } catch (RemoteException e) {
            if (DebugLog.isDebug) {
                DebugLog.d("KugouPlaybackService_KGLyric", "sendKGLyricChange: [1] RE: " + e.getMessage());
            }

            DebugLog.printException(e);
        }
    }

    // 播放控制
    @Override
    public boolean isCurrentPaid() throws RemoteException {
        try {
            // With no current wrapper, this reports not paid instead of failing.
            KGMusicWrapper wrapper = this.getPlaybackManager().getCurrentItem();
            if (wrapper == null) {
                return false;
            }
            return PurchaseUtils.needsPurchase(wrapper.getFeeParam());
        } catch (Exception exception) {
            // Failures are handed to ServiceExceptionHandler and read as not paid. Getters in this
            // class likewise fall back to "", 0, false or null.
            ServiceExceptionHandler.handle(exception);
            return false;
        }
    }

    @Override
    public void downloadCurrent() throws RemoteException {
        try {
            // Download runs only when the IPC state is 0. In any other state, or with no current
            // wrapper, the call does nothing.
            if (PlayerIpcState.getState() == 0) {
                KGMusicWrapper wrapper = this.getPlaybackManager().getCurrentItem();
                if (wrapper != null) {
                    NetPlayManager.getInstance(this.context).downloadAndResume(wrapper, wrapper.getExtraParam());
                }
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPlaybackEnabled(boolean enabled) throws RemoteException {
        try {
            this.getPlaybackManager().setPlaybackEnabled(enabled);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playIndex(int index) throws RemoteException {
        try {
            this.getPlaybackManager().playIndex(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void openByIndex(int index, boolean play) throws RemoteException {
        try {
            this.getPlaybackManager().openByIndex(index, play);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        try {
            return this.getPlaybackManager().isPlaying();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as not playing, which is the same answer as a real stop.
            return false;
        }
    }

    @Override
    public boolean isListenPartMode() throws RemoteException {
        try {
            return this.getPlaybackManager().isListenPartMode();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public MusicTransParamEnenty getTransParam() throws RemoteException {
        try {
            return this.getPlaybackManager().getTransParam();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public HashOffset getHashOffset() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashOffset();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void stopWithState(int term) throws RemoteException {
        try {
            this.getPlaybackManager().stop(term);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseFrom(int pauseReason) throws RemoteException {
        // 当前模式是否在听歌房
        try {
            // A pause with reason 64 is ignored while party mode is active. Playback continues and
            // notifyPaused is not sent.
            if (pauseReason == 64 && this.isPartyMode()) {
                DebugLog.forceLog("KugouPlaybackService", "pause ignore, from:" + pauseReason + " isparty:" + this.isPartyMode());
                return;
            }
            // For reason 10, the listener's resume-after-focus state is cleared before pausing.
            // Other reasons leave it in place.
            if (pauseReason == 10 && this.player != null) {
                player.clearResumeAfterFocus();
            }
            this.getPlaybackManager().pauseWithReason(pauseReason);
            // Listeners are notified only after the manager has paused. If pause throws, no
            // notification is sent.
            this.notifyPaused();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseInstantly() throws RemoteException {
        try {
            this.getPlaybackManager().pauseInstant(true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playFromIndex(int index) throws RemoteException {
        try {
            // Sync is turned off before a normal indexed play, so that play is not tied to the
            // sync player.
            this.getSyncPlayer().setSyncEnabled(false);
            this.getPlaybackManager().openByIndex(index, true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playPreviousFromParty(int term) throws RemoteException {
        try {
            // partyFlag is set before the call so PlayerManager sees it while switching. partyEhc
            // is set only after a successful switch, to 1 for previous and 2 for next. If the
            // switch throws, partyFlag stays 1 and partyEhc is not updated.
            PlayerManager.partyFlag = 1;
            // The previous track starts with sync enabled, while playNextFromParty disables it.
            this.getSyncPlayer().setSyncEnabled(true);
            this.getPlaybackManager().playPreviousSong(term);
            PlayerManager.partyEhc = 1;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playNextFromParty(int reason) throws RemoteException {
        try {
            PlayerManager.partyFlag = 1;
            this.getSyncPlayer().setSyncEnabled(false);
            this.getPlaybackManager().resetStatus(reason);
            PlayerManager.partyEhc = 2;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public String getTrackName() throws RemoteException {
        try {
            return this.getPlaybackManager().getTrackName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure yields an empty name rather than null.
            return "";
        }
    }

    @Override
    public String getAlbumName() throws RemoteException {
        try {
            return this.getPlaybackManager().getAlbumName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getFilePath() throws RemoteException {
        try {
            return this.getPlaybackManager().getFilePath();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public long getFileLength() throws RemoteException {
        try {
            return this.getPlaybackManager().getFileLength();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public String getArtist() throws RemoteException {
        try {
            return this.getPlaybackManager().getArtistName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getAuthorName() throws RemoteException {
        try {
            return this.getPlaybackManager().getAuthorName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public long getDuration() throws RemoteException {
        try {
            return this.getPlaybackManager().getDuration();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public KGMusicWrapper[] getQueue() throws RemoteException {
        try {
            // The queue is copied into an array and prepared before returning. On failure this
            // returns null, while getWrappersAfter returns an empty array, so callers must handle
            // both.
            KGMusicWrapper[] returnList = this.getPlaybackManager().getQueue().toArray(new KGMusicWrapper[0]);
            this.getPlaybackManager().prepareWrappers(returnList);
            return returnList;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void playTrack(String path, int index, boolean flag) throws RemoteException {
        try {
            this.getPlaybackManager().playTrack(path, index, flag);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * This call has no try/catch, unlike most methods here. An exception from the manager reaches
     * the binder caller instead of going to ServiceExceptionHandler.
     */
    @Override
    public void setQueue(final KGMusicWrapper[] list, boolean force) {
        this.getPlaybackManager().setQueue(list, force);
    }

    @Override
    public void updatePlayedQueue(KGMusicWrapper[] list) throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().updatePlayedQueue(list);
    }

    @Override
    public void enableTempPlayMode() throws RemoteException {
        try {
            this.getPlaybackManager().setTempPlayMode(true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void disableTempPlayMode() throws RemoteException {
        try {
            this.getPlaybackManager().setTempPlayMode(false);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isTempPlayModeEnabled() throws RemoteException {
        try {
            return this.getPlaybackManager().isTempPlayModeEnabled();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void updateQueue(KGMusicWrapper[] list, boolean updateInstantly) throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().updateQueue(list, updateInstantly);
    }

    @Override
    public void appendWrappersWithFlags(KGMusicWrapper[] list, boolean arg2, int from, boolean fromUser,
                                        boolean isAdded) throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappersWithFlags(list, arg2, from, fromUser, isAdded);
    }

    @Override
    public void appendWrappers(KGMusicWrapper[] list, boolean updateInstantly, boolean fromUser)
            throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappers(list, updateInstantly, fromUser);
    }

    @Override
    public void appendWrappersAt(KGMusicWrapper[] list, boolean updateInstantly, int from, boolean fromUser)
            throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappersAt(list, updateInstantly, from, fromUser);
    }

    @Override
    public void appendWrappersBatch(KGMusicWrapper[] list, boolean updateInstantly, boolean fromUser)
            throws RemoteException {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().appendWrappersBatch(list, updateInstantly, fromUser);
    }

    @Override
    public KGMusicWrapper[] getQueueRange(int from, int to) throws RemoteException {
        try {
            KGMusicWrapper[] returnList = this.getPlaybackManager().getQueueRange(from, to);
            // The range is prepared the same way as the full queue before being returned.
            this.getPlaybackManager().prepareWrappers(returnList);
            return returnList;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public boolean isQueueMatch(String hash, int index) throws RemoteException {
        try {
            return this.getPlaybackManager().isQueueMatch(hash, index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public KGMusicWrapper[] getWrappersAfter(int index, int count) throws RemoteException {
        try {
            return this.getPlaybackManager().getWrappersAfter(index, count);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure returns an empty array rather than null.
            return new KGMusicWrapper[0];
        }
    }

    @Override
    public void removeQueueItem(int index) {
        // This call has no try/catch, so manager exceptions propagate to the caller.
        this.getPlaybackManager().removeQueueItem(index);
    }

    @Override
    public int getCurrentIndex() throws RemoteException {
        try {
            return this.getPlaybackManager().getCurrentIndex();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as index 0, which is also a valid queue position.
            return 0;
        }
    }

    @Override
    public void moveQueueItem(int from, int to) throws RemoteException {
        try {
            this.getPlaybackManager().moveQueueItem(from, to);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public String getPlayingHash() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayingHash();
        } catch (Exception exception) {
            ServiceExceptionHandler.handle(exception);
            return "";
        }
    }

    @Override
    public long getPlayingFileId() throws RemoteException {
        try {
            return this.getPlaybackManager().getSongId();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public long getPlayingAlbumId() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayingAlbumId();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public long getPlayingHashOffset() throws RemoteException {
        try {
            HashOffset offset = this.getPlaybackManager().getPlayingHashOffset();
            return offset == null ? 0L : offset.getOffset();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public boolean setLyricCallback(final ILyricPositionCallback callback, final int pid) throws RemoteException {
        try {
            // A callback from this process goes to slot 1. Any other pid goes to slot 0, so there
            // is one shared slot for all other processes and a later registration replaces the
            // earlier one.
            if (pid == android.os.Process.myPid()) {
                this.lyricCallbacks[1] = callback;
            } else {
                this.lyricCallbacks[0] = callback;
            }
            // The initial lyric state is pushed on a background thread, so this method can return
            // before the new callback receives anything.
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        boolean useKuqun = KugouPlaybackService.this.isKuqunPlaying() && KugouPlaybackService
                                .this.isKuqunLyricReady();
                        // The three offsets are summed. For example, base 200, extra -50 and user
                        // 100 give 250.
                        long offset = LyricOffsetIpc.getBaseOffset() + LyricOffsetIpc.getExtraOffset()
                                + LyricOffsetIpc.getUserOffset();
                        KugouPlaybackService.this.sendKGLyricChange(offset, useKuqun);
                    } catch (RemoteException remoteException) {
                        DebugLog.printException(remoteException);
                    } catch (SecurityException securityException) {
                        ExceptionReporter.getInstance().report(11933717);
                        securityException.printStackTrace();
                    }
                }
            });
            // The callback slot is already stored above, so false from this method does not undo
            // the lyric registration. It only reflects the KuqunPlayer callback result.
            if (KuqunPlayer.registerCallback(kuqunCallback)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        return false;
    }

    @Override
    public boolean setRemotePlayer(final ISessionListener listener, final int type) throws RemoteException {
        try {
            // true means only that the listener was handed over without an exception.
            this.getPlaybackManager().setSessionListener(listener, type);
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        return false;
    }

    @Override
    public long getPlayingPosition() throws RemoteException {
        try {
            // While an ad is playing, the position comes from the ad player, not from the song
            // player.
            if (this.getPlaybackManager().isPlayingAd()) {
                return AdPlayerManager.getInstance().getCurrentPosition();
            } else {
                return this.getPlaybackManager().getCurrentPosition();
            }
        } catch (Exception exception) {
            ServiceExceptionHandler.handle(exception);
            return 0L;
        }
    }

    @Override
    public long getBufferedPosition() throws RemoteException {
        try {
            return this.getPlaybackManager().getBufferedPosition();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        // Reached only after an exception, so failure reads as position 0.
        return 0L;
    }

    @Override
    public long getPlayedProgress() throws RemoteException {
        try {
            return this.getPlaybackManager().getPlayedProgress();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0L;
        }
    }

    @Override
    public boolean playSong(int id) throws RemoteException {
        try {
            // true means only that playSong returned without throwing, not that playback started.
            this.getPlaybackManager().playIndex(id);
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public int removeRange(int firstIndex, int lastIndex) throws RemoteException {
        try {
            return this.getPlaybackManager().removeRange(firstIndex, lastIndex);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as zero items removed.
            return 0;
        }
    }

    @Override
    public void clearQueue(boolean force) throws RemoteException {
        try {
            this.getPlaybackManager().clearQueue(force);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int removeSongsById(long startId, long endId) throws RemoteException {
        try {
            return this.getPlaybackManager().removeSongsById(startId, endId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            // A failure reads as zero songs removed.
            return 0;
        }
    }

    @Override
    public String getMimeType() throws RemoteException {
        try {
            return this.getPlaybackManager().getMimeType();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getDisplayName() throws RemoteException {
        try {
            return this.getPlaybackManager().getDisplayName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public boolean isSwitchGuardActive() throws RemoteException {
        try {
            return this.getPlaybackManager().isSwitchGuardActive();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isBusy() throws RemoteException {
        try {
            return this.getPlaybackManager().isBusy();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public long getBufferedStatus() throws RemoteException {
        try {
            return this.getPlaybackManager().getBufferedStatus();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

        // Reached only after an exception, so failure reads as status 0.
        return 0L;
    }

    @Override
    public boolean hasQueuedWork() throws RemoteException {
        try {
            return this.getPlaybackManager().hasQueuedWork();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public String getHashValue() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashValue();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getHashForLyric() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashForLyric();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getHashValueForLyric() throws RemoteException {
        try {
            return this.getPlaybackManager().getHashValueForLyric();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public void setInfoListener(int type, KtvInfoListener callback) throws RemoteException {
        try {
            // Type 3 routes to the record manager. Every other type goes to the play manager.
            if (type == 3) {
                KtvRecordManager.getInstance().setInfoListener(callback);
            } else {
                KtvPlayManager.getInstance().setInfoListener(callback);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void notifySegueUpdate(int time, int length, boolean prepared) throws RemoteException {
        try {
            // Time, length and prepared are forwarded only to the record manager, never to the
            // play manager.
            KtvRecordManager.getInstance().update(time, length, prepared);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setSegueVolume(int type, int volume) throws RemoteException {
        try {
            // The record manager takes volume and mode through the same single-argument setParam.
            // The play manager tells them apart by its second argument: 1 for volume, 0 for mode.
            if (type == 3) {
                KtvRecordManager.getInstance().setParam(volume);
            } else {
                KtvPlayManager.getInstance().setParam(volume, 1);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }


    @Override
    public void setSegueMode(int type, int mode) throws RemoteException {
        try {
            if (type == 3) {
                KtvRecordManager.getInstance().setParam(mode);
            } else {
                KtvPlayManager.getInstance().setParam(mode, 0);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int getSegueValue(int type, int key) throws RemoteException {
        try {
            // Any type other than 3 reads from the play manager. Failure returns 0, which callers
            // cannot tell apart from a real 0.
            if (type == 3)
                return KtvRecordManager.getInstance().getParam(key);
            else
                return KtvPlayManager.getInstance().getParam(key);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setPreparedListener(int source, KtvPreparedListener callback) throws RemoteException {
        try {
            // Source 3 routes to the record manager. Every other source goes to the play manager.
            if (source == 3) {
                KtvRecordManager.getInstance().setPreparedListener(callback);
            } else {
                KtvPlayManager.getInstance().setPreparedListener(callback);
            }

        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setErrorListener(int source, KtvErrorListener callback) throws RemoteException {
        try {
            // Source 3 routes to the record manager. Every other source goes to the play manager.
            if (source == 3) {
                KtvRecordManager.getInstance().setErrorListener(callback);
            } else {
                KtvPlayManager.getInstance().setErrorListener(callback);
            }

        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /** Source 3 routes to the segue recorder, every other source to the segue player. */
    @Override
    public void setErrorListener(int source, com.zaltatro.ktv.framework.service.PlayerErrorListener callback) throws RemoteException {
        try {
            if (source == 3) {
                SegueRecorderManager.getInstance().setErrorListener(callback);
            } else {
                SeguePlayerManager.getInstance().setErrorListener(callback);
            }
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setRecordEnabled(int enabled) throws RemoteException {
        try {
            // Only 1 enables recording. Every other value, including 2 or -1, disables it.
            KtvRecordManager.getInstance().setRecordEnabled(enabled == 1);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

	/**
	 * Role 3 routes to the recorder side and any other role to the player side. The other KTV
	 * methods below that branch use the same selector value.
	 */
	@Override
	public void dispatchKtvEntity(int role, final PlayerCompletionListener completionListener) throws RemoteException {
		try {
			if (role == 3) {
				SegueRecorderManager.getInstance().setCompletionListener(completionListener);
			} else {
				SeguePlayerManager.getInstance().setCompletionListener(completionListener);
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void sendKtvMessage(final KtvErrorListener listener) throws RemoteException {
		try {

			SegueRecorderManager.getInstance().setStartRecordListener(listener);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Type 3 installs a stop listener on the recorder; any other type sets the score callback on
	 * the player.
	 */
	@Override
	public void dispatchKtvCallback(int type, final KtvScoreListener listener) throws RemoteException {
		try {
			if (type == 3)
				SegueRecorderManager.getInstance().setStopListener(listener);
			else
				SeguePlayerManager.getInstance().setKtvCallback(listener);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvVolume(final int radio) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().setKtvVolume(radio);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvMode(final int recorderId) throws RemoteException {
		try {

			SegueRecorderManager.getInstance().setKtvMode(recorderId);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvRole(final int role) throws RemoteException {
		try {

			SegueRecorderManager.getInstance().setKtvRole(role);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Both branches take playerId. On failure this returns 0, which looks the same as a real 0.
	 */
	@Override
	public int queryKtvValue(int role, final int playerId) throws RemoteException {
		try {
			if (role == 3){
				return SegueRecorderManager.getInstance().notifySegueStart(playerId);
			}else{
				return SeguePlayerManager.getInstance().setPlayVolume(playerId);
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	/**
	 * Always queries the recorder; there is no player-side branch.
	 */
	@Override
	public int getKtvStatus() throws RemoteException {
		try {
			return SegueRecorderManager.getInstance().getStatus();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void joinKtvRoom(String roomurl, String roomHost, int userId, int duration, int permission, int roomId, int stageId, MergeSegmentListener listener) throws RemoteException{
		try {
			SegueRecorderManager.getInstance().mergeSegueFiles(roomurl, roomHost, userId,
					duration, permission, roomId, stageId, listener);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvMuted(boolean muted) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().setMuted(muted);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void leaveKtvRoom() throws RemoteException {
			try {
				SegueRecorderManager.getInstance().clearRecorder();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}

	}

	@Override
	public void createKtvRoom(String songUrl, String config, long start_ts, long end_ts, MergeSegmentListener listener) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().mergeMultiRecordFiles(songUrl,
					config, start_ts, end_ts, listener);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * A negative value stops the current segment. Zero or more sets the segment end in
	 * milliseconds, so 0 ends the segment at the start rather than stopping it.
	 */
	@Override
	public void seekKtv(final long stop) throws RemoteException {
		try {
			if (stop < 0) {
				SegueRecorderManager.getInstance().stopRecordingSegment();
			} else {
				SegueRecorderManager.getInstance().setSegmentEndMs(stop);
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * rollId 3 reads the recorder position and any other value reads the player position. Returns
	 * 0 on failure.
	 */
	@Override
	public long getKtvPosition(int rollId) throws RemoteException {
		try {
			if (rollId == 3) {
				return SegueRecorderManager.getInstance().getPosition();
			} else {
				return SeguePlayerManager.getInstance().getPosition();
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	/**
	 * The device check runs before startRecord inside the same try, so if the check throws,
	 * recording is not started.
	 */
	@Override
	public void playKtvSong(final String s, final int id) throws RemoteException {
		try {
			reportDeviceCheck();
			SegueRecorderManager.getInstance().startRecord(s, id);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	// Passes the device id to the recorder; without one and without phone-state permission, marks it "noCheck".
	private void reportDeviceCheck() {

 		String did = DeviceInfoUtils.getImei(false);

 		// An id of "0" is treated the same as an empty one.
 		if(!TextUtils.isEmpty(did) && !"0".equals(did)){
 			SegueRecorderManager.getInstance().setDeviceId(did);
 		}else{
 			// When the id is missing but the permission is held, no device id is passed to the
 			// recorder at all.
 			boolean hasPermission = PermissionHandler.hasReadPhoneStatePermission();
 			if(!hasPermission){
 				SegueRecorderManager.getInstance().setDeviceId("noCheck");
 			}
 		}
	}

	/**
	 * Uses the same order as playKtvSong, with the device check first. The third recorder argument
	 * is always 0L.
	 */
	@Override
    public void playKtvSongWithInfo(String name, String songId, int totalSlice, long msecs, long endTs, String mimeType) throws RemoteException {
        try {
        	reportDeviceCheck();
            SegueRecorderManager.getInstance().startAccompanyRecord(name, msecs, 0L, songId, totalSlice, endTs, mimeType);
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

	@Override
	public int getKtvCount(final int id) throws RemoteException {
		try {
			if (id == 3) {
				return SegueRecorderManager.getInstance().getCount();
			} else {
				return SeguePlayerManager.getInstance().getCount();
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void stopKtv() throws RemoteException {
		try {
			SegueRecorderManager.getInstance().stopAndClean();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * For type 3 the recorder stops before the player finishes, and the player is finished for
	 * every type. Both calls share one try, so an exception from the recorder stop skips the
	 * player finish.
	 */
	@Override
	public void finishKtvSession(final int typeId) throws RemoteException {
		try {
			if (typeId == 3) {
				SegueRecorderManager.getInstance().stop();
			}
			SeguePlayerManager.getInstance().finish();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvRouting(final int routing) throws RemoteException {
		try {
			SeguePlayerManager.getInstance().setRouting(routing);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public long getKtvDuration(final int id) throws RemoteException {
		try {
			if (id == 3) {
				return SegueRecorderManager.getInstance().getDuration();
			} else {
				return SeguePlayerManager.getInstance().getDuration();
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void queueKtvSong(final int type, final String s, final long start_pos) throws RemoteException {
		try {
			SeguePlayerManager.getInstance().playSource(s, start_pos);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void confirmKtvSong(final int type) throws RemoteException {
		try {
			SeguePlayerManager.getInstance().confirm();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Type 3 stops only the current recording segment, which is the same call a negative seekKtv
	 * makes. Other types stop the player.
	 */
	@Override
	public void pauseKtv(final int type) throws RemoteException {
		try {
			if (type == 3)
				SegueRecorderManager.getInstance().stopRecordingSegment();
			else
				SeguePlayerManager.getInstance().stop();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvChannel(final int channels) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().setRecordGain(channels);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvFlags(final boolean b, final boolean b2) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().setFlags(b, b2);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvOption(final int cmd, final boolean value) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().setOption(cmd, value);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvTempo(final int progress) throws RemoteException {
		try {
			SegueRecorderManager.getInstance().setPlayVolume(progress);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

    @Override
    public long getAudioPosition() throws RemoteException {
        try {
            return getPlaybackManager().getPlayingFileSize();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public boolean isRadioPlaying() throws RemoteException {
        try {
            return AdPlayerManager.getInstance().isPlaying();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isPlayerActive() throws RemoteException {
        try {
            return PlayerManager.getInstance().isQueueLoaded();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isPlayerLooping() throws RemoteException {
        try {
            return PlayerManager.getInstance().isQueueActive();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void setAudioAdEnabled(final boolean b) throws RemoteException {
        try {
            AudioAdSupportManager.getInstance().setEnabled(b);
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setAudioAdMuted(final boolean b) throws RemoteException {
        try {
            AudioAdSupportManager.getInstance().setPending(b);
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setAudioAdVisible(boolean b) throws RemoteException {
        try {
            AudioAdSupportManager.getInstance().setSettingValue(b);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void startAudioAd() throws RemoteException {
        try {
            AudioAdSupportManager.getInstance().resetSetting();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void stopAudioAd() throws RemoteException {
        try {
            AudioAdSupportManager.getInstance().resetAdState();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isAudioAdPaused() throws RemoteException {
        try {
            return AdPlayerManager.getInstance().getPlayStatus() == KGPlayer.STATUS_PAUSED;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    /** Plays the paused audio ad on; from names the control that asked, as pauseRadio's does. */
    @Override
    public void resumeAudioAd(int from) throws RemoteException {
        try {
            AdPlayerManager.getInstance().play();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

	@Override
	public void pauseRadio(int autoResume) throws RemoteException {
		try {
			AdPlayerManager.getInstance().pause();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

    @Override
    public void nextRadio(int autoResume) throws RemoteException {
        try {
            AdPlayerManager.getInstance().playNext();
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * Acts only while the queue is not active; otherwise the call does nothing. The skip is
     * recorded and logged before the queue is cleared, and then playback resumes with autoResume.
     */
    @Override
    public void skipAudioAd(int autoResume) throws RemoteException {
        try {
            if (!getPlaybackManager().isQueueActive()) {
                AdPlayRecorder.getInstance().onSkip();
                AdLogger.log("skip");
                getPlaybackManager().clearQueue();
                resumePlayback(autoResume);
            }
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * Uses the same guard and logging as skipAudioAd, but refreshes the queue instead of clearing
     * it and does not resume playback.
     */
    @Override
    public void skipAudioAdPrevious(int autoResume) throws RemoteException {
        try {
            if (!getPlaybackManager().isQueueActive()) {
                AdPlayRecorder.getInstance().onSkip();
                AdLogger.log("skip");
                getPlaybackManager().refreshQueue();
            }
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

	@Override
	public long getRadioDuration() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getDuration();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public long getRadioPosition() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getPosition();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	/**
	 * True means only that seekTo did not throw; it does not confirm the new position.
	 */
	@Override
	public boolean seekRadio(final int whereto) throws RemoteException {
		try {
			AdPlayerManager.getInstance().seekTo(whereto);
			return true;
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public String getRadioTitle() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getTrackName();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return "";
		}
	}

	@Override
	public String getRadioArtist() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getDisplayName();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return "";
		}
	}

	@Override
	public String getRadioAlbum() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getArtist();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return "";
		}
	}

	@Override
	public KGMusicWrapper getRadioMusic() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getCurWrapper();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return null;
		}
	}

	//=======================个性FM========================
	@Override
	public void addSpecialRadio(final SpecialRadioEntity radio) throws RemoteException {
		try {
			SpecialRadioPlayerManager.getInstance().setSpecialRadio(radio);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public SpecialRadioEntity getSpecialRadio() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().getSpecialRadio();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return null;
		}

	}

	@Override
	public void addSpecialRadioTracks(final KGMusicWrapper[] tracks) throws RemoteException {
		try {
			SpecialRadioHistory.getInstance().setSongs(tracks);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void removeSpecialRadioTrack(final String radioName) throws RemoteException {
		try {
			SpecialRadioHistory.getInstance().setChannelKey(radioName);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Falls back to an empty array rather than null, so callers can iterate the result directly.
	 */
	@Override
	public KGMusicWrapper[] getSpecialRadioTracks() throws RemoteException {
		try {
			return SpecialRadioHistory.getInstance().getSongs();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return new KGMusicWrapper[0];
		}
	}

	/**
	 * getSpecialRadio handles its own failures and returns null, so this returns null both when no
	 * radio is set and when the lookup fails. The catch here mainly covers getRadioKey.
	 */
	@Override
	public String getSpecialRadioName() throws RemoteException {
		try {
			final SpecialRadioEntity radio = this.getSpecialRadio();
			if (radio != null) {
				return radio.getRadioKey();
			}
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return null;
	}

	@Override
	public boolean isSpecialRadioOn() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().isRadioEnabled();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * The fallback on failure is true, unlike most boolean queries in this class.
	 */
	@Override
	public boolean isSpecialRadioEmpty() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().isPlayerRadioActive();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return true;
		}
	}

	@Override
	public boolean isPersonalFmPlaying() throws RemoteException {
		try {
			return MusicRadioManager.getInstance().isListening();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
    public void setSpecialRadioLoop(final boolean loop) throws RemoteException {
        try {
            SpecialRadioPlayerManager.getInstance().onRadioModeChanged(loop);
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * Also falls back to true on failure.
     */
    @Override
    public boolean isSpecialRadioPrepared() throws RemoteException {
        try {
            return SpecialRadioPlayerManager.getInstance().isPlayingSpecialRadio();
        } catch (final Exception e) {
            ServiceExceptionHandler.handle(e);
            return true;
        }
    }

	/** Whether the queue is a special radio's, which plays in radio mode. */
	@Override
	public boolean isSpecialRadioQueue() throws RemoteException {
		return SpecialRadioPlayerManager.getInstance().isPlayingSpecialRadio();
	}

	@Override
	public boolean isSpecialRadioCached() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().isRadioCached();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

    @Override
    public void addSpecialRadioTrack(final KGMusicWrapper song) throws RemoteException {
        try {
        SpecialRadioPlayerManager.getInstance().resetNextSong(song);
    } catch (final Exception e) {
        ServiceExceptionHandler.handle(e);
    }

    }
    //=======================内核接口========================


	@Override
	public void setPlayMode2(final int mode) throws RemoteException {
		try {
			getPlaybackManager().setStatus(mode);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public int getPlayMode() throws RemoteException {
		try {
			return getPlaybackManager().getPlayType();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void setPlayerIndex(final int index) throws RemoteException {
		try {
			getPlaybackManager().setPlayType(index);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public boolean isShuffleOn() throws RemoteException {
		try {
			return getPlaybackManager().getPlayMode() == PlayMode.RANDOM.getValue();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public boolean isRepeatOn() throws RemoteException {
		try {
			return getPlaybackManager().isRepeatOne();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public void setPlayerPaused(final boolean isAutoPlay) throws RemoteException {
		try {
			getPlaybackManager().setAutoPlay(isAutoPlay);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public int getQueueSize() throws RemoteException {
		try {
			return getPlaybackManager().getQueueCount();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void setQueueItemState(final int index, final boolean isLyc) throws RemoteException {
		try {
			getPlaybackManager().applyPlayModeFull(index, isLyc, true);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public boolean isQueueLocked() throws RemoteException {
		try {
			return getPlaybackManager().checkAndPreload();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return false;
	}

	@Override
	public int getQueueIndex() throws RemoteException {
		try {
			return getPlaybackManager().getSessionIndex();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void setSessionIndex(final int mode) throws RemoteException {
		try {
			getPlaybackManager().setSessionIndex(mode);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public AudioInfo getAudioInfo(final String path) throws RemoteException {
		try {
			return getPlaybackManager().getAudioInfo(path);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return null;
		}
	}


	@Override
	public void setEqualizerBands(final int[] mBands) throws RemoteException {
		try {
			getPlaybackManager().setEqualizerBands(mBands);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public String getCurrentHash() throws RemoteException {
		try {
			return getPlaybackManager().getLastLyricHash();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return "";
		}
	}


	@Override
	public boolean isLowQuality() throws RemoteException {
		try {
			return getPlaybackManager().isLowQuality();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public boolean isCurrentLocal() throws RemoteException {
		try {
			return getPlaybackManager().isSingleTrack();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public boolean isPlayingOnline() throws RemoteException {
		try {
			return getPlaybackManager().isAutoPlay();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public void setTrackName(final long id, final String newName) throws RemoteException {
		try {
			getPlaybackManager().setWrapperTitle(id, newName);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void clearQueue() throws RemoteException {
		try {
			getPlaybackManager().retryCurrent();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setQueue(final MusicConInfo[] musicConInfos) throws RemoteException {
		try {
			getPlaybackManager().setMusicConInfos(musicConInfos);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}


	@Override
	public MusicConInfo getMusicConInfo(final String dmr_uri) throws RemoteException {
		try {
			return getPlaybackManager().findMusicConInfo(dmr_uri);
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return null;
		}
	}


	/**
	 * A failure's stack trace is recorded in PersonalFmTracer before the common handler runs. The
	 * result is false on failure.
	 */
	@Override
	public boolean appendQueue(final MusicConInfo[] songs) throws RemoteException {
		try {
			return getPlaybackManager().appendMusicConInfos(songs);
		} catch (final Exception e) {
			PersonalFmTracer.getInstance().recordError(StackTraceUtil.getStackTrace(e, 0, true));
			ServiceExceptionHandler.handle(e);
		}
		return false;
	}


	@Override
	public boolean isReady() throws RemoteException {
		try {
			return getPlaybackManager().isReady();
		} catch (final Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}



    private PhoneAndHeadsetListener headsetListener = null;

    @Override
    public long getPlaybackTime() throws RemoteException {
        if (isRadioPlaying()) {
            return getRadioPosition();
        }
        // The result is the plain sum of the four values. For example, a position of 30000 with
        // the three avatar values at 0 returns 30000. -1 means neither radio nor queue is active.
        if (isReady()) {
            return AvatarIpcFacade.getAvatarTime() + getPlayingPosition() + AvatarIpcFacade.getAvatarLength() + AvatarIpcFacade.getAvatarId();
        }
        return -1;
    }

    @Override
    public int addTrackIds(long[] trackIds) throws RemoteException {
        try {
            return getPlaybackManager().removeSongsById(trackIds);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public int addTrackPaths(String[] trackPaths) throws RemoteException {
        try {
            return getPlaybackManager().removeSongsByHash(trackPaths);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setSource(String source) throws RemoteException {
        try {
            getPlaybackManager().setPlayingName(source);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pausePlayback() throws RemoteException {
        try {
            // Calls saveAndSetPlayMode. Any failure is logged and the call returns normally.
            getPlaybackManager().saveAndSetPlayMode();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void togglePause() throws RemoteException {
        try {
            // restorePlayMode(true). Failures are only logged.
            getPlaybackManager().restorePlayMode(true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playNext() throws RemoteException {
        try {
            // Calls clearAll on the player manager.
            getPlaybackManager().clearAll();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void playPrevious() throws RemoteException {
        try {
            // Calls reloadQueue on the player manager.
            getPlaybackManager().reloadQueue();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void startPlayback() throws RemoteException {
        try {
            getPlaybackManager().playOrRestart();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPosition(int msecOrPercent, int type) throws RemoteException {
        try {
            // Both arguments are passed to setPlaySpeedRatio with true as the third argument.
            getPlaybackManager().setPlaySpeedRatio(msecOrPercent, type, true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int[] getBufferRange() throws RemoteException {
        try {
            return getPlaybackManager().getBufferRange();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return new int[]{1, 1};
        }
    }

    @Override
    public String getCurrentPath() throws RemoteException {
        try {
            // the second (UGC) player's source while it holds one, else the queue's
            KGSecondPlayer second = secondPlayer;
            if (second != null && second.getPath() != null) {
                return second.getPath();
            }
            return getPlaybackManager().getPlayingSongName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public void resetPlayer() throws RemoteException {
        try {
            getPlaybackManager().resetPlayback();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void releaseResources() throws RemoteException {
        try {
            // Calls restartPlayback; nothing is released here.
            getPlaybackManager().restartPlayback();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isPrepared() throws RemoteException {
        try {
            return getPlaybackManager().isPrepared();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void setRepeatFlag(boolean setOrClear) throws RemoteException {
        try {
            getPlaybackManager().autoStart = setOrClear;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isPlayingLocal() throws RemoteException {
        try {
            return getPlaybackManager().getPlayType() == 1;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * In ad mode this is always 5. With no loaded queue it is the raw computePlayState value. With
     * a loaded queue it is reduced to two values: 4 stays 4 and everything else becomes 1. Any
     * exception gives 0.
     */
    @Override
    public int getPlayerState() throws RemoteException {
        int i = 4;
        try {
            if (PlaybackServiceUtil.isAdMode()) {
                return 5;
            }
            if (!PlayerManager.getInstance().isQueueLoaded()) {
                return computePlayState();
            }
            // computePlayState catches its own exceptions and returns 0. Here that 0 is not 4, so
            // a failure while the queue is loaded is reported as 1, not 0.
            if (computePlayState() != 4) {
                i = 1;
            }
            return i;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    /**
     * Order matters because earlier checks win. Ad mode gives 5, local playback gives 2, online or
     * kuqun membership gives 3, no remote activity gives 1, and otherwise 4.
     */
    private int computePlayState() throws RemoteException {
        try {
            if (PlaybackServiceUtil.isAdMode()) {
                return 5;
            }
            // isPlayingLocal returns false when it throws, so a failure here falls through to the
            // later checks instead of reaching the catch below.
            if (isPlayingLocal()) {
                return 2;
            }
            if (isPlayingOnline2() || KuqunMemberHelper.isMember()) {
                return 3;
            }
            if (!isPlayerActive()) {
                return 1;
            }
            return 4;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    /**
     * A NullPointerException from the lyric manager is swallowed without logging. Only other
     * exceptions reach the error log.
     */
    @Override
    public void stopLyric() throws RemoteException {
        try {
            LyricManager.getInstance().stop();
        } catch (NullPointerException e) {
        } catch (Exception e2) {
            ServiceExceptionHandler.handle(e2);
        }
    }

    @Override
    public void setSpeedIndex(int index) throws RemoteException {
        try {
            getPlaybackManager().setSpeedIndex(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * The PlayMode to int mapping is REPEAT_ALL to 1, REPEAT_SINGLE to 2 and RANDOM to 3. Any
     * other value, including null, also maps to 1, so 0 means only that an exception occurred.
     */
    @Override
    public int getRepeatMode() throws RemoteException {
        try {
            PlayMode playMode = getPlaybackManager().getRepeatMode();
            if (playMode == PlayMode.REPEAT_ALL) {
                return 1;
            }
            if (playMode == PlayMode.RANDOM) {
                return 3;
            }
            if (playMode == PlayMode.REPEAT_SINGLE) {
                return 2;
            }
            // REPEAT_ALL and unknown modes share 1, so callers cannot tell them apart.
            return 1;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setPlayModeIndex(int repeatmode) throws RemoteException {
        try {
            getPlaybackManager().setPlayModeIndex(repeatmode);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setQueueIndex(int index) throws RemoteException {
        try {
            getPlaybackManager().setQueueIndex(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setQuality(String source) throws RemoteException {
        try {
            getPlaybackManager().setTag(source);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public String getSongHash() throws RemoteException {
        try {
            return getPlaybackManager().getPlayingHash();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public void setAutoPlay(boolean autoplay) throws RemoteException {
        try {
            getPlaybackManager().setAutoPlay(autoplay);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isCached() throws RemoteException {
        try {
            return getPlaybackManager().isQueueLoaded2();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public int getQueueIndex2() throws RemoteException {
        try {
            return getPlaybackManager().getQueueSize2();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public String getFileName() throws RemoteException {
        try {
            return getPlaybackManager().getPlayingSource();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    /**
     * Whether the song (a KGSong, KGMusic or KGMusicWrapper) is the one playing: the same hash,
     * in either case.
     */
    @Override
    public boolean comparePlaySongAndInputSong(Object song) throws RemoteException {
        String playing = hashOf(getCurrentMusic());
        return playing != null && playing.equalsIgnoreCase(hashOf(song));
    }

    /** Whether the playing song is the one of that hash, else of that mix id, else of that name. */
    @Override
    public boolean isCurrentPlaying(String hash, String displayName, long mixId) throws RemoteException {
        return isSong(getCurrentMusic(), hash, displayName, mixId);
    }

    /** As isCurrentPlaying, with the given song in place of the playing one. */
    @Override
    public boolean isSamePlaying(KGMusicWrapper wrapper, boolean enabled, String hash, String displayName, long mixId)
            throws RemoteException {
        return isSong(wrapper, hash, displayName, mixId);
    }

    private static boolean isSong(KGMusicWrapper wrapper, String hash, String displayName, long mixId) {
        if (wrapper == null) {
            return false;
        }
        if (!TextUtils.isEmpty(hash)) {
            return hash.equalsIgnoreCase(hashOf(wrapper));
        }
        if (mixId > 0) {
            return mixId == wrapper.getMixId();
        }
        return !TextUtils.isEmpty(displayName) && displayName.equals(wrapper.getDisplayName());
    }

    private static String hashOf(Object song) {
        String value = null;
        String hash = null;
        if (song instanceof KGMusicWrapper) {
            value = ((KGMusicWrapper) song).getHashValue();
            hash = ((KGMusicWrapper) song).getHash();
        } else if (song instanceof KGMusic) {
            value = ((KGMusic) song).getHashValue();
            hash = ((KGMusic) song).getHash();
        } else if (song instanceof KGSong) {
            value = ((KGSong) song).getHashValue();
            hash = ((KGSong) song).getHash();
        }
        return TextUtils.isEmpty(value) ? (TextUtils.isEmpty(hash) ? null : hash) : value;
    }

    /** Play type 1 is a channel's (radio's) session, as PlayerManager's reloadQueue logs it. */
    @Override
    public boolean isPlayChannelMusic() throws RemoteException {
        try {
            return getPlaybackManager().getPlayType() == 1;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    /** The playing channel's songs, the queue of its session; null while no channel plays. */
    @Override
    public KGMusicWrapper[] getChannelWrappers() throws RemoteException {
        return isPlayChannelMusic() ? getQueue() : null;
    }

    @Override
    public KGSong getCurKGSong() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        return wrapper != null && wrapper.getKGMusic() != null ? wrapper.getKGMusic().toKGSong() : null;
    }

    /** The playing song's index in its channel's session, saved with the channel. */
    @Override
    public int getCurrentChannelIndex() throws RemoteException {
        return getPlayIndex();
    }

    /** Whether the runner radio's run mode is on (RunnerRadio.initMode). */
    @Override
    public boolean isRuningMode() throws RemoteException {
        return RunnerRadio.isRunMode();
    }

    /** Whether the playing song streams from the network: it has no local file. */
    @Override
    public boolean isNetPlay() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        if (wrapper == null) {
            return false;
        }
        String path = wrapper.getFilePath();
        return TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://");
    }

    @Override
    public int getAudioId() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        return wrapper != null ? (int) wrapper.getAudioId() : 0;
    }

    /** The file of the playing song. */
    @Override
    public KGFile getInnerKGFile() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        return wrapper != null ? wrapper.getKGFile() : null;
    }

    @Override
    public int getCurMusicFeeType() throws RemoteException {
        return getCurrentSong();
    }

    @Override
    public boolean isNetSong() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        return wrapper != null && wrapper.isNetSong();
    }

    /** Whether only the listen (trial) part of the playing song plays. */
    @Override
    public boolean isListenPartPlaying() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        return wrapper != null && wrapper.isListenPart();
    }

    @Override
    public boolean isCurrentSong(KGMusicWrapper wrapper) throws RemoteException {
        return comparePlaySongAndInputSong(wrapper);
    }

    @Override
    public boolean isPlayingMusic(KGMusicWrapper wrapper) throws RemoteException {
        return isPlaying() && comparePlaySongAndInputSong(wrapper);
    }

    @Override
    public KGSong[] getQueueAndConvertToKGSongs() throws RemoteException {
        KGMusicWrapper[] queue = getQueue();
        if (queue == null) {
            return null;
        }
        List<KGSong> songs = new ArrayList<KGSong>(queue.length);
        for (KGMusicWrapper wrapper : queue) {
            if (wrapper != null && wrapper.getKGMusic() != null) {
                songs.add(wrapper.getKGMusic().toKGSong());
            }
        }
        return songs.toArray(new KGSong[0]);
    }

    /** The song after the playing one in the queue, the first after the last; null for no queue. */
    @Override
    public KGMusicWrapper getNextKGMusicWrapper() throws RemoteException {
        return queueNeighbour(1);
    }

    /** The song before the playing one in the queue, the last before the first. */
    @Override
    public KGMusicWrapper getPreviousKGMusicWrapper() throws RemoteException {
        return queueNeighbour(-1);
    }

    private KGMusicWrapper queueNeighbour(int step) throws RemoteException {
        KGMusicWrapper[] queue = getQueue();
        if (queue == null || queue.length == 0) {
            return null;
        }
        int index = getPlayIndex();
        return queue[((index + step) % queue.length + queue.length) % queue.length];
    }

    private KGSecondPlayer secondPlayer;

    private synchronized KGSecondPlayer secondPlayer() {
        if (secondPlayer == null) {
            secondPlayer = new KGSecondPlayer(context);
        }
        return secondPlayer;
    }

    @Override
    public void setKGSecondPlayerListener(PlayStateListener listener) throws RemoteException {
        secondPlayer().setListener(listener);
    }

    @Override
    public void setKGSecondPlayerSource(KGMusicWrapper wrapper) throws RemoteException {
        secondPlayer().setSource(wrapper);
    }

    @Override
    public void setKGSecondPlayerDataSourceWithPath(String uri) throws RemoteException {
        secondPlayer().setDataSource(uri);
    }

    @Override
    public void startKGSecondPlayer() throws RemoteException {
        secondPlayer().start();
    }

    @Override
    public void pauseKGSecondPlayer() throws RemoteException {
        secondPlayer().pause();
    }

    @Override
    public void stopKGSecondPlayer() throws RemoteException {
        secondPlayer().stop();
    }

    @Override
    public void setKGSecondPlayerVolume(float volume) throws RemoteException {
        secondPlayer().setVolume(volume);
    }

    @Override
    public boolean isSecondPlayerPlaying() throws RemoteException {
        return secondPlayer().isPlaying();
    }

    /** Whether the second player has a source preparing or playing. */
    @Override
    public boolean isSecondPlayerPlay() throws RemoteException {
        return secondPlayer().isActive();
    }

    @Override
    public int getKGSecondPlayerPlayStatus() throws RemoteException {
        return secondPlayer().getStatus();
    }

    @Override
    public boolean getKGSecondPlayerSourceIsAMR() throws RemoteException {
        return secondPlayer().isAmr();
    }

    /** The fee type of the playing song, as MusicFeesTracker posts it; 0 while none plays. */
    @Override
    public int getCurrentSong() throws RemoteException {
        KGMusicWrapper wrapper = getCurrentMusic();
        return wrapper != null ? wrapper.getFeeType() : 0;
    }

    @Override
    public KGMusicWrapper getCurrentMusic() throws RemoteException {
        try {
            if (getPlaybackManager().isQueueLoaded()) {
                return AdPlayerManager.getInstance().getCurWrapper();
            }
            return getPlaybackManager().getCurrentItem();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public KGMusicWrapper getMusicWrapper() throws RemoteException {
        try {
            return getPlaybackManager().getCurrentItem();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void setRange(long start, long end) throws RemoteException {
        try {
            getPlaybackManager().setRange(start, end);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addToPlaylist(KGMusicWrapper[] entries) throws RemoteException {
        if (this.playbackListener != null) {
            this.playbackListener.setTracks(entries);
        }
    }

    @Override
    public KGMusicWrapper[] getPlaylistTracks() throws RemoteException {
        if (this.playbackListener != null) {
            return this.playbackListener.getTracks();
        }
        return new KGMusicWrapper[0];
    }

    @Override
    public boolean isLocal() throws RemoteException {
        try {
            return getPlaybackManager().isActive();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void clearCache() throws RemoteException {
        try {
            getPlaybackManager().startRadioMode();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void clearHistory() throws RemoteException {
        try {
            getPlaybackManager().stopRadioMode();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isBuffering() throws RemoteException {
        try {
            return getPlaybackManager().isRadioLoading();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isDownloading() throws RemoteException {
        try {
            return getPlaybackManager().isDlnaReady();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isRepeating() throws RemoteException {
        try {
            return getPlaybackManager().isDlnaActive();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void setMuted(boolean muted) throws RemoteException {
        try {
            // The flag is passed to searchRenderer. No mute state is touched here.
            getPlaybackManager().searchRenderer(muted);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean hasFile(String path) throws RemoteException {
        try {
            return getPlaybackManager().buildDlnaPlayer(path);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isFavorite(String path) throws RemoteException {
        try {
            return getPlaybackManager().isDlnaDeviceReady(path);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isValid(String path) throws RemoteException {
        try {
            return getPlaybackManager().isPlayingCrossPlatform(path);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean checkPair(String kgid, String name) throws RemoteException {
        try {
            // Starts cross-platform playback with both arguments. false covers both refusal and
            // exception.
            return getPlaybackManager().playCrossPlatform(kgid, name);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void setTryFlag(boolean flag) throws RemoteException {
        try {
            getPlaybackManager().setCrossPlatformFlag(flag);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isOnline() throws RemoteException {
        try {
            return getPlaybackManager().isUsingCrossPlatformPlayer();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isRemoteLocked(boolean useMobile) throws RemoteException {
        try {
            return getPlaybackManager().setDlnaEnabled(useMobile);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isLocalPlayer() throws RemoteException {
        try {
            return getPlaybackManager().switchToLocalPlayer();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public String getDlnaDeviceName() throws RemoteException {
        try {
            return getPlaybackManager().getDlnaDeviceName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public void setPlaybackRate(float rate) throws RemoteException {
        try {
            getPlaybackManager().setPlaybackRate(rate);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /**
     * The index is passed to setVolumeBoost.
     */
    @Override
    public void setProgressIndex(int index) throws RemoteException {
        try {
            getPlaybackManager().setVolumeBoost(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isDlnaSupported() throws RemoteException {
        try {
            return getPlaybackManager().hasDlnaRenderer();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void setSelectedIndex(int index) throws RemoteException {
        try {
            getPlaybackManager().setSelectedIndex(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int getDlnaVolume() throws RemoteException {
        try {
            return getPlaybackManager().getDlnaVolume();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setPlayModeIndex2(int dlnaMode) throws RemoteException {
        try {
            getPlaybackManager().setDlnaVolumeBalance(dlnaMode);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public String getDlnaRendererId() throws RemoteException {
        try {
            return getPlaybackManager().getDlnaRendererId();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public String getDlnaRendererName() throws RemoteException {
        try {
            return getPlaybackManager().getDlnaRendererName();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public SSDPSearchInfo getDlnaInfo() throws RemoteException {
        try {
            return getPlaybackManager().getDlnaSearchInfo();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public String buildInfo(String header, String prefix, String suffix) throws RemoteException {
        try {
            StringBuilder sb = new StringBuilder();
            getPlaybackManager().dumpDebugInfo(header, prefix, suffix, sb);
            return sb.toString();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return "";
        }
    }

    @Override
    public boolean hasLyric(String action) throws RemoteException {
        try {
            return getPlaybackManager().selectDlnaRenderer(action);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isFileAvailable() throws RemoteException {
        try {
            return DownloadManager2.isAvailable();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isDownloadingLocal() throws RemoteException {
        try {
            return PlayerStateHelper.isLocalPlaying();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void startSleepTimer() throws RemoteException {
        try {
            this.chainController.start();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void stopSleepTimer() throws RemoteException {
        try {
            this.chainController.stop();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setChannel(Channel channel) throws RemoteException {
        try {
            this.playbackListener.setChannel(channel);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public Channel getChannel() throws RemoteException {
        try {
            return this.playbackListener.getChannel();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void setRadioIndex(int index) throws RemoteException {
        PlaybackListener.setRadioIndex(index);
    }

    /** Drops the singer avatar that the avatar operator holds, so the next song's is fetched anew. */
    @Override
    public void clearAvatarCache() throws RemoteException {
        AvatarIpcFacade.resetAvatar();
    }

    @Override
    public void startTimer() throws RemoteException {
        try {
            this.clientHelper.start();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void stopTimer() throws RemoteException {
        try {
            this.clientHelper.stop();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void nextFm() throws RemoteException {
        try {
            getFmManager().next();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void prevFm() throws RemoteException {
        try {
            getFmManager().prev();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void skipFm() throws RemoteException {
        try {
            getFmManager().skip();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void likeFm() throws RemoteException {
        try {
            getFmManager().like();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isFmPlaying() throws RemoteException {
        try {
            return getFmManager().isPlaying();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    // Answered by the queue's player.
    @Override
    public long getCurrentSongId() throws RemoteException {
        return getPlaybackManager().getPlayingMusicId();
    }

    @Override
    public long getCurrentAudioId() throws RemoteException {
        return getPlaybackManager().getPlayingAudioId();
    }

    @Override
    public int getCurrentPlayQuality() throws RemoteException {
        return getPlaybackManager().getPlayingQuality();
    }

    @Override
    public long getCurrentSingerId() throws RemoteException {
        return getPlaybackManager().getPlayingSingerId();
    }

    @Override
    public boolean isUsingDLNAPlayer() throws RemoteException {
        return getPlaybackManager().isDlnaActive();
    }

    @Override
    public void setShuffleEnabled(boolean enabled) throws RemoteException {
        getPlaybackManager().setShuffle(enabled);
    }

    @Override
    public void setRepeatEnabled(boolean enabled) throws RemoteException {
        getPlaybackManager().setRepeatOne(enabled);
    }

    @Override
    public boolean isPaused() throws RemoteException {
        return getPlaybackManager().getPlayerState() == KGPlayer.STATUS_PAUSED;
    }

    @Override
    public boolean isPreparing() throws RemoteException {
        return getPlaybackManager().getPlayerState() == KGPlayer.STATUS_PREPARING;
    }

    @Override
    public boolean isInLoadingMode() throws RemoteException {
        return getPlaybackManager().isLoadingMode();
    }

    @Override
    public void setDLNAVolumeBalance(int progress) throws RemoteException {
        getPlaybackManager().setDlnaVolumeBalance(progress);
    }

    @Override
    public String getSongSource() throws RemoteException {
        return getPlaybackManager().getPlayingSource();
    }

    @Override
    public void replayCurrent() throws RemoteException {
        getPlaybackManager().retryCurrent();
    }

    @Override
    public void playMusicWrapper(KGMusicWrapper musicWrapper) throws RemoteException {
        getPlaybackManager().playWrapper(musicWrapper, false);
    }

    @Override
    public long getSingerId() throws RemoteException {
        return getPlaybackManager().getPlayingSingerId();
    }

    @Override
    public boolean isPlayingListenPart() throws RemoteException {
        return getPlaybackManager().isPlayListenPartMode();
    }

    @Override
    public void setDLNAVolume(int value) throws RemoteException {
        getPlaybackManager().setDlnaVolume(value);
    }

    @Override
    public long getBufferedDuration() throws RemoteException {
        return getPlaybackManager().getBufferedPosition();
    }

    @Override
    public boolean isRadioMode() throws RemoteException {
        return getPlaybackManager().isRadioMode();
    }

    @Override
    public boolean isPlayingAd() throws RemoteException {
        return getPlaybackManager().isPlayingAd();
    }

    @Override
    public void switchToLocalPlayer() throws RemoteException {
        getPlaybackManager().switchToLocalPlayer();
    }

    @Override
    public void setVolume(float volume) throws RemoteException {
        getPlaybackManager().setVolume(volume);
    }

    @Override
    public long getMixId() throws RemoteException {
        return getPlaybackManager().getMixId();
    }

    @Override
    public boolean isUsingCrossPlatformPlayer() throws RemoteException {
        return getPlaybackManager().isUsingCrossPlatformPlayer();
    }

    @Override
    public int getPlayType() throws RemoteException {
        return getPlaybackManager().getPlayType();
    }

    @Override
    public boolean isPlayLocked() throws RemoteException {
        return getPlaybackManager().isPlayLocked();
    }

    @Override
    public boolean isCurrentUseKGFmPlayer() throws RemoteException {
        return getFmManager().isInUse();
    }

    @Override
    public boolean isKGFmBuffering() throws RemoteException {
        return getFmManager().isBuffering();
    }

    @Override
    public void playKGFm() throws RemoteException {
        getFmManager().play();
    }

    @Override
    public void pauseKGFm() throws RemoteException {
        getFmManager().pause();
    }

    @Override
    public void stopKGFm() throws RemoteException {
        getFmManager().stop();
    }

    @Override
    public void setKGFmVolume(float volume) throws RemoteException {
        getFmManager().setVolume(volume);
    }

    @Override
    public int getKGFmQueuePosition() throws RemoteException {
        return getFmManager().getIndex();
    }

    @Override
    public long getKGFmCurrentChannelId() throws RemoteException {
        RadioEntry current = getFmManager().getCurrent();
        return current == null ? 0 : current.getChannelId();
    }

    @Override
    public boolean isFmLoaded() throws RemoteException {
        try {
            return getFmManager().isLoaded();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public long getFmPosition() throws RemoteException {
        try {
            return getFmManager().getPosition();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public long getFmDuration() throws RemoteException {
        try {
            return getFmManager().getDuration();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setFmPosition(long position) throws RemoteException {
        try {
            getFmManager().seekTo((int) position);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setFmRate(float speedRatio) throws RemoteException {
        try {
            getFmManager().setRate(speedRatio);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addFmListener(PlayStateListener playstateListener) throws RemoteException {
        try {
            getFmManager().addListener(playstateListener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addPlayerListener(PlayStateListener playStateListener) throws RemoteException {
        try {
            getPlaybackManager().addPlayerListener(playStateListener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void removePlayerListener(PlayStateListener playStateListener) throws RemoteException {
        try {
            getPlaybackManager().removePlayerListener(playStateListener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void removeFmListener(PlayStateListener playstateListener) throws RemoteException {
        try {
            getFmManager().removeListener(playstateListener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long getFmTime() throws RemoteException {
        try {
            return getFmManager().getTime();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setFmIndex(int index) throws RemoteException {
        try {
            getFmManager().setIndex(index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setFmMode(int mode) throws RemoteException {
        try {
            getFmManager().setMode(mode);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int getFmCount() throws RemoteException {
        try {
            return getFmManager().getCount();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return 0;
        }
    }

    @Override
    public void setRadioEntries(RadioEntry[] entries, int ids) throws RemoteException {
        try {
            getFmManager().setEntries(entries, ids);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public RadioEntry getCurrentRadio() throws RemoteException {
        try {
            return getFmManager().getCurrent();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    /**
     * toArray with a zero-length array yields a new array sized to the entries. Failure returns
     * null here, unlike getPlaylistTracks, which returns an empty array.
     */
    @Override
    public RadioEntry[] getRadioEntries() throws RemoteException {
        try {
            // getEntries must not return null, or the toArray call throws and null is returned.
            return getFmManager().getEntries().toArray(new RadioEntry[0]);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public void clearRadio() throws RemoteException {
        try {
            getFmManager().clear();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setExtras(Bundle bundle) throws RemoteException {
        try {
            getFmManager().setExtras(bundle);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setNamedIndex(String key, int index) throws RemoteException {
        try {
            getFmManager().setNamedIndex(key, index);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isSupported() throws RemoteException {
        try {
            return PlayStateHelper.getPlayState() == 1;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public boolean isTrackLoaded() throws RemoteException {
        try {
            return getPlaybackManager().isDlnaRunning();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
            return false;
        }
    }

    @Override
    public void pauseCache() throws RemoteException {
        try {
            getPlaybackManager().disconnectDlna();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void resumeCache() throws RemoteException {
        try {
            getPlaybackManager().resetDlna();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

	/**
	 * Handler message codes used here: 2 carries a bpm update whose obj is a map keyed "bpm",
	 * "isAuto" and "initiator"; 3 is an empty message posted 30 s after a delayed bpm update.
	 * Whatever handles these codes reads the map by exactly these keys.
	 */
	private PlaybackHelper playbackHelper;
	private PlayerManager playerManager;

	@Override
	public void playRingtone(SimpleRingtone ringtone) throws RemoteException {
		try {
			getRingtonePlayer().playRingtone(ringtone);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void stopRingtone() throws RemoteException {
		try {
			getRingtonePlayer().stop(true);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void pauseRingtone() throws RemoteException {
		try {
			getRingtonePlayer().pause();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void resumeRingtone() throws RemoteException {
		try {
			getRingtonePlayer().resume();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setRingtoneVolume(float volume) throws RemoteException {
		try {
			getRingtonePlayer().setVolume(volume);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Returns 0 when the ringtone player throws, so a failure reads the same as a state of 0.
	 */
	@Override
	public int getRingtoneState() throws RemoteException {
		try {
			return getRingtonePlayer().getPlayState();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	/**
	 * On failure the fallback is an empty string, not null.
	 */
	@Override
	public String getRingtonePath() throws RemoteException {
		try {
			return getRingtonePlayer().getCurrentPath();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return "";
		}
	}

	@Override
	public void releaseRingtone() throws RemoteException {
		try {
			getRingtonePlayer().release();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void resetRingtone() throws RemoteException {
		try {
			getRingtonePlayer().reset();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public boolean isRingtonePlaying(SimpleRingtone ringtone) throws RemoteException {
		try {
			return getRingtonePlayer().isRingtonePlaying(ringtone);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public boolean isRingtoneActive() throws RemoteException {
		try {
			return getRingtonePlayer().isPlaying();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public void addRingtoneListener(PlayStateListener listener) throws RemoteException {
		try {
			getRingtonePlayer().addListener(listener);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void removeRingtoneListener(PlayStateListener listener) throws RemoteException {
		try {
			getRingtonePlayer().removeListener(listener);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void playRingtoneFile(KGFile kgfile, HashOffset offset) throws RemoteException {
		try {
			getRingtonePlayer().play(kgfile, offset);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void playRingtoneFileRange(KGFile kgfile, HashOffset offset, long start, long end) throws RemoteException {
		try {
			getRingtonePlayer().playRange(kgfile, offset, start, end);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void updatePlaybackSetting(boolean flag) throws RemoteException {
		try {
			getPlaybackManager().updatePlaybackSetting(flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void updateSongInfo(long l, String s, String s1) throws RemoteException {
		try {
			getPlaybackManager().updateSongInfo(l, s, s1);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void insertFile(KGFile kgfile, boolean flag) throws RemoteException {
		try {
			getPlaybackManager().insertFile(kgfile, flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setSongTag(String s, String s1) throws RemoteException {
		try {
			getPlaybackManager().setSongTag(s, s1);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setSongTagWithType(String s, String s1, int i) throws RemoteException {
		try {
			getPlaybackManager().setSongTagWithType(s, s1, i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void updateFile(KGFile kgfile) throws RemoteException {
		try {
			getPlaybackManager().updateFile(kgfile);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Returns 0 on failure, so a caught error looks like position 0.
	 */
	@Override
	public int getPlayPosition() throws RemoteException {
		try {
			return getPlaybackManager().getCurrentPosition();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	/**
	 * A list played from no given index starts at a random song in random play mode, else at
	 * its first.
	 */
	@Override
	public int getPlayPosition(int length) throws RemoteException {
		if (length > 0 && isShuffleOn()) {
			return new java.util.Random().nextInt(length);
		}
		return 0;
	}

	/**
	 * A fileId above 0 matches by file id, else the path matches by file path.
	 */
	@Override
	public void updateHashValueInPlayQueue(int fileId, String path, String hash) throws RemoteException {
		try {
			List<KGMusicWrapper> queue = getPlaybackManager().getQueue();
			if (queue == null || hash == null) {
				return;
			}
			for (KGMusicWrapper wrapper : queue) {
				if (wrapper == null || wrapper.getKGMusic() == null) {
					continue;
				}
				boolean same = fileId > 0 ? wrapper.getFileId() == fileId
						: path != null && path.equals(wrapper.getFilePath());
				if (same) {
					wrapper.getKGMusic().setHashValue(hash);
				}
			}
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Returns 0 on failure, so a caught error looks like the first index.
	 */
	@Override
	public int getPlayIndex() throws RemoteException {
		try {
			return getPlaybackManager().getCurrentIndex();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	@Override
	public void setRepeatMode(boolean flag) throws RemoteException {
		try {
			getPlaybackManager().setRepeatMode(flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Empty string on failure, as with getRingtonePath.
	 */
	@Override
	public String getSongPathByHash(String str) throws RemoteException {
		try {
			return getPlaybackManager().getSongPathByHash(str);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return "";
		}
	}

	@Override
	public void startRunnerRadio(boolean flag, int i) throws RemoteException {
		if (DebugLog.isDebug) {
			DebugLog.logInfo("ptaylor", "startRunnerRadioService \u540E\u53F0");
		}
		try {
			RunnerRadio.getInstance().start(flag, i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor runner",
						"startRunnerRadioService2 Exception " + e);
			}
		}
	}

	@Override
	public void setRunnerRadioState(boolean flag) throws RemoteException {
		try {
			RunnerRadio.getInstance().setState(flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void stopRunnerRadio() throws RemoteException {
		if (DebugLog.isDebug) {
			DebugLog.logInfo("ptaylor", "stopRunnerRadioService \u540E\u53F0");
		}
		try {
			RunnerRadio.stop();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public boolean isRunnerRunning() throws RemoteException {
		try {
			return RunnerRadio.isRunning();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor", "isRunnerRunning\u540E\u53F0 " + e);
			}
			return false;
		}
	}

	@Override
	public boolean isRunnerStarted() throws RemoteException {
		try {
			return RunnerRadio.isStarted();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor", "isRunnerRunning\u540E\u53F0 " + e);
			}
			return false;
		}
	}

	@Override
	public boolean isRunModePaused() throws RemoteException {
		try {
			return RunnerRadio.isPaused();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor", "isRunModePause\u540E\u53F0 " + e);
			}
			return false;
		}
	}

	/**
	 * getInstance() is called only for its side effect and its result is discarded. Dropping it
	 * would let the static initMode run without the instance having been obtained first.
	 */
	@Override
	public void initRunnerMode(boolean flag) throws RemoteException {
		try {
			RunnerRadio.getInstance();
			RunnerRadio.initMode(flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Returns null on failure, so callers must check before indexing the array.
	 */
	@Override
	public int[] getRunnerRecord() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getRecord();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return null;
		}
	}

	@Override
	public void clearRunnerRecord() throws RemoteException {
		try {
			RunnerRadio.getInstance().clearRecord();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * The helper's stopped flag is kept as the inverse of the enabled flag, so enabling recording
	 * clears it and disabling sets it. If setRecordEnabled throws, setStopped is skipped and the
	 * two can disagree.
	 */
	@Override
	public void setRunnerRecordEnabled(boolean flag) throws RemoteException {
		try {
			RunnerRadio.getInstance().setRecordEnabled(flag);
			RunnerRadioHelper.setStopped(!flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Returns -1 on failure, as do getRunnerMode, getRunnerDataAt and getGpsSignalStrength.
	 */
	@Override
	public int getRunnerStatus() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getStatus();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return -1;
		}
	}

	@Override
	public int getRunnerMode() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getMode();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return -1;
		}
	}

	@Override
	public int getRunnerDataAt(int i) throws RemoteException {
		try {
			return RunnerRadio.getInstance().getDataAt(i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return -1;
		}
	}

	@Override
	public int getGpsSignalStrength() throws RemoteException {
		try {
			int signalQuality = RunnerDataHelper.getInstance(context).getGpsSignalStrength();
			DebugLog.logInfo("jmorgan", "更新gps信号KugouPlaybackService" + signalQuality);
			return signalQuality;
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return -1;
		}
	}

	/**
	 * Returns 0 on failure, so a zero duration may be genuine or a caught error.
	 */
	@Override
	public long getRunnerDuration() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getDuration();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0L;
		}
	}

	/**
	 * Returns -1 on failure, which no real distance can equal.
	 */
	@Override
	public double getRunnerDistance() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getDistance();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return -1D;
		}
	}

	@Override
	public void setRunnerData(int ai[]) throws RemoteException {
		try {
			RunnerRadio.getInstance().setData(ai);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * getInstance() is called first for the same reason as in initRunnerMode, then the static
	 * reset runs.
	 */
	@Override
	public void resetRunner() throws RemoteException {
		try {
			RunnerRadio.getInstance();
			RunnerRadio.reset();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Unlike its neighbours this has no try block, so any exception from RunnerDataHelper goes
	 * straight to the caller.
	 */
	@Override
	public int getGpsSignalQuality() throws RemoteException {
		return RunnerDataHelper.getInstance(context).getGpsSignalQuality();
	}

	@Override
	public void setTrackNames(String as[]) throws RemoteException {
		try {
			// track names are only handed over when the run mode voice switch is on
			if (!AudioEffectPreferences.getInstance().isRunModeVoiceSwitch()) {
				return;
			}
			RunnerSongHelper.getInstance().setTrackNames(context, as);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setTrackName(String s) throws RemoteException {
		try {
			RunnerSongHelper.getInstance().setTrackName(context, s);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void clearTrackNames() throws RemoteException {
		try {
			RunnerSongHelper.getInstance().clearTrackNames();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Any pending bpm message is removed before the new one is posted, so rapid calls collapse and
	 * only the latest value is delivered. This also cancels a bpm message still waiting from
	 * sendBpmUpdateDelayed.
	 */
	@Override
	public void sendBpmUpdate(int i, boolean flag, Initiator initiator)
			throws RemoteException {
		try {
			playbackHandler.removeMessages(2);
			Message message = playbackHandler.obtainMessage(2);
			Map map = new HashMap<>();
			map.put("bpm", i);
			map.put("isAuto", flag);
			map.put("initiator", initiator);
			message.obj = map;
			playbackHandler.sendMessage(message);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Replaces any pending bpm message with one posted after j ms. It then restarts the timer for
	 * message 3 at 30000 ms, so message 3 fires 30 s after the last call. For example, calls at
	 * t=0 and t=20 s give a single message 3 at t=50 s.
	 */
	@Override
	public void sendBpmUpdateDelayed(int i, boolean flag, int j, Initiator initiator)
			throws RemoteException {
		try {
			isKuqunPlayerInited = true;
			playbackHandler.removeMessages(2);
			Message message = playbackHandler.obtainMessage(2);
			Map map = new HashMap<>();
			map.put("bpm", i);
			map.put("isAuto", flag);
			map.put("initiator", initiator);
			message.obj = map;
			playbackHandler.sendMessageDelayed(message, j);
			playbackHandler.removeMessages(3);
			playbackHandler.sendEmptyMessageDelayed(3, 30000L);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void syncTrackNames() throws RemoteException {
		try {
			RunnerSongHelper.getInstance().syncTrackNames();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Returns 0 on failure, so a caught error looks like state 0.
	 */
	@Override
	public int getRunnerCurrentState() throws RemoteException {
		try {
			return RunnerRadioHelper.getCurrentState();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return 0;
		}
	}

	/**
	 * Steps run in this order: the manager's queue is cleared, the helper saves the queue from the
	 * playback manager, the FM engine is stopped if in use, and event 34 is raised last. If any
	 * step throws, the later steps are skipped. Both timing logs give milliseconds since entry,
	 * and the second is logged even after an exception.
	 */
	@Override
	public void savePlayQueue(boolean flag) throws RemoteException {
		long l = SystemClock.elapsedRealtime();
		try {
			PlayerManager.getInstance().clearQueue();
			PlayerHelper.getInstance().savePlayQueue(getPlaybackManager(), flag);
			// 要确保kfm引擎被关闭
			if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
				KGFmPlaybackServiceUtil.stopKGFm();
			}
			if (DebugLog.isDebug)
				DebugLog.logDebug("alee_optimize", "savePlayQueue - time1 = " + (SystemClock.elapsedRealtime() - l));
			getPlaybackManager().handleEvent(34);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		if (DebugLog.isDebug)
			DebugLog.logDebug("alee_optimize", "savePlayQueue - time2 = " + (SystemClock.elapsedRealtime() - l));
	}

	/**
	 * This method declares no RemoteException, so the one handleException may throw is caught and
	 * printed here. Every failure path ends in false.
	 */
	@Override
	public boolean hasSavedQueue() {
		try {
			return PlayerHelper.getInstance().hasSavedQueue();
		} catch (Exception e) {
			try {
				ServiceExceptionHandler.handle(e);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void setPlayerFlag(boolean flag) throws RemoteException {
		try {
			PlayerHelper.getInstance().setFlag(flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public boolean isPlayerReady() throws RemoteException {
		try {
			return PlayerHelper.getInstance().isReady();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public void setKuqunPlayerEnabled(boolean flag) throws RemoteException {
		try {
			KuqunPlayer.setEnabled(flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Stays false if the check throws.
	 */
	@Override
	public boolean isKuqunPlayerActive() throws RemoteException {
		boolean flag = false;
		try {
			flag = KuqunPlayer.isActive();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return flag;
	}

	/**
	 * Calls are dropped while kuqunPlayer is null.
	 */
	@Override
	public void setKuqunPlayerState(int i) throws RemoteException {
		try {
			if (kuqunPlayer != null)
				kuqunPlayer.setState(i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void registerPlayer() throws RemoteException {
		try {
			PlayerHelper.getInstance().register(getPlaybackManager());
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void releasePlayer() throws RemoteException {
		try {
			PlayerHelper.getInstance().release();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void clearRunnerSession() throws RemoteException {
		try {
			RunnerRadioHelper.clearSession();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * setAutoPlayEnabled, setPlayMode, isCurrentSongValid, getPlayerState2, setLoopEnabled and
	 * playCurrentSong have no try block. An exception from the playback manager propagates to the
	 * caller instead of going to handleException.
	 */
	@Override
	public void setAutoPlayEnabled(boolean flag) {
		getPlaybackManager().setAutoPlay(flag);
	}

	@Override
	public void recordPlayback(String s, long l) throws RemoteException {
		try {
			SongRecordManager.getInstance().record(s, l);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void recordPlaybackDetail(String s, long l, int i, boolean flag,
			int j) throws RemoteException {
		try {
			SongRecordManager.getInstance().recordDetail(s, l, i, flag, j);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void recordSongPlay(String s, String s1, long l)
			throws RemoteException {
		try {
			SongRecordManager.getInstance().recordSong(s, s1, l);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void startRecording() throws RemoteException {
		try {
			SongRecordManager.getInstance().start();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void stopRecording() throws RemoteException {
		try {
			SongRecordManager.getInstance().stop();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/**
	 * Stays false if the check throws.
	 */
	@Override
	public boolean isRecording() throws RemoteException {
		boolean flag = false;
		try {
			flag = SongRecordManager.getInstance().isRecording();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return flag;
	}

	@Override
	public void addRecordListener(PlayerStateCallback k) throws RemoteException {
		try {
			SongRecordManager.getInstance().addListener(k);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void deleteRecord(String s) throws RemoteException {
		try {
			SongRecordManager.getInstance().delete(s);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void clearRecords() throws RemoteException {
		try {
			SongRecordManager.getInstance().clear();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void deleteRecordByKey(String s) throws RemoteException {
		try {
			SongRecordManager.getInstance().deleteByKey(s);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void updateRecord(int i, int j) throws RemoteException {
		try {
			SongRecordManager.getInstance().update(i, j);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void selectRecord(int i) throws RemoteException {
		try {
			SongRecordManager.getInstance().select(i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void removeRecordAt(int i) throws RemoteException {
		try {
			SongRecordManager.getInstance().removeAt(i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void addRecord(String s) throws RemoteException {
		try {
			SongRecordManager.getInstance().add(s);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setPlayMode(int i) {
		getPlaybackManager().setPlayMode(i);
	}

	@Override
	public boolean isCurrentSongValid() {
		return getPlaybackManager().isCurrentSongValid();
	}

	@Override
	public int getPlayerState2() {
		return getPlaybackManager().getPlayerState();
	}

	@Override
	public void setLoopEnabled(boolean flag) {
		getPlaybackManager().setLoopEnabled(flag);
	}

	/**
	 * Always returns true whatever play does. The current music from KtvErrorListener is cast to
	 * KGMusicWrapper, so an object of another type throws ClassCastException to the caller.
	 */
	@Override
	public boolean playCurrentSong() {
		getPlaybackManager().play(
				(KGMusicWrapper) KtvErrorListener.getCurrentMusic(), true);
		return true;
	}

	@Override
	public boolean isPlayingOnline2() throws RemoteException {
		try {
			return getPlaybackManager().isPlayingOnline();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public void addPlayerListener2(PlayStateListener k) throws RemoteException {
		try {
			getPlaybackManager().addPlayerListener(k);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void seekTo(int i) throws RemoteException {
		try {
			getPlaybackManager().seekTo(i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void addToPlaylist(KGFile kgfile) throws RemoteException {
		try {
			LyricsParser.getInstance().add(
					kgfile);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void addMusic(KGMusic kgmusic) throws RemoteException {
		try {
			LyricsParser.getInstance().addMusic(
					kgmusic);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void addMusicWrapper(KGMusicWrapper kgmusicwrapper, boolean flag)
			throws RemoteException {
		try {
			LyricsParser.getInstance().addMusicWrapper(
					kgmusicwrapper, flag);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void playAt(int i) throws RemoteException {
		try {
			LyricsParser.getInstance().playAt(i);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void playByPath(String s) throws RemoteException {
		try {
			LyricsParser.getInstance().playByPath(s);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}
	/**
	 * Radio player. While this is null, every radio call does nothing or returns false or null.
	 */
	private KuqunRadioPlayer kuqunPlayer2 = null;

	// AIDL 对外公开接口

	@Override
	public void ktvSearch(String search_keywords, int search_from_tag, int offset)
			throws RemoteException {
		// KTV calls report and then swallow every Exception, so a remote caller never sees a
		// failure. Getters fall back to 0 or false, which a caller cannot tell apart from a real
		// value.
		try {
			LyricsParser.getInstance().search(search_keywords, search_from_tag, offset);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void pause() throws RemoteException {
		try {
			LyricsParser.getInstance().pause();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void resumeKtv() throws RemoteException {
		try {
			LyricsParser.getInstance().resume();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public int getKtvDuration() throws RemoteException {
		try {
			return LyricsParser.getInstance().getDuration();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return 0;
	}

	@Override
	public int getKtvPosition() throws RemoteException {
		try {
			return LyricsParser.getInstance().getPosition();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return 0;
	}

	@Override
	public int getKtvPlayState() throws RemoteException {
		try {
			return LyricsParser.getInstance().getPlayState();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return 0;
	}

	@Override
	public long getKtvPlayedTime() throws RemoteException {
		try {
			return LyricsParser.getInstance().getPlayedTime();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return 0;
	}

	@Override
	public int getKtvBufferPercent() throws RemoteException {
		try {
			return LyricsParser.getInstance().getBufferPercent();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return 0;
	}

	@Override
	public int getPlaybackBufferPercent() throws RemoteException {
		try {
			return getPlaybackManager().getBufferPercent();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return 0;
	}

	@Override
	public boolean isKtvPrepared() throws RemoteException {
		try {
			return LyricsParser.getInstance().isPrepared();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return false;
	}

	@Override
	public boolean isKtvPaused() throws RemoteException {
		try {
			return LyricsParser.getInstance().isPaused();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return false;
	}

	@Override
	public void addKtvPlayStateListener(PlayStateListener listener) throws RemoteException {

		try {
			LyricsParser.getInstance().addPlayStateListener(listener);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}

	}

	@Override
	public void setKtvVolume(float f) throws RemoteException {
		try {
			LyricsParser.getInstance().setVolume(f);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKtvKeyRange(int startKey, int endKey) throws RemoteException {
		try {
			LyricsParser.getInstance().setKeyRange(startKey, endKey);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void setKuqunUserCount(int userCount) throws RemoteException {
		// Calls to getPlaybackManager are not wrapped here, so any exception reaches the caller.
		// reloadPlayback and getPlaybackBufferPercent catch and report instead.
		getPlaybackManager().setKuqunUserCount(userCount);
	}

	@Override
	public int getKuqunUserCount() throws RemoteException {
		return getPlaybackManager().getKuqunUserCount();
	}

	/**
	 * Listener registration uses the static KuqunPlayerEngine API, so it does not depend on
	 * kuqunPlayer being loaded.
	 */
	@Override
	public void addKuqunPlayerListener(KuqunPlayerListener l) throws RemoteException {
		KuqunPlayerEngine.addListener(l);
	}

	@Override
	public void removeKuqunPlayerListener(KuqunPlayerListener l) throws RemoteException {
		KuqunPlayerEngine.removeListener(l);
	}

	/**
	 * Warms up the kuqun engine without playing anything. Only a successful load stores the
	 * instance; a failed load goes to clearKuqunPlayer.
	 */
	@Override
	public void preInitKuqunPlayer() throws RemoteException {
		if (DebugLog.isDebug()) {
			DebugLog.log("torahlog ServiceStub", "preInitKuqunPlayer --- 2:");
		}
		// 播放器未加载时先异步加载
		if (kuqunPlayer == null) {
			// Every call made while kuqunPlayer is still null starts another load request. Nothing
			// here waits for or merges a load already in flight.
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					if (DebugLog.isDebug()) {
						DebugLog.log("torahlog ServiceStub", "onSucceed --- 3:");
					}
					kuqunPlayer = player;
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		}
	}

	/**
	 * Loads the engine first if needed, then plays from the success callback. With a cold engine,
	 * playback starts only after this method has returned. If the load fails, nothing is played
	 * and this code never calls fetchUrlCallback.
	 */
	@Override
	public void playKuqun(final KuqunInfo kuqunInfo,
			final KuqunPlayerListener fetchUrlCallback, final String source)
			throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.play(kuqunInfo, fetchUrlCallback, source);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		} else if (kuqunPlayer != null) {
			kuqunPlayer.play(kuqunInfo, fetchUrlCallback, source);
		}
	}

	@Override
	public void playKuqunByQuality(final int quality,
			final KuqunPlayerListener fetchUrlCallback, final String source)
			throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {

				@Override
				public void onSuccess(KuqunPlayerEngine kpe) {
					kuqunPlayer = kpe;
					kuqunPlayer.playByQuality(quality, fetchUrlCallback, source);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}
			});
		} else if (kuqunPlayer != null) {
			kuqunPlayer.playByQuality(quality, fetchUrlCallback, source);
		}
	}

	/**
	 * Setters like this one do not load the engine, unlike the play, seek and mute methods. When
	 * the engine is absent, the request is dropped and clearKuqunPlayer runs. switchKuqunQuality,
	 * setKuqunPlayTag and changeKuqunQuality follow the same rule.
	 */
	@Override
	public void setKuqunQuality(KuqunQuality kuqunQuality) throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.setQuality(kuqunQuality);
		} else {
			clearKuqunPlayer();
		}
	}

	@Override
	public void stopKuqunPlayer() throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.stop();
		}
	}

	@Override
	public void switchKuqunQuality(int quality, String keySource,
			KuqunPlayerListener fetchUrlCallback) throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.switchQuality(quality, keySource, fetchUrlCallback);
		} else {
			clearKuqunPlayer();
		}
	}

	/**
	 * Returns false both when the engine rejects the file and when no engine is loaded.
	 */
	@Override
	public boolean playKuqunLocalFile(String localPath, String keySource,
			long durationInMillis) {
		if (kuqunPlayer != null) {
			return kuqunPlayer.playLocalFile(localPath, keySource, durationInMillis);
		}
		clearKuqunPlayer();
		return false;
	}

	@Override
	public void setKuqunPlayTag(String playTag) {

		if (kuqunPlayer != null) {
			kuqunPlayer.setPlayTag(playTag);
		} else {
			clearKuqunPlayer();
		}
	}

	@Override
	public void changeKuqunQuality(int quality, KuqunPlayerListener fetchUrlCallback)
			throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.changeQuality(quality, fetchUrlCallback);
		} else {
			clearKuqunPlayer();
		}
	}

	@Override
	public boolean isKuqunQualitySupported(int quality) throws RemoteException {

		return KuqunPlayerEngine.isQualitySupported(quality);
	}

	@Override
	public void setKuqunEnabled(boolean open) throws RemoteException {

		KuqunPlayerEngine.setEnabled(open);
	}

	@Override
	public boolean isCurrentKuqun(KuqunInfo kuqunInfo) throws RemoteException {
		return KuqunPlayerEngine.isCurrent(kuqunInfo);
	}

	/**
	 * Queue operations are dropped silently while playbackController is null; the caller gets no
	 * error.
	 */
	@Override
	public void addToPlayQueue(KGMusicWrapper[] arrsong) {

		if (playbackController != null) {
			playbackController.addToQueue(arrsong);
		}

	}

	@Override
	public void reloadPlayback() throws RemoteException {
		try {
			getPlaybackManager().reload();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	@Override
	public void handlePlayRequest(String requestArgs, String taskId) {

		if (playbackController != null) {
			playbackController.handleRequest(requestArgs, taskId);
		}

	}

	@Override
	public void updateSong(KGMusicWrapper kgsong) {

		if (playbackController != null) {
			playbackController.updateSong(kgsong);
		}

	}

	@Override
	public void deleteSong(KGMusicWrapper kgsong) {

		if (playbackController != null) {
			playbackController.deleteSong(kgsong);
		}

	}

	@Override
	public void clearPlayQueue() {

		if (playbackController != null) {
			playbackController.clearQueue();
		}

	}

	@Override
	public void setFeesManager(FeesManager2 feesmgr) {

		if (playbackController != null) {
			playbackController.setFeesManager(feesmgr);
		}

	}

	@Override
	public void setTaskScheduler(TaskScheduler scheduler) {

		if (playbackController != null) {
			playbackController.setTaskScheduler(scheduler);
		}

	}

	@Override
	public void savePlayQueue() throws RemoteException {

		if (playbackController != null) {
			playbackController.saveQueue();
		}

	}

	@Override
	public void restorePlayQueue() {

		if (playbackController != null) {
			playbackController.restoreQueue();
		}

	}

	@Override
	public void setPlayPosition(long positionInMiliSecond) {

		if (playbackController != null) {
			playbackController.setPosition(positionInMiliSecond);
		}

	}

	/**
	 * setKuqunTime, setKuqunUrl and setKuqunReplaceString are static as well and apply even before
	 * any engine instance exists.
	 */
	@Override
	public void setKuqunTime(final int mTime) throws RemoteException {
		KuqunPlayerEngine.setTime(mTime);
	}

	@Override
	public void setKuqunUrl(final String url) throws RemoteException {
		KuqunPlayerEngine.setUrl(url);
	}

	@Override
	public void setKuqunName(String name) throws RemoteException {
		KuqunPlayerEngine.setName(name);
	}

	@Override
	public void setCurrentKuqunId(long groupId) throws RemoteException {
		KuqunPlayerEngine.setGroupId(groupId);
	}

	@Override
	public void setKuqunReplaceString(String replaceString) throws RemoteException {
		KuqunPlayerEngine.setReplaceString(replaceString);
	}

	/**
	 * With a cold engine, the seek is deferred until the load succeeds and runs after this method
	 * returns. It is lost if the load fails.
	 */
	@Override
	public void seekKuqun(final int seekTo) throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.seekTo(seekTo);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}
			});
		} else {
			kuqunPlayer.seekTo(seekTo);
		}
	}

	@Override
	public void playKuqunUrl(final String url) throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {

				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.playUrl(url);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		} else {
			kuqunPlayer.playUrl(url);
		}
	}

	@Override
	public String getKuqunPlayerName() throws RemoteException {

		return KuqunPlayerEngine.getPlayerName();

	}

	@Override
	public String getKuqunPlayerId() throws RemoteException {

		return KuqunPlayerEngine.getPlayerId();

	}

	@Override
	public KGMusic getKuqunCurrentMusic() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getCurrentMusic();
		}
		clearKuqunPlayer();
		return null;
	}

	@Override
	public KGMusicFavWrapper getKuqunCurrentFavMusic() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getCurrentFavMusic();
		}
		clearKuqunPlayer();
		return null;
	}

	@Override
	public KGMusicFavWrapper requestKuqunFavMusic(String requestparams) throws RemoteException {

		if (kuqunPlayer != null) {
			return kuqunPlayer.requestFavMusic(requestparams);
		}
		clearKuqunPlayer();
		return null;
	}

	/**
	 * Returns -1 both when kuqun is not playing and when no engine is loaded. Either check fails
	 * before the engine is asked.
	 */
	@Override
	public int getKuqunPlayingQuality() throws RemoteException {
		if (PlaybackServiceUtil.isKuqunPlaying() && kuqunPlayer != null) {
			return kuqunPlayer.getPlayingQuality();
		}
		return -1;
	}

	@Override
	public boolean isKuqunPlayerPaused() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isPaused();
		}
		return false;
	}

	@Override
	public boolean isKuqunPlayerLoading() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isLoading();
		}
		return false;
	}

	/**
	 * Mute lazy-loads like play, so the requested state is applied once the engine arrives.
	 */
	@Override
	public void setKuqunMute(final boolean mute) {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {

				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.setMute(mute);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		} else {
			kuqunPlayer.setMute(mute);
		}
	}

	/**
	 * Returns null unless kuqun is playing, even if a loaded engine has a playlist.
	 * getKuqunFavPlaylist has no such check.
	 */
	@Override
	public KGMusicWrapper[] getKuqunPlaylist() {
		if (PlaybackServiceUtil.isKuqunPlaying() && kuqunPlayer != null) {
			return kuqunPlayer.getPlaylist();
		}
		return null;
	}

	@Override
	public KGMusicFavWrapper[] getKuqunFavPlaylist() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getFavPlaylist();
		}
		clearKuqunPlayer();
		return null;
	}

	/**
	 * Also returns 0 when no engine is loaded, the same value as a real first index.
	 */
	@Override
	public int getKuqunPlayIndex() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getPlayIndex();
		}
		clearKuqunPlayer();
		return 0;
	}
	
	/**
	 * Unlike getKuqunPlayIndex, a missing engine returns 0 here without calling clearKuqunPlayer.
	 */
	@Override
	public int getKuqunPlaylistSize() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getPlaylistSize();
		}
		return 0;
	}

	@Override
	public void clearKuqunPlaylist() {
		if (kuqunPlayer != null) {
			kuqunPlayer.clearPlaylist();
		}
	}

	/**
	 * The early return keeps clearKuqunPlayer for the case where no engine is loaded.
	 */
	@Override
	public void playNextKuqunSong() {
		if (kuqunPlayer != null) {
			kuqunPlayer.playNext();
			return;
		}
		clearKuqunPlayer();
	}

	@Override
	public void setKuqunStartTime(int timeInSecond) {
		if (kuqunPlayer != null) {
			kuqunPlayer.setStartTime(timeInSecond);
			return;
		}
		clearKuqunPlayer();
	}

	/**
	 * Returns false both for a refused removal and for a missing engine. No load or clear is
	 * attempted.
	 */
	@Override
	public boolean removeKuqunSong(int position) throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.removeSong(position);
		}
		return false;
	}

	@Override
	public boolean addKuqunSongs(KGMusic[] songList, int[] priority, long deviceId)
			throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.addSongs(songList, priority, deviceId);
		}
		return false;
	}

	@Override
	public boolean isKuqunSongPlaying() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isSongPlaying();
		}
		return false;
	}

	@Override
	public boolean isKuqunLyricReady() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isLyricReady();
		}
		return false;
	}

	@Override
	public void playKuqunSegments(Bundle bundle, KGMusic kgMusic, KuqunLyricSegment[] kuqunLyricSegmentArray) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.playSegments(bundle, kgMusic, kuqunLyricSegmentArray);
		}
	}

	@Override
	public void playKuqunMusic(KGMusic kgMusic, int positionOffset) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.playMusic(kgMusic, positionOffset);
		}
	}

	@Override
	public void setKuqunLyricSegments(KuqunLyricSegment[] kuqunLyricSegmentArray) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.setLyricSegments(kuqunLyricSegmentArray);
		}
	}

	@Override
	public void setKuqunSongPositions(int[] positionList) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.setSongPositions(positionList);
		}
	}

	@Override
	public int getKuqunSegmentIndex() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getSegmentIndex();
		}
		return 0;
	}

	@Override
	public int getKuqunSegmentCount() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getSegmentCount();
		}
		return 0;
	}

	@Override
	public void setKuqunFavorite(boolean addFav) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.setFavorite(addFav);
		}
	}

	@Override
	public void playRadio(String mediaId, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.play(mediaId, callback);
		}
	}

	@Override
	public void stopRadio() throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.stop();
		}
	}

	@Override @Deprecated
	public void playRadioMusic(KGMusic musicRadio, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.playMusic(musicRadio, callback);
		}
	}

	@Override
	public void playRadioSong(KGMusicWrapper radio, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.playSong(radio, callback);
		}
	}

	@Override
	public void playRadioFile(KGFile file, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.playFile(file, callback);
		}
	}

	@Override
	public void pauseRadio() {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.pause();
		}
	}

	@Override
	public void setRadioPlaybackSource(int playbackSource) {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.setPlaybackSource(playbackSource);
		}
	}

	@Override
	public void resumeRadio() {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.resume();
		}
	}

	@Override
	public void setRadioMuted(boolean mute) {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.setMuted(mute);
		}
	}

	@Override
	public boolean isCurrentRadio(String radioId) {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isCurrent(radioId);
		}
		return false;
	}

	@Override
	public boolean isCurrentRadioSong(long songId) {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isCurrentSong(songId);
		}
		return false;
	}

	@Override
	public boolean isRadioPaused() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isPaused();
		}
		return false;
	}

	@Override
	public boolean isRadioLoading() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isLoading();
		}
		return false;
	}

	@Override
	public boolean isRadioSuspended() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isSuspended();
		}
		return false;
	}

	/**
	 * Every radio state query answers false when there is no radio player. In that case
	 * isRadioStopped, isRadioPlaying and isRadioPaused are all false at the same time.
	 */
	@Override
	public boolean isRadioStopped() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isStopped();
		}
		return false;
	}

	@Override
	public boolean isKuqunSingerSinging() {
		if(kuqunPlayer != null){
			return kuqunPlayer.isSingerSinging();
		}
		return false;
	}

	/**
	 * Returns null both when there is no radio player and when the player has no name.
	 */
	@Override
	public String getRadioName() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.getName();
		}
		return null;
	}

	@Override
	public KGMusicWrapper getRadioSong() throws RemoteException {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.getCurrentSong();
		}
		return null;
	}

	@Override
	public void addRadioCallback(KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.addCallback(callback);
		}
	}

	@Override
	public void removeRadioCallback(KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.removeCallback(callback);
		}
	}

	@Override
	public void setRadioData(String data, long length) {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.setData(data, length);
		}
	}

    /**
     * Registers the callback, binding the kuqun player through the router first if needed. cb is
     * final because the anonymous router callback captures it.
     */
    @Override
    public void registerKuqunCallback(final KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.registerCallback(cb);
        } else {
            // Not bound yet: fetch the kuqun player through the router, then forward the call
            com.zaltatro.framework.router.ModuleRouter.getInstance().fetchKuqunPlayer(new com.zaltatro.framework.router.RouterCallback() {
                @Override
                public void onSuccess(Object receiver) {
                    // The router is expected to deliver a KuqunPlayer here; the cast throws on any
                    // other object.
                    bindKuqunPlayer((KuqunPlayer) receiver);
                }

                // Storing the player before forwarding means later calls take the direct path
                // instead of fetching again. Each call made while unbound starts its own fetch,
                // and the last fetch to succeed leaves its player in the field.
                public void bindKuqunPlayer(KuqunPlayer obj) {
                    KugouPlaybackService.this.kuqunPlayer = obj;
                    KugouPlaybackService.this.kuqunPlayer.registerCallback(cb);
                }

                // On failure the callback is never registered, so the client has to register again
                // after a later bind.
                @Override
                public void onFailure(Object t) {
                    KugouPlaybackService.clearKuqunPlayer();
                }
            });
        }
    }

    /**
     * Unlike registration, this and most remaining kuqun calls never fetch the player. While it is
     * unbound they call clearKuqunPlayer and, where a value is expected, return the fallback noted
     * on each method.
     */
    @Override
    public void unregisterKuqunCallback(KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.unregisterCallback(cb);
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void setKuqunPlaySource(int playSource) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setPlaySource(playSource);
        } else {
            clearKuqunPlayer();
        }
    }

    /**
     * Returns false while unbound without calling clearKuqunPlayer. isKuqunPaused, by contrast,
     * does make that call.
     */
    @Override
    public boolean isKuqunPlaying() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isKuqunPaused() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isPaused();
        }
        clearKuqunPlayer();
        return false;
    }

    @Override
    public boolean isKuqunBuffering() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isBuffering();
        }
        return false;
    }

    @Override
    public boolean isKuqunRecording() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isRecording();
        }
        return false;
    }

    @Override
    public boolean isKuqunMicOn() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isMicOn();
        }
        return false;
    }

    @Override
    public boolean isKuqunPrepared() {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.isPrepared();
        }
        return false;
    }

    /**
     * Dropped silently when unbound: no fetch and no clearKuqunPlayer call. pauseKuqunRecord
     * behaves the same way.
     */
    @Override
    public void setKuqunRecord(boolean record, int battle_sn) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setRecord(record, battle_sn);
        }
    }

    /**
     * Same bind-then-forward pattern as registerKuqunCallback. channel_id and pitch_version are
     * final so the router callback can capture them.
     */
    @Override
    public void setKuqunPitchConfig(final int channel_id, final int pitch_version) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setPitchConfig(channel_id, pitch_version);
        } else {
            // Not bound yet: fetch the kuqun player through the router, then forward the call
            com.zaltatro.framework.router.ModuleRouter.getInstance().fetchKuqunPlayer(new com.zaltatro.framework.router.RouterCallback() {
                @Override
                public void onSuccess(Object receiver) {
                    bindKuqunPlayer((KuqunPlayer) receiver);
                }

                public void bindKuqunPlayer(KuqunPlayer obj) {
                    KugouPlaybackService.this.kuqunPlayer = obj;
                    // The pitch config is applied only once the fetch succeeds. If it fails the
                    // values are lost, and a later call has to send them again.
                    KugouPlaybackService.this.kuqunPlayer.setPitchConfig(channel_id, pitch_version);
                }

                @Override
                public void onFailure(Object t) {
                    KugouPlaybackService.clearKuqunPlayer();
                }
            });
        }
    }

    @Override
    public void updateKuqunScore(int pitch_scroe, int tone_score) {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.updateScore(pitch_scroe, tone_score);
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void stopKuqunRecord() throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.stopRecord();
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void pauseKuqunRecord() throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.pauseRecord();
        }
    }

    @Override
    public void resumeKuqunRecord() {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.resumeRecord();
        } else {
            clearKuqunPlayer();
        }
    }

    @Override
    public void startKuqunRecord() throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.startRecord();
        } else {
            clearKuqunPlayer();
        }
    }

    /**
     * Same bind-then-forward pattern as registerKuqunCallback. All three arguments are captured by
     * the router callback.
     */
    @Override
    public void setKuqunStreamConfig(final int bitrate, final int showbar, final String support_fanxing) throws RemoteException {
        if (this.kuqunPlayer != null) {
            this.kuqunPlayer.setStreamConfig(bitrate, showbar, support_fanxing);
        } else {
            // Not bound yet: fetch the kuqun player through the router, then forward the call
            com.zaltatro.framework.router.ModuleRouter.getInstance().fetchKuqunPlayer(new com.zaltatro.framework.router.RouterCallback() {
                @Override
                public void onSuccess(Object receiver) {
                    bindKuqunPlayer((KuqunPlayer) receiver);
                }

                public void bindKuqunPlayer(KuqunPlayer obj) {
                    KugouPlaybackService.this.kuqunPlayer = obj;
                    // The stream config reaches the player only after a successful fetch; on
                    // failure it is discarded.
                    KugouPlaybackService.this.kuqunPlayer.setStreamConfig(bitrate, showbar, support_fanxing);
                }

                @Override
                public void onFailure(Object t) {
                    KugouPlaybackService.clearKuqunPlayer();
                }
            });
        }
    }

    /**
     * Returns -2 when no player is bound; otherwise returns whatever the player's startMod
     * returns.
     */
    @Override
    public int startKuqunMod(int modId, long userId, int battleSn, String modName) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.startMod(modId, userId, battleSn, modName);
        }
        clearKuqunPlayer();
        return -2;
    }

    /**
     * Also returns -2 when unbound, the same fallback as startKuqunMod.
     */
    @Override
    public int sendKuqunChannelData(int channel_id, Bundle data_bundle) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.sendChannelData(channel_id, data_bundle);
        }
        clearKuqunPlayer();
        return -2;
    }

    /**
     * Returns null when unbound, so callers must handle a null result.
     */
    @Override
    public String queryKuqunWorkMode(int work_mod, String chs) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.queryWorkMode(work_mod, chs);
        }
        clearKuqunPlayer();
        return null;
    }

    /**
     * The unbound fallback here is -1, not the -2 used by startKuqunMod and sendKuqunChannelData.
     */
    @Override
    public int setKuqunWorkModeData(int work_mod, String data) throws RemoteException {
        if (this.kuqunPlayer != null) {
            return this.kuqunPlayer.setWorkModeData(work_mod, data);
        }
        clearKuqunPlayer();
        return -1;
    }

    /**
     * Requires both a bound player and the playback manager reporting isKuqunPlaying2().
     * Short-circuit evaluation means the manager is not consulted at all when the player is null.
     */
    @Override
    public boolean isKuqunStreamConnected() {
        if (this.kuqunPlayer == null || !getPlaybackManager().isKuqunPlaying2()) {
            return false;
        }
        return this.kuqunPlayer.isStreamConnected();
    }

    /**
     * Returns -1 under the same two conditions that make isKuqunStreamConnected false. Otherwise
     * the value is whatever position the player reports.
     */
    @Override
    public long getKuqunStreamPosition() {
        if (this.kuqunPlayer == null || !getPlaybackManager().isKuqunPlaying2()) {
            return -1;
        }
        return this.kuqunPlayer.getStreamPosition();
    }

    /**
     * Ignored when kuqunPlayer2 is null. In that case cb is never handed to any player for this
     * call. playKuqunFile behaves the same way.
     */
    @Override
    public void playKuqunMusic(KGMusic kgMusic, KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer2 != null) {
            this.kuqunPlayer2.playMusic(kgMusic, cb);
        }
    }

    @Override
    public void playKuqunFile(KGFile kgFile, KuqunPlayerCallback cb) throws RemoteException {
        if (this.kuqunPlayer2 != null) {
            this.kuqunPlayer2.playFile(kgFile, cb);
        }
    }

    /**
     * action 1 stops playback and ignores isPlayOrFirst. 2 passes isPlayOrFirst to setPlaying, and
     * 3 passes it to setFirstPlay. Any other action, or a null kuqunPlayer2, does nothing.
     */
    @Override
    public void controlKuqunMusic(int action, boolean isPlayOrFirst) throws RemoteException {
        if (this.kuqunPlayer2 != null) {
            switch (action) {
                case 1:
                    this.kuqunPlayer2.stopPlay();
                    return;
                case 2:
                    this.kuqunPlayer2.setPlaying(isPlayOrFirst);
                    return;
                case 3:
                    this.kuqunPlayer2.setFirstPlay(isPlayOrFirst);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean isKuqunMusicPlaying() {
        if (this.kuqunPlayer2 != null) {
            return this.kuqunPlayer2.isPlayingMusic();
        }
        return false;
    }

    @Override
    public boolean isPlayerPlaying() {
        return getPlaybackManager().isPlaying();
    }

    /**
     * From here through getEffectState, calls go straight to the playback manager with no
     * try/catch. An exception thrown there therefore reaches the binder caller instead of being
     * reported.
     */
    @Override
    public boolean isPauseFlag() throws RemoteException {
        return getPlaybackManager().isPauseFlag();
    }

    @Override
    public void setPauseFlag(boolean pause) throws RemoteException {
        getPlaybackManager().setPauseFlag(pause);
    }

    @Override
    public boolean isCurrentKuqun(String kuqunId) throws RemoteException {
        return getPlaybackManager().isCurrentKuqun(kuqunId);
    }

    @Override
    public boolean isNeedCheck() throws RemoteException {
        return getPlaybackManager().isNeedCheck();
    }

    @Override
    public void setNeedCheck(boolean needCheck) throws RemoteException {
        getPlaybackManager().setNeedCheck(needCheck);
    }

    @Override
    public void setKuqunSoundMode(String kuqunId, String myUserId, int soundMode) throws RemoteException {
        getPlaybackManager().setKuqunSoundMode(kuqunId, myUserId, soundMode);
    }

    @Override
    public void setGainSwitch(int myUserId, int switchType, int gainPercent) throws RemoteException {
        getPlaybackManager().setGainSwitch(myUserId, switchType, gainPercent);
    }

    @Override
    public void setMuteBitmap(int myUserId, int muteType, byte[] bitmap) throws RemoteException {
        getPlaybackManager().setMuteBitmap(myUserId, muteType, bitmap);
    }

    @Override
    public void setAverageLevels(int myUserId, int competitorUserId, float[] myAve, float[] competitorAve) throws RemoteException {
        getPlaybackManager().setAverageLevels(myUserId, competitorUserId, myAve, competitorAve);
    }

    @Override
    public void clearKuqunData() {
        getPlaybackManager().clearKuqunData();
    }

    @Override
    public boolean isLyricMiniState() throws RemoteException {
        return getPlaybackManager().isLyricMiniState();
    }

    @Override
    public void setLyricMiniState(boolean lyricMiniState) throws RemoteException {
        getPlaybackManager().setLyricMiniState(lyricMiniState);
    }

    @Override
    public void setScreenWidth(int mScreenWidth) throws RemoteException {
        getPlaybackManager().setScreenWidth(mScreenWidth);
    }

    @Override
    public void setScreenHeight(int mScreenHeight) throws RemoteException {
        getPlaybackManager().setScreenHeight(mScreenHeight);
    }

    @Override
    public void setDensity(float density) throws RemoteException {
        getPlaybackManager().setDensity(density);
    }

    @Override
    public void setDensityDpi(float densityDpi) throws RemoteException {
        getPlaybackManager().setDensityDpi(densityDpi);
    }

    @Override
    public void resetVolumeRatio() throws RemoteException {
        getPlaybackManager().resetVolumeRatio();
    }

    @Override
    public float getVolumeRatio() throws RemoteException {
        return getPlaybackManager().getVolumeRatio();
    }

    @Override
    public boolean isEarphoneExist() throws RemoteException {
        return getPlaybackManager().isEarphoneExist();
    }

    @Override
    public void setEarphoneExist(boolean earExist) throws RemoteException {
        getPlaybackManager().setEarphoneExist(earExist);
    }

    @Override
    public int setLoopTimes(int times) throws RemoteException {
        return getPlaybackManager().setLoopTimes(times);
    }

    @Override
    public boolean isEffectEnabled() throws RemoteException {
        return getPlaybackManager().isEffectEnabled();
    }

    @Override
    public void setEffectEnabled(boolean b) throws RemoteException {
        getPlaybackManager().setEffectEnabled(b);
    }

    @Override
    public int loadEffectByKey(String key) throws RemoteException {
        return getPlaybackManager().loadEffectByKey(key);
    }

    @Override
    public boolean isReverbEnabled() throws RemoteException {
        return getPlaybackManager().isReverbEnabled();
    }

    @Override
    public void setReverbEnabled(boolean b) throws RemoteException {
        getPlaybackManager().setReverbEnabled(b);
    }

    @Override
    public int setMinLevel(int min) throws RemoteException {
        return getPlaybackManager().setMinLevel(min);
    }

    @Override
    public int loadResource(int res) throws RemoteException {
        return getPlaybackManager().loadResource(res);
    }

    @Override
    public int loadFile(String fileName) throws RemoteException {
        return getPlaybackManager().loadFile(fileName);
    }

    @Override
    public int getEffectState() throws RemoteException {
        return getPlaybackManager().getEffectState();
    }

    /**
     * From here on, each call is wrapped so that an exception is reported through
     * ExceptionReporter and then swallowed. The caller gets a fallback instead: false for boolean
     * queries, 0 for int queries such as getPlayScene, getOutputMode and getLatency, and nothing
     * for void setters.
     */
    @Override
    public boolean isKaraokeMode() throws RemoteException {
        try {
            return getPlaybackManager().isKaraokeMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setKaraokeMode(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setKaraokeMode(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isMicMonitorOn() throws RemoteException {
        try {
            return getPlaybackManager().isMicMonitorOn();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean isAudioFocused() throws RemoteException {
        try {
            return getPlaybackManager().isAudioFocused();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean isHeadsetMode() throws RemoteException {
        try {
            return getPlaybackManager().isHeadsetMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    /**
     * The sync player is updated before the playback manager. If it throws, the manager keeps its
     * old value because both calls share one try block. setLyricSyncEnabled, setSilentMode and
     * setOutputMode follow the same order.
     */
    @Override
    public void setVocalEnabled(boolean enabled) throws RemoteException {
        try {
            getSyncPlayer().setVocalEnabled(enabled);
            getPlaybackManager().setVocalEnabled(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * -99 is the fallback shared by the volume, echo, reverb and equalizer setters when the
     * manager throws. The caller sees it in place of the manager's own result.
     */
    @Override
    public int setAccompanyVolume(float value) throws RemoteException {
        try {
            return getPlaybackManager().setAccompanyVolume(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setVocalVolume(float value) throws RemoteException {
        try {
            return getPlaybackManager().setVocalVolume(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setMicVolume(float value) throws RemoteException {
        try {
            return getPlaybackManager().setMicVolume(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setEchoLevel(float value) throws RemoteException {
        try {
            return getPlaybackManager().setEchoLevel(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setReverbLevel(float value) throws RemoteException {
        try {
            getPlaybackManager().setReverbLevel(value);
            return 0;
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public int setEqualizerBand(int first, int second, int third, float value) throws RemoteException {
        try {
            return getPlaybackManager().setEqualizerBand(first, second, third, value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -99;
        }
    }

    @Override
    public boolean isPitchCorrection() throws RemoteException {
        try {
            return getPlaybackManager().isPitchCorrection();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setPitchCorrection(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setPitchCorrection(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setBassGain(float value) throws RemoteException {
        try {
            getPlaybackManager().setBassGain(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setTrebleGain(float value) throws RemoteException {
        try {
            getPlaybackManager().setTrebleGain(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setMidGain(float value) throws RemoteException {
        try {
            getPlaybackManager().setMidGain(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setPitchShift(float value) throws RemoteException {
        try {
            getPlaybackManager().setPitchShift(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setTempo(float value) throws RemoteException {
        try {
            getPlaybackManager().setTempo(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setStereoWidth(float value) throws RemoteException {
        try {
            getPlaybackManager().setStereoWidth(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setRoomSize(float value) throws RemoteException {
        try {
            getPlaybackManager().setRoomSize(value);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void resetEffects() throws RemoteException {
        try {
            getPlaybackManager().resetEffects();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isDenoiseEnabled() throws RemoteException {
        try {
            return getPlaybackManager().isDenoiseEnabled();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setDenoiseEnabled(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setDenoiseEnabled(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * -100 is the fallback for loading and unloading effects, distinct from the -99 used by the
     * level setters.
     */
    @Override
    public int loadEffectPackage(String first, String second, String[] others) throws RemoteException {
        try {
            return getPlaybackManager().loadEffectPackage(first, second, others);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -100;
        }
    }

    @Override
    public int loadEffectFiles(String first, String second, String third, String fourth) throws RemoteException {
        try {
            return getPlaybackManager().loadEffectFiles(first, second, third, fourth);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -100;
        }
    }

    @Override
    public int unloadEffect(String name) throws RemoteException {
        try {
            return getPlaybackManager().unloadEffect(name);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return -100;
        }
    }

    @Override
    public boolean isMVPrepared() throws RemoteException {
        try {
            return getPlaybackManager().isMVPrepared();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean isMVPlaying() throws RemoteException {
        try {
            return getPlaybackManager().isMVPlaying();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setLyricSyncEnabled(boolean enabled) throws RemoteException {
        try {
            getSyncPlayer().setLyricSyncEnabled(enabled);
            getPlaybackManager().setLyricSyncEnabled(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setPlayScene(int scene) throws RemoteException {
        try {
            getPlaybackManager().setPlayScene(scene);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public int getPlayScene() throws RemoteException {
        try {
            return getPlaybackManager().getPlayScene();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return 0;
        }
    }

    @Override
    public void setSilentMode(boolean enabled) throws RemoteException {
        try {
            getSyncPlayer().setSilentMode(enabled);
            getPlaybackManager().setSilentMode(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setPlayStateListener(PlayStateListener listener) throws RemoteException {
        try {
            getPlaybackManager().setPlayStateListener(listener);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public int getOutputMode() throws RemoteException {
        try {
            return getPlaybackManager().getOutputMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return 0;
        }
    }

    @Override
    public void setOutputMode(int mode) throws RemoteException {
        try {
            getSyncPlayer().setOutputMode(mode);
            getPlaybackManager().setOutputMode(mode);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isAutoSync() throws RemoteException {
        try {
            return getPlaybackManager().isAutoSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setAutoSync(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setAutoSync(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isLowLatency() throws RemoteException {
        try {
            return getPlaybackManager().isLowLatency();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setLowLatency(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setLowLatency(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public int getLatency() throws RemoteException {
        try {
            return getPlaybackManager().getLatency();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return 0;
        }
    }

    @Override
    public void setLatency(int latency) throws RemoteException {
        try {
            getPlaybackManager().setLatency(latency);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isHostMode() throws RemoteException {
        try {
            return getPlaybackManager().isHostMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void setHostMode(boolean enabled) throws RemoteException {
        try {
            getPlaybackManager().setHostMode(enabled);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isPartyMode() throws RemoteException {
        try {
            return getPlaybackManager().isPartyMode();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    /**
     * Sync-session calls go only to the sync player and use the same report-and-swallow handling.
     * Of these, only isSyncing returns a value, and it gives false if the call throws.
     */
    @Override
    public void startSync() throws RemoteException {
        try {
            getSyncPlayer().startSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setSyncRole(int role) throws RemoteException {
        try {
            getSyncPlayer().setSyncRole(role);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setSyncListener(PartyListener listener) throws RemoteException {
        try {
            getSyncPlayer().setCallback(listener);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void notifySyncStart(long id, String first, String second, long time) throws RemoteException {
        try {
            getSyncPlayer().notifySyncStart(id, first, second, time);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void stopSync() throws RemoteException {
        try {
            getSyncPlayer().stopSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public boolean isSyncing() throws RemoteException {
        try {
            return getSyncPlayer().isSyncing();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return false;
        }
    }

    @Override
    public void pauseSync() throws RemoteException {
        try {
            getSyncPlayer().pauseSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void notifySyncChange(long id, String first, String second, long time) throws RemoteException {
        try {
            getSyncPlayer().notifySyncChange(id, first, second, time);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void resumeSync() throws RemoteException {
        try {
            getSyncPlayer().resumeSync();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void reportSyncProgress(String key, long first, long second) throws RemoteException {
        try {
            getSyncPlayer().reportSyncProgress(key, first, second);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void reportSyncDelay(String key, long first, long second) throws RemoteException {
        try {
            getSyncPlayer().reportSyncDelay(key, first, second);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }



    private long lastRecordTime;


    /**
     * Each sync player call below catches every exception, passes it to ServiceExceptionHandler
     * and returns a fallback value, so the exception does not reach the remote caller.
     */
    @Override
    public void setPartyPosition(long position) throws RemoteException {
        try {
            getSyncPlayer().setPartyPosition(position);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void sendPartyMessage(long id, String str1, String str2) throws RemoteException {
        try {
            getSyncPlayer().sendPartyMessage(id, str1, str2);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void partyPlay() throws RemoteException {
        try {
            if (DebugLog.DEBUG) {
                // Both counters are logged before the reset below, so the log shows the values
                // this call started with.
                DebugLog.info("KugouPlaybackService", "partyPlay ehc:" + PlayerManager.ehc + " partyEhc:" + PlayerManager.partyEhc);
            }
            // The traffic check runs before the party is paused. If it throws, the pause and the
            // reset of partyEhc below are both skipped, and the exception goes to
            // ServiceExceptionHandler.
            getPlaybackManager().checkTrafficProtection();
            getSyncPlayer().pauseParty();
            // partyEhc is reset only after pauseParty returns normally. A failure in either
            // earlier call leaves the old value for the next call to log.
            PlayerManager.partyEhc = 0;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void partyStop() throws RemoteException {
        try {
            getSyncPlayer().stopParty();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void partyRelease() throws RemoteException {
        try {
            getSyncPlayer().releaseParty();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPartyState(int state, long time, int extra) throws RemoteException {
        try {
            // The fourth argument is always true for calls that arrive through this method.
            getSyncPlayer().setPartyState(state, time, extra, true);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPartyVolume(float volume) throws RemoteException {
        try {
            getSyncPlayer().setPartyVolume(volume);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long[] getPartyTimestamps(int start, int count) throws RemoteException {
        try {
            return getSyncPlayer().getPartyTimestamps(start, count);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null means the sync player call threw. Callers must check for it before reading the
        // timestamps.
        return null;
    }

    @Override
    public byte[] encodeTimeTable(int start, int count) throws RemoteException {
        try {
            return getSyncPlayer().encodeTimeTable(start, count);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure, as with the timestamp getters.
        return null;
    }

    @Override
    public int getPartyDelay(long id) throws RemoteException {
        try {
            return getSyncPlayer().getPartyDelay(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // -1 is the failure value for the delay.
        return -1;
    }

    @Override
    public void setPartySpeed(int speed) throws RemoteException {
        try {
            getSyncPlayer().setPartySpeed(speed);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long[] getPartyStamps() throws RemoteException {
        try {
            return getSyncPlayer().getPartyStamps();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure.
        return null;
    }

    @Override
    public String[] getPartyTexts(long id) throws RemoteException {
        try {
            return getSyncPlayer().getPartyTexts(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure; the same holds for getPartyNames below.
        return null;
    }

    @Override
    public String[] getPartyNames(long id) throws RemoteException {
        try {
            return getSyncPlayer().getPartyNames(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public int getPartyCount() throws RemoteException {
        try {
            return getSyncPlayer().getPartyCount();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // On failure the count is 0, the same value as a party with no entries, so the two cases
        // cannot be told apart here.
        return 0;
    }

    @Override
    public void setPartyTrack(int track, long id, String str) throws RemoteException {
        try {
            getSyncPlayer().setPartyTrack(track, id, str);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public long getClientIdHigh32Bit(long clientId) throws RemoteException {
        try {
            // Static codec call that does not use getSyncPlayer().
            return PacketCodec.getClientIdHigh32Bit(clientId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return 0;
    }

    @Override
    public boolean enableEcho(boolean echoSwitcher) throws RemoteException {
        try {
            return getPlaybackManager().enableEcho(echoSwitcher);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // A failed call reports echo as not enabled, the same as a successful call that disabled
        // it.
        return false;
    }

    @Override
    public boolean isEchoEnabled() throws RemoteException {

        try {
            return getPlaybackManager().isEchoEnabled();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void setEchoVolume(float volume) throws RemoteException {
        try {
            getPlaybackManager().setEchoVolume(volume);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /********************************
     * Audio Policy APIs
     ********************************/
    @Override
    public void getPolicy(final long hashId, final long hashId2, final String fileName, final String hashKey, final PolicyCallback callback) throws RemoteException {
        try {
            // The policy service is fetched on each call with the remote data source.
            // getPolicyImmediately and savePolicies do the same.
            AudioPolicyService audioPolicyService = AudioPolicyService.getInstance(PolicyRemoteDataSource.getInstance());
            // On every path shown here the client callback gets a result: the found entity, a
            // DEFAULT entity when no data is available, or a DEFAULT entity when the lookup itself
            // throws.
            audioPolicyService.getPolicy(hashId, hashId2, fileName, hashKey, new PolicyDataSource.GetPolicyCallback() {

                @Override
                public void onDataAvailable(PolicyEntity policyEntity) {
                    // The entity is only turned into a log string when DebugLog.DEBUG is set.
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("KugouPlaybackService", "getPolicy onDataAvailable: entity=" + policyEntity);
                    }
                    try {
                        callback.onResult(policyEntity);
                    } catch (RemoteException e) {
                        // A RemoteException while delivering the result is only printed, not
                        // rethrown. The result is then not delivered and no retry is made.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("KugouPlaybackService", "getPolicy onDataNotAvailable: songName="
                                + fileName);
                    }
                    try {
                        // The fallback entity carries the caller's own hashId, hashId2, fileName
                        // and hashKey, so the client can match the DEFAULT result to its request.
                        PolicyEntity entity = new PolicyEntity(hashId, hashId2, fileName, hashKey, PolicyData.DEFAULT);
                        callback.onResult(entity);
                    } catch (RemoteException e) {
                        // As above, a failed delivery of the fallback is printed and dropped.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // The exception is reported first. Then the same DEFAULT entity as in
            // onDataNotAvailable is sent, so to the client a failed lookup looks like a lookup
            // that found no data.
            ServiceExceptionHandler.handle(e);
            try {
                PolicyEntity entity = new PolicyEntity(hashId, hashId2, fileName, hashKey, PolicyData.DEFAULT);
                callback.onResult(entity);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public PolicyEntity getPolicyImmediately(long hashId, long hashId2, String fileName, String hashKey) throws RemoteException {
        try {
            AudioPolicyService audioPolicyService = AudioPolicyService.getInstance(PolicyRemoteDataSource.getInstance());
            // Unlike getPolicy, this path has no DEFAULT fallback. A failed lookup returns null,
            // and the service's entity is passed on unchanged.
            PolicyEntity entity = audioPolicyService.getPolicyImmediately(hashId, hashId2, fileName, hashKey);
            if (DebugLog.DEBUG) {
                DebugLog.debug("KugouPlaybackService", "getPolicyImmediately: entity=" + entity);
            }
            return entity;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public void savePolicies(PolicyEntity[] policy) throws RemoteException {
        try {
            AudioPolicyService audioPolicyService = AudioPolicyService.getInstance(PolicyRemoteDataSource.getInstance());
            audioPolicyService.savePolicies(policy);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int setEqualizerPreset(int id) throws RemoteException {
        try {
            return getPlaybackManager().setEqualizerPreset(id);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // -100 is the failure value for the int effect calls below, and it is returned only when
        // the manager call throws. getVolumeLevel uses -100.0F the same way.
        return -100;
    }

    @Override
    public String[] getEqBands() throws RemoteException {
        try {
            return getPlaybackManager().getEqBands();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure, so callers must handle a missing band list.
        return null;
    }

    @Override
    public void setEqEnabled(boolean eqSwitcher) throws RemoteException {
        try {
            getPlaybackManager().setEqEnabled(eqSwitcher);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isEqEnabled() throws RemoteException {

        try {
            return getPlaybackManager().isEqEnabled();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // A failure reads as EQ disabled.
        return false;
    }

    @Override
    public int setSurround(boolean enableSurround) throws RemoteException {
        try {
            return getPlaybackManager().setSurround(enableSurround);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setBalanceLevel(float level) throws RemoteException {
        try {
            return getPlaybackManager().setBalanceLevel(level);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setStereoWidth(boolean enabled, float freq, float width) throws RemoteException {
        try {
            return getPlaybackManager().setStereoWidth(enabled, freq, width);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int getSampleRate() throws RemoteException {
        try {
            return getPlaybackManager().getSampleRate();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setOutputGain(float outputGaindB) throws RemoteException {
        try {
            return getPlaybackManager().setOutputGain(outputGaindB);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int setChannelGain(int band, float gaindB) throws RemoteException {
        try {
            return getPlaybackManager().setChannelGain(band, gaindB);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public void applyEqParams(boolean valid, int strength, int preset, String[] names, long[] values, boolean[] flags, String[] params)
            throws RemoteException {
        try {
            getPlaybackManager().applyEqParams(valid, strength, preset, names, values, flags, params);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int getDecoderType() throws RemoteException {
        try {
            return getPlaybackManager().getDecoderType();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public int getEncoderType() throws RemoteException {
        try {
            return getPlaybackManager().getEncoderType();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return -100;
    }

    @Override
    public float getVolumeLevel() throws RemoteException {
        try {
            return getPlaybackManager().getVolumeLevel();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // -100.0F is the float form of the failure value used by the int getters.
        return -100.0F;
    }

    @Override
    public boolean isVisualizerEnabled() throws RemoteException {
        try {
            return getPlaybackManager().isVisualizer();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // A failure reads as visualizer off. isSpatial below behaves the same.
        return false;
    }

    @Override
    public void setVisualizer(boolean enable) throws RemoteException {
        try {
            getPlaybackManager().setVisualizer(enable);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setRange(int low, int high) throws RemoteException {
        try {
            getPlaybackManager().setRange(low, high);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setGainRange(float low, float mid, float high) throws RemoteException {
        try {
            getPlaybackManager().setGainRange(low, mid, high);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setNormalize(boolean enable) throws RemoteException {
        try {
            getPlaybackManager().setNormalize(enable);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPanRange(float low, float high) throws RemoteException {
        try {
            getPlaybackManager().setPanRange(low, high);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public boolean isSpatial() throws RemoteException {
        try {
            return getPlaybackManager().isSpatial();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void setSpatial(boolean enable) throws RemoteException {
        try {
            getPlaybackManager().setSpatial(enable);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setBandEq(float freq, float gain, float width, int filter) throws RemoteException {
        try {
            getPlaybackManager().setBandEq(freq, gain, width, filter);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setLoopMode(int iMode) throws RemoteException {
        try {
            getPlaybackManager().setLoopMode(iMode);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int setAdvancedEq(float preamp, float fLfBandFreqHz, float fHfBandFreqHz, int mode, int iWidth, float harmonicLevel) throws RemoteException {
        try {
            return getPlaybackManager().setAdvancedEq(preamp, fLfBandFreqHz, fHfBandFreqHz, mode, iWidth, harmonicLevel);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // This call fails with -1, not the -100 used by the other effect setters.
        return -1;
    }

    @Override
    public void setBitRate(int bitRate) throws RemoteException {
        try {
            getPlaybackManager().setBitRate(bitRate);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setBandParam(int bandNum, float freq, float gain, float width) throws RemoteException {
        try {
            getPlaybackManager().setBandParam(bandNum, freq, gain, width);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setGroupParam(int preset, int slot, int fx) throws RemoteException {
        try {
            getPlaybackManager().setGroupParam(preset, slot, fx);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setChannelParam(int slot, float effectGain) throws RemoteException {
        try {
            getPlaybackManager().setChannelParam(slot, effectGain);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void setPcmData(byte[] data) throws RemoteException {
        try {
            getPlaybackManager().setPcmData(data);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public int[] analyzeBytes(byte[] data) throws RemoteException {
        try {
            return getPlaybackManager().analyzeBytes(data);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // null on failure; getRawBytes and getSpectrum below do the same.
        return null;
    }

    @Override
    public void applyIndexes(int[] colorIndex) throws RemoteException {
        try {
            getPlaybackManager().applyIndexes(colorIndex);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public byte[] getRawBytes() throws RemoteException {
        try {
            return getPlaybackManager().getRawBytes();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public int[] getSpectrum(int rect) throws RemoteException {
        try {
            return getPlaybackManager().getSpectrum(rect);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public String getEffectInfo() throws RemoteException {
        try {
            return getPlaybackManager().getEffectInfo();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // On failure this returns an empty string, not null, unlike the array getters around it.
        return "";
    }

    @Override
    public void clearEqData() throws RemoteException {
        try {
            getPlaybackManager().clearEqData();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }

    }

    @Override
    public boolean isPlayStateNormal() throws RemoteException {
        try {
            // Only state 0 counts as normal. Any other state, or an exception while reading it,
            // gives false.
            return 0 == PlayStateHelper.getPlayState();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void showDeskLyric() {
        // Unlike the calls above, this is not wrapped in try/catch, so an exception from
        // showDeskLyricView is not passed to ServiceExceptionHandler. hideDeskLyric is the same.
        if (DebugLog.DEBUG) {
            DebugLog.debug("hch-desklyric", "KugouPlaybackService showDeskLyric");
        }
        showDeskLyricView();
    }

    @Override
    public void hideDeskLyric() {
        if (DebugLog.DEBUG) {
            DebugLog.debug("hch-desklyric", "KugouPlaybackService hideDeskLyric");
        }
        hideDeskLyricView();
    }

    /*****************
     * Float Task API
     ******************/

    @Override
    public void onTaskResume(TaskItemEntity taskItemEntity) throws RemoteException {
        // The float task calls forward to TaskFloatManager without try/catch, so their exceptions
        // are not passed to ServiceExceptionHandler. setFloatWindowVisible is the same.
        TaskFloatManager.getInstance().onTaskResume(taskItemEntity);
    }

    @Override
    public void onTaskPause(TaskItemEntity taskItemEntity) throws RemoteException {
        TaskFloatManager.getInstance().onTaskPause(taskItemEntity);
    }

    @Override
    public void onTaskUpdateState(int taskId, int newState) throws RemoteException {
        TaskFloatManager.getInstance().onTaskUpdateState(taskId, newState);
    }

    @Override
    public void onTaskDestroy(int taskId) throws RemoteException {
        TaskFloatManager.getInstance().onTaskDestroy(taskId);
    }

    @Override
    public void onRelease() throws RemoteException {
        TaskFloatManager.getInstance().onRelease();
    }

    @Override
    public void onSongUpdate() throws RemoteException {
        TaskFloatManager.getInstance().onSongUpdate();
    }

    @Override
    public String getPlayingTaskId() throws RemoteException {
        return TaskFloatManager.getInstance().getPlayingTaskId();
    }

    @Override
    public String getActivityClassNameForId(String taskId) throws RemoteException {
        return TaskFloatManager.getInstance().getActivityClassNameForId(taskId);
    }

    @Override
    public void showPlayerTask() throws RemoteException {
        TaskFloatManager.getInstance().showPlayerTask();
    }

    @Override
    public void hidePlayerTask() throws RemoteException {
        TaskFloatManager.getInstance().hidePlayerTask();
    }

    @Override
    public void resetTasks() throws RemoteException {
        TaskFloatManager.getInstance().resetTasks();
    }

    @Override
    public void setFloatWindowVisible(boolean isVisible) throws RemoteException {
        setFloatVisible(isVisible);
    }

    @Override
    public void setPitch(int pcmPitch) throws RemoteException {
        try {
            PitchController.getInstance().setPitch(pcmPitch);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addToQueue(final KGMusicWrapper[] musics, final boolean toStart) throws RemoteException {
        // Queue calls are dropped without notice while playbackController is null.
        if (playbackController != null) {
            playbackController.addToQueue(musics, toStart);
        }
    }

    @Override
    public void insertToQueue(final int pos, final KGMusicWrapper[] wrappers, final boolean play) throws RemoteException {
        if (playbackController != null) {
            playbackController.insertToQueue(pos, wrappers, play);
        }
    }

    @Override
    public void playWrappers(final KGMusicWrapper[] wrappers, final boolean play) throws RemoteException {
        if (playbackController != null) {
            playbackController.playWrappers(wrappers, play);
        }
    }

    /**
     * The list replaces the queue once its fees are checked: the queue is emptied here, and the
     * fee task queues the songs that pass (enqueueAfterFees) and plays from index; a negative
     * index asks getPlayPosition(length). playlistId names the list's source and is not kept.
     */
    @Override
    public void playAll(Context context, KGMusicWrapper[] wrappers, int index, long playlistId, boolean multiselect,
            MusicFeesListener listener) throws RemoteException {
        if (wrappers == null || wrappers.length == 0 || playbackController == null) {
            return;
        }
        playbackController.clearQueue(false);
        MusicFeesLauncher.startPlaylistFees(wrappers, index, true, listener, multiselect, false, 0, null, false);
    }

    @Override
    public void playAll(Context context, KGSong[] songs, int position, int categoryId, long playlistId,
            Initiator initiator, MusicFeesListener listener) throws RemoteException {
        playAll(context, WrapperSlot.fromSongArray(songs, initiator), position, playlistId, false, listener);
    }

    /**
     * One song to play now goes through its fee check, which inserts and plays it when allowed.
     * Other songs go after the playing one (playNow plays the first of them); each is checked for
     * its fee when it loads.
     */
    @Override
    public void insertPlay(Context context, KGMusicWrapper[] wrappers, boolean playNow, boolean enabled2,
            boolean enabled3, MusicFeesListener listener) throws RemoteException {
        if (wrappers == null || wrappers.length == 0) {
            return;
        }
        if (playNow && wrappers.length == 1) {
            MusicFeesLauncher.startSingleFees(wrappers[0], listener);
        } else {
            playWrappers(wrappers, playNow);
        }
    }

    /** Songs whose fee check has answered (a refreshed queue's) go after the playing one and play. */
    @Override
    public void insertPlay(KGMusicWrapper[] wrappers, int value, boolean enabled, boolean enabled2, boolean enabled3)
            throws RemoteException {
        playWrappers(wrappers, true);
    }

    /** Appends the songs that passed their fee check; refresh tells the screens the queue changed. */
    @Override
    public void enqueueAfterFees(KGMusicWrapper[] wrappers, boolean refresh) throws RemoteException {
        addToQueue(wrappers, refresh);
    }

    @Override
    public void insertAfterFees(int pos, KGMusicWrapper[] wrappers, boolean refresh) throws RemoteException {
        insertToQueue(pos, wrappers, refresh);
    }

    /** Puts the songs that passed their fee check after the current one; play plays them now. */
    @Override
    public void insertPlayAfterFees(KGMusicWrapper[] wrappers, boolean play) throws RemoteException {
        playWrappers(wrappers, play);
    }

    @Override
    public String playWrappersAt(final KGMusicWrapper[] wrappers, int indexAfterQueue, boolean play, boolean shuffle) throws RemoteException {
        if (playbackController != null) {
            return playbackController.playWrappersAt(wrappers, indexAfterQueue, play, shuffle);
        }
        // Returns an empty string when there is no controller, while getRequestUuid below returns
        // null in the same case.
        return "";
    }

    @Override
    public String getRequestUuid() throws RemoteException {
        if (playbackController != null) {
            return playbackController.getRequestUuid();
        }
        return null;
    }

    /*---------------------------- UGC begin ---------------------------*/

    @Override
    public void addUgcTask(UgcTask task) throws RemoteException {
        try {
            // UGC calls catch every exception like the player calls. A failed add, pause, resume
            // or delete gives the caller no sign that it failed.
            UgcTaskManager.getInstance().addTask(task);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void resumeUgcTask(long taskId) throws RemoteException {
        try {
            UgcTaskManager.getInstance().resumeTask(taskId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseUgcTask(long taskId) throws RemoteException {
        try {
            UgcTaskManager.getInstance().pauseTask(taskId);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void deleteUgcTasks(long[] taskIds) throws RemoteException {
        try {
            UgcTaskManager.getInstance().deleteTasks(taskIds);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public List<UgcTask> getUgcTasks(int type) throws RemoteException {
        // Stays null if TaskFilter.of or the query throws, so a failure gives null, not an empty
        // list.
        List<UgcTask> list = null;
        try {
            TaskFilter filter = TaskFilter.of(type);
            list = UgcTaskManager.getInstance().queryTasks(filter);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return list;
    }

    @Override
    public void resumeAllUgcTasks() throws RemoteException {
        try {
            UgcTaskManager.getInstance().resumeAll();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void addUgcListener(UgcTaskListener listener) throws RemoteException {
        try {
            // Listener registration failures are swallowed too, so a listener may never be added
            // without the caller knowing.
            UgcTaskManager.getInstance().addListener(listener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void removeUgcListener(UgcTaskListener listener) throws RemoteException {
        try {
            UgcTaskManager.getInstance().removeListener(listener);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    @Override
    public void pauseAllUgcTasks() throws RemoteException {
        try {
            UgcTaskManager.getInstance().pauseAll();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
    }

    /*---------------------------- UGC end ---------------------------*/

    @Override
    public int getRunModeCount() throws RemoteException {
        try {
            return RunModeQueue.getInstance().getCount();
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        // 0 on failure, the same as an empty run mode queue.
        return 0;
    }

    @Override
    public KGMusicWrapper[] getRunModePage(int pageIndex, int perpage) throws RemoteException {
        // null when the page could not be read.
        KGMusicWrapper[] wrappers = null;
        try {
            wrappers = RunModeQueue.getInstance().getPage(pageIndex, perpage);
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return wrappers;
    }

    @Override
    public boolean addRunModeMusic(KGMusicWrapper wrapper) throws RemoteException {
        try {
            // true means only that add returned without throwing.
            RunModeQueue.getInstance().add(wrapper);
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public boolean clearRunModeMusic() throws RemoteException {
        try {
            RunModeQueue.getInstance().clear();
            // true means only that clear returned without throwing.
            return true;
        } catch (Exception e) {
            ServiceExceptionHandler.handle(e);
        }
        return false;
    }

    @Override
    public void setRunnerHasNext(boolean hasNext) throws RemoteException {
        // Runner calls are not wrapped, so any exception from RunnerManager reaches the caller.
        // RunnerManager.getInstance is called with the current context on each call.
        RunnerManager.getInstance(context).setHasNext(hasNext);
    }

    @Override
    public boolean runnerHasNext() throws RemoteException {
        return RunnerManager.getInstance(context).hasNext();
    }

    @Override
    public void setRunLocation(RunMaplocation runMaplocation) throws RemoteException {
        RunnerManager.getInstance(context).setLocation(runMaplocation);
    }

    @Override
    public RunMaplocation getRunLocation() throws RemoteException {
        return RunnerManager.getInstance(context).getLocation();
    }
	final public int msg_ktv_stop_session;

	private volatile boolean isReleasing;

	private static class NotificationActionHandler{

		static void handleNotificationAction(
				final String action, Intent intent) {
			Context context = KGCommonApplication.getContext();
			if (SystemUtils.isScreenOff(context)) {
				return;
			}
			
			int type = -1;
			int miniLyricType = -1;
			switch (action) {
			
				case "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti":
					type = PlaybackServiceUtil.isPlaying() ? 2 : 1;
					break;
				case "com.zaltatro.android.music.musicservicecommand.next.from.noti":
					type = 3;
					break;
				case "com.zaltatro.android.music.musicservicecommand.previous.from.noti":
					type = 4;
					break;
				case "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti":
					type = 5;
					miniLyricType = 2;
					break;
				case "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti":
					type = 5;
					miniLyricType = 3;
					break;
				case "com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti":
					type = 5;
					miniLyricType = 1;
					break;
				case "com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar":
					type = 7;
					break;
				default:
					break;
			}
			
			DebugLog.debug("dev01", "sendNotificationBtnBi-isScreenOff: " + SystemUtils.isScreenOff(context));
			if (type > 0) {
				boolean isMediaNoti = intent.getBooleanExtra("key_is_media_notification", false);
				//step1:状态栏左中右、锁屏界面 1、状态栏媒体控制条 2
				final int centerMediaSrouce = 2;
				final int leftRightAndLockSrouce = 1;
				int srcid = !isMediaNoti ? leftRightAndLockSrouce : centerMediaSrouce;
				StatisticsEvent traceFloatEvent = new EasyTraceTask(context, EasyTraceEvent.NOTIFICATION_BUTTON_CLICK).setIvar1(String.valueOf(type)).setIvarr2(String.valueOf(srcid));
				if (type == 5) {//mini notif
					//mini notify view click type:1：解锁； 2：打开mini lylic; 3：关闭mini lyric
					//需要分别记录点击哪个事件
					traceFloatEvent.setIvar3(String.valueOf(miniLyricType));
				}
				BackgroundServiceUtil.trace(traceFloatEvent);
			}
		}

		static void resetGuessYouLike() {
			MyMusicHelper.resetGuessYouLike();
		}
	}
	
	//监听屏幕开/关
	private class ScreenStateListener implements LockScreenReceiver.ScreenStateListener {
		private final Handler deskLyricHandler = new SafeHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (deskLyric != null) {
					deskLyric.setHiddenFlag(false);
				}
				showDeskLyricView();
				LyricRefreshHandle.getInstance().startRefresh();
				showDeskLyric();
			}
		};

		@Override
		public void onScreenOff() {
			if (DebugLog.DEBUG) {
				DebugLog.debug("dev02-desklyric", "whenScreenOffToDo hideDeskMiniLyric()");
			}
			if (deskLyric != null) {
				deskLyric.setHiddenFlag(true);
			}
			hideDeskLyricView();
			LyricRefreshHandle.getInstance().stopRefresh();
			hideDeskLyric();
		}

		@Override
		public void onScreenOn() {
			if (null != deskLyricHandler) {
				if (DebugLog.DEBUG) {
					DebugLog.debug("dev02-desklyric", "whenScreenOnToDo showDeskMiniLyric()");
				}
				deskLyricHandler.removeCallbacksAndMessages(null);
				Message delayMsg = deskLyricHandler.obtainMessage();
				deskLyricHandler.sendMessageDelayed(delayMsg, 200);

			}
			BroadcastHelper.sendBroadcast(new Intent("appwidgetupdate4"));
		}

		@Override
		public void onUserPresent() {
			if (DebugLog.DEBUG) {
				DebugLog.debug("dev02-desklyric", "whenUserPresentToDo showDeskMiniLyric()");
			}
			if (null != deskLyricHandler) {
				deskLyricHandler.removeCallbacksAndMessages(null);
				Message delayMsg = deskLyricHandler.obtainMessage();
				deskLyricHandler.sendMessageDelayed(delayMsg, 100);
			}
		}
	}
	
	
	private class SdCardReceiver extends BroadcastReceiver {
		private boolean sdCardMissing = false;

		public void registerSdCardReceiver() {
			IntentFilter iF = new IntentFilter();
			iF.addAction(Intent.ACTION_MEDIA_EJECT);
			iF.addAction(Intent.ACTION_MEDIA_MOUNTED);
			iF.addDataScheme("file");
			BroadcastHelper.registerReceiver(this, iF);
		}

		public void unregisterSdCardReceiver() {
			BroadcastHelper.unregisterReceiver(this);
		}

		private void onMediaEjected(String path) {
			getPlaybackManager().removeUnavailableSongs(33);
			sendPlaybackBroadcast("com.zaltatro.android.music.queuechanged");
			sendPlaybackBroadcast("com.zaltatro.android.music.metachanged");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DebugLog.DEBUG) {
				DebugLog.warn("exit", action);
			}
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				getPlaybackManager().onMediaEject(true);
				onMediaEjected(intent.getData().getPath());
				if (!DisplayUtils.isSdCardAvailable()) {
					String msg = KugouPlaybackService.this.context.getString(R.string.no_sdcard);
					KGCommonApplication.showLongMsg(msg);
					sdCardMissing = true;
				}
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if (sdCardMissing) {
					getPlaybackManager().reloadQueue();
					getPlaybackManager().reloadPlayState();
					sendPlaybackBroadcast("com.zaltatro.android.music.listchanged");
					ImageFolderHelper
							.refresh(KugouPlaybackService.this.context);
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							AudioInfoScanner.scan();
						}
					});
					sdCardMissing = false;
				}
			}
		}
	}
	
	private class PlaybackHandler extends SafeHandler {

		public PlaybackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (player != null) {
					player.registerHeadsetReceiver();
				}
				break;
				
			case 3:
				if (SwitchUtil.isRunModeOn() && isKuqunPlayerInited
						&& !PlaybackServiceUtil.isPlaying()) {
					RunSessionHelper.stopSession(context);
				}
				break;
				
			case 2:
				if (!SwitchUtil.isRunModeOn() && !SwitchUtil.isBpmModeOn()
						|| (SwitchUtil.isBpmModeOn() && AudioEffectPreferences.getInstance().getRunBpmSetting() != 1)) {
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				int bpm = (Integer) map.get("bpm");
				boolean isAuto = (Boolean) map.get("isAuto");
				Initiator initiator = (Initiator) map.get("initiator");
				isKuqunPlayerInited = false;

				if (!PlayerHelper.playByBpm(context, initiator, bpm, isAuto)) {
					PlayerHelper.playDefault(context);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private class CommandReceiver extends BroadcastReceiver {
		@SuppressWarnings("unused")
		public void registerCommandReceiver() {
			IntentFilter iF = new IntentFilter();
			iF.addAction("com.zaltatro.android.music.musicservicecommand");
			iF.addAction("com.zaltatro.android.music.musicservicecommand.pause");
			iF.addAction("music_alarm_stop_action");
			iF.addAction("com.zaltatro.android.music.musicservicecommand.next");
			iF.addAction("com.zaltatro.android.music.musicservicecommand.previous");
			iF.addAction("com.zaltatro.android.music.musicservicecommand.switch_playmode");
			iF.addAction("com.zaltatro.android.music.playstatechanged");
			iF.addAction("com.zaltatro.android.music.playbackend");

			iF.addAction("com.zaltatro.android.dlnafunctionchange");

			iF.addAction("com.zaltatro.android.action.ACTION_FILEMGR_FILE_MOVE");
			iF.addAction("com.zaltatro.android.action.filemgr_service_created");

			iF.addAction("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
			iF.addAction("com.zaltatro.android.user_login_success");
			iF.addAction("com.zaltatro.android.user_logout");
			iF.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			iF.addAction("com.zaltatro.android.action.lockscreenkey");

			// Widgets and the notification send commands to the system, the app's own classes
			// (and the service's playback broadcasts) send them locally: both reach this receiver.
			BroadcastHelper.registerSysReceiver(this, iF);
			BroadcastHelper.registerReceiver(this, iF);
		}

		@SuppressWarnings("unused")
		public void unregisterCommandReceiver() {
			BroadcastHelper.unregisterSysReceiver(this);
			BroadcastHelper.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			if ("next".equals(command)
					|| "com.zaltatro.android.music.musicservicecommand.next".equals(action)) {
				getPlaybackManager().resetStatus(129);
			} else if ("previous".equals(command)
					|| "com.zaltatro.android.music.musicservicecommand.previous".equals(action)) {
				getPlaybackManager().playPreviousSong(128);
			} else if ("pause".equals(command)
					|| "com.zaltatro.android.music.musicservicecommand.pause".equals(action)
					|| "music_alarm_stop_action".equals(action)) {
				getPlaybackManager().pauseWithReason(69);
				KGFmPlaybackServiceUtil.stopKGFm();
			} else if ("stop".equals(command)) {
				getPlaybackManager().pauseWithReason(70);
				getPlaybackManager().seekTo(0);
			} else if ("com.zaltatro.android.music.musicservicecommand.switch_playmode"
					.equals(action)
					|| "switchplaymode"
							.equals(command)) {
				int mode = -1;
				if (intent.getExtras() != null) {
					mode = intent.getExtras().getInt(
							"PlayMode", -1);
				}

				getPlaybackManager().applyPlayMode(mode, true);
			} else if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
				getPlaybackManager().onDlnaFunctionChanged();
			} else if ("com.zaltatro.android.action.ACTION_FILEMGR_FILE_MOVE"
					.equals(action)) {
				long oldId = intent.getLongExtra("FILEMGR_FILEID", 0);
				String newPath = intent.getStringExtra("FILEMGR_FILEPATH");

				KGMusicWrapper currSong = getPlaybackManager()
						.getCurrentItem();
				if (currSong == null) {
					return;
				}

				KGFile file = currSong.getKGFile();
				if (file == null || file.getFileId() != oldId)
					return;

				file.setFilePath(newPath);

				getPlaybackManager().updateCurrentFile(file);
			} else if ("com.zaltatro.android.action.filemgr_service_created"
					.equals(action)) {
				NetPlayManager.getInstance(KugouPlaybackService.this.context).registerListeners();
			} else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar"
					.equals(action)) {
				if (DebugLog.DEBUG) {
					DebugLog.warn("KugouPlaybackService", "NotificationIntentFactory.EXIT_KUGOU_BY_STATUSBAR");
				}
				// 从通知栏点击退出按钮退出应用
				KGCommonApplication.exit();
			} else if ("com.zaltatro.android.user_login_success".equals(action)
					|| "com.zaltatro.android.user_logout".equals(action)) {
				if (DebugLog.DEBUG) {
					DebugLog.info("dev03", "Login or logout");
				}
				if (MyMusicHelper.isPersonalFmPlaying()
						&& UserPrefs.getValidUserId() != PlayModeSetting
						.getInstance()
						.getGuessYouLikeUserId()) {
					if (DebugLog.DEBUG) {
						DebugLog.info("dev03", "stop play guessYouLikeChannel");
					}
					MyMusicHelper.reset();
					getPlaybackManager().clearQueue();
				}
			} else if (Build.VERSION.SDK_INT >= 11
					&& BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				int state = IntentExtras.getIntExtra(intent,
						BluetoothA2dp.EXTRA_STATE, 0);
				if (DebugLog.DEBUG) {
					DebugLog.info("BluetoothA2dp", action + " , state = "
							+ state);
				}
				if (state == android.bluetooth.BluetoothProfile.STATE_CONNECTED
						|| state == android.bluetooth.BluetoothProfile.STATE_CONNECTING) {
					PlayerRouteManager.getInstance().onBluetoothConnected();
				} else if (state == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED
						|| state == android.bluetooth.BluetoothProfile.STATE_DISCONNECTING) {
					PlayerRouteManager.getInstance().onBluetoothDisconnected();
				}
			}else if("com.zaltatro.android.action.lockscreenkey".equals(action)) {
				if (DebugLog.DEBUG) {
			    	DebugLog.debug("LockScreen", "ACTION_LOCK_SCREEN_KEY");
			    }
				//锁屏界面按键
				if (AudioEffectPreferences.getInstance().isLockScreenKeyEnabled() && LockScreenSwitch.isEnabled()
						&& !((AudioManager) KGCommonApplication.getContext()
						.getSystemService(Context.AUDIO_SERVICE)).isBluetoothA2dpOn()) {
					PlayerRouteManager.getInstance().onLockScreenKey();
				}
			}
		}
	}

	@Override
	public RunMaplocation getLastLocation() throws RemoteException {
		return RunLocationManager.getInstance(context).getLastLocation();
	}

	@Override
	public RunMaplocation getCurrentLocation() throws RemoteException {
		return RunLocationManager.getInstance(context).getCurrentLocation();
	}

	@Override
	public List<RunMaplocation> getLocationHistory() throws RemoteException {
		return RunLocationManager.getInstance(context)
				.getLocationHistory();
	}

	@Override
	public float getAverageSpeed() throws RemoteException {
		return RunLocationManager.getInstance(context)
				.getAverageSpeed();
	}

	@Override
	public float[] getSensorValues() throws RemoteException {
		return RunLocationManager.getInstance(context).getSensorValues();
	}

	@Override
	public void resetRunRecord() throws RemoteException {
		RunLocationManager.getInstance(context).reset();
	}

	@Override
	public void setRunEnabled(boolean enabled) throws RemoteException {
		RunLocationManager.getInstance(context).setEnabled(
				enabled);
	}

	@Override
	public void startRunRecord() throws RemoteException {
		RunLocationManager.getInstance(context)
				.start();
	}

	@Override
	public void stopRunRecord() throws RemoteException {
		RunLocationManager.getInstance(context).stop();
	}

	@Override
	public void addRunLocationListener(RunLocationListener listener)
			throws RemoteException {
		RunLocationManager.getInstance(context)
				.addListener(listener);
	}

	@Override
	public void removeRunLocationListener(RunLocationListener listener)
			throws RemoteException {
		RunLocationManager.getInstance(context).removeListener(
				listener);
	}

	@Override
	public KGMusicWrapper[] getRunModeQueue() throws RemoteException {
		return RunModeQueueManager.getInstance()
				.getQueue();
	}

	@Override
	public void addToMyMusic(int who, KGMusic aduioItem) throws RemoteException {
		MyMusicHelper.addMusic(who, aduioItem);
	}

	@Override
	public void updateMyMusic(int who, int type, String value)
			throws RemoteException {
		MyMusicHelper.updateMusic(who, type, value);
	}

	@Override
	public void addToFavorites(KGMusicWrapper[] wrapper) throws RemoteException {
		FavoriteManager.getInstance()
				.getUploader()
				.add(wrapper);
	}

	@Override
	public void addFavorite(KGMusicWrapper mMusicWrapper)
			throws RemoteException {
		FavoriteManager.getInstance()
				.getUploader()
				.add(mMusicWrapper);
	}

	@Override
	public long addFavoriteByHash(String hash, boolean cache)
			throws RemoteException {
		return FavoriteManager.getInstance()
				.addByHash(hash, cache);
	}

	@Override
	public void seekPosition(int pos) throws RemoteException {
		playbackController.setPosition(pos);
	}

	@Override
	public void setUseCache(boolean value) throws RemoteException {
        getPlaybackManager().setUseCache(value);
	}

	@Override
	public MusicInfoHolder getMusicInfoHolder()
			throws RemoteException {
		MusicInfoHolder musicInfoHolder = null;
		try {
			musicInfoHolder = MusicInfoHolderProvider.get();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return musicInfoHolder;
	}

	@Override
	public void resetSession() throws RemoteException {

	}


	@Override
	public void pauseSession() throws RemoteException {

	}

	
	@Override
	public boolean canSaveFavorite(KGMusicWrapper wrapper)
			throws RemoteException {
		return false;
	}

	
	@Override
	public void onSessionClosed() throws RemoteException {

	}

	
	@Override
	public long getDurationLimit() throws RemoteException {
		return -1;
	}

	
	@Override
	public long getRemainingTime() throws RemoteException {
		return -1;
	}

	
	@Override
	public void setCacheMode(boolean cache) throws RemoteException {

	}

	
	@Override
	public boolean isSupportedDevice(String path) throws RemoteException {
		return false;
	}
	
	
	
	
	@Override
	public void saveQueueState() throws RemoteException {
		QueueKeeper.getInstance().saveFromPlayback(playbackController);
	}

	@Override
	public void restoreQueueState() throws RemoteException {
		QueueKeeper.getInstance().restoreToPlayback(playbackController);
	}

	@Override
	public KGMusicWrapper[] getSavedQueue() throws RemoteException {
		return QueueKeeper.getInstance().getQueue();
	}

	@Override
	public void clearSavedQueue() throws RemoteException {
		QueueKeeper.getInstance().clearQueue();
	}
	
	
	
	@Override
	public void setSpectrumEnabled(boolean enable) throws RemoteException {
		playbackController.setSpectrumEnabled(enable);
	}
	
	
	@Override
	public boolean shouldCacheTrack(KGMusicWrapper curAudio) throws RemoteException {
		return playbackController.shouldCacheTrack(curAudio);
	}
	
	@Override
	public void refreshCurrentSong() throws RemoteException {
		KGMusicWrapper currentAudio = getCurrentMusic();
		PlayerManager playbackController = getPlaybackManager();
		PlaybackListener playbackListener = this.playbackListener;
		if (playbackListener != null
				&& playbackListener.needReload(playbackController.getPlayerState())) {
			this.playbackListener.reload(playbackController,
					currentAudio, false);
		}
	}
	
	
	
	@Override
	public String getCurrentSongName() throws RemoteException {
		String name = "";
		PlayerManager playbackController = this.getPlaybackManager();
		if (playbackController != null) {
			KGMusicWrapper currentAudio = playbackController.getCurrentItem();
			if (currentAudio != null) {
				name = currentAudio.getSongName();
			}
		}
		return name;
	}


	@Override
	public void setMiniLyricVisible(boolean isFromRemote) throws RemoteException {
		if (deskLyric != null)
			deskLyric.setHiddenFlag(isFromRemote);
	}

	@Override
	public void showDeskLyricIpc() throws RemoteException {
		showDeskLyric();
	}

	@Override
	public void hideDeskLyricIpc() throws RemoteException {
		hideDeskLyric();
	}

	@Override
	public void updateMiniPlayerStatus(String artist, String name) throws RemoteException {
		TaskFloatManager.getInstance().onMiniPlayerStatusUpdate(artist, name);
	}

	//从播放队列中移除匹配的歌曲，匹配到当前播放的歌曲时切到下一首
	@Override
	public void removeMatchingSongs(String path, int artistId) throws RemoteException {
		KGMusicWrapper[] trackArray = PlaybackServiceUtil.getQueueWrapper();
		List<KGMusicWrapper> trackList = new ArrayList<KGMusicWrapper>();
		for (int i = 0; i < trackArray.length; i++) {
			trackList.add(trackArray[i]);
		}
		boolean queueNeedsUpdating = false;
		boolean currentMatched = false;

		int currentPos = PlaybackServiceUtil.getPlayPos();
		for (int i = trackList.size() - 1; i >= 0; i--) {
			KGMusicWrapper info = trackList.get(i);
			// 仅处理来源类型为 22 的歌曲
			if (info == null
					|| (info.getSourceType() != 22 && info.getSourceType() != 22)) {
				continue;
			}

			boolean matched = false;
			if (!TextUtils.isEmpty(path) && path.equals(info.getSongName())) {
				matched = true;
			} else if (artistId > 0) {
				KGMusic kgMusic = info.getKGMusic();
				if (kgMusic != null) {
					SingerInfo[] singerInfoArray = kgMusic.getSingers();
					if (singerInfoArray != null) {
						for (int n = 0; n < singerInfoArray.length; n++) {
							SingerInfo singerInfo = singerInfoArray[n];
							if (singerInfo != null
									&& singerInfo.getSingerId() == artistId) {
								matched = true;
							}
						}
					}
				}
			}

			if (matched) {
				if (currentPos == i) {
					currentMatched = true;
					queueNeedsUpdating = true;
				} else {
					trackList.remove(i);
					if (i < currentPos) {
						currentPos--;
					}
					queueNeedsUpdating = true;
				}
			}
		}
		if (queueNeedsUpdating) {
			trackArray = trackList
					.toArray(new KGMusicWrapper[trackList.size()]);
			PlaybackServiceUtil.setQueue(trackArray, false);
			PlaybackServiceUtil.setCurrentIndex(currentPos);
			BroadcastHelper.sendBroadcast(
					new Intent("com.zaltatro.android.music.queuechanged"),
					false);
			if (currentMatched) {
				PlaybackServiceUtil.next(151);
			}
		}
	}

	@Override
	public byte[] applyParam(byte[] key, byte[] value) throws RemoteException {
		byte[] objectValue = null;
		try {
			objectValue = getPlaybackManager().setParam(key, value);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
		return objectValue;
	}

	/** Whether the queue's player is in kuqun mode, its play mode saved aside. */
	@Override
	public boolean isKuqunMode() throws RemoteException {
		return getPlaybackManager().isKuqunPlaying();
	}

	/** Enters or leaves kuqun mode: the play mode is saved or restored with it. */
	@Override
	public void setIsKuqunMode(boolean enabled) throws RemoteException {
		try {
			getPlaybackManager().setKuqunPlaying(enabled);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/** Releases the kuqun player, as leaving kuqun mode does. */
	@Override
	public void releaseKuqun() throws RemoteException {
		clearKuqunPlayer();
	}

	/** Stops playback while a radio's songs load, and tells the screens so. */
	@Override
	public void turnOnLoadingMode() throws RemoteException {
		try {
			getPlaybackManager().startRadioMode();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/** Ends the loading of a radio's songs, and tells the screens so. */
	@Override
	public void cancelLoadingMode() throws RemoteException {
		try {
			getPlaybackManager().stopRadioMode();
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	/** The group id of the kuqun that plays, or 0 when none does. */
	@Override
	public long getKuqunId() throws RemoteException {
		String id = KuqunPlayerEngine.getPlayerId();
		return id == null ? 0 : Long.parseLong(id);
	}

	/** After an audio ad is skipped: the queue plays again when autoResume asks for it. */
	private void resumePlayback(int autoResume) {
		if (autoResume != 0) {
			getPlaybackManager().play();
		}
	}

	/** The DJ effect's style, as the effect settings keep it. */
	@Override
	public int getDjStyle() throws RemoteException {
		return AudioEffectPreferences.getInstance().getViperDjStyle();
	}

	@Override
	public void setDjStyle(int style) throws RemoteException {
		AudioEffectPreferences.getInstance().setViperDjStyle(style);
	}

	/** Whether a bluetooth flash light changes colour with the DJ effect (setFlashColorful). */
	@Override
	public boolean isColorChangeEnabled() throws RemoteException {
		return AudioEffectPreferences.getInstance().isViperDjBluetoothColorful();
	}

	/** The flash light's style under the DJ effect, as the effect settings keep it. */
	@Override
	public int getFlashStyle() throws RemoteException {
		return AudioEffectPreferences.getInstance().getViperDjFlashStyle();
	}

	@Override
	public void setFlashStyle(int style) throws RemoteException {
		AudioEffectPreferences.getInstance().setViperDjFlashStyle(style);
	}

	/** Whether a bluetooth flash light changes colour with the DJ effect. */
	@Override
	public void setFlashColorful(boolean colorful) throws RemoteException {
		AudioEffectPreferences.getInstance().setViperDjBluetoothColorful(colorful);
	}

	/** Whether a kuqun member's live show plays here. */
	@Override
	public boolean getKuqunMemberLiveStatus() throws RemoteException {
		return com.zaltatro.android.kuqun.kuqunMembers.live.MemberLiveState.isMemberLivePlaying();
	}

	/** Whether a kuqun live runs here: the DJ's recorded live, or a member's live show. */
	@Override
	public boolean getKuqunLiveStatus() throws RemoteException {
		return isKuqunRecording() || getKuqunMemberLiveStatus();
	}

	/** Whether the queue's player is in kuqun mode with a kuqun live running. */
	@Override
	public boolean isKuqunPlayingLiveShow() throws RemoteException {
		return getPlaybackManager().isLive();
	}

	/** Whether the song that plays is a long audio (an audio book's program). */
	@Override
	public boolean isCurrentLongAudio() throws RemoteException {
		return PurchaseUtils.isLongAudio(getCurrentMusic());
	}

	/** Whether the user, as a member of the kuqun, is its DJ: the live that is recorded here. */
	@Override
	public boolean isMemberDj() throws RemoteException {
		return KuqunMemberHelper.isMember() && isKuqunRecording();
	}

	/**
	 * Fills the queue with the local songs, read anew from the database (an empty queue is filled
	 * this way); with play set they start playing, else they only stand in the queue.
	 */
	/** After a seek the lyric forgets its row and finds it again from the new position. */
	@Override
	public void resetLyricRowIndex() throws RemoteException {
		LyricManager.getInstance().reset();
	}

	@Override
	public String getKuqunUrl() throws RemoteException {
		return KuqunPlayerEngine.getUrl();
	}

	/** The speed effect that setSpeedIndex chose. */
	@Override
	public int getSpeedEffectMode() throws RemoteException {
		return getPlaybackManager().getSpeedIndex();
	}

	/** Shake to switch songs: a shake of the device (the accelerometer) plays the next song. */
	private final android.hardware.SensorEventListener shakeListener = new android.hardware.SensorEventListener() {
		/** Acceleration beyond gravity, in m/s2, that counts as a shake. */
		private static final float SHAKE_THRESHOLD = 15f;
		/** One switch per shake: later readings within this time (ms) are ignored. */
		private static final long SHAKE_INTERVAL = 1500L;
		private long lastShake;

		@Override
		public void onSensorChanged(android.hardware.SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			double force = Math.sqrt(x * x + y * y + z * z) - android.hardware.SensorManager.GRAVITY_EARTH;
			long now = SystemClock.elapsedRealtime();
			if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
				lastShake = now;
				getPlaybackManager().next();
			}
		}

		@Override
		public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void registerSensorEvent() throws RemoteException {
		android.hardware.SensorManager manager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		android.hardware.Sensor sensor = manager == null ? null : manager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			manager.registerListener(shakeListener, sensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void unRegisterSensorEvent() throws RemoteException {
		android.hardware.SensorManager manager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (manager != null) {
			manager.unregisterListener(shakeListener);
		}
	}

	// ---- a kuqun's live, as an incoming call or a new queue interrupts it ----

	/** A member's live stream was muted by pauseLivePlayForKuqun; resumeLivePlayForKuqun unmutes it. */
	private volatile boolean kuqunLivePaused;

	/** The DJ's live stops recording (reason tells why, 4: a phone call). */
	@Override
	public void stopLiveRecordForKuqun(boolean restart, int reason) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.stopRecord();
		}
	}

	/** A live stream can't wait: the member's live goes on, muted, until it is resumed. */
	@Override
	public void pauseLivePlayForKuqun() throws RemoteException {
		if (kuqunPlayer != null && getKuqunMemberLiveStatus()) {
			kuqunPlayer.setMute(true);
			kuqunLivePaused = true;
		}
	}

	@Override
	public void resumeLivePlayForKuqun() throws RemoteException {
		if (kuqunLivePaused) {
			kuqunLivePaused = false;
			if (kuqunPlayer != null) {
				kuqunPlayer.setMute(false);
			}
		}
	}

	/** Ends the kuqun's live here: the recording, the live stream and the member's live state. */
	@Override
	public void releaseKuqunLive() throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.stopRecord();
			kuqunPlayer.stop();
		}
		kuqunLivePaused = false;
		com.zaltatro.android.kuqun.kuqunMembers.live.MemberLiveState.setMemberLivePlaying(false);
	}

	// ---- a kuqun's voice clip, played beside the queue ----

	/** resultCode of onVoicePlayEnd: the clip ended or was stopped, or its stream failed. */
	private static final int VOICE_END = 0;
	private static final int VOICE_FAILED = 4;

	private final List<KuqunPlayerCallback> voiceCallbacks = new java.util.concurrent.CopyOnWriteArrayList<KuqunPlayerCallback>();
	private android.media.MediaPlayer voicePlayer;
	private KuqunPlayerCallback voiceCallback;
	private String curVoiceUrl;

	/** Plays the clip at url, stopping the one that plays; callback and the registered ones hear it. */
	@Override
	public synchronized void startPlayVoice(final String url, KuqunPlayerCallback callback) throws RemoteException {
		stopPlayVoice();
		final android.media.MediaPlayer player = new android.media.MediaPlayer();
		voicePlayer = player;
		voiceCallback = callback;
		curVoiceUrl = url;
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				mp.start();
				notifyVoiceStart(url);
			}
		});
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				endVoice(player, VOICE_END);
			}
		});
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				endVoice(player, VOICE_FAILED);
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			endVoice(player, VOICE_FAILED);
		}
	}

	@Override
	public synchronized void stopPlayVoice() throws RemoteException {
		if (voicePlayer != null) {
			endVoice(voicePlayer, VOICE_END);
		}
	}

	@Override
	public synchronized boolean isVoicePlaying() throws RemoteException {
		try {
			return voicePlayer != null && voicePlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public synchronized String getCurVoiceUrl() throws RemoteException {
		return curVoiceUrl;
	}

	@Override
	public void registerVoicePlayCallback(KuqunPlayerCallback callback) throws RemoteException {
		if (callback != null && !voiceCallbacks.contains(callback)) {
			voiceCallbacks.add(callback);
		}
	}

	@Override
	public void unregisterVoicePlayCallback(KuqunPlayerCallback callback) throws RemoteException {
		voiceCallbacks.remove(callback);
	}

	private void notifyVoiceStart(String url) {
		for (KuqunPlayerCallback callback : voiceListeners()) {
			try {
				callback.onVoicePlayStart(url, true);
			} catch (RemoteException e) {
				voiceCallbacks.remove(callback);
			}
		}
	}

	/** Releases the clip's player (if it is still the current one) and tells its end. */
	private synchronized void endVoice(android.media.MediaPlayer player, int resultCode) {
		if (player != voicePlayer) {
			return;
		}
		int duration = 0;
		try {
			duration = player.getDuration();
		} catch (IllegalStateException e) {
			// not prepared: no duration
		}
		String url = curVoiceUrl;
		List<KuqunPlayerCallback> targets = voiceListeners();
		player.release();
		voicePlayer = null;
		voiceCallback = null;
		curVoiceUrl = null;
		for (KuqunPlayerCallback callback : targets) {
			try {
				callback.onVoicePlayEnd(url, resultCode, false, duration);
			} catch (RemoteException e) {
				voiceCallbacks.remove(callback);
			}
		}
	}

	private List<KuqunPlayerCallback> voiceListeners() {
		List<KuqunPlayerCallback> targets = new java.util.ArrayList<KuqunPlayerCallback>(voiceCallbacks);
		KuqunPlayerCallback callback = voiceCallback;
		if (callback != null && !targets.contains(callback)) {
			targets.add(callback);
		}
		return targets;
	}

	@Override
	public void reloadQueueAfterScan(boolean play) throws RemoteException {
		try {
			List<com.zaltatro.android.common.entity.LocalMusic> songs =
					com.zaltatro.android.mymusic.localmusic.LocalMusicHelper.getLocalMusics(false);
			if (songs == null || songs.isEmpty()) {
				return;
			}
			KGMusicWrapper[] wrappers = new KGMusicWrapper[songs.size()];
			for (int i = 0; i < wrappers.length; i++) {
				wrappers[i] = new KGMusicWrapper(songs.get(i), "");
			}
			getPlaybackManager().playWrappersFrom(wrappers, 0, play, play);
		} catch (Exception e) {
			ServiceExceptionHandler.handle(e);
		}
	}

	// ---- The calls that PlaybackServiceUtil hands on and that no first-commit piece held. What the
	// app sets through them is kept here, in the service's process, and read back by the matching
	// queries; the rest is read from the player, the queue and the managers beside it.
	private final Object uiStateLock = new Object();
	private volatile boolean appInBackground;
	private volatile boolean speedEffectEnabled;
	private volatile boolean recommendMode;
	private volatile boolean cloudLossless;
	private volatile boolean cloudFlag;
	private volatile boolean audioAdPrepared;
	private volatile boolean desktopLyricLocked;
	private volatile boolean flashEnabled;
	private volatile boolean flashLightEnabled;
	private volatile boolean djEnabled;
	private volatile boolean djEffectEnabled;
	private volatile boolean viperEnabled;
	private volatile boolean wyfEffectEnabled;
	private volatile boolean personalFmQueue;
	private volatile boolean openAppKuqunState;
	private volatile boolean runnerManualBpm;
	private volatile int lightColor;
	private volatile int flashColor;
	private volatile int multiRoomMode;
	private volatile int listenPartyMode;
	private volatile int playSource;
	private volatile int boundClients;
	private volatile int runnerPlayedCount;
	private volatile int[] runnerDebugArgs;
	private final Map<Integer, Integer> activityStates = new HashMap<Integer, Integer>();
	private final Map<String, Float> soundParams = new HashMap<String, Float>();
	private final List<Long> dislikedSongs = new ArrayList<Long>();

	private KGMusicWrapper currentOrNull() {
		try {
			return getCurrentMusic();
		} catch (RemoteException e) {
			return null;
		}
	}

	/** A player outside this device plays (a DLNA renderer or the cross-platform device). */
	private boolean externalPlayerActive() throws RemoteException {
		return isUsingDLNAPlayer() || isUsingCrossPlatformPlayer();
	}

	@Override
	public boolean isBluetoothFlashMode() throws RemoteException {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return flashEnabled && audio != null && audio.isBluetoothA2dpOn();
	}

	@Override
	public boolean isPlayBarVisible() throws RemoteException {
		return getQueueSize() > 0;
	}

	@Override
	public boolean hasBottomTitle() throws RemoteException {
		return isPlayBarVisible() && !isPlayingAd();
	}

	@Override
	public boolean isSpeedEffectEnabled() throws RemoteException {
		return speedEffectEnabled;
	}

	@Override
	public void setSpeedEffectEnabled(boolean enabled) throws RemoteException {
		speedEffectEnabled = enabled;
	}

	/** An audio ad or a kuqun room holds the player: the user can't switch songs. */
	@Override
	public boolean isSongSwitchDisabled() throws RemoteException {
		return isPlayingAd() || isKuqunMode();
	}

	@Override
	public boolean isPlayerSwipeBlocked() throws RemoteException {
		return isSongSwitchDisabled() || getQueueSize() < 2;
	}

	@Override
	public boolean isAudioAdControlDisabled() throws RemoteException {
		return isPlayingAd() && !isAudioAdPaused();
	}

	@Override
	public boolean isPlayingBarAdShowing() throws RemoteException {
		return isPlayingAd() && isPlayBarVisible();
	}

	@Override
	public boolean isAdUnfinished() throws RemoteException {
		return audioAdPrepared || isAudioAdPaused();
	}

	@Override
	public void setAudioAdPrepared(boolean enabled) throws RemoteException {
		audioAdPrepared = enabled;
	}

	@Override
	public boolean isChannelViewDisabled() throws RemoteException {
		return !isPlayChannelMusic();
	}

	@Override
	public boolean isAccompanyDisabled() throws RemoteException {
		return externalPlayerActive();
	}

	@Override
	public boolean shouldHideAccompany() throws RemoteException {
		return externalPlayerActive() || isPlayingAd();
	}

	@Override
	public double[] getWaveData() throws RemoteException {
		int[] spectrum = getSpectrum(32);
		if (spectrum == null) {
			return new double[0];
		}
		double[] wave = new double[spectrum.length];
		for (int i = 0; i < spectrum.length; i++) {
			wave[i] = spectrum[i];
		}
		return wave;
	}

	/** This device's own player plays (no DLNA renderer, no cross-platform device). */
	@Override
	public boolean isKugouPlayMode() throws RemoteException {
		return !externalPlayerActive();
	}

	@Override
	public boolean isExternalPlaying() throws RemoteException {
		return externalPlayerActive() && isPlaying();
	}

	@Override
	public boolean isUsingExternalPlayer() throws RemoteException {
		return externalPlayerActive();
	}

	@Override
	public boolean isPlayDeviceConnected() throws RemoteException {
		return externalPlayerActive();
	}

	@Override
	public boolean isSpeedUnsupported() throws RemoteException {
		return externalPlayerActive();
	}

	@Override
	public boolean isDlnaEffectSupported() throws RemoteException {
		return !isUsingDLNAPlayer();
	}

	@Override
	public boolean isUserDecodePlayer() throws RemoteException {
		return getPlaybackManager().isUsingDecoder();
	}

	@Override
	public boolean isFullSongInMv() throws RemoteException {
		return isMVPlaying() && !isListenPartMode();
	}

	@Override
	public boolean isLiveInMv() throws RemoteException {
		return isMVPlaying() && getPlaybackManager().isLive();
	}

	@Override
	public boolean isFullScreenMode() throws RemoteException {
		return isMVPlaying() && !appInBackground;
	}

	@Override
	public int getLightColor() throws RemoteException {
		return lightColor;
	}

	@Override
	public void setLightColor(int color) throws RemoteException {
		lightColor = color;
	}

	@Override
	public int getFlashColor() throws RemoteException {
		return flashColor;
	}

	@Override
	public void setFlashColor(int color) throws RemoteException {
		flashColor = color;
	}

	@Override
	public boolean isFlashEnabled() throws RemoteException {
		return flashEnabled;
	}

	@Override
	public boolean isFlashOpen() throws RemoteException {
		return flashEnabled && isPlaying();
	}

	@Override
	public void setFlashEnabled(boolean newOpen) throws RemoteException {
		flashEnabled = newOpen;
	}

	@Override
	public boolean isFlashLightOn() throws RemoteException {
		return flashLightEnabled;
	}

	@Override
	public void setFlashLightEnabled(boolean enabled) throws RemoteException {
		flashLightEnabled = enabled;
	}

	@Override
	public boolean isDjEnabled() throws RemoteException {
		return djEnabled;
	}

	@Override
	public boolean isDjMode() throws RemoteException {
		return djEnabled && isPlaying();
	}

	@Override
	public void setDjEnabled(boolean newOpen) throws RemoteException {
		djEnabled = newOpen;
	}

	@Override
	public boolean isDjEffectOn() throws RemoteException {
		return djEffectEnabled;
	}

	@Override
	public void setDjEffectEnabled(boolean enabled) throws RemoteException {
		djEffectEnabled = enabled;
		getPlaybackManager().reloadAudioEffect();
	}

	@Override
	public boolean isViperEnabled() throws RemoteException {
		return viperEnabled;
	}

	@Override
	public void setViperEnabled(boolean enabled) throws RemoteException {
		viperEnabled = enabled;
		getPlaybackManager().reloadAudioEffect();
	}

	@Override
	public void setVirSurroundEffect(boolean reset, int level, int roomSize, String[] add, float[] effectParams,
			float[][] soundParams, String[] remove) throws RemoteException {
		com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter adapter = getPlaybackManager().getPlaybackAdapter();
		if (adapter != null) {
			adapter.setVirSurround(reset, level, roomSize, add, effectParams, soundParams, remove);
		}
	}

	@Override
	public boolean isWYFEffectEnable() throws RemoteException {
		return wyfEffectEnabled;
	}

	@Override
	public void setWYFEffectEnable(boolean enabled) throws RemoteException {
		wyfEffectEnabled = enabled;
		getPlaybackManager().reloadAudioEffect();
	}

	@Override
	public int getEqEffectMode() throws RemoteException {
		return getPlaybackManager().getAudioEffectMode();
	}

	@Override
	public void setEqEffectMode(int index) throws RemoteException {
		getPlaybackManager().setAudioEffectMode(index);
	}

	@Override
	public void refreshEffect() throws RemoteException {
		getPlaybackManager().reloadAudioEffect();
	}

	/** The sound effect that the synced players (party) take: mode as the effect, applied here too. */
	@Override
	public void setSyncEffectMode(int mode, long flags, int value) throws RemoteException {
		getPlaybackManager().setAudioEffectMode(mode);
		soundParams.put("sync.flags", (float) flags);
		soundParams.put("sync.value", (float) value);
	}

	@Override
	public boolean isVoiceChangerEnabled() throws RemoteException {
		return getEqEffectMode() != 0;
	}

	private void setSoundParam(String key, float value) {
		soundParams.put(key, value);
		getPlaybackManager().reloadAudioEffect();
	}

	@Override
	public void setVirtualizerSpread(float volume) throws RemoteException {
		setSoundParam("virtualizer.spread", volume);
	}

	@Override
	public void setVirtualizerSideGain(float volume) throws RemoteException {
		setSoundParam("virtualizer.sideGain", volume);
	}

	@Override
	public void setVirtualizerHeight(float volume) throws RemoteException {
		setSoundParam("virtualizer.height", volume);
	}

	@Override
	public void setVirtualizerGainCorrection(float volume) throws RemoteException {
		setSoundParam("virtualizer.gainCorrection", volume);
	}

	@Override
	public void setEraTarget(float targetBr) throws RemoteException {
		setSoundParam("era.target", targetBr);
	}

	@Override
	public void setEraMaxYear(float maxBr) throws RemoteException {
		setSoundParam("era.maxYear", maxBr);
	}

	@Override
	public void setEraCutoff(float cutoff) throws RemoteException {
		setSoundParam("era.cutoff", cutoff);
	}

	@Override
	public void setEraBaseYear(float baseBr) throws RemoteException {
		setSoundParam("era.baseYear", baseBr);
	}

	@Override
	public void setEraAlignMid(float align) throws RemoteException {
		setSoundParam("era.alignMid", align);
	}

	@Override
	public void setEraAlignLow(float align) throws RemoteException {
		setSoundParam("era.alignLow", align);
	}

	@Override
	public void setEraAlignHigh(float align) throws RemoteException {
		setSoundParam("era.alignHigh", align);
	}

	@Override
	public void stopTryListen(boolean enabled) throws RemoteException {
		getPlaybackManager().setPreviewing(!enabled);
	}

	@Override
	public void startCurTryListen() throws RemoteException {
		getPlaybackManager().setPreviewing(true);
		startPlayback();
	}

	@Override
	public void setRecommendMode(boolean enabled) throws RemoteException {
		recommendMode = enabled;
	}

	@Override
	public boolean isAIRadioPlaying() throws RemoteException {
		return recommendMode && isPlayChannelMusic() && isPlaying();
	}

	@Override
	public boolean isNetPlayReady() throws RemoteException {
		return isNetPlay() && isPrepared();
	}

	@Override
	public int getPlayContentMode() throws RemoteException {
		return getPlayType();
	}

	@Override
	public void connectCrossPlatformDevice(String deviceInfo, String data) throws RemoteException {
		getPlaybackManager().setCrossPlatformFlag(false);
	}

	@Override
	public void updateCrossPlatformState(boolean enabled) throws RemoteException {
		if (!enabled) {
			getPlaybackManager().stopCrossPlatform();
		}
		getPlaybackManager().setCrossPlatformFlag(!enabled);
	}

	/** The multi-room mode that the room screen switches (1 on entering, 3 on leaving). */
	@Override
	public void setMode(int value) throws RemoteException {
		multiRoomMode = value;
	}

	@Override
	public void setDesktopLyricLocked(boolean locked) throws RemoteException {
		desktopLyricLocked = locked;
		if (deskLyric != null) {
			deskLyric.setHiddenFlag(false);
		}
	}

	@Override
	public int getLyricState() throws RemoteException {
		return (isLyricMiniState() ? 1 : 0) | (desktopLyricLocked ? 2 : 0);
	}

	@Override
	public void setCloudLossless(boolean enabled) throws RemoteException {
		cloudLossless = enabled;
	}

	@Override
	public boolean isCloudLossless() throws RemoteException {
		return cloudLossless;
	}

	@Override
	public void setCloudFlag(boolean enabled) throws RemoteException {
		cloudFlag = enabled;
	}

	@Override
	public boolean isCloudPlaying() throws RemoteException {
		KGMusicWrapper wrapper = currentOrNull();
		return (cloudFlag || (wrapper != null && wrapper.isCloudMusic())) && isPlaying();
	}

	/** A mini app's screen tells its state (1 resumed, 2 paused). */
	@Override
	public void setActivityState(int activityId, int value) throws RemoteException {
		synchronized (uiStateLock) {
			activityStates.put(activityId, value);
		}
	}

	@Override
	public void quitParty() throws RemoteException {
		getSyncPlayer().stopPartyMode();
	}

	@Override
	public void createParty(long uid, String nic, String icon, long time) throws RemoteException {
		getSyncPlayer().startPartyMode(time, nic, icon, uid);
	}

	@Override
	public boolean cancelCreateParty() throws RemoteException {
		boolean active = getSyncPlayer().isPartyActive();
		getSyncPlayer().stopPartyMode();
		return active;
	}

	@Override
	public void quitListenParty() throws RemoteException {
		listenPartyMode = 0;
		getSyncPlayer().stopFallbackParty();
	}

	@Override
	public void setListenPartyMode(int value) throws RemoteException {
		listenPartyMode = value;
	}

	@Override
	public boolean isInExclusiveMode() throws RemoteException {
		return listenPartyMode != 0 || isPartyMode();
	}

	@Override
	public String[] getPlaybackList() throws RemoteException {
		KGMusicWrapper[] queue = getQueue();
		if (queue == null) {
			return new String[0];
		}
		String[] names = new String[queue.length];
		for (int i = 0; i < queue.length; i++) {
			names[i] = queue[i] == null ? null : queue[i].getDisplayName();
		}
		return names;
	}

	/** The lock screen or the car asks for the playing song again (2: after screen off). */
	@Override
	public void updateRemoteClient(int value) throws RemoteException {
		getPlaybackManager().refreshPlayerSession();
	}

	@Override
	public void bindPlaybackService() throws RemoteException {
		synchronized (uiStateLock) {
			boundClients++;
		}
	}

	@Override
	public void unbindPlaybackService() throws RemoteException {
		synchronized (uiStateLock) {
			if (boundClients > 0) {
				boundClients--;
			}
		}
	}

	/** A mini app's player reports an event: "play", "pause" or "destroy" for its task type. */
	@Override
	public void syncMiniAppPlayerEvent(String taskType, String event) throws RemoteException {
		int type;
		try {
			type = Integer.parseInt(taskType);
		} catch (NumberFormatException e) {
			type = TaskFloatManager.getTaskTypeFromId(taskType);
		}
		if ("destroy".equals(event)) {
			TaskFloatManager.getInstance().onTaskDestroy(type);
		} else {
			TaskFloatManager.getInstance().onTaskUpdateState(type, "play".equals(event) ? 1 : 2);
		}
	}

	@Override
	public void closeAllKma() throws RemoteException {
		TaskFloatManager.getInstance().resetTasks();
	}

	@Override
	public boolean isKtvFloatIconShown() throws RemoteException {
		return TaskFloatManager.getInstance().getPlayingTaskId() != null;
	}

	@Override
	public boolean switchToDLNAPlayer(boolean enabled) throws RemoteException {
		if (!enabled) {
			switchToLocalPlayer();
			return true;
		}
		return getPlaybackManager().setDlnaEnabled(true);
	}

	@Override
	public boolean selectDLNADeviceById(String id) throws RemoteException {
		return getPlaybackManager().selectDlnaRenderer(id);
	}

	@Override
	public boolean selectDLNADevice(Object device) throws RemoteException {
		return device != null && getPlaybackManager().selectDlnaRenderer(String.valueOf(device));
	}

	@Override
	public void startForegroundPlay() throws RemoteException {
		getPlaybackManager().setForeground(true);
	}

	@Override
	public boolean needForegroundPlay() throws RemoteException {
		return isPlaying() && appInBackground;
	}

	@Override
	public void startChannel(Channel channel, Initiator initiator) throws RemoteException {
		playbackListener.setChannel(channel);
	}

	@Override
	public void playChannel(Channel channel, Initiator initiator) throws RemoteException {
		startChannel(channel, initiator);
		startPlayback();
	}

	@Override
	public void setChannelWrappers(KGMusicWrapper[] wrappers) throws RemoteException {
		if (wrappers != null && wrappers.length > 0) {
			playWrappers(wrappers, false);
		}
	}

	@Override
	public boolean shouldClearAvatar() throws RemoteException {
		return getQueueSize() == 0;
	}

	@Override
	public void setRunnerManualBpm(boolean enabled) throws RemoteException {
		runnerManualBpm = enabled;
	}

	@Override
	public void setRunnerDebugArgs(int[] ints) throws RemoteException {
		runnerDebugArgs = ints;
	}

	@Override
	public int getAllAverageBpm() throws RemoteException {
		int[] args = runnerDebugArgs;
		if (runnerManualBpm && args != null && args.length > 0) {
			return args[0];
		}
		return (int) getAverageSpeed();
	}

	@Override
	public void resetRunningPlayedSongCoung() throws RemoteException {
		runnerPlayedCount = 0;
	}

	@Override
	public void prepareRunnerRadio() throws RemoteException {
		runnerPlayedCount = 0;
		resetRunner();
	}

	@Override
	public void sendAction(String text, String text2) throws RemoteException {
		if (!TextUtils.isEmpty(text)) {
			Intent intent = new Intent(text);
			intent.putExtra("data", text2);
			BroadcastHelper.sendBroadcast(intent);
		}
	}

	@Override
	public void resetNotification() throws RemoteException {
		sendPlaybackBroadcast("com.zaltatro.android.music.metachanged");
	}

	/** A key of the player's notification or widget: 0 play/pause, 1 next, 2 previous, 3 stop. */
	@Override
	public void playbackAction(int value) throws RemoteException {
		switch (value) {
			case 0:
				if (isPlaying()) {
					pauseInstantly();
				} else {
					startPlayback();
				}
				break;
			case 1:
				getPlaybackManager().next();
				break;
			case 2:
				getPlaybackManager().playPreviousSong(0);
				break;
			case 3:
				pauseInstantly();
				break;
			default:
				break;
		}
	}

	@Override
	public void playOnEmptyQueue(int value) throws RemoteException {
		if (getQueueSize() == 0) {
			restorePlayQueue();
		}
		if (getQueueSize() > 0) {
			startPlayback();
		}
	}

	@Override
	public void onUiForeground() throws RemoteException {
		appInBackground = false;
	}

	@Override
	public void onUiBackground() throws RemoteException {
		appInBackground = true;
	}

	@Override
	public void setAppInBackground(boolean enabled) throws RemoteException {
		appInBackground = enabled;
	}

	@Override
	public void notifyConnectClosed(int value) throws RemoteException {
		getSyncPlayer().stop();
	}

	/** Whether the song must be fetched before it plays: no local file and not played from a cache. */
	@Override
	public boolean needsDownload(KGMusicWrapper wrapper) throws RemoteException {
		return wrapper != null && !wrapper.isLocalFile() && !wrapper.isCloudFile();
	}

	@Override
	public boolean isDownloadable(KGMusicWrapper wrapper) throws RemoteException {
		return wrapper != null && !TextUtils.isEmpty(wrapper.getHashValue()) && !wrapper.isLocalFile();
	}

	@Override
	public boolean isDownloadFinish() throws RemoteException {
		KGMusicWrapper wrapper = currentOrNull();
		return wrapper != null && wrapper.isLocalFile();
	}

	@Override
	public boolean isLocal(KGMusicWrapper wrapper) throws RemoteException {
		return wrapper != null && wrapper.isLocal();
	}

	@Override
	public boolean isSilentMode() throws RemoteException {
		return getPlaybackManager().getVolumeRatio() == 0f;
	}

	@Override
	public boolean isRestrictedQueuePlaying() throws RemoteException {
		return (isPlayChannelMusic() || isKuqunMode()) && isPlaying();
	}

	@Override
	public boolean isInsertRestricted() throws RemoteException {
		return isPlayChannelMusic() || isKuqunMode() || isPlayingAd();
	}

	@Override
	public boolean isRestorePending() throws RemoteException {
		return getPlaybackManager().isAutoPlayPending();
	}

	@Override
	public boolean isRadioLocked() throws RemoteException {
		return isRadioMode() && isPlayLocked();
	}

	@Override
	public void setPersonalFmQueue(boolean enabled) throws RemoteException {
		personalFmQueue = enabled;
	}

	@Override
	public boolean isPlayingExclusiveQueue() throws RemoteException {
		return personalFmQueue || isPersonalFmPlaying();
	}

	@Override
	public boolean isPlayEnabled() throws RemoteException {
		return getQueueSize() > 0 && !isPlayLocked();
	}

	@Override
	public boolean isLoadAllowed() throws RemoteException {
		return !isPlayLocked();
	}

	@Override
	public boolean isKGRecordCompletion() throws RemoteException {
		return !isPlaying() && !isPrepared() && getQueueSize() > 0;
	}

	@Override
	public boolean isInPlayingState(boolean enabled) throws RemoteException {
		return isPlaying() || (enabled && isBuffering());
	}

	@Override
	public String[] getSongTitles(long songId) throws RemoteException {
		List<String> titles = new ArrayList<String>();
		KGMusicWrapper[] queue = getQueue();
		if (queue != null) {
			for (KGMusicWrapper wrapper : queue) {
				if (wrapper != null && wrapper.getSongId() == songId) {
					titles.add(wrapper.getDisplayName());
				}
			}
		}
		return titles.toArray(new String[0]);
	}

	@Override
	public String[] getSongImageUrls(long songId) throws RemoteException {
		List<String> urls = new ArrayList<String>();
		KGMusicWrapper[] queue = getQueue();
		if (queue != null) {
			for (KGMusicWrapper wrapper : queue) {
				if (wrapper != null && wrapper.getSongId() == songId && wrapper.getKGMusic() != null
						&& !TextUtils.isEmpty(wrapper.getKGMusic().getAlbumImageUrl())) {
					urls.add(wrapper.getKGMusic().getAlbumImageUrl());
				}
			}
		}
		return urls.toArray(new String[0]);
	}

	@Override
	public String getPlaybackInfo() throws RemoteException {
		KGMusicWrapper wrapper = currentOrNull();
		if (wrapper == null) {
			return null;
		}
		return wrapper.getDisplayName() + "|" + wrapper.getHashValue() + "|" + getPlayPosition() + "/" + getDuration();
	}

	@Override
	public String getCurrentMusicInfo() throws RemoteException {
		KGMusicWrapper wrapper = currentOrNull();
		return wrapper == null ? null : wrapper.getDisplayName();
	}

	@Override
	public int getKuqunMemberRole() throws RemoteException {
		return isMemberDj() ? 1 : 0;
	}

	@Override
	public String getKuqunInfo() throws RemoteException {
		return isKuqunMode() ? String.valueOf(getKuqunId()) : null;
	}

	@Override
	public boolean isKuqunDJMode(int kuqunPlayMode) throws RemoteException {
		return isKuqunMode() && isMemberDj() && kuqunPlayMode != 0;
	}

	@Override
	public void setOpenAppKuqunState(boolean enabled) throws RemoteException {
		openAppKuqunState = enabled;
	}

	@Override
	public boolean shouldMuteMainPlayer() throws RemoteException {
		return isSecondPlayerPlaying() || (openAppKuqunState && isKuqunMode());
	}

	@Override
	public int getCurrentPositionSafe(boolean enabled) throws RemoteException {
		if (!isPrepared()) {
			return enabled ? 0 : -1;
		}
		return getPlayPosition();
	}

	@Override
	public String getCurrentPid() throws RemoteException {
		return String.valueOf(android.os.Process.myPid());
	}

	@Override
	public String findPlayingPid(String pid) throws RemoteException {
		return isPlaying() ? getCurrentPid() : null;
	}

	@Override
	public String getCurPagePath() throws RemoteException {
		KGMusicWrapper wrapper = currentOrNull();
		return wrapper == null ? null : wrapper.getSource();
	}

	@Override
	public void setPlaySource(int value) throws RemoteException {
		playSource = value;
	}

	@Override
	public int getCurHashOffset() throws RemoteException {
		HashOffset offset = getHashOffset();
		return offset == null ? 0 : (int) offset.getOffset();
	}

	/** The user dislikes the song: it leaves the queue, and the next one plays if it was playing. */
	@Override
	public void dislikeSong(int type, KGMusic kgMusic) throws RemoteException {
		if (kgMusic != null) {
			handleDislikedSong(type, kgMusic.getMixId());
		}
	}

	@Override
	public void handleDislikedSong(int value, long songId) throws RemoteException {
		synchronized (uiStateLock) {
			dislikedSongs.add(songId);
		}
		KGMusicWrapper current = currentOrNull();
		boolean playing = current != null && current.getMixId() == songId;
		if (playing) {
			getPlaybackManager().next();
		}
		getPlaybackManager().removeSongsById(new long[] {songId});
	}

	@Override
	public void resumeAfterPay() throws RemoteException {
		KGMusicWrapper wrapper = currentOrNull();
		if (wrapper != null) {
			getPlaybackManager().refreshPlayingFee(wrapper);
		}
		startPlayback();
	}

	@Override
	public void retryDownloadAndPlayMusic() throws RemoteException {
		getPlaybackManager().retryCurrent();
	}
}
