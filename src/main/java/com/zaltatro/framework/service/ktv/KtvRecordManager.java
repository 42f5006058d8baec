package com.zaltatro.framework.service.ktv;

import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.framework.service.KtvErrorListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton; the KTV recorder that the playback service drives for the sing screen (type 3): the
 * segue updates of the screen, one settings value at a time, and recording on or off.
 */
public class KtvRecordManager extends KtvRecorderManager {
    /** The key that the single-value setParam writes. */
    public static final int KEY_VALUE = 0;

    private static volatile KtvRecordManager instance;
    private final Map<Integer, Integer> params = new HashMap<>();

    protected KtvRecordManager() {
    }

    public static KtvRecordManager getInstance() {
        if (instance == null) {
            synchronized (KtvRecordManager.class) {
                if (instance == null) {
                    instance = new KtvRecordManager();
                    KtvLogger.debug("KtvRecordManager", "getInstance =" + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /** The screen's segue time and length, and whether its piece is prepared. */
    public void update(int time, int length, boolean prepared) {
        notifySegueUpdate(time, length, prepared);
    }

    /** Volume and mode both come through here; the last one given is the recorder's value. */
    public synchronized void setParam(int value) {
        params.put(KEY_VALUE, value);
        setPlayVolume(value);
    }

    /** The value under key; 0 when none was set. */
    public synchronized int getParam(int key) {
        Integer value = params.get(key);
        return value == null ? 0 : value;
    }

    /** The service hands its recorder listener in here: it is told when recording starts. */
    public void setErrorListener(KtvErrorListener listener) {
        setStartRecordListener(listener);
    }

    /** Recording off keeps the accompaniment going with the microphone muted. */
    public void setRecordEnabled(boolean enabled) {
        setMuted(!enabled);
    }
}
