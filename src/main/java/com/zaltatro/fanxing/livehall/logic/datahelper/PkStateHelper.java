package com.zaltatro.fanxing.livehall.logic.datahelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the PK and red-packet badges of a live room list current. While it polls, it asks every
 * {@link #POLL_INTERVAL} ms for the live states of the rooms that the list's {@link RoomIdProvider}
 * names and hands them to the list's handler as {@link #MSG_PK_STATES} (a List of PKStateEntity); a
 * list can also ask at once for given rooms ({@link #requestPkStates}). The badge of a room shows its
 * red packet (or lucky coin, lottery) before its PK.
 */
public class PkStateHelper extends BaseDataHelper {

    /** The message that carries the rooms' states to the list's handler. */
    public static final int MSG_PK_STATES = 29;
    /** How often the states of the rooms on screen are asked for while polling (ms). */
    private static final long POLL_INTERVAL = 30 * 1000;
    private static final ConfigKey PK_STATE_KEY = new ConfigKey("fanxing.live_room_pk_state");
    private static final String PK_STATE_URL = "http://live-api.example/live-home/room/pk_state_list";

    /** The rooms the list shows now (and around them), whose states are kept current. */
    public interface RoomIdProvider {
        List<Integer> getRoomIds();
    }

    private final Context context;
    private final Handler handler;
    private final boolean fromOut;
    /** The list the states are for: 1 the follow list, 2 the live hall, 3 a category or nearby list. */
    private final int tabKey;
    /** The list's entry: which page of the live hall hosts it; 0 for none. */
    private final int source;
    private final RoomIdProvider provider;
    private int cid;
    private boolean polling;
    private boolean paused;
    private boolean enabled = true;
    private boolean released;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!isActive()) {
                return;
            }
            List<Integer> ids = provider == null ? null : provider.getRoomIds();
            requestPkStates(ids, null);
            timer.postDelayed(this, POLL_INTERVAL);
        }
    };

    public PkStateHelper(Context context, Handler handler, boolean fromOut, int tabKey, int cid, RoomIdProvider provider) {
        this(context, handler, fromOut, tabKey, cid, 0, provider);
    }

    public PkStateHelper(Context context, Handler handler, boolean fromOut, int tabKey, int cid, int source,
            RoomIdProvider provider) {
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.fromOut = fromOut;
        this.tabKey = tabKey;
        this.cid = cid;
        this.source = source;
        this.provider = provider;
    }

    private boolean isActive() {
        return polling && enabled && !paused && !released;
    }

    /** Asks for the states of the rooms on screen now, and again every interval from then on. */
    public void refresh() {
        polling = true;
        timer.removeCallbacks(poll);
        if (isActive()) {
            timer.post(poll);
        }
    }

    public void startPolling() {
        refresh();
    }

    public void stopPolling() {
        polling = false;
        timer.removeCallbacks(poll);
    }

    /** The list is hidden (true) or shown again (false); polling waits while it is hidden. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        timer.removeCallbacks(poll);
        if (isActive()) {
            timer.post(poll);
        }
    }

    /** Off, no request goes out, polling or not. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        timer.removeCallbacks(poll);
        if (isActive()) {
            timer.post(poll);
        }
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /** Stops for good: the list is going away. */
    public void release() {
        released = true;
        stopPolling();
    }

    /**
     * Asks for the states of the given rooms; when they come, those of the rooms are put in known
     * (the list's own map, when it gives one) and all go to the list's handler.
     */
    public void requestPkStates(List<Integer> roomIds, final Map<Integer, PKStateEntity> known) {
        if (!enabled || released || roomIds == null || roomIds.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Integer id : roomIds) {
            if (id != null && id > 0) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
        }
        if (ids.length() == 0) {
            return;
        }
        HttpRequest request = new HttpRequest(context);
        request.setGetMethod(true);
        request.put("roomIds", ids.toString());
        request.put("type", tabKey);
        request.put("cid", cid);
        request.put("source", source);
        request.put("isFromOut", fromOut ? 1 : 0);
        request.put("kugouId", GlobalUser.getKugouUserId());
        request.request(PK_STATE_KEY, PK_STATE_URL, new DataCallback<String>(String.class) {
            @Override
            public void success(String data, long time) {
                List<PKStateEntity> states = parse(data);
                if (known != null) {
                    synchronized (known) {
                        for (PKStateEntity state : states) {
                            known.put(state.roomId, state);
                        }
                    }
                }
                if (!released) {
                    sendResult(handler, states, MSG_PK_STATES);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                DebugLog.d("PkStateHelper", "pk states failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    private static List<PKStateEntity> parse(String data) {
        List<PKStateEntity> states = new ArrayList<>();
        try {
            List<PKStateEntity> parsed = new Gson().fromJson(data, new TypeToken<List<PKStateEntity>>() {
            }.getType());
            if (parsed != null) {
                for (PKStateEntity state : parsed) {
                    if (state != null) {
                        states.add(state);
                    }
                }
            }
        } catch (RuntimeException e) {
            DebugLog.d("PkStateHelper", "pk states unreadable: " + e.getMessage());
        }
        return states;
    }

    /** The room's badge: its red packet (lucky coin, lottery) when it has one, else its PK, else none. */
    public static void bindPkState(PKStateEntity state, ImageView badge) {
        updatePkIcon(state, badge, state != null && (state.isRed() || state.isLuckyCoin() || state.isLottery()));
    }

    /** The room's badge: the red-packet badge when showPacket, else the PK badge when it is in a PK, else none. */
    public static void updatePkIcon(PKStateEntity state, ImageView badge, boolean showPacket) {
        if (badge == null) {
            return;
        }
        if (showPacket) {
            badge.setImageResource(R.drawable.kan_room_badge_red_packet);
            badge.setVisibility(View.VISIBLE);
        } else if (state != null && state.isPK()) {
            badge.setImageResource(R.drawable.kan_room_badge_pk);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
