package com.zaltatro.android.app.crossplatform.business;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The businesses of one cross-platform link, by name ("playlist", "setting", "state", "user",
 * "query"): picks the protocol that builds a packet to send and the one that handles a packet
 * received, and holds what the other end reported of its playback. The play position and the
 * synced queue are shared by the link and the player's events ({@link #INSTANCE}).
 */
public class BusinessFacade {
    /** The other end's play position in milliseconds, counted on between its reports. */
    public static final PlayPositionTimer positionTimer = new PlayPositionTimer();
    /** How many songs the other end was last told the queue holds. */
    public static final QueueSync queueSync = new QueueSync();
    /** The facade the player's own events (play, pause, an emptied queue) go to. */
    public static final BusinessFacade INSTANCE = new BusinessFacade("2.0");

    private final PlayListProtocol playListProtocol;
    private final PlaySettingProtocol settingProtocol;
    private final PlayMediaInfoNotifyProtocol mediaInfoProtocol;
    private final PlayStatusNotifyProtocol statusProtocol;
    private final UserInfoProtocol userInfoProtocol;
    private final InfoQueryProtocol queryProtocol;
    private volatile boolean playSourceSet;
    private volatile long lastHeartBeatReplyAt;

    /** @param version the protocol version of the link ("2.0", "1.2" ...) */
    public BusinessFacade(String version) {
        playListProtocol = new PlayListProtocol(version);
        settingProtocol = new PlaySettingProtocol(version);
        mediaInfoProtocol = new PlayMediaInfoNotifyProtocol(version);
        statusProtocol = new PlayStatusNotifyProtocol(version);
        userInfoProtocol = new UserInfoProtocol(version);
        queryProtocol = new InfoQueryProtocol(version);
    }

    /** The protocol of a business and action, or null for one this side does not speak. */
    public IProtocol getProtocol(String business, int action) {
        if (business == null) {
            return null;
        }
        switch (business) {
            case "playlist":
                return playListProtocol;
            case "setting":
                return settingProtocol;
            case "user":
                return userInfoProtocol;
            case "query":
                return queryProtocol;
            case "state":
                // 1 and 2: a play notice and its answer; 3 and 4: a state notice and its answer.
                return action <= 2 ? mediaInfoProtocol : statusProtocol;
            default:
                return null;
        }
    }

    /** Hands a received packet (JSON with its business as "type" and its action as "cmd") to its protocol. */
    public void onMessage(String data, IProtocol.IReply reply) {
        try {
            JSONObject packet = new JSONObject(data);
            int cmd = packet.optInt("cmd", -1);
            IProtocol protocol = getProtocol(packet.optString("type"), cmd);
            if (protocol != null) {
                protocol.onReceive(cmd, data, reply);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public boolean hasSetPlaySource() {
        return playSourceSet;
    }

    public void resetSetPlaySource() {
        playSourceSet = false;
    }

    public void onReceiveHeartBeatReply() {
        lastHeartBeatReplyAt = SystemClock.elapsedRealtime();
    }

    /** The other end's play status (0 before it has reported one). */
    public int getPlayStatus() {
        PlayStatusNotifyProtocol.RequestPackage.Data state = statusProtocol.getStateData();
        return state == null ? 0 : state.play_status;
    }

    public int getCurrentPosition() {
        return positionTimer.getPosition();
    }

    /** The other end's song length in milliseconds (it reports seconds). */
    public int getDuration() {
        PlayStatusNotifyProtocol.RequestPackage.Data state = statusProtocol.getStateData();
        return state == null ? 0 : (int) (state.duration * 1000);
    }

    public void updateQueueState(int queueSize) {
        queueSync.setQueueSize(queueSize);
    }

    public void onPlaying() {
        positionTimer.start();
    }

    public void onPaused() {
        positionTimer.stop();
    }

    /** A link has ended: the position and the synced queue start again from nothing. */
    public static void reset() {
        positionTimer.setPosition(0);
        queueSync.setQueueSize(0);
    }

    /** Stops counting the position until the next link plays. */
    public static void release() {
        positionTimer.stop();
    }

    public static class QueueSync {
        private volatile int queueSize;

        public void setQueueSize(int queueSize) {
            this.queueSize = queueSize;
        }
    }
}
