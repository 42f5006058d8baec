package com.zaltatro.android.voicehelper.recognizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone as mono 16-bit PCM at 16 kHz for the speech service, on a thread of its
 * own: each buffer read goes to the listener with its volume (decibels of its mean power).
 */
public class VoiceRecognizer {

    /** Told of the recorded audio, its volume, and why recording failed. */
    public interface RecognizeListener {
        /** The recorder could not be made (no microphone, or no permission). */
        void onError(String error);

        /** Recording could not start; errorCode is the recorder's state. */
        void onError(int errorCode, String errorInfo);

        /** Reading from the microphone failed while recording. */
        void onError2(String error);

        void onAudioData(byte[] data, int len);

        void onVolumeChanged(int volume);
    }

    private static final int SAMPLE_RATE = 16000;

    private RecognizeListener listener;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean recording;
    private int bufferSize;

    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }

    /** Makes the recorder; the listener hears onError when that fails. */
    public void start() {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE / 5;
        }
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        } catch (RuntimeException e) {
            record = null;
            notifyError(e.toString());
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            notifyError("AudioRecord not initialized");
        }
    }

    private void notifyError(String error) {
        RecognizeListener l = listener;
        if (l != null) {
            l.onError(error);
        }
    }

    /** Starts reading the microphone; does nothing when start failed. */
    public void startRecording() {
        final AudioRecord r = record;
        if (r == null || recording) {
            return;
        }
        try {
            r.startRecording();
        } catch (IllegalStateException e) {
            RecognizeListener l = listener;
            if (l != null) {
                l.onError(r.getRecordingState(), e.toString());
            }
            return;
        }
        if (r.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            RecognizeListener l = listener;
            if (l != null) {
                l.onError(r.getRecordingState(), "recording did not start");
            }
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(r);
            }
        }, "voice-recorder");
        thread.start();
    }

    private void readLoop(AudioRecord r) {
        byte[] buffer = new byte[bufferSize];
        while (recording) {
            int len = r.read(buffer, 0, buffer.length);
            RecognizeListener l = listener;
            if (len < 0) {
                recording = false;
                if (l != null) {
                    l.onError2("read error " + len);
                }
                return;
            }
            if (len > 0 && l != null) {
                byte[] data = new byte[len];
                System.arraycopy(buffer, 0, data, 0, len);
                l.onAudioData(data, len);
                l.onVolumeChanged(volumeOf(data, len));
            }
        }
    }

    /** Decibels of the mean power of the little-endian 16-bit samples; 0 for silence. */
    static int volumeOf(byte[] data, int len) {
        int samples = len / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            short s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (double) s * s;
        }
        double mean = sum / samples;
        return mean < 1 ? 0 : (int) (10 * Math.log10(mean));
    }

    /** Stops recording and frees the microphone. */
    public void release() {
        recording = false;
        AudioRecord r = record;
        record = null;
        listener = null;
        if (r != null) {
            try {
                r.stop();
            } catch (IllegalStateException ignored) {
            }
            r.release();
        }
    }
}
