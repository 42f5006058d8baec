package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * The prepared callback as the KTV screens hand it in: a KtvPreparedListener, with the screen-side
 * base class that is passed over binder as itself in the same process.
 */
public interface KtvPitchListener extends KtvPreparedListener {
    abstract class RecordPreparedCallback extends Binder implements KtvPitchListener {
        public RecordPreparedCallback() {
            attachInterface(this, "com.zaltatro.ktv.framework.service.KtvPreparedListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
