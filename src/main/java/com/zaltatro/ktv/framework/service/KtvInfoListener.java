package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Info callback of the KTV player or recorder: what and extra as the engine reports them.
 */
public interface KtvInfoListener extends IInterface {
    void onInfo(int what, int extra) throws RemoteException;
}
