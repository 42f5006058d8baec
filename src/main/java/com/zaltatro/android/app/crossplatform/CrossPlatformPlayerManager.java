/*
 * Drives a remote player over a protocol connection opened from a scanned QR code, instead of
 * playing audio itself. switchToCrossPlatform parses the code and connects with a blocking call.
 * It then registers the broadcast receiver and the EventBus subscriber and marks the engine as in
 * use. switchToLocal undoes those steps and seeks local playback to zero. Playback calls become
 * "control" packages keyed by operation_type. Local queue, mode, volume, login and history changes
 * are forwarded by the receiver, and remote status read from the client's business facade is
 * turned into dispatch codes for play state listeners.
 */
package com.zaltatro.android.app.crossplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.crossplatform.business.BusinessFacade;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.menu.PopupMenuFactory;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.PlayStateReporter;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.PlayerEngine;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.schedulers.Schedulers;

/**
 * 跨平台播放引擎，通过协议连接控制远端播放
 */

public class CrossPlatformPlayerManager implements PlayerEngine {
    /**
     * The identity hash in the tag separates log lines written by different instances.
     */
    private final String TAG = "CrossPlatformManager" + '@' + Integer.toHexString(hashCode());
    /**
     * Null whenever no connection is held. It is set only after connectBlocking succeeds in
     * connectToServer, and cleared in switchToLocal or when a running client is replaced, so most
     * methods null-check it first.
     */
    private CrossPlatformConnectClient crossPlatformConnectClient;
    /**
     * Fans each dispatched state code out to listeners added through addPlayStateListener;
     * playStataListener is added only while a connection is in use.
     */
    private PlayStateReporter playStateDispatcher = new PlayStateReporter();
    private PopupMenuFactory playMemberAdapter = new PopupMenuFactory(this);
    /**
     * Holds the result of the last loadSource call; clearPrepared and reset both set it back to
     * false.
     */
    private boolean isPrepared = false;
    /**
     * The remote status last dispatched, compared in dispatchPlayState so unchanged statuses are
     * not dispatched again. It starts at 0, the same value getPlayStatus returns without a client.
     */
    private int lastPlayStatus = 0;
    /**
     * Guards register and unregister so the receiver and the EventBus subscription are added and
     * removed once each.
     */
    private boolean hasRegistered = false;
    /**
     * Volatile because isUsing() may be read from other threads; switchToLocal tests and clears it
     * under a lock so only one caller performs the teardown.
     */
    private volatile boolean isUsing = false;

    /**
     * Public static flag that the queue-changed handler consumes. When it is true, one version 2
     * queue change is skipped and the flag is reset to false.
     */
    public static boolean queueChangedFromExitRadioMode;
    /**
     * Tag of the queue last reported under the older protocol; a matching tag means the queue is
     * unchanged and no play list request is sent.
     */
    private String lastQueueTag;
    /**
     * Set after loadNetDataSource sends the set-resource control (operation type 6). Under version
     * 2 the next play() clears it and sends no separate play command.
     */
    private boolean setPlayResourceRequested = false;

