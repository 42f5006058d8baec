/*
 * Carries three segment events, start, end and update, each with one int, across Binder. The
 * stub's constructor attaches itself under its descriptor, so asInterface returns the stub itself
 * for its own binder in the same process and wraps any other binder in a proxy. Each proxy method
 * writes the token and the segment, then transacts with its code: 1 for start, 2 for end, 3 for
 * update. dispatchTransact reads the single int back and calls the matching method, and
 * StackTraceHelper is told about each call on both sides.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

public abstract interface MergeSegmentListener
  extends IInterface
{
  /**
   * Sent as code 2 with the segment as its only argument.
   */
  public abstract void onSegmentEnd(int segment)
    throws RemoteException;

  /**
   * Sent as code 1; the stub handles code 1 after the switch.
   */
  public abstract void onSegmentStart(int segment)
    throws RemoteException;

  /**
   * Sent as code 3 with the segment as its only argument.
   */
  public abstract void onSegmentUpdate(int segment)
    throws RemoteException;

  /** The name the KTV service's binder (IKtvService.Stub) reads this listener by. */
  public static abstract class Stub extends MergeSegmentListenerStub {}

  public static abstract class MergeSegmentListenerStub extends Binder
    implements MergeSegmentListener
  {
    /**
     * Attaching the descriptor lets queryLocalInterface return this object, so in-process callers
     * reach the implementation directly without parcels.
     */
    public MergeSegmentListenerStub()
    {
      attachInterface(this, "com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
    }

    /**
     * A null binder gives null; otherwise the result is the attached stub, or a new proxy when
     * none is found.
     */
    public static MergeSegmentListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
      if ((iin != null) && ((iin instanceof MergeSegmentListener)))
        return (MergeSegmentListener)iin;
      return new MergeSegmentListenerProxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // onCallHandled runs after each dispatch whatever the code, and the dispatch result is
      // returned unchanged.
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
        reply.writeString("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
        return true;
      case 3:
        data.enforceInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
        // The int is read before StackTraceHelper sees the parcel, matching the proxy's layout of
        // token then int.
        i = data.readInt();
        StackTraceHelper.onCallReceived(data);
        onSegmentUpdate(i);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
        i = data.readInt();
        StackTraceHelper.onCallReceived(data);
        onSegmentEnd(i);
        reply.writeNoException();
        return true;
      // Code 1 has no statements and is the last label, so it leaves the switch and runs the
      // onSegmentStart handler below.
      case 1:
      }
      // For example, a proxy call onSegmentStart(3) sends the token, the int 3 and code 1; here i
      // becomes 3 and onSegmentStart(3) is called.
      data.enforceInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
      i = data.readInt();
      StackTraceHelper.onCallReceived(data);
      onSegmentStart(i);
      reply.writeNoException();
      return true;
    }

    /**
     * The stub is its own binder, so passing it out lets remote proxies transact with this object.
     */
    public IBinder asBinder()
    {
      return this;
    }

    private static class MergeSegmentListenerProxy
      implements MergeSegmentListener
    {
      /**
       * The binder that each call of this proxy goes through; asBinder hands back the same object.
       */
      private IBinder remote;

      MergeSegmentListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onSegmentEnd(int segment)
        throws RemoteException
      {
        // Both parcels are recycled in finally, after endCall has been given the reply, even if
        // the call throws.
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
          ((Parcel)data).writeInt(segment);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 2 must stay paired with case 2 in dispatchTransact, or this end event would
          // arrive as a different method.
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

      public void onSegmentStart(int segment)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
          ((Parcel)data).writeInt(segment);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 1 matches the handler that follows the switch in dispatchTransact.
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

      public void onSegmentUpdate(int segment)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
          ((Parcel)data).writeInt(segment);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 3 pairs with case 3, which reads the segment and calls onSegmentUpdate.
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
