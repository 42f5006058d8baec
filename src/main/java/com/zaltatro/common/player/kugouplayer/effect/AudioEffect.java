package com.zaltatro.common.player.kugouplayer.effect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * An effect of a player's effect chain (type 23 is the real-time remixer). Its parameters are
 * set by code and read back by code, as the native effect engine would take them; the
 * MediaPlayer engine of this build keeps them and applies none. The int results are 0 on success.
 */
public class AudioEffect {
    private final int type;
    private boolean enabled;
    private final Map<Integer, byte[]> parameters = new HashMap<>();

    public AudioEffect(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int setEnabled(boolean enabled) {
        this.enabled = enabled;
        return 0;
    }

    public synchronized int setParameter(int key, byte[] value) {
        parameters.put(key, value == null ? null : value.clone());
        return 0;
    }

    public int setParameter(int key, int value) {
        return setParameter(key, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value).array());
    }

    /** The bytes last set under key, or null. */
    public synchronized byte[] getParameter(int key, int arg) {
        byte[] value = parameters.get(key);
        return value == null ? null : value.clone();
    }
}
