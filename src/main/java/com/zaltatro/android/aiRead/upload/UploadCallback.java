package com.zaltatro.android.aiRead.upload;

/**
 * Hears how a text sent for reading out came back: the spoken audio as a local file, or the
 * reason there is none.
 */
public interface UploadCallback {
    void onSuccess(String audioPath);

    /** The text could not be turned into audio; a caller that only waits for the audio ignores it. */
    default void onFailure(String message) {
    }
}
