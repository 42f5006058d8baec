package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.RemoteException;
import com.zaltatro.android.app.constants.AppConstants;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.callback.CallbackHelper;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.live.MemberLiveState;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerEvents;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.common.player.base.RightMenuBuilder;
import com.zaltatro.common.player.core.loader.PlayerBootstrap;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.registry.ClientRegistry;
import com.zaltatro.common.registry.NotificationRegistry;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.AppInitializer;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.player.PlayerHolder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.FmPlayerCallback;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.headset.HeadsetStateListener;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.ipc.modules.playstate.core.IpcCallback;
import com.zaltatro.framework.service.ipc.modules.playstate.core.PlayStateHelper;
import com.zaltatro.framework.service.ipc.modules.session.core.SessionManager;
import com.zaltatro.framework.service.netplay.NetPlayManager;
import com.zaltatro.framework.service.notification.ClientHelper;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.notification.NotificationController;
import com.zaltatro.framework.service.notification.NotificationListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.specialradio.playback.SpecialRadioHistory;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;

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
	private final PlayStateListener equalizerHolder = new PlayStateListener() {
				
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
	}

	/**
	 * Registers phone, lyric, SD card, command, lock-screen, avatar, network and progress
	 * listeners. releaseComponents unregisters them.
	 */
	private void initComponents() {
		player = new PhoneAndHeadsetListener(context);
		player.registerPhoneListener();
		deskLyric = new MiniLyricReceiver(context);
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
		this.player.unregisterHeadsetListener();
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

}
