package com.zaltatro.android.app;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.ads.gdt.GdtWebDownloader;
import com.zaltatro.android.ads.gdt.notification.GdtNotificationManager;
import com.zaltatro.android.app.additionalui.AdditionalUiManager;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.boot.manager.BootStateManager;
import com.zaltatro.android.app.clipboardcmd.ClipBoardCmdManager;
import com.zaltatro.android.app.crossplatform.ConnectInfoHelper;
import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.android.app.asset.AssetEntranceDelegate;
import com.zaltatro.android.app.dialog.FanxingInstallDialog;
import com.zaltatro.android.app.dialog.manager.DialogQueueManager;
import com.zaltatro.android.app.eq.helper.EqHelper;
import com.zaltatro.android.app.pair.ForegroundEvent;
import com.zaltatro.android.app.event.SkinRestoreEvent;
import com.zaltatro.android.app.fanxing.live.head.LiveHeadManager;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebCallBackUtil;
import com.zaltatro.android.app.guide.x5.X5GuideHelper;
import com.zaltatro.android.app.marketguide.MarketGuideDialog;
import com.zaltatro.android.app.marketguide.MarketGuideTrigger;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.GameOverMsgManager;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.playbar.PlayBarEvent;
import com.zaltatro.android.app.player.core.MediaPlayerHelper;
import com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager;
import com.zaltatro.android.app.player.domain.queue.PlayQueueHelper;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.helper.PlayerCacheManager;
import com.zaltatro.android.app.n.ProgressDialogHelper;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.app.splash.foresplash.ResumeToForeSplashManager;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.audioidentify.helper.AudioIdentifyHelper;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.cpm.core.CpmHelper;
import com.zaltatro.android.denpant.core.DenpantHelper;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.DownloadManagerFragment;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.msgcenter.fxonlinemsg.FxArtistOnlineMsgHelper;
import com.zaltatro.android.mv.manager.MvManager;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.localmusic.helper.LocalMusicHelper;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.singer.musician.helper.MusicianEntryManager;
import com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.skin.SkinHelper;
import com.zaltatro.android.userCenter.invite.InviteManager;
import com.zaltatro.android.useraccount.helper.UserAccountHelper;
import com.zaltatro.android.voicehelper.DeviceManager;
import com.zaltatro.common.app.AppStateHandler;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.stat.UnicomStatHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.feeswitch.DirectJumpDialogManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.OpenUrlEvent;
import com.zaltatro.common.fxdialog.FxDialogManager;
import com.zaltatro.common.instruction.BaseInstructionHandler;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.module.list.ListMusicUtil;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.easytrace.EasyTraceReporter;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocationHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.fanxing.main.state.RoomListState;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.core.Lyric2Manager;
import com.zaltatro.framework.musicfees.feesmgr.FeesCacheManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.musicv3.MusicFeesV3Manager;
import com.zaltatro.framework.musicfees.ui.FeeDialogHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceListenerManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.stats.StatisticsHelper;
import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.ktv.android.common.helper.KtvSessionManager;
import com.zaltatro.ktv.segue.SegueText;
import com.zaltatro.ktv.push.handler.KtvPushHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.Map;

