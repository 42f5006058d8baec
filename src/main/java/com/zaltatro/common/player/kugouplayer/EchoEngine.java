package com.zaltatro.common.player.kugouplayer;

import android.content.Context;

/**
 * The microphone echo (in-ear monitoring) engine. It runs in the native audio library, which this
 * build does not ship: this stand-in keeps the engine's state and answers init with
 * ERROR_NO_ENGINE, so the player turns echo off as it does when the engine fails.
 */
public class EchoEngine {
    public static final int OK = 0;
    public static final int ERROR_NO_ENGINE = -21;

    /** Messages from the engine: what, two extras and optional data. */
    public interface OnEchoEngineListener {
        void onMessage(int what, int ext1, int ext2, byte[] data);
    }

    private OnEchoEngineListener listener;
    private float volume;
    private boolean started;

    public static EchoEngine getInstance() {
        return new EchoEngine();
    }

    public void setOnEchoEngineListener(OnEchoEngineListener listener) {
        this.listener = listener;
    }

    public int init(Context context) {
        return ERROR_NO_ENGINE;
    }

    public int start() {
        return started ? OK : ERROR_NO_ENGINE;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        stop();
        listener = null;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
