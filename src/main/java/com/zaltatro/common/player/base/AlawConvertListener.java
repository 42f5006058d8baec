package com.zaltatro.common.player.base;

import android.os.RemoteException;

/** Hears a conversion of AlawConverter: its start, its end, or its failure (what and extra code). */
public interface AlawConvertListener {

    void onStart() throws RemoteException;

    void onComplete() throws RemoteException;

    void onError(int what, int extra) throws RemoteException;

    /** The base a listener extends. */
    abstract class Stub implements AlawConvertListener {
    }
}
