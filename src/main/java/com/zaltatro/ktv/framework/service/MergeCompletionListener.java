/*
 * Delivers one merge-completed notice, with no arguments, across Binder. asInterface gives callers
 * either an implementation found by queryLocalInterface or a proxy. The proxy sends a token-only
 * transaction and waits for the reply. The stub's onTransact checks the token, calls the
 * subclass's onMergeCompleted and then reports the call to StackTraceHelper.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Single-call binder listener under the descriptor
 * "com.zaltatro.ktv.framework.service.OnMergeCompletionListener"; onMergeCompleted is code 1 on both
 * sides.
 */
public abstract interface MergeCompletionListener
  extends IInterface
{
  public abstract void onMergeCompleted()
    throws RemoteException;

  /** The name the KTV service's binder (IKtvService.Stub) reads this listener by. */
  public static abstract class Stub extends MergeCompletionListenerStub {}

  public static abstract class MergeCompletionListenerStub extends Binder
    implements MergeCompletionListener
  {
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // The dispatch result is returned only after StackTraceHelper has seen the code and reply,
      // for handled and unhandled codes alike.
      boolean handled = dispatchTransact(code, data, reply, flags);
      StackTraceHelper.onCallHandled(code, reply);
      return handled;
    }

    private boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: answer with the descriptor
      case 1598968902:
        reply.writeString("com.zaltatro.ktv.framework.service.OnMergeCompletionListener");
        return true;
      // Code 1 is the last label and has no statements, so it leaves the switch and reaches the
      // handler below; any other code not listed took the default branch.
      case 1:
      }
      data.enforceInterface("com.zaltatro.ktv.framework.service.OnMergeCompletionListener");
      StackTraceHelper.onCallReceived(data);
      // The parcel carries only the interface token, so nothing is read before the call.
      onMergeCompleted();
      reply.writeNoException();
      return true;
    }

    public static MergeCompletionListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A non-null result that implements the interface is used directly; anything else is wrapped
      // in a proxy around the binder.
      IInterface iin = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnMergeCompletionListener");
      if ((iin != null) && ((iin instanceof MergeCompletionListener)))
        return (MergeCompletionListener)iin;
      return new MergeCompletionListenerProxy(binder);
    }

    private static class MergeCompletionListenerProxy
      implements MergeCompletionListener
    {
      private IBinder remote;

      MergeCompletionListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onMergeCompleted()
        throws RemoteException
      {
        // Both parcels are recycled in finally, reply first, after endCall has used the reply.
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnMergeCompletionListener");
          i = StackTraceHelper.beginCall((Parcel)data);
          // Synchronous call: readException then rethrows anything the stub wrote in place of
          // writeNoException.
          this.remote.transact(1, (Parcel)data, (Parcel)reply, 0);
          ((Parcel)reply).readException();
          return;
        }
        finally
        {
          StackTraceHelper.endCall((Parcel)reply, i);
          ((Parcel)reply).recycle();
          ((Parcel)data).recycle();
        }
      }
    }
  }
}
