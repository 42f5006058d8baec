package com.zaltatro.android.app;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.advertise.data.AdConfigLoader;
import com.zaltatro.android.app.additionalui.AdditionalLayout;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.minibar.MiniBarLayer;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.fanxing.FxOpenPushGiftEvent;
import com.zaltatro.android.app.flexowebview.FlexoResultDispatcher;
import com.zaltatro.android.app.flexowebview.KugouWebCallBackUtil;
import com.zaltatro.android.app.guide.x5.X5GuideHelper;
import com.zaltatro.android.app.lockscreen.CancelNotificationEvent;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.marketguide.MarketGuideConfigHelper;
import com.zaltatro.android.app.marketguide.MarketGuidePrefs;
import com.zaltatro.android.app.marketguide.MarketGuideTrigger;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.share.DailyTaskHelper;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPageManager;
import com.zaltatro.android.app.player.background.BackgroundConfig;
import com.zaltatro.android.app.player.runmode.RunModeDialog;
import com.zaltatro.android.app.player.runmode.RunModeEvent;
import com.zaltatro.android.app.remixflutter.model.MutableTask;
import com.zaltatro.android.app.remixflutter.model.Task;
import com.zaltatro.android.app.splash.foresplash.ForeSplashManager;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.app.userfeedback.FeedbackTipHelper;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.SkinWidget;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingTotal;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.android.netmusic.discovery.cache.DiscoveryCacheHelper;
import com.zaltatro.android.netmusic.discovery.data.DiscoveryHelper;
import com.zaltatro.android.share.countersign.event.CountersignColorEvent;
import com.zaltatro.android.share.countersign.event.CountersignDismissEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ktvplayingbar.KtvPlayingBar;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.ConfigUpdatedEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.DataEvent;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.event.SecondaryColorEvent;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.NavigationMoreWindow;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.protocol.AvatarRequestManager;
import com.zaltatro.framework.mymusic.cloudlist.event.FeedbackCountEvent;
import com.zaltatro.framework.service.util.PlaybackObserverManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback,
        GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {

    public static WeakReference<MediaActivity> instance;
    private static final String TAG = MediaActivity.class.getName();
    private final int REQUEST_LOGIN;
    private final int REQUEST_SHARE;
    private final int REQUEST_SCAN;
    private final int REQUEST_DOWNLOAD;
    private final int requestCodeE;
    private MediaHandler uiHandler;
    private WorkHandler handler;
    private PlaybackClient playbackClient;
    NotificationManager notificationManager;
    ActivityHelper activityHelper;
    private com.zaltatro.android.cpm.manager.CpmManager cpmManager;
    private BroadcastReceiver broadcastReceiver;
    private BottomBar bottomBar;
    private SkinWidget skinWidget;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialog;
    private boolean isDialogShowing;
    private ActionCallback callback;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialogManager;
    private com.zaltatro.android.app.dialog.FanxingInstallDialog dialog;
    private GuideAppRecommendUtil guideRecommendUtil;
    private Runnable pendingRunnable;
    private Runnable deferredRunnable;
    private NavigationMoreWindow moreWindow;
    private MarketGuideTrigger cardController;
    private AdditionalUiController additionalUi;
    private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar;
    private MiniBarLayer additionalUiController;
    private X5GuideHelper x5GuideHelper;

    private int lastSwitchPosition;
    private Runnable minigameRunnable;

    private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter.PlayingBarStateProvider barCallback;
    private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter.PlayingBarListener barListener;

    public interface ActionCallback {
        void onDone();
    }

    private class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        public InstructionHandler(String str) {
            super(str);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            // Type 5 instructions also send a play-count KPI after the default handling.
            if (instruction.type == 5) {
                StatisticsManager.send(new com.zaltatro.framework.statistics.kpi.KpiPlayCount(MediaActivity.this));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.debug("devone", "keyCode2:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                DataCollector.getInstance().collect(DataEvent.EventType.HomePress);
                break;
            case KeyEvent.KEYCODE_BACK:
                DataCollector.getInstance().collect(DataEvent.EventType.BackPress);
                break;
            default:
                break;
        }
        // 拦截迷你栏dialog
        if (additionalUiController != null && additionalUiController.handleKeyDown()) {
            return true;
        }

        // 拦截全屏悬浮页面
        if (keyCode == KeyEvent.KEYCODE_BACK && additionalUiController != null && additionalUiController.isShowing()
                && !isMenuShowing()) {
            additionalUiController.dismiss();
            return true;
        }

        // 菜单(即更多界面)
        if (keyCode == KeyEvent.KEYCODE_BACK && additionalUi != null && additionalUi.isMenuPanelShowing()) {
            additionalUi.dismissMenuPanelIfShowing();
            return true;
        }

        boolean key = super.onKeyDown(keyCode, event);
        // Volume, back, menu and media keys are handled here only when the framework did not
        // consume the key. The return value stays the framework's unless a case returns true
        // itself.
        if (!key && keyCode != KeyEvent.KEYCODE_HOME) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    boolean isKtvRoom = false;
                    boolean b = isPlayerShowing() && PlayerPageManager.getInstance() != null
                            && PlayerPageManager.getInstance().isKtvRoom();
                    if (b) {
                        isKtvRoom = true;
                    }

                    BootSplashManager.getInstance().userInteracted = true;
                    ForeSplashManager.getInstance().userInteracted = true;
                    // Volume keys are taken over only when the Kugou decoder is supported.
                    // Otherwise the method falls through and returns false, so the system changes
                    // the volume.
                    if (KGSystemUtil.isSupportedKugouDecoder()) {
                        // In a KTV room the key is swallowed and the volume does not change.
                        if (isKtvRoom) {
                            return true;
                        }
                        // DLNA output is driven by the code passed to setDLNAVolume; the down and
                        // up keys pass different codes.
                        if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                            PlaybackServiceUtil.setDLNAVolume(25);
                        } else {
                            if (getVolumnPopupWindow() != null) {
                                showVolumnWindow();
                                // The new level is the current level minus one step. The key is
                                // still consumed when no popup window exists.
                                getVolumnPopupWindow().setVolume(
                                        DisplayUtils.getCurrentVolume(this) - DisplayUtils.getVolumeStep());
                            }
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    boolean isKtvRoom1 = false;
                    boolean b2 = isPlayerShowing() && PlayerPageManager.getInstance() != null
                            && PlayerPageManager.getInstance().isKtvRoom();
                    if (b2) {
                        isKtvRoom1 = true;
                    }

                    BootSplashManager.getInstance().userInteracted = true;
                    ForeSplashManager.getInstance().userInteracted = true;
                    if (KGSystemUtil.isSupportedKugouDecoder()) {
                        // This check runs before the KTV test, so the headset warning can appear
                        // even when the key is then swallowed. Each press starts a new
                        // single-thread executor.
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (PlaybackServiceUtil.getKuqunDjLiveStatus()
                                        && !DisplayUtils.isHeadsetPlugged(activityContext)) {
                                    showToast("已开启语音直播，音量增加会影响语音效果，请戴上耳机");
                                }
                            }
                        });

                        if (isKtvRoom1) {
                            return true;
                        }
                        if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                            PlaybackServiceUtil.setDLNAVolume(24);
                        } else {
                            if (getVolumnPopupWindow() != null) {
                                showVolumnWindow();
                                getVolumnPopupWindow().setVolume(
                                        DisplayUtils.getCurrentVolume(this) + DisplayUtils.getVolumeStep());
                            }
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    boolean local = true;
                    // The back press is consumed here only when the queue panel actually dismissed
                    // something and neither the player nor the menu is showing.
                    if (additionalUiController != null && additionalUiController.dismiss()) {
                        local = false;
                    }

                    if (!isPlayerShowing() && !isMenuShowing() && !local)
                        return true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The menu toggles only when the current fragment declares one. Otherwise the
                    // key falls through.
                    if (getCurrentFragment() != null && getCurrentFragment().hasMenu()) {
                        if (isMenuShowing()) {
                            hideMenu(true);
                        } else {
                            showMenu(true);
                        }
                        return true;
                    }
                    break;
                // 86 is KeyEvent.KEYCODE_MEDIA_STOP. During a ringing or active call it pauses
                // playback instead of stopping.
                case 86:
                    TelephonyManager tm = (TelephonyManager) KGCommonApplication.getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (DebugLog.isDebug) {
                        DebugLog.log("Callstate" + tm.getCallState());
                    }
                    // Playback is paused only when the call state is not idle and something is
                    // playing.
                    if (tm != null) {
                        int state = tm.getCallState();
                        if (state != TelephonyManager.CALL_STATE_IDLE) {
                            if (PlaybackServiceUtil.isPlaying()) {
                                PlaybackServiceUtil.pause(39);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on the menu key is consumed so the framework never acts on it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlaybackServiceUtil.notifyConfigurationChanged();
        // All of this runs only on devices that support rotation. Portrait closes the more window,
        // and every change refreshes the skin and broadcasts the skin change.
        if (DisplayUtils.supportsRotation()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (moreWindow != null && moreWindow.isShowing()) {
                    moreWindow.dismiss();
                }
            }
            SkinManager2.getInstance().refresh();
            BroadcastHelper.sendBroadcast(new Intent("action.com.kugou.android.skin.changed"));
        }
    }

    @Override
    public void onFinishAll() {
        super.onFinishAll();
        FragmentExitTask.traceFragmentExit(2);
    }

    @Override
    public void onFinishFragment(int finishTag) {
        super.onFinishFragment(finishTag);
        // Only finishTag 0 is handled. Fragments of source type 2 or 3 keep the discovery cache.
        // Any other type clears it, including when there is no current fragment, which counts as
        // type 0.
        if (finishTag == 0) {
            AbsFrameworkFragment fragment = getCurrentFragment();
            int type = 0;
            if (fragment != null)
                type = fragment.getFragmentSourceType();

            if (type == 2 || type == 3) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("devfour-onFinishFragment", "detectMemory");
                }
            } else {
                DiscoveryCacheHelper.clearCache(null);
                if (DebugLog.isDebug) {
                    DebugLog.trace("devfour-onFinishFragment", "clearCache");
                }
            }
        }
    }

    @Override
    public void dismissTaskTip() {
        TaskTipManager.dismissPopup();
    }

    @Override
    public void onMainPageEntered() {
        super.onMainPageEntered();
        if (this.additionalUiController != null) {
            this.additionalUiController.dismiss();
        }

        // The flag keeps the discovery refresh to at most one call when both the playing bar and
        // the bottom tab report a resumed page.
        boolean hasSetResumed = false;
        if (this.playingBar != null) {
            this.playingBar.onFeeStateChanged(null);
            if (this.playingBar.isPageResume()) {
                hasSetResumed = true;
                DiscoveryHelper.getInstance().refresh();
            }
        }
        if (this.additionalUi != null) {
            this.additionalUi.bottomTabView.onFeeStateChanged(null);
            if (this.additionalUi.bottomTabView.isPageResume() && !hasSetResumed) {
                DiscoveryHelper.getInstance().refresh();
            }
        }
        FragmentExitTask.traceFragmentExit(4);
    }

    @Override
    public void onMainPageReturned() {
        super.onMainPageReturned();
        if (additionalUiController != null) {
            additionalUiController.dismiss();
        }
        // Same single-refresh rule as on entering the main page; only the trace code differs.
        boolean hasSetResumed = false;
        if (playingBar != null) {
            playingBar.onFeeStateChanged(null);

            if (playingBar.isPageResume()) {
                hasSetResumed = true;
                DiscoveryHelper.getInstance().refresh();
            }
        }
        if (additionalUi != null) {
            additionalUi.bottomTabView.onFeeStateChanged(null);
            if (additionalUi.bottomTabView.isPageResume() && !hasSetResumed) {
                DiscoveryHelper.getInstance().refresh();
            }
        }
        FragmentExitTask.traceFragmentExit(5);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (additionalUi != null) {
            additionalUi.onSkinChanged();
        }
        if (skinWidget != null) {
            skinWidget.refreshSkin();
        }
        updateSkin(false);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
        DeepLinkManager.onSkinChanged();
        MyCloudMusicListFragment.onSkinChanged();
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
    }

    public boolean isSkinDialogShowing() {
        return isDialogShowing;
    }

    public void setDismissCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismissCallBack() {
        if (DebugLog.isDebug) DebugLog.debug("HotSkinPushManager", "dismissCallBack");
        // The flag is cleared before the callback runs. The callback is kept, so a later dismiss
        // calls it again.
        isDialogShowing = false;
        if (this.callback != null) {
            this.callback.onDone();
        }
    }

    /**
     * 开启后台检测
     */
    private void scheduleDelayedCheck() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DisplayUtils.isScreenOn() && !DisplayUtils.isAppOnForeground(MediaActivity.this)) {
                    // The message is sent only if after ten seconds the screen is on and the app
                    // is in the background. Old 76 messages are removed first so at most one is
                    // queued.
                    Message msg = Message.obtain();
                    msg.what = 76;
                    handler.removeMessages(76);
                    handler.sendMessage(msg);
                }
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }

    /**
     * 此方法来调用fragment的onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ==========================");
        // FlexoWebview的回调
        if (FlexoResultDispatcher.getInstance().handleActivityResult(requestCode, resultCode, data)) return;
        if (KugouWebCallBackUtil.getCallBack() != null)
            KugouWebCallBackUtil.getCallBack().onActivityResult(requestCode, resultCode, data);
        if (data != null) Tencent.onActivityResultData(requestCode, resultCode, data, null);

        // Code 999 from request 100 closes the skin dialog state and runs the stored dismiss
        // callback.
        if (requestCode == 100 && resultCode == 999) {
            dismissCallBack();
        }
        getAccountUtils().handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            Log.d(TAG, "onActivityResult: showGuideActivity(): resultCode: " + resultCode);
            // Result 300 opens the guide with true and 301 with false. Any other result for
            // request 101 is ignored.
            if (resultCode == 300) {
                showGuideActivity2(true);
            } else if (resultCode == 301) {
                showGuideActivity2(false);
            }
        }

        if (requestCode == 1000 || requestCode == 1001) {
            EventBus.getDefault().post(new FxOpenPushGiftEvent(requestCode));
        }

        // This runs last, so fragments receive the result after every activity-level handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isLockScreenOnTop() {
        return getTopActivityClassName().endsWith(LockScreenActivity.class.getSimpleName());
    }

    private String getTopActivityClassName() {
        // With no running task the name is empty, so the lock-screen check returns false. The
        // match compares the end of the short class name with the simple name.
        List<ActivityManager.RunningTaskInfo> info = SecretAccess.getRunningTasks(1);
        if (info != null && info.size() > 0)
            return info.get(0).topActivity.getShortClassName();
        return "";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (DebugLog.isDebug) {
                DebugLog.info("devthree-dispatchTouchEvent", "ACTION_DOWN on MediaActivity");
            }
            // The boot splash may consume the touch. Otherwise every ACTION_DOWN queues message 65
            // after 500 ms, and these messages are not de-duplicated.
            if (BootSplashManager.getInstance().handleTouch(event, this)) {
                return true;
            }
            uiHandler.sendEmptyMessageDelayed(65, 500L);
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isWifiConnected;

    public void onEvent(ConfigUpdatedEvent event) {
        if (DebugLog.isDebug) DebugLog.debug("devtwo_admaster", "config is updated");
        // The sticky event is removed so a later registration does not receive it again. Message
        // 19 is cleared before sending so only one is queued.
        EventBus.getDefault().removeStickyEvent(event);
        uiHandler.removeMessages(19);
        uiHandler.sendEmptyMessage(19);
        // The ad config load runs off the posting thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdConfigLoader.load();
            }
        });
    }

    /**
     * onEvent handlers run on the posting thread. Each handler here keeps only the latest runnable
     * and overwrites any earlier one.
     */
    public void onEvent(LoginCompleteEvent event) {
        minigameRunnable = event.runnable;
    }

    public void onEvent(Task task) {
        deferredRunnable = task.task;
    }

    public void onEvent(MutableTask task) {
        pendingRunnable = task.task;
    }

    private void dispatchAvatar(AvatarDownloadApm.AvatarApm avatar) {
        if (avatar != null) {
            // Nothing is requested while Kuqun is playing. Background styles not listed below
            // request nothing either.
            if (PlaybackServiceUtil.isKuqunPlaying()) return;// 在酷群直接过滤，不需要下载资源和展示
            BackgroundConfig.BackgroundStyle style = SettingPreferences.getInstance().getBackgroundStyle();
            switch (style) {
                case None:
                case Album:
                case Album_SQUARE_BIG:
                case Album_SQUARE_SMALL:
                case Run:
                    AvatarRequestManager.getInstance().requestAlbumAvatar(avatar);
                    break;
                case SoClip:
                case FullScreen:
                    AvatarRequestManager.getInstance().requestFullScreenAvatar(avatar);
                    break;
            }
        }
    }

    public void onEventMainThread(CountersignColorEvent event) {
        if (additionalUiController != null) {
            additionalUiController.updateColorType(MiniBarLayer.primaryColorType);
        }
    }

    public void onEventMainThread(CancelNotificationEvent event) {
        if (notificationManager != null) {
            notificationManager.cancel(2000);
        }
    }

    public void onEventMainThread(CountersignDismissEvent event) {
        if (additionalUiController != null) {
            additionalUiController.dismiss();
        }
    }

    public void onEventMainThread(SecondaryColorEvent event) {
        if (additionalUiController != null) {
            additionalUiController.updateColorType(MiniBarLayer.secondaryColorType);
        }
    }

    public void onEventMainThread(RankingTotal event) {
        // Assumes the main fragment exists when the event arrives on the main thread.
        getDelegate().getMainFragment().setRankingTotal(event.getTotal());
    }

    private void updateUserFeedbackState() {
        // The bar is hidden first so that it reappears only when the network is currently
        // available.
        if (bottomBar.isShowing()) {
            bottomBar.hide();
        }
        if (DisplayUtil.isNetworkAvailable(getActivity())) {
            bottomBar.show();
        }
        String userFeedbackState = SettingPreferences.getInstance().getUserFeedbackState();
        // The stored state has the form flag_text_count. For "true__5" the split gives ["true",
        // "", "5"], so the tip shows " " with count 5. A count that is not a number falls back to
        // 0, and a first part other than "true" shows no tip.
        String[] result = userFeedbackState.split("_");
        int defaultNumber = 0;
        if (result != null && result.length > 0 && Boolean.parseBoolean(result[0])) {
            if (result.length > 2) {
                try {
                    defaultNumber = Integer.parseInt(result[2]);
                } catch (NumberFormatException e) {
                    defaultNumber = 0;
                }
            }
            FeedbackTipHelper.showTip(TextUtils.isEmpty(result[1]) ? " " : result[1], false, defaultNumber);
        }
    }

    /**
     * This runs on the EventBus background thread and shows the count with a blank text.
     */
    public void onEventBackgroundThread(FeedbackCountEvent event) {
        FeedbackTipHelper.showTip(" ", false, event.getCount());
    }

    public void onEventMainThread(RunModeEvent event) {
        if (!isWifiConnected && KGSystemUtil.isMediaActivityAlive()) {
            final RunModeDialog runModeDialog = new RunModeDialog();
            // The flag holds what show() returned, and a true result blocks further dialogs for
            // later events. Only the two buttons reset it; an option click leaves it set.
            isWifiConnected = runModeDialog.show(this, new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    isWifiConnected = false;
                    runModeDialog.confirm();
                }

                @Override
                public void onNegativeClick() {
                    isWifiConnected = false;
                    FragmentLauncher.startFragment(PlayerFragment.class, null);
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }
    }

    public com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter getPlayingBarLayer() {
        return playingBar;
    }

    @Override
    protected void setupAdditionalUi() {
        super.setupAdditionalUi();
        // The controller must be attached before the playing bar and queue panel are read from it.
        // Every later step in this method relies on those three fields.
        AdditionalUiController additionalUiController = new AdditionalUiController(this, barCallback, barListener);
        additionalUiController.attachTo(this, getRootLayout());
        this.additionalUi = additionalUiController;
        this.playingBar = this.additionalUi.getPlayingBar();
        // The local variable shadows the field of the same name. The local is the new
        // AdditionalUiController, and the shadow views below come from it. The field is the
        // MiniBarLayer queue panel read on this line.
        this.additionalUiController = this.additionalUi.getQueuePanel();

        // A value of -1 or below means no tab position has been recorded yet, so the resumed state
        // is left alone. Zero sets it to false and any positive value sets it to true.
        if (this.lastSwitchPosition > -1) {
            this.additionalUi.setResumed(this.lastSwitchPosition > 0);
        }

        ActionSheetHelper.bindShadowViews(additionalUiController.getFirstShadowView(),
                additionalUiController.getSecondShadowView());

        AbsFrameworkFragment fragment = getCurrentFragment();
        if (fragment != null) {
            this.playingBar.setPlayingBarVisible(fragment.hasPlayingBar());

            // Source type 3 attaches the KTV mini bar and type 1 the AI reading bar. Other types
            // get neither.
            if (fragment.getFragmentSourceType() == 3) {
                initKtvPlayingBar();
                getDelegate().showKtvMiniBar(fragment.hasKtvMiniBar());
            } else if (fragment.getFragmentSourceType() == 1) {
                addAiReadPlayBar();
                getDelegate().attachAiReadBar(fragment);
            }
        }

        initGuideHelper();

        checkGrayscaleVersion();

        initMiniGameTask();
    }

    private void initMiniGameTask() {
        // A missing switch value counts as enabled (default 1). Each call registers a new playback
        // listener.
        boolean stochastic = ConfigManager.getInstance().getInt(AppConstants.MINI_GAME_SWITCH, 1) == 1;
        if (DailyTaskHelper.isTaskDone(1) || !stochastic) {
            return;
        }

        com.zaltatro.android.app.minigame.GamePlaybackListener playbackListener = new com.zaltatro.android.app.minigame.GamePlaybackListener();
        PlaybackObserverManager.getInstance().addObserver(playbackListener);
    }

    private void checkGrayscaleVersion() {
        if (!MarketGuideConfigHelper.isEnabled()) return;

        if (DebugLog.isDebug) DebugLog.trace("devfive", "上个非灰度版本:" + MarketGuidePrefs.getInstance().getLastVersionCode() + "  是否灰度" + DisplayUtils.isGrayVersion());

        // Show counters are reset only when the stored version differs and this is not a gray
        // build, so gray builds never reset them.
        if (MarketGuidePrefs.getInstance().getLastVersionCode() != DisplayUtils.getVersionCode(this)
                && !DisplayUtils.isGrayVersion()) {

            MarketGuidePrefs.getInstance().setShowTimes(0);
            MarketGuidePrefs.getInstance().setShown(false);
            MarketGuidePrefs.getInstance().setLastVersionCode(DisplayUtils.getVersionCode(this));
        }

        if (DebugLog.isDebug) DebugLog.trace("devfive", "此版本是否已经展示过:" + MarketGuidePrefs.getInstance().isShown());
        if (!MarketGuidePrefs.getInstance().isShown()) {
            // The trigger instance is reused across calls, but it is added as an observer on each
            // call while the guide is unshown.
            if (cardController == null) {
                cardController = new MarketGuideTrigger();
            }
            PlaybackObserverManager.getInstance().addObserver(cardController);
        }
    }

    private void initGuideHelper() {
        x5GuideHelper = new X5GuideHelper(this, getFragmentContainer(), getAdditionalLayout());
    }

    public AdditionalLayout getAdditionalLayout() {
        // Valid only after setupAdditionalUi has set additionalUi.
        return additionalUi.additionalLayout;
    }

    private void initKtvPlayingBar() {
        // A bar is created only when the delegate has none. If additionalUi is null nothing is
        // stored, so the next call tries again.
        if (getDelegate().getKtvPlayingBar() == null) {
            KtvPlayingBar aiMiniBar = new KtvPlayingBar(this);
            if (additionalUi != null) {
                additionalUi.setAiMiniBar(aiMiniBar);
                getDelegate().setKtvPlayingBar(aiMiniBar);
            }
        }
    }
}
