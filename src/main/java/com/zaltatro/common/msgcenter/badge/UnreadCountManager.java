package com.zaltatro.common.msgcenter.badge;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The unread count of each notification message ("notification" tag), by its message id: loaded
 * from the message center, lowered when a message is opened or cleared, emptied when all are read
 * or the user logs out.
 */
public class UnreadCountManager {

    private static final String TAG_NOTIFICATION = "notification";
    private static final UnreadCountManager INSTANCE = new UnreadCountManager();

    private final Map<Long, Integer> counts = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Told on the main thread once the counts are loaded. */
    public interface UnreadCallback {
        void onUnreadUpdated();
    }

    public static UnreadCountManager getInstance() {
        return INSTANCE;
    }

    /** Reloads the counts from the message center's unread messages, then tells the callback. */
    public void loadUnreadAsync(final UnreadCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Pair<MsgEntity, Integer>> pairs = MsgCenterManager.getUnreadPairs();
                counts.clear();
                if (pairs != null) {
                    for (Pair<MsgEntity, Integer> pair : pairs) {
                        if (pair.first != null && TAG_NOTIFICATION.equals(pair.first.tag) && pair.second != null) {
                            counts.put(pair.first.msgid, pair.second);
                        }
                    }
                }
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUnreadUpdated();
                        }
                    });
                }
            }
        });
    }

    /** Sets the message's count, or adds to it when add is set; a count of 0 or less drops it. */
    public void commitCounts(boolean add, Long msgId, int count) {
        if (msgId == null) {
            return;
        }
        Integer old = counts.get(msgId);
        int value = add && old != null ? old + count : count;
        if (value > 0) {
            counts.put(msgId, value);
        } else {
            counts.remove(msgId);
        }
    }

    /** All notifications were read. */
    public void clearAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                counts.clear();
            }
        });
    }

    /** The user logged out: no counts are kept for the next one. */
    public void reset() {
        counts.clear();
    }
}
