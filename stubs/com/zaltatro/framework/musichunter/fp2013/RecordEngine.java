// Stand-in for the audio fingerprint SDK's recorder, which is not available to this build: it
// never records; a start reports to its listener that the recorder could not start.
package com.zaltatro.framework.musichunter.fp2013;

public class RecordEngine {
    /** The recorder's sample rate in Hz (16-bit mono, so a second is 2 * sampleRate bytes). */
    public static final int sampleRate = 8000;
    /** The flag a start failure reports: the recorder is missing. */
    public static final int FLAG_NO_RECORDER = 3;

    private final int recordType;
    private RecognizeListener listener;
    private int maxDuration;

    public RecordEngine(int recordType) {
        this.recordType = recordType;
    }

    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }

    /** The longest recording in seconds. */
    public void setMaxDuration(int seconds) {
        this.maxDuration = seconds;
    }

    public boolean isRecording() {
        return false;
    }

    /** Starts recording from the audio source; without the SDK the listener hears an init error. */
    public void start(int audioSource, boolean saveFile, boolean autoMode) {
        if (listener != null) {
            listener.onRecordInitError(-1, FLAG_NO_RECORDER);
        }
    }

    public void stop() {
    }
}
