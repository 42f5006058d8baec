package com.zaltatro.android.voicehelper;

/** Hears what a voice request (words or a command's slots) came to: the command to run, or why there is none. */
public interface RecognizeCallback {
    void onRequestSuccess(VoiceRecognizeResult recognizeResult);

    void onRequestFailed(VoiceRecognizeResult recognizeResult);
}
