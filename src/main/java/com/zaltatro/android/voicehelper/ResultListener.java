package com.zaltatro.android.voicehelper;

/**
 * Told by the speech service how one request goes: the words heard so far (finished once the
 * sentence is complete), the command understood, a failure, nothing understood, or a cancel.
 */
public interface ResultListener {
    void onCancelled();

    void onResult(String text, boolean finished);

    void onUnrecognized();

    void onSuccess(VoiceRecognizeResult result);

    void onFailure(VoiceRecognizeResult result);
}
