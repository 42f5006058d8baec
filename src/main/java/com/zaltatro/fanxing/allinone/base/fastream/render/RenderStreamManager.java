/*
 * Keeps one player controller per entity id and drives them from a handler on the hub's looper.
 * Most public calls are packed into messages that handleMessage carries out. Those messages pass
 * through enqueueMessage, which posts only the head of messageQueue, and each handled message
 * releases the next, so queued work runs one item at a time. While a controller sits in
 * activeRenders, its playback events are buffered per entity in pendingEvents rather than sent to
 * the single RenderListener. dispatchDetachEvent later replays them if room and layout still
 * match, or else stops the stream. Read-only getters query streamRenders directly on the calling
 * thread.
 */
package com.zaltatro.fanxing.allinone.base.fastream.render;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.FrameInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.entity.FrameTag;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;
import com.zaltatro.fanxing.allinone.base.fastream.core.render.player.PlayerController;
import com.zaltatro.fanxing.allinone.base.fastream.core.render.player.PlayerControllerApi;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RenderStreamManager extends BaseServiceModule implements Handler.Callback,
        com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi.PlayerEventListener, PlayerControllerApi.LayoutResolver,
        PlayerControllerApi.PlayerCallback, PlayerApi {
    /**
     * Holds the result of PlayerController.initSdk from the latest release() call; being static,
     * it is shared by every instance.
     */
    private static boolean pendingFlag;
    /**
     * Taken from the hub's audio module in init; it receives progress and cache-file requests and
     * supplies the play count used as a stream's layout.
     */
    private com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi streamController;
    private StreamDataSource configProvider;
    /**
     * Its callback is this object, so every message posted through it, queued or direct, ends up
     * in handleMessage.
     */
    private Handler handler;
    /**
     * The single receiver for playback events; a later setRenderListener call replaces it.
     */
    private RenderListener eventListener;
    /**
     * Every live controller keyed by entity id, filled by message 1 and emptied by message 2;
     * unlike activeRenders and pendingEvents it is read and written without a lock.
     */
    private SparseArray<PlayerControllerApi> streamRenders = new SparseArray<>();
    /**
     * Kept free of duplicates by the indexOf check in addEventListener.
     */
    private List<EventListener> renderListeners = new ArrayList<>();
    private List<StateListener> streamListeners = new ArrayList<>();
    /**
     * Buffered events per entity id, each a FrameInfo2 whose width holds the event kind and height
     * the entity id; always accessed while holding its own lock.
     */
    private SparseArray<List<FrameInfo2>> pendingEvents = new SparseArray<>();
    /**
     * Controllers whose events are being buffered; an entry is added by message 3 and removed by
     * removeStream or dispatchDetachEvent, always under this map's lock.
     */
    private SparseArray<PlayerControllerApi> activeRenders = new SparseArray<>();
    /**
     * Installed by a type-8 message with event type 5; onInfo consults it for codes the built-in
     * conversion does not accept.
     */
    private MessageHandler messageFilter;
    /**
     * Messages waiting their turn; only the head has been posted to the handler, and the list is
     * guarded by its own lock.
     */
    private List<Message> messageQueue = new ArrayList<>();

    @Override
    public void init(Application application, boolean hasNewSdk) {
        super.init(application, hasNewSdk);
        streamController = getHub().getAudioModule();
        configProvider = getHub().getNetworkModule();
        // The handler must exist before any call that posts a message, so init has to run before
        // the public methods.
        handler = new Handler(getHub().getLooper(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here means the audio module's callbacks reach this object only after
        // onStart.
        streamController.addListener(this);
    }

    @Override
    public void setRenderListener(RenderListener listener) {
        eventListener = listener;
    }

    @Override
    public void addEventListener(EventListener listener) {
        // indexOf compares with equals, so a listener already present is not added a second time.
        if (renderListeners.indexOf(listener) != -1) {
            return;
        }
        renderListeners.add(listener);
    }

    @Override
    public void addStateListener(StateListener listener) {
        // Same duplicate check as for event listeners.
        if (streamListeners.indexOf(listener) != -1) {
            return;
        }
        streamListeners.add(listener);
    }

    @Override
    public void onLevelChanged(int i) {
        super.onLevelChanged(i);
        PlayerControllerApi render;
        for (int index = 0, n = streamRenders.size(); index < n; ++index) {
            int key = streamRenders.keyAt(index);
            render = streamRenders.get(key);
            // Levels 8 and 9 are not forwarded; any other value is passed to each controller's
            // seek.
            if (render != null && i != 8 && i != 9) {
                render.seek(i);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every listed case sets this to true, so the result is false only for codes the switch
        // does not list, such as 4.
        boolean handled = false;
        switch (msg.what) {
            // Message 1, sent by queryAudioMode, builds the controller for the id the FrameTag
            // already carries, wires this object as its event listener and layout resolver, stores
            // it, then calls onStart on EventListeners and onRendered on the RenderListener.
            case 1: {
                int index, n;
                EventListener listener;
                FrameTag frame = (FrameTag) msg.obj;
                int entityId = frame.id;
                StreamLog.log(RenderStreamManager.class, "createStreamEntity entityId=" + entityId);
                int key = frame.id;
                PlayerControllerApi render = new PlayerController(getHub(), frame.id, frame.keyFrame);
                render.setEventListener(this);
                render.setLayoutResolver(this);
                streamRenders.put(key, render);
                for (index = 0, n = renderListeners.size(); index < n; ++index) {
                    listener = renderListeners.get(index);
                    listener.onStart(frame.timestamp, frame.id);
                }
                if (eventListener != null) {
                    eventListener.onRendered(frame.timestamp, frame.id);
                }
                handled = true;
            }
            break;
            // Message 2 tears a stream down: its buffered state is dropped first, then the
            // controller is reset, its surface released and the controller stopped.
            case 2: {
                int entityId = msg.arg1;
                PlayerControllerApi render = streamRenders.get(entityId);
                if (render != null) {
                    removeStream(entityId);
                    render.reset();
                    render.releaseSurface();
                    render.stop();
                    // The room id has to be read before the controller leaves streamRenders,
                    // because getRoomIdFor looks it up there and would return 0 afterwards.
                    long roomId = getRoomIdFor(entityId);
                    streamRenders.remove(entityId);
                    for (int index = 0, n = renderListeners.size(); index < n; ++index) {
                        EventListener listener = renderListeners.get(index);
                        listener.onSizeChanged(roomId, entityId);
                    }
                    if (eventListener != null) {
                        eventListener.onCompletion(roomId, entityId);
                    }
                }
                handled = true;
            }
            break;
            // Message 3, from notifyUpdate, puts the controller into activeRenders so that its
            // later events are buffered, records the room, and passes entity, room and layout to
            // the audio module.
            case 3: {
                int entityId = msg.arg1;
                PlayerControllerApi render;
                long roomId = (long) msg.obj;
                int layout = msg.arg2;
                render = streamRenders.get(entityId);
                if (render != null) {
                    synchronized (activeRenders) {
                        activeRenders.put(entityId, render);
                    }
                    render.setRoomId(roomId);
                    streamController.setProgress(entityId, roomId, layout);
                }
                // State listeners are told even when no controller exists for the id.
                for (int index = 0, n = streamListeners.size(); index < n; ++index) {
                    StateListener listener = streamListeners.get(index);
                    listener.onStateChange(entityId);
                }
                handled = true;
            }
            break;
            // Message 5 first tries to replay buffered events; the controller is reset and
            // restarted through setProgress only when that returns false, that is, when nothing
            // was held or room and layout differ.
            case 5: {
                int entityId = msg.arg1;
                long roomId = (long) msg.obj;
                int layout = msg.arg2;
                boolean handle = dispatchDetachEvent(entityId, roomId, layout);
                if (!handle) {
                    PlayerControllerApi render = streamRenders.get(entityId);
                    if (render != null) {
                        render.setRoomId(roomId);
                        render.reset();
                        streamController.setProgress(entityId, roomId, layout);
                        for (int index = 0, n = streamListeners.size(); index < n; ++index) {
                            StateListener listener = streamListeners.get(index);
                            listener.onStateChange(entityId);
                        }
                    }
                }
                handled = true;
            }
            break;
            // Message 6 carries its layout in StreamMessage.entityId and a path in text; the
            // stream's buffering is dropped before the audio module gets the cache file.
            case 6: {
                StreamMessage stream = (StreamMessage) msg.obj;
                int entityId = stream.streamId;
                long roomId = stream.roomId;
                int layout = stream.entityId;
                String path = stream.text;
                removeStream(entityId);
                PlayerControllerApi render;
                render = streamRenders.get(entityId);
                if (render != null) {
                    render.setRoomId(roomId);
                    streamController.setCacheFile(entityId, roomId, path, layout);
                }
                handled = true;
            }
            break;
            // Message 7 comes from stopFor and runs the same check as a direct stopStream call.
            case 7: {
                int entityId = msg.arg1;
                stopStream(entityId);
                handled = true;
            }
            break;
            // Message 8 either installs the onInfo filter (event type 5) or sets one controller
            // property from message.layout: 1 sound mode, 2 buffer limit, 3 play mode, 4 latency;
            // any other type does nothing. For example, setVolume sends type 3, which ends in
            // setPlayMode.
            case 8: {
                PlayerControllerApi render;
                StreamMessage message = (StreamMessage) msg.obj;
                if (message.eventType != 5) {
                    int entityId = message.streamId;
                    render = streamRenders.get(entityId);
                    if (render != null) {
                        switch (message.eventType) {
                            case 2:
                                render.setBufferLimit(message.layout);
                                break;
                            case 1:
                                render.setSoundMode(message.layout);
                                break;
                            case 3:
                                render.setPlayMode(message.layout);
                                break;
                            case 4:
                                render.setLatency(message.layout);
                                break;
                        }
                    }
                } else {
                    messageFilter = message.listener;
                }
                handled = true;
            }
            break;
            // Message 9, from setMuteFor: an arg2 of 1 turns quiet mode on, 0 turns it off.
            case 9: {
                int entityId = msg.arg1;
                boolean mute = msg.arg2 == 1;
                PlayerControllerApi render;
                render = streamRenders.get(entityId);
                if (render != null) {
                    render.setQuietMode(mute);
                }
                handled = true;
            }
            break;
            // Message 10 does no work but, like the others, still releases the next queued message
            // below.
            case 10:
                handled = true;
                break;
            // Message 12, from notifyAddPreSource, hands its PlayerConfig to prepare.
            case 12: {
                int entityId = msg.arg1;
                PlayerControllerApi render;
                PlayerConfig config = (PlayerConfig) msg.obj;
                render = streamRenders.get(entityId);
                if (render != null) {
                    render.prepare(config);
                }
                handled = true;
            }
            break;
            // Message 11: EventListeners hear the config, with arg2 1 meaning append, before the
            // controller starts playing it.
            case 11: {
                int entityId = msg.arg1;
                PlayerControllerApi render;
                PlayerConfig config = (PlayerConfig) msg.obj;
                boolean append = msg.arg2 == 1;
                render = streamRenders.get(entityId);
                if (render != null) {
                    long roomId = render.getRoomId();
                    for (int index = 0, n = renderListeners.size(); index < n; ++index) {
                        EventListener listener = renderListeners.get(index);
                        listener.onStreamInfo(roomId, entityId, config, append);
                    }
                    render.playDataSource(config, append);
                }
                handled = true;
            }
            break;
            // Messages 13 to 16 share one pattern: if the stream is held in activeRenders, the
            // event is stored as a FrameInfo2 of kind 3, 4, 2 or 1 for later replay; otherwise it
            // goes straight to the RenderListener.
            case 13: {
                PlayerControllerApi render;
                int entityId = msg.arg1;
                long roomId = getRoomIdFor(entityId);
                int argInt1 = msg.arg2;
                // obj carries the third int from notifyBeginRetry, boxed by obtainMessage.
                int argInt2 = (Integer) msg.obj;
                synchronized (activeRenders) {
                    render = activeRenders.get(entityId);
                }
                if (render == null) {
                    if (eventListener != null) {
                        eventListener.onSeekComplete(roomId, entityId, argInt1, argInt2);
                    }
                } else {
                    // FrameInfo2 is used here as a record: width is the kind, height the entity
                    // id, pts the room id, and stride and rotation the two arguments.
                    FrameInfo2 frame = new FrameInfo2();
                    frame.width = 3;
                    frame.height = entityId;
                    frame.pts = roomId;
                    frame.stride = argInt1;
                    frame.rotation = argInt2;
                    queuePendingEvent(frame);
                }
                handled = true;
            }
            break;
            case 14: {
                PlayerControllerApi render;
                StreamMessage stream = (StreamMessage) msg.obj;
                int entityId = stream.streamId;
                // Here pts holds the room id looked up for the entity, not a timestamp.
                long pts = getRoomIdFor(entityId);
                int percent = stream.argInt1;
                int old = stream.argInt2;
                int kbps = stream.argInt3;
                synchronized (activeRenders) {
                    render = activeRenders.get(entityId);
                }
                if (render == null) {
                    if (eventListener != null) {
                        eventListener.onBufferUpdate(pts, entityId, percent, old, kbps);
                    }
                } else {
                    FrameInfo2 frame = new FrameInfo2();
                    frame.width = 4;
                    frame.height = entityId;
                    frame.pts = pts;
                    // Kind 4 needs three values, so flags carries the first and replay reads them
                    // back in the same order.
                    frame.flags = percent;
                    frame.stride = old;
                    frame.rotation = kbps;
                    queuePendingEvent(frame);
                }
                handled = true;
            }
            break;
            case 15: {
                PlayerControllerApi render;
                int entityId = msg.arg1;
                int layout = msg.arg2;
                long roomId = getRoomIdFor(entityId);
                synchronized (activeRenders) {
                    render = activeRenders.get(entityId);
                }
                if (render == null) {
                    if (eventListener != null) {
                        eventListener.onLayoutChanged(roomId, entityId, layout);
                    }
                } else {
                    FrameInfo2 frame = new FrameInfo2();
                    frame.width = 2;
                    frame.height = entityId;
                    frame.pts = roomId;
                    frame.stride = layout;
                    queuePendingEvent(frame);
                }
                handled = true;
            }
            break;
            case 16: {
                PlayerControllerApi render;
                int entityId = msg.arg1;
                long roomId = getRoomIdFor(entityId);
                synchronized (activeRenders) {
                    render = activeRenders.get(entityId);
                }
                if (render == null) {
                    if (eventListener != null) {
                        eventListener.onStateChanged(roomId, entityId);
                    }
                } else {
                    FrameInfo2 frame = new FrameInfo2();
                    frame.width = 1;
                    frame.height = entityId;
                    frame.pts = roomId;
                    queuePendingEvent(frame);
                }
                handled = true;
            }
            break;
            // Message 17, from setMode: if the stream was held, it is released and, when arg2 is
            // 1, a teardown message 2 is queued. Worked through: with the queue at [17], adding 2
            // finds it non-empty, so nothing is posted; the enqueueMessage(null) below removes 17
            // and posts 2.
            case 17: {
                int entityId = msg.arg1;
                boolean completed = msg.arg2 == 1;
                boolean flag = removeStream(entityId);
                if (flag && completed) {
                    enqueueMessage(handler.obtainMessage(2, entityId, 0));
                }
                handled = true;
            }
            break;
            // Message 18, from setSurfaceFor, attaches the surface and its size; if no controller
            // exists yet for the id, the surface is not applied.
            case 18: {
                PlayerControllerApi render;
                StreamMessage message = (StreamMessage) msg.obj;
                int entityId = message.streamId;
                render = streamRenders.get(entityId);
                if (render != null) {
                    StreamLog.log(RenderStreamManager.class, "initNewRender entityId=" + entityId);
                    render.setSurface(message.surface, message.width, message.height);
                }
                handled = true;
            }
            break;
            // Message 19, from startFor, only releases the controller's surface.
            case 19: {
                int entityId = msg.arg1;
                PlayerControllerApi render;
                render = streamRenders.get(entityId);
                if (render != null) {
                    StreamLog.log(RenderStreamManager.class, "releaseNewRender entityId=" + entityId);
                    render.releaseSurface();
                }
                handled = true;
            }
            break;
            case 20: {
                int entityId = msg.arg1;
                PlayerControllerApi render = streamRenders.get(entityId);
                if (render != null) {
                    // arg2 is passed to setDelay unchanged.
                    render.setDelay(msg.arg2);
                }
                handled = true;
            }
            break;
            case 21: {
                int entityId = msg.arg1;
                PlayerControllerApi render = streamRenders.get(entityId);
                if (render != null) {
                    render.flushBuffer();
                }
                handled = true;
            }
            break;
            // Message 22, from setAudioFor: arg1 is the entity id despite the local name, and arg2
            // 1 means muted.
            case 22: {
                int index = msg.arg1;
                boolean mute = msg.arg2 == 1;
                PlayerControllerApi render = streamRenders.get(index);
                if (render != null) {
                    render.setMuted(mute);
                }
                handled = true;
            }
            break;
            // Message 23, from updateSurfaceFor, replaces the surface and size on an existing
            // controller.
            case 23: {
                StreamMessage message = (StreamMessage) msg.obj;
                int entityId = message.streamId;
                PlayerControllerApi render = streamRenders.get(entityId);
                if (render != null) {
                    StreamLog.log(RenderStreamManager.class, "surfaceChange entityId=" + entityId);
                    render.updateSurface(message.surface, message.width, message.height);
                }
                handled = true;
            }
        }
        // Runs after every code, including messages posted straight to the handler, and removes
        // the head of messageQueue so the next queued message is posted.
        enqueueMessage(null);
        return handled;
    }

    // Runs queued work one message at a time: a new message is posted only when the queue was empty,
    // and a null argument marks the head as done and posts the next one.
    private void enqueueMessage(Message message) {
        Message next = null;
        // Worked example: with an empty queue, message A is posted and the queue becomes [A]; a
        // later B only joins, giving [A, B].
        if (message != null) {
            synchronized (messageQueue) {
                if (messageQueue.size() == 0) {
                    next = message;
                }
                messageQueue.add(message);
            }
        } else {
            // Continuing the example: when A finishes, this removes A and posts B, leaving [B]
            // until B's own handling calls back here.
            synchronized (messageQueue) {
                if (messageQueue.size() > 0) {
                    messageQueue.remove(0);
                }
                if (messageQueue.size() > 0) {
                    next = messageQueue.get(0);
                }
            }
        }
        if (next != null) {
            // Posting happens outside the lock, and front-of-queue placement lets the next item
            // run ahead of other messages already waiting in the handler.
            handler.sendMessageAtFrontOfQueue(next);
        }
    }

    /**
     * A stream held in activeRenders is left alone; otherwise its controller, if any, is reset and
     * every state listener gets onTimeout, even when no controller exists.
     */
    private void stopStream(int i) {
        if (!isPrepared(i)) {
            PlayerControllerApi render = streamRenders.get(i);
            if (render != null) {
                render.reset();
            }
            for (int index = 0, n = streamListeners.size(); index < n; ++index) {
                StateListener listener = streamListeners.get(index);
                listener.onTimeout(i);
            }
        }
    }

    /**
     * The id is returned at once from the FrameTag, but the controller is created only when
     * message 1 runs; calls using the id before then find nothing and return defaults or do
     * nothing.
     */
    @Override
    public int queryAudioMode(long roomId, boolean item) {
        FrameTag frame = new FrameTag(roomId, item);
        Message message = handler.obtainMessage(1, frame);
        enqueueMessage(message);
        return frame.id;
    }

    /**
     * Runs on the calling thread, not through the queue, and passes the flag to the controller's
     * setAudioEnabled.
     */
    @Override
    public void setQuietFor(int i, boolean isTouch) {
        PlayerControllerApi render;
        render = streamRenders.get(i);
        if (render != null) {
            render.setAudioEnabled(isTouch);
        }
    }

    /**
     * Like the other getters below, this reads streamRenders on the calling thread, returns the
     * controller value named in its body, and falls back to 0, false or null for an unknown id.
     */
    @Override
    public int getRenderedWidth(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getState();
        }
        return 0;
    }

    @Override
    public boolean isStarted(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.isAudioEnabled();
        }
        return false;
    }

    /**
     * Internal event paths use this too, so events for an id with no controller carry room id 0.
     */
    @Override
    public long getRoomIdFor(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getRoomId();
        }
        return 0L;
    }

    @Override
    public boolean hasAudio(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.isAutoPlay();
        }
        return false;
    }

    /**
     * A stream held in activeRenders reports false whatever the controller's playing state.
     */
    @Override
    public boolean hasVideo(int entityId) {
        if (isPrepared(entityId)) {
            return false;
        }
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.isPlaying();
        }
        return false;
    }

    /**
     * Queued as message 7, so the stop runs only after earlier queued work.
     */
    @Override
    public void stopFor(int i) {
        Message message = handler.obtainMessage(7, i, 0);
        enqueueMessage(message);
    }

    /**
     * True exactly when the id is in activeRenders, meaning its events are currently being
     * buffered.
     */
    @Override
    public boolean isPrepared(int entityId) {
        synchronized (activeRenders) {
            PlayerControllerApi render = activeRenders.get(entityId);
            return render != null;
        }
    }

    @Override
    public void setMode(int entityId, boolean isCache, boolean switchToPlayback) {
        // arg2 carries switchToPlayback, which decides in message 17 whether a teardown follows
        // the release.
        Message message = handler.obtainMessage(17, entityId, switchToPlayback ? 1 : 0);
        if (isCache) {
            // The delayed message goes straight to the handler, outside messageQueue, so isLooping
            // can still find and cancel it.
            handler.sendMessageDelayed(message, 6000L);
        } else {
            enqueueMessage(message);
        }
    }

    @Override
    public boolean isLooping(int entityId) {
        boolean result;
        // hasMessages and removeMessages match code 17 for any entity, so a pending timer for
        // another stream is cancelled as well.
        boolean hasMessage = handler.hasMessages(17);
        if (hasMessage) {
            handler.removeMessages(17);
            // Re-posting with isCache true and switchToPlayback false restarts the 6-second delay,
            // and that message releases the stream without tearing it down; the result tells
            // whether a timer was pending.
            setMode(entityId, true, false);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void notifyUpdate(int entityId, long roomId, int layout) {
        // The room id travels in obj as a boxed Long, matching the cast in message 3.
        Message message = handler.obtainMessage(3, entityId, layout, roomId);
        enqueueMessage(message);
    }

    // Replays the events buffered while the stream was detached when room and layout still match;
    // otherwise the stream is stopped.
    private boolean dispatchDetachEvent(int entityId, long roomId, int layout) {
        List<FrameInfo2> list;
        // Both the buffered list and the activeRenders entry are taken out before any check, so
        // the stream is no longer held after this call, whatever it returns.
        synchronized (pendingEvents) {
            list = pendingEvents.get(entityId);
            pendingEvents.remove(entityId);
        }
        PlayerControllerApi render;
        synchronized (activeRenders) {
            render = activeRenders.get(entityId);
            activeRenders.remove(entityId);
        }
        if (render != null) {
            long detachRoomId = render.getRoomId();
            // The layout test uses the audio module's current play count for the entity, the same
            // value resolveLayout gives controllers.
            long detachLayout = streamController.getPlayCount(entityId);
            // Worked example: held with room 42 and play count 3, a request for room 42 and layout
            // 3 replays and returns true; room 42 with layout 4 stops the stream and returns
            // false, and message 5 then restarts it.
            if (detachRoomId == roomId && detachLayout == layout) {
                int size = list == null ? 0 : list.size();
                StreamLog.log(RenderStreamManager.class, "dispatchDetachStreamEvent 命中detachStream" +
                        ", preferRoomId=" + roomId + ", preferLayout=" + layout
                        + ", detachEventSize=" + size);
                if (size > 0) {
                    for (int index = 0; index < size; ++index) {
                        FrameInfo2 frame = list.get(index);
                        // Kinds 1 to 4 come from messages 16, 15, 13 and 14, and kinds 5 to 9 from
                        // onPrepared, onLayoutChanged, onRendered, onRenderFinish and onInfo;
                        // events replay in arrival order using the controller's room id rather
                        // than the stored pts.
                        switch (frame.width) {
                            case 5:
                                eventListener.onInfo(detachRoomId, entityId, frame.stride, frame.rotation);
                                break;
                            case 4:
                                eventListener.onBufferUpdate(detachRoomId, entityId, frame.flags, frame.stride, frame.rotation);
                                break;
                            case 2:
                                eventListener.onLayoutChanged(detachRoomId, entityId, frame.stride);
                                break;
                            case 1:
                                eventListener.onStateChanged(detachRoomId, entityId);
                                break;
                            case 3:
                                eventListener.onSeekComplete(detachRoomId, entityId, frame.stride, frame.rotation);
                                break;
                            case 7:
                                eventListener.onError(detachRoomId, entityId, frame.stride);
                                break;
                            case 8:
                                eventListener.onPrepared(detachRoomId, entityId);
                                break;
                            case 6:
                                eventListener.onRenderFinish(detachRoomId, entityId, frame.stride, frame.rotation);
                                break;
                            case 9:
                                eventListener.onMessage(detachRoomId, entityId, frame.stride, frame.rotation, frame.data);
                                break;
                        }
                    }
                }
                return true;
            } else {
                StreamLog.log(RenderStreamManager.class, "dispatchDetachStreamEvent prefer不一致" +
                        "，重新播放 detachRoomId=" + detachRoomId + ",preferRoomId=" + roomId
                        + ",detachLayout=" + detachLayout + ", preferLayout=" + layout);
                // The entry was already removed from activeRenders, so stopStream does reset the
                // controller and fire onTimeout.
                stopStream(entityId);
            }
        }
        // Also reached when nothing was held; any buffered list taken above is discarded.
        return false;
    }

    /**
     * Drops buffered events and the held entry; only a held controller is reset, and the boolean
     * result tells message 17 whether there was one.
     */
    private boolean removeStream(int entityId) {
        synchronized (pendingEvents) {
            pendingEvents.remove(entityId);
        }
        PlayerControllerApi render;
        synchronized (activeRenders) {
            render = activeRenders.get(entityId);
            activeRenders.remove(entityId);
        }
        if (render != null) {
            render.reset();
            return true;
        }
        return false;
    }

    @Override
    public void setStreamParamsFor(int entityId, ScaleParams params) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            render.setStreamParams(params);
        }
    }

    @Override
    public void setAudioFor(int entityId, boolean mute) {
        // Queued as message 22, so the mute change runs in order with other queued work.
        Message message = handler.obtainMessage(22, entityId, mute ? 1 : 0);
        enqueueMessage(message);
    }

    @Override
    public int getRenderedHeight(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getState(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getVideoHeight();
        }
        return 0;
    }

    @Override
    public String getStreamId(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getPushStreamId();
        }
        return null;
    }

    @Override
    public String getFps(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getPlatform();
        }
        return null;
    }

    @Override
    public String getPlatform(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getFps();
        }
        return null;
    }

    @Override
    public String getPushStreamId(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getVideoBitrate();
        }
        return null;
    }

    @Override
    public void startFor(int i) {
        Message message = handler.obtainMessage(19, i, 0, null);
        enqueueMessage(message);
    }

    @Override
    public boolean setSurfaceFor(int entityId, Surface surface, int width, int height) {
        // The surface is applied later by message 18; true is returned before that happens.
        StreamMessage message = new StreamMessage();
        message.streamId = entityId;
        message.surface = surface;
        message.width = width;
        message.height = height;
        Message msg = handler.obtainMessage(18, message);
        enqueueMessage(msg);
        return true;
    }

    @Override
    public void updateSurfaceFor(int entityId, Surface surface, int width, int height) {
        StreamMessage message = new StreamMessage();
        message.streamId = entityId;
        message.surface = surface;
        message.width = width;
        message.height = height;
        Message msg = handler.obtainMessage(23, message);
        // Sent straight to the handler rather than through messageQueue, so it does not wait
        // behind queued work.
        handler.sendMessage(msg);
    }

    @Override
    public RenderTarget getSurfaceInfo(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getSurfaceInfo();
        }
        return null;
    }

    @Override
    public void setSourceFor(int entityId, StreamStats stats) {
        // Applied directly on the calling thread without queuing.
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            render.setDataSource(stats);
        }
    }

    @Override
    public void setFallbackSourceFor(int entityId, StreamStats stats) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            render.setFallbackSource(stats);
        }
    }

    @Override
    public void setVolume(int entityId, int mode) {
        int what = 8;
        int eventType = 3;
        int layout = mode;
        // Becomes event type 3 of message 8, which calls setPlayMode with the given mode.
        StreamMessage message = new StreamMessage();
        message.eventType = eventType;
        message.streamId = entityId;
        message.layout = layout;
        Message msg = handler.obtainMessage(what, message);
        enqueueMessage(msg);
    }

    @Override
    public void setBufferFor(int entityId, int limit) {
        int what = 8;
        int eventType = 2;
        int layout = limit;
        // Becomes event type 2 of message 8, which calls setBufferLimit.
        StreamMessage message = new StreamMessage();
        message.streamId = entityId;
        message.eventType = eventType;
        message.layout = layout;
        Message msg = handler.obtainMessage(what, message);
        enqueueMessage(msg);

    }

    @Override
    public String getParam(int entityId, String key) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.queryStreamParam(key);
        }
        return null;
    }

    @Override
    public int[] getVideoSize(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getTrackInfo();
        }
        return null;
    }

    @Override
    public void setMuteFor(int i, boolean isTouch) {
        boolean muteTouch = isTouch ? true : false;
        // The ternary keeps the flag as is; arg2 1 turns quiet mode on in message 9.
        Message message = handler.obtainMessage(9, i, muteTouch ? 1 : 0);
        enqueueMessage(message);
    }

    @Override
    public long getRenderTime(int entityId) {
        PlayerControllerApi render = streamRenders.get(entityId);
        if (render != null) {
            return render.getLastRenderTime();
        }
        return 0L;
    }

    @Override
    public void reset(int level) {
        // A static call on PlayerController, not tied to any one entity.
        PlayerController.setLogLevel(level);
    }

    @Override
    public void release() {
        // application and enabled are inherited from BaseServiceModule; the result is kept in the
        // static pendingFlag.
        pendingFlag = PlayerController.initSdk(application, enabled);
    }

    @Override
    public int queryState(long roomId) {
        int key;
        // SparseArray walks keys in ascending order, so with several controllers in the same room
        // the one with the lowest key wins; -1 means no room matched.
        for (int index = 0, n = streamRenders.size(); index < n; ++index) {
            key = streamRenders.keyAt(index);
            PlayerControllerApi entity = streamRenders.get(key);
            if (entity != null) {
                long entityRoomId = entity.getRoomId();
                if (entityRoomId == roomId) {
                    return entity.getEntityId();
                }
            }
        }
        return -1;
    }

    @Override
    public void notifyNeedStop(int i) {
        // Runs on the calling thread; state listeners get onStateChange even when stopStream
        // skipped a held stream.
        stopStream(i);
        for (int index = 0, n = streamListeners.size(); index < n; ++index) {
            StateListener listener = streamListeners.get(index);
            listener.onStateChange(i);
        }
    }

    @Override
    public void notifyAddPreSource(int entityId, PlayerConfig config) {
        Message message = handler.obtainMessage(12, entityId, 0, config);
        enqueueMessage(message);
    }

    @Override
    public void notifyPlayDataSource(int entityId, PlayerConfig config, boolean append) {
        // append travels as arg2, read back in message 11 as 1 for true.
        Message message = handler.obtainMessage(11, entityId, append ? 1 : 0, config);
        enqueueMessage(message);
    }

    @Override
    public void notifyBeginRetry(int i, int argInt1, int argInt2) {
        // argInt1 rides in arg2 and argInt2 in obj, matching how message 13 unpacks them.
        Message message = handler.obtainMessage(13, i, argInt1, argInt2);
        enqueueMessage(message);
    }

    @Override
    public void notifyEndRetry(int entityId, int argInt1, int argInt2, int argInt3) {
        PlayerControllerApi render;
        render = streamRenders.get(entityId);
        if (render != null) {
            // The render time is reset at once on the calling thread, while the event itself waits
            // in the queue as message 14.
            render.resetRenderTime();
        }
        Message message;
        StreamMessage streamMessage = new StreamMessage();
        streamMessage.streamId = entityId;
        streamMessage.argInt1 = argInt1;
        streamMessage.argInt2 = argInt2;
        streamMessage.argInt3 = argInt3;
        message = handler.obtainMessage(14, streamMessage);
        enqueueMessage(message);
    }

    @Override
    public void notifyProgress(int i, int progress) {
        // Becomes event type 4 of message 8, which passes progress to setLatency.
        int what = 8;
        int eventType = 4;
        int layout = progress;
        StreamMessage message = new StreamMessage();
        message.eventType = eventType;
        message.streamId = i;
        message.layout = layout;
        Message msg = handler.obtainMessage(what, message);
        enqueueMessage(msg);
    }

    @Override
    public void notifyFreeTypeResult(int i, int j) {
        // Queued as message 15, with j arriving there as the layout.
        Message message = handler.obtainMessage(15, i, j);
        enqueueMessage(message);
    }

    @Override
    public void notifyPlayComplete(int i) {
        // Queued as message 16; the RenderListener hears it now as onStateChanged, or later
        // through replay of kind 1.
        Message message = handler.obtainMessage(16, i, 0);
        enqueueMessage(message);
    }

    /**
     * Only EventListeners hear this, as onRelease; it is neither buffered nor sent to the
     * RenderListener.
     */
    @Override
    public void onCompletion(int streamId) {
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        long roomId = getRoomIdFor(streamId);
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onRelease(roomId, streamId);
        }
    }

    /**
     * Entries are keyed by frame.height, the entity id; a list is created on the first event, and
     * appending keeps arrival order for replay.
     */
    private void queuePendingEvent(FrameInfo2 frame) {
        synchronized (pendingEvents) {
            List<FrameInfo2> list = pendingEvents.get(frame.height);
            if (list == null) {
                list = new ArrayList<>();
                pendingEvents.put(frame.height, list);
            }
            list.add(frame);
        }
    }

    /**
     * Reaches EventListeners only, as onStop with both arguments.
     */
    @Override
    public void onError(int streamId, int argInt1, int argInt2) {
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        long roomId = getRoomIdFor(streamId);
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onStop(roomId, streamId, argInt1, argInt2);
        }
    }

    /**
     * EventListeners get onDelay at once; the RenderListener gets onInfo now, or later when kind 5
     * is replayed.
     */
    @Override
    public void onPrepared(int streamId, int argInt1, int argInt2) {
        PlayerControllerApi render;
        long roomId = getRoomIdFor(streamId);
        synchronized (activeRenders) {
            render = activeRenders.get(streamId);
        }
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onDelay(roomId, streamId, argInt1, argInt2);
        }
        if (render == null) {
            if (eventListener != null) {
                eventListener.onInfo(roomId, streamId, argInt1, argInt2);
            }
        } else {
            FrameInfo2 frame = new FrameInfo2();
            frame.width = 5;
            frame.height = streamId;
            frame.pts = roomId;
            frame.stride = argInt1;
            frame.rotation = argInt2;
            queuePendingEvent(frame);
        }
    }

    /**
     * EventListeners get onFrameDrop at once; the RenderListener gets onRenderFinish now or on
     * replay of kind 6.
     */
    @Override
    public void onLayoutChanged(int streamId, int argInt1, int argInt2) {
        PlayerControllerApi render;
        long roomId = getRoomIdFor(streamId);
        synchronized (activeRenders) {
            render = activeRenders.get(streamId);
        }
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onFrameDrop(roomId, streamId, argInt1, argInt2);
        }
        if (render == null) {
            if (eventListener != null) {
                eventListener.onRenderFinish(roomId, streamId, argInt1, argInt2);
            }
        } else {
            FrameInfo2 frame = new FrameInfo2();
            frame.width = 6;
            frame.height = streamId;
            frame.pts = roomId;
            frame.stride = argInt1;
            frame.rotation = argInt2;
            queuePendingEvent(frame);
        }
    }

    /**
     * EventListeners get onPause at once; the RenderListener gets onError now or on replay of kind
     * 7.
     */
    @Override
    public void onRendered(int streamId, int arg) {
        PlayerControllerApi render;
        long roomId = getRoomIdFor(streamId);
        synchronized (activeRenders) {
            render = activeRenders.get(streamId);
        }
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onPause(roomId, streamId, arg);
        }
        if (render == null) {
            if (eventListener != null) {
                eventListener.onError(roomId, streamId, arg);
            }
        } else {
            FrameInfo2 frame = new FrameInfo2();
            frame.width = 7;
            frame.height = streamId;
            frame.pts = roomId;
            frame.stride = arg;
            queuePendingEvent(frame);
        }
    }

    /**
     * EventListeners get onRecover at once; the RenderListener gets onPrepared now or on replay of
     * kind 8.
     */
    @Override
    public void onRenderFinish(int streamId) {
        PlayerControllerApi render;
        long roomId = getRoomIdFor(streamId);
        synchronized (activeRenders) {
            render = activeRenders.get(streamId);
        }
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onRecover(roomId, streamId);
        }
        if (render == null) {
            if (eventListener != null) {
                eventListener.onPrepared(roomId, streamId);
            }
        } else {
            FrameInfo2 frame = new FrameInfo2();
            frame.width = 8;
            frame.height = streamId;
            frame.pts = roomId;
            queuePendingEvent(frame);
        }
    }

    /**
     * For the listed codes, a byte[] payload is decoded as UTF-8 into a String on the same
     * Message, which is returned, and a null payload stays null; any other code yields null so the
     * caller can try messageFilter.
     */
    private Message convertMessageString(Message msg) {
        if (msg.arg1 == 0 || msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4
                || msg.arg1 == 5 || msg.arg1 == 6 || msg.arg1 == 7 || msg.arg1 == 15 || msg.arg1 == 14
                || msg.arg1 == 16 || msg.arg1 == 20 || msg.arg1 == 18 || msg.arg1 == 21 || msg.arg1 == 22
                || msg.arg1 == 23 || msg.arg1 == 27) {
            if (msg.obj != null) {
                msg.obj = new String((byte[]) msg.obj, Charset.forName("UTF-8"));
            }
            return msg;
        }
        return null;
    }

    @Override
    public void onInfo(int streamId, int arg, int what, Object data) {
        long roomId = getRoomIdFor(streamId);
        // For code 30 the last 8 bytes are left out of the text; for example, a 20-byte buffer
        // gives a string from its first 12 bytes. Codes 31, 32 and 33 pass through with their
        // payload unchanged.
        if (arg == 30) {
            byte[] buffer = (byte[]) data;
            data = new String(buffer, 0, buffer.length - 8, Charset.forName("UTF-8"));
        } else if (arg != 33 && arg != 31 && arg != 32) {
            Message message = new Message();
            message.arg1 = arg;
            message.arg2 = what;
            message.obj = data;
            Message result = convertMessageString(message);
            // The filter receives the original message, which convertMessageString leaves
            // untouched when it returns null.
            if (result == null && messageFilter != null) {
                result = messageFilter.handleMessage(streamId, roomId, message);
            }
            if (result == null) {
                // An event that neither the conversion nor the filter accepts is dropped and
                // reaches no listener.
                return;
            }
            // A filter may rewrite the code, second argument and payload, and listeners see the
            // rewritten values.
            arg = result.arg1;
            what = result.arg2;
            data = result.obj;
        }
        PlayerControllerApi render;
        synchronized (activeRenders) {
            render = activeRenders.get(streamId);
        }
        int index, n;
        EventListener listener;
        n = renderListeners.size();
        for (index = 0; index < n; ++index) {
            listener = renderListeners.get(index);
            listener.onEvent(roomId, streamId, arg, what, data);
        }
        if (render == null) {
            if (eventListener != null) {
                eventListener.onMessage(roomId, streamId, arg, what, data);
            }
        } else {
            // Kind 9 is the only buffered event that keeps a payload, stored in data and given
            // back to onMessage on replay.
            FrameInfo2 frame = new FrameInfo2();
            frame.width = 9;
            frame.height = streamId;
            frame.pts = roomId;
            frame.stride = arg;
            frame.rotation = what;
            frame.data = data;
            queuePendingEvent(frame);
        }
    }

    @Override
    public int resolveLayout(int entityId) {
        // Controllers ask this for their layout; it is the audio module's play count, the same
        // value dispatchDetachEvent compares.
        return streamController.getPlayCount(entityId);
    }

    /**
     * Carries arguments for messages that need more than arg1, arg2 and obj; each code fills only
     * what it reads, such as streamId, surface, width and height for 18 and 23, or streamId,
     * eventType and layout for 8.
     */
    private static class StreamMessage {
        public int streamId;
        public int width;
        public int height;
        public Surface surface;
        public int argInt1;
        public int argInt2;
        public int argInt3;
        public int eventType;
        public int layout;
        public int entityId;
        public long roomId;
        public String text;
        public MessageHandler listener;
    }
}
