/*
 * Single shared entry point that opens the voice song-request dialog. start4 passes a launch
 * through a debounce window, a remote config switch, network and screen-support checks, the
 * current foreground activity and, for entrance 0, the microphone permission; then showVoiceDialog
 * picks the lock-screen dialog or the normal dialog. requestDriveMode skips those checks and opens
 * the normal dialog in drive mode with a fixed PCM audio setup. The presenter, both dialogs and
 * their host activities live in fields and are reused across launches. onAudioData and
 * onVoiceFinished forward recording events to the presenter, and dismiss closes both dialogs,
 * cancels recognition and drops the presenter.
 */
package com.zaltatro.android.voicehelper;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;

import com.zaltatro.android.app.AppContextHolder;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.voicehelper.api.model.VoiceMeta;
import com.zaltatro.android.voicehelper.manager.VoiceHelperManager;
import com.zaltatro.android.voicehelper.audio.AssetAudioPlayer;
import com.zaltatro.android.voicehelper.stats.VoiceHelperLogger;
import com.zaltatro.android.voicehelper.view.KeyguardVoiceDialog;
import com.zaltatro.android.voicehelper.view.VoiceHelperDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import net.wequick.small.g_2;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

/**
 * 语音点歌Dialog入口,单例
 */

public class VoiceDialogManager {

    /**
     * Normal dialog, rebuilt only when it is null or disposed; otherwise the same instance is
     * reused and given the current presenter.
     */
    private VoiceHelperDialog voiceHelperDialog;
    /**
     * Lock-screen dialog; it is rebuilt whenever the activity it was created on differs from the
     * caller.
     */
    private KeyguardVoiceDialog keyguardDialog;
    /**
     * Weak reference used only to compare the host activity, so holding it does not keep that
     * activity reachable.
     */
    private WeakReference<Activity> keyguardDialogHost;

    /**
     * Presenter for the current run: created once, re-initialised through init on later launches,
     * and cleared only by dismiss.
     */
    private VoiceHelperPresenter session;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile VoiceDialogManager instance;
    private MessageDialog permissionDialog;
    private WeakReference<Activity> permissionDialogHost;

    /**
     * Time of the last start4 call that passed the debounce check.
     */
    private long lastStartTime;
    /**
     * Created lazily on the first zero-volume frame in onAudioData.
     */
    private Random random;
    private int mode = 0; //0是常用模式，1是驾驶模式

    private VoiceDialogManager() {
    }

    public static VoiceDialogManager getInstance() {
        if (instance == null) {
            synchronized (VoiceDialogManager.class) {
                if (instance == null) {
                    instance = new VoiceDialogManager();
                }
            }
        }
        return instance;
    }

