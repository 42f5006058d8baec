package com.zaltatro.android.app.eq;

import com.zaltatro.framework.service.PlayerManager;

/**
 * The user's equalizer for the player: whether it is on, its band names and gains. Turning it on
 * or changing the gains applies them to the attached player; turning it off flattens the bands.
 */
public class EqualizerManager {
    private static final EqualizerManager INSTANCE = new EqualizerManager();

    private PlayerManager player;
    private boolean enabled;
    private String[] bands = new String[0];
    private long[] gains = new long[0];
    private float volume = 1f;

    public static EqualizerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(PlayerManager player) {
        this.player = player;
    }

    public synchronized void setEqEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public synchronized boolean isEqEnabled() {
        return enabled;
    }

    public synchronized String[] getEqBands() {
        return bands.clone();
    }

    /**
     * @param bandNames the names of the bands, in the order of gains
     * @param gains each band's gain
     */
    public synchronized void setEqData(boolean enabled, int presetId, int bandCount, String[] bandNames,
            long[] gains, boolean[] bandEnabled, String[] extra) {
        this.enabled = enabled;
        this.bands = bandNames != null ? bandNames.clone() : new String[0];
        long[] g = gains != null ? gains.clone() : new long[0];
        if (bandEnabled != null) {
            for (int i = 0; i < g.length && i < bandEnabled.length; i++) {
                if (!bandEnabled[i]) {
                    g[i] = 0;
                }
            }
        }
        this.gains = g;
        apply();
    }

    public synchronized void clearEqData() {
        enabled = false;
        bands = new String[0];
        gains = new long[0];
        apply();
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    private void apply() {
        if (player == null) {
            return;
        }
        int[] levels = EqBroadcaster.BASE_BANDS.clone();
        if (enabled) {
            for (int i = 0; i < levels.length && i < gains.length; i++) {
                levels[i] = (int) gains[i];
            }
        }
        player.setEqualizerBands(levels);
    }
}
