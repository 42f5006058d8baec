/*
 * Carries voice-playback events and two int status queries across a Binder boundary. A caller
 * holding an IBinder gets a KtvVoicePlayCallback from asInterface. That is the local object when
 * queryLocalInterface finds one under the descriptor, and otherwise a proxy that packs each call
 * into a Parcel and sends it with transact. On the receiving side onTransact passes the code to
 * dispatchTransact, which checks the interface token, reads the arguments in the order the proxy
 * wrote them and calls the method a Stub subclass implements. Both sides report to
 * StackTraceHelper around each call, so proxy and stub must change together, field for field.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Binder callback interface for voice playback. Stub and proxy must agree on the descriptor
 * "com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback", which differs from this Java name. They
 * must also agree on the codes: 1 getPlayStatus, 2 getVoiceState, 3 onVoiceFileChanged, 4
 * onVoiceSegment, 5 onVoiceError, 6 onVoiceProgress.
 */
public abstract interface KtvVoicePlayCallback
  extends IInterface
{
  /**
   * The arguments travel as string, int, string in that order, and a null string crosses as null.
   */
  public abstract void onVoiceError(String source, int errorCode, String message)
    throws RemoteException;

  /**
   * The boolean crosses as an int: the proxy writes 1 or 0, and the stub treats any non-zero int
   * as true.
   */
  public abstract void onVoiceFileChanged(String path, boolean flag)
    throws RemoteException;

  /**
   * position is the only 64-bit value in this interface; it is written with writeLong between the
   * two ints, so the stub must read it with readLong at the same spot or every later field shifts.
   */
  public abstract void onVoiceProgress(int what, long position, int extra, String path)
    throws RemoteException;

  /**
   * Parcel order is path, segment, flag as an int, then extra; the stub reads the same four fields
   * in that order.
   */
  public abstract void onVoiceSegment(String path, int segment, boolean flag, int extra)
    throws RemoteException;

  /**
   * The proxy blocks until the remote side replies and returns the int written after the
   * no-exception header; an exception reported by the remote side is rethrown instead.
   */
  public abstract int getPlayStatus()
    throws RemoteException;

  /**
   * Same reply layout as getPlayStatus: an exception header followed by one int.
   */
  public abstract int getVoiceState()
    throws RemoteException;

  /** The name the KTV service's binder (IKtvService.Stub) reads this listener by. */
  public static abstract class Stub extends KtvVoicePlayCallbackStub {}

  /**
   * Receiving side: a subclass supplies the six methods, and this class turns incoming
   * transactions into calls on them.
   */
  public static abstract class KtvVoicePlayCallbackStub extends Binder
    implements KtvVoicePlayCallback
  {
    /**
     * Dispatch runs first, then StackTraceHelper gets the code and reply for every code, including
     * the descriptor query and codes handed to Binder, before the dispatch result is returned.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      boolean handled = dispatchTransact(code, data, reply, flags);
      StackTraceHelper.onCallHandled(code, reply);
      return handled;
    }

    /**
     * Returns true for each code handled here; any other code goes to Binder's own onTransact and
     * its result is returned as is.
     */
    private boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      String text;
      boolean flag;
      int number;
      long longValue;
      int extra;
      int result;
      switch (code)
      {
      default:
        // Codes outside this switch, such as 0 or 7, are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: answer with the descriptor
      case 1598968902:
        reply.writeString("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
        return true;
      case 6:
        // enforceInterface compares the caller's token with the descriptor and throws
        // SecurityException on a mismatch, so no argument is read from a parcel meant for another
        // interface.
        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
        // Reads follow the proxy's write order exactly: int, long, int, string. A proxy call
        // onVoiceProgress(2, 5000L, 0, p) arrives here as number=2, longValue=5000, extra=0,
        // text=p.
        number = data.readInt();
        longValue = data.readLong();
        extra = data.readInt();
        text = data.readString();
        // StackTraceHelper gets the data parcel only after every argument is read and before the
        // implementation runs.
        StackTraceHelper.onCallReceived(data);
        onVoiceProgress(number, longValue, extra, text);
        // Marks success so the proxy's readException returns normally; void callbacks write
        // nothing more.
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
        text = data.readString();
        number = data.readInt();
        String message = data.readString();
        StackTraceHelper.onCallReceived(data);
        onVoiceError(text, number, message);
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
        String path = data.readString();
        number = data.readInt();
        // Any non-zero int read here becomes true, matching the proxy's 1 or 0.
        flag = data.readInt() != 0;
        extra = data.readInt();
        StackTraceHelper.onCallReceived(data);
        onVoiceSegment(path, number, flag, extra);
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
        text = data.readString();
        flag = data.readInt() != 0;
        StackTraceHelper.onCallReceived(data);
        onVoiceFileChanged(text, flag);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
        StackTraceHelper.onCallReceived(data);
        result = getVoiceState();
        reply.writeNoException();
        // The result goes after the no-exception header because the proxy calls readException
        // first and only then readInt.
        reply.writeInt(result);
        return true;
      // Code 1 has no statements of its own. As the last label, it leaves the switch and runs the
      // block below, which answers getPlayStatus.
      case 1:
      }
      data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
      StackTraceHelper.onCallReceived(data);
      result = getPlayStatus();
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }

    /**
     * A null binder gives null. Otherwise the result is the locally attached implementation if
     * there is one, or a new proxy wrapping the binder.
     */
    public static KtvVoicePlayCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // The instanceof test means an object attached under this descriptor that does not implement
      // the interface is not returned; that binder is wrapped in a proxy instead.
      IInterface iin = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
      if ((iin != null) && ((iin instanceof KtvVoicePlayCallback)))
        return (KtvVoicePlayCallback)iin;
      return new KtvVoicePlayCallbackProxy(binder);
    }

    /**
     * Sending side: each method writes the token and its arguments, transacts synchronously and
     * rethrows any exception the remote side reported.
     */
    private static class KtvVoicePlayCallbackProxy
      implements KtvVoicePlayCallback
    {
      /**
       * The remote binder that every call goes through; asBinder returns it so the listener can be
       * passed on as the same remote object.
       */
      private IBinder mRemote;

      KtvVoicePlayCallbackProxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public int getPlayStatus()
        throws RemoteException
      {
        // Both parcels come from Parcel's pool and go back with recycle in the finally block, even
        // when transact or readException throws.
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        // Holds what beginCall returns; it stays -1 if writing the token throws before beginCall
        // runs, and endCall in finally receives it either way.
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
          // Called once the token, and in other methods the arguments, are written, right before
          // transact.
          i = StackTraceHelper.beginCall((Parcel)data);
          // Flags 0 makes the call synchronous, so reply holds the remote answer when transact
          // returns.
          this.mRemote.transact(1, (Parcel)data, (Parcel)reply, 0);
          ((Parcel)reply).readException();
          // The reply is read in the order the stub wrote it: exception header first, then the
          // int.
          return ((Parcel)reply).readInt();
        }
        finally
        {
          // endCall runs before the parcels are recycled because it is handed the reply.
          StackTraceHelper.endCall((Parcel)reply, i);
          ((Parcel)reply).recycle();
          ((Parcel)data).recycle();
        }
      }

      public int getVoiceState()
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
          i = StackTraceHelper.beginCall((Parcel)data);
          this.mRemote.transact(2, (Parcel)data, (Parcel)reply, 0);
          ((Parcel)reply).readException();
          return ((Parcel)reply).readInt();
        }
        finally
        {
          StackTraceHelper.endCall((Parcel)reply, i);
          ((Parcel)reply).recycle();
          ((Parcel)data).recycle();
        }
      }

      public void onVoiceError(String source, int errorCode, String message)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
          ((Parcel)data).writeString(source);
          ((Parcel)data).writeInt(errorCode);
          ((Parcel)data).writeString(message);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 5 pairs with case 5, which reads source, errorCode and message in the order
          // written above.
          this.mRemote.transact(5, (Parcel)data, (Parcel)reply, 0);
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

      public void onVoiceFileChanged(String path, boolean flag)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int j = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
          ((Parcel)data).writeString(path);
          ((Parcel)data).writeInt(flag ? 1 : 0);
          j = StackTraceHelper.beginCall((Parcel)data);
          // Code 3 pairs with case 3, which reads the path and then treats the flag int as true
          // when non-zero.
          this.mRemote.transact(3, (Parcel)data, (Parcel)reply, 0);
          ((Parcel)reply).readException();
          return;
        }
        finally
        {
          StackTraceHelper.endCall((Parcel)reply, j);
          ((Parcel)reply).recycle();
          ((Parcel)data).recycle();
        }
      }

      public void onVoiceProgress(int what, long position, int extra, String path)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int i = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
          ((Parcel)data).writeInt(what);
          ((Parcel)data).writeLong(position);
          ((Parcel)data).writeInt(extra);
          ((Parcel)data).writeString(path);
          i = StackTraceHelper.beginCall((Parcel)data);
          // Code 6 must match case 6 in dispatchTransact, which reads int, long, int, string as
          // written above.
          this.mRemote.transact(6, (Parcel)data, (Parcel)reply, 0);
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

      public void onVoiceSegment(String path, int segment, boolean flag, int extra)
        throws RemoteException
      {
        Object data = Parcel.obtain();
        Object reply = Parcel.obtain();
        int j = -1;
        try
        {
          ((Parcel)data).writeInterfaceToken("com.zaltatro.ktv.framework.service.IKtvVoicePlayCallback");
          ((Parcel)data).writeString(path);
          ((Parcel)data).writeInt(segment);
          ((Parcel)data).writeInt(flag ? 1 : 0);
          ((Parcel)data).writeInt(extra);
          j = StackTraceHelper.beginCall((Parcel)data);
          // Code 4 pairs with case 4, which reads path, segment, flag and extra in the order
          // written above.
          this.mRemote.transact(4, (Parcel)data, (Parcel)reply, 0);
          ((Parcel)reply).readException();
          return;
        }
        finally
        {
          StackTraceHelper.endCall((Parcel)reply, j);
          ((Parcel)reply).recycle();
          ((Parcel)data).recycle();
        }
      }
    }
  }
}