    public void start4(VoiceMeta meta, int entrance, boolean strictUiMode, VoiceHelperCallback
            listener) {
        mode = 0;
        // Measured from the last accepted start, not the last tap. With a last start at 10000 ms,
        // a call at 10500 is dropped and one at 10900 goes on. Math.abs makes a clock moved
        // backwards by under 800 ms count as a repeat too.
        if (Math.abs(System.currentTimeMillis() - lastStartTime) < 800) {
            //短时间内重复启动, 忽略
            return;
        }
        // The timestamp is updated before the remaining checks, so a launch rejected by them still
        // opens a new 800 ms window.
        lastStartTime = System.currentTimeMillis();
        //先置为常用模式
        mode = 0;

        if (DebugLog.isDebug) {
            DebugLog.log("voice-dialog", "VoiceDialogManager onStart");
        }

        VoiceHelperLogger.getInstance().startTrace();

        // Only the exact string "1" enables the feature; null or any other value shows the tip and
        // stops.
        String openKey = ConfigManager.getInstance().getConfig(AppConstants.VOICE_HELPER_SWITCH);
        if (!"1".equals(openKey)) {
            ToastUtils.showTip(KGCommonApplication.getContext(), "语音点歌功能暂时关闭，敬请期待");
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            // Remember whether music was playing, so the completion listener resumes playback only
            // when the audio prompt interrupted it.
            final boolean wasPlayingWhenShow = PlaybackServiceUtil.isPlaying();
            PlaybackServiceUtil.pause(11);
            AssetAudioPlayer.play("radio/audio/vh_net_error.mp3", new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (wasPlayingWhenShow) {
                        PlaybackServiceUtil.play();
                    }
                }
            });
            ToastUtils.showToast(KGCommonApplication.getContext(), "未找到可用的网络连接");
            return;
        }
        // Same pause, prompt and resume pattern as the no-network case, with the
        // unsupported-screen prompt.
        if (!isVoiceSupported()) {
            final boolean wasPlayingWhenShow = PlaybackServiceUtil.isPlaying();
            PlaybackServiceUtil.pause(11);
            AssetAudioPlayer.play("radio/audio/vh_no_support.mp3", new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (wasPlayingWhenShow) {
                        PlaybackServiceUtil.play();
                    }
                }
            });
            ToastUtils.showToast(KGCommonApplication.getContext(), "当前板块暂不支持语音点歌");
            return;
        }
        AbsFrameworkFragment frag = FragmentLauncher.getCurrentFragment();
        // The permission rationale and the dialogs are built on an AbsBaseActivity, so a missing
        // fragment or any other host type ends the launch silently.
        if (frag == null || !(frag.getActivity() instanceof AbsBaseActivity)) {
            if (DebugLog.isDebug) {
                DebugLog.log("voice-dialog", "onStart 异常");
            }
            return;
        }
        final AbsBaseActivity context = (AbsBaseActivity) frag.getActivity();
        // Other entrance values skip the permission check here and go straight to the dialog.
        if (entrance == 0) {
            //检查录音权限，没有权限弹出录音权限框
            if (!KGPermission.hasPermissions(KGCommonApplication.getContext(), Permission.Group.MICROPHONE)) {
                if (listener != null) {
                    listener.onPermissionRequest();
                }
                KGCommonRational rational = new KGCommonRational.Builder(context)
                        .setTitleResId(R.string.comm_rational_microphone_ask)
                        .setContentResId(R.string.comm_rational_record_content_voice_helper)
                        .setLocationResId(R.string.comm_rational_permission_location).build();
                KGPermission.with(KGCommonApplication.getContext()).runtime()
                        .permission(Permission.Group.MICROPHONE)
                        .rationale(rational)
                        .onDenied((List<String> deniedPermissions) -> {
                            onMicrophoneDenied(context, deniedPermissions);
                        })
                        .start();
                // No grant callback is registered, so the dialog is not shown in this call; a
                // denial only leads to the settings prompt.
                return;
            }
        }
        showVoiceDialog(context, meta, entrance, strictUiMode, listener);
    }

    private void onMicrophoneDenied(AbsBaseActivity context, List<String> deniedPermissions) {
        showMicPermissionDialog(context);
    }

    private void showVoiceDialog(final AbsBaseActivity context, VoiceMeta meta, int entrance, boolean strictUiMode, final VoiceHelperCallback
            listener) {
        // getSystemService may return null, in which case nothing is shown.
        KeyguardManager keyguard = (KeyguardManager) KGCommonApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null) {
            return;
        }
        if (PlaybackServiceUtil.needForegroundPlay()) {
            PlaybackServiceUtil.startForegroundPlay();
        }

        //亮屏状态下
        boolean screenOn = false;
        // isInteractive needs API 20; below that screenOn stays false, so the choice rests on the
        // keyguard state alone.
        if (Build.VERSION.SDK_INT >= 20) {
            screenOn = ((PowerManager) KGCommonApplication.getContext().getSystemService(
                    Context.POWER_SERVICE)).isInteractive();
        }

        // The listener is told before the presenter is set up or either dialog is shown.
        if (listener != null) {
            listener.onDialogShow();
        }

        if (session == null) {
            session = new VoiceHelperPresenter(context, meta, entrance, strictUiMode, listener);
        } else {
            session.init(context, meta, entrance, strictUiMode, listener);
        }
        // Set before showing and cleared again only in dismiss.
        VoiceHelperManager.setActive(true);

        // The lock-screen dialog is used only when the screen is not interactive and the keyguard
        // is restricting input; any other combination uses the normal dialog.
        if (!screenOn && keyguard.inKeyguardRestrictedInputMode()) {
            // Also rebuilt once the old host has been collected, because get() then returns null
            // and no longer matches.
            if (keyguardDialog == null || keyguardDialogHost == null || keyguardDialogHost.get() != context) {
                keyguardDialog = new KeyguardVoiceDialog(context);
                keyguardDialogHost = new WeakReference<>(context);
            }
            keyguardDialog.setPresenter(session);
            keyguardDialog.showDialog();
        } else {
            if (voiceHelperDialog == null || voiceHelperDialog.isDisposed()) {
                voiceHelperDialog = new VoiceHelperDialog(context);
                // The show listener is attached only when the dialog is created; a reused dialog
                // keeps the one it already has.
                voiceHelperDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        VoiceHelperLogger.getInstance().trace("VoiceHelperDialog onShow");
                        if (DebugLog.isDebug) {
                            DebugLog.log("voice-trace-time", "VoiceHelperDialog onShow, voicetime = " + System.currentTimeMillis());
                        }
                    }
                });
            }
            voiceHelperDialog.setPresenter(session);
            voiceHelperDialog.showDialog();
        }
    }

    /**
     * The current fragment is rejected if it is a DriveModeFragment or its class name starts with
     * b() of any listed entry; the current activity is then checked against the same list. With no
     * fragment and no activity the screen counts as supported.
     */
    private static boolean isVoiceSupported() {
        g_2[] notSupportArray = {g_2.ANDROIDFANXING, g_2
                .ANDROIDKUQUN, g_2.ANDROIDKTV, g_2.ANDROIDLYRICMAKER};
        AbsFrameworkFragment frag = FragmentLauncher.getCurrentFragment();
        if (frag != null) {
            if (frag instanceof DriveModeFragment) {
                return false;
            }
            for (g_2 jarS : notSupportArray) {
                if (frag.getClass().getName().startsWith(jarS.b())) {
                    return false;
                }
            }
        }
        Activity activity = AppContextHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            for (g_2 jarS : notSupportArray) {
                if (activity.getClass().getName().startsWith(jarS.b())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 驾驶模式使用
     */
    public void requestDriveMode(final AbsBaseActivity context) {
        if (KGPermission.hasPermissions(KGCommonApplication.getContext(), Permission.Group
                .MICROPHONE)) {
            startDriveMode(context);
            return;
        }

        KGCommonRational rational = new KGCommonRational.Builder(context)
                .setTitleResId(R.string.comm_rational_microphone_ask)
                .setContentResId(R.string.comm_rational_record_content_voice_helper_drive)
                .setLocationResId(R.string.comm_rational_permission_location).build();
        KGPermission.with(KGCommonApplication.getContext()).runtime()
                .permission(Permission.Group.MICROPHONE)
                .rationale(rational)
                .onDenied((List<String> deniedPermissions) -> {
                    onDriveMicDenied(context, deniedPermissions);
                })
                .onGranted((List<String> grantedPermissions) -> {
                    onDriveMicGranted(context, grantedPermissions);
                })
                .start();
    }

    private void onDriveMicDenied(AbsBaseActivity context, List<String> deniedPermissions) {
        showMicPermissionDialog(context);
    }

    private void onDriveMicGranted(AbsBaseActivity context, List<String> grantedPermissions) {
        startDriveMode(context);
    }

    /**
     * Mode stays 1 until the next start4 resets it. Unlike showVoiceDialog there is no keyguard
     * branch, no listener and no setActive call; the presenter gets entrance 0 and strict UI mode.
     */
    private void startDriveMode(AbsBaseActivity context) {
        mode = 1;
        VoiceMeta meta = new VoiceMeta();
        meta.setChannel(1);
        meta.setCompress("PCM");
        meta.setSampleRate("16K");

        if (session == null) {
            session = new VoiceHelperPresenter(context, meta, 0, true,
                    null);
        } else {
            session.init(context, meta, 0, true, null);
        }

        if (voiceHelperDialog == null || voiceHelperDialog.isDisposed()) {
            voiceHelperDialog = new VoiceHelperDialog(context);
        }
        voiceHelperDialog.setPresenter(session);
        voiceHelperDialog.showDialog();

        // The prompt plays without pausing music and without a completion listener.
        AssetAudioPlayer.play("radio/audio/vh_please_say.mp3", null);
    }


    public boolean isDriveMode() {
        return mode == 1;
    }

    public String getModeName() {
        // The stored preference text is returned unless drive mode is on, which overrides it.
        String text = UserPrefs.getKey10106Value();
        if (isDriveMode()) {
            text = "驾驶模式";
        }
        return text;
    }

    private void showMicPermissionDialog(Activity context) {
        // The dialog is rebuilt when the calling activity changes. Calls from the same activity
        // reuse it and only re-show it if it is hidden.
        if (permissionDialog == null || permissionDialogHost == null || permissionDialogHost.get() != context) {
            permissionDialog = new MessageDialog(context);
            permissionDialogHost = new WeakReference<>(context);
            permissionDialog.setAllowDismiss(true);
            permissionDialog.setMessage("录音失败,请允许星河播放器获得手机录音权限再操作");
            permissionDialog.setTitleVisible(false);
            permissionDialog.setPositiveHint("立即设置");
            permissionDialog.setButtonMode(2);
            permissionDialog.setNegativeHint("我知道了");
            permissionDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Opens the permission settings from the activity the dialog was built for.
                    PermissionActivity.permissionSetting(context, null);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            permissionDialog.show();
        } else {
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }

    /**
     * Frames arriving with no presenter are dropped entirely.
     */
    public void onAudioData(byte[] audio, int volume) {
        if (session != null) {
            session.sendAudio(audio, audio.length);
            int volumeBase = 0;
            if (volume == 0) {
                if (random == null) {
                    random = new Random();
                }
                // nextInt(33) gives 0 to 32, and % 14 folds that to 0 to 13, so silence yields a
                // random level from 20 to 33, e.g. 30 % 14 + 20 = 22.
                volumeBase = random.nextInt(33) % 14 + 20;
            } else {
                // Decibel-style scale: 100 gives 20, 1000 gives 30, 1 gives 0. A negative volume
                // makes log10 NaN, which the int cast turns into 0.
                volumeBase = (int) (10.0d * Math.log10(volume));
            }
            session.onVolumeChanged(volumeBase);
        }
    }

    public void onVoiceFinished() {
        VoiceHelperLogger.getInstance().trace("setVoiceFinished");
        if (session == null) {
            return;
        }
        // Ends recording on the existing presenter; nothing happens when dismiss has already
        // cleared it.
        session.stopRecognize();
    }

    public void cancel() {
        // Cancelling is handled exactly like dismissing.
        dismiss();
    }

    /**
     * Dialogs close before recognition is cancelled. The presenter is then nulled, so the next
     * launch builds a new one; mode is not reset here.
     */
    public void dismiss() {
        if (voiceHelperDialog != null) {
            voiceHelperDialog.dismissDialog(true);
        }
        if (keyguardDialog != null) {
            keyguardDialog.dismissDialog(true);
        }
        if (session != null) {
            session.cancelRecognize();
            session = null;
        }
        VoiceHelperManager.setActive(false);
    }
}
