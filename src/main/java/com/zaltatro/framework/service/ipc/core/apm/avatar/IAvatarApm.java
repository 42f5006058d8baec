package com.zaltatro.framework.service.ipc.core.apm.avatar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.AvatarApmData;

/**
 * The binder interface of the avatar (album and full-screen photo) load timing: a start returns the
 * handle of a record, later calls pass it back to add tags and timings and to end and report it.
 */
public interface IAvatarApm extends IInterface {

    void release() throws RemoteException;

    AvatarApmData addKeyValue(int key, String tag, String value) throws RemoteException;

    AvatarApmData updateTiming(int key, long pAtValue, long pThreshold) throws RemoteException;

    void endApmData(int key, long pResultTime, int tab, ApmDataEnum pEnum, int flags) throws RemoteException;

    int startAlbumPhoto(long pAtApmValue, int tabType) throws RemoteException;

    int startFullscreenPhoto(long pAtApmValue, int tabType) throws RemoteException;

    /** The local side: a caller in the same process gets the object itself through asInterface. */
    abstract class Stub extends Binder implements IAvatarApm {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.ipc.core.apm.avatar.IAvatarApm";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAvatarApm asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAvatarApm ? (IAvatarApm) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
