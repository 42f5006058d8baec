/*
 * Sends a player error, made of two ints what and extra, across Binder to a single onError method.
 * The stub attaches itself under its descriptor, so asInterface returns it in-process and wraps
 * any other binder in a proxy. The proxy writes the token, what and extra and sends code 1. The
 * stub checks the token, reads the two ints in the same order and calls onError, and
 * StackTraceHelper is told on both sides.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public abstract interface PlayerErrorListener
  extends IInterface
{
  public abstract void onError(int what, int extra)
    throws RemoteException;

  /** The name the KTV service's binder (IKtvService.Stub) reads this listener by. */
  public static abstract class Stub extends PlayerErrorListenerStub {}

  public static abstract class PlayerErrorListenerStub extends Binder
    implements PlayerErrorListener
  {
    public PlayerErrorListenerStub()
    {
      // Attaching makes queryLocalInterface find this stub, so same-process callers use it
      // directly.
      attachInterface(this, "com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
    }

    public static PlayerErrorListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
      if ((iin != null) && ((iin instanceof PlayerErrorListener)))
        return (PlayerErrorListener)iin;
      return new PlayerErrorListenerProxy(binder);
    }

    /**
     * StackTraceHelper receives the code and reply after every dispatch, handled or not.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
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
        reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
        return true;
      // Code 1 is the last label and has no statements, so control leaves the switch for the
      // handler below.
      case 1:
      }
      data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
      // i is what and j is extra. Swapping these two reads would swap the arguments with no error
      // raised, so onError(1, 2) would arrive as onError(2, 1).
      int i = data.readInt();
      int j = data.readInt();
      StackTraceHelper.onCallReceived(data);
      onError(i, j);
      reply.writeNoException();
      return true;
    }

    /**
     * The stub is its own binder, handed out so remote proxies can transact with it.
     */
    public IBinder asBinder()
    {
      return this;
    }

    private static class PlayerErrorListenerProxy
      implements PlayerErrorListener
    {
      private IBinder remote;

      PlayerErrorListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onError(int what, int extra)
        throws RemoteException
      {
        // Both parcels are recycled in finally, after endCall has seen the reply.
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
          ((Parcel)data).writeInt(what);
          ((Parcel)data).writeInt(extra);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Synchronous call with code 1; readException then rethrows any exception the stub wrote
          // in place of the no-exception header.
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
