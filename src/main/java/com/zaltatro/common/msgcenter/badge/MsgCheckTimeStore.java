/*
 * Persists one check timestamp per user id in the shared key-value store, as a decimal string
 * under a per-user key.
 */
package com.zaltatro.common.msgcenter.badge;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

public class MsgCheckTimeStore {

    private static MsgCheckTimeStore instance;

    /**
     * Created lazily on the first call and kept in a static field.
     */
    public static MsgCheckTimeStore getInstance(){
        if (instance==null) {
            instance=new MsgCheckTimeStore();
        }
        return instance;
    }

    private final String keyPrefix = "msg_check_";

    public void saveCheckTime(long userId, long checkTime){
        // For user 42 the key is "msg_check_42".
        String key = keyPrefix + userId;
        String time = String.valueOf(checkTime);
        KeyValueStore.getInstance(KGCommonApplication.getContext()).put(key,time);
        if (DebugLog.isDebug) {
            DebugLog.d("devMSG", "key = " + key  + ", time = " + time);
        }
    }

    public long getCheckTime(long userId) {
        String key = keyPrefix + userId;
        String time = KeyValueStore.getInstance(KGCommonApplication.getContext()).get(key);
        // A missing or empty entry yields 0, so callers see 0 for a user that was never saved.
        long lastSendTime = 0;
        if (!TextUtils.isEmpty(time)) {
            lastSendTime = Long.parseLong(time);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("devMSG", "key = " + key  + ", lastSendTime = " + lastSendTime);
        }
        return lastSendTime;
    }
}
