package com.zaltatro.framework.service;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The audio data that the player hands out (info type 20) and the two effects that follow it:
 * one-key DJ mode and the rhythm flash (on the screen or on a bluetooth light). Their switches are
 * kept in the preferences; the level of the last data block is what the flash follows.
 */
public class AudioDataHandler {
    private static final String KEY_DJ_MODE = "audio_data_dj_mode";
    private static final String KEY_RHYTHM_FLASH = "audio_data_rhythm_flash";
    private static final String KEY_BLUETOOTH_FLASH = "audio_data_bluetooth_flash";

    private static final AudioDataHandler INSTANCE = new AudioDataHandler();

    private PlayerManager player;
    private volatile boolean djModeOn;
    private volatile boolean rhythmFlashOn;
    private volatile boolean bluetoothFlash;
    private volatile int level;

    private AudioDataHandler() {
        refreshState();
    }

    public static AudioDataHandler getInstance() {
        return INSTANCE;
    }

    public void attach(PlayerManager player) {
        this.player = player;
    }

    /** Reads the switches again. */
    public void refreshState() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        djModeOn = prefs.getBoolean(KEY_DJ_MODE, false);
        rhythmFlashOn = prefs.getBoolean(KEY_RHYTHM_FLASH, false);
        bluetoothFlash = prefs.getBoolean(KEY_BLUETOOTH_FLASH, false);
    }

    public boolean isDjModeOn() {
        return djModeOn;
    }

    public boolean isRhythmFlashOn() {
        return rhythmFlashOn;
    }

    public boolean isBluetoothFlash() {
        return bluetoothFlash;
    }

    public void closeDjMode() {
        djModeOn = false;
        PreferenceManager2.getInstance().putBoolean(KEY_DJ_MODE, false);
    }

    public void closeRhythmFlash() {
        rhythmFlashOn = false;
        PreferenceManager2.getInstance().putBoolean(KEY_RHYTHM_FLASH, false);
    }

    /** 16-bit little-endian PCM: keeps the peak level (0..32767) of the block for the flash. */
    public void handleData(byte[] data) {
        if (data == null || !rhythmFlashOn) {
            return;
        }
        int peak = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            peak = Math.max(peak, Math.abs(sample));
        }
        level = Math.min(peak, Short.MAX_VALUE);
    }
}
