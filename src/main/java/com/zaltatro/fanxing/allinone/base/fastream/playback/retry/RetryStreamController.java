/*
 * Drives one player's live-room stream: it gets stream info either from the service through the
 * registered RoomStatusListener or by building one-line info from a given URL, chooses line, rate
 * and layout through the RoomInfoListener, and passes a PlayerConfig back to the listener.
 * Playback errors arrive through setDimensions, which weighs them against a 60-second window and
 * the retryIndex schedule. It then retries on the current line, moves to another line, or requests
 * stream info again, and DelayedRetryTask applies the chosen URL two seconds later on the main
 * thread. Both listeners must be registered before any play or error call, because they are used
 * without null checks. flushPending clears active under the instance lock, so later stream-info
 * callbacks and fired retries do nothing.
 */
package com.zaltatro.fanxing.allinone.base.fastream.playback.retry;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryStreamController implements StreamListener {
    /**
     * Milliseconds between scheduling a retry URL and DelayedRetryTask applying it on the main
     * looper.
     */
    private static final int RETRY_DELAY = 2000;

    ///////////////////////////////////////////////////////////////////////////
    // 业务相关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 被托管的监听
     */
    protected StreamListener.RoomStatusListener listener;

    /**
     * 链接选择器
     */
    private RoomInfoListener lineSelector;

    /**
     * 网络监听模块
     */
    private StreamDataSource networkMonitor;

    /**
     * 直播间ID
     */
    protected long roomId;

    /**
     * 流回调
     */
    protected RoomStreamService.StreamInfoCallback streamCallback;

    /**
     * 播放器的索引
     */
    protected int playerIndex;

    /**
     * 偏好的布局
     */
    protected int preferLayout;

    /**
     * 在预加载的sid、protc和URL
     */
    private int preloadSid;
    /**
     * reportError sets the preload sid and protocol. preloadUrl holds the source of the last
     * preload; the next non-preload doSetPlayerSource reuses it in place of its own URL and then
     * clears it.
     */
    private int preloadProtocol;
    private String preloadUrl;

    ///////////////////////////////////////////////////////////////////////////
    // 流相关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 流信息
     */
    protected StreamInfo2 streamInfo;

    /**
     * Sid and protocol from the last error passed to setDimensions, echoed in every onStreamUpdate
     * stop notification; resetState zeroes both.
     */
    protected int currentSid;

    protected int currentProtocol;

    /**
     * 当前播放的URL
     */
    private String currentUrl;


    ///////////////////////////////////////////////////////////////////////////
    // 重试相关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 是否开启自动重试
     */
    private boolean autoRetry = true;

    /**
     * 是否处于错误重试中
     */
    protected boolean retryPending;

    /**
     * 当前线路、码率和布局
     */
    protected int currentLine;
    /**
     * Snapshot that setDimensions takes from streamInfo before a retry. doRetryPlayStream skips
     * currentLine when looking for another line and applies currentLayout and currentStatus as
     * layout and rate; -1 means no snapshot was taken.
     */
    protected int currentStatus;
    protected int currentLayout;

    /**
     * 当前线路的URL下标
     */
    protected int preferredRate;

    /**
     * 当前直播片源的编码
     */
    protected int codecLevel;

    /**
     * 是否尝试切换线路
     */
    protected boolean tryOtherLines;

    /**
     * 主线程消息发送
     */
    protected Handler mainHandler;

    private int modeDefault = 1;
    private int modeRetry = 2;
    private int modeRetryNoPreload = 3;

    /**
     * 通用URL源重试
     */
    protected DelayedRetryTask retryTask;

    /**
     * 其他流信息重试
     */
    private int maxCompleteRetry = 3;
    /**
     * Counts stream-info re-requests caused by invalid info or request errors, for both causes
     * together, capped at maxCompleteRetry; resetState, setSessionType and notifyStreamOpened set
     * it back to zero.
     */
    private int completeRetryCount = 0;
    protected boolean pendingStart;
    /**
     * Cleared only by flushPending, under the same lock the stream-info callback holds; every
     * callback path and the retry callback check it before acting.
     */
    protected boolean active;
    /**
     * Retry schedule: retryIndex stops being accepted once it reaches maxRetryCount;
     * roundIntervalMs is the gap after which a new round on other lines begins; retryTimeouts,
     * indexed by retryIndex modulo its length, gives the timeout passed to onLayoutChanged.
     */
    protected int maxRetryCount;
    protected int roundIntervalMs;
    protected int[] retryTimeouts;
    protected int retryIndex;
    /**
     * Zero means no error streak is open; errors continue until 60000 ms after firstErrorTime.
     * lastErrorTime marks the start of the current round and moves only when lines are switched.
     */
    protected long firstErrorTime;
    protected long lastErrorTime;

    /**
     * 是否在预加载中
     */
    private boolean isPreloading;

    /**
     * 最近使用的流ID和码率
     */
    private int lastWidth;
    /**
     * Hold the current stream id and rate of streamInfo at the last source start, returned by
     * getRoomCount and getConnectionState; resetState sets both to -1.
     */
    private int lastHeight;

    /**
     * Until registerRoomInfoListener replaces them, the defaults allow six retries with timeout 6
     * each and a 12 s round interval. The Handler is bound to the main looper, so delayed retries
     * run on the main thread whatever thread schedules them.
     */
    public RetryStreamController(ServiceProvider dependency,
                                 int playerIndex,
                                 long roomId) {
        this.maxRetryCount = 6;
        this.roundIntervalMs = 12 * 1000;
        this.retryTimeouts = new int[]{6, 6, 6, 6, 6, 6};
        this.retryIndex = 0;
        this.currentLine = -1;
        this.currentStatus = -1;
        this.currentLayout = -1;
        this.preferredRate = -1;
        this.codecLevel = -1;
        this.tryOtherLines = false;

        // init
        this.networkMonitor = dependency.getNetworkModule();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.playerIndex = playerIndex;
        this.roomId = roomId;
        this.preferLayout = -1;
        this.active = true;
        // Fires when the posted retry runs; it applies the URL as a retry source only while
        // active, checked without the instance lock.
        this.retryTask = new DelayedRetryTask(new DelayedRetryTask.Callback() {
            @Override
            public void onRetryUrl(String url) {
                if (active) {
                    StreamLog.log(RetryStreamController.class, "onRetryRunnableDone source=" + url);
                    doSetPlayerSource(url, true, false, false);
                }
            }
        });
    }

    @Override
    public void registerRoomStatusListener(RoomStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The retry schedule comes from the selector: getCount gives the round interval and getLayouts
     * the timeout array, whose length becomes maxRetryCount, so a four-entry array accepts retries
     * while retryIndex is below 4.
     */
    @Override
    public void registerRoomInfoListener(RoomInfoListener lineSelector) {
        this.lineSelector = lineSelector;
        this.roundIntervalMs = this.lineSelector.getCount();
        this.retryTimeouts = this.lineSelector.getLayouts();
        this.maxRetryCount = this.retryTimeouts.length;
    }

    @Override
    public int getLayoutCount() {
        // Reports the current codec of streamInfo, or -1 while no info is held.
        return streamInfo == null ? -1 : streamInfo.getCurrentCodec();
    }

    @Override
    public String getSessionId() {
        // URL last handed to the player after proxy or preload substitution; null after
        // resetState.
        return currentUrl;
    }

    @Override
    public int getRoomCount() {
        return lastWidth;
    }

    @Override
    public int getStreamCount() {
        return preferLayout;
    }

    @Override
    public int getConnectionState() {
        return lastHeight;
    }

    @Override
    public int getStatusCount() {
        return streamInfo == null ? -1 : streamInfo.getPushStreamId();
    }

    @Override
    public long getCacheTime() {
        // Long.MAX_VALUE while no stream info is held.
        return streamInfo == null ? Long.MAX_VALUE : streamInfo.getUpdateTime();
    }

    @Override
    public void clearState() {
        // Acts only when the network module's level-1 clear count is positive. The expire time is set to now, and
        // setDimensions re-requests stream info whenever isExpired() reports true.
        if (streamInfo == null || networkMonitor.getCharCount() <= 0) {
            return;
        }
        // Dropping the preload URL keeps the next normal start from reusing a source tied to the
        // expiring info.
        preloadUrl = null;
        streamInfo.setExpireTime(System.currentTimeMillis());
    }

    /**
     * Applies the layout to the held info and records it as preferLayout, which later stream
     * requests and line selection pass on; does nothing while no info is held.
     */
    @Override
    public void selectLayout(int layout) {
        if (streamInfo == null) {
            return;
        }

        final int wrongLayout = preferLayout;

        final int actualOrientation = layout;
        streamInfo.changeLayout(actualOrientation);
        preferLayout = actualOrientation;

        StreamLog.log(RetryStreamController.class, "handleErrorOrientation actualOrientation=" + actualOrientation + ",wrongLayout=" + wrongLayout);
    }

    @Override
    public StreamInfo2 getRoomInfo() {
        return streamInfo;
    }

    /**
     * Starts a preload: it records the sid and protocol, and doSetPlayerSource with isPreload set
     * sends onStatusChanged and onSessionReady instead of onStatusUpdate.
     */
    @Override
    public void reportError(int errorCode, String streamUrl, int preloadSid, int preloadProtc) {
        if (streamInfo == null) {
            return;
        }
        StreamLog.log(RetryStreamController.class, "triggerPreloadStream() sid=" + preloadSid
                + "protc=" + preloadProtc + ", url=" + streamUrl);
        this.preloadSid = preloadSid;
        this.preloadProtocol = preloadProtc;
        doSetPlayerSource(streamUrl, false, true, false);
    }

    /**
     * Taking the lock waits for any stream-info callback in progress, so none runs past this point
     * with active still true; resetState then cancels retries and returns the callback.
     */
    @Override
    public void flushPending() {
        synchronized (this) {
            active = false;
        }
        resetState();
    }

    /**
     * Returns the session to a fresh state while keeping roomId, playerIndex, listeners and the
     * retry schedule; syncState at the end hands back the callback and cancels any retry.
     */
    private void resetState() {
        this.autoRetry = true;
        this.retryPending = false;
        this.currentSid = 0;
        this.currentProtocol = 0;
        this.preferLayout = -1;
        this.streamInfo = null;
        this.retryIndex = 0;
        this.firstErrorTime = 0;
        this.completeRetryCount = 0;
        this.preloadUrl = null;
        this.currentUrl = null;
        this.isPreloading = false;
        this.pendingStart = false;
        this.lastWidth = -1;
        this.lastHeight = -1;
        syncState();
    }

    /**
     * Returning the callback through onStreamConnected and nulling it makes the next doPlayStream
     * build a new one. cancel disarms a task that is already posted, and removeCallbacks drops it
     * from the queue.
     */
    @Override
    public void syncState() {
        if (streamCallback != null) {
            listener.onStreamConnected(roomId, streamCallback);
            streamCallback = null;
        }
        retryTask.cancel();
        mainHandler.removeCallbacks(retryTask);
    }

    /**
     * Fresh start with autoRetry left true: the null URL makes doPlayStream request stream info
     * from the service.
     */
    @Override
    public void onRoomLayout(long roomId, int layout) {
        resetState();
        this.roomId = roomId;
        this.preferLayout = layout;
        doPlayStream(roomId, false, null, preferLayout, modeRetry);
    }

    /**
     * Plays a given source through one-line info built locally; autoRetry is false, so
     * refreshState calls onReset instead of restarting. A null source falls back to a service
     * request.
     */
    @Override
    public void onRoomError(long roomId, String source, int layout) {
        resetState();
        this.autoRetry = false;
        this.pendingStart = true;
        this.roomId = roomId;
        this.preferLayout = layout;
        doPlayStream(roomId, false, source, preferLayout, modeRetry);
    }

    /**
     * The selector applies the requested sid, protocol and rate to the held info; on success the
     * player is told the session is lost and the next URL starts with notifyPlay true. Returns
     * false while no info is held.
     */
    @Override
    public boolean requestLayout(int sid, int protocol, int rate, boolean force) {
        if (streamInfo == null) {
            return false;
        }
        boolean success = lineSelector.onRoomInfoFull(streamInfo, sid, protocol, rate, force);
        if (success) {
            listener.onSessionLost(playerIndex);
            doSetPlayerSource(streamInfo.nextUrl(), false, false, true);
        }
        return success;
    }

    /**
     * Builds one-line info from a template: line sid 2 with one flv URL at the given layout, rate
     * 2, codec 1, status 1, for this.roomId. If parsing throws JSONException the result is null,
     * and doPlayStream then reports onEmpty.
     */
    private StreamInfo2 buildStreamInfo(String playUrl, int layout) {
        String json = "{\"age\":30,\"clientType\":1,\"defLine\":2,\"lines\":[{\"defCodec\":1,\"defProtc\":2,\"defRate\":2,\"freeTag\":0,\"sid\":2,\"streamProfiles\":[{\"codec\":1,\"flv\":[\"%s\"],\"hls\":[],\"layout\":%d,\"rate\":2,\"rtmp\":[],\"streamName\":\"%s\"}]}],\"liveType\":0,\"pushStreamId\":5,\"roomId\":%d,\"status\":1}";
        json = String.format(json, playUrl, layout, "fx_hifi_" + "1234", roomId);
        StreamInfo2 info = null;
        try {
            info = StreamInfo2.parse(new JSONObject(json));
            info.switchLayout(layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    protected void doSetPlayerSource(String url, boolean isRetry, boolean isPreload, boolean notifyPlay) {
        StreamLog.log(RetryStreamController.class, "doSetPlayerSource roomId=" + roomId + ",isRetry="
                + isRetry + ",isPreload=" + isPreload + ",needQuietly=" + notifyPlay + ",url=" + url);
        final String[] proxyUrl = new String[2];
        final PlayerConfig config = new PlayerConfig();
        config.sourceUrl = url;
        // A normal start with a preload waiting skips the selector's lookup, because the preload
        // URL replaces the source.
        if (isPreload || !isPreloading) {
            lineSelector.onRoomFailed(playerIndex, url, proxyUrl);
            if (proxyUrl.length > 1) {
                if (proxyUrl[0] != null) {
                    config.sourceUrl = proxyUrl[0];
                }
                if (proxyUrl[1] != null) {
                    config.streamUrl = proxyUrl[1];
                }
            }
        }

        config.enableProxy = lineSelector.hasChanged();
        config.enableCache = lineSelector.isEnabled();
        config.seekPosition = (int) lineSelector.getTimestamp();

        // errorCode becomes 1 for rtmp URLs and 2 for http or https URLs containing .flv; other
        // URLs leave it as set by PlayerConfig.
        config.mode = 1;
        if (url.startsWith("rtmp://")) {
            config.errorCode = 1;
        } else if ((url.startsWith("http://") || url.startsWith("https://"))
                && url.contains(".flv")) {
            config.errorCode = 2;
        }

        // Captured before isPreloading is overwritten, so a normal start can tell whether the
        // previous call was a preload.
        boolean wasPreloaded = isPreloading;
        isPreloading = isPreload;
        if (isPreload) {
            preloadUrl = config.sourceUrl;
            StreamLog.log(RetryStreamController.class, "记录预加载 mPreloadSid=" + preloadSid + ",mPreloadProtc="
                    + preloadProtocol + ",url=" + preloadUrl);
            listener.onStatusChanged(playerIndex, config);
            listener.onSessionReady(playerIndex);
        } else {
            if (streamInfo != null) {
                lastWidth = streamInfo.getCurrentStreamId();
                lastHeight = streamInfo.getCurrentRate();
            }
            if (wasPreloaded && preloadUrl != null) {
                config.sourceUrl = preloadUrl;
                StreamLog.log(RetryStreamController.class, "复用预加载 mPreloadSid=" + preloadSid + ",mPreloadProtc="
                        + preloadProtocol + ",url=" + preloadUrl);
                if (streamInfo != null) {
                    streamInfo.selectLine(preloadSid);
                    streamInfo.switchProtocol(preloadProtocol);
                }
            } else {
                int errorCode = changeProxyPlayParam2(config.sourceUrl, config);
                listener.onStreamStart(playerIndex, errorCode);
            }
            currentUrl = config.sourceUrl;
            preloadUrl = null;
            listener.onStatusUpdate(playerIndex, config, notifyPlay);
        }
    }

    /**
     * Returns 2 with no URL or no info, 3 when the selector is not ready, and 1 when a ProxyConfig
     * is found, otherwise 2. For a non-http URL it moves streamInfo to the mapped rate and
     * protocol 2 and takes the next URL, so the info's URL cursor advances; only an http result
     * with a proxy entity replaces the source.
     */
    private int changeProxyPlayParam2(String url, PlayerConfig config) {
        if (TextUtils.isEmpty(url) || streamInfo == null) {
            return 2;
        }

        if (!lineSelector.isReady()) {
            return 3;
        }

        int executeErrorCode = 2;
        if (!url.startsWith("http")) {
            final int actualRate = lineSelector.mapLayout(playerIndex);
            streamInfo.switchRate(actualRate);
            streamInfo.switchProtocol(2);
            url = streamInfo.nextUrl();
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                ProxyConfig entity = lineSelector.findEntity(url);
                if (entity != null) {
                    config.sourceUrl = url;
                    config.proxyConfig = entity;
                }
            }
            if (config.proxyConfig != null) {
                executeErrorCode = 1;
            }
            StreamLog.log(RetryStreamController.class, "changeProxyPlayParam() 当前用的rtmp，切换到http"
                    + ", 执行结果=" + executeErrorCode + ",url=" + url);
        } else {
            ProxyConfig entity = lineSelector.findEntity(url);
            if (entity != null) {
                config.proxyConfig = entity;
            }
            if (config.proxyConfig != null) {
                executeErrorCode = 1;
            }
            StreamLog.log(RetryStreamController.class, "changeProxyPlayParam() 执行结果=" + executeErrorCode
                    + ",url=" + url);
        }

        return executeErrorCode;
    }

    /**
     * With a URL, the info is built here and delivered synchronously on the calling thread.
     * Without one, the listener gets the callback through onRoomOpened and onRoomClosed and
     * delivers the result later. The callback is created once and reused until syncState returns
     * it.
     */
    protected void doPlayStream(long roomId, boolean isComplete, String url, int layout, int mode) {
        if (this.streamCallback == null) {
            this.streamCallback = new RoomStreamService.StreamInfoCallback() {
                @Override
                public void onInfoReceived(long roomId, StreamInfo2 newInfo, boolean fromCache) {
                    synchronized (RetryStreamController.this) {
                        if (!active) {
                            return;
                        }

                        boolean hasValue = streamInfo != null;
                        newInfo = newInfo.copy();
                        // When info is already held, its line, preferLayout and rate are applied
                        // to the new info so a retry keeps the current choice; first info goes to
                        // onInfoChanged instead.
                        if (streamInfo != null) {
                            lineSelector.onRoomInfo(newInfo,
                                    streamInfo.getCurrentLine(),
                                    preferLayout,
                                    streamInfo.getCurrentRate());
                        } else {
                            listener.onInfoChanged(newInfo);
                        }

                        // 流信息不合法（status=0或没有URL）时重新请求
                        if (completeRetryCount < maxCompleteRetry
                                && (newInfo.getStatus() == 0 || newInfo.nextUrl() == null)) {
                            // After three re-requests, invalid info falls through and is stored
                            // like valid info.
                            completeRetryCount++;
                            StreamLog.log(RetryStreamController.class, "流信息不合法，重新请求 status = "
                                    + newInfo.getStatus() + ", mCompleteRetryInd=" + completeRetryCount);
                            doPlayStream(RetryStreamController.this.roomId, true, null, preferLayout, modeRetryNoPreload);
                            return;
                        }

                        streamInfo = newInfo;
                        // First info: rewind the URLs, apply the selector's top sid with
                        // preferLayout and the info's rate, then start the first URL, or stop with
                        // code 3 if there is none.
                        if (!hasValue) {
                            streamInfo.resetUrls();
                            final int topSid = lineSelector.resolveLayout(playerIndex);
                            final int oldSid = streamInfo.getCurrentStreamId();
                            final int rate = streamInfo.getCurrentRate();
                            final int codec = streamInfo.getCurrentCodec();
                            boolean success = lineSelector.onRoomInfo(streamInfo, topSid, preferLayout, rate);
                            final int layout = streamInfo.getCurrentLayout();
                            StreamLog.log(RetryStreamController.class, "首次播放，preferLayout="
                                    + preferLayout + ",codec="
                                    + codec + ",layout= " + layout
                                    + ",rate=" + rate
                                    + ", topSid=" + topSid
                                    + ", oldSid=" + oldSid
                                    + ", successApplyTopSid=" + success);
                            final String url = streamInfo.nextUrl();
                            if (TextUtils.isEmpty(url)) {
                                listener.onStreamUpdate(playerIndex, 3, currentSid, currentProtocol);
                            } else {
                                doSetPlayerSource(url, false, false, false);
                            }
                        } else {
                            // Info re-requested during a retry continues the retry with the fresh
                            // data.
                            doRetryPlayStream(streamInfo);
                        }
                    }
                }

                @Override
                public void onEmpty(long roomId) {
                    synchronized (RetryStreamController.this) {
                        if (active) {
                            StreamLog.log(RetryStreamController.class, "请求流信息网络异常，停止重试 roomId=" + roomId);
                            listener.onStreamUpdate(playerIndex, 4, currentSid, currentProtocol);
                        }
                    }
                }

                @Override
                public void onError(long roomId, Integer errorCode, String errorMessage) {
                    synchronized (RetryStreamController.this) {
                        if (active) {
                            if (completeRetryCount < maxCompleteRetry) {
                                completeRetryCount++;
                                doPlayStream(RetryStreamController.this.roomId, true, null, preferLayout, modeRetryNoPreload);
                            } else {
                                StreamLog.log(RetryStreamController.class, "请求流信息网络异常，停止重试 roomId=" + roomId
                                        + ", errorMessage=" + errorMessage);
                                listener.onStreamUpdate(playerIndex, 4, currentSid, currentProtocol);
                            }
                        }
                    }
                }
            };
        }

        if (url != null) {
            final StreamInfo2 dataParts = buildStreamInfo(url, layout);
            if (dataParts == null) {
                this.streamCallback.onEmpty(roomId);
            } else {
                this.streamCallback.onInfoReceived(roomId, dataParts, false);
            }
        } else {
            listener.onRoomOpened(roomId, streamCallback);
            listener.onRoomClosed(roomId, isComplete, layout);
        }
    }

    /**
     * Error entry. With defaults of 12 s rounds and 6 retries: the first error opens the streak
     * and retries the current line at index 0. An error 3 s later at index 1 retries the current
     * line again. Index 2 switches lines and re-requests info, and index 5 switches lines without
     * re-requesting. Any error 60 s after the first stops with code 1.
     */
    @Override
    public void setDimensions(int sid, int protocol) {
        if (streamInfo == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        boolean needRequestDataParts = false;
        long totalErrorTimeElapse;
        long errorTimeOfRound;

        this.retryPending = true;
        this.currentSid = sid;
        this.currentProtocol = protocol;
        // The stop is reported before any decision, including the early returns below.
        listener.onStreamStop(this.playerIndex, sid, protocol);

        // 如果清晰度已经去除，则停止重试
        if (!lineSelector.isLayoutValid(playerIndex)) {
            listener.onStreamUpdate(playerIndex, 1,
                    currentSid, currentProtocol);
            return;
        }

        // sid为20或21时，265降级到264后直接重试
        if (sid == 20 || sid == 21) {
            if (streamInfo != null && streamInfo.getCurrentCodec() == 2) {
                streamInfo.switchCodec(1);
            }
            // codecLevel carries the codec into doRetryPlayStream. This path skips the time window
            // and round checks, though doRetryPlayStream still advances retryIndex.
            codecLevel = streamInfo.getCurrentCodec();
            doRetryPlayStream(streamInfo);
            return;
        }

        // A URL scheduled but not yet applied is disarmed so the older URL never reaches the
        // player.
        if (!retryTask.enabled) {
            retryTask.cancel();
        }
        tryOtherLines = false;
        boolean isOver = false;

        // 首次出错
        if (0 == firstErrorTime) {
            StreamLog.log(RetryStreamController.class, "播放器首次拉流错误 " + "retryIndex=" + retryIndex);
            firstErrorTime = currentTime;
            lastErrorTime = currentTime;
        } else {
            totalErrorTimeElapse = currentTime - firstErrorTime;
            errorTimeOfRound = currentTime - lastErrorTime;

            StreamLog.log(RetryStreamController.class, "播放器连续拉流错误 totalErrorTimeElapse=" + totalErrorTimeElapse
                    + ",errorTimeOfRound=" + errorTimeOfRound + ",retryIndex=" + retryIndex);

            if (totalErrorTimeElapse >= 60 * 1000) {
                StreamLog.log(RetryStreamController.class, "over 一分钟重试超时 totalErrorTimeElapse=" + totalErrorTimeElapse
                        + ", retryIndex=" + retryIndex);
                isOver = true;
            } else if (retryIndex < maxRetryCount) {
                // The empty branch means fast errors at index 0, 1 or 3 retry the current line;
                // indexes 2, 4 and 5 always switch lines, and others switch once a full round
                // interval has passed.
                if ((errorTimeOfRound < roundIntervalMs)
                        && (retryIndex != 2)
                        && (retryIndex != 4)
                        && (retryIndex != 5)) {
                } else {
                    tryOtherLines = true;
                    lastErrorTime = currentTime;
                    if (retryIndex != 5) {
                        StreamLog.log(RetryStreamController.class, "准备重新请求信息并切换新线路重试 errorTimeOfRound="
                                + errorTimeOfRound + ", retryIndex=" + retryIndex);
                        needRequestDataParts = true;
                    } else {
                        StreamLog.log(RetryStreamController.class, "准备切换新线路重试 errorTimeOfRound="
                                + errorTimeOfRound + ", retryIndex=" + retryIndex);
                    }
                    // After a full round at index 1 or 3, one index is skipped. Example: index 1
                    // with 13 s elapsed becomes 2, so the retry runs as a round start with a URL
                    // rewind, and the next error sees 3.
                    if (errorTimeOfRound >= roundIntervalMs && (retryIndex == 1 || retryIndex == 3)) {
                        retryIndex++;
                    }
                }
            } else {
                isOver = true;
                StreamLog.log(RetryStreamController.class, "over 所有重试次数时使用完毕 retryIndex=" + retryIndex);
            }
        }

        if (isOver) {
            StreamLog.log(RetryStreamController.class, "重试次数用完，停止重试");
            listener.onStreamUpdate(playerIndex, 1,
                    currentSid, currentProtocol);
            return;
        } else {
            // Expired info forces a re-request even when the current line would be retried.
            if (streamInfo != null && streamInfo.isExpired()) {
                needRequestDataParts = true;
                StreamLog.log(RetryStreamController.class, "流信息过期，重新请求流信息 retryIndex=" + retryIndex);
            }
        }

        if (streamInfo != null) {
            currentLine = streamInfo.getCurrentLine();
            currentStatus = streamInfo.getCurrentRate();
            currentLayout = streamInfo.getCurrentLayout();
            preferredRate = streamInfo.getUrlIndex();
            codecLevel = streamInfo.getCurrentCodec();
        } else {
            currentLine = -1;
            currentStatus = -1;
            currentLayout = -1;
            preferredRate = -1;
            codecLevel = -1;
        }

        // The re-requested info comes back through onInfoReceived with info already held, which
        // applies the old line and then calls doRetryPlayStream.
        if (needRequestDataParts) { // 必须要重新请求流信息的
            StreamLog.log(RetryStreamController.class, "重新请求流信息，不直接执行doRetryPlayStream");
            doPlayStream(roomId, true, null, preferLayout, modeRetryNoPreload);
        } else { // 直接
            StreamLog.log(RetryStreamController.class, "不需要新流信息，直接执行doRetryPlayStream");
            doRetryPlayStream(streamInfo);
        }
    }

    /**
     * Stops with code 2 when status is 0. From index 4 onward, codec 2 is lowered to 1 before the
     * codec is applied.
     */
    protected void doRetryPlayStream(StreamInfo2 streamInfo) {
        // 直播间状态为0，停止重试
        if (streamInfo.getStatus() == 0) {
            StreamLog.log(RetryStreamController.class, "doRetryPlayStream 重试期间status=0，停止重试");
            listener.onStreamUpdate(playerIndex, 2,
                    currentSid, currentProtocol);
            return;
        }

        if (retryIndex >= 4 && codecLevel == 2) {
            codecLevel = 1;
            StreamLog.log(RetryStreamController.class, "连续出现265播放异常，降级到264");
        }

        streamInfo.switchCodec(codecLevel);

        // 切换备用线路
        if (tryOtherLines) {
            StreamLog.log(RetryStreamController.class, "doRetryPlayStream 切换线路重试 currentLine="
                    + currentLine + ",currentLayout=" + currentLayout + ",currentRate=" + currentStatus);
            // Takes the first line id, other than the failed one, that the selector accepts. If
            // none is accepted, currentLine is left at the last id tried.
            int[] lineIds = streamInfo.getLineIds();
            int lineSize = lineIds == null ? 0 : lineIds.length;
            int targetLine;
            final int failedLine = currentLine;
            for (int i = 0; i < lineSize; i++) {
                //如果当前线路和拿出来的这条线路不是同一条线路
                if (lineIds[i] != failedLine) {
                    targetLine = currentLine = lineIds[i];
                    // 应用成功则使用这条线路
                    if (lineSelector.onRoomInfo(streamInfo, currentLine, currentLayout, currentStatus)) {
                        StreamLog.log(RetryStreamController.class, "doRetryPlayStream 找到新线路 targetLine=" + targetLine);
                        break;
                    }
                }
            }
        } else {
            StreamLog.log(RetryStreamController.class, "doRetryPlayStream 使用当前线路重试 currentLine="
                    + currentLine + ",currentLayout=" + currentLayout + ",currentRate=" + currentStatus);
            // When the same line is retried, the snapshot URL index is restored so the cursor
            // continues from the failed URL.
            if (preferredRate > -1) {
                streamInfo.setUrlIndex(preferredRate);
            }
        }

        // 每轮重试开始时重置URL列表
        if (retryIndex == 0 || retryIndex == 2 || retryIndex == 4 || retryIndex == 5) {
            StreamLog.log(RetryStreamController.class, "当前轮的重试开始，rewind");
            // 重置流分组
            streamInfo.resetUrls();
        }

        // Example: retryIndex 7 with six timeouts uses entry 1.
        final int rtmpTimeout = retryTimeouts[retryIndex % retryTimeouts.length];
        String nextUrl = streamInfo.nextUrlForRate(lineSelector.computeLayout(streamInfo));
        //如果流信息已经用完
        if (TextUtils.isEmpty(nextUrl)) {
            // Exhausted URLs are rewound once; if the result is still empty, stop with code 3
            // below.
            streamInfo.resetUrls();
            nextUrl = streamInfo.nextUrlForRate(lineSelector.computeLayout(streamInfo));
        }

        lastWidth = streamInfo.getCurrentStreamId();
        lastHeight = streamInfo.getCurrentRate();
        int currentIndex = retryIndex;
        int currentInd = streamInfo.getUrlIndex();
        StreamLog.log(RetryStreamController.class, "doRetryPlayStream retryIndex=" + currentIndex + ", rtmpTimeout="
                + rtmpTimeout + ",currentUrlInd=" + currentInd + ", url=" + nextUrl);
        // Advanced after use, so the next error in setDimensions sees the next step.
        retryIndex++;

        // 开始重试
        mainHandler.removeCallbacks(retryTask);
        if (TextUtils.isEmpty(nextUrl)) {
            listener.onStreamUpdate(playerIndex, 3,
                    currentSid, currentProtocol);
        } else {
            listener.onLayoutChanged(playerIndex, rtmpTimeout);
            this.retryTask.cancel();
            this.retryTask.schedule(nextUrl);
            mainHandler.postDelayed(retryTask, RETRY_DELAY);
        }
    }

    @Override
    public void setLayoutParams(int width, int height) {

    }

    /**
     * Ends the error streak: the next error starts again at index 0 with a new 60 s window and a
     * full re-request budget.
     */
    @Override
    public void setSessionType(int sessionType) {
        this.retryIndex = 0;
        this.firstErrorTime = 0;
        this.completeRetryCount = 0;
    }

    /**
     * Same reset as setSessionType: the retry index, the window start and the re-request count
     * return to zero.
     */
    @Override
    public void notifyStreamOpened() {
        this.retryIndex = 0;
        this.firstErrorTime = 0;
        this.completeRetryCount = 0;
    }

    /**
     * With autoRetry, reports a stop with sid 24 and restarts the room from scratch at the same
     * layout; after onRoomError, autoRetry is false and the player is reset instead.
     */
    @Override
    public void refreshState() {
        if (this.autoRetry) {
            StreamLog.log(RetryStreamController.class, "onCompletion() and retry, roomId=" + this.roomId
                    + ", PreferLayout=" + this.preferLayout);
            listener.onStreamStop(this.playerIndex, 24, 0);
            onRoomLayout(this.roomId, this.preferLayout);
        } else {
            listener.onReset(this.playerIndex);
        }
    }


    /**
     * 延迟执行的重试任务
     */
    private static class DelayedRetryTask implements Runnable {

        interface Callback {
            void onRetryUrl(String url);
        }

        private Callback callback;
        /**
         * True means nothing is armed. schedule sets it false, and run fires once and sets it
         * back, so a posted run after cancel does nothing.
         */
        private boolean enabled;
        private String url;

        private DelayedRetryTask(Callback callback) {
            this.enabled = true;
            this.callback = callback;
        }

        /**
         * Arms the task; it fires only when posted to a handler.
         */
        public void schedule(String url) {
            this.url = url;
            this.enabled = false;
        }

        public void cancel() {
            enabled = true;
        }

        /**
         * Runs on the main looper; an empty URL disarms the task without calling back.
         */
        @Override
        public void run() {
            if (this.enabled) {
                return;
            }
            this.enabled = true;
            if (!TextUtils.isEmpty(this.url)) {
                callback.onRetryUrl(url);
            }
        }

    }

}
