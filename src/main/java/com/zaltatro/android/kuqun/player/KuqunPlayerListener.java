package com.zaltatro.android.kuqun.player;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the kuqun engine how fetching and playing a kuqun stream goes: the address that it
 * fetched for a quality, a failure with its code, and each change of the play state.
 */
public interface KuqunPlayerListener extends IInterface {
    void onFetchUrl(String url, int quality) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onStateChanged(int state) throws RemoteException;
}
