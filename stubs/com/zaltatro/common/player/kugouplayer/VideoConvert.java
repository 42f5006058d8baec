/* Stand-in for the video converter of the native player library (libkgplayer), which can't be
 * had: it cuts a part out of a video (startCut) or transcodes it for upload (startConvert). A cut
 * needs no decoding: it hands on to Android's own MediaExtractor and MediaMuxer, which copy the
 * part's samples into an MPEG-4 file, and posts a VideoCurResultEvent on the EventBus. A
 * transcode needs the native encoder, so a conversion tells its listener VC_MSG_ERROR at once.
 * Members are the ones the app calls. */
package com.zaltatro.common.player.kugouplayer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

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

    /** Cuts the part out of the video, blocking; the result comes as a VideoCurResultEvent. */
    public void startCut(Param param) {
        boolean done = param != null && cut(param);
        EventBus.getDefault().post(new VideoCurResultEvent(
                done ? VideoCurResultEvent.STATUS_DONE : VideoCurResultEvent.STATUS_FAILED));
    }

    /**
     * Copies the samples of the video's video and audio tracks from the sync frame at or before
     * startMs up to endMs (0: the end) into destPath, their times counted from the part's start.
     */
    private static boolean cut(Param param) {
        if (param.srcPath == null || param.destPath == null) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(param.srcPath);
            muxer = new MediaMuxer(param.destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            int capacity = 1 << 20;
            boolean any = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    outTracks[i] = muxer.addTrack(format);
                    any = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        capacity = Math.max(capacity, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (!any) {
                return false;
            }
            long startUs = Math.max(0L, param.startMs) * 1000L;
            long endUs = param.endMs > 0 ? param.endMs * 1000L : Long.MAX_VALUE;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1L;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (timeUs >= endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                int track = extractor.getSampleTrackIndex();
                if (track >= 0 && outTracks[track] >= 0) {
                    info.set(0, size, Math.max(0L, timeUs - firstUs),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(outTracks[track], buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            return firstUs >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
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
