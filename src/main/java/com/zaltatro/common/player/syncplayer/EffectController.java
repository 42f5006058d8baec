package com.zaltatro.common.player.syncplayer;

/**
 * The party's shared sound settings on one device: which effects are on (one bit each, effect
 * numbers 1 to 3 as the party's play commands carry them), the sound mode, and the surround
 * channel (0 to 3, 4 for all channels) this device plays.
 */
public class EffectController {
    public static final int CHANNEL_ALL = 4;

    private int effectBits;
    private int mode;
    private int surroundChannel = CHANNEL_ALL;
    private boolean surroundEnabled;

    public synchronized boolean isEffectEnabled(int effect) {
        return (effectBits & (1 << effect)) != 0;
    }

    public synchronized void setEffect(int effect, boolean enabled) {
        if (enabled) {
            effectBits |= 1 << effect;
        } else {
            effectBits &= ~(1 << effect);
        }
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void setSurroundChannel(int channel, boolean enabled) {
        surroundChannel = channel;
        surroundEnabled = enabled;
    }

    public void configureSurround(int channel, boolean enabled) {
        setSurroundChannel(channel, enabled);
    }

    public synchronized int getSurroundChannel() {
        return surroundEnabled ? surroundChannel : CHANNEL_ALL;
    }
}
