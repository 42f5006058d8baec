package com.zaltatro.android.voicehelper;

/**
 * Told by the voice helper how a session that a page started ended: the recording failed, or the
 * session finished (cancelled or done).
 */
public interface VoiceHelperCallback {
    void onRecordFailed();

    void onFinished();
}
