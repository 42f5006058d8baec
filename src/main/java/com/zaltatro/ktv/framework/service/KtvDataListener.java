package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The listener that the KTV service's data calls take (IKtvService.setDataListener, code 93). The
 * service hands it on as a binder; no call on it is made in this version.
 */
public interface KtvDataListener extends IInterface {

    /** The binder side of the listener. */
    abstract class Stub extends Binder implements KtvDataListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvDataListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself when it lives in this process, else a proxy that holds its binder. */
        public static KtvDataListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvDataListener) {
                return (KtvDataListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements KtvDataListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
