package com.zaltatro.framework.service.ipc.avatar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.android.common.utils.RightMenuBuilder;

/**
 * The singer avatar that the lyric and the notification show, as its owner serves it under
 * "@2:@manual:LyrAvatarOperator" (see AvatarIpcFacade). The operator is reached in the process
 * that publishes it: asInterface gives null for a binder of another process.
 */
public interface AvatarOperator extends IInterface {

    String DESCRIPTOR = "com.zaltatro.framework.service.ipc.avatar.AvatarOperator";

    String getAvatarUrl() throws RemoteException;

    String getAvatarName() throws RemoteException;

    boolean applyAvatar(RightMenuBuilder builder, int position) throws RemoteException;

    long getAvatarTime() throws RemoteException;

    long getAvatarId() throws RemoteException;

    void setAvatarVisible(boolean visible) throws RemoteException;

    boolean isAvatarEnabled() throws RemoteException;

    void setAvatarLocked(boolean locked) throws RemoteException;

    String getAvatarSource() throws RemoteException;

    void resetAvatar() throws RemoteException;

    void setAvatarTimeout(long timeout) throws RemoteException;

    void setAvatarReady(boolean ready) throws RemoteException;

    void refreshAvatar() throws RemoteException;

    void setAvatarDelay(long delay) throws RemoteException;

    long getAvatarLength() throws RemoteException;

    void saveAvatar() throws RemoteException;

    void cancelAvatar() throws RemoteException;

    abstract class Stub extends Binder implements AvatarOperator {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AvatarOperator asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AvatarOperator ? (AvatarOperator) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
