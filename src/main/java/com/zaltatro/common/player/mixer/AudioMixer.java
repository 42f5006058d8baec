package com.zaltatro.common.player.mixer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.RemoteException;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Splits a sung recording into its accompaniment and its voice, each an .m4a file. convert opens
 * the recording and tells the listeners it is prepared; start then writes the recording's first
 * audio track as the accompaniment and its second as the voice (a recording of one track gives
 * that track to both). Error what 1 when the recording has no audio track, 2 when reading or
 * writing failed, 3 when start comes with nothing prepared.
 */
public class AudioMixer {

    public static final int ERROR_NO_AUDIO = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_NOT_PREPARED = 3;

    private static final AudioMixer INSTANCE = new AudioMixer();

    private final List<IMixerListener> listeners = new CopyOnWriteArrayList<>();
    private String sourcePath;
    private String accPath;
    private String voicePath;
    private volatile List<Integer> audioTracks;
    private boolean sync;
    private Handler callbackHandler;

    public static AudioMixer getInstance() {
        return INSTANCE;
    }

    public void addListener(IMixerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IMixerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens sourcePath for a split into accPath and voicePath. With sync the work runs on the
     * caller's thread, else on a thread of its own; the listeners are called through
     * callbackHandler, or on the working thread when it is null.
     */
    public synchronized void convert(String sourcePath, String accPath, String voicePath, boolean sync, Handler callbackHandler) {
        this.sourcePath = sourcePath;
        this.accPath = accPath;
        this.voicePath = voicePath;
        this.sync = sync;
        this.callbackHandler = callbackHandler;
        this.audioTracks = null;
        run(new Runnable() {
            @Override
            public void run() {
                List<Integer> tracks = findAudioTracks(AudioMixer.this.sourcePath);
                if (tracks == null) {
                    notifyError(ERROR_IO);
                } else if (tracks.isEmpty()) {
                    notifyError(ERROR_NO_AUDIO);
                } else {
                    audioTracks = tracks;
                    notifyListeners(0);
                }
            }
        });
    }

    /** Writes the prepared recording's accompaniment and voice. */
    public synchronized void start() {
        final List<Integer> tracks = audioTracks;
        final String source = sourcePath;
        final String acc = accPath;
        final String voice = voicePath;
        audioTracks = null;
        run(new Runnable() {
            @Override
            public void run() {
                if (tracks == null) {
                    notifyError(ERROR_NOT_PREPARED);
                    return;
                }
                int voiceTrack = tracks.size() > 1 ? tracks.get(1) : tracks.get(0);
                if (remux(source, tracks.get(0), acc) && remux(source, voiceTrack, voice)) {
                    notifyListeners(1);
                } else {
                    notifyError(ERROR_IO);
                }
            }
        });
    }

    private void run(Runnable work) {
        if (sync) {
            work.run();
        } else {
            new Thread(work, "AudioMixer").start();
        }
    }

    /** The indexes of the audio tracks, or null when the file can't be read. */
    private static List<Integer> findAudioTracks(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            List<Integer> tracks = new ArrayList<>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    tracks.add(i);
                }
            }
            return tracks;
        } catch (IOException | RuntimeException e) {
            DebugLog.printException(e);
            return null;
        } finally {
            extractor.release();
        }
    }

    private static boolean remux(String sourcePath, int track, String destPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            File parent = new File(destPath).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            extractor.setDataSource(sourcePath);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            DebugLog.printException(e);
            return false;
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

    private void notifyError(int what) {
        notifyListeners(-what);
    }

    /** 0 prepared, 1 complete, a negative number the error of that code. */
    private void notifyListeners(final int event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                for (IMixerListener listener : listeners) {
                    try {
                        if (event == 0) {
                            listener.onPrepared();
                        } else if (event == 1) {
                            listener.onComplection();
                        } else {
                            listener.onError(-event, 0);
                        }
                    } catch (RemoteException e) {
                        DebugLog.printException(e);
                    }
                }
            }
        };
        Handler handler = callbackHandler;
        if (handler != null) {
            handler.post(call);
        } else {
            call.run();
        }
    }
}
