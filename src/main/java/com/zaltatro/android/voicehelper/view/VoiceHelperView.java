package com.zaltatro.android.voicehelper.view;

/** What the voice helper's presenter shows of a session. */
public interface VoiceHelperView {
    /** Recording failed (no microphone or no permission). */
    void showRecordError();

    /** The loudness of the speaker, in decibels. */
    void setVolume(int volume);

    /** The session ended; the view closes when finished is set. */
    void setFinished(boolean finished);

    /** The words heard so far; finished once the sentence is complete. */
    void showText(String text, boolean finished);

    /** The answer to the request, such as why it failed. */
    void showResult(String result);
}
