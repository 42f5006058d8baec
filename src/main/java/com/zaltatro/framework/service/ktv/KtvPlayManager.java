package com.zaltatro.framework.service.ktv;

import android.os.RemoteException;

import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.framework.service.KtvErrorListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton; the KTV player that the playback service drives for every type but the recorder's:
 * its settings by key (1 the KTV volume, 0 the mode), and the listener told when singing starts.
 */
public class KtvPlayManager extends KtvBasePlayerManager {
    public static final int KEY_MODE = 0;
    public static final int KEY_VOLUME = 1;

    private static volatile KtvPlayManager instance;
    private final Map<Integer, Integer> params = new HashMap<>();
    private volatile KtvErrorListener startListener;

    private KtvPlayManager() {
        addPlayStateListener(new PlayerEventAdapter() {
            @Override
            public void onPlay() throws RemoteException {
                KtvErrorListener listener = startListener;
                if (listener != null) {
                    listener.onStartRecord();
                }
            }
        });
    }

    public static KtvPlayManager getInstance() {
        if (instance == null) {
            synchronized (KtvPlayManager.class) {
                if (instance == null) {
                    instance = new KtvPlayManager();
                    KtvLogger.debug("KtvPlayManager", "getInstance =" + instance.hashCode());
                }
            }
        }
        return instance;
    }

    public synchronized void setParam(int value, int key) {
        params.put(key, value);
        if (key == KEY_VOLUME) {
            setKtvVolume(value);
        }
    }

    /** The value under key; 0 when none was set. */
    public synchronized int getParam(int key) {
        Integer value = params.get(key);
        return value == null ? 0 : value;
    }

    /** Told when the player starts playing, which is when the singer starts. */
    public void setErrorListener(KtvErrorListener listener) {
        startListener = listener;
    }
}
