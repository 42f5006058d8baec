package com.zaltatro.common.player.mixer;

import android.os.RemoteException;

/** Hears a conversion of AudioMixer: the source opened, the split done, or its failure (what and extra code). */
public interface IMixerListener {

    void onPrepared() throws RemoteException;

    void onComplection() throws RemoteException;

    void onError(int what, int extra) throws RemoteException;

    /** The base a listener extends. */
    abstract class Stub implements IMixerListener {
    }
}
