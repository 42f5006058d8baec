package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The listener that the KTV service's upload calls take (IKtvService.setUploadCallback and
 * submitTask, codes 149 and 150). The service hands it on as a binder; no call on it is made in
 * this version.
 */
public interface KtvUploadListener extends IInterface {

    /** The binder side of the listener. */
    abstract class Stub extends Binder implements KtvUploadListener {
        static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.KtvUploadListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself when it lives in this process, else a proxy that holds its binder. */
        public static KtvUploadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof KtvUploadListener) {
                return (KtvUploadListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements KtvUploadListener {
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
