package com.zaltatro.framework.service.ipc.core.playback.control;

import com.zaltatro.framework.service.ipc.modules.playstate.core.IpcCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Which of the app's players has the audio output, and the play state that the notification and
 * the other processes show.
 * <ul>
 * <li>Play control: managers register a PlayControlMember; acquire(member) makes it the owner
 * and asks every other registered member to stop, so two players never sound together.
 * setActiveId/getActiveId name the controller id of the owner; releaseId clears it.</li>
 * <li>Play state: the players whose ids are registered (registerPlayer) share one state,
 * PLAY_STATE_* (-1 none, 0 stopped or paused, 1 playing ...), read with getPlayState.</li>
 * </ul>
 */
public class PlayStateHelper {
    public static final int NO_ID = 0;

    private static final List<PlayControlMember> members = new CopyOnWriteArrayList<>();
    private static final List<Integer> players = new ArrayList<>();
    private static volatile PlayControlMember owner;
    private static volatile int activeId = NO_ID;
    private static volatile int playState = -1;
    private static final List<IpcCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void register(PlayControlMember member) {
        if (member != null && !members.contains(member)) {
            members.add(member);
        }
    }

    public static void unregister(PlayControlMember member) {
        members.remove(member);
        if (owner == member) {
            owner = null;
        }
    }

    /** member takes the output: every other member is asked to stop. */
    public static void acquire(PlayControlMember member) {
        PlayControlMember previous = owner;
        owner = member;
        if (previous == member) {
            return;
        }
        for (PlayControlMember m : members) {
            if (m != member) {
                m.onStopRequested();
            }
        }
    }

    public static void setActiveId(int id) {
        activeId = id;
    }

    public static int getActiveId() {
        return activeId;
    }

    /** The controller id of the player that has the output (NO_ID when none took it). */
    public static int getPlayerOwner() {
        return activeId;
    }

    /** Which player plays: 0 the queue's player, 1 the FM player. */
    public static int getPlayType() {
        return com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer() ? 1 : 0;
    }

    public static void releaseId(int id) {
        if (activeId == id) {
            activeId = NO_ID;
        }
    }

    public static synchronized void registerPlayer(int playerId) {
        if (!players.contains(playerId)) {
            players.add(playerId);
        }
    }

    public static synchronized void unregisterPlayer(int playerId) {
        players.remove(Integer.valueOf(playerId));
    }

    public static synchronized boolean isPlayerRegistered(int playerId) {
        return players.contains(playerId);
    }

    public static int getPlayState() {
        return playState;
    }

    /** A change of the state is told to each registered callback. */
    public static void setPlayState(int state) {
        if (playState == state) {
            return;
        }
        playState = state;
        for (IpcCallback callback : callbacks) {
            callback.refreshNotificationInfo();
        }
    }

    public static void registerCallback(IpcCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregisterCallback(IpcCallback callback) {
        callbacks.remove(callback);
    }
}
