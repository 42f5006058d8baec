/*
 * Runs one phone-side WebSocket session with a remote player described by a scanned QR code. It
 * sends a matching request, routes incoming frames by their "_t" type and then by "cmd", and wraps
 * each outgoing BusinessFacade protocol package in a connid envelope. The socket callbacks drive
 * the lifecycle: handshake, message, close and error. The IProtocol.IReply callbacks let protocols
 * push playlists, change playback or end the session. The QR code sits in a static field shared by
 * all instances and is cleared on close or on a server-closed message, after which
 * sendProtocolPackage sends nothing; reconnect flags set in the constructor change how the first
 * match, first pushed track and first pushed list are handled.
 */
package com.zaltatro.android.app.crossplatform;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.additionalui.queue.helper.QueueIndexHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.BaseResponsePackage;
import com.zaltatro.android.app.crossplatform.bean.MediaInfo2;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.crossplatform.bean.RadioInfo;
import com.zaltatro.android.app.crossplatform.business.BusinessFacade;
import com.zaltatro.android.app.crossplatform.business.BusinessState;
import com.zaltatro.android.app.crossplatform.business.IProtocol;
import com.zaltatro.android.app.crossplatform.business.PlayListProtocol;
import com.zaltatro.android.app.crossplatform.business.PlayMediaInfoNotifyProtocol;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StatReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.List;

import org.a.d.d_2;
import org.a.e.h;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IProtocol.IReply so the protocols that BusinessFacade picks can call back into this
 * connection, for replies, playlist pushes and disconnects, while the overridden one-letter
 * methods below receive the socket events.
 */
public class CrossPlatformConnectClient extends org.a.a.a_2 implements IProtocol.IReply {
    private final String TAG;
    /**
     * Tag for raw traffic logs, used both for every incoming frame and for every text passed to b.
     */
    private final String dataLogTag;
    /**
     * The three helpers below are released and set to null in the close handler, so calls that
     * reach them after a close must null-check, as scheduleVolume does.
     */
    private PingPongHandler pingPongHandler;
    private VolumeSettingSender volumeSettingSender;
    private PlayListSender playListSender;
    /**
     * Replaced and started on each "_t" 1 frame, and stopped at the start of each "_t" 2 frame
     * before its messages are dispatched.
     */
    private BusinessState businessState;
    private BusinessFacade businessFacade;
    /**
     * Set only from the status of a cmd 2 match result; false blocks every sendProtocolPackage
     * call, including the connect package sent right after a successful match.
     */
    private boolean hasMatching;
    /**
     * Set from onBusinessConnected and cleared on close; isConnectedValid needs it, and
     * handleClose records state 1 only when it is true.
     */
    private boolean hasBusinessConnected;
    /**
     * Static, so every instance and the static getQRCode see the same value; the close handler and
     * a cmd 5 message set it to null for all of them.
     */
    private static volatile QRCode qrCode;
    /**
     * Created lazily on the first handshake of this instance and then reused; acquired on each
     * handshake and released in the close handler.
     */
    private StatReporter.WakeLock kgWakeLocker;

    /**
     * Assigned only in the constructor; for a version 2 session, onBusinessConnected calls
     * onBusinessReady(true) only when this is set.
     */
    private boolean reConnectSyncFlag;
    //恢复连接时是否采用 pc 端第一次推过来的列表
    private boolean reConnectPlayingListFlag;
    //是第一次连接还是恢复连接
    private final boolean reConnectFlag;

