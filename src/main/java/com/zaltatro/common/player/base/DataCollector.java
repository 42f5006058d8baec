package com.zaltatro.common.player.base;

import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.common.player.kgplayer.KGPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a player manager's player reports (state events and engine messages) for its
 * playback statistics: the last MAX_EVENTS events, each with the time it came
 * (SystemClock.elapsedRealtime) and its values.
 */
public class DataCollector {
    static final int MAX_EVENTS = 64;

    private final BasePlayerManager manager;
    private final ArrayDeque<String> events = new ArrayDeque<>();

    public final StateCollector stateCollector = new StateCollector();
    public final MessageCollector messageCollector = new MessageCollector();

    public DataCollector(BasePlayerManager manager) {
        this.manager = manager;
    }

    private synchronized void add(String event) {
        if (events.size() >= MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(SystemClock.elapsedRealtime() + " " + event + " @" + manager.getControllerId());
    }

    /** The collected events, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public class StateCollector {
        public void onSeekComplete(KGPlayer player) { add("seekComplete"); }

        public void onInfo(KGPlayer player, int what, int extra) { add("info " + what + "," + extra); }

        public void onInfoString(KGPlayer player, int what, int extra, String data) { add("info " + what + "," + extra + " " + data); }

        public void onInfoData(KGPlayer player, int what, int extra, byte[] datas) {
            add("infoData " + what + "," + extra + " " + (datas == null ? 0 : datas.length));
        }

        public void onError(KGPlayer player, int what, int extra) { add("error " + what + "," + extra); }

        public void onCompletion(KGPlayer player) { add("completion"); }

        public void onPrepared(KGPlayer player) { add("prepared"); }

        public void onProgress(KGPlayer player, int percent) { add("progress " + percent); }
    }

    public class MessageCollector {
        public void onMessage(KGPlayer player, Message msg) {
            add("message " + msg.what + "," + msg.arg1 + "," + msg.arg2);
        }
    }
}
