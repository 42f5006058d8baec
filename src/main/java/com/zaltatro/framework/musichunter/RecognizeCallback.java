package com.zaltatro.framework.musichunter;

import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;

/**
 * What a song recognizer (MusicHunterRecognizer) reports to the screen or service that runs it,
 * on the main thread.
 */
public interface RecognizeCallback {
    /** The recognizer could not run or the recording failed: code tells why. */
    void onRecognizeError(int code);

    /** Recording started. */
    void onRecognizeStart();

    /** Recording ended: the PCM file, the kind of recording, and whether it was cancelled. */
    void onRecognizeFinish(String path, int recordType, boolean cancelled);

    /** How many requests the round sent when it stopped. */
    void onRecognizeCancel(int requestCount);

    /**
     * The service answered: whether recognizing is on, its answer and the ids it matched, the
     * PCM file, the milliseconds the requests took, and the kind of recording.
     */
    void onRecognizeSuccess(boolean recognizeEnabled, RecognizeResult result, long[] matchIds, String path,
                            int elapsedTime, int recordType);

    /** The first slice went to the service: recognizing began. */
    void onRecognizePrepare();

    /** The recording could not be written, so nothing can be recognized. */
    void onRecognizeTimeout();

    /** The service found no song. */
    void onRecognizeFail(RecognizeResult result);

    /** The audio input failed: reason tells why. */
    void onRecognizeAbort(int reason);

    /** The first request was sent. */
    void onIdle();

    /** The loudness of a slice in dB; fromFile when it was measured on the recorded file. */
    void onProgressUpdate(double decibel, boolean fromFile);

    /** Whether the first and the second slice were written to the recording's file. */
    void onStatusUpdate(boolean firstWritten, boolean secondWritten);

    /** The recorder's input volume. */
    void onVolumeChanged(double volume);
}
