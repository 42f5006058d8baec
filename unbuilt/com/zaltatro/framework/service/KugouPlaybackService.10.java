package com.zaltatro.framework.service;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import com.zaltatro.android.app.floattask.TaskFloatView;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.player.QueueKeeper;
import com.zaltatro.android.app.player.runmode.RunModeQueueManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.meetbyaccident.FavoriteManager;
import com.zaltatro.android.netmusic.radio.runner.PlayerHelper;
import com.zaltatro.android.netmusic.radio.runner.RunLocationManager;
import com.zaltatro.android.netmusic.radio.runner.SwitchUtil;
import com.zaltatro.android.netmusic.radio.runner.session.RunSessionHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.lockscreen.LockScreenSwitch;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicinfo.MusicInfoHolder;
import com.zaltatro.common.musicinfo.MusicInfoHolderProvider;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.service.ServiceErrorReporter;
import com.zaltatro.common.statistics.core.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.common.utils.ImageFolderHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.player.AudioPlayer;
import com.zaltatro.framework.player.PlayerRouteManager;
import com.zaltatro.framework.service.binder.PlaybackServiceStub;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.RunLocationListener;
import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.core.remote.AudioInfoScanner;
import com.zaltatro.framework.service.netplay.NetPlayManager;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.notification.PlaybackListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 播放服务
 */
public class KugouPlaybackService extends PlaybackServiceStub {

	private Context context;
	private AudioPlayer player = null;	//播放器
	private PlaybackListener playbackListener = null;
	private final CommandReceiver headsetReceiver;

	private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(
			new ScreenStateListener());

	private final SdCardReceiver networkReceiver;
	private PlaybackManager playbackController;
	private PartyManager syncPlayer;

	public PlaybackHandler playbackHandler;

	final public int delayedMessageWhat;
	final public int bpmMessageWhat;
	final public int msg_ktv_stop_session;
	private boolean isKuqunPlayerInited;

	private MiniLyricReceiver deskLyric;

	private long lastPositionMs;

	private final BroadcastReceiver broadcastReceiver;
	private volatile boolean isReleasing;

	private static class NotificationActionHandler{

		static void sendNotificationBtnBi(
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
			MyMusicHelper.resetGuessYouLikeChannel();
		}
	}
	
	//监听屏幕开/关
	private class ScreenStateListener implements LockScreenReceiver.OnScreenStateListener {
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

			BroadcastHelper.registerGlobalReceiver(this, iF);
		}

		@SuppressWarnings("unused")
		public void unregisterCommandReceiver() {
			BroadcastHelper.unregisterGlobalReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			if ("next".equals(command)
					|| "com.zaltatro.android.music.musicservicecommand.next".equals(action)) {
				getPlaybackManager().next(129);
			} else if ("previous".equals(command)
					|| "com.zaltatro.android.music.musicservicecommand.previous".equals(action)) {
				getPlaybackManager().previous(128);
			} else if ("pause".equals(command)
					|| "com.zaltatro.android.music.musicservicecommand.pause".equals(action)
					|| "music_alarm_stop_action".equals(action)) {
				getPlaybackManager().pause(69);
				KGFmPlaybackServiceUtil.stopKGFm();
			} else if ("stop".equals(command)) {
				getPlaybackManager().pause(70);
				getPlaybackManager().seek(0);
			} else if ("com.zaltatro.android.music.musicservicecommand.switch_playmode"
					.equals(action)
					|| "switchplaymode"
							.equals(command)) {
				int mode = -1;
				if (intent.getExtras() != null) {
					mode = intent.getExtras().getInt(
							"PlayMode", -1);
				}

				getPlaybackManager().switchPlayMode(mode);
			} else if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
				getPlaybackManager().onDlnaFunctionChanged();
			} else if ("com.zaltatro.android.action.ACTION_FILEMGR_FILE_MOVE"
					.equals(action)) {
				long oldId = intent.getLongExtra("FILEMGR_FILEID", 0);
				String newPath = intent.getStringExtra("FILEMGR_FILEPATH");

				KGMusicWrapper currSong = (KGMusicWrapper) getPlaybackManager()
						.getPlayingMusic();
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
				NetPlayManager.getInstance(KugouPlaybackService.this.context).reload();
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
				if (MyMusicHelper.isGuessYouLikePlaying()
						&& UserPrefs.getValidUserId() != PlayModeSetting
						.getInstance()
						.getGuessYouLikeUserId()) {
					if (DebugLog.DEBUG) {
						DebugLog.info("dev03", "stop play guessYouLikeChannel");
					}
					MyMusicHelper.stopGuessYouLike();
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
			ServiceErrorReporter.report(e);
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
		QueueKeeper.getInstance().save(playbackController);
	}

	@Override
	public void restoreQueueState() throws RemoteException {
		QueueKeeper.getInstance().restore(playbackController);
	}

	@Override
	public KGMusicWrapper[] getSavedQueue() throws RemoteException {
		return QueueKeeper.getInstance().getSavedQueue();
	}

	@Override
	public void clearSavedQueue() throws RemoteException {
		QueueKeeper.getInstance().clear();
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
		PlaybackManager playbackController = getPlaybackManager();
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
		PlaybackManager playbackController = this.getPlaybackManager();
		if (playbackController != null) {
			KGMusicWrapper currentAudio = (KGMusicWrapper) playbackController.getCurrentTrack();
			if (currentAudio != null) {
				name = currentAudio.getSongName();
			}
		}
		return name;
	}
	
	
	@Override
	public boolean isBuffering() throws RemoteException {
		boolean buffering = false;
		PlaybackManager playbackController = this.getPlaybackManager();
		if (playbackController != null) {
			buffering = playbackController.isBuffering();
		}
		return buffering;
	}


	@Override
	public void setMiniLyricVisible(boolean isFromRemote) throws RemoteException {
		if (deskLyric != null)
			deskLyric.setHiddenFlag(isFromRemote);
	}

	public void showDeskLyric() {
		if (deskLyric != null)
			deskLyric.show();
	}

	public void hideDeskLyric() {
		if (deskLyric != null)
			deskLyric.hide();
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
		TaskFloatView.getInstance().onMiniPlayerStatusUpdate(artist, name);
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
			ServiceErrorReporter.report(e);
		}
		return objectValue;
	}
}
