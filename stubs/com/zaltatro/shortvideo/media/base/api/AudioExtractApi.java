/* Stand-in for the short-video SDK's FFmpeg audio extraction (com.zaltatro.shortvideo.media.base.api),
 * whose native FFmpeg library no package registry serves. Copying a video's audio stream out
 * needs no decoding: this hands on to Android's own MediaExtractor and MediaMuxer, which write the
 * stream into an MPEG-4 (.m4a) file. Members are the ones the app calls. */
package com.zaltatro.shortvideo.media.base.api;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.nio.ByteBuffer;

public class AudioExtractApi {
    private final String videoPath;
    private final String targetPath;
    private IProcessCallback callback;

    /** Copies the audio stream of videoPath into targetPath. */
    public AudioExtractApi(String videoPath, String targetPath) {
        this.videoPath = videoPath;
        this.targetPath = targetPath;
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    /** Runs the copy, on a background thread when async; the callback hears success or failure. */
    public void execute(boolean async) {
        if (!async) {
            run();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioExtractApi.this.run();
            }
        }, "audio-extract").start();
    }

    private void run() {
        boolean done = extract();
        IProcessCallback target = callback;
        if (target == null) {
            return;
        }
        if (done) {
            target.onProgress(100);
            target.onSuccess();
        } else {
            target.onFail();
        }
    }

    /** True once the first audio track's samples are all written; false without one or on an error. */
    private boolean extract() {
        if (videoPath == null || targetPath == null) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(videoPath);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat candidate = extractor.getTrackFormat(i);
                String mime = candidate.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = candidate;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            muxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.set(0, size, extractor.getSampleTime(),
                        (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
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
}
