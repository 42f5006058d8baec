package com.zaltatro.android.voicehelper;

/**
 * Told by the voice helper how a session that a page started goes: the permission is asked for,
 * the dialog shows, the recording failed, or the session finished (cancelled or done).
 */
public interface VoiceHelperCallback {
    void onRecordFailed();

    void onFinished();

    /** The microphone permission is about to be asked for, before the session can start. */
    default void onPermissionRequest() {
    }

    /** The voice dialog is about to show. */
    default void onDialogShow() {
    }
}
