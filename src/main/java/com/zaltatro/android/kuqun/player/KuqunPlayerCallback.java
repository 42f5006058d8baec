package com.zaltatro.android.kuqun.player;

import android.os.RemoteException;

/**
 * Receives the playback service's events for a voice clip or kuqun stream that a screen started:
 * when it starts (after loading) and when it ends with a result. Screens register it through
 * PlaybackServiceUtil.registVoicePlayCallback / registKuqunPlayCallback or hand it to startPlayVoice.
 */
public abstract class KuqunPlayerCallback {

    /** What the callback listens to, as the screen that creates it names it. */
    private final int type;

    public KuqunPlayerCallback(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The clip at url has loaded and starts; playing tells whether it plays now. */
    public abstract void onVoicePlayStart(String url, boolean playing) throws RemoteException;

    /** The clip at url has ended with resultCode (4: the stream failed); value is its duration or mid. */
    public abstract void onVoicePlayEnd(String url, int resultCode, boolean playing, int value) throws RemoteException;
}
