package com.zaltatro.common.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.realtime.config.RealtimeConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Whether this build receives pushed messages at all (a build without push turns it off), and
 * the realtime push channel that MessagePusher drives: a websocket to the configuration's
 * "realtime_push_url" that connects as the RealtimeConfig's user. The channel subscribes the push
 * tags that modules registered (a frame {"op":"subscribe","tag":...}); the server's frames are
 * JSON: {"type":"ack","tag","success","code"} answers a subscription, {"type":"push","time",
 * "version","messages":[{"module","content","sendno"}]} delivers messages.
 */
public class PushConfig {
    public static boolean pushDisabled = false;

    public static final int STATE_STOPPED = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CONNECTED = 4;

    /** onFailed's code when the socket could not be opened or broke. */
    public static final int ERROR_SOCKET = 4;

    static final ConfigKey REALTIME_PUSH_URL = new ConfigKey("realtime_push_url");

    private static PushConfig instance;

    public static synchronized PushConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PushConfig();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RealtimeListener> listeners = new CopyOnWriteArrayList<RealtimeListener>();
    private final Map<String, List<PushCallback>> tagCallbacks = new HashMap<String, List<PushCallback>>();
    private final Map<String, List<PushCallback>> messageCallbacks = new HashMap<String, List<PushCallback>>();
    private final Map<String, List<PushCallback>> statusCallbacks = new HashMap<String, List<PushCallback>>();
    private final Map<String, List<PushCallback>> ackCallbacks = new HashMap<String, List<PushCallback>>();
    private OkHttpClient client;
    private volatile RealtimeConfig config;
    private volatile int state = STATE_STOPPED;
    private WebSocket socket;
    private int channelTypeId;
    private boolean firehose;
    private long channelExpireSec;