import rx.Subscription;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks
{
	/**
	 * A weak reference keeps this static field from holding the activity alive after it is
	 * destroyed.
	 */
	public static WeakReference<MediaActivity> instance;

	private static final String TAG = MediaActivity.class.getName();

	private Subscription subscription;
	public MediaPlayerHelper mediaPlayer;
	private FanxingInstallDialog dialog;
	private GuideAppRecommendUtil guideRecommendUtil;
	private MsgListener2 messageListener;
	private InstructionHandler instructionHandler;
	private MessageDialog popDialog;
	private SleepCountdownDialog sleepCountdownDialog;
	private Dialog feeDialog;
	String appName;
	String floatTitle;
	int floatRecId;
	private LocalMusicHelper localMusicHelper;
	private X5GuideHelper x5GuideHelper;
	KuqunCallbackHelper helper2;
	private FmPlayStateListener fmStateListener;
	private SkinHelper skinHelper;
	private MarketGuideDialog mediaPanel;
	private Subscription subscription2;
	private UiHandler mHandler;
	private CpmHelper cpmHelper;
	private Runnable pendingTask;
	private MarketGuideTrigger mCardController;
	private AdditionalUiManager additionalUi;
	private PlayingBarPresenter playingBar;
	private Subscription connectSubscription;
	private AccountUtils accountUtils;
	private Subscription loginSubscription;
	private final int presetCode;
	private final int presetFlag;
	private final int presetLevel;
	private final int presetMode;
	private DataHelper dataHelper;
	private AppStateHandler appHandler;
	private Runnable playbackManagerTask;
	private boolean isGuideShown;
	private BroadcastReceiver notificationBroadcastReceiver;
	private BluetoothReceiver bluetoothReceiver;
	DenpantHelper denpantHelper;
	private Map<BluetoothDevice, Long> bluetoothConnectTimes;
	private BluetoothStateReceiver bluetoothReceiver2;
	private boolean pendingFlag;

	public interface ActionCallback
	{
		void onAction();
	}

	/**
	 * The handler is created lazily on the first resume. onDestroy clears it only if it exists.
	 */
	private InstructionHandler getInstructionHandler()
	{
		if (instructionHandler == null)
		{
			instructionHandler = new InstructionHandler(
					"PlayerServiceHandler");
		}
		return instructionHandler;
	}

	@Override
	protected void onResume3()
	{
		super.onResume3();

		// The web callback may be absent, so it is checked for null each time.
		if (KugouWebCallBackUtil.getCallBack() != null)
		{
			KugouWebCallBackUtil.getCallBack().onActivityResume();
		}

		// The playing state follows the bar's buffering flag unless the service is initialized and
		// the KG FM player is in use, in which case it is always true. With no playing bar the
		// state is false.
		if (!PlaybackServiceUtil.isInitialized() || !KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
			if (playingBar == null || !playingBar.isBufferingState()) {
				updatePlayingState(false);
			}else {
				updatePlayingState(true);
			}
		}else {
			updatePlayingState(true);
		}

		// Instruction 5 is handled in InstructionHandler, which reports a play-count KPI on the
		// handler's own thread.
		getInstructionHandler().sendEmptyInstruction(5);

		// The check is refreshed only when the panel is hidden, the checks are enabled, and the
		// reported screen width differs from the real width.
		if (!isPanelShown() && DataChecks.isEnabled())
		{
			if (DisplayUtils.getScreenWidth(mContext) != DisplayUtils.getRealScreenWidth(mContext))
			{
				DataChecks.refresh(mContext, false, true);
			}
		}

		LyricRefreshHandle.getInstance().resume();
		BroadcastHelper.sendBroadcast(new Intent("action_update_unicom_view"));

		if (playingBar != null)
			playingBar.getLifecycleHelper().onResume();

		DiscoveryHelper.getInstance().onResume();

		PlaybackServiceUtil.setAppInBackground(false);
		
		com.zaltatro.android.audiobook.helper.AudioBookDialogGuard.check(this);
		
		com.zaltatro.common.youngmode.YoungModeManager.refreshState();

		// On newer systems the clipboard is only readable once the window has focus
		if (Build.VERSION.SDK_INT > 28)
		{
			getWindow().getDecorView().post(new Runnable()
			{
				@Override
				public void run()
				{
					ClipBoardCmdManager.getInstance().checkClipboard();
				}
			});
		}else {
			ClipBoardCmdManager.getInstance().checkClipboard();
		}

		// The float task is shown again on each resume, but only once appName is non-empty.
		if (!TextUtils.isEmpty(appName)) {
			Log.d("zhangsanccccc", "setupFloat: 5="+floatTitle);
			showFloatTask(floatRecId,floatTitle);
		}
		// Registered here and unregistered in onPause, so it is active only while the activity is
		// resumed.
		DirectJumpDialogManager.getInstance().register(this);
		// Paired with MusicianEntryManager.onPause() and onDestroy().
		MusicianEntryManager.onResume();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		NavigationBarCompat.applyNavigationBar(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The translucent navigation flag is added again on each focus change.
		if (NavigationBarCompat.isTranslucentNavigation())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	private class InstructionHandler extends BaseInstructionHandler
	{
		public InstructionHandler(String name)
		{
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction)
		{
			super.handleInstruction(instruction);
			// This must match the code sent from onResume3.
			if (instruction.what == 5)
			{
				StatisticsManager.report(new KpiPlayCount(MediaActivity.this));
			}
		}
	}

	@Override
	protected void onPause()
	{

		super.onPause();
		if (DebugLog.isDebugMode)
		{
			DebugLog.logFile("MediaActivityLifecycle","onPause");
		}

		if(KugouWebCallBackUtil.getCallBack() != null)
		{
			KugouWebCallBackUtil.getCallBack().onActivityPause();
		}

		DataCollector.getInstance().onActivityPause(this);

		Log.d("zhangsan","MediaActivity onPause: ");

		// The pause report is skipped while booting, while the guide is shown, or when
		// DisplayUtils says to skip it.
		if (!BootStateManager.getInstance().isBooting() &&
				!isGuideShown && !DisplayUtils.shouldSkipPauseReport())
		{
			this.appHandler.onActivityPause();
		}

		if (playingBar != null)
			playingBar.getLifecycleHelper().onPause();

		// This check is repeated below. Both steps run only while the bar is buffering and the app
		// is not exiting. One marks FM as interrupted, and the other stores the KG FM queue
		// position minus one, which gives -1 when the position is 0.
		if (playingBar != null && playingBar.isBufferingState() && !isAppExiting()) {
			SettingPreferences.getInstance().setFmInterrupted(true);
		}

		if (playingBar != null && playingBar.isBufferingState() && !isAppExiting()) {
			FmModule.setQueuePosition(KGFmPlaybackServiceUtil.getKGFmQueuePosition() -1);
		}

		EventBus.getDefault().post(new PlayBarEvent(304,null));

		DirectJumpDialogManager.getInstance().unregister(this);
		MusicianEntryManager.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (DebugLog.isDebugEnabled())
			DebugLog.logDebug(TAG, "onSaveInstanceState-->onSaveInstanceState,");
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState. "m_is_old" holds the VIP
		// type code.
		outState.putLong("userid", UserPrefs.getValidUserId());
		outState.putString("username", UserPrefs.getUserName());
		outState.putString("nickname", UserPrefs.getNickname());
		outState.putString("userimageurl", UserPrefs.getBoundPhone());
		outState.putInt("m_is_old", UserPrefs.getVipTypeCode());
		outState.putBoolean("isSendStatist", UnicomStatHelper.isSendStatist);
		if (playingBar != null)
			playingBar.getLifecycleHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (DebugLog.isDebugEnabled())
			DebugLog.logDebug(TAG, "onRestoreInstanceState-->savedInstanceState=," + savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		UserData user = UserData.newInstance();
		// Android only calls this method with a non-null bundle. A missing key reads back as 0,
		// null or false, and that value is still saved as the user.
		long userId = savedInstanceState.getLong("userid");
		String userName = savedInstanceState.getString("username");
		String nickName = savedInstanceState.getString("nickname");
		String userImage = savedInstanceState.getString("userimageurl");
		int m_is_old = savedInstanceState.getInt("m_is_old");
		user.setUserId(userId);
		user.setNickname(nickName);
		user.setUserName(userName);
		user.setUserImageUrl(userImage);
		user.setIsOld(m_is_old);

		UnicomStatHelper.isSendStatist = savedInstanceState.getBoolean("isSendStatist");
		// The user is saved only after every field is filled in from the bundle.
		UserPrefs.saveUserData(user);
		if (playingBar != null)
			playingBar.getLifecycleHelper().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void finish()
	{
		// When there is no playing bar, the callback is built in non-radio mode.
		final boolean isRadio = playingBar == null ? false : playingBar.isRadioState();
		// helper2 must be set by now, since it is dereferenced without a null check.
		PlaybackServiceUtil.unregistKuqunPlayCallback(helper2.createPlayCallback(getBaseContext(), mHandler, isRadio));
		KGFmPlaybackServiceUtil.removeKGKGFmPlayStateListener(fmStateListener);
		if (DebugLog.isDebugMode)
			DebugLog.logDebug("Exit001", "MediaActivity.finish end");
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Several fields below, such as bluetoothReceiver, bluetoothReceiver2, dataHelper,
		// mHandler and guideRecommendUtil, are used without null checks. They must have been set
		// during creation.
		super.onDestroy();

		CouponTaskManager.getInstance().release();

		MyMusicHelper.reset();
		MyMusicHelper.release();

		DiscoveryHelper.getInstance().release();

		DeviceManager.getInstance().release();

		reportAudioRouteEnd();
		KGSystemUtil.setMediaActivityAlive(false);
		DownloadManagerFragment.onAppExit();

		if (skinHelper != null)
		{
			skinHelper.release();
		}
		// The field is nulled after release so later code sees no player.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The sleep dialog is dismissed only if it is still showing.
		if (sleepCountdownDialog != null && sleepCountdownDialog.isShowing())
			sleepCountdownDialog.dismiss();
		StatisticsHelper.getInstance().release();
		EventBus.getDefault().unregister(this);

		LiveHeadManager.getInstance().release();

		FxArtistOnlineMsgHelper.release();

		GameOverMsgManager.getInstance().removeListener(MgrFragment.class.getName());

		KtvSessionManager.clear();
		KtvSessionManager.getInstance(this).release();

		MsgCenterManager.removeListener("TAG_ALL", messageListener);

		// The key must be the same one used with IpcHelper.runWhenReady for this task.
		IpcHelper.cancelWhenReady("@2:@manual:PlaybackManager", playbackManagerTask);
		bluetoothReceiver.unregister();
		bluetoothReceiver2.unregister();
		dataHelper.release();
		LocalMusicManager.clearCache();

		com.zaltatro.android.audiobook.asset.download.manager.AudioBookDownloadManager.release();
		LyricRefreshHandle.getInstance().release();
		CloudMusicUtil.getInstance().release();
		// A failure while releasing downloads is logged and does not stop the rest of the
		// teardown.
		try
		{
			DownloadManager2.getInstance().release();
		} catch (Exception e)
		{
			DebugLog.logException(e);
		}
		// A failure to unregister is ignored so the teardown continues.
		try
		{
			guideRecommendUtil.unregisterReceiver();
		} catch (Exception e)
		{
		}
		mHandler.removeCallbacksAndMessages(null);
		// The handler exists only if onResume3 ever ran.
		if (instructionHandler != null)
			instructionHandler.removeCallbacksAndInstructions(null);
		ListMusicUtil.clear();
		if (DebugLog.isDebugMode)
			DebugLog.logVerbose("test", "media onDestroy--->");
		LocationHelper.getInstance().destroy();
		PreferenceStore.flush();
		if (additionalUi != null)
			additionalUi.clearPanels();

		ScanManager.getInstance().stop();
		// The static channel mode is reset, so it does not carry over into the next launch.
		com.zaltatro.android.app.player.settings.PlayerSettings.channelMode = "Normal";
		LyricManager.getInstance().clearCache();
		LyricManager.getInstance().release();
		Lyric2Manager.release();
		AudioIdentifyHelper.release();
		ActionSheetHelper.dismissAll();
		PlayQueueHelper.getInstance(this).release();
		getDelegate().release();
		MvManager.getInstance().release();
		SearchPlayManager.release();
		InviteManager.getInstance().release();
		FxDialogManager.getInstance().release();
		EqHelper.release();

		FeesManager.getInstance().release();

		FeesCacheManager.getInstance().clear();

		MusicFeesV3Manager.getInstance().clear();

		AnchorEntranceManager.getInstance().release();
		ResumeToForeSplashManager.dismiss();

		DialogQueueManager.clear();

		AppContextHolder.release();

		UnicomStatHelper.cancelRequests();

		if (ActivityForegroundTracker.getInstance() != null)
		{
			ActivityForegroundTracker.getInstance().release();
		}

		ShortVideoController.release();

		SettingPreferences.getInstance().putBoolean("configChange", false);

		// Each subscription is unsubscribed only if it was created.
		if (connectSubscription != null)
			connectSubscription.unsubscribe();
		if (subscription2 != null)
			subscription2.unsubscribe();
		if (loginSubscription != null)
			loginSubscription.unsubscribe();
		if (subscription != null)
			subscription.unsubscribe();
		if (accountUtils != null)
			accountUtils.release();
		SingerPageNavigator.clear();
		if (cpmHelper != null)
			cpmHelper.release();
		FeeDialogHelper.dismiss(feeDialog);
		UserAccountHelper.release();
		PlayerCacheManager.getInstance().clear();

		if (x5GuideHelper != null)
		{
			x5GuideHelper.release();
		}
		RoomListState.clear();

		if (localMusicHelper != null)
			localMusicHelper.release();
		ClipBoardCmdManager.getInstance().release();

		if (mCardController != null)
		{
			ServiceListenerManager.getInstance().removeListener(mCardController);
		}

		ProgressDialogHelper.unsubscribe();
		ProgressDialogHelper.clearReferences();

		AssetEntranceDelegate.getInstance().release();
		unregisterRefreshReceiver();
		if (mediaPanel != null)
			mediaPanel.dismiss();
		GdtWebDownloader.release();

		GdtNotificationManager.release();
		MusicianEntryManager.onDestroy();

		NewSongPopupHelper.release();

	}

	public void onEventMainThread(DlnaConnectManager.QrScanEvent event) {
		// A progress dialog is shown only when no DLNA dialog is already up.
		if (!DlnaConnectManager.isDialogShowing()) {
			showProgressDialog();
		}
	}
	public void onEventMainThread(DlnaConnectManager.LinkFailEvent event) {
		// The progress dialog is closed before the failure dialog is shown, so the two are never
		// on screen together.
		dismissProgressDialog();
		DlnaConnectManager.showDialog(getActivity(),event.getReason());
	}


	/**
	 * Only a move to the foreground matters here. The restore is attempted only when the restore
	 * switch is on and the network is available. It waits for the PlaybackManager IPC to be ready
	 * and then runs off the main thread.
	 */
	public void onEventMainThread(final ForegroundEvent event)
	{
		if (!event.isBackground)
		{
			if (!ConnectInfoHelper.isRestoreConnectionSwitchOpen())
				return;
			if (!NetworkUtils.isNetworkAvailable(this))
				return;
			IpcHelper.runWhenReady("@2:@manual:PlaybackManager", new Runnable() {
				@Override
				public void run() {
					BackgroundExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ConnectInfoHelper.tryRestoreConnection("MediaActivity onEventMainThread foreGroundEvent");
						}
					});
				}
			});

		}
	}

	public void onEventMainThread(OpenUrlEvent urlEvent)
	{
		// A null event or an empty URL is ignored. Otherwise the built URL opens in a web fragment
		// started from the current fragment.
		if (urlEvent != null)
		{
			if (!TextUtils.isEmpty(urlEvent.getUrl()))
			{
				String url = NavigationUtils.buildWebUrl(urlEvent.getUrl());
				Bundle bundle = new Bundle();
				bundle.putString("web_url", url);
				getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
			}
		}
	}

	public void onEventMainThread(OpenUrlEvent.PcQrScanEvent event)
	{
		// Records the play source for tracking.
		PlaySourceTracker.setSource("\u626b\u9177\u72d7PC\u957f\u94fe\u4e8c\u7ef4\u7801");
	}

	/**
	 * 播放条同步显示状态事件
	 *
	 * @param event
	 */
	public void onEventMainThread(PlayerStateEvent event)
	{
		if (event == null) {
			return;
		}
		boolean sync = false;
		// The playing bar takes the event only while its page is resumed or when the event hides
		// it. sync ends up true only when the bar took a visible event, and in that case the
		// bottom tab is skipped. A hide event therefore reaches both views, and a show event
		// reaches the tab only when the bar could not take it.
		if (playingBar != null && (playingBar.isPageResume() || !event.isVisible())) {
			sync = event.isVisible();
			playingBar.syncState(event.getState());
		}

		if (sync)
			return;

		if (additionalUi != null && additionalUi.bottomTabView != null && (additionalUi.bottomTabView.isPageResume() || !event.isVisible()))
			additionalUi.bottomTabView.syncState(event.getState());
	}

	/**
	 * 恢复自定义皮肤
	 */
	public void onEventMainThread(SkinRestoreEvent event)
	{
		if (DebugLog.isDebugEnabled())
			DebugLog.logDebug("SkinEngine", "\u6062\u590d\u81ea\u5b9a\u4e49\u76ae\u80a4\u6536\u5230eventbus:" + event.isInvalid());

		// A valid skin event only closes any open expiry prompt.
		if (!event.isInvalid())
		{
			if (popDialog != null && popDialog.isShowing())
			{
				popDialog.dismiss();
			}
		}
		else
		{
			// An invalid skin raises no prompt for a paid user with a valid account, when
			// isKey143Enabled is true, or while the prompt is already showing. That last check
			// keeps the dialog from being built twice.
			if ((UserPrefs.hasValidUser() && UserPrefs.isPaidUser()) || UserPrefs
					.isKey143Enabled())
			{
				return;
			}
			if (popDialog != null && popDialog.isShowing())
			{
				return;
			}
			popDialog = new MessageDialog(this);
			popDialog.setMessage(
					"\u4f1a\u5458\u76ae\u80a4\u65e0\u6cd5\u7ee7\u7eed\u4f7f\u7528\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5df2\u9000\u51fa\u767b\u5f55\u6216\u4f1a\u5458\u5df2\u8fc7\u671f\u3002");
			popDialog.setTitleVisible(false);
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setPositiveHint("\u770b\u770b\u522b\u7684\u76ae\u80a4");
			popDialog.setNegativeHint("\u5173\u95ed");
			// Clicks do not auto-dismiss, so each click handler dismisses the dialog itself.
			popDialog.setDismissOnClickView(false);
			popDialog.setOnDialogClickListener(new DialogClickListener()
			{
				@Override
				public void onOptionClick(DialogOption cmd)
				{

				}

				@Override
				public void onPositiveClick()
				{
					// The flag must be set before dismiss(), because the dismiss listener reads it
					// to decide whether to report the dismiss trace.
					popDialog.setPositiveClicked(true);
					popDialog.dismiss();
					
                    EasyTraceReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_EXPIRED_DIALOG_POSITIVE));
					NavigationUtils.openSkinCenter(getCurrentFragment());
				}

				@Override
				public void onNegativeClick()
				{
					popDialog.dismiss();
				}
			});
			popDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// A close without a positive click counts as a dismiss, whether it came from
					// the negative button or from back.
					if(!popDialog.isPositiveClicked()){
						EasyTraceReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_EXPIRED_DIALOG_DISMISS));
					}
				}
			});
			popDialog.show();
			// Reported after show(), so the show trace counts only dialogs that were actually
			// shown.
			EasyTraceReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_EXPIRED_DIALOG_SHOW));
		}
	}

	public void onEventMainThread(SegueText segueText) {
		// The push is handled only when the title is non-empty. The subtitle is passed as it
		// stands and may be null.
		if (segueText != null && !TextUtils.isEmpty(segueText.title))
		{
			KtvPushHelper.handlePush(segueText.title,segueText.subtitle);
		}
	}
}
