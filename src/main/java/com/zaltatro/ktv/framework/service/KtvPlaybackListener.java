package com.zaltatro.ktv.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the KTV player when buffering has ended.
 */
public interface KtvPlaybackListener extends IInterface {
    void onBufferingEnd() throws RemoteException;
}
