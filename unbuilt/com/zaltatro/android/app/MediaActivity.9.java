package com.zaltatro.android.app;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.additionalui.layer.MiniBarLayer;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqController;
import com.zaltatro.android.app.eq.EqStateEvent;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.android.app.eq.fragment.commu.ViperCommunityFragment;
import com.zaltatro.android.app.feature.AppFeatureHelper;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.common.entity.LocalSongInfo;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.denpant.core.DenpantHelper;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.splash.SplashManager;
import com.zaltatro.android.voicehelper.DeviceManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigUpdater;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.youngmode.YoungModeDialog;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;
import com.zaltatro.framework.database.media.CursorQueryHelper;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.vip.VipStatusChecker;
import com.zaltatro.framework.netmusic.common.label.LabelManager;
import com.zaltatro.framework.scan.ScanFileChecker;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks,
        AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    /**
     * Held weakly, so the static reference does not keep a finished activity alive.
     */
    public static WeakReference<MediaActivity> instance;
    private static final String TAG = MediaActivity.class.getName();
    private static boolean sInitialized = false;
    private rx.l subscription;
    /**
     * Start of speaker playback in milliseconds. 0 means the speaker route is not being timed.
     */
    private long startTime;
    private YoungModeDialog youngModeDialog;
    String appName;
    BootHelper helper2;
    private rx.l subscription2;
    private BackgroundHandlerTask handler;
    private CommonCpmPresenter cpmHelper;
    private Runnable deferredRunnable;
    private PlayingBarPresenter playingBar;
    private MiniBarLayer additionalUiController;
    private final int REQUEST_PLAYER;
    private final int REQUEST_SEARCH;
    private final int requestCodeR;
    private final int REQUEST_LOGIN;
    private final int REQUEST_DOWNLOAD;
    private final int requestCodeE;
    private final int REQUEST_PERMISSION;
    private boolean hasPendingRefresh;
    private MediaHandler uiHandler;
    private AppConfigKeys startupHelper;
    private PlaybackClient dataHelper;
    DenpantHelper denpantHelper;
    /**
     * Maps each connected audio device to its connect time in milliseconds. Entries are removed on
     * disconnect, or all at once by reportAudioRouteEnd.
     */
    private Map<BluetoothDevice, Long> deviceTimestamps;
    /**
     * Start of wired-headset playback in milliseconds. 0 means it is not being timed, and the
     * speaker clock then stays eligible to restart.
     */
    private long headsetStartTime;
    private int lastSwitchPosition;

    public interface ActionCallback {
        void onDone();
    }

    private class KpiInstructionHandler extends InstructionHandler {
        public KpiInstructionHandler(String name) {
            super(name);
        }

        /**
         * The base handling runs first. Type 5 additionally records a KPI play count.
         */
        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            if (instruction.type == 5) {
                StatisticsManager.record(new KpiPlayCount(MediaActivity.this));
            }
        }
    }

    /**
     * The kuqun url, name and id are pushed to the playback service before the bar is updated. A
     * null bar skips only the UI part.
     */
    private void refreshKuqunState() {
        KuqunMemberHelper.setEnabled(true);
        PlaybackServiceUtil.setKuqunUrl(KuqunManager.getInstance().getUrl());
        PlaybackServiceUtil.setKuqunName(KuqunManager.getInstance().getName());
        PlaybackServiceUtil.setCurrentKuqunId(KuqunManager.getInstance().getId());
        PlayingBarPresenter bar = this.playingBar;
        if (bar != null) {
            bar.hideBuffering();
            this.playingBar.onPlayingStart();
        }
    }

    /**
     * The queue is reloaded only when it is empty. Failures, including rejection by the executor,
     * are logged rather than thrown.
     */
    static void reloadQueueIfEmpty() {
        try {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (PlaybackServiceUtil.isQueueEmpty()) {
                        PlaybackServiceUtil.reloadQueue();
                    }
                }
            });
        } catch (Throwable e1) {
            DebugLog.error(e1);
        }
    }

    private void startSearchFromIntent(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromXF", true);
        bundle.putString(IntentExtras.getString(intent, "singer"), "");
        bundle.putString(IntentExtras.getString(intent, "songName"), "");
        bundle.putInt("searchType", 1);
        startFragment(null, SearchMainFragment.class, bundle, false, false, false);
    }

    private void handleOpenMusicIntent(Intent intent) {
        // A null data URI, or any failure while resolving, is caught below. The method then only
        // logs and returns.
        try {
            Uri uri = intent.getData();
            String filePath = uri.toString();
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                filePath = uri.getPath();
                // Legacy paths such as "/sdcard/a.mp3" are rewritten onto the real external
                // storage root.
                if (filePath.startsWith("/sdcard")) {
                    filePath = filePath.replaceFirst("/sdcard", Environment.getExternalStorageDirectory().toString());
                }
            } else {
                String resolvedPath;
                if (!TextUtils.isEmpty(filePath) && filePath.matches("content://([0-9]@)?media/.*")) {
                    LocalSongInfo songInfo = CursorQueryHelper.queryTrackById(this,
                            ContentUris.parseId(Uri.parse(filePath)));
                    if (songInfo != null) {
                        resolvedPath = songInfo.getFilePath();
                        this.hasPendingRefresh = true;
                        filePath = resolvedPath;
                    }
                } else if (!TextUtils.isEmpty(filePath)
                        && filePath.contains("content://com.android.fileexplorer.myprovider/external_files")) {
                    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path) && path.startsWith("/external_files")) {
                        // "/external_files" is 15 characters, so "/external_files/Music/a.mp3"
                        // becomes externalRoot + "/Music/a.mp3".
                        String trimmedPath = path.substring(15, path.length());
                        resolvedPath = StoragePaths.externalRoot + trimmedPath;
                        ExceptionReporter.getInstance().report(11353401, filePath);
                        filePath = resolvedPath;
                    }
                }
            }
            String resolvedPath;
            // This only applies to content URIs whose path is still not a usable file. It asks the
            // resolver for the real path and keeps it only when that path is valid.
            if ("content".equals(scheme) && !FileUtils2.isValidPath(filePath)
                    && FileUtils2.isValidPath(resolvedPath = CursorQueryHelper.queryPathByUri(this, uri))) {
                if (DebugLog.enabled) {
                    DebugLog.info("lzm", "handleOpenMusic-getFilePathByContentUri: " + resolvedPath);
                }
            } else {
                resolvedPath = filePath;
            }
            if (FileUtils2.isValidPath(resolvedPath)) {
                playFilePath(resolvedPath);
            } else if ("content".equals(scheme)) {
                String fallbackPath = resolvedPath;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String finalPath = fallbackPath;
                        String copiedPath = CursorQueryHelper.copyPathByUri(MediaActivity.this, uri);
                        if (FileUtils2.isValidPath(copiedPath)) {
                            if (DebugLog.enabled) {
                                DebugLog.info("lzm", "handleOpenMusic-copyAndGetFilePathByContentUri: " + copiedPath);
                            }
                            finalPath = copiedPath;
                        }
                        MediaActivity.this.playFilePath(finalPath);
                    }
                });
            }
            // Replacing the intent means a later getIntent() no longer carries this URI. This is
            // reached even when nothing was played. It is skipped when an exception was thrown.
            setIntent(new Intent());
            return;
        } catch (Exception e1) {
            if (DebugLog.enabled) {
                DebugLog.info("MediaActivity", "couldn't start playback: " + e1);
            }
            return;
        }
    }

    /**
     * Each branch that goes on to play sets hasPendingRefresh. A rejected file shows a toast and
     * returns before any playback work is queued.
     */
    private void playFilePath(String path) {
        if (ScanFilterUtil.isKgmOrKgma(path)) {
            // These formats play either when the fee gate allows them or when the logged-in user
            // is a VIP.
            if (!FeeGate.isAllowed() && !canPlayEncryptedMusic()) {
                showToast(com.zaltatro.common.R.string.info_play_failure_unsupported_encrypt);
                return;
            }
            this.hasPendingRefresh = true;
        } else if (FileUtils2.isEncryptedPath(path)) {
            if (FileUtils2.isPlainAudioPath(path)) {
                this.hasPendingRefresh = true;
            } else {
                // An encrypted path that is not plain audio plays only when the listen-book VIP
                // switch is on.
                if (!MixPrivilegeUtils.isListenBookVipEnabled()) {
                    showToast(com.zaltatro.common.R.string.info_play_failure_unsupported_encrypt);
                    return;
                }
                this.hasPendingRefresh = true;
            }
        } else {
            if (!ScanFileChecker.isSupported(path)) {
                showToast(com.zaltatro.common.R.string.info_play_failure_unsupported);
                return;
            }
            this.hasPendingRefresh = true;
        }
        // The play source is set before playback starts, so the play is attributed to it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceUtil.setPlaySource(15);
                PlaybackServiceUtil.playWithFees(path, MediaActivity.this.getMusicFeesDelegate());
            }
        });
    }

    /**
     * Without a valid session this is always false, and the VIP check is skipped.
     */
    private boolean canPlayEncryptedMusic() {
        if (PreferenceManager2.getInstance().isSessionValid()) {
            return VipStatusChecker.checkVip(PreferenceManager2.getInstance().getUserId());
        }
        return false;
    }

    /**
     * With neither A2DP nor a wired headset active, sound goes to the speaker, so startTime marks
     * when that route began.
     */
    private void detectBluetoothAudio() {
        AudioManager systemService = (AudioManager) getSystemService("audio");
        if (!systemService.isBluetoothA2dpOn() && !systemService.isWiredHeadsetOn()) {
            this.startTime = System.currentTimeMillis();
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth.
        if (adapter == null) {
            return;
        }
        // The proxy connects asynchronously. Only the first connected A2DP device is looked at,
        // and the proxy is closed once it has been read.
        adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profileType, BluetoothProfile profile) {
                // 2 is BluetoothProfile.A2DP. The proxy is requested and closed with the same
                // value.
                if (profileType == 2) {
                    List<BluetoothDevice> connectedDevices = ((BluetoothA2dp) profile).getConnectedDevices();
                    if (connectedDevices != null && !connectedDevices.isEmpty()) {
                        BluetoothDevice device = connectedDevices.get(0);
                        if (device != null) {
                            BluetoothClass bluetoothClass = device.getBluetoothClass();
                            // Audio/video or uncategorized device class
                            if (bluetoothClass != null && (bluetoothClass.getMajorDeviceClass() == 1024
                                    || bluetoothClass.getMajorDeviceClass() == 7936)) {
                                UserPrefs.setKey10106Value(device.getName());
                                ViperCommunityFragment.carName = device.getName();
                                MediaActivity.this.checkCarBluetoothDialog(device, true);
                                MediaActivity.this.traceBluetoothState(connectedDevices.get(0), true);
                            }
                        }
                    }
                    adapter.closeProfileProxy(2, profile);
                }
            }

            @Override
            public void onServiceDisconnected(int profileType) {}
        }, 2);
    }

    /**
     * Called with connected=true when a device appears. The connect time is kept per device, so
     * the disconnect path can report how long each one was used.
     */
    private void traceBluetoothState(BluetoothDevice device, boolean connected) {
        if (connected && device != null) {
            this.deviceTimestamps.put(device, System.currentTimeMillis());
            // A running speaker clock is reported and zeroed when a device connects, so that time
            // is not counted again later.
            if (this.startTime > 0L) {
                long elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000L;
                BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                        EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds))
                        .setSvar1("\u626c\u58f0\u5668").setSvar2("\u626c\u58f0\u5668").setAbsSvar3(Build.MODEL)
                        .setSvar4(DisplayUtils.getNetworkType()));
                this.startTime = 0L;
            }
            return;
        }
        // Disconnect path. A null device reports and then drops every tracked device. A named
        // device reports only the entries whose name equals its own; entries with empty names are
        // skipped.
        BluetoothDevice matchedDevice = null;
        for (Map.Entry<BluetoothDevice, Long> entry : this.deviceTimestamps.entrySet()) {
            BluetoothDevice key = entry.getKey();
            String name = key.getName();
            if (device != null && (TextUtils.isEmpty(name) || !name.equals(device.getName()))) {
                continue;
            }
            if (device != null) {
                matchedDevice = key;
            }
            // Integer seconds, truncated: connected at 10,000 ms and now 75,500 ms gives 65.
            long elapsedSeconds = (System.currentTimeMillis() - entry.getValue().longValue()) / 1000L;
            BluetoothClass bluetoothClass = key.getBluetoothClass();
            String deviceClassName = bluetoothClass != null ? String.valueOf(bluetoothClass.getDeviceClass()) : "";
            BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                    EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds)).setSvar1(name)
                    .setSvar2(deviceClassName).setAbsSvar3(Build.MODEL).setSvar4(DisplayUtils.getNetworkType()));
        }
        // Only the last matching entry is removed. When no Bluetooth device is left and no headset
        // is being timed, the speaker clock starts again. A null device never restarts it here,
        // because matchedDevice stays null.
        if (matchedDevice != null) {
            this.deviceTimestamps.remove(matchedDevice);
            if (this.deviceTimestamps.size() == 0 && this.headsetStartTime == 0L) {
                this.startTime = System.currentTimeMillis();
            }
        }
        if (device == null) {
            this.deviceTimestamps.clear();
        }
    }

    /**
     * Reports every audio route still being timed: the speaker, then the wired headset, then all
     * tracked Bluetooth devices via the null-device path.
     */
    private void reportAudioRouteEnd() {
        if (this.startTime > 0L) {
            long elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000L;
            BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                    EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds))
                    .setSvar1("\u626c\u58f0\u5668").setSvar2("\u626c\u58f0\u5668").setAbsSvar3(Build.MODEL)
                    .setSvar4(DisplayUtils.getNetworkType()));
            this.startTime = 0L;
        }
        if (this.headsetStartTime > 0L) {
            long elapsedSeconds = (System.currentTimeMillis() - this.headsetStartTime) / 1000L;
            BackgroundServiceUtil.trace(new EasyTraceTask(this.activityContext,
                    EasyTraceEvent.ROUTE_EVENT).setIvar1(String.valueOf(elapsedSeconds))
                    .setSvar1("\u6709\u7ebf\u8033\u673a").setSvar2("\u6709\u7ebf\u8033\u673a").setAbsSvar3(Build.MODEL)
                    .setSvar4(DisplayUtils.getNetworkType()));
        }
        traceBluetoothState((BluetoothDevice) null, false);
    }

    private void initBackgroundServices() {
        DownloadErrorChecker.check();
        AppFeatureHelper.init(KGCommonApplication.getContext());
        DownloadManager2.getInstance().stop();
        ScanUtil.ScanHelper.start();
        ConfigUpdater.getInstance().executeSafe();
        SplashManager.onFileServiceInit();
    }

    /**
     * Picks an EQ preset for the current song, matching by author id first and then by singer
     * name. Nothing changes while the EQ settings screen is showing or party mode is on.
     */
    private void applyEqForCurrentSong(boolean allowDelay) {
        if (EQSettingFragment.isShowing) {
            DebugLog.info(TAG, "try switch viper fail for setting");
            return;
        }
        if (PlaybackServiceUtil.isPartyMode()) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "try switch viper fail for party");
            }
            return;
        }
        // The per-song lookup runs only when prepareEq(true, false) succeeds.
        if (EqController.getInstance().prepareEq(true, false)) {
            KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (curKGMusicWrapper == null) {
                return;
            }
            List list = AuthorIdHelper.queryAuthorIds(curKGMusicWrapper.getSongName(),
                    curKGMusicWrapper.getSingerId(), curKGMusicWrapper.getSourceId());
            EqController.EqPreset preset = null;
            if (list != null && list.size() > 0) {
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "swith eq singerId =" + list);
                }
                preset = EqController.getInstance().findPresetBySingerIds(list);
                // Once a lookup by author id or singer name has been tried, no delayed retry is
                // scheduled, even if no preset was found.
                allowDelay = false;
            } else {
                String singerName = curKGMusicWrapper.getSongInfo().getSingerName();
                if (!TextUtils.isEmpty(singerName)) {
                    if (DebugLog.enabled) {
                        DebugLog.info(TAG, "switch eq singerName =" + singerName);
                    }
                    String[] singerNames = singerName.split("\u3001");
                    preset = EqController.getInstance().findPresetBySingerNames(Arrays.asList(singerNames));
                    allowDelay = false;
                }
            }
            if (preset != null && FileUtils2.isNotEmpty(preset.name)) {
                EqBroadcaster.send(new EqStateEvent(true, 1, preset, true));
                return;
            }
            // With no author ids and an empty singer name, the song is checked again after 1000 ms
            // through message 77 on uiHandler.
            if (allowDelay) {
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "switch eq delay for " + curKGMusicWrapper.getSongName());
                }
                MediaHandler mediaHandler = this.uiHandler;
                mediaHandler.sendMessageDelayed(Message.obtain(mediaHandler, 77, 0, 0), 1000L);
                return;
            }
            // There is no return after this event, so the saved effect preference below is still
            // broadcast. The same happens when prepareEq returns false.
            EqBroadcaster.send(new EqStateEvent(-1));
        }
        // The checks are in priority order, and only the first open effect is broadcast.
        if (AudioEffectPreferences.getInstance().isViperEqOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 0));
        } else if (AudioEffectPreferences.getInstance().isViperCarOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 2));
        } else if (AudioEffectPreferences.getInstance().isNormalEqOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 3));
        } else if (AudioEffectPreferences.getInstance().isViperAmbientSoundOpen()) {
            EqBroadcaster.send(new EqStateEvent(true, 4));
        }
    }

    /**
     * Enabling needs the auto-enable preference and the record-audio permission. If the permission
     * is missing, it is requested first, and a denial shows a dialog instead.
     */
    private void toggleViperEcho(Context context, boolean enable) {
        if (enable) {
            if (!AudioEffectPreferences.getInstance().isViperEchoAutoEnable()) {
                return;
            }
            if (!KGPermission.hasPermissions(context, "android.permission.RECORD_AUDIO")) {
                KGPermission.with(context).runtime().permission("android.permission.RECORD_AUDIO")
                        .rationale(new KGCommonRational.Builder(this).setTitleResId(com.zaltatro.android.remix.R.string.nn)
                        .setContentResId(com.zaltatro.common.R.string.comm_rational_record_content_viper_echo)
                        .setLocationResId(com.zaltatro.android.remix.R.string.no).build()).onDenied(new Action() {
                    @Override
                    public void onAction(Object o1) {
                        handleDenied((List) o1);
                    }

                    public void handleDenied(List<String> list) {
                        String string = context.getString(com.zaltatro.common.R.string.permission_denied_record_echo);
                        PermissionHandler.showCameraPermissionDialog(context, string);
                    }
                }).onGranted(new Action() {
                    @Override
                    public void onAction(Object o1) {
                        handleGranted((List) o1);
                    }

                    public void handleGranted(List<String> list) {
                        MediaActivity.this.enableViperEchoAuto(context);
                    }
                }).start();
            } else {
                enableViperEchoAuto(context);
            }
        } else if (EnvManager.isViperEchoEnabled()) {
            EnvManager.setViperEchoEnabled(false);
            if (PlaybackServiceUtil.isViperEnabled()) {
                PlaybackServiceUtil.setViperEnabled(false);
            }
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.viper_echo"));
        }
    }

    /**
     * Auto-enable happens only on Wi-Fi. Otherwise the call does nothing, even after the
     * permission was granted.
     */
    private void enableViperEchoAuto(Context context) {
        if (!DisplayUtils.isWifiConnected(context)) {
            return;
        }
        EnvManager.setViperEchoEnabled(true);
        PlaybackServiceUtil.setViperEnabled(true);
        ToastUtils.show(context, com.zaltatro.common.R.string.viper_echo_toast_auto);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.viper_echo"));
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.VIPER_ECHO_AUTO_OPEN));
    }

    private void checkCarBluetoothDialog(BluetoothDevice device, boolean connected) {
        // Devices without a name are ignored, because matching is done on the name.
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }
        // Each call replaces the stored subscription.
        this.subscription = DeviceManager.getInstance().fetchCarInfo(device)
                .a(Schedulers.io())
                .d(new Func1() {
                    @Override
                    public Object call(Object o1) {
                        return matchCarBluetoothName((String) o1);
                    }

                    // 1 if the name is a known car device, 0 if not, -1 if the list is not available
                    public Integer matchCarBluetoothName(String bluetoothName) {
                        try {
                            JSONArray array = KeyValueStore.getStore(MediaActivity.this.activityContext)
                                    .getJsonArray("bluetooth_name");
                            if (array != null && array.length() > 0) {
                                int matchResult = 0;
                                int index = 0;
                                while (true) {
                                    int found;
                                    if (index < array.length()) {
                                        JSONObject jsonObject = array.getJSONObject(index);
                                        String title = jsonObject.optString("title", "");
                                        int type = jsonObject.optInt("type", -1);
                                        if (TextUtils.isEmpty(title) || type != 1
                                                || !bluetoothName.toLowerCase().equals(title.toLowerCase())) {
                                            index++;
                                            continue;
                                        }
                                        found = 1;
                                    } else {
                                        found = 0;
                                    }
                                    return found != 0 ? 1 : matchResult;
                                }
                            }
                            return -1;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            return -1;
                        }
                    }
                }).a(AndroidSchedulers.mainThread()).d(new Func1() {
                    @Override
                    public Object call(Object o1) {
                        return handleCarMatchResult((Integer) o1);
                    }

                    public Object handleCarMatchResult(Integer integer) {
                        // A missing or empty name list, or a JSON error, ends the chain without UI
                        // changes.
                        if (integer.intValue() == -1) {
                            if (DebugLog.enabled) {
                                DebugLog.info(MediaActivity.TAG, "checkShouldShowCarBluetoothDialog: car list not ready");
                            }
                            return null;
                        }
                        if (integer.intValue() == 1) {
                            LabelManager.getInstance().setShowLabel(true);
                            EventBus.getDefault().post(new PlayerEvent((short) 132));
                            // At most one prompt is shown: the viper car EQ dialog first, then the
                            // car lyric dialog, then the drive mode promotion.
                            if (MediaActivity.this.showViperCarEqDialog()) {
                                return null;
                            }
                            if (MediaActivity.this.showCarLyricDialog()) {
                                return null;
                            }
                            MediaActivity.this.showDriveModePromo();
                        }
                        return null;
                    }
                }).h();
    }

    /**
     * Kuqun state is read on a background thread. Every playing-bar change is posted back to the
     * UI thread.
     */
    private void listenKuqunStatusChange() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (KuqunManager.getInstance().isInKuqun()) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("yabin", "StatusChangeListener-->onReceive,");
                    }
                    if (MediaActivity.this.playingBar != null && !MediaActivity.this.playingBar.isRadioState()) {
                        MediaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaActivity.this.refreshKuqunState();
                            }
                        });
                    }
                }
                // When neither the member helper nor kuqun is active, the normal playing bar is
                // restored. Otherwise the service is told the app opened in a kuqun state.
                if (!KuqunMemberHelper.isEnabled() && !KuqunManager.getInstance().isInKuqun()) {
                    MediaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaActivity.this.playingBar == null) {
                                return;
                            }
                            // The bar restarts only if the service has a path, a positive audio
                            // id, or is playing. The status, ad and position refreshes below
                            // always run.
                            if (PlaybackServiceUtil.getPath() != null || PlaybackServiceUtil.getAudioId() > 0L
                                    || PlaybackServiceUtil.isPlaying()) {
                                MediaActivity.this.playingBar.startPlayback(true, PlaybackServiceUtil.isPlayChannelMusic());
                                MediaActivity.this.playingBar.refreshPlayButton();
                                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                            }
                            MediaActivity.this.playingBar.onPlayStatusChanged();
                            MediaActivity.this.playingBar.refreshAudioAd();
                            MediaActivity.this.playingBar.syncPosition(true);
                            MediaActivity.this.additionalUiController.refreshLayout();
                        }
                    });
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug("yabin",
                                "StatusChangeListener-->onReceive, PlaybackServiceUtil.isKuqunPlaying()="
                                + PlaybackServiceUtil.isKuqunPlaying());
                    }
                    PlaybackServiceUtil.setOpenAppKuqunState(true);
                    MediaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaActivity.this.playingBar != null) {
                                MediaActivity.this.playingBar.onPlayingStart();
                                MediaActivity.this.additionalUiController.refreshLayout();
                            }
                        }
                    });
                }
            }
        });
    }
}
