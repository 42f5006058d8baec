package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the KTV player or recorder stops, so the screen can show the score.
 */
public interface KtvScoreListener extends IInterface {
    void onStop() throws RemoteException;

    /** The screen-side callback; in the same process it is handed over as itself. */
    abstract class PlayerEventCallback extends Binder implements KtvScoreListener {
        public PlayerEventCallback() {
            attachInterface(this, "com.zaltatro.ktv.framework.service.KtvScoreListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
