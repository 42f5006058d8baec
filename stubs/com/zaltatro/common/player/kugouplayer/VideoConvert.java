/* Stand-in for the video converter of the native player library (libkgplayer), which can't be
 * had: it cuts a part out of a video (startCut) or transcodes it for upload (startConvert). With no
 * native library here no run can be done, so each run fails at once: a cut posts a failed
 * VideoCurResultEvent on the EventBus, a conversion tells its listener VC_MSG_ERROR. Members are
 * the ones the app calls. */
package com.zaltatro.common.player.kugouplayer;

import de.greenrobot.event.EventBus;

public class VideoConvert {
    /** The listener's messages: the conversion finished, failed, or (any other) its progress in arg2. */
    public static final int VC_MSG_COMPLETE = 1;
    public static final int VC_MSG_ERROR = 2;
    public static final int VC_MSG_PROGRESS = 3;

    /** Hears a conversion: its messages (see VC_MSG_*), with the error text in parcel on failure. */
    public interface OnVideoConvertListener {
        void onMessage(int msg, int arg1, int arg2, byte[] parcel);
    }

    /** What to convert: the source video, the file to write, and the part kept (ms; 0 and 0 keep all). */
    public static class Param {
        public final String srcPath;
        public final String destPath;
        public final long startMs;
        public final long endMs;

        public Param(String srcPath, String destPath, long startMs, long endMs) {
            this.srcPath = srcPath;
            this.destPath = destPath;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    private OnVideoConvertListener listener;

    public static VideoConvert create() {
        return new VideoConvert();
    }

    public void setOnVideoConvertListener(OnVideoConvertListener listener) {
        this.listener = listener;
    }

    /** Cuts the part out of the video; the result comes as a VideoCurResultEvent. */
    public void startCut(Param param) {
        EventBus.getDefault().post(new VideoCurResultEvent(VideoCurResultEvent.STATUS_FAILED));
    }

    /** Transcodes the video for upload; the result comes to the listener. */
    public void startConvert(Param param) {
        OnVideoConvertListener target = listener;
        if (target != null) {
            target.onMessage(VC_MSG_ERROR, 0, 0, "no video converter".getBytes());
        }
    }

    public void stopConvert() {
    }

    public void release() {
        listener = null;
    }
}