    private final Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            start(true);
        }
    };

    private final Runnable delayedSoftStart = new Runnable() {
        @Override
        public void run() {
            start(false);
        }
    };

    private final Runnable delayedStop = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public void addRealtimeListener(RealtimeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Who the channel connects as; a new user while connected reconnects. */
    public synchronized void setConfig(RealtimeConfig config) {
        RealtimeConfig old = this.config;
        this.config = config;
        if (socket != null && (config == null || old == null || old.userId != config.userId)) {
            if (config == null || config.userId == 0) {
                stop();
            } else {
                start(true);
            }
        }
    }

    /** The channel the server is asked to deliver (a push type, and all of it when firehose) for expireSec. */
    public synchronized void setRealtimeChannel(int pushTypeId, boolean firehose, long expireSec) {
        this.channelTypeId = pushTypeId;
        this.firehose = firehose;
        this.channelExpireSec = expireSec;
        if (socket != null && state == STATE_CONNECTED) {
            sendChannel(socket);
        }
    }

    /**
     * Opens the channel: force closes an open one and opens it anew; otherwise an open or opening
     * channel stays. Nothing opens with push off or without a signed-in user.
     */
    public synchronized void start(boolean force) {
        handler.removeCallbacks(delayedStart);
        handler.removeCallbacks(delayedStop);
        handler.removeCallbacks(delayedSoftStart);
        if (pushDisabled || config == null || config.userId == 0) {
            return;
        }
        if (socket != null) {
            if (!force && (state == STATE_CONNECTING || state == STATE_CONNECTED)) {
                return;
            }
            socket.close(1000, "restart");
            socket = null;
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        String url = NetworkUtils.getConfigOrDefault(REALTIME_PUSH_URL, "wss://push.musicapp.example/v1/realtime");
        Request request = new Request.Builder()
                .url(url + "?userid=" + config.userId)
                .header("token", config.token == null ? "" : config.token)
                .build();
        setState(STATE_CONNECTING);
        for (RealtimeListener listener : listeners) {
            listener.onConnecting();
        }
        socket = client.newWebSocket(request, new Channel());
    }

    /** Opens the channel after delayMs; a later call moves the time. */
    public synchronized void startDelayed(long delayMs, boolean force) {
        handler.removeCallbacks(delayedStart);
        handler.removeCallbacks(delayedSoftStart);
        if (socket == null || force) {
            setState(STATE_WAITING);
            handler.postDelayed(force ? delayedStart : delayedSoftStart, Math.max(0, delayMs));
        }
    }

    public synchronized void stop() {
        handler.removeCallbacks(delayedStart);
        handler.removeCallbacks(delayedStop);
        handler.removeCallbacks(delayedSoftStart);
        if (socket != null) {
            socket.close(1000, "stop");
            socket = null;
        }
        setState(STATE_STOPPED);
        for (RealtimeListener listener : listeners) {
            listener.onStopped(0, "stopped");
        }
    }

    public synchronized void stopDelayed(long delayMs) {
        handler.removeCallbacks(delayedStop);
        handler.postDelayed(delayedStop, Math.max(0, delayMs));
    }

    public int getRealtimeStatus() {
        return state;
    }

    /** The push type the channel was asked to deliver; 0 before setRealtimeChannel. */
    public int getRealtimeMode() {
        return channelTypeId;
    }

    public String getRealtimeInfo() {
        RealtimeConfig c = config;
        return "state=" + state + ", user=" + (c == null ? 0 : c.userId) + ", channel=" + channelTypeId
                + (firehose ? " (all)" : "") + ", expire=" + channelExpireSec;
    }

    public void registerCallback(String domain, PushCallback callback) {
        add(tagCallbacks, domain, callback);
        WebSocket s = socket;
        if (s != null && state == STATE_CONNECTED) {
            subscribe(s, domain);
        }
    }

    public void unregisterCallback(String domain, PushCallback callback) {
        if (remove(tagCallbacks, domain, callback)) {
            try {
                callback.onCancelled();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void registerMessageCallback(String domain, PushCallback callback) {
        add(messageCallbacks, domain, callback);
    }

    public void unregisterMessageCallback(String domain, PushCallback callback) {
        remove(messageCallbacks, domain, callback);
    }

    public void registerStatusCallback(String domain, PushCallback callback) {
        add(statusCallbacks, domain, callback);
    }

    public void unregisterStatusCallback(String domain, PushCallback callback) {
        remove(statusCallbacks, domain, callback);
    }

    public void registerAckCallback(String domain, PushCallback callback) {
        add(ackCallbacks, domain, callback);
    }

    public void unregisterAckCallback(String domain, PushCallback callback) {
        remove(ackCallbacks, domain, callback);
    }

    private static void add(Map<String, List<PushCallback>> map, String domain, PushCallback callback) {
        if (domain == null || callback == null) {
            return;
        }
        synchronized (map) {
            List<PushCallback> list = map.get(domain);
            if (list == null) {
                list = new ArrayList<PushCallback>();
                map.put(domain, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    private static boolean remove(Map<String, List<PushCallback>> map, String domain, PushCallback callback) {
        synchronized (map) {
            List<PushCallback> list = map.get(domain);
            return list != null && list.remove(callback);
        }
    }

    private static List<PushCallback> copy(Map<String, List<PushCallback>> map, String domain) {
        synchronized (map) {
            List<PushCallback> list = map.get(domain);
            return list == null ? new ArrayList<PushCallback>() : new ArrayList<PushCallback>(list);
        }
    }

    private void setState(int newState) {
        state = newState;
        for (RealtimeListener listener : listeners) {
            listener.onStateRefresh(newState);
        }
    }

    private void sendChannel(WebSocket s) {
        try {
            s.send(new JSONObject().put("op", "channel").put("type", channelTypeId)
                    .put("firehose", firehose).put("expire", channelExpireSec).toString());
        } catch (JSONException ignored) {
        }
    }

    private static void subscribe(WebSocket s, String tag) {
        try {
            s.send(new JSONObject().put("op", "subscribe").put("tag", tag).toString());
        } catch (JSONException ignored) {
        }
    }

    private void notify(List<PushCallback> callbacks, boolean success, String code) {
        for (PushCallback callback : callbacks) {
            try {
                callback.onTagResponsed(success, code);
            } catch (RemoteException ignored) {
            }
        }
    }

    /** Reads one server frame. */
    void onFrame(String text) throws JSONException {
        JSONObject frame = new JSONObject(text);
        String type = frame.optString("type");
        String tag = frame.optString("tag");
        if ("ack".equals(type)) {
            boolean success = frame.optBoolean("success");
            String code = frame.optString("code");
            notify(copy(tagCallbacks, tag), success, code);
            notify(copy(ackCallbacks, tag), success, code);
        } else if ("status".equals(type)) {
            notify(copy(statusCallbacks, tag), frame.optBoolean("success"), frame.optString("code"));
        } else if ("push".equals(type)) {
            JSONArray array = frame.optJSONArray("messages");
            List<PushMessage> messages = new ArrayList<PushMessage>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject m = array.getJSONObject(i);
                String module = m.optString("module");
                messages.add(new PushMessage(module, m.optString("content"), m.optString("sendno")));
                notify(copy(messageCallbacks, module), true, "");
            }
            long time = frame.optLong("time", System.currentTimeMillis());
            int version = frame.optInt("version");
            for (RealtimeListener listener : listeners) {
                listener.onPushMessages(messages, time, version);
            }
        }
    }

    private class Channel extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (PushConfig.this) {
                if (webSocket != socket) {
                    return;
                }
                setState(STATE_CONNECTED);
                if (channelTypeId != 0) {
                    sendChannel(webSocket);
                }
            }
            List<String> tags;
            synchronized (tagCallbacks) {
                tags = new ArrayList<String>(tagCallbacks.keySet());
            }
            for (String tag : tags) {
                subscribe(webSocket, tag);
            }
            for (RealtimeListener listener : listeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                onFrame(text);
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (PushConfig.this) {
                if (webSocket != socket) {
                    return;
                }
                socket = null;
                setState(STATE_STOPPED);
            }
            for (RealtimeListener listener : listeners) {
                listener.onStopped(code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (PushConfig.this) {
                if (webSocket != socket) {
                    return;
                }
                socket = null;
                setState(STATE_FAILED);
            }
            for (RealtimeListener listener : listeners) {
                listener.onFailed(ERROR_SOCKET, false);
            }
        }
    }
}
