/*
 * Builds an MP4 from two sources: an H.264 encoder fed through an input Surface, and an audio
 * track copied sample by sample from a transcoded file. The required call order is prepareEncoder
 * (or start) to configure the codec and create the muxer, then getInputSurface, then
 * transcodeAudio, and after that transcode finishes, initAudioExtractor, which adds the audio
 * track and starts the codec. The video track is added and the muxer started when the codec first
 * reports its output format. Encoded video is written either from the async callback set in
 * startAsync or by polling drainEncoder, and each video sample is followed by muxAudio2 writing
 * audio up to that timestamp. When both the video end of stream and the last audio sample are
 * written, tryRelease stops and releases everything and reports onFinished.
 */
package com.zaltatro.android.app.lyrics_video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.lyrics_video.util.BufferUtils;
import com.zaltatro.android.app.lyrics_video.player.LyricsSource;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.useraccount.utils.AudioSegment;
import com.zaltatro.common.useraccount.utils.StateCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoEncoder {
    private LyricsSource player;
    private MediaCodec videoCodec;
    private MediaMuxer muxer;
    private String outputPath;

    /**
     * Each flag is set once its stream's last sample has been written; tryRelease tears down only
     * when both are true.
     */
    private boolean videoDone;
    private boolean audioDone;

    /**
     * Stays -1 until MediaMuxer.addTrack assigns an index.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;

    private EncoderListener listener;
    private StateCallback progressListener;
    private String audioPath;

    private long startTime;
    private boolean highQuality;

    /**
     * These are static, so the lock, the condition and the audioIdle flag are shared by every
     * VideoEncoder and serialize audio transcodes across all instances, with each wait capped at
     * five seconds.
     */
    private static final Lock lock = new ReentrantLock();
    private static final Condition condition = lock.newCondition();

    public static boolean audioIdle = true;

    /**
     * The last video presentation time written, in microseconds; it starts at 0 and keeps written
     * video timestamps from going backward.
     */
    private long lastPtsUs;

    public boolean start() {
        // Uses the shared default resolution; outputPath and highQuality must already be set,
        // because prepareEncoder reads both.
        return prepareEncoder(LyricsVideoPaths.defaultQuality);
    }

    /**
     * On any failure it reports to the listener and returns false; once the codec exists, a later
     * failure releases it and nulls the field so no half-built encoder is kept. The muxer is not
     * started here.
     */
    public boolean prepareEncoder(VideoResolution resolution) {
        try {
            videoCodec = MediaCodec.createEncoderByType("video/avc");
            MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", resolution.width, resolution.height);
            // 30 fps with a key frame every second; COLOR_FormatSurface means frames come from the
            // Surface returned by getInputSurface, not from input buffers.
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            if (Build.VERSION.SDK_INT >= 21) {
                videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            }
            // The bitrate is 3000 * 1024 = 3,072,000 bit/s in high quality and 1500 * 1024 =
            // 1,536,000 bit/s otherwise; VBR mode is requested only on API 21 and above, where
            // that key exists.
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, highQuality ? 3000 * 1024 : 1500 * 1024);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            ExceptionReporter.getInstance().report(11422435, 0, e.getMessage());
            if (listener != null) listener.onError3(0, e);
            return false;
        }

        // Any existing file at outputPath is deleted and recreated empty before MediaMuxer opens
        // it.
        File path = new File(outputPath);
        if (path.exists()) {
            path.delete();
        }
        try {
            path.createNewFile();
        } catch (IOException e) {
            ExceptionReporter.getInstance().report(11422435, 1, e.getMessage());
            if (listener != null) listener.onError3(6, e);
            videoCodec.release();
            videoCodec = null;
            return false;
        }

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            ExceptionReporter.getInstance().report(11422435, 2, e.getMessage());
            if (listener != null) listener.onError3(2, e);
            videoCodec.release();
            videoCodec = null;
            return false;
        }
        return true;
    }

    public boolean startAsync() {
        // When this device flag is set, no callback is installed and true is returned, so output
        // has to be pulled with drainEncoder.
        if (LyricsVideoPaths.isHuaweiOldAndroid) {
            return true;
        }
        try {
            videoCodec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {

                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    if (index >= 0) {
                        ByteBuffer buffer = BufferUtils.getOutputBuffer(videoCodec, index);
                        // keep timestamps strictly increasing for the muxer
                        if (info.presentationTimeUs < 0 || info.presentationTimeUs <= lastPtsUs) {
                            // For example, after 66666 a buffer stamped 66000 or -1 is written at
                            // 66666.
                            info.presentationTimeUs = lastPtsUs;
                        } else {
                            lastPtsUs = info.presentationTimeUs;
                        }
                        try {
                            // Each video sample is followed by muxAudio2 with its timestamp, which
                            // writes audio only up to that time, so the two tracks stay
                            // interleaved.
                            muxer.writeSampleData(videoTrack, buffer, info);
                            muxAudio2(info.presentationTimeUs, false);
                        } catch (IllegalArgumentException e) {
                            ExceptionReporter.getInstance().report(11422435, 3, e.getMessage());
                            if (listener != null) listener.onError3(7, e);
                            return;
                        }
                        videoCodec.releaseOutputBuffer(index, false);
                        // At the codec's end of stream, the remaining audio is flushed with
                        // end=true before tryRelease checks both flags.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d("async_codec", "onOutputBufferAvailable: flags: BUFFER_FLAG_END_OF_STREAM index:" + index);
                            Log.d("MediaEncoder", "onOutputBufferAvailable: cost time:" + (System.currentTimeMillis() - startTime));
                            videoDone = true;
                            muxAudio2(info.presentationTimeUs, true);
                            tryRelease();
                        }
                    }
                }

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    Log.d("async_codec", "onError() called with: codec = [" + codec + "], e = [" + e + "]");
                    ExceptionReporter.getInstance().report(11422435, 9, e.getMessage());
                    if (listener != null) listener.onError3(8, e);
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    Log.d("async_codec", "onOutputFormatChanged() called with: codec = [" + codec + "], format = [" + format + "]");
                    // startTime marks the first output format and is the base for the cost time
                    // logged at end of stream.
                    startTime = System.currentTimeMillis();
                    try {
                        // The muxer can start only after every track is added, so
                        // initAudioExtractor must add the audio track before this first format
                        // change; a second call here after the start throws and reports error 3.
                        videoTrack = muxer.addTrack(format);
                    } catch (IllegalStateException e) {
                        ExceptionReporter.getInstance().report(11422435, 10, e.getMessage());
                        if (listener != null) listener.onError3(3, e);
                        return;
                    }
                    if (videoTrack == -1) {
                        ExceptionReporter.getInstance().report(11422435, 10, "mVideoTrack == -1");
                        if (listener != null) listener.onError3(3, null);
                        return;
                    }
                    muxer.start();
                }
            });
        } catch (IllegalStateException e) {
            ExceptionReporter.getInstance().report(11422435, 11, e.getMessage());
            return false;
        }
        return true;
    }

    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            // In polling mode, signalling end of input first lets the loop below wait out every
            // remaining output until the end-of-stream buffer arrives.
            videoCodec.signalEndOfInputStream();
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Each dequeue waits at most 50 microseconds.
            int index = videoCodec.dequeueOutputBuffer(info, 50);
            if (index >= 0) {
                ByteBuffer buffer = BufferUtils.getOutputBuffer(videoCodec, index);
                // The same timestamp clamp as the async path, but here audio is muxed only when
                // the timestamp has moved forward; for example, a repeated 66666 writes no new
                // audio.
                if (info.presentationTimeUs < 0 || info.presentationTimeUs <= lastPtsUs) {
                    info.presentationTimeUs = lastPtsUs;
                    muxer.writeSampleData(videoTrack, buffer, info);
                    videoCodec.releaseOutputBuffer(index, false);
                } else {
                    lastPtsUs = info.presentationTimeUs;
                    muxer.writeSampleData(videoTrack, buffer, info);
                    videoCodec.releaseOutputBuffer(index, false);
                    muxAudio2(info.presentationTimeUs, false);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    videoDone = true;
                    muxAudio2(info.presentationTimeUs, true);
                    tryRelease();
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = videoCodec.getOutputFormat();
                try {
                    videoTrack = muxer.addTrack(newFormat);
                } catch (IllegalStateException e) {
                    return;
                }
                if (videoTrack != -1) {
                    muxer.start();
                    if (listener != null) listener.onMuxerStarted();
                    Log.d("MediaEncoder", "encodeNext: INFO_OUTPUT_FORMAT_CHANGED mMediaMuxer start");
                } else {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // at end of stream keep waiting for the remaining output
                if (endOfStream) {
                    continue;
                }
                Log.d("MediaEncoder", "videoEncodeStep: INFO_TRY_AGAIN_LATER");
                // Outside end of stream, an empty poll ends this call; other negative codes just
                // loop again.
                break;
            }
        }
    }

    public Surface getInputSurface() {
        if (videoCodec != null) {
            // createInputSurface is allowed only after configure and before start, so this call
            // must come after prepareEncoder and before initAudioExtractor starts the codec.
            return videoCodec.createInputSurface();
        }
        return null;
    }

    public void signalEndOfStream() {
        if (videoCodec != null) {
            try {
                // Failures, including a codec in the wrong state, are only logged.
                videoCodec.signalEndOfInputStream();
            }catch (Throwable t){
                DebugLog.e(t);
            }

        }
    }

    /**
     * Synchronized because it is reached both from the codec callback and from drainEncoder. The
     * codec and muxer are stopped before either is released, and muxer.stop finalizes the MP4; if
     * any step throws, error 5 is reported and onFinished is still called.
     */
    public synchronized void tryRelease() {
        Log.d("MediaEncoder", "tryReleaseMuxer() called mVideoMuxDone:" + videoDone + " || mAudioMuxDone:" + audioDone);
        if (audioDone && videoDone) {
            try {
                if (videoCodec != null) videoCodec.stop();
                if (muxer != null) muxer.stop();
                if (videoCodec != null) videoCodec.release();
                if (muxer != null) muxer.release();
            } catch (Exception e) {
                ExceptionReporter.getInstance().report(11422435, 4, e.getMessage());
                if (listener != null) listener.onError3(5, e);
            }
            if (listener != null) listener.onFinished();
        }
    }

    private MediaExtractor extractor;
    private MediaFormat audioFormat;
    private int audioTrackIndex;

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setProgressListener(StateCallback progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The transcode writes its audio here, and initAudioExtractor later reads it; both paths
     * default to shared paths in LyricsVideoPaths.
     */
    private String transcodePath = LyricsVideoPaths.tempAudioPath;

    private String tempPath = LyricsVideoPaths.tempVideoPath;

    public void setTranscodePath(String transcodePath) {
        this.transcodePath = transcodePath;
    }

    /**
     * Starts the transcode asynchronously and returns true once it is launched; the outcome
     * arrives through the callback. The opening block waits at most five seconds for another
     * transcode to call onAudioReady, and its finally block claims the slot even after a timeout
     * or an interrupt.
     */
    public boolean transcodeAudio(long ss, long t, AudioSegment segment) {
        // wait for a previous transcode to finish
        try {
            lock.lock();
            if (!audioIdle) {
                condition.await(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            audioIdle = false;
            lock.unlock();
        }
        // Every early return calls onAudioReady first, so the shared slot is freed for the next
        // caller.
        final File mp3 = new File(audioPath);
        if (!mp3.exists()) {
            onAudioReady();
            ExceptionReporter.getInstance().report(11422435, 5, "mp3 not found");
            if (listener != null) listener.onError3(10, null);
            return false;
        }
        File audioFile = new File(transcodePath);
        if (audioFile.exists()) {
            audioFile.delete();
        }

        try {
            audioFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            onAudioReady();
            return false;
        }

        // Every terminal outcome (success, failure or cancel) calls onAudioReady to free the slot;
        // progress values are passed to progressListener unchanged.
        IProcessCallback callback = new IProcessCallback() {
            @Override
            public void onProgress(int i) {
                if (progressListener != null) {
                    progressListener.onCallback(i);
                }
            }

            @Override
            public void onSuccess() {
                onAudioReady();
            }

            @Override
            public void onFail() {
                onAudioReady();
                ExceptionReporter.getInstance().report(11422435, 6, "audio transcode failed");
                if (listener != null) listener.onError3(9, null);
            }

            @Override
            public void onCancel() {
                onAudioReady();
            }
        };
        audioIdle = false;
        // ss and t are narrowed to int for AudioTranscodeApi, which writes its result to
        // transcodePath.
        AudioTranscodeApi api = new AudioTranscodeApi(audioPath, (int) ss, (int) t, transcodePath);
        api.setCallback(callback);
        api.execute(false);
        return true;
    }

    public boolean initAudioExtractor() {
        // Opens the transcoded file and picks the first track whose MIME type starts with audio.
        // If none matches, audioFormat stays as it was (null on first use), and audioTrackIndex
        // keeps its old value, 0 at first.
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(transcodePath);
            // 获取音轨个数
            final int N = extractor.getTrackCount();

            // 遍历所有的音轨，如果这条音轨是声音就选中，只选中一条音轨
            for (int i = 0; i < N; i++) {
                // 音轨格式参数
                MediaFormat format = extractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    audioFormat = format;
                    audioTrackIndex = i;
                    break;
                }
            }
            // 选择音轨
            extractor.selectTrack(audioTrackIndex);
        } catch (IOException e) {
            extractor.release();
            ExceptionReporter.getInstance().report(11422435, 7, e.getMessage());
            if (listener != null) listener.onError3(4, e);
            return false;
        }
        try {
            // The audio track is added before the codec starts, so it exists before the video
            // format change starts the muxer; starting the codec here is what begins encoding the
            // frames drawn on the input Surface.
            audioTrack = muxer.addTrack(audioFormat);
            if (videoCodec != null) {
                videoCodec.start();
            }
        } catch (IllegalStateException e) {
            ExceptionReporter.getInstance().report(11422435, 8, e.getMessage());
            if (listener != null) listener.onError3(4, e);
            return false;
        }
        if (audioTrack == -1) {
            ExceptionReporter.getInstance().report(11422435, 8, "audio track == -1");
            if (listener != null) listener.onError3(4, null);
            return false;
        }
        return true;
    }

    private void onAudioReady() {
        try {
            lock.lock();
            // signal wakes only one thread waiting in transcodeAudio.
            audioIdle = true;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies samples from the extractor into the audio track up to cutoff, in microseconds.
     * Without end, the first sample later than cutoff is left unread for the next call: with
     * cutoff 100000 and samples at 92880 and 116099, only the first is written and false is
     * returned. Returns true when audio is finished now or was already finished, and false
     * otherwise, including when the muxer throws IllegalStateException.
     */
    public boolean muxAudio2(long cutoff, boolean end) {
        Log.d("MediaEncoder", "muxAudio() called with: cutTimeUs = [" + cutoff + "], end = [" + end + "]");
        if (audioDone) {
            return true;
        }

        // Each call allocates a new 64 KiB buffer, and every sample is read into it.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 64);
        buffer.clear();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int sampleSize = 0;
        while (true) {
            try {
                sampleSize = extractor.readSampleData(buffer, 0);
                long ts = extractor.getSampleTime();
                // audio is written only up to the current video timestamp unless finishing
                if (!end) {
                    if (ts > cutoff) {
                        return false;
                    }
                }
                // Audio ends when no sample is left (size -1, time -1) or when a sample's time is
                // at or past the player duration, which is multiplied by 1000 to compare with
                // microsecond timestamps. When samples run out, ts is -1, which never exceeds
                // cutoff, so audio ends here even without end.
                if (sampleSize == -1 || ts >= player.getDuration() * 1000) {
                    // The closing write reuses info from the previous sample, or the zero-filled
                    // BufferInfo when none was written in this call; only negative fields are
                    // corrected, and the end-of-stream flag is set.
                    if (info.size < 0) {
                        info.size = 0;
                    }
                    if (info.offset < 0) {
                        info.offset = 0;
                    }
                    if (info.presentationTimeUs < 0) {
                        info.presentationTimeUs = player.getDuration() * 1000;
                    }
                    info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    muxer.writeSampleData(audioTrack, buffer, info);
                    audioDone = true;
                    extractor.release();
                    break;
                } else {
                    if (listener != null) {
                        // ts * 0.1 / duration turns microseconds over a millisecond duration into
                        // a percentage: 30,000,000 us of a 60,000 duration gives 50.
                        listener.onProgress2(1, (int) (ts * 0.1f / player.getDuration()));
                    }
                }
                info.size = sampleSize;
                info.flags = extractor.getSampleFlags();
                info.presentationTimeUs = ts;
                info.offset = 0;
                muxer.writeSampleData(audioTrack, buffer, info);
                // advance moves to the next sample only after this one is written, so a sample
                // left behind by the cutoff check is read again on the next call.
                extractor.advance();
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return true;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    /**
     * The code passed to onError3 names the failing step: 0 codec creation, 6 output file, 2 muxer
     * creation, 3 video track, 4 audio extractor or track, 7 video write, 8 codec error, 5
     * release, 10 missing source audio, 9 transcode failure. onProgress2 is called with stage 1
     * for audio mux progress.
     */
    public interface EncoderListener {
        void onFinished();

        void onMuxerStarted();

        void onProgress2(int stage, int progress);

        void onError3(int what, Exception e);
    }

    /**
     * Must be set before audio is muxed, since muxAudio2 reads the player's duration for every
     * sample.
     */
    public void setPlayer(LyricsSource player) {
        this.player = player;
    }
}
