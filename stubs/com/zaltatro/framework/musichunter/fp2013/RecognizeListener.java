// Stand-in for the listener of the audio fingerprint SDK's recorder (not available to this build):
// what the recorder reports to the recognizer.
package com.zaltatro.framework.musichunter.fp2013;

public interface RecognizeListener {
    /** Recorded PCM: length bytes of data. */
    void onAudioBuffer(byte[] data, int length);

    /** How many milliseconds were recorded so far. */
    void onRecordSamples(int time);

    void onRecordVolume(double volume);

    void onRecordEnd(int audioCueTimes, int cueTimes, int errCount);

    /** The recording broke off; tag tells why ("fail_audio" ...). */
    void onRecordError(String tag);

    /** The recorder could not start: code and the flag the UI reports. */
    void onRecordInitError(int code, int flag);
}
