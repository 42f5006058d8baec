package com.zaltatro.android.aiRead.follow;

import com.zaltatro.common.userCenter.ActionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The follow states of users as the follow and unfollow requests leave them (the ActionRecord of
 * kind 0 that they post, whose count is the new relation status). Pages that show a user's follow
 * button listen here; a user not seen yet has state 0.
 */
public class FollowEvents {

    /** Told when a user's follow state changed. */
    public interface Listener {
        void onFollowStateChanged(String userId, int followState);
    }

    private final Map<Long, Integer> states = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public synchronized void addListener(Listener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public synchronized int getFollowState(long userId) {
        Integer state = states.get(userId);
        return state == null ? 0 : state;
    }

    public void onEventMainThread(ActionRecord record) {
        if (record.getType() != 0) {
            return;
        }
        List<Listener> current;
        synchronized (this) {
            states.put(record.getId(), record.getCount());
            current = new ArrayList<>(listeners);
        }
        for (Listener listener : current) {
            listener.onFollowStateChanged(String.valueOf(record.getId()), record.getCount());
        }
    }
}
