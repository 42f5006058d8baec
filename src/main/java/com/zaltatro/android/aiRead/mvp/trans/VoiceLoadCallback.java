package com.zaltatro.android.aiRead.mvp.trans;

/**
 * The page that has a text read out: it hears when the spoken audio of the text is ready, as a
 * local file path (null or empty when there is none).
 */
public interface VoiceLoadCallback {
    void onVoiceLoaded(String audioPath);
}
