package com.zaltatro.framework.service.callback;

import android.os.RemoteException;

/**
 * What the player's voice recording tells its listener (see PlaybackServiceUtil.startKGRecord).
 */
public class PlayerStateCallback {

    public interface RecordListener {
        void onKGRecordStart() throws RemoteException;

        /** The recording ended: it lasted recordTime ms and is in the file at recordFullPath. */
        void onKGRecordCompletion(long recordTime, String recordFullPath) throws RemoteException;

        /** The recorder failed (MediaRecorder's what and extra, or what -1 when it could not start). */
        void onKGRecordError(int what, int extra) throws RemoteException;

        /** The recorder's info events (MediaRecorder's what and extra). */
        void onKGRecordInfo(int what, int extra) throws RemoteException;
    }
}
