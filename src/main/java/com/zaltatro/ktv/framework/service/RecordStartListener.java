package com.zaltatro.ktv.framework.service;

import android.os.RemoteException;

/**
 * The recorder's "recording started" listener (KtvErrorListener) as a page hands it to the
 * playback service (KtvServiceProxy.setStartRecordListener).
 */
public final class RecordStartListener {

    private RecordStartListener() {
    }

    /** The local side of the listener: onRecordStart runs when the recorder has started. */
    public abstract static class RecordStartCallback extends KtvErrorListener.Stub {

        public abstract void onRecordStart() throws RemoteException;

        @Override
        public void onStartRecord() throws RemoteException {
            onRecordStart();
        }
    }
}
