package com.zaltatro.android.audioidentify;

/**
 * Told how a recognition's recording ended: with a song found (onRecordSuccess) or without
 * (onRecordEnd), with the recording's file and length; and asked which recognition run is current.
 */
public interface RecordStateListener {
    void onRecordEnd(String recordPath, int allTime);

    void onRecordSuccess(String recordPath, int allTime);

    /** The id of the recognition run now, or "" without one. */
    String getCurrentHunterId();
}