    /**
     * Handles exactly the actions added in register() and mirrors each local change to the remote
     * side.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Starts at -1, the same as the missing-extra default, so a broadcast without a count
        // sends nothing. Example: counts 5, 5, 6 give requests for the first 5 and for 6 only.
        int lastRecentPlayCount = -1;

        @Override
        public void onReceive(Context context, final Intent intent) {
            //手机端播放模式改变时, 同步设置给远端
            String action = intent.getAction();
            // The play mode change goes out as a setting package flagged ignore_volume; volume
            // itself is sent separately through scheduleVolume in the volume branch.
            if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                if (crossPlatformConnectClient != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ignore_volume", true);
                    crossPlatformConnectClient.sendProtocolPackage("setting", 1, bundle, null);
                }
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                //播放队列变更时，notify给远端
                rx.Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {

                        if (crossPlatformConnectClient == null) {
                            return;
                        }
                        // Under version 2 the queue is sent unless one of four cases applies,
                        // checked in this order: the list came from the PC, common stats flag 187
                        // is set, channel music is playing, or the exit-radio flag is set.
                        if (crossPlatformConnectClient.isVersion2Protocol()) {

                            // A list just applied from the PC would only be echoed back, so it is
                            // not resent.
                            boolean handlePlayingListFromPc = intent.getBooleanExtra("handlePlayingListFromPc", false);
                            if (handlePlayingListFromPc) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug(TAG, "QUEUE_CHANGED handlePlayingListFromPc, 由pc端发过来的播放列表，更新到手机端后，就不用再发给pc了");
                                }
                                return;
                            } else if (CommonStats.getInstance().getBoolean(187, false)) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug(TAG, "QUEUE_CHANGED 当前处于猜你喜欢界面中，切换 tab 都会发出队列变化通知，屏蔽不处理");
                                }
                                return;
                            } else if (PlaybackServiceUtil.isPlayChannelMusic()) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug(TAG, "QUEUE_CHANGED 电台模式下不用同步当前播放列表给PC");
                                }
                                return;
                            } else if (queueChangedFromExitRadioMode) {
                                // Clearing the flag here means only the first queue change after
                                // it was set is skipped.
                                queueChangedFromExitRadioMode = false;
                                if (DebugLog.isDebug) {
                                    DebugLog.debug(TAG, "QUEUE_CHANGED sQueueChangedFromExitRadioMode, 不用同步当前播放列表给PC");
                                }
                                return;
                            } else {
                                // An empty local queue is reported to the facade with state 0
                                // before the play list request below.
                                if (PlaybackServiceUtil.isQueueEmpty()) {
                                    BusinessFacade.INSTANCE.updateQueueState(0);
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.debug(TAG, "QUEUE_CHANGED 非电台模式下 同步当前播放列表给PC");
                                }
                            }
                        } else {
                            // The older protocol has no skip cases and de-duplicates by queue tag.
                            // Two broadcasts for the same queue give equal tags, so the second
                            // returns without a request.
                            String tag = Utils.createTag(Utils.getQueue());
                            if (TextUtils.equals(tag, lastQueueTag)) {
                                if (DebugLog.isDebug)
                                    DebugLog.debug(TAG, "QUEUE_CHANGED TextUtils.equals(tag, lastTag)");
                                return;
                            } else {
                                if (DebugLog.isDebug)
                                    DebugLog.debug(TAG, "QUEUE_CHANGED !TextUtils.equals(tag, lastTag) requestPlayList");
                                lastQueueTag = tag;
                            }
                        }

                        // Reached by both protocol paths when not skipped. Request type 1 is used
                        // for the queue, while the history and local audio branches use types 3
                        // and 2.
                        crossPlatformConnectClient.requestPlayList(1);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug)
                            DebugLog.error(TAG, Log.getStackTraceString(throwable));
                    }
                });
            } else if ("com.zaltatro.android.action.listen_history_manipulation".equals(action)) {
                // The count is compared with the previous one so repeated broadcasts with an
                // unchanged history count do not resend the list.
                int intExtra = intent.getIntExtra("recent_play_count", -1);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "onReceive: ACTION_LISTEN_HISTORY_MANIPULATION recent_play_count=" + intExtra +
                            "，lastRecentPlayCount=" + lastRecentPlayCount);
                }
                if (lastRecentPlayCount != intExtra) {
                    lastRecentPlayCount = intExtra;
                    crossPlatformConnectClient.requestPlayList(3);
                }
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)) {
                int intExtra = intent.getIntExtra("change_tab", -1);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "onReceive: ACTION_LOCAL_AUDIO_CHANGE intExtra=" + intExtra);
                }
                // Only change_tab 0 triggers a local audio list request; any other tab value is
                // ignored.
                if (intExtra == 0) {
                    crossPlatformConnectClient.requestPlayList(2);
                }
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                // Only music stream volume changes are forwarded, so ring, alarm or other stream
                // changes leave the remote alone.
                if (streamType == AudioManager.STREAM_MUSIC) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("scheduleVolume", "onReceive: 手机端系统媒体音量改变时");
                    }
                    if (crossPlatformConnectClient != null) {
                        crossPlatformConnectClient.scheduleVolume();
                    }
                }

            } else if ("com.zaltatro.android.user_login_success".equals(action) || "com.zaltatro.android.user_logout".equals(action)) {
                // A false key_login_type (also the default when the extra is missing) closes the
                // connection and asks the user to rescan. A true value leaves the connection open.
                if (crossPlatformConnectClient != null && crossPlatformConnectClient.isRunning()) {
                    boolean booleanExtra = intent.getBooleanExtra("key_login_type", false);
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, "" + booleanExtra);
                    }
                    //账号发生切换
                    if (!booleanExtra) {
                        crossPlatformConnectClient.handleClose(false);
                        // The toast is posted to the main looper after 300 ms so it is shown on
                        // the main thread after the close has begun.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(KGCommonApplication.getContext(), "您的手机悦音账号发生了切换，请重新扫码连接");
                            }
                        }, 300);
                    }
                }
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Mirrors local playing or paused state into the facade; dispatchPlayState sends
                // this same action, so remote status changes also arrive here.
                if (PlaybackServiceUtil.isPlaying()) {
                    BusinessFacade.INSTANCE.onPlaying();
                } else {
                    BusinessFacade.INSTANCE.onPaused();
                }
            }
        }
    };

    /**
     * Relays engine callbacks received through the dispatcher to the global PlayerManager, so
     * remote prepare, seek, error and completion reach the rest of the player. Unlike the other
     * three, onCompletion does not call the adapter's super method.
     */
    private PlayStateListener playStataListener = new PlayerEventAdapter() {
        @Override
        public void onError(int what, int extra) throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onError: what = " + what + ", extra = " + extra);
            }
            super.onError(what, extra);
            PlayerManager.getInstance().onError(what, extra);
        }

        @Override
        public void onPrepared() throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onPrepared");
            }
            super.onPrepared();
            PlayerManager.getInstance().onPrepared();
        }

        @Override
        public void onSeekComplete() throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onSeekComplete");
            }
            super.onSeekComplete();
            PlayerManager.getInstance().onSeekComplete();
        }

        @Override
        public void onCompletion() throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onCompletion");
            }
            PlayerManager.getInstance().onCompletion();
        }
    };

    public CrossPlatformPlayerManager() {
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Reads the remote status from the facade; with no client it returns 0.
     */
    public int getPlayStatus() {
        if (crossPlatformConnectClient != null) {
            return crossPlatformConnectClient.getBusinessFacade().getPlayStatus();
        } else {
            return 0;
        }
    }

    /**
     * Polling the position also runs dispatchPlayState, so position reads push status changes to
     * listeners. A status of 0 reports position 0 whatever the facade's position holds.
     */
    @Override
    public int getPlayPosition() {
        if (crossPlatformConnectClient != null) {
            int playPosition = crossPlatformConnectClient.getBusinessFacade().getCurrentPosition();
            dispatchPlayState(false);
            if (crossPlatformConnectClient.getBusinessFacade().getPlayStatus() == 0) {
                return 0;
            } else {
                return playPosition;
            }
        } else {
            return 0;
        }
    }

    /**
     * Maps remote status to a dispatch code: 5 becomes 3, 6 becomes 4, and any other value becomes
     * 12. It fires only when the status differs from lastPlayStatus or the call is forced, as the
     * refresh event does. Example: last 5, now 5, unforced does nothing; now 6 dispatches 4 and
     * broadcasts. Status 3 still dispatches 12 but sends no broadcast. It expects a non-null
     * client.
     */
    public void dispatchPlayState(boolean isMedia9Command) {
        if (crossPlatformConnectClient.getBusinessFacade() == null) {
            return;
        }
        int playStatus = crossPlatformConnectClient.getBusinessFacade().getPlayStatus();

        // 状态变化或强制刷新时才分发
        if (playStatus != lastPlayStatus || isMedia9Command) {
            lastPlayStatus = playStatus;

            switch (playStatus) {
                case 5:
                    playStateDispatcher.dispatch(3);
                    break;
                case 6:
                    playStateDispatcher.dispatch(4);
                    break;
                default:
                    playStateDispatcher.dispatch(12);
                    break;
            }
            if (playStatus != 3) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.playstatechanged"));
            }
        }
    }

    /**
     * Returns the remote track duration from the facade, or 0 with no client.
     */
    @Override
    public int getDuration2() {
        if (crossPlatformConnectClient != null) {
            return crossPlatformConnectClient.getBusinessFacade().getDuration();
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "getDuration=0");
            }
            return 0;
        }
    }

    @Override
    public void addPlayStateListener(PlayStateListener listener) {
        playStateDispatcher.addListener(listener);
    }

    public void removePlayStateListener(PlayStateListener listener) {
        playStateDispatcher.removeListener(listener);
    }

    /**
     * The load result doubles as the prepared flag that isPrepared() reports.
     */
    @Override
    public boolean loadSource(String url, boolean autoStart, long startTime, long endTime, boolean isUseLocal) {
        isPrepared = loadInternal(url, autoStart, startTime, endTime, isUseLocal);
        return isPrepared;
    }

    public boolean loadInternal(String path, boolean autoStart, long startTime, long endTime, boolean isPreload) {
        clearPrepared();
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "loadInternal: " + path + "，autoStart=" + autoStart + "，startTime=" + startTime + "，endTime=" + endTime + ",isPreload=" + isPreload);
        }
        // The extension is sent to the remote as the format field.
        String format = com.zaltatro.common.utils.FileUtils2.getExtension(path);
        if (isRemoteConnected()) {
            loadNetDataSource(path, format, startTime, endTime, isPreload);
        } else {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            else if (path.startsWith("http://")) {
                boolean loadNetDataSource = loadNetDataSource(path, format, startTime, endTime, false);
                if (!loadNetDataSource) {
                    notifyOpenError();
                    return false;
                }
            }

        }
        if (autoStart) {
            start();
        }

        return true;
    }

    private void notifyOpenError() {
        ToastUtils.show(KGCommonApplication.getContext(), "暂不支持播放本地歌曲");

    }

    /**
     * True only while in use with a client and a parsed QR code. A non-empty device_id must equal
     * deviceId. Without one, appid "1014" matches only deviceId "1014" and an empty appid matches
     * only "666". Any other appid gives false.
     */
    @Override
    public boolean isConnectedDevice(String deviceId) {
        if (isUsing()) {
            if ((crossPlatformConnectClient != null) && (CrossPlatformConnectClient.getQRCode() != null)) {
                QRCode.Data data = CrossPlatformConnectClient.getQRCode().getData();

                if (data != null) {
                    if (!TextUtils.isEmpty(data.getDevice_id())) {
                        return TextUtils.equals(data.getDevice_id(), deviceId);
                    } else {
                        if (!TextUtils.isEmpty(data.getAppid()) && data.getAppid().equals("1014") && deviceId.equals("1014")) {
                            return true;
                        }
                        if (TextUtils.isEmpty(data.getAppid())) {
                            return TextUtils.equals(deviceId, "666");
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sends a remote next only for version 2 while channel music is playing, returning true to
     * report it was handled. In the no-business state or in any other case it returns false.
     */
    @Override
    public boolean handleNext() {
        if (ConnectInfoHelper.isNoBusinessState()) {
            return false;
        }
        if (crossPlatformConnectClient.isVersion2Protocol() && PlaybackServiceUtil.isPlayChannelMusic()) {
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 2);
            if (DebugLog.isDebug) {
                DebugLog.debug("CrossPlatformManager", "handleNext: isPlayChannelMusic，发起 PLAY_NEXT");
            }
            crossPlatformConnectClient.sendProtocolPackage(
                    "control",
                    1,
                    bundle, null);
            return true;
        }
        return false;
    }

    /**
     * Mirrors handleNext with operation type 1 for the previous track.
     */
    @Override
    public boolean handlePrevious() {
        if (ConnectInfoHelper.isNoBusinessState()) {
            return false;
        }
        if (crossPlatformConnectClient.isVersion2Protocol() && PlaybackServiceUtil.isPlayChannelMusic()) {
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 1);
            if (DebugLog.isDebug) {
                DebugLog.debug("CrossPlatformManager", "handleNext: isPlayChannelMusic，发起 PLAY_PRE");
            }
            crossPlatformConnectClient.sendProtocolPackage(
                    "control",
                    1,
                    bundle, null);
            return true;
        }
        return false;
    }

    /**
     * Compares the current local song with the client's pcMediaWrapper. Same hash and quality
     * clears pcMediaWrapper and sends nothing, so the match is used once. A preload in the
     * no-business state pauses local playback instead. Otherwise the play list is synced, a same
     * song with a different quality first gets an empty setting package, and the type 6 control is
     * sent. Example: equal hash with quality types 2 and 3 sends the setting then the resource.
     * Dispatch 8 follows in all three cases; false only when there is no client.
     */
    private boolean loadNetDataSource(String path, String format, long startTime, long endTime, boolean isPreload) {
        if (crossPlatformConnectClient != null) {
            boolean sameSong = false;
            boolean sameSongAndSameQuality = false;
            KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();

            if (crossPlatformConnectClient.pcMediaWrapper != null && curKGMusicWrapper != null) {
                sameSong = (curKGMusicWrapper.getHash() == crossPlatformConnectClient.pcMediaWrapper.getHash());
            }

            if (sameSong) {
                int srcSongQualityType = crossPlatformConnectClient.pcMediaWrapper.getUserSelQuality().getType();
                int dstSongQualityType = curKGMusicWrapper.getQuality();
                sameSongAndSameQuality = (srcSongQualityType == dstSongQualityType);
                if (DebugLog.isDebug) {
                    DebugLog.debug("CrossPlatformManager", "loadNetDataSource ，sameSong, songQualityType=" + srcSongQualityType
                            + ", curSongQualityType=" + dstSongQualityType);
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug("CrossPlatformManager", "loadNetDataSource ，!sameSong");
                }
            }

            if (sameSongAndSameQuality) {
                crossPlatformConnectClient.pcMediaWrapper = null;
                if (DebugLog.isDebug) {
                    DebugLog.debug("CrossPlatformManager", "loadNetDataSource ，sameSongAndSameQuality, 不用发送 SET_PLAY_RESOURCE 同步事件");
                }
            } else if (isPreload && ConnectInfoHelper.isNoBusinessState()) {
                PlaybackServiceUtil.pause();
                if (DebugLog.isDebug) {
                    DebugLog.debug("CrossPlatformManager", "loadNetDataSource ，当前处于业务暂停状态，且是应用启动时自动加载的歌曲资源， 不用发送 SET_PLAY_RESOURCE 同步事件");
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug("CrossPlatformManager", "loadNetDataSource: 手机端播放资源变化，发起 SET_PLAY_RESOURCE");
                }
                syncPlayList(true);
                if (sameSong) {
                    crossPlatformConnectClient.sendProtocolPackage(
                            "setting",
                            1,
                            new Bundle(), null);
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", path);
                bundle.putString("format", format);
                bundle.putLong("start_time", startTime);
                bundle.putLong("end_time", endTime);
                bundle.putInt("operation_type", 6);

                crossPlatformConnectClient.sendProtocolPackage(
                        "control",
                        1,
                        bundle, null);
                setPlayResourceRequested = true;
            }
            playStateDispatcher.dispatch(8);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Under version 2 a pending set-resource flag is cleared and no type 4 control is sent,
     * because the resource package was already sent. Otherwise the play list is synced before the
     * type 4 control.
     */
    public void play() {
        if (crossPlatformConnectClient != null) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "prepareSend: 播放 PLAY_CONTROL_REQUEST, mRequestBusinessSetPlayResourceFlag=" + setPlayResourceRequested);
            }
            if (crossPlatformConnectClient.isVersion2Protocol() && setPlayResourceRequested) {
                setPlayResourceRequested = false;
                return;
            }
            syncPlayList(true);
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 4);
            crossPlatformConnectClient.sendProtocolPackage(
                    "control",
                    1,
                    bundle, null);
        }
    }

    /**
     * The pause control is sent only while the screen is on and the preference is not disabled; in
     * any other case the call sends nothing. askStop also routes here.
     */
    @Override
    public void pause() {
        if (crossPlatformConnectClient != null && KGSystemUtil.isScreenOn() && !PreferenceManager2.getInstance().isDisabled()) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "prepareSend: 暂停 PLAY_CONTROL_REQUEST");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 3);
            crossPlatformConnectClient.sendProtocolPackage(
                    "control",
                    1,
                    bundle, null);
        }
    }

    @Override
    public void clearPrepared() {
        isPrepared = false;
    }

    /**
     * Delegates to play(), so autoStart in loadInternal follows the same pending-resource rule.
     */
    @Override
    public void start() {
        this.play();
    }

    /**
     * Clears only the prepared flag, just as clearPrepared does.
     */
    public void reset() {
        isPrepared = false;
    }

    /**
     * A version 2 connection is kept when the network drops. With an older client or none, it
     * switches to local, which returns at once if the engine is not in use.
     */
    @Override
    public void switchToLocalIfDisconnected() {
        if (crossPlatformConnectClient == null || !crossPlatformConnectClient.isVersion2Protocol()) { //如果是旧版就从头开始播放本地了
            switchToLocal();
        }
    }

    /**
     * Removes the receiver and the EventBus subscriber together, only if register() added them.
     */
    private void unregister() {
        if (hasRegistered) {
            BroadcastHelper.unregisterReceiver(receiver);
            EventBus.getDefault().unregister(this);
            hasRegistered = false;
        }
    }

    /**
     * The seek control carries the target position together with the current remote duration read
     * from the facade.
     */
    @Override
    public void seekTo(int methodPosition) {
        if (crossPlatformConnectClient != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 5);
            bundle.putInt("seek_position", methodPosition);
            bundle.putInt("seek_duration", crossPlatformConnectClient.getBusinessFacade().getDuration());
            crossPlatformConnectClient.sendProtocolPackage(
                    "control",
                    1,
                    bundle, null);
        }
    }

    /**
     * EventBus calls these onEventBackgroundThread handlers on a background thread, only between
     * register() and unregister(); this one starts local playback through the service.
     */
    public void onEventBackgroundThread(PlayRequestEvent playRequestEvent) {
        PlaybackServiceUtil.play();
    }

    public void onEventBackgroundThread(PlayStateRefreshEvent playStateRefreshEvent) {
        // Forces a dispatch even when the remote status is unchanged.
        dispatchPlayState(true);
    }

    /**
     * Closes with false, whereas switchToLocal and connectToServer close with true.
     */
    public void onEventBackgroundThread(ConnectCloseEvent connectCloseEvent) {
        if (crossPlatformConnectClient != null) {
            crossPlatformConnectClient.handleClose(false);
        }
    }

    /**
     * A remote seek completion is dispatched as code 9 to the listeners.
     */
    public void onEventBackgroundThread(SeekCompleteEvent seekCompleteEvent) {
        playStateDispatcher.dispatch(9);
    }

    /**
     * Each heartbeat sends an empty "connect" package of type 3 while a client exists.
     */
    public void onEventBackgroundThread(HeartBeatEvent heartBeatEvent) {
        if (crossPlatformConnectClient != null) {
            Bundle bundle = new Bundle();
            crossPlatformConnectClient.sendProtocolPackage(
                    "connect",
                    3,
                    bundle, null);
        }
    }

    @Override
    public void askStop() {
        pause();
    }

    @Override
    public boolean isRemoteConnected() {
        return crossPlatformConnectClient != null && crossPlatformConnectClient.isVersion2Protocol();
    }

    public static class PlayRequestEvent {
    }

    public static class PlayStateRefreshEvent {
    }

    public static class ConnectCloseEvent {
    }

    public static class SeekCompleteEvent {
    }

    public static class HeartBeatEvent {
    }

    /**
     * On success the engine is marked in use, the connect event is reported, PlayerManager status
     * is set to 1 and the relay listener is added. Only the older protocol also broadcasts success
     * and restarts the local queue. On failure it broadcasts failure, shows a toast and reports
     * the same statistics event.
     */
    @Override
    public boolean switchToCrossPlatform(String json, String from) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "switchToCrossPlatformPlayer:  from" + from);
        }
        boolean isConnectServer = connectToServer(json, from);
        if (isConnectServer) {
            isUsing = true;
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.QR_CODE_CONNECT).setFs("")
                    .setFo(from).setSvar1("扫手机投屏二维码").setSvar2(getStatChannel(json)));
            PlayerManager.getInstance().setStatus(1);
            addPlayStateListener(playStataListener);
            if (!crossPlatformConnectClient.isVersion2Protocol()) {
                sendStateBroadcast(true, json);
                //手机端从头开始播放本地歌曲
                playLocalQueue();
            }
        } else {
            sendStateBroadcast(false, json);
            ToastUtils.show(KGCommonApplication.getContext(), "");
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.QR_CODE_CONNECT).setFs("")
                    .setFo(from).setSvar1("扫手机投屏二维码").setSvar2(getStatChannel(json)));
        }
        return isConnectServer;
    }

    /**
     * Only appid "1014" maps to "web". Every other appid, a missing one or an unparsable code
     * yields "".
     */
    private String getStatChannel(String qrstr) {
        QRCode qrCode = QRCode.parse(qrstr);
        String appId = "";
        if (qrCode != null && qrCode.getData() != null) {
            appId = qrCode.getData().getAppid();
            if (appId == null) {
                appId = "";
            }
        }

        if ("1001".equals(appId)) {
            return "";
        }

        if ("2924".equals(appId)) {
            return "";
        }

        if ("1014".equals(appId)) {
            return "web";
        }

        if ("2914".equals(appId)) {
            return "";
        }


        return "";
    }

    /**
     * Broadcasts the connection result together with the raw QR string it came from.
     */
    private void sendStateBroadcast(boolean isSuccess, String qrStr) {
        Intent intent = new Intent();
        intent.setAction("com.zaltatro.android.action.action_cross_platform_state");
        intent.putExtra("state", isSuccess);
        intent.putExtra("json", qrStr);
        BroadcastHelper.sendBroadcast(intent);
    }


    /**
     * An unparsable code returns false and leaves any existing client alone. A running client is
     * closed and dropped before the new attempt, so a failed attempt then leaves no client.
     * connectBlocking blocks the calling thread, and an interrupt is logged and returns false.
     * Only after success is the client stored and registration done, both before matching starts.
     */
    private boolean connectToServer(String qrCode, String from) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "connecttoserver switchToCrossPlatformPlayer: " + qrCode);
        }
        boolean isConnectServer = false;
        QRCode obj = QRCode.parse(qrCode);
        if (obj != null) {//是对应类型的二维码，且可以正常解析
            if (crossPlatformConnectClient != null && crossPlatformConnectClient.isRunning()) {
                crossPlatformConnectClient.handleClose(true);
                crossPlatformConnectClient = null;
            }
            // The second argument is true only when from equals "".
            CrossPlatformConnectClient connectClient = new CrossPlatformConnectClient(obj, "".equals(from));
            try {
                if (connectClient.connectBlocking()) {
                    crossPlatformConnectClient = connectClient;
                    register();
                    connectClient.startMatching();
                    isConnectServer = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isConnectServer;
    }

    /**
     * Passes the network state to the running client; on loss under version 2, local playback
     * resumes from the local queue.
     */
    @Override
    public void handleConnectionChange(boolean isConnect2NetWork) {
        if (crossPlatformConnectClient != null && crossPlatformConnectClient.isRunning()) {
            crossPlatformConnectClient.onBusinessReady(isConnect2NetWork);
            if (!isConnect2NetWork && crossPlatformConnectClient.isVersion2Protocol()) {
                //手机端开始播放本地队列
                playLocalQueue();
            }
        }
    }

    /**
     * Does nothing for a null or empty queue. Otherwise, on the background executor, it plays the
     * current item with prepare reason 44, or reports an exception code when there is none. The
     * tip message is shown in both cases.
     */
    private void playLocalQueue() {
        List<KGMusicWrapper> queue = PlayerManager.getInstance().getQueue();
        if (queue != null && queue.size() > 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    KGMusicWrapper kgMusicWrapper = PlayerManager.getInstance().getCurrentItem();
                    if (kgMusicWrapper != null) {
                        PlayerManager.getInstance().setPrepareReason(44);
                        PlayerManager.getInstance().playWrapper(kgMusicWrapper, true);
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 108);
                    }
                    PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.playstatechanged");
                }
            });
        }
    }

    @Override
    public void switchToLocal() {
        // The test and clear happen under the lock so concurrent callers run the teardown once;
        // the remaining steps run outside it.
        synchronized (this) {
            if (!isUsing) {
                return;
            }
            isUsing = false;
        }
        if (crossPlatformConnectClient != null && crossPlatformConnectClient.isRunning()) {
            crossPlatformConnectClient.handleClose(true);
        }
        // Teardown order: close a running client, drop it, remove the relay listener, unregister,
        // reset the prepared flag, then seek local playback to position 0.
        crossPlatformConnectClient = null;
        removePlayStateListener(playStataListener);
        unregister();
        reset();
        int lastPosition = 0;
        PlaybackServiceUtil.seek(lastPosition);
    }

    /**
     * Speed changes are not sent to the remote player; the call does nothing.
     */
    @Override
    public void setPlaySpeed(float speed) {
    }

    /**
     * The actions added here are the ones the receiver branches on; an action handled there but
     * left out here would never arrive.
     */
    private void register() {
        if (!hasRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.playmodechanged");
            filter.addAction("com.zaltatro.android.music.queuechanged");
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            filter.addAction("com.zaltatro.android.user_login_success");
            filter.addAction("com.zaltatro.android.user_logout");
            filter.addAction("com.zaltatro.android.action.listen_history_manipulation");
            filter.addAction("com.zaltatro.android.action.local_audio_change");
            filter.addAction("com.zaltatro.android.music.playstatechanged");

            BroadcastHelper.registerReceiver(receiver, filter);
            EventBus.getDefault().register(this);
            hasRegistered = true;
        }
    }

    @Override
    public boolean isUsing() {
        return isUsing;
    }

    /**
     * The engine keeps no buffer of its own, so it reports 0.
     */
    @Override
    public int getBufferedPercent() {
        return 0;
    }

    /**
     * Status 5 counts as playing, the same status that dispatchPlayState maps to code 3.
     */
    @Override
    public boolean isPlaying() {
        return getPlayStatus() == 5;
    }

    /**
     * Acts only in the no-business state. It clears that state on the background executor, sends
     * the full play list and toasts unless channel music is playing. It then records connect state
     * 2 and the time. Outside that state nothing is sent.
     */
    private void syncPlayList(boolean isSetResource) {
        if (ConnectInfoHelper.isNoBusinessState()) {
            BackgroundExecutor.getInstance().execute(() -> resetSyncState());
            boolean isPlayChannelMusic = PlaybackServiceUtil.isPlayChannelMusic();
            crossPlatformConnectClient.syncPlaylist(true, isSetResource);
            if (!isPlayChannelMusic) {
                ToastUtils.show(KGCommonApplication.getContext(), "已同步当前播放列表");
            }
            ConnectInfoHelper.recordConnectState(2);
            ConnectInfoHelper.recordConnectTime();
        }
    }

    /**
     * Static so the executor task needs no instance; it only clears the no-business state.
     */
    private static void resetSyncState() {
        ConnectInfoHelper.setNoBusinessState(false);
    }

    /**
     * Local player state changes are not acted on by this engine.
     */
    @Override
    public void onPlayerStateChanged(Context context, int playStatus) {
    }

    /**
     * Volume pause and resume requests are ignored; remote volume follows the volume broadcast
     * handled by the receiver.
     */
    @Override
    public void askPauseVolume() {
    }

    @Override
    public void askResumeVolume() {
    }
}
