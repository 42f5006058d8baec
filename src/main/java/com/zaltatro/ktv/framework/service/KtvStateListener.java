package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the KTV player when a seek has completed.
 */
public interface KtvStateListener extends IInterface {
    void onSeekComplete() throws RemoteException;
}
