package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * The info callback as the KTV screens hand it in: a KtvInfoListener, with the screen-side base
 * class that is passed over binder as itself in the same process.
 */
public interface KtvSessionCallback extends KtvInfoListener {
    abstract class RecordInfoCallback extends Binder implements KtvSessionCallback {
        public RecordInfoCallback() {
            attachInterface(this, "com.zaltatro.ktv.framework.service.KtvInfoListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
