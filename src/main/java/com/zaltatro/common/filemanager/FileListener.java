package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A callback of another process that listens to the file manager's files (FileManagerService.register...). */
public interface FileListener extends IInterface {
    /** The callback's own side. */
    abstract class Stub extends Binder implements FileListener {
        private static final String DESCRIPTOR = "com.zaltatro.common.filemanager.FileListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback itself in its own process, else a handle on its binder; null for null. */
        public static FileListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FileListener) {
                return (FileListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements FileListener {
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
