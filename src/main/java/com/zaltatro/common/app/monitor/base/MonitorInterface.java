package com.zaltatro.common.app.monitor.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the monitor service asks of a process of the app: a command by its code, with or without
 * two text arguments. The process registers a MonitorStub with the service, which calls it.
 */
public interface MonitorInterface extends IInterface {

    boolean handleCommand(int code) throws RemoteException;

    boolean handleCommandWithArgs(int code, String arg1, String arg2) throws RemoteException;

    abstract class MonitorStub extends Binder implements MonitorInterface {
        static final String DESCRIPTOR = "com.zaltatro.common.app.monitor.base.MonitorInterface";
        static final int TRANSACTION_handleCommand = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_handleCommandWithArgs = IBinder.FIRST_CALL_TRANSACTION + 1;

        public MonitorStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_handleCommand:
                    data.enforceInterface(DESCRIPTOR);
                    boolean handled = handleCommand(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(handled ? 1 : 0);
                    return true;
                case TRANSACTION_handleCommandWithArgs:
                    data.enforceInterface(DESCRIPTOR);
                    int command = data.readInt();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    boolean done = handleCommandWithArgs(command, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(done ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
