package com.zaltatro.framework.setting.prefs;

import com.zaltatro.common.preferences.BasePreference;

/**
 * Settings kept across starts that belong to no one screen: the id of the last mini-game gift
 * message handled, so that a message the message centre hands on again is not shown twice.
 */
public class CommonSettingPrefs extends BasePreference {
    static final String KEY_LAST_GIFT_MSG_ID = "last_gift_msg_id";
    static final String KEY_ENCODE_FAIL_COUNT = "encode_fail_count";

    private static volatile CommonSettingPrefs instance;

    private CommonSettingPrefs(String name) {
        super(name);
    }

    public static CommonSettingPrefs getInstance() {
        if (instance == null) {
            synchronized (CommonSettingPrefs.class) {
                if (instance == null) {
                    instance = new CommonSettingPrefs("common_setting");
                }
            }
        }
        return instance;
    }

    /** 0 until a gift message was handled. */
    public long getLastGiftMsgId() {
        return readLong(KEY_LAST_GIFT_MSG_ID, 0);
    }

    public void setLastGiftMsgId(long msgId) {
        writeLong(KEY_LAST_GIFT_MSG_ID, msgId);
    }

    /** Records one failed video encode (the commission maker's export) in the stored count. */
    public void onEncodeFailed() {
        writeInt(KEY_ENCODE_FAIL_COUNT, readInt(KEY_ENCODE_FAIL_COUNT, 0) + 1);
    }
}
