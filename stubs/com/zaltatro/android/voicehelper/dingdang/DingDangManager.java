// Stand-in for the bridge to the cloud speech service (speech recognition, understanding and
// spoken answers), which can't be had here: audio is taken and counted, but nothing is understood,
// so a finished request answers "unrecognized"; there is no speech synthesis, so a spoken answer
// ends at once. Members are the ones the voice helper calls.
package com.zaltatro.android.voicehelper.dingdang;

import com.zaltatro.android.voicehelper.PlaybackListener;
import com.zaltatro.android.voicehelper.ResultListener;
import com.zaltatro.android.voicehelper.dingdang.model.DDVoiceMeta;

public class DingDangManager {

    private static volatile DingDangManager instance;

    private ResultListener listener;
    private DDVoiceMeta meta;
    private long audioBytes;

    public static DingDangManager getInstance() {
        if (instance == null) {
            synchronized (DingDangManager.class) {
                if (instance == null) {
                    instance = new DingDangManager();
                }
            }
        }
        return instance;
    }

    /** Opens a request for audio in the given format; a request still open is cancelled first. */
    public synchronized void start(DDVoiceMeta meta, boolean resumePlayback, ResultListener listener) {
        stop();
        this.meta = meta;
        this.listener = listener;
        audioBytes = 0;
    }

    public synchronized void sendAudio(byte[] data, int len) {
        if (listener != null && data != null) {
            audioBytes += Math.min(len, data.length);
        }
    }

    /** The speaker is done: the request ends, and with no service nothing was understood. */
    public void finish() {
        ResultListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l != null) {
            l.onUnrecognized();
        }
    }

    /** Cancels the open request, if any. */
    public void stop() {
        ResultListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l != null) {
            l.onCancelled();
        }
    }

    /** Speaks the text; without speech synthesis the answer ends at once. */
    public void playTts(String text, PlaybackListener listener) {
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }
}
