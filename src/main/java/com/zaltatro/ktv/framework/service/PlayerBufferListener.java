/*
 * Passes buffering start, end and percent updates across Binder. asInterface returns an
 * implementation that queryLocalInterface finds under the descriptor, and otherwise wraps the
 * binder in a proxy whose three methods send codes 1, 2 and 3. On the receiving side onTransact
 * hands the code to dispatchTransact, which checks the token, reads an int only for code 3 and
 * calls the matching abstract method. StackTraceHelper is told afterward. Start and end carry
 * nothing but the token.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public abstract interface PlayerBufferListener
  extends IInterface
{
  public abstract void onBufferingEnd()
    throws RemoteException;

  public abstract void onBufferingStart()
    throws RemoteException;

  /**
   * The only call here with an argument: percent crosses as one int and is passed to the
   * implementation unchanged.
   */
  public abstract void onBufferingUpdate(int percent)
    throws RemoteException;

  /** The name the KTV service's binder (IKtvService.Stub) reads this listener by. */
  public static abstract class Stub extends PlayerBufferListenerStub {}

  public static abstract class PlayerBufferListenerStub extends Binder
    implements PlayerBufferListener
  {
    /**
     * A null binder gives null; a local object that implements the interface is returned as is,
     * and anything else gets a proxy.
     */
    public static PlayerBufferListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
      if ((iin != null) && ((iin instanceof PlayerBufferListener)))
        return (PlayerBufferListener)iin;
      return new PlayerBufferListenerProxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // StackTraceHelper sees every code after dispatch, including codes left to Binder.
      boolean handled = dispatchTransact(code, data, reply, flags);
      StackTraceHelper.onCallHandled(code, reply);
      return handled;
    }

    private boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      int i;
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: answer with the descriptor
      case 1598968902:
        reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
        return true;
      case 3:
        data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
        // For example, onBufferingUpdate(45) on a proxy writes 45 after the token; here i becomes
        // 45 and the implementation gets onBufferingUpdate(45).
        i = data.readInt();
        StackTraceHelper.onCallReceived(data);
        onBufferingUpdate(i);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
        // There is no argument to read, so the helper is given the parcel right after the token
        // check.
        StackTraceHelper.onCallReceived(data);
        onBufferingEnd();
        reply.writeNoException();
        return true;
      // Code 1 is the last label with no statements, so it falls out of the switch to the
      // onBufferingStart handler below.
      case 1:
      }
      data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
      StackTraceHelper.onCallReceived(data);
      onBufferingStart();
      reply.writeNoException();
      return true;
    }

    private static class PlayerBufferListenerProxy
      implements PlayerBufferListener
    {
      /**
       * The binder that each call goes through; asBinder returns it unchanged.
       */
      private IBinder remote;

      PlayerBufferListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onBufferingEnd()
        throws RemoteException
      {
        // Parcels are recycled in finally, reply before data, once endCall has used the reply.
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 2 pairs with case 2, which reads no arguments and calls onBufferingEnd.
          this.remote.transact(2, (Parcel)data, (Parcel)reply, 0);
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

      public void onBufferingStart()
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 1 reaches the handler after the switch, which calls onBufferingStart.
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

      public void onBufferingUpdate(int percent)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
          ((Parcel)data).writeInt(percent);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 3 pairs with case 3, which reads back the one int written above.
          this.remote.transact(3, (Parcel)data, (Parcel)reply, 0);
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
