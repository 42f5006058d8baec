package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Info callback of the KTV player that carries a data string beside what and extra.
 */
public interface KtvRecordListener extends IInterface {
    void onInfoData(int what, int extra, String data) throws RemoteException;
}
