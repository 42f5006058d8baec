/*
 * Keeps one StreamListener, built as a RetryStreamController, per player id and connects it to the
 * rest of the stream hub. onStart(roomId, playerId) adds a player and onSizeChanged removes it;
 * the PlayerApi getters and setters look the id up and delegate, answering with a sentinel or
 * doing nothing for an unknown id. Retry requests travel as PendingRequest messages to the hub
 * looper, and results return on the main thread. Player events are fanned out to the registered
 * PlayerEventListeners, most with a log line first; other callbacks go to the quality controller,
 * data source, room service or decode module. init must run before onStart.
 */
package com.zaltatro.fanxing.allinone.base.fastream.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.playback.retry.RetryStreamController;
import com.zaltatro.fanxing.allinone.base.fastream.playback.retry.StreamListener;
import com.zaltatro.fanxing.allinone.base.fastream.quality.QualityController;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager extends BaseServiceModule
        implements Handler.Callback, StreamListener.RoomStatusListener, StreamListener.RoomInfoListener,
        PlayerApi,
        com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi.StateListener,
        com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi.EventListener {
    /**
     * Message code for retry requests; handleMessage returns false for any other code, so the
     * Handler's own handling runs for those.
     */
    private static final int HANDLE_ENTITY_LAYOUT = 90001;

    /**
     * Registered event listeners; every fan-out method reads the size once and then indexes the
     * list, with no lock.
     */
    private List<PlayerEventListener> listeners;
    private RoomStreamService engine;
    private QualityController qualityController;
    private com.zaltatro.fanxing.allinone.base.fastream.handler.StreamListener sourceResolver;
    /**
     * Keyed by player id. It is locked in onLevelChanged, onSizeChanged, onStart and handleMessage,
     * while the other single-player lookups read it without the lock.
     */
    private SparseArray<StreamListener> players;
    private com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi networkManager;
    private StreamDataSource settings;
    /**
     * Bound to the hub looper in init, so handleMessage runs on that thread; mainHandler posts
     * ResultCallback results to the main thread.
     */
    private Handler handler;
    private Handler mainHandler;

    public PlayerManager() {
        listeners = new ArrayList<PlayerApi.PlayerEventListener>();
        players = new SparseArray<StreamListener>();
    }

    @Override
    public void init(Application application, boolean debug) {
        super.init(application, debug);
        // Collaborators come from the hub here and are used later without null checks, so init
        // must precede onStart, scheduleRetry and the delegating callbacks.
        networkManager = getHub().getClockModule();
        settings = getHub().getNetworkModule();
        qualityController = getHub().getFrameModule();
        engine = getHub().getRenderModule();
        sourceResolver = getHub().getDecodeModule();
        handler = new Handler(getHub().getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onStart() {
        super.onStart();

        // Subscribes this module to the render-side player API's events and states; this needs
        // networkManager from init.
        networkManager.addEventListener(this);
        networkManager.addStateListener(this);
    }

    @Override
    public void addListener(PlayerEventListener listener) {
        // indexOf matches by equals, so adding an equal listener twice keeps a single entry.
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);

        // At level 1, and only when the data source's level-1 clear count is positive, every registered
        // player's state is cleared under the players lock.
        if (1 == level) {
            if (settings.getCharCount() > 0) {
                StreamListener entity;
                int entityId;
                int playerCount;
                // Held while iterating so onStart and onSizeChanged cannot add or remove players
                // mid-loop.
                synchronized (players) {
                    playerCount = players.size();
                    for (int i = 0; i < playerCount; ++i) {
                        entityId = players.keyAt(i);
                        entity = players.get(entityId);
                        // 清除状态
                        entity.clearState();
                    }
                }
            }
        }
    }

    /**
     * Runs on the hub looper for messages queued by scheduleRetry. The entity is fetched under the
     * lock, but requestLayout runs outside it; an id with no player gives false. Returns true only
     * for HANDLE_ENTITY_LAYOUT.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLE_ENTITY_LAYOUT) {
            final PendingRequest request = (PendingRequest) msg.obj;
            final ResultCallback resultCallback = request.callback;
            boolean ret = false;
            StreamListener entity;
            synchronized (players) {
                entity = players.get(request.entityId);
            }
            if (entity != null) {
                ret = entity.requestLayout(request.startPos, request.endPos,
                        request.priority, request.retryOnFail);
            }

            // Copied to finals because the anonymous Runnable captures them.
            final int entityId = request.entityId;
            if (resultCallback != null) {
                final boolean result = ret;
                // postAtFrontOfQueue makes the result run before messages already waiting on the
                // main thread.
                mainHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onResult(entityId, result);
                    }
                });
            }

            return true;
        }

        return false;
    }

    @Override
    public String getUrl(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return null;
        }

        return entity.getSessionId();
    }

    @Override
    public StreamInfo2 getEntity(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return null;
        }

        return entity.getRoomInfo();
    }

    @Override
    public int getPlayerStatus(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return -1;
        }

        return entity.getRoomCount();
    }

    @Override
    public int getFileSize(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return -1;
        }

        return entity.getLayoutCount();
    }

    @Override
    public int getPlayCount(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return -1;
        }

        return entity.getStreamCount();
    }

    @Override
    public int getPosition(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return -1;
        }

        return entity.getConnectionState();
    }

    @Override
    public int getBufferSize(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return -1;
        }

        return entity.getStatusCount();
    }

    @Override
    public long getTimestamp(int playedId) {
        StreamListener entity = players.get(playedId);
        if (entity == null) {
            return Long.MAX_VALUE;
        }

        return entity.getCacheTime();
    }

    @Override
    public void setSource(int playedId, String header, int type, int value) {
        StreamListener entity = players.get(playedId);
        if (entity != null) {
            entity.reportError(playedId, header, type, value);
        }
    }

    @Override
    public void setProgress(int playedId, long streamId, int progress) {
        StreamListener entity = players.get(playedId);
        if (entity != null) {
            entity.onRoomLayout(streamId, progress);
        }
    }

    @Override
    public void setCacheFile(int streamId, long pos, String file, int size) {
        StreamListener entity = players.get(streamId);
        if (entity != null) {
            entity.onRoomError(pos, file, size);
        }
    }

    @Override
    public void scheduleRetry(int entityId, int endPos, int step, int priority, boolean enabled, ResultCallback callback) {
        // obtainMessage reuses a pooled Message and sets its target to handler.
        Message msg = handler.obtainMessage(HANDLE_ENTITY_LAYOUT);
        PendingRequest request = new PendingRequest();

        request.callback = callback;
        request.entityId = entityId;
        request.priority = priority;
        request.endPos = endPos;
        request.startPos = step;
        request.retryOnFail = enabled;

        msg.obj = request;
        handler.sendMessage(msg);
    }

    @Override
    public void onStart(long roomId, int playerId) {
        StreamListener entity = new RetryStreamController(hub, playerId, roomId);
        entity.registerRoomStatusListener(this);
        entity.registerRoomInfoListener(this);

        synchronized (players) {
            players.put(playerId, entity);
        }
    }

    @Override
    public void onStatusChanged(int playerId, PlayerConfig cacheUrl) {
        String url = cacheUrl.sourceUrl;
        StreamLog.log(PlayerManager.class, "onAddPreSource entity=" + playerId + ", url=" + url);

        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyAddPreSource(playerId, cacheUrl);
        }
    }

    @Override
    public void onSessionReady(int playerId) {
        sourceResolver.onStop(playerId);
    }

    @Override
    public void onStatusUpdate(int playerId, PlayerConfig cacheUrl, boolean silentUpdate) {
        String url = cacheUrl.sourceUrl;
        StreamLog.log(PlayerManager.class, "onPlayDataSource entity=" + playerId + ",quietly=" + silentUpdate + ", url=" + url);

        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyPlayDataSource(playerId, cacheUrl, silentUpdate);
        }
    }

    @Override
    public void onStreamStart(int playerId, int state) {
        StreamLog.log(PlayerManager.class, "onFreeTypeResult entity=" + playerId + ", ret=" + state);

        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyFreeTypeResult(playerId, state);
        }
    }

    @Override
    public void onStreamStop(int playerId, int what, int extra) {
        StreamLog.log(PlayerManager.class, "onBeginRetry entity=" + playerId);

        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyBeginRetry(playerId, what, extra);
        }
    }

    @Override
    public void onStreamUpdate(int playerId, int state, int recoveryType, int retryCount) {
        StreamLog.log(PlayerManager.class, "onEndRetry entity=" + playerId + ", reason=" + state + ",what=" + recoveryType + ",extra=" + retryCount);
        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyEndRetry(playerId, state, recoveryType, retryCount);
        }
    }

    @Override
    public void onReset(int playerId) {
        StreamLog.log(PlayerManager.class, "onPlayComplete entity=" + playerId);
        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyPlayComplete(playerId);
        }
    }

    @Override
    public void onLayoutChanged(int playerId, int layoutId) {
        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyProgress(playerId, layoutId);
        }
    }

    @Override
    public void onInfoChanged(StreamInfo2 cache) {
        qualityController.applyQuality(cache);
    }

    @Override
    public void onRoomClosed(long streamId, boolean updateNow, int streamStatus) {
        engine.requestRoomInfo(streamId, updateNow, streamStatus, false);
    }

    @Override
    public void onRoomOpened(long streamId, RoomStreamService.StreamInfoCallback roomCallback) {
        engine.addStreamInfoCallback(streamId, roomCallback);
    }

    @Override
    public void onStreamConnected(long streamId, RoomStreamService.StreamInfoCallback roomCallback) {
        engine.removeStreamInfoCallback(streamId, roomCallback);
    }

    @Override
    public int[] getLayouts() {
        return settings.getCatchIds();
    }

    @Override
    public int getCount() {
        return settings.getClassCount();
    }

    @Override
    public boolean isLayoutValid(int layoutId) {
        return networkManager.isStarted(layoutId);
    }

    @Override
    public boolean hasChanged() {
        return settings.isFloatEnabled();
    }

    @Override
    public boolean isEnabled() {
        return settings.isShortEnabled();
    }

    @Override
    public long getTimestamp() {
        return settings.getSuperValue();
    }

    @Override
    public boolean isReady() {
        return settings.isThrowEnabled();
    }

    @Override
    public int mapLayout(int layoutId) {
        return qualityController.getQualityById(layoutId);
    }

    @Override
    public ProxyConfig findEntity(String url) {
        return settings.getProxyConfig(url);
    }

    @Override
    public void onEvent(long streamId, int playerId, int eventId, int layoutId, Object data) {
    }

    @Override
    public void onStreamInfo(long streamId, int playerId, PlayerConfig cacheUrl, boolean quietly) {
    }

    @Override
    public void onStateChange(int playerId) {
    }

    @Override
    public int computeLayout(StreamInfo2 entity) {
        return qualityController.getQuality(entity);
    }

    @Override
    public boolean onRoomInfo(StreamInfo2 entity, int line, int layout, int rate) {
        return qualityController.updateEntity(entity, line, layout, rate);
    }

    @Override
    public void onRoomFailed(int playerId, String url, String[] urls) {
        sourceResolver.sendCommand(playerId, url, urls);
    }

    @Override
    public int resolveLayout(int playerId) {
        return sourceResolver.sendData(playerId);
    }

    @Override
    public boolean onRoomInfoFull(StreamInfo2 entity, int quality, int line, int layout, boolean forceUpdate) {
        return qualityController.switchQuality(entity, quality, line, layout, forceUpdate);
    }

    @Override
    public void onStop(long streamId, int playerId, int width, int height) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.setDimensions(width, height);
        }
    }

    @Override
    public void onPause(long streamId, int playerId, int progress) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.setSessionType(progress);
        }
    }

    @Override
    public void onFrameDrop(long streamId, int playerId, int layoutId, int cp) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.selectLayout(cp);
        }
    }

    @Override
    public void onRelease(long streamId, int playerId) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.refreshState();
        }
    }

    @Override
    public void onSizeChanged(long streamId, int playerId) {
        synchronized (players) {
            StreamListener entity = players.get(playerId);
            if (entity != null) {
                entity.flushPending();
                players.remove(playerId);
            }
        }
    }

    @Override
    public void onDelay(long streamId, int playerId, int streamerId, int count) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.setLayoutParams(streamerId, count);
        }
    }

    @Override
    public void onTimeout(int playerId) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.syncState();
        }
    }

    @Override
    public void onRecover(long streamId, int playerId) {
        StreamListener entity = players.get(playerId);
        if (entity != null) {
            entity.notifyStreamOpened();
        }
    }

    @Override
    public void onSessionLost(int playerId) {
        StreamLog.log(PlayerManager.class, "onNeedStop entity=" + playerId);
        int size = listeners.size();
        for (int i = 0; i < size; ++i) {
            listeners.get(i).notifyNeedStop(playerId);
        }
    }

    /**
     * Carries scheduleRetry's arguments to handleMessage; a new one is made per request and read
     * once on the hub looper.
     */
    private class PendingRequest {
        public int entityId;
        public int priority;
        public int endPos;
        public int startPos;
        public ResultCallback callback;
        public boolean retryOnFail;
    }
}
