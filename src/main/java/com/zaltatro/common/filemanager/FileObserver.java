package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A callback of another process that observes the file manager (FileManagerService.register...). */
public interface FileObserver extends IInterface {
    /** The callback's own side. */
    abstract class Stub extends Binder implements FileObserver {
        private static final String DESCRIPTOR = "com.zaltatro.common.filemanager.FileObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback itself in its own process, else a handle on its binder; null for null. */
        public static FileObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FileObserver) {
                return (FileObserver) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements FileObserver {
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
