package com.zaltatro.android.ugc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of each state that a UGC task moves to (UgcTask.STATE_*).
 */
public interface UgcTaskListener extends IInterface {
    void onTaskStateChanged(long taskId, int state) throws RemoteException;
}
