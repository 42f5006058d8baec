/*
 * Defines a Binder contract through which one process can ask a listener for a step count and push
 * location updates to it. Callers get an implementation through Stub.asInterface, which returns a
 * same-process object as is and wraps a remote binder in Proxy2. Proxy2 writes each call into a
 * Parcel and sends it as a numbered transaction. On the receiving side, onTransact hands the code
 * to dispatchTransact, which reads the arguments in the same order, calls the methods a Stub
 * subclass implements, and writes the reply. Both sides must agree on the descriptor string, the
 * codes 1 and 2, and the argument layout.
 */
package com.zaltatro.framework.service.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public interface RunLocationListener extends IInterface {
    public static abstract class Stub extends Binder implements RunLocationListener {
        private static class Proxy2 implements RunLocationListener {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends transaction 1 carrying only the interface token and blocks for the reply.
             * readException rethrows a failure reported by the stub before the int result is read.
             * The finally block recycles both parcels even when transact or readException throws.
             */
            public int getStepCount() throws RemoteException {
            	int _result_ = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _status = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.framework.service.entity.IRunLocationListener");
                    _status = StackTraceHelper.beforeTransact(_data);
                    this.remote.transact(1, _data, _reply, 0);
                     _reply.readException();
                    _result_ = _reply.readInt(); return _result_;
                } finally {
                    StackTraceHelper.afterTransact(_reply,_status);
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onLocationChanged(final RunMaplocation location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _status = -1;
                try {
                    _data.writeInterfaceToken("com.zaltatro.framework.service.entity.IRunLocationListener");
                    // A 1 or 0 presence flag goes before the location so that null can be sent;
                    // dispatchTransact case 2 reads this flag to decide whether to rebuild the
                    // object through CREATOR.
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _status = StackTraceHelper.beforeTransact(_data);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    StackTraceHelper.afterTransact(_reply, _status);
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.zaltatro.framework.service.entity.IRunLocationListener");
        }

        public static RunLocationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.zaltatro.framework.service.entity.IRunLocationListener");
            // A local object is used directly only when it implements this interface; any other
            // binder gets a Proxy2, so its calls cross the binder.
            return localInterface != null && (localInterface instanceof RunLocationListener) ? ((RunLocationListener)localInterface) : ((RunLocationListener)new Proxy2(binder));
        }

        public IBinder asBinder() {
            return ((IBinder)this);
        }
       
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  throws RemoteException {
        	boolean _result =false;
        	 // Dispatch runs first and the StackTraceHelper hook then runs on the reply, for every
        	 // code including ones passed to the superclass.
        	 _result =dispatchTransact(code, data, reply, flags);
        	 StackTraceHelper.afterDispatch(code, reply);
        	return _result;
        }
        private boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            case 1: {
                int _result = 0;
                data.enforceInterface("com.zaltatro.framework.service.entity.IRunLocationListener");
                StackTraceHelper.onArgumentsRead(data);
                _result = this.getStepCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 2: {
                data.enforceInterface("com.zaltatro.framework.service.entity.IRunLocationListener");
                RunMaplocation location;
                if(data.readInt() == 0) {
                    location = null;
                }
                else {
                    location = RunMaplocation.CREATOR.createFromParcel(data);
                }
                StackTraceHelper.onArgumentsRead(data);
                this.onLocationChanged(location);
                reply.writeNoException();
                return true;
            }
            // Answers a descriptor query by writing the interface name, without enforcing the
            // token.
            case 1598968902: {
                reply.writeString("com.zaltatro.framework.service.entity.IRunLocationListener");
                return true;
            }
            default:{
            	return super.onTransact(code, data, reply, flags);
            }

            }
        }
    }

    int getStepCount() throws RemoteException;

    void onLocationChanged(RunMaplocation location) throws RemoteException;
}
