package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the KTV player when the stream must fall back to a lower quality; the argument is the level to fall back to.
 */
public interface KtvVolumeListener extends IInterface {
    void onFallback(int level) throws RemoteException;
}
