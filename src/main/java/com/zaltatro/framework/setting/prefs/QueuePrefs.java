package com.zaltatro.framework.setting.prefs;

import com.zaltatro.common.preferences.BasePreference;

/**
 * The play queue saved as a JSON array of songs, and the special radio's own queue beside it.
 */
public class QueuePrefs extends BasePreference {
    static final String KEY_QUEUE = "queue";
    static final String KEY_SPECIAL_RADIO_QUEUE = "special_radio_queue";

    private static volatile QueuePrefs instance;

    private QueuePrefs(String name) {
        super(name);
    }

    public static QueuePrefs getInstance() {
        if (instance == null) {
            synchronized (QueuePrefs.class) {
                if (instance == null) {
                    instance = new QueuePrefs("play_queue");
                }
            }
        }
        return instance;
    }

    public String getQueue() {
        return readString(KEY_QUEUE, "");
    }

    public void setQueue(String json) {
        writeString(KEY_QUEUE, json);
    }

    public void clearSpecialRadioQueue() {
        removeKey(KEY_SPECIAL_RADIO_QUEUE);
    }
}
