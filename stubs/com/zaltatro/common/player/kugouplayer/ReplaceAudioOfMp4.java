/* Stand-in for the native player library's (libkgplayer) tool that puts another audio track into an
 * MPEG-4 file, which can't be had: the replacement needs the native encoder, so a start tells its
 * listener RA_MSG_ERROR (1) at once. Members are the ones the app calls. */
package com.zaltatro.common.player.kugouplayer;

import java.lang.ref.WeakReference;

public class ReplaceAudioOfMp4 {

    public static final int RA_MSG_COMPLETE = 0;
    public static final int RA_MSG_ERROR = 1;
    public static final int RA_MSG_INFO = 2;

    public interface OnRAEventListener {
        void onMessage(WeakReference<ReplaceAudioOfMp4> mp4WeakReference, int msg, int arg1, int arg2, byte[] parcel);
    }

    public static class Param {
        public String srcMp4Path;
        public long startMs;
        public long durationMs;
        public String srcWavPath;
        public String destMp4Path;
        public int destMp4AudioSampleRate;
        public int destMp4AudioChannels;
    }

    private OnRAEventListener listener;

    public static ReplaceAudioOfMp4 create() {
        return new ReplaceAudioOfMp4();
    }

    public void setOnRAEventListener(OnRAEventListener listener) {
        this.listener = listener;
    }

    /** Would write param's video with the wav as its sound to destMp4Path; reports the error here. */
    public void start2Step(Param param) {
        if (listener != null) {
            listener.onMessage(new WeakReference<ReplaceAudioOfMp4>(this), RA_MSG_ERROR, 0, 0, null);
        }
    }
}