    /**
     * Needs a QR code with non-null data, since the server address, appid and version are all read
     * from it before any null check.
     */
    CrossPlatformConnectClient(QRCode qrCode, boolean reConnectFlag) {
        // The server ip and port are turned into a URI by Utils.getUrl, and the client uses the
        // RFC 6455 WebSocket framing.
        super(URI.create(Utils.getUrl(qrCode.getData().getServer_ip(), qrCode.getData().getServer_port())), new org.java_websocket.drafts.Draft_6455(), null, 10 * 1000);
        TAG = "CrossPlatformConnectClient";
        dataLogTag = "CrossPlatformData";
        lastQueueTag = "";
        this.reConnectFlag = reConnectFlag;
        AppUtils.init();
        // 以下标志均按是否为恢复连接初始化
        firstMatchPending = reConnectFlag;
        reConnectPlayingListFlag = reConnectFlag;
        reConnectSyncFlag = reConnectFlag;
        syncOnConnectPending = reConnectFlag;

        // Must be stored before BusinessFacade is built, because getProtocolVersion reads this
        // static field; in the other order the facade would be given the "2.0" fallback.
        this.qrCode = qrCode;
        // Stores the connected appid for the session; handleClose and the close handler reset it
        // to an empty string.
        UserPrefs.setKey150Value(qrCode.getData().getAppid());
        if(DebugLog.isDebug){
            DebugLog.debug(TAG, "CrossPlatformConnectClient: qrCode" + qrCode + " reConnectFlag="+reConnectFlag);
        }

        // 初始化协议分发器
        businessFacade = new BusinessFacade(getProtocolVersion());
        pingPongHandler = new PingPongHandler();
        // Each part handed to playListSender comes back here with inclusive start and end indices,
        // and goes out as a type 1 playlist action 1 package that carries the whole queue array,
        // not only the part.
        playListSender = new PlayListSender(new PlayListSender.IRequestor() {
            @Override
            public void requestPlayListInternal(String tag, KGMusicWrapper[] queue, int partStartIndex, int partEndIndex) {
                Bundle bundle = new Bundle();
                bundle.putInt("play_list_type", 1);
                bundle.putString("play_queue_tag", tag);
                bundle.putInt("play_queue_start_index", partStartIndex);
                bundle.putInt("play_queue_end_index", partEndIndex);
                bundle.putParcelableArray("play_queue", queue);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "requestPlayList: 开始推送播放队列 start=" + partStartIndex + " end=" + partEndIndex +" tag=" +tag);
                }
                sendProtocolPackage("playlist", 1, bundle, null);

            }
        });

        // Volume changes send setting action 1 with an empty bundle, unlike onBusinessReady, which
        // sets ignore_volume in its setting bundle.
        volumeSettingSender = new VolumeSettingSender(new VolumeSettingSender.IRequestor() {
            @Override
            public void requestVolumeSettingChange() {
                sendProtocolPackage("setting", 1, new Bundle(), null);
            }
        });
    }

    public static QRCode getQRCode() {
        return qrCode;
    }

    BusinessFacade getBusinessFacade() {
        return businessFacade;
    }

    /**
     * Reads the version from the static QR code, so once a close has cleared it the result falls
     * back to "2.0".
     */
    public String getProtocolVersion() {
        if (qrCode != null && qrCode.getData() != null) {
            return qrCode.getData().getVersion();
        }
        return "2.0";
    }

    public boolean isVersion2Protocol() {
        return Utils.isVersion20(getProtocolVersion());
    }

    /**
     * Requires three things together: f() holds, a match succeeded and the business connect
     * succeeded; a socket that is open but unmatched does not count.
     */
    boolean isConnectedValid() {
        if (f() && hasMatching && hasBusinessConnected) {
            return true;
        }
        return false;
    }
    /**
     * Only forwards the received pong frame to the heartbeat handler started after a status 1
     * match response.
     */
    @Override
    public void a(org.a.a_2 conn, d_2 f) {
        // 收到pong帧
        pingPongHandler.handlePong();
    }

    /**
     * Runs when the handshake completes: it takes the wake lock and broadcasts socket state true,
     * the counterpart of the state false broadcast in the close handler.
     */
    @Override
    public void a(h handshakedata, long time) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "connect onOpen: ");
        }
        if (kgWakeLocker == null) {
            kgWakeLocker = StatReporter.getInstance().newWakeLock(TAG);
        }
        if (kgWakeLocker != null) {
            kgWakeLocker.acquire();
        }
        // 发送socket连接广播
        Intent it = new Intent();
        it.setAction("com.zaltatro.android.action.kugou_play_socket_connect_state");
        it.putExtra("state", true);
        BroadcastHelper.send(it);
    }


    /**
     * Any frame type other than 1 or 2, or a frame without "_t" (read as -1), is ignored after
     * logging.
     */
    @Override
    public void a(String s) {
        if (DebugLog.isDebug) {
            DebugLog.debug(dataLogTag, "onMessage: " + s);
        }
        try {

            JSONObject json = new JSONObject(s);
            int type = json.optInt("_t", -1);
            // The business state is stopped before every message frame is handled, whatever that
            // frame holds.
            if (type == 2) {
                if (businessState != null) {
                    businessState.stop();
                }
            }
            switch (type) {
                case 1://响应匹配
                    // A match response always creates and starts a fresh BusinessState, even when
                    // its status is not 1.
                    businessState = new BusinessState();
                    businessState.start();
                    int status = json.optInt("status", 0);
                    // The heartbeat starts only for status 1; with any other status the state
                    // object is still replaced but no pings are sent.
                    if (status == 1) {
                        pingPongHandler.start(this);
                    }
                    break;
                case 2://收到消息
                    JSONArray messageArray = json.optJSONArray("message");
                    // Each entry must carry the QR code's connid; matching entries are dispatched
                    // in order until the first mismatch.
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject jsonObject = messageArray.optJSONObject(i);

                        String messageConnId = jsonObject.optString("connid");
                        // A connid mismatch starts a passive close, and the rest of the frame is
                        // dropped.
                        if (!hasConnectQRCode()
                                || !TextUtils.equals(qrCode.getData().getConn_id(), messageConnId)) {
                            // connid 不相等时断开连接
                            handleClose(false);
                            break;
                        } else {
                            dispatchMessage(jsonObject);
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Handles one message entry by its "cmd": 2 is the match result, 4 is business data and 5 is a
     * server-side close; other values do nothing.
     */
    private void dispatchMessage(JSONObject jsonObject) throws JSONException {
        int cmd = jsonObject.optInt("cmd", -1);
        if (DebugLog.isDebug) {
            DebugLog.debug("dev_user", "dispatchMessage: " + cmd);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("匹配连接=====", "prepareSend: 业务连接（手机端->播放端）jsonObject=" + jsonObject);
        }
        switch (cmd) {
            //收到匹配结果
            case 2:
                // A missing status reads as 0 and counts as a failed match.
                hasMatching = jsonObject.optInt("status") == 1;
                if (hasMatching) {
                    Bundle bundle = new Bundle();
                    bundle.putString("conn_id", qrCode.getData().getConn_id());
                    // On a reconnect session the first successful match sends connect action 7 and
                    // clears the flag, so any later match in the same session sends action 1.
                    if (firstMatchPending) {
                        firstMatchPending = false;
                        sendProtocolPackage("connect", 7, bundle, null);
                    } else {
                        sendProtocolPackage("connect", 1, bundle, null);
                    }
                } else {
                    // A failed match is reported, broadcast as connect state false with matchFail
                    // set, and the connection is then closed passively.
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CROSS_PLATFORM_CONNECT)
                            .setSvar1("服务端匹配关联失败")
                            .setFo("星听互联"));
                    Intent it = new Intent("com.zaltatro.android.action.kugou_play_connect_state");
                    it.putExtra("state", false);
                    it.putExtra("matchFail", true);
                    BroadcastHelper.send(it);
                    handleClose(false);
                }
                break;
            //业务数据
            case 4:
                // The business payload is a JSON string nested inside the entry; BusinessFacade
                // parses it and calls back through this client as IReply.
                String data = jsonObject.optString("data");
                //交给对应协议处理
                businessFacade.onMessage(data, CrossPlatformConnectClient.this);
                break;
            case 5://服务被关闭
                // Cleared before handleClose so that its disconnect package is not sent, because
                // sendProtocolPackage needs a QR code with data.
                qrCode = null;
                handleClose(false);
                break;
        }
    }

    /**
     * Runs when the socket closes, whether a local close or the remote end caused it; it resets
     * all session state so that the next connection starts clean.
     */
    @Override
    public void a(int code, String reason, boolean remote, long time) {
        // 发送socket断开广播
        Intent it = new Intent();
        it.setAction("com.zaltatro.android.action.kugou_play_socket_connect_state");
        it.putExtra("state", false);
        BroadcastHelper.send(it);
        PlaybackServiceUtil.notifyConnectClosed(7);
        // Play state and position are read before the player switches back to local, so the
        // PLAYSONG broadcast at the end can resume at the same point.
        boolean isPlayingLast = PlaybackServiceUtil.isPlaying();
        long curPos = PlaybackServiceUtil.getCurrentPosition();
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "connect onClose: code:" + code + " reason:" + reason + " remote:" + remote + " latency:" + time);
        }
        // 1000 is the WebSocket normal-closure code, which handleClose uses for passive closes;
        // any other code records state 3 and clears common stat 186.
        if (code != 1000) {
            ConnectInfoHelper.recordConnectState(3);
            CommonStats.getInstance().putBoolean(186, false);
        }
        // 释放心跳与发送器
        if (pingPongHandler != null) {
            pingPongHandler.release();
        }
        pingPongHandler = null;
        if (playListSender != null) {
            playListSender.release();
        }

        // BusinessFacade is reset and released through static calls, so its shared state is
        // cleared along with this instance's helpers.
        BusinessFacade.reset();
        BusinessFacade.release();
        playListSender = null;

        if (volumeSettingSender != null) {
            volumeSettingSender.release();
        }
        volumeSettingSender = null;
        // Clearing the static QR code makes any later sendProtocolPackage or getProtocolVersion on
        // this client act as disconnected.
        qrCode = null;
        hasMatching = false;
        hasBusinessConnected = false;

        Utils.resetSessionId();
        if (kgWakeLocker != null) {
            kgWakeLocker.release();
        }

        // Codes -1 and 1000 are not reported; any other code is reported as a passive disconnect,
        // with the close time passed in whole seconds (for example 4500 becomes "4").
        if (code != -1 && code != 1000) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CROSS_PLATFORM_CONNECT)
                    .setSvar1("被动断开")
                    .setFo("星听互联")
                    .setIvar1((time / 1000) + ""));
        }

        // The local player is restored only when no DLNA renderer holds playback.
        if (!PlayerManager.getInstance().hasDlnaRenderer()) {
            PlayerManager.getInstance().switchToLocalPlayer();
        }
        // The quality restore runs before key157 is set to -1, because restoreQualitySetting acts
        // only while key157 is 6 or 7.
        restoreQualitySetting();
        UserPrefs.setKey150Value("");
        UserPrefs.setKey157Value(-1);

        // Sent last so that playback resumes with the state captured before the teardown.
        Intent i = new Intent("com.zaltatro.android.PLAYSONG");
        i.putExtra("isPlay", isPlayingLast);
        i.putExtra("position", curPos);
        BroadcastHelper.send(i);
    }


    /**
     * Acts only while key157 is 6 or 7; each saved quality that is restored is then set to -1, so
     * a second call does not restore it again, though the success broadcast is still sent.
     */
    public void restoreQualitySetting() {
        //恢复以前的品质设置
        if (UserPrefs.getKey157Value() == 7 || UserPrefs.getKey157Value() == 6) {
            if (DebugLog.isDebug) {
                DebugLog.debug("ConnectProtocol", "onReceive: 恢复以前的设置=" + SettingPreferences.getInstance().getOldWifiQuality());
            }
            // Wi-Fi quality is restored only when the saved value was super quality.
            if (SettingPreferences.getInstance().getOldWifiQuality() == QualityLevel.QUALITY_SUPER.getType()) {
                SettingPreferences.getInstance().setPlayWifiQuality(QualityLevel.QUALITY_SUPER.getType());
                SettingPreferences.getInstance().setOldWifiQuality(-1);
            }

            // For 2G, a saved super quality is restored under key157 6 or 7, while a saved low
            // quality is restored only under key157 7; both also mark the 2G quality as switched
            // by hand.
            if (SettingPreferences.getInstance().getOld2GQuality() == QualityLevel.QUALITY_SUPER.getType()) {
                SettingPreferences.getInstance().setPlay2GQuality(QualityLevel.QUALITY_SUPER.getType());
                SettingPreferences.getInstance().setHasManualSwitch2GPlayQuality(true);
                SettingPreferences.getInstance().setOld2GQuality(-1);
            } else if (SettingPreferences.getInstance().getOld2GQuality() == QualityLevel.QUALITY_LOW.getType() && UserPrefs.getKey157Value() == 7) {
                SettingPreferences.getInstance().setPlay2GQuality(QualityLevel.QUALITY_LOW.getType());
                SettingPreferences.getInstance().setHasManualSwitch2GPlayQuality(true);
                SettingPreferences.getInstance().setOld2GQuality(-1);
            }
            BroadcastHelper.send(new Intent("com.zaltatro.android.action.online_listen_quality_set_sucess"));
        }
    }

    /**
     * Only a SocketTimeoutException shows a toast; other errors are only logged in debug builds,
     * and no close is started here.
     */
    @Override
    public void a(Exception e) {
        if (DebugLog.isDebug) {
            DebugLog.error(TAG, "connect onError: " + Log.getStackTraceString(e));
        }
        if (e instanceof SocketTimeoutException) {
            ToastUtils.show(KGCommonApplication.getContext(), "连接超时");
        }
    }

    /**
     * Logged after super.b returns, so a text that makes super.b throw is not logged.
     */
    @Override
    public void b(String text) throws NotYetConnectedException {
        super.b(text);
        if (DebugLog.isDebug) {
            DebugLog.info(dataLogTag, "send: " + text);
        }
    }

    /**
     * 发送匹配关联
     */
    void startMatching() {
        // Needs the static QR code; if it was cleared, the resulting exception is caught and
        // printed and nothing is sent.
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "startMatching: 发送匹配关联");
        }
        try {
            // The match request is the "_t" 1 frame with the session connid; the server replies
            // with a "_t" 1 frame and then a cmd 2 message.
            JSONObject connJson = new JSONObject();
            connJson.put("_t", 1);
            connJson.put("connid", qrCode.getData().getConn_id());
            b(connJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every business package goes out through here; protocol, payload and envelope are chosen by
     * the business name and action, for example "playlist" with action 1.
     */
    void sendProtocolPackage(String business, int action, Bundle bundle, Object obj) {
        // Nothing is sent unless f() holds, a match succeeded and the static QR code still has
        // data; calls made before matching or after a close are dropped silently.
        if (f() && hasMatching && hasConnectQRCode()) {
            //通过业务动作找到对应的协议
            IProtocol protocol = businessFacade.getProtocol(business, action);
            if (protocol != null) {
                //业务对应的真实数据实体
                AbsPackage queryPackage = protocol.prepareSend(action, bundle, obj);
                // The QR code is checked again after prepareSend, since the static field may have
                // been cleared while the package was being built.
                if (queryPackage != null && hasConnectQRCode()) {
                    JSONObject connJson;
                    try {
                        connJson = new JSONObject();
                        connJson.put("connid", qrCode.getData().getConn_id());
                        //真实数据转Json格式
                        connJson.put("data", Utils.getGson().toJson(queryPackage));
                        connJson.put("_t", 4);
                        b(connJson.toString());
                    } catch (Throwable e) {
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
    }

    private boolean hasConnectQRCode() {
        return qrCode != null && qrCode.getData() != null;
    }

    /**
     * Does nothing once the close handler has released and cleared the volume sender.
     */
    void scheduleVolume() {
        if (volumeSettingSender != null) {
            volumeSettingSender.scheduleVolume();
        }
    }

    /**
     * Lowers the shared Utils.batchLimit when the serialized size is 60 KB or more, measured in
     * whole kilobytes by integer division; below that the current limit is left as it is.
     */
    void adjustBatchSize(int partStartIndex, int partEndIndex, KGMusicWrapper[] queue){

        final PlayListProtocol.RequestPackage.Data data = new PlayListProtocol.RequestPackage.Data("", queue, "", partStartIndex, partEndIndex, "1.0");
        DebugLog.info("PlayListProtocol", "检测的大小 =" + Utils.getGson().toJson(data).getBytes().length / 1024);

        // Example: a 150-song queue whose JSON is 70 KB sets the limit to 75, half the queue; a
        // queue of 200 or more songs gets 100 instead.
        if (Utils.getGson().toJson(data).getBytes().length / 1024 >= 60) {
            if (queue.length >= 200) {
                Utils.batchLimit = 100;

            } else {
                Utils.batchLimit = queue.length / 2;
            }
        }
    }

    /**
     * Type 1 is the play queue and is sent in batches for either protocol version; types 2 and 3
     * are sent only under protocol 2.0, and any other type is ignored.
     */
    @Override
    public void requestPlayList(final int playListType) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "requestPlayList playListType=" + playListType);
        }
        if (playListType == 1) {
            if (isVersion2Protocol()) {
                // Each request gets a new sequence-based tag, shared by all batches of that
                // dispatch so the receiver can group them.
                final String playlistTag = "playlist_tag" + Utils.getSequenceId();
                PlayListDispatcher.dispatch(playListType, new PlayListDispatcher.BatchCallback<KGMusicWrapper>() {
                    @Override
                    public void onBatch(List<KGMusicWrapper> batch, int startIndex, int total, int partStartIndex, int partEndIndex, int batchIndex, int batchTotal) {
                        sendPlayListBundle(playListType, playlistTag, partStartIndex, partEndIndex, batchIndex, batchTotal, batch);
                    }
                });
            } else {
                sendPlayListInBatches();
            }
        } else if (playListType == 2) {
            // Older protocol sessions return here without sending anything.
            if (!isVersion2Protocol()) return;

            final String playlistTag = "playlist_tag" + Utils.getSequenceId();
            PlayListDispatcher.dispatch(playListType, new PlayListDispatcher.BatchCallback<KGMusicWrapper>() {
                @Override
                public void onBatch(List<KGMusicWrapper> batch, int startIndex, int total, int partStartIndex, int partEndIndex, int batchIndex, int batchTotal) {
                    sendPlayListBundle(playListType, playlistTag, partStartIndex, partEndIndex, batchIndex, batchTotal, batch);
                }
            });
        } else if (playListType == 3) {
            if (!isVersion2Protocol()) return;

            final String playlistTag = "playlist_tag" + Utils.getSequenceId();
            PlayListDispatcher.dispatch(playListType, new PlayListDispatcher.BatchCallback<PlayRecord>() {
                @Override
                public void onBatch(List<PlayRecord> batch, int startIndex, int total, int partStartIndex, int partEndIndex, int batchIndex, int batchTotal) {
                    sendPlayListBundle(playListType, playlistTag, partStartIndex, partEndIndex, batchIndex, batchTotal, batch);
                }
            });
        }
    }

    // 发送播放队列到pc端
    private void sendPlayListBundle(int playListType, String listTag, int startIndex, int endIndex, int currentPart, int totalPart, Object o) {
        Bundle bundle = new Bundle();
        bundle.putInt("play_list_type", playListType);
        // The tag joins part, total and list tag with slashes; for example batch 1 of 3 under
        // "playlist_tag42" becomes "1/3/playlist_tag42".
        bundle.putString("play_queue_tag", "" + currentPart + "/" + totalPart + "/" + listTag);
        bundle.putInt("play_queue_start_index", startIndex);
        bundle.putInt("play_queue_end_index", endIndex);
        sendProtocolPackage("playlist", 1, bundle, o);
    }


    /**
     * Tag of the last queue sent through sendPlayListInBatches; a new queue whose tag is contained
     * in it is not sent again.
     */
    private String lastQueueTag = "";

    /**
     * The older-protocol queue push: it sizes the batch limit from the serialized queue, then
     * hands playListSender inclusive index ranges of at most batchLimit songs each.
     */
    public void sendPlayListInBatches() {
        KGMusicWrapper[] queue = Utils.getQueue();
        //根据队列歌曲生成唯一标记
        final String listTag = Utils.createTag(queue);
        // The check is contains(), not equals(), so a tag that matches a substring of the previous
        // one is also skipped.
        if (lastQueueTag.contains(listTag)) {
            return;
        }
        lastQueueTag = listTag;
        int length = queue.length;
        int partStartIndex = 0;
        // For long queues only the first 200 and 400 songs set the limit, with separate calls; a
        // shorter queue is measured whole, from 0 to length - 1.
        if (length >= 200) {
            adjustBatchSize(0, 200 - 1, queue);
            if (queue.length >= 400) {
                adjustBatchSize(200, 400 - 1, queue);
            }
        } else {
            adjustBatchSize(0, queue.length - 1, queue);
        }
        DebugLog.info(TAG, "send: 一批最多发送多少首" + Utils.batchLimit);
        //超过一批的数量时分段发送
        if (queue.length > Utils.batchLimit) {
            //每一段的开始与结束位置
            int partEndIndex =  Utils.batchLimit - 1;
            // Example with 250 songs and a limit of 100: parts 0-99, 100-199 and 200-249 are
            // requested, after which partStartIndex is 250 and the loop ends.
            while (partEndIndex < queue.length && partStartIndex < queue.length) {
                playListSender.request(listTag, queue, partStartIndex, partEndIndex);
                partStartIndex = partEndIndex + 1;
                partEndIndex = Math.min(Utils.batchLimit + partStartIndex - 1, queue.length - 1);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "requestPlayList: 推送播放队列 partStartIndex=" + partStartIndex + " partEndIndex=" + partEndIndex);
                }
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "requestPlayList: 推送播放队列 queue.length=" + queue.length);
            }
            // A queue that fits in one batch is sent as a single part from 0 to length - 1.
            playListSender.request(listTag, queue, partStartIndex, queue.length - 1);
        }
    }

    /**
     * The floating indicator broadcast is sent only when config switch PLAY_FLOAT_SWITCH is 1 and
     * the SDK level is 21 or higher.
     */
    public static void sendPlayFloatBroadcast(String label, int iconId, boolean isUsing) {
        int i = ConfigManager.getInstance().getInt(AppConstants.PLAY_FLOAT_SWITCH);
        if (i == 1 && Build.VERSION.SDK_INT >= 21) {
            Intent it = new Intent("com.zaltatro.android.KUGOUPLAYFLOAT");
            it.putExtra("label", label);
            it.putExtra("recId", iconId);
            it.putExtra("isUsing", isUsing);
            BroadcastHelper.send(it);
        }
    }

    /**
     * The last track pushed from the remote player, stored by onMediaPlayChange before it decides
     * whether to play it.
     */
    KGMusicWrapper pcMediaWrapper;

    /**
     * Called by the connect protocol with the business connect result; success stores the screen
     * mode and broadcasts connect state true, while failure broadcasts the error message and
     * closes passively.
     */
    @Override
    public void onBusinessConnected(boolean success, String errorMsg) {

        hasBusinessConnected = success;
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "connect onBusinessConnected success=" + success);
        }
        if (success) {
            UserPrefs.setKey167Value(DisplayUtils.getScreenMode(KGCommonApplication.getContext()));

            // 发送连接的广播
            Intent i = new Intent("com.zaltatro.android.action.kugou_play_connect_state");
            i.putExtra("state", true);
            BroadcastHelper.send(i);
            //业务连接,同步数据
            if (isVersion2Protocol()) {
                // For protocol 2.0, data sync starts here only on a reconnect session; the older
                // protocol always starts it with isReConnect false.
                if (reConnectSyncFlag) {
                    onBusinessReady(true);
                }
            } else {
                onBusinessReady(false);
            }
        } else {
            // 发送连接失败的广播
            Intent i = new Intent("com.zaltatro.android.action.kugou_play_connect_state");
            i.putExtra("state", false);
            i.putExtra("errorMsg", errorMsg);
            BroadcastHelper.send(i);

            handleClose(false);

        }
    }

    /**
     * Set only on reconnect sessions and cleared by the first onMediaPlayChange, which may then
     * ignore that first pushed track.
     */
    private boolean syncOnConnectPending;
    /**
     * Set only on reconnect sessions and cleared by the first successful match, choosing connect
     * action 7 over 1.
     */
    private boolean firstMatchPending;


    /**
     * Lets playListSender continue after the remote end confirms a playlist part.
     */
    @Override
    public void onFinishPlayListSync() {
        playListSender.response();
    }


    /**
     * Clears the facade's set-play-source mark, if one is set, once the remote end reports a media
     * change.
     */
    @Override
    public void onMediaInfoChange() {
        if (businessFacade.hasSetPlaySource()) {
            businessFacade.resetSetPlaySource();
        }
    }

    /**
     * Seek completion is posted to CrossPlatformPlayerManager listeners over the default EventBus.
     */
    @Override
    public void onSeekComplete() {
        EventBus.getDefault().post(new CrossPlatformPlayerManager.SeekCompleteEvent());
    }

    /**
     * A disconnect started by the remote end records state 1, broadcasts connect state false with
     * fromPc set, and then closes passively.
     */
    @Override
    public void onBusinessDisconnect() {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "connect onBusinessDisconnect");
        }
        ConnectInfoHelper.recordConnectState(1);
        Intent i = new Intent("com.zaltatro.android.action.kugou_play_connect_state");
        i.putExtra("state", false);
        i.putExtra("fromPc", true);
        BroadcastHelper.send(i);
        handleClose(false);
    }

    /**
     * Pauses local playback at once, then marks the no-business state on a background thread;
     * onBusinessReady reads that mark on reconnect to skip pushing the playlist.
     */
    @Override
    public void pauseForSync() {
        PlaybackServiceUtil.pause();
        BackgroundExecutor.getInstance().execute(() -> notifyBusinessResume());
    }
    private static void notifyBusinessResume() {
        ConnectInfoHelper.setNoBusinessState(true);
    }
    @Override
    public void onPlayStateChanged(int playState) {
        BroadcastHelper.send(new Intent("com.zaltatro.android.music.playstatechanged"));
    }

    /**
     * Only forwards the heartbeat reply to the facade.
     */
    @Override
    public void onReceiveHeartBeatReply(boolean isPcEndAlive) {
        businessFacade.onReceiveHeartBeatReply();
    }

    /**
     * Applies a track pushed by the remote player: it builds a local wrapper, then either asks the
     * player to start it or only lines up the quality when the same song is already current.
     */
    @Override
    public void onMediaPlayChange(PlayMediaInfoNotifyProtocol.RequestPackageV2.Data requestData) {

        // After a reconnect, the first pushed track is dropped when the queue changed while
        // offline and the phone is not in channel music mode; later pushes are always handled.
        if (syncOnConnectPending) {
            syncOnConnectPending = false;
            boolean playChannelMusic = PlaybackServiceUtil.isPlayChannelMusic();
            boolean queueChangedWithinKGPlay = ConnectInfoHelper.isKGPlayOffline();
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "syncDataOnBusinessConnected playChannelMusic=" + playChannelMusic + ",isQueueChangedWithinKGPlayOffline=" + queueChangedWithinKGPlay);
            }
            //电台模式或队列未改变时继续处理
            if (playChannelMusic || !queueChangedWithinKGPlay) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "onMediaPlayChangeFromPC 恢复连接 queue not Changed, 采取 pc 端第一次推过来的歌曲播放");
                }
            } else {
                return;
            }
        }

        /*
         * 用pc端发来的数据构建播放实体
         * */

        final MediaInfo2 mediaInfo = requestData.media_info;
        final RadioInfo radioInfo = requestData.radio_info;
        // When the media info has no range (both 0), the range from the request is used instead.
        if (mediaInfo.start_pos == 0 && mediaInfo.end_pos == 0) {
            mediaInfo.start_pos = requestData.start_pos;
            mediaInfo.end_pos = requestData.end_pos;
        }
        final KGMusicWrapper mediaWrapper = MediaInfo2.convertMediaInfo2KGMusicWrapper(mediaInfo);
        // Privilege is granted only when the media info's privilege is 1, and the remote quality
        // is mapped to a local one by Utils.toLocalQuality.
        mediaWrapper.setHasPrivilege(mediaInfo.privilege == 1);
        mediaWrapper.setUserSelQuality("", Utils.toLocalQuality( mediaInfo.quality));

        //需要播放的pc音频
        pcMediaWrapper = mediaWrapper;
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onMediaPlayChangeFromPC, mixid=" + mediaWrapper.getMixId() + ",SongQuality=" + mediaWrapper.getUserSelQuality().getType());
        }
        KGMusicWrapper curMediaWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // Tracks are compared by mix id; a different id, or no current track, leads to a play
        // request instead of a quality check.
        if (curMediaWrapper == null || curMediaWrapper.getMixId() != mediaWrapper.getMixId()) {//如果当前音频为空,或当前音频不是pc端推过来的,那么准备播放
            if (radioInfo != null) {//电台歌曲需补全歌曲信息
                boolean fillAudioInfo = ApiAudioHelper.fillAudioInfo(mediaWrapper);
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "pc 端播放的是电台歌曲, 需请求网络去补全歌曲音质 hash，fillMusicInfo=" + fillAudioInfo);
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onReceive: 接受到pc传来的歌曲播放，且手机端当前播放的非此歌，所以需要拿去播放， send ACTION_KGPC_USER_OPERATION_PLAY");
            }
            Intent i = new Intent("com.zaltatro.android.action.action_kgpc_user_operation_play");
            i.putExtra("key_kgpc_play_version_2_0", isVersion2Protocol());
            i.putExtra("key_kgpc_user_play_music", mediaWrapper);
            i.putExtra("key_kgpc_exit_radio_mode", radioInfo == null);
            // This flag is true only when the phone was playing channel music and the pushed track
            // is not radio, that is, when the play request also leaves radio mode.
            CrossPlatformPlayerManager.queueChangedFromExitRadioMode = PlaybackServiceUtil.isPlayChannelMusic() && radioInfo == null;
            BroadcastHelper.send(i);
        } else {
            // Same song on both sides: the local quality is lowered to the remote one when the
            // remote type is lower, and a higher remote type leaves it unchanged.
            int localMusicQuality = PlaybackServiceUtil.getCurrentPlayQuality();
            if (localMusicQuality != mediaWrapper.getUserSelQuality().getType()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "onReceive: 手机端播放的音质与pc端实际播放的音质不同, currentPlayQuality=" + localMusicQuality + ",convertMediaInfo2KGMusicWrapper.getUserSelQuality().getType()=" + mediaWrapper.getUserSelQuality().getType());
                }
                if (mediaWrapper.getUserSelQuality().getType() < localMusicQuality) {//如果pc端播放的音质比手机端的低,那么将手机端调至pc端的音质
                    PlaybackServiceUtil.setUserSelQuality(curMediaWrapper.getSongKey(), mediaWrapper.getUserSelQuality().getType(), true);
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onReceive: 跟本地播的是同一首，无需再拿去播放");
            }
        }

    }


    /**
     * Sends an acknowledgement through the same business and action: cmd is the action, status is
     * 1 or 0, and the built response goes under "reply_package" for the protocol's prepareSend.
     */
    @Override
    public void reply(String business, int action, int requestId, boolean success) {
        BaseResponsePackage.Builder builder = new BaseResponsePackage.Builder();
        builder.setCmd(action).setRequestId(requestId).setStatus(success ? 1 : 0).setType(business);
        Bundle bundle = new Bundle();
        bundle.putSerializable("reply_package", builder.build());
        sendProtocolPackage(business, action, bundle, null);
    }

    /**
     * Protocols send through the same guarded path, so packages are dropped after close or before
     * matching.
     */
    @Override
    public void sendPackage(String business, int action, Bundle bundle) {
        sendProtocolPackage(business, action, bundle, null);
    }

    /**
     * Ends the session from the phone side; isUserAction chooses between a(15000L) and a normal
     * close(1000), and selects the label used in the stats report.
     */
    void handleClose(boolean isUserAction) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "connect handleClose, byUser=" + isUserAction + ", isOpen=" + f() + ", isConnectedValid=" + isConnectedValid());
        }

        // Under protocol 2.0 a connect action 5 package is sent first, while matching and the QR
        // code still allow sending.
        if (isVersion2Protocol()) {
            sendProtocolPackage("connect", 5, null, null);

            if (hasBusinessConnected) {
                ConnectInfoHelper.recordConnectState(1);
            }
        }


        // Only the user path calls a(15000L), and an interrupt there is logged in debug builds and
        // otherwise ignored.
        if (isUserAction) {
            try {
                a(15000L);
            } catch (InterruptedException e) {
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, Log.getStackTraceString(e));
                }
            }
        } else {
            close(1000, "");
        }
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CROSS_PLATFORM_CONNECT)
                .setSvar1(isUserAction ? "主动断开" : "被动断开")
                .setFo("星听互联"));

        // Quality and appid are restored here and again in the close handler, which then sets
        // key157 to -1 so that later restores do nothing.
        restoreQualitySetting();
        UserPrefs.setKey150Value("");
    }


    /**
     * Runs once business data can flow: it shows the connected indicator, records the connection,
     * sends setting and query packages and decides whether to push the play queue.
     */
    public void onBusinessReady(boolean isReConnect) {
        String appid = null;
        String deviceName = null;
        if (CrossPlatformConnectClient.getQRCode() != null && CrossPlatformConnectClient.getQRCode().getData() != null) {
            appid = CrossPlatformConnectClient.getQRCode().getData().getAppid();
            deviceName = CrossPlatformConnectClient.getQRCode().getData().getDevice_name();
        }


        // The label and drawable are chosen by appid; a null or unrecognized appid uses the
        // default label and drawable.
        int recId = R.drawable.play_float_default;
        if (appid == null) {
            sendPlayFloatBroadcast("星听play已连接", recId, true);
        } else if ("1001".equals(appid)) {
            recId = R.drawable.play_float_pc;
            sendPlayFloatBroadcast("星听PC已连接", recId, true);
        } else if ("2924".equals(appid)) {
            recId = R.drawable.play_float_speaker;
            sendPlayFloatBroadcast("星听音箱已连接", recId, true);

        } else if ("1014".equals(appid)) {
            recId = R.drawable.play_float_default;
            sendPlayFloatBroadcast("星听Web已连接", recId, true);

        } else if ("2914".equals(appid)) {
            recId = R.drawable.play_float_tv;
            sendPlayFloatBroadcast("星听TV已连接", recId, true);

        } else {
            sendPlayFloatBroadcast("星听play已连接", recId, true);
        }

        // Records connect state 2 and the connect time; state 1 and 3 are recorded on business
        // disconnect and abnormal close.
        ConnectInfoHelper.recordConnectState(2);
        ConnectInfoHelper.recordConnectTime();

        // Under protocol 2.0 the setting package ignores volume and is followed by a status query
        // before any playlist sync.
        if (isVersion2Protocol()) {
            // 发送设置协议,忽略音量
            Bundle bundle = new Bundle();
            bundle.putBoolean("ignore_volume", true);
            sendProtocolPackage("setting", 1, bundle, null);
            // 发送状态查询协议
            sendProtocolPackage("query", 1, new Bundle(), null);
            Bundle syncBundle = new Bundle();
            syncBundle.putBoolean("ignore_volume", true);

            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "syncDataOnBusinessConnected isReConnect=" + isReConnect);
            }

            // A reconnect pushes the list only when the phone is not in channel mode, the queue
            // changed while offline and no pause-for-sync mark is set.
            if (isReConnect) {
                String syncPlayingList_Toast = TextUtils.isEmpty(deviceName) ? "星听Play设备连接已恢复" : deviceName.concat("的星听Play设备连接已恢复");
                ToastUtils.show(KGCommonApplication.getContext(), syncPlayingList_Toast);

                boolean playChannelMusic = PlaybackServiceUtil.isPlayChannelMusic();
                boolean queueChangedWithinKGPlay = ConnectInfoHelper.isKGPlayOffline();
                boolean noBusinessState = ConnectInfoHelper.isNoBusinessState();
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "syncDataOnBusinessConnected playChannelMusic=" + playChannelMusic + ",isQueueChangedWithinKGPlayOffline=" + queueChangedWithinKGPlay + ",noBusinessState=" + noBusinessState);
                }
                if (!playChannelMusic && queueChangedWithinKGPlay && !noBusinessState) {
                    String tipMsg = "已同步当前播放列表";
                    syncPlaylist(true, true);
                    ToastUtils.show(KGCommonApplication.getContext(), tipMsg);
                }
            } else {
                // A first connection within three minutes syncs the current track and pushes the
                // queue unless channel music is playing; after three minutes a user action 1
                // package is sent instead.
                boolean overThreeMin = UserPrefs.isOverThreeMinutes();
                if (!overThreeMin) {
                    String tipMsg = "已同步当前播放列表";
                    syncPlaylist(true, !PlaybackServiceUtil.isPlayChannelMusic());
                    ToastUtils.show(KGCommonApplication.getContext(), tipMsg);
                } else {
                    sendProtocolPackage("user", 1, new Bundle(), null);
                }
            }
        } else {
            // The older protocol always queries, pushes the full queue and sends settings, in that
            // order.
            ToastUtils.show(KGCommonApplication.getContext(), "连接成功，即将开始播放！");
            // 发送状态查询协议
            sendProtocolPackage("query", 1, new Bundle(), null);
            // 推送当前播放列表
            requestPlayList(1);
            // 发送设置协议,忽略音量
            Bundle bundle = new Bundle();
            bundle.putBoolean("ignore_volume", true);
            sendProtocolPackage("setting", 1, bundle, null);
        }

        // 广播业务连接后的数据同步
        Intent intent = new Intent("com.zaltatro.android.action.kugou_play_sync_data_on_business_connected");
        intent.putExtra("state", true);
        // The broadcast carries the static QR code serialized with Gson, or its null serialization
        // if it has been cleared.
        intent.putExtra("json", Utils.getGson().toJson(qrCode));
        BroadcastHelper.send(intent);
    }

    /**
     * @param syncCurMusic
     * @param syncPlayingList true:推送当前播放列表
     */
    @Override
    public void syncPlaylist(boolean syncCurMusic, boolean syncPlayingList) {
        // Sends playlist action 3 first, then the play queue if syncPlayingList is true, then a
        // control package with operation_type 6 if syncCurMusic is true; all go through the
        // guarded send path.
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, DebugLog.getStackInfo());
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "syncPlaylist->" + " syncCurMusic=" + syncCurMusic + ",syncPlayingList=" + syncPlayingList);
        }
        // 发送当前播放列表同步的协议
        sendProtocolPackage("playlist", 3, new Bundle(), null);
        // 推送当前播放列表
        if (syncPlayingList) {
            requestPlayList(1);
        }
        if (syncCurMusic) {
            // 发送当前播放歌曲信息同步协议
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 6);
            sendProtocolPackage("control", 1, bundle, null);
        }
    }

    /**
     * Applies a play list pushed by the remote end unless it matches the phone's queue; a
     * reconnect session may ignore the first list.
     */
    @Override
    public void handlePlayingListFromPc(List<MediaInfo2> playingListFromPC) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "handlePlayingListFromPc-> playingList.size=" + playingListFromPC.size() + ", mReConnectHandlePlayingListFromPcFlag=" + reConnectPlayingListFlag);
        }

        // The reconnect check happens once: the flag is cleared even when the list is ignored
        // because the queue changed offline.
        if (reConnectPlayingListFlag) {
            reConnectPlayingListFlag = false;
            if (ConnectInfoHelper.isKGPlayOffline()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "handlePlayingListFromPc 恢复连接 queueChanged, 忽略 pc 端第一次推过来的列表");
                }
                return;
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "handlePlayingListFromPc 恢复连接 queue not Changed, 采取 pc 端第一次推过来的列表");
                }
            }
        }

        // Both lists are reduced to tags so that the comparison is by tag, not by each entry.
        mLastHandlePlayingListTagFromPc = Utils.createListTag(playingListFromPC);
        final String curQueueTagV2 = Utils.createQueueTag(PlaybackServiceUtil.getPlayQueue());
        boolean sameQueueWithPhone = curQueueTagV2.equals(mLastHandlePlayingListTagFromPc);
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "handlePlayingListFromPc-> mLastHandlePlayingListTagFromPc=" + mLastHandlePlayingListTagFromPc + ",curQueueTagV2=" + curQueueTagV2 + ",sameQueueWithPhone=" + sameQueueWithPhone);
        }
        if (sameQueueWithPhone) {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "handlePlayingListFromPc pc端传过来的列表和手机端本地列表一致，不用做更新处理");
            }
        } else {
            // An empty or null list clears the phone queue without stopping playback, broadcasts
            // queue and meta changes, and sets the synced queue size to 0.
            if (playingListFromPC == null || playingListFromPC.isEmpty()) {
                PlaybackServiceUtil.clearPlayQueue(false);
                Intent i = new Intent("com.zaltatro.android.music.queuechanged");
                i.putExtra("handlePlayingListFromPc", true);
                BroadcastHelper.send(i);
                BroadcastHelper.send(new Intent("com.zaltatro.android.music.metachanged"));
                BusinessFacade.queueSync.setQueueSize(0);
                return;
            }

            KGMusicWrapper[] musicWrappers = MediaInfo2.convertMediaInfo2KGMusicWrapper(playingListFromPC);

            final boolean fillMusicInfo = ApiAudioHelper.fillAudioInfo(musicWrappers);
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "handlePlayingListFromPc-> fillMusicInfo=" + fillMusicInfo);
            }
            // The current song's position in the new list is found before setQueue replaces the
            // queue; it is applied only if the song is in the new list.
            int curIdIndexFromPhoneQueue = QueueIndexHelper.indexOf(musicWrappers, PlaybackServiceUtil.getCurrentPlayingId());
            PlaybackServiceUtil.setQueue(musicWrappers, true);

            if (curIdIndexFromPhoneQueue >= 0) {
                PlaybackServiceUtil.setCurrentIndex(curIdIndexFromPhoneQueue);
            }

            Intent i = new Intent("com.zaltatro.android.music.queuechanged");
            i.putExtra("handlePlayingListFromPc", true);
            BroadcastHelper.send(i);
        }
    }

    /**
     * Tag of the last list received from the remote end, refreshed on every list that gets past
     * the reconnect check.
     */
    private String mLastHandlePlayingListTagFromPc;
}
