/*
 * Sends a single completion notice, with no arguments, over Binder. The stub attaches itself under
 * its descriptor, so asInterface returns it directly in-process and otherwise wraps the binder in
 * a proxy. The proxy sends code 1 synchronously and rethrows any exception the other side reports;
 * the stub checks the token, calls onCompletion, writes the no-exception header and then reports
 * to StackTraceHelper.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Single-call binder listener: onCompletion is code 1 under the descriptor
 * "com.zaltatro.ktv.framework.service.OnPlayerCompletionListener".
 */
public abstract interface PlayerCompletionListener
  extends IInterface
{
  public abstract void onCompletion()
    throws RemoteException;

  /** The name the KTV service's binder (IKtvService.Stub) reads this listener by. */
  public static abstract class Stub extends PlayerCompletionListenerStub {}

  public static abstract class PlayerCompletionListenerStub extends Binder
    implements PlayerCompletionListener
  {
    public PlayerCompletionListenerStub()
    {
      // With this attachment, queryLocalInterface on the stub's own binder returns the stub, so
      // in-process callers skip the parcel round trip.
      attachInterface(this, "com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
    }

    public static PlayerCompletionListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
      if ((iin != null) && ((iin instanceof PlayerCompletionListener)))
        return (PlayerCompletionListener)iin;
      return new PlayerCompletionListenerProxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // onCallHandled runs after dispatch for any code, and the dispatch result is returned
      // unchanged.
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
        reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
        return true;
      // As the last label with no statements, code 1 leaves the switch and runs the handler below;
      // other unlisted codes went to the default branch.
      case 1:
      }
      data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
      StackTraceHelper.onCallReceived(data);
      // Only the token is in the parcel, so nothing is read before the call.
      onCompletion();
      reply.writeNoException();
      return true;
    }

    /**
     * The stub is its own binder; this is the object remote proxies transact with.
     */
    public IBinder asBinder()
    {
      return this;
    }

    private static class PlayerCompletionListenerProxy
      implements PlayerCompletionListener
    {
      private IBinder remote;

      PlayerCompletionListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onCompletion()
        throws RemoteException
      {
        // Both parcels return to the pool in finally, after endCall has been given the reply, even
        // when transact throws.
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
          i = StackTraceHelper.beginCall((Parcel)data);
          // Synchronous call with code 1; readException rethrows a failure the stub reported.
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
