package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the KTV player or recorder has prepared its source.
 */
public interface KtvPreparedListener extends IInterface {
    void onPrepared() throws RemoteException;
}
