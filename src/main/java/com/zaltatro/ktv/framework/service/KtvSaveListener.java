package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the KTV player when buffering has started.
 */
public interface KtvSaveListener extends IInterface {
    void onBufferingStart() throws RemoteException;
}
