package com.zaltatro.common.msgcenter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The highest msgid handed out or received per tag for the signed-in user, kept across starts,
 * so that ids made here for a conversation keep growing past those already used.
 */
class MsgIdStore {
    private static final String KEY_PREFIX = "msgcenter_maxid_";

    private final Map<String, Long> mMaxIds = new HashMap<String, Long>();

    /** Made by manager, whose signed-in user the ids belong to. */
    MsgIdStore(MsgManager manager) {
    }

    private static String key(String tag) {
        return KEY_PREFIX + UserPrefs.getValidUserId() + "_" + tag;
    }

    private static KeyValueStore store() {
        return KeyValueStore.getInstance(KGCommonApplication.getContext());
    }

    /** 0 when no id of tag was stored. */
    synchronized long getMaxId(String tag) {
        String key = key(tag);
        Long id = mMaxIds.get(key);
        if (id == null) {
            id = 0L;
            String stored = store().get(key);
            if (stored != null) {
                try {
                    id = Long.parseLong(stored);
                } catch (NumberFormatException e) {
                    id = 0L;
                }
            }
            mMaxIds.put(key, id);
        }
        return id;
    }

    synchronized void setMaxId(String tag, long msgId) {
        String key = key(tag);
        mMaxIds.put(key, msgId);
        store().put(key, String.valueOf(msgId));
    }

    /** Raises each tag's stored id to the newest of its marked (guest) messages. */
    void saveMarkedMsgs(Map<String, List<MsgEntity>> markedMsgs) {
        if (markedMsgs == null) {
            return;
        }
        for (Map.Entry<String, List<MsgEntity>> entry : markedMsgs.entrySet()) {
            long newest = 0;
            for (MsgEntity entity : entry.getValue()) {
                newest = Math.max(newest, entity.msgid);
            }
            synchronized (this) {
                if (newest > getMaxId(entry.getKey())) {
                    setMaxId(entry.getKey(), newest);
                }
            }
        }
    }
}
