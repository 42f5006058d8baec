package com.zaltatro.common.player.base;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.RemoteException;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Converts a recording (an .mkv of the recorder) into an .m4a for upload, on a thread of its own:
 * the first audio track is copied into an MPEG-4 file. The listeners hear the start (when the
 * accompaniment and voice levels may still be set), the end or the failure: error what 1 when the
 * source has no audio track, 2 when reading or writing failed.
 */
public class AlawConverter {

    public static final int ERROR_NO_AUDIO = 1;
    public static final int ERROR_IO = 2;

    private static final List<AlawConvertListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile int accompanyVolume;
    private static volatile int voiceVolume;

    public static void addListener(AlawConvertListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(AlawConvertListener listener) {
        listeners.remove(listener);
    }

    /** The accompaniment's level of the conversion under way. */
    public static void setAccompanyVolume(int volume) {
        accompanyVolume = volume;
    }

    public static int getAccompanyVolume() {
        return accompanyVolume;
    }

    /** The voice's level of the conversion under way. */
    public static void setVoiceVolume(int volume) {
        voiceVolume = volume;
    }

    public static int getVoiceVolume() {
        return voiceVolume;
    }

    public static void convert(final String sourcePath, final String destPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyStart();
                int error = remux(sourcePath, destPath);
                if (error == 0) {
                    notifyComplete();
                } else {
                    notifyError(error, 0);
                }
            }
        }, "AlawConverter").start();
    }

    /** 0 when done, else the error code. */
    private static int remux(String sourcePath, String destPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                return ERROR_NO_AUDIO;
            }
            extractor.selectTrack(track);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return 0;
        } catch (IOException | RuntimeException e) {
            DebugLog.printException(e);
            return ERROR_IO;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    DebugLog.printException(e);
                }
            }
        }
    }

    private static void notifyStart() {
        for (AlawConvertListener listener : listeners) {
            try {
                listener.onStart();
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
    }

    private static void notifyComplete() {
        for (AlawConvertListener listener : listeners) {
            try {
                listener.onComplete();
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
    }

    private static void notifyError(int what, int extra) {
        for (AlawConvertListener listener : listeners) {
            try {
                listener.onError(what, extra);
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
    }
}
