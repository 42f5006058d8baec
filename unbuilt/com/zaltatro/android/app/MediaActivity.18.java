package com.zaltatro.android.app;
import android.app.NotificationManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.dialog.PowerSettingGuideDialog;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.monthlyproxy.UnicomProxyHelper;
import com.zaltatro.android.setting.util.LowMemoryUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import java.lang.ref.WeakReference;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    public static WeakReference<MediaActivity> instance;
    private static final String TAG = MediaActivity.class.getName();
    private static boolean sInitialized = false;
    private com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter playingBar;
    int floatRecId;
    private com.zaltatro.android.cpm.presenter.CommonCpmPresenter cpmHelper;
    private long startTime;
    private GuideAppRecommendUtil guideRecommendUtil;
    BootHelper helper2;
    NotificationManager notificationManager;
    private com.zaltatro.android.app.additionalui.minibar.MiniBarLayer additionalUiController;
    private final int REQUEST_LOGIN;
    private final int REQUEST_SHARE;
    private final int requestCodeE;
    private rx.l subscription;
    private PlaybackClient dataHelper;
    private BroadcastReceiver receiver;
    private PlaybackMessageHandler handler;

    public interface ActionCallback {
        void onDone();
    }

    /**
     * Dispatches on msg.what; the playing-bar branches return early when playingBar is null, so
     * those messages are dropped rather than kept for later.
     */
    class PlaybackMessageHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private void handleFmPlayState(android.os.Message msg) {
            // FM state updates that arrive before the playing bar exists are discarded, not
            // queued.
            if (playingBar == null) {
                return;
            }
            switch (msg.arg1) {
                // The debug trace names this the on-play state: it stops the buffering indicator,
                // marks the bar active and records the FM entry event with "sty" "1" and "state_2"
                // "3".
                case 13140:
                    if (DebugLog.isDebug) {
                        DebugLog.trace("playingBarBuffering", "FMPlayStateCode.STATE_ONPLAY");
                    }
                    playingBar.hideBuffering();
                    playingBar.setIdle(false);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putFlag(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, true);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "sty", "1");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "state_2", "3");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().recordWithUser(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, -2L);
                    break;
                case 13142:
                    playingBar.showBuffering();
                    playingBar.setIdle(false);
                    break;
                // Same record call as the on-play branch, but the flag is false and "fs" is set to
                // "1" first; the bar is also marked idle.
                case 13145:
                    playingBar.hideBuffering();
                    playingBar.setIdle(true);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putFlag(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, false);
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "fs", String.valueOf(1));
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "sty", "1");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().putString(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, "state_2", "3");
                    com.zaltatro.common.apm.ApmReporter2.getInstance().recordWithUser(com.zaltatro.common.apm.ApmDataEnum.APM_ENITER_FM_PLAY, -2L);
                    break;
                // Only the buffering indicator changes here; the idle state is left as it was.
                case 13143:
                    playingBar.hideBuffering();
                    break;
                case 13141:
                    playingBar.hideBuffering();
                    playingBar.setIdle(true);
                    break;
                case 13144:
                    playingBar.hideBuffering();
                    playingBar.setIdle(true);
                    break;
            }
        }

        @Override
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                // FM playback state change
                case -1:
                    handleFmPlayState(msg);
                    break;
                case 75: {
                    if (playingBar == null) {
                        return;
                    }
                    {
                        // Only an arg1 of 1 shows the view; every other value hides it.
                        boolean visible = msg.arg1 == 1;
                        playingBar.setUnicomViewVisible(visible);
                        break;
                    }
                }
                case 27:
                    // The pending flag is cleared only after tracking runs, so while
                    // guideRecommendUtil is null the check stays pending for a later message.
                    if (guideRecommendUtil != null && com.zaltatro.common.preferences.SettingPrefs.getInstance().isRecommendInstallCheckPending()) {
                        guideRecommendUtil.trackRecommendAppInstallState();
                        com.zaltatro.common.preferences.SettingPrefs.getInstance().setRecommendInstallCheckPending(false);
                    }
                    break;
                case 26:
                    UnicomProxyHelper.setSecondDialog(true);
                    UnicomProxyHelper.showActiveDialog(activityContext);
                    break;
                case 21:
                    com.zaltatro.common.statistics.StatisticsManager.post(new com.zaltatro.common.business.unicom.UnicomTask(MediaActivity.this, 8));
                    break;
                case 20:
                    UnicomProxyHelper.showProxyDialog(MediaActivity.this, true);
                    break;
                case 35:
                    UnicomProxyHelper.showProxyDialog(MediaActivity.this, false);
                    break;
                case 60:
                    if (playingBar == null) {
                        return;
                    }
                    // The 400 ms enable animation and onControlEnabled run once, only while the
                    // control view is still disabled.
                    if (!playingBar.getControlView().isEnabled()) {
                        com.zaltatro.common.utils.ViewUtils.animateEnable(playingBar.getControlView(), 400);
                        playingBar.onControlEnabled();
                    }
                    if (playingBar.isActive()) {
                        // The cover is reloaded only when the holder reports it needs an update or
                        // is stale; refreshKuqun still runs on every message while the bar is
                        // active.
                        if (playingBar.getKuqunHolder().needsUpdate() || playingBar.getKuqunHolder().isStale()) {
                            playingBar.getKuqunHolder().setUrl(PlaybackServiceUtil.getKuqunUrl());
                            playingBar.getKuqunHolder().setUpdated(true);
                            playingBar.loadKuqunCover(PlaybackServiceUtil.getKuqunUrl());
                        }
                        playingBar.refreshKuqun();
                        if (PlaybackServiceUtil.isKuqunMode()) {
                            playingBar.showKuqunTitle(PlaybackServiceUtil.getKuqunInfo(), PlaybackServiceUtil.getDisplayName());
                        }
                        additionalUiController.updateLayer();
                    }
                    break;
                case 61:
                    if (playingBar != null) {
                        playingBar.clearKuqun();
                    }
                    break;
                case 62: {
                    // Copies the stored sync flag into FlagStore so both hold the same value.
                    boolean enabled = com.zaltatro.common.preferences.AppPrefs.getInstance().getSyncFlag();
                    com.zaltatro.common.utils.FlagStore.put(com.zaltatro.common.utils.FlagKeys.SYNC_FLAG, enabled);
                    break;
                }
                case 72: {
                    com.zaltatro.common.utils.message.MsgEntity obj = (com.zaltatro.common.utils.message.MsgEntity) msg.obj;
                    parseJumpType(obj);
                    break;
                }
                case 46: {
                    final int newState = msg.arg1;
                    // Bluetooth changes are ignored unless the effect setting is on and
                    // getKey70Value() is zero or negative.
                    if (!com.zaltatro.common.preferences.SettingPrefs.getInstance().isBluetoothEffectEnabled()) break;
                    if (com.zaltatro.common.environment.UserPrefs.getKey70Value() > 0) break;
                    final int mode = com.zaltatro.common.preferences.SettingPrefs.getInstance().getEffectMode();
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "handleMessage: bluethooth change state=" + newState + ", mode=" + mode);
                    }
                    switch (mode) {
                        case -10: {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // The connecting state is excluded, and a wired headset suppresses the
                            // reset on every other state.
                            if ((newState == BluetoothProfile.STATE_CONNECTED || newState == BluetoothProfile.STATE_DISCONNECTING || newState == BluetoothProfile.STATE_DISCONNECTED)
                                    && !audioManager.isWiredHeadsetOn()) {
                                // The current preset is read when the runnable runs, 500 ms later,
                                // not when the message arrives.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EqBroadcaster.EqPreset eqPreset = EqBroadcaster.getCurrentPreset();
                                        eqPreset.value = 0x7f;
                                        EqBroadcaster.applyPreset(eqPreset);
                                    }
                                }, 500);
                            }
                            break;
                        }
                        case 0: {
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // The effect is switched on only if A2DP is actually on when
                            // connected. It is switched off only on a full disconnect with no
                            // wired headset. Other states leave it unchanged.
                            if (newState == BluetoothProfile.STATE_CONNECTED && audioManager.isBluetoothA2dpOn()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("PanBC-STATE_CONNECTED", "true");
                                }
                                PlaybackServiceUtil.setWYFEffectEnable(true);
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                                    && !audioManager.isWiredHeadsetOn()) {
                                PlaybackServiceUtil.setWYFEffectEnable(false);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    break;
                }
                case 84: {
                    // shown at most once per process
                    if (!sInitialized) {
                        // sInitialized is static, so the dialog stays suppressed across activity
                        // recreation for the life of the process.
                        LowMemoryUtil.showLowMemoryDialog(MediaActivity.this, 0L, 1);
                        sInitialized = true;
                    }
                    break;
                }
                case 95:
                    runDeferredTask();
                    break;
                case 97:
                    // Removes only the entry for the current user, keyed as "upload_video_key"
                    // followed by the user key.
                    com.zaltatro.common.utils.DiskCache.get(KGCommonApplication.getContext(), "upload_video_data")
                            .remove("upload_video_key" + com.zaltatro.common.environment.UserPrefs.getUserKey());
                    break;
                case 10:
                    // processLaunchIntent runs off the main thread, and getIntent() is read when
                    // the task executes, not when the message was handled.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            processLaunchIntent(getIntent());
                        }
                    });
                    break;
                case 12:
                    com.zaltatro.common.broadcast.BroadcastUtil.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                    break;
                case 11:
                    // Messages whose obj is not a String are ignored without a toast.
                    if (msg.obj != null && msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                    break;
                case 76:
                    // The guide is not shown once the activity is finishing; any exception from
                    // building or showing it is swallowed and printed only in debug builds.
                    try {
                        if (!isFinishing()) {
                            new PowerSettingGuideDialog(MediaActivity.this).show();
                        }
                    } catch (Exception e) {
                        if (DebugLog.isDebug) e.printStackTrace();
                    }

                    break;
            }
        }
    }
}
