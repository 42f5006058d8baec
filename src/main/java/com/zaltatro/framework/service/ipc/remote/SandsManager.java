/*
 * Binder transport for a generic remote call in which every call carries a service key, a method
 * key and an optional Bundle of arguments. asInterface gives callers either the in-process stub
 * itself or a proxy over a remote IBinder. The proxy writes the keys and Bundle into a Parcel, and
 * the stub's onTransact reads them back in the same order and hands them to the subclass's
 * invokeWithResult or invokeOneWay. For invokeWithResult the server writes the Bundle back and the
 * proxy reads it into the caller's Bundle, so outputs travel in the argument object.
 */
package com.zaltatro.framework.service.ipc.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public interface SandsManager extends IInterface {
	public static abstract class SandsManagerStub extends Binder implements SandsManager {
		
        /**
         * Client side for a binder in another process; it holds only the remote IBinder and
         * forwards each call through transact.
         */
        private static class SandsManagerProxy implements SandsManager {
            
            private IBinder remote;
            
            SandsManagerProxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            @Override
            public void invokeWithResult(int serviceKey, int methodKey, Bundle args)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Starts at -1 so that endTrace still gets a defined index when an exception is
                // thrown before onBeforeTransact returns.
                int _aidx = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(serviceKey);
                    _data.writeInt(methodKey);
                    // A 1 or 0 flag comes before the Bundle so the stub can tell a null argument
                    // from an empty one; doOnTransact reads these fields in exactly this order.
                    if (args != null) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
					// Called after every argument is written and before transact, so the helper
					// sees the finished request Parcel.
					_aidx = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.onBeforeTransact(_data);
                    remote.transact(TRANSACTION_invokeWithResult, _data, _reply, 0);
                    // Rethrows any exception the stub wrote in place of writeNoException, before
                    // the result is read.
                    _reply.readException();
                    // A nonzero flag means the server wrote the Bundle back, and it is read into
                    // the caller's own args, so results such as out0 appear in the object the
                    // caller passed; the stub writes 1 only when it received a non-null Bundle.
                    if (0 != _reply.readInt()) {
                        args.readFromParcel(_reply);
                    }
                }
                finally {
					// Runs before the Parcels are recycled so the helper can still use the reply.
					StackTraceHelper.endTrace(_reply, _aidx);
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void invokeOneWay(int serviceKey, int methodKey, Bundle args)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                int _aidx = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(serviceKey);
                    _data.writeInt(methodKey);
                    if (args != null) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
					 _aidx = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.onBeforeTransact(_data);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // server, so no exception or result comes back.
                    remote.transact(TRANSACTION_invokeOneWay, _data, null, FLAG_ONEWAY);
                }
                finally {
					StackTraceHelper.endTrace(null, _aidx);
                    _data.recycle();
                }
            }
            
        }
        
        /**
         * Interface token that the proxy writes first and the stub checks with enforceInterface;
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.ipc.iservice.sands.ISandsManager";
        
        /**
         * Transaction codes that the proxy sends and the stub switches on; both sides must agree
         * on them.
         */
        private static final int TRANSACTION_invokeWithResult = FIRST_CALL_TRANSACTION;
        
        private static final int TRANSACTION_invokeOneWay = FIRST_CALL_TRANSACTION + 1;
        
        public SandsManagerStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it to same-process callers, which skips Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder, the local object when the binder belongs to this
         * process, and otherwise a new proxy on every call.
         */
        public static SandsManager asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }
            
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((null != iInterface) && (iInterface instanceof SandsManager)) {
                return (SandsManager) iInterface;
            }
            return new SandsManagerProxy(binder);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
        	// onCallHandled runs after dispatch, including the default case, and receives the
        	// reply as doOnTransact filled it; it is skipped if dispatch throws.
        	boolean r = doOnTransact(code, data, reply, flags);
			com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.onCallHandled(code, reply);
			return r;
        }
        
        private boolean doOnTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                    
                case TRANSACTION_invokeWithResult:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int serviceKey = data.readInt();
                    int methodKey = data.readInt();
                    Bundle args;
                    if (0 != data.readInt()) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        args = null;
                    }
                    // Called once the whole request has been read and before the subclass method
                    // runs.
                    com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.onArgumentsRead(data);
                    this.invokeWithResult(serviceKey, methodKey, args);
                    // Written before the result so the proxy's readException finds a clean header;
                    // the Bundle is written back after the subclass may have changed it.
                    reply.writeNoException();
                    if (args != null) {
                        reply.writeInt(1);
                        args.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                
                case TRANSACTION_invokeOneWay:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int serviceKey = data.readInt();
                    int methodKey = data.readInt();
                    Bundle args;
                    if (0 != data.readInt()) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        args = null;
                    }
                    com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.onArgumentsRead(data);
                    this.invokeOneWay(serviceKey, methodKey, args);
                    // The Bundle is written back here too, although the proxy sends one-way calls
                    // without a reply Parcel and never reads it.
                    if (args != null) {
                        reply.writeInt(1);
                        args.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
		
	}
	
    /**
     * Synchronous call; implementations can put results into args, which is copied back to the
     * caller.
     */
    public void invokeWithResult(int serviceKey, int methodKey, Bundle args)
            throws RemoteException;
    
    /**
     * Fire-and-forget call; nothing put into args reaches the caller.
     */
    public void invokeOneWay(int serviceKey, int methodKey, Bundle args)
            throws RemoteException;
    
}
