package com.zaltatro.android.app;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.flexowebview.KugouWebCallBackUtil;
import com.zaltatro.android.app.floattask.TaskItemEntity;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.startguide.GuideActivity;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.app.startskinmode.NewSelectDefaultSkinActivity;
import com.zaltatro.android.app.userfeedback.history.event.FbMsgReceiver;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.business.unicom.UnicomManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.MessageCenter;
import com.zaltatro.common.msgcenter.entity.MessageListener;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.widget.NavigationMoreWindow;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.SettingPrefs;
import com.zaltatro.framework.statistics.easytrace.task.RemixPlaybackTask;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback,
		GuideAppRecommendUtil.VersionGuideCallBack,ActivityCallbacks {
	public static WeakReference<MediaActivity> instance = null;

	private final static String TAG = MediaActivity.class.getName();

	private rx.l subscription;
	public com.zaltatro.android.app.player.helper.MediaPlayerHelper mediaPlayer;
	private GuideAppRecommendUtil guideRecommendUtil;
	private MessageListener messageListener;
	private boolean hasResumed;
	private NavigationMoreWindow moreWindow;
	private Dialog feeDialog;
	String appName;
	private com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialogManager;
	private com.zaltatro.android.mymusic.localmusic.playlistguide.PlayListGuideManager localMusicHelper;
	MainPageHelper mainPageHelper;
	private FmPlayStateListener fmStateListener;
	private com.zaltatro.android.app.module.ModuleManager moduleManager;
	private ActionCallback callback;
	private rx.l pendingSubscription;
	private PlaybackMessageHandler handler;
	private com.zaltatro.android.cpm.presenter.CommonCpmPresenter cpmHelper;
	private Runnable pendingRunnable;
	private Runnable runnable;
	private com.zaltatro.android.app.additionalui.AdditionalUiController additionalUi;
	private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar;
	private com.zaltatro.android.app.additionalui.minibar.MiniBarLayer additionalUiController;
	private com.zaltatro.android.app.minigame.ContinueDownloadDialog miniGame;
	private final int msgWhatInit;
	private final int msgWhatRefresh;
	private final int msgWhatGuide;
	private final int msgWhatUnicom;
	private boolean hasHandledStart;
	private UiHandler uiHandler;
	private StartupHelper startupHelper;
	private DataHelper dataHelper;
	private Runnable pendingRunnable2;
	private boolean isGuideShown;
	private BroadcastReceiver receiver;
	private boolean isBound;
	com.zaltatro.android.denpant.entry.DenpantHelper denpantHelper;
	public String launchSource;
	private boolean isDialogShowing;

	public interface ActionCallback{
		void onDone();
	}

	private class StatisticsWorker extends com.zaltatro.common.worker.InstructionWorker {
		public StatisticsWorker(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(com.zaltatro.common.worker.Instruction instruction) {
			super.handleInstruction(instruction);
			// super handles the instruction first; only instruction 5 also sends the activity KPI
			// task.
			if (instruction.what == 5) {
				com.zaltatro.common.statistics.StatisticsSender.send(
						new com.zaltatro.framework.statistics.kpi.ActivityKpiTask(MediaActivity.this));
			}
		}
	}

	@Override
	protected void initAfterCreate() {
		this.messageListener = new MessageCenterListener(this);

		MessageCenter.register("system", this.messageListener);
		MessageCenter.register("comments", this.messageListener);
		MessageCenter.register("fans", this.messageListener);
		MessageCenter.register("collect", this.messageListener);
		MessageCenter.register("mixeschat:", this.messageListener);
		MessageCenter.register("star", this.messageListener);
		// Without a playing bar, both its setup and the audio-climax restore are skipped. The
		// restore runs only when recreating from saved state.
		if (playingBar != null) {
			initPlayingBar();
			playingBar.getPlayModeHelper().update("");
			if (savedInstanceState != null) {
				if (DebugLog.isDebug) {
					DebugLog.log("AudioClimaxPresenter", "background_service_connected");
				}
				restoreAudioClimaxState();
			}
		}

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.framework.service.ipc.core.service.SongNameParser.init();
			}
		});

		int news = ConfigManager.getInstance().getInt(ConfigKeys.UPDATE_SUCCESS_FLAG);
		// Only flag value 1 reports a successful update, with the version code and flag as
		// strings.
		if (news == 1) {
			com.zaltatro.common.datacollect.base.ReportHelper.getInstance().reportConfigSent("update success in mediaActivity",
					"" + ConfigManager.getInstance().getInt(ConfigKeys.UPDATE_VERSION_CODE),
					"" + ConfigManager.getInstance().getInt(ConfigKeys.UPDATE_SUCCESS_FLAG));
		}

		// 上报信息
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.common.statistics.StatisticsHelper.report();
			}
		});
		// The UUID is refreshed before it is written.
		com.zaltatro.common.datacollect.kpi.UuidManager.getInstance().refreshUuid();
		com.zaltatro.common.datacollect.kpi.UuidManager.getInstance().writeUuid();

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (DebugLog.isDebug) {
					DebugLog.log("trace-", "msg-register start");
				}
				FbMsgReceiver.register();
				com.zaltatro.ktv.android.common.minibar.KtvMiniBarManager.getInstance(MediaActivity.this).setHandler(uiHandler);
				com.zaltatro.ktv.android.common.minibar.KtvMiniBarManager.getInstance(MediaActivity.this).register();
				com.zaltatro.ktv.android.common.minibar.KtvMiniBarManager.init();
				com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.GameOverMsgManager.getInstance()
						.registerListeners(false, MgrFragment.class.getName());
			}
		});

		com.zaltatro.common.utils.FileListUtil.init();
		initBackgroundServices();
		IntentRouter.handle(getIntent());
		com.zaltatro.common.datacollect.DataCollectManager.getInstance().start();
		com.zaltatro.android.advertise.manager.AdvertiseManager.init(this);
		EventBus.getDefault().post(new com.zaltatro.android.app.event.PairStateEvent());
		com.zaltatro.android.netmusic.ablumstore.AlbumConcertLauncher.preloadAlbumConcert();
		disableWyfEffectWithoutHeadset();
		initFmPlayback();
		runLaunchTasks();
		registerPlaybackStatsListener();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isBound is read when this runnable runs, not when it is posted, so a later
				// onNewIntent can still change the value passed.
				processIntentExtras2(!isBound);
			}
		});
		startupHelper.start();
		// The progress reset and kuqun listener run on the handler and recheck the playing bar
		// then, because it may still be null when posted.
		if (!KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playingBar != null) {
						if (!DisplayUtils.isLiteMode()) {
							playingBar.resetProgress();
						}
						listenKuqunStatusChange();
					}
				}
			});
		}
		// Radio state is captured now and is false when there is no playing bar.
		PlaybackServiceUtil.registKuqunPlayCallback(KuqunCallbackFactory.create(this.getBaseContext(), handler,
				playingBar != null && playingBar.isRadioState()));
		// The last channel is restored only when channel music is playing and the service has none
		// set.
		if (PlaybackServiceUtil.isPlayChannelMusic() && PlaybackServiceUtil.getCurrentChannel() == null) {
			PlaybackServiceUtil.setCurrentChannel(com.zaltatro.framework.service.notification.NotificationSupport.getLastChannel());
		}
		// The history playlist is loaded only when special radio is playing and the service has
		// none.
		if (PlaybackServiceUtil.isPlaySpecialRadio() && PlaybackServiceUtil.getSpecialRadioPlaylist() == null) {
			PlaybackServiceUtil.setSpecialRadioPlaylist(
					com.zaltatro.framework.specialradio.util.RadioPlayerUtils.loadChannelMusicsHistory());
		}
		if (com.zaltatro.android.app.player.runmode.player.RunModePlayerManager.isRuningMode()) {
			EventBus.getDefault().post(new com.zaltatro.android.app.player.runmode.RunModeSwitchEvent());
			EventBus.getDefault().post(new com.zaltatro.android.app.player.runmode.RunControlEvent((short) 9));
			EventBus.getDefault().post(new com.zaltatro.android.app.player.event.PlayStateEvent(
					com.zaltatro.android.app.player.style.PlayerStyle.BackgroundStyle.Run));
		} else {
			// Outside run mode, both run playback and the runner radio service are stopped.
			PlaybackServiceUtil.stopRun();
			PlaybackServiceUtil.stopRunnerRadioService();
		}


		this.localMusicHelper = new com.zaltatro.android.mymusic.localmusic.playlistguide.PlayListGuideManager(this);

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Interruption is ignored; the sync still runs after the delay.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				try {
					// 同步间隔配置以天为单位，换算成毫秒
					com.zaltatro.android.recommend.black.BlackListManager.getInstance(19).trySync(getBaseContext(), false,
							(long) (ConfigManager.getInstance().getFloat(ConfigKeys.BLACKLIST_SYNC_DAYS, 7.0F) * 24 * 60 * 60 * 1000));
				} catch (Exception e) {
					AppUtils.logError("黑名单同步抛出异常");
				}
			}
		});

	}

	/**
	 * 开启播放打点
	 */
	private void registerPlaybackStatsListener() {
		// Only event 6 is subscribed. onEvent checks it again and ignores anything else.
		int[] statsLevels = new int[] { 6 };
		com.zaltatro.framework.service.ipc.core.callback.IpcCallback statsCallback =
				new com.zaltatro.framework.service.ipc.core.callback.IpcCallback() {
			@Override
			public void onEvent(int event, Bundle statsArgs) {
				if (event == 6) {
					// Any exception, including a null statsArgs or a failure in sending, is
					// printed and the event dropped.
					try {
						String pictureNum = statsArgs.getString("fo");
						String state_status = statsArgs.getString("st");
						String playTime = statsArgs.getString("spt");
						String dur = statsArgs.getString("duation");
						String mixsongid = statsArgs.getString("mixSongId");
						String hash = statsArgs.getString("hash");
						String songname = statsArgs.getString("songName");
						String specialId = statsArgs.getString("special_global_id");
						com.zaltatro.datacollect.bi.use.BiFunction elf = new com.zaltatro.datacollect.bi.use.BiFunction(
								20104, "-", "播放", "播放结束");
						RemixPlaybackTask rTask = new RemixPlaybackTask(elf);
						rTask.setFunction(elf);
						rTask.fo = pictureNum;
						rTask.sty = "1";
						rTask.duration = dur;
						rTask.spt = playTime;
						rTask.st = state_status;
						rTask.hash = hash;
						rTask.svar1 = songname;
						rTask.mixsongid = mixsongid;
						rTask.special_id = specialId;
						com.zaltatro.datacollect.DataCollectSender.send(rTask);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		com.zaltatro.framework.service.ipc.core.callback.IpcCallbackRegistry.getInstance().register(statsLevels, statsCallback);
	}

	private void applySkinIfNeeded() {
		int currentSkinId = com.zaltatro.common.skinpro.manager.SkinManager.getInstance().getPendingSkinId();

		if (currentSkinId > 0 && PermissionHandler.hasStoragePermission(getApplicationContext())) {
			// Upgraded users (upgrade time above zero) who have not chosen a skin are skipped
			// here. showGuideActivity2 sends them to the skin picker instead.
			if(PreferenceStore.isSkinSelected() || SettingPrefs.getInstance().getUpgradeTime() <= 0) {
				com.zaltatro.android.skin.apply.SkinApplier.getInstance().applySkin(currentSkinId);
			}
		}

	}

	/**
	 * @param newGuide 是否展示新手引导页
	 */
	public void showGuideActivity2(boolean newGuide) {
		Log.d(TAG, "showGuideActivity: " + PreferenceStore.isGuideFinished());
		if (!PreferenceStore.isGuideFinished()) {
			com.zaltatro.common.utils.PathUtils.isFirstLaunch = true;
			guideRecommendUtil.update();
			isDialogShowing = true;
			// The guide is marked finished before any screen opens, so later calls take the else
			// branch even if the guide is left early.
			PreferenceStore.setGuideFinished(true);
			SettingPrefs.getInstance().setGuideShowing(true);
			SettingPrefs.getInstance().setNewUserGuide(true);
			// Restricted or low-level devices (level 10 or below) get no guide or skin screen, but
			// the flags above and below are still written.
			if (!DisplayUtils.isRestrictedDevice() && DisplayUtils.getDeviceLevel() > 10) {
				//新用户  引导页
				if (newGuide) {
					Intent indent = new Intent(this, GuideActivity.class);
					indent.putExtra("showApp", true);
					indent.putExtra("is_show_guide", true);
					indent.putExtra("from_type", 100);
					indent.putExtra("from_media_activity", true);
					startActivityForResult(indent, 100);
				} else if (!PreferenceStore.isSkinSelected() && SettingPrefs.getInstance().getUpgradeTime() > 0) {
					//老用户  换肤页
					Intent indent = new Intent(this, NewSelectDefaultSkinActivity.class);
					indent.putExtra("from_media_activity", true);
					startActivityForResult(indent, 100);
				}
				// Set even when neither screen was started, which happens when newGuide is false
				// and a skin is already selected or there is no upgrade time.
				isGuideShown = true;
				overridePendingTransition(0, 0);
				initRefreshReceiver();
				applySkinIfNeeded();
			}
			UnicomManager.getInstance().putBoolean("active_dialog_show", true);
			com.zaltatro.common.utils.FlagFileUtils.writeFlag(com.zaltatro.common.utils.PathUtils.GUIDE_FLAG_PATH, false);
		} else {
			if (DebugLog.isDebug) {
				DebugLog.log("HotSkinPushManager", "MSG_UNICOM_CHECK_STATUS");
			}
			isDialogShowing = false;
			SettingPrefs.getInstance().setGuideShowing(false);
			// The guide is already done, so the flags are cleared and message 22 is sent instead.
			uiHandler.sendEmptyMessage(22);
		}
	}

	private void initRefreshReceiver() {
		// The receiver is built once; later calls keep the existing instance.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshNavState(true);
					ViewPagerFrameworkDelegate delegate = getDelegate();
					if (delegate != null) {
						delegate.showCurrentMenuFragment();
					}

					AbsFrameworkFragment fragment = getTopFragment();
					if(fragment != null && fragment instanceof ListenSlideFragment){
						((ListenSlideFragment) fragment).updateSkin(true);
					}
				}
			};
		}
	}

	private void unregisterRefreshReceiver(){
		// The field is read once so the null check and the unregister use the same reference.
		BroadcastReceiver receiver = this.receiver;
		if (receiver != null) {
			com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(receiver);
		}
	}

	/**
	 * 统计联通代理弹窗次数
	 */
	private void updateUnicomDialogCount(){
		int count = SettingPrefs.getInstance().getIntSetting("SecondProxyDialogTime", 0);
		if (DebugLog.isDebug) {
			DebugLog.d("UnicomDialogCount", "count"+count);
		}
		if (isUnicomDialogNeeded()) {
			SettingPrefs.getInstance().putIntSetting("SecondProxyDialogTime", ++count);
			if (DebugLog.isDebug) {
				DebugLog.d("UnicomDialogCount", "count"+count);
			}
		}
		// Sets the flag on every retryLimit-th counted display: with a limit of 3, that is counts
		// 3, 6, 9 and so on. retryLimit must not be zero. The second check stops the untouched
		// starting count of 0 from matching when no dialog is needed.
		if (count % com.zaltatro.android.monthlyproxy.UnicomProxyHelper.retryLimit == 0 && isUnicomDialogNeeded()) {
			SettingPrefs.getInstance().putBooleanSetting("getDialogAutho", true);
		}
	}

	private boolean isUnicomDialogNeeded(){
		return com.zaltatro.common.business.unicom.util.UnicomSimUtils.isUnicomSim(
				com.zaltatro.common.business.base.config.BusinessConfigManager.getInstance().getSimOperator())
				&& UnicomManager.getInstance().getProxyState() != 1
				&& com.zaltatro.common.business.proxy.BusinessStateManager.getInstance().getState() != 1;
	}


	// 每七天附加一次开关状态统计
	private com.zaltatro.common.statistics.base.event.StatisticsEvent appendSwitchStats(
			com.zaltatro.common.statistics.base.event.StatisticsEvent event) {
		long lastLogTime = SettingPrefs.getInstance().getLastSwitchStatTime();
		long currentTime = System.currentTimeMillis();
		int close_origin = 0;
		int close_reverse = 0;
		int open_longdistance = 0;
		if (AudioEffectPreferences.getInstance().isOriginClosed()) {
			close_origin = 1;

		}
		if (AudioEffectPreferences.getInstance().isReverseClosed()) {
			close_reverse = 1;
		}
		if (AudioEffectPreferences.getInstance().isLongDistanceOpen()) {
			open_longdistance = 1;
		}

		if (DebugLog.isDebug) {
			DebugLog.log("stat8", "发送消息开关统计，上次统计时间：" + lastLogTime + "现在时间：" + currentTime);
		}

		StringBuilder result = new StringBuilder();
		// Due when no time was ever stored (zero or less) or at least 604,800,000 ms (7 × 24 ×
		// 3600 × 1000) have passed. A stored time later than now, as after a clock change, skips
		// the stats until the clock passes it. The product still fits in an int.
		if ((lastLogTime <= 0) || ((lastLogTime > 0) && (lastLogTime <= currentTime) && (currentTime - lastLogTime >= 1000 * 3600 * 24 * 7))) {
			SettingPrefs.getInstance().setLastSwitchStatTime(currentTime);
			if (DebugLog.isDebug) {
				DebugLog.log("stat8", "开始发送消息开关统计");
			}
			// svar1 is "close_origin,open_longdistance,close_reverse", each 0 or 1; for example
			// "1,0,1" means origin closed, long distance off, reverse closed. When the stats are
			// not due, the event is returned unchanged.
			event.setSvar1(result.append(close_origin).append(",").append(open_longdistance).append(",").append(close_reverse).toString());
		}
		return event;

	}

	/**
	 * 未插耳机时关闭音效
	 */
	private void disableWyfEffectWithoutHeadset() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (AudioEffectPreferences.getInstance().isViperEqOpen()) {
					// Runs on a background thread. The effect is turned off in both the service
					// and the stored preference only for selection 0 with neither wired nor A2DP
					// output.
					if (AudioEffectPreferences.getInstance().getViperEqSelect() == 0
							&& !audioManager.isWiredHeadsetOn()
							&& !audioManager.isBluetoothA2dpOn()) {
						PlaybackServiceUtil.setWYFEffectEnable(false);
						AudioEffectPreferences.getInstance().setWyfEffectEnable(false);
					}
				}
			}
		});
	}

	public void onEventMainThread(com.zaltatro.android.app.player.musicpkg.MusicFeesEvent event) {
		com.zaltatro.common.musicfees2.MusicFeesLauncher.launch(event.getData(), getMusicFeesDelegate());
	}

	public void onEventMainThread(com.zaltatro.common.network.event.ServerConfigRefreshEvent msg) {
		// The field is copied locally so the null check and the call use the same object.
		com.zaltatro.android.app.additionalui.minibar.MiniBarLayer additionalUiController = this.additionalUiController;
		if (additionalUiController != null) {
			additionalUiController.refresh();
		}
	}

	public void onEventMainThread(com.zaltatro.common.business.proxy.ProxyEvents.UnicomProxyEvent event) {
		UiHandler uiHandler = this.uiHandler;
		if (uiHandler != null) {
			// Removing before sending collapses a burst of proxy events into one pending message
			// 18.
			uiHandler.removeMessages(18);
			this.uiHandler.sendEmptyMessage(18);
		}
	}

	public void onEventMainThread(com.zaltatro.framework.musicfees.check.FeeCheckHelper.FeeEvent event) {
		com.zaltatro.framework.musicfees.check.FeeCheckHelper.check(MediaActivity.this);
	}

	public void onEventMainThread(com.zaltatro.common.event.DelegateChangeEvent msg) {
		if (DebugLog.isDebug) {
			DebugLog.log("MediaActivity", "EnsureKtvMiniBarEvent " + msg.isShow());
		}

		initKtvPlayingBar();
		getDelegate().setKtvMiniBarVisible(msg.isShow());
	}

	public void onEventMainThread(com.zaltatro.common.base.event.AudioClimaxDelegateChangeEvent msg) {
		if (DebugLog.isDebug) {
			DebugLog.log("MediaActivity", "EnsureAIMiniBarEvent " + msg.isShow());
		}
		addAiReadPlayBar();
		getDelegate().switchAiMiniBar(getPlayingState().hasPlayingBar(), msg.isShow(), getPlayingState().isAIRadioType());
	}


	/*增加AI朗读的bar*/
	private void addAiReadPlayBar(){
		// The AI bar is created only when the delegate has none. Without additionalUi it is not
		// attached, so the next event tries again.
		if (getDelegate().getAiMiniBar() == null) {
			com.zaltatro.android.aiRead.playbar.AiReadPlayBar playerBar = new com.zaltatro.android.aiRead.playbar.AiReadPlayBar(this);
			com.zaltatro.android.app.additionalui.AdditionalUiController additionalUi = this.additionalUi;
			if (additionalUi != null) {
				additionalUi.setAiMiniBar(playerBar);
				getDelegate().setAiMiniBar(playerBar);
			}
		}
	}

	private void runLaunchTasks() {
		com.zaltatro.android.launch.LaunchTaskManager.run();
	}

	private void initFmPlayback() {
		if (fmStateListener == null) {
			fmStateListener = new FmPlayStateListener(this);
		}
		KGFmPlaybackServiceUtil.addKGKGFmPlayStateListener(fmStateListener);
		boolean fmEnabled = ConfigManager.getInstance().getBoolean(ConfigKeys.FM_ENABLED);
		if (SettingPrefs.getInstance().isFmMode()) {
			// When FM mode is stored but FM is disabled in config, the mode is cleared and the
			// queue emptied. The method returns before the FM mode or listeners' data is set up.
			if (!fmEnabled) {
				SettingPrefs.getInstance().setFmMode(false);
				PlaybackServiceUtil.removeAllTrack();
				return;
			}
			com.zaltatro.common.mode.AppModeManager.getInstance(KGCommonApplication.getContext())
					.setMode(com.zaltatro.common.mode.AppMode.FM);
			// FM data is only initialized once the playback service is up. A paused FM gets
			// initData(true) plus a playing-bar refresh on the handler.
			if (PlaybackServiceUtil.isInitialized()) {
				if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
					if (DebugLog.isDebug) {
						DebugLog.log("fmlog", "FMMethodsUtils.initData(false)");
					}
					com.zaltatro.common.module.fm.FMMethodsUtils.initData(false);
					com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(
							new Intent("android.kugou.fm.playdata.complete.init"), true);
				} else {
					if (DebugLog.isDebug) {
						DebugLog.log("fmlog", "FM init beta");
					}
					com.zaltatro.common.module.fm.FMMethodsUtils.initData(true);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (playingBar != null) {
								playingBar.refreshFmState();
							}
						}
					});
				}
			}
		}
	}

	public com.zaltatro.android.app.player.helper.MediaPlayerHelper getMediaPlayer() {
		// Created on first call and reused afterwards.
		if (mediaPlayer == null) {
			mediaPlayer = new com.zaltatro.android.app.player.helper.MediaPlayerHelper(this);
		}
		return mediaPlayer;
	}

	@Override
	protected void onPlaybackServiceBound() {
		super.onPlaybackServiceBound();
		com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar = this.playingBar;
		if (playingBar != null) {
			playingBar.getProgressPresenter().reset();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (DebugLog.isDebug) {
			DebugLog.log("=========" + IntentExtras.getStringExtra(intent, "test"));
		}
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, ": intent=====" + intent.getDataString());
		}
		// The web callback sees the new intent before super.onNewIntent and setIntent. After
		// setIntent, getIntent() returns this intent.
		if (KugouWebCallBackUtil.getCallBack() != null) {
			KugouWebCallBackUtil.getCallBack().onNewIntent(intent);
		}
		super.onNewIntent(intent);
		setIntent(intent);
		com.zaltatro.android.msgcenter.push.MsgPushHandler.handleIntent(this, intent);
		// The delegate dispatches the intent only when the notification helper did not consume it.
		if (!NotificationHelper.getInstance().handleIntent(this, intent)) {
			com.zaltatro.common.base.IntentDispatcher.dispatch(intent, getDelegate());
		}
		// For the show_playpage action, pending fees resume only when the intent is not
		// from_kumusicapi. Every other action always resumes them.
		if ("com.zaltatro.android.show_playpage".equals(intent.getAction())
				? !intent.getBooleanExtra("from_kumusicapi", false) : true) {
			getMusicFeesDelegate().resumePendingFees();
		}
		if (DebugLog.isDebug) {
			DebugLog.log("trace6", "onNewIntent >>");
		}
		// Before the playback service is initialized, only the flag is set and extras are not
		// processed here. Once it is initialized, extras are processed at once with false.
		if (!PlaybackServiceUtil.isInitialized()) {
			isBound = true;
		} else {
			processIntentExtras2(false);
		}
		com.zaltatro.android.app.splash.foresplash.ForeSplashManager.getInstance().onNewIntent(this);
		if (intent.getBooleanExtra("KEY_EXTRA_SHOW_PUBLIS_PROGRESS", false)) {
			com.zaltatro.fanxing.shortvideo.ShortVideoHelper.showPublishProgress(this, 1);
		}
	}

	public void showFloatTask(int iconResId, String text) {
		// Null or empty text adds nothing and leaves appName as is.
		if (!TextUtils.isEmpty(text)) {
			TaskItemEntity itemEntity = new TaskItemEntity();
			itemEntity.setTaskType(7);
			itemEntity.setTaskState(2);
			itemEntity.setLabel(text);
			itemEntity.setDesc("");
			itemEntity.setIconId(iconResId);
			PlaybackServiceUtil.addFloatTask(itemEntity);
			appName = null;
		}
	}

	private void showMusicFeesDialog(final String cmd){
		if(!canShowMusicFees()){
			return;
		}
		// The key is cleared before the empty-command check, so an empty cmd still clears it. When
		// canShowMusicFees() is false, the key is left alone.
		com.zaltatro.common.environment.UserPrefs.setKey10109Value("");
		if(TextUtils.isEmpty(cmd)){
			return;
		}
		// A dialog already showing for the same command is kept. Otherwise the old one is
		// dismissed first, so at most one fee dialog is held.
		if (com.zaltatro.framework.musicfees.ui.DialogUtils.isShowing(feeDialog)
				&& com.zaltatro.android.audiobook.detail.pay.PurchaseUtils.isSameCommand(feeDialog, cmd)) {
			return;
		}
		com.zaltatro.framework.musicfees.ui.DialogUtils.dismiss(feeDialog);
		feeDialog = com.zaltatro.android.audiobook.detail.api.AudioBookPayApi.showPayDialog(cmd, getActivity());
	}

	private void handleFeeInfoIntent(Intent intent) {
		String objectExtra = intent.getStringExtra("key.fee.info.json");
		if (TextUtils.isEmpty(objectExtra)) {
			return;
		}
		com.zaltatro.framework.musicfees.task.ProgramPayParams info =
				com.zaltatro.framework.musicfees.task.ProgramPayParams.getInstance().fromJson(objectExtra);

		// The hash must be non-empty and equal the current track's hash, ignoring case. Otherwise
		// nothing resumes.
		if (info != null && !TextUtils.isEmpty(info.getHash()) &&
				info.getHash().equalsIgnoreCase(PlaybackServiceUtil.getCurrentHashvalue())) {
			//付费后继续
			PlaybackServiceUtil.resumeAfterPay();
		}


	}
}
