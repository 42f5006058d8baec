/*
 * Defines an event interface that can be called across processes through Android Binder, with Stub
 * on the receiving side and Proxy on the calling side. A caller turns an IBinder into a listener
 * with Stub.asInterface. Each Proxy method writes its arguments into a Parcel, sends them under a
 * fixed transaction code and waits for the reply. On the receiving end, onTransact passes the code
 * to dispatchTransaction, which checks the descriptor, reads the arguments back in the same order
 * and calls the matching method of the Stub subclass. Both sides call StackTraceHelper hooks at
 * fixed points around each transaction.
 */
package com.zaltatro.android.zego;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, on a Proxy, a call is a blocking Binder
 * transaction that can fail or carry an exception back from the receiver.
 */
public abstract interface ZegoStateListener extends IInterface
{
  /**
   * The Bundle is optional: both sides write or read a leading int flag, so a null Bundle arrives
   * as null rather than as an empty one.
   */
  public abstract void onDataReady(int arg0, int arg1, Bundle arg2) throws RemoteException;

  public abstract void onMessage(int arg0, String arg1) throws RemoteException;

  /**
   * The only method with a result: the receiver writes the returned array into the reply and Proxy
   * reads it back, so the value crosses to the caller.
   */
  public abstract byte[] processBuffer(byte[] arg0, int arg1, int arg2, boolean arg3) throws RemoteException;

  public abstract void onCodeChanged(int arg0) throws RemoteException;

  public abstract void onStreamUpdate(String arg0, int arg1) throws RemoteException;

  public abstract void onMuteChanged(boolean arg0) throws RemoteException;

  public abstract void onState(int arg0, int arg1) throws RemoteException;

  public abstract void onLogEvent(int arg0, int arg1, long arg2, String arg3) throws RemoteException;

  public abstract void onRetry(int arg0, int arg1) throws RemoteException;

  public abstract void onWarning(int arg0, String arg1) throws RemoteException;

  public abstract void onProgress(int arg0, int arg1) throws RemoteException;

  public abstract void onVideoSize(String arg0, int arg1, int arg2) throws RemoteException;

  /**
   * ZegoStreamResult travels as a Parcelable behind a presence flag, so null is allowed and
   * arrives as null.
   */
  public abstract void onStreamResult(int arg0, ZegoStreamResult arg1) throws RemoteException;

  public abstract void onLiveEvent(String arg0, String arg1, String arg2, String arg3) throws RemoteException;

  public abstract void onStartPublish(String arg0, String arg1, boolean arg2) throws RemoteException;

  public abstract void onStopPublish(String arg0, String arg1, boolean arg2) throws RemoteException;

  public abstract void onConnectionState(boolean arg0, String arg1) throws RemoteException;

  public abstract void onSessionState(boolean arg0, String arg1) throws RemoteException;

  /**
   * Abstract receiving side. A subclass implements the listener methods, and Binder calls
   * onTransact for each incoming call, which routes by transaction code to those methods.
   */
  public static abstract class Stub extends Binder implements ZegoStateListener
  {
    /**
     * Transaction codes pick the method on the wire and must equal the numbers Proxy passes to
     * transact. Only codes 1 to 12 have names; 13 to 18 appear as literals in both
     * dispatchTransaction and Proxy. Renumbering one side alone would send calls to the wrong
     * method and misread their arguments.
     */
    static final int TRANSACTION_onSessionState = 3;
    static final int TRANSACTION_onStreamUpdate = 1;
    static final int TRANSACTION_onStreamResult = 2;
    static final int TRANSACTION_onStartPublish = 4;
    static final int TRANSACTION_onStopPublish = 5;
    static final int TRANSACTION_onConnectionState = 6;
    static final int TRANSACTION_onWarning = 7;
    static final int TRANSACTION_onRetry = 8;
    static final int TRANSACTION_onState = 9;
    static final int TRANSACTION_onProgress = 10;
    static final int TRANSACTION_onMuteChanged = 11;
    static final int TRANSACTION_processBuffer = 12;

    /**
     * Returns null for a null binder. If queryLocalInterface yields a ZegoStateListener registered
     * under the descriptor, that object is returned as is and calls stay plain Java calls.
     * Otherwise the binder is wrapped in a new Proxy, so every call becomes a transaction.
     */
    public static ZegoStateListener asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.zaltatro.android.zego.IZegoStateListener");
      if ((localIInterface != null) && ((localIInterface instanceof ZegoStateListener)))
        return (ZegoStateListener)localIInterface;
      return new Proxy(paramIBinder);
    }

    /**
     * Binder entry point for every incoming call. The dispatch result is held back until
     * StackTraceHelper.afterDispatch has been given the code and the reply parcel. The hook
     * therefore runs for handled and unhandled codes alike, whenever dispatch returns without
     * throwing.
     */
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = dispatchTransaction(paramInt1, paramParcel1, paramParcel2, paramInt2);
      com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterDispatch(paramInt1, paramParcel2);
      return bool;
    }

    /**
     * Each case checks the token written by writeInterfaceToken, which throws if it does not match
     * the descriptor. It then reads the arguments in exactly the order Proxy wrote them, calls
     * afterReadArguments before the handler, and writes the no-exception header into the reply.
     * Reading in a different order than the writer used would read bytes as the wrong types.
     */
    private boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
      switch (code) {
        // Code 1 is a string then an int; a null string written by the caller reads back as null.
        case Stub.TRANSACTION_onStreamUpdate: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          String text = data.readString();
          int value = data.readInt();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onStreamUpdate(text, value);
          reply.writeNoException();
          return true;
        }
        // Code 2 is an int then a presence flag. The ZegoStreamResult is unparcelled through its
        // CREATOR only when the flag is nonzero; otherwise the handler receives null.
        case Stub.TRANSACTION_onStreamResult: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int value = data.readInt();
          ZegoStreamResult result = null;
          if (data.readInt() != 0) {
            result = ZegoStreamResult.CREATOR.createFromParcel(data);
          }

          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onStreamResult(value, result);
          reply.writeNoException();
          return true;
        }
        // Code 3: booleans travel as ints, and any nonzero value counts as true, although Proxy
        // writes only 1 or 0. Here the flag comes before the string.
        case Stub.TRANSACTION_onSessionState: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          boolean flag;
          if (data.readInt() != 0) {
            flag = true;
          } else {
            flag = false;
          }

          String text = data.readString();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onSessionState(flag, text);
          reply.writeNoException();
          return true;
        }
        // Code 4 is two strings then a flag. It has the same layout as code 5, so only the code
        // number tells start apart from stop.
        case Stub.TRANSACTION_onStartPublish: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          String first = data.readString();
          String second = data.readString();
          boolean flag;
          if (data.readInt() != 0) {
            flag = true;
          } else {
            flag = false;
          }

          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onStartPublish(first, second, flag);
          reply.writeNoException();
          return true;
        }
        // Code 5 has the same layout as code 4 but is routed to onStopPublish.
        case Stub.TRANSACTION_onStopPublish: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          String first = data.readString();
          String second = data.readString();
          boolean flag;
          if (data.readInt() != 0) {
            flag = true;
          } else {
            flag = false;
          }

          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onStopPublish(first, second, flag);
          reply.writeNoException();
          return true;
        }
        // Code 6 is a flag then a string, the layout of code 3, routed to onConnectionState.
        case Stub.TRANSACTION_onConnectionState: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          boolean flag;
          if (data.readInt() != 0) {
            flag = true;
          } else {
            flag = false;
          }

          String text = data.readString();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onConnectionState(flag, text);
          reply.writeNoException();
          return true;
        }
        // Code 7 is an int followed by a string.
        case Stub.TRANSACTION_onWarning: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int value = data.readInt();
          String text = data.readString();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onWarning(value, text);
          reply.writeNoException();
          return true;
        }
        // Codes 8, 9 and 10 share the layout of two ints, so swapping their numbers would silently
        // call a different handler with valid-looking arguments.
        case Stub.TRANSACTION_onRetry: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int first = data.readInt();
          int second = data.readInt();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onRetry(first, second);
          reply.writeNoException();
          return true;
        }
        // Code 9 is two ints, the first written first, passed to onState.
        case Stub.TRANSACTION_onState: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int first = data.readInt();
          int second = data.readInt();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onState(first, second);
          reply.writeNoException();
          return true;
        }
        // Code 10 is two ints, passed to onProgress in the order written.
        case Stub.TRANSACTION_onProgress: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int first = data.readInt();
          int second = data.readInt();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onProgress(first, second);
          reply.writeNoException();
          return true;
        }
        // Code 11 carries a single flag int, nonzero meaning true.
        case Stub.TRANSACTION_onMuteChanged: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          boolean flag;
          if (data.readInt() != 0) {
            flag = true;
          } else {
            flag = false;
          }

          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onMuteChanged(flag);
          reply.writeNoException();
          return true;
        }
        // Code 12: createByteArray reads the length-prefixed array, which is null if null was
        // written. After writeNoException the handler's result is written with writeByteArray, and
        // Proxy reads it only after readException. This is the only case that puts anything into
        // the reply besides the exception header.
        case Stub.TRANSACTION_processBuffer: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          byte[] buffer = data.createByteArray();
          int first = data.readInt();
          int second = data.readInt();
          boolean flag;
          if (data.readInt() != 0) {
            flag = true;
          } else {
            flag = false;
          }

          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          byte[] result = this.processBuffer(buffer, first, second, flag);
          reply.writeNoException();
          reply.writeByteArray(result);
          return true;
        }
        // Code 13 has no named constant, so it must stay equal to the literal 13 in
        // Proxy.onMessage. Its layout of an int then a string matches code 7.
        case 13: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int value = data.readInt();
          String text = data.readString();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onMessage(value, text);
          reply.writeNoException();
          return true;
        }
        // Code 14 carries a single int.
        case 14: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int value = data.readInt();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onCodeChanged(value);
          reply.writeNoException();
          return true;
        }
        // Code 15 is a string then two ints.
        case 15: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          String text = data.readString();
          int first = data.readInt();
          int second = data.readInt();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onVideoSize(text, first, second);
          reply.writeNoException();
          return true;
        }
        // Code 16 is two ints, a long, then a string. The long must be read with readLong; reading
        // an int there would shift the string that follows.
        case 16: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int first = data.readInt();
          int second = data.readInt();
          long longValue = data.readLong();
          String text = data.readString();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onLogEvent(first, second, longValue, text);
          reply.writeNoException();
          return true;
        }
        // Code 17 is two ints then a presence flag. The Bundle is built through Bundle.CREATOR
        // only when the flag is nonzero, as with code 2.
        case 17: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          int first = data.readInt();
          int second = data.readInt();
          Bundle bundle = null;
          if (data.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(data);
          }

          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onDataReady(first, second, bundle);
          reply.writeNoException();
          return true;
        }
        // Code 18 is four strings, read in the order Proxy wrote them.
        case 18: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
          String first = data.readString();
          String second = data.readString();
          String third = data.readString();
          String fourth = data.readString();
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterReadArguments(data);
          this.onLiveEvent(first, second, third, fourth);
          reply.writeNoException();
          return true;
        }
        // INTERFACE_TRANSACTION is Binder's descriptor query. It is answered with the descriptor
        // string and no token check.
        case INTERFACE_TRANSACTION:
          reply.writeString("com.zaltatro.android.zego.IZegoStateListener");
          return true;
        // Any other code goes to Binder.onTransact, which handles the framework's own codes and
        // returns false for unknown ones, so no handler runs.
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Calling side. It holds the remote IBinder and turns each listener method into a transact
     * with flags 0, so the caller blocks until the receiver replies.
     */
    private static class Proxy
      implements ZegoStateListener
    {
      /**
       * The only state: every call is sent through it, and asBinder hands it back unchanged.
       */
      private IBinder mRemote;

      Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      /**
       * Both parcels come from the Parcel pool and are recycled in finally on every path, reply
       * first. token starts at -1 so that afterClientTransact still receives a value if a write or
       * the hook throws before beforeClientTransact returns.
       */
      public void onStreamUpdate(String paramString, int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeString(paramString);
          localParcel1.writeInt(paramInt);
          // The hook sees the fully written data parcel just before it is sent; the token it
          // returns goes back to afterClientTransact.
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          // Code 1 matches TRANSACTION_onStreamUpdate. readException rethrows any exception the
          // receiver recorded in the reply.
          this.mRemote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void onStreamResult(int paramInt, ZegoStreamResult paramZegoStreamResult)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt);
          // A 1 or 0 flag goes before the object so the receiver knows whether to call
          // ZegoStreamResult.CREATOR; writeToParcel then writes the object with flags 0.
          if (paramZegoStreamResult != null) {
            localParcel1.writeInt(1);
            paramZegoStreamResult.writeToParcel(localParcel1, 0);
          } else {
            localParcel1.writeInt(0);
          }
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Sends the flag as 1 or 0 before the string, because code 3 reads the flag with readInt
       * first.
       */
      public void onSessionState(boolean paramBoolean, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          localParcel1.writeString(paramString);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(3, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Writes both strings before the flag, mirroring the read order of code 4.
       */
      public void onStartPublish(String paramString1, String paramString2, boolean paramBoolean)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(4, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Same layout as onStartPublish; only code 5 tells them apart on the receiving side.
       */
      public void onStopPublish(String paramString1, String paramString2, boolean paramBoolean)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(5, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * The flag goes before the string, matching case 6.
       */
      public void onConnectionState(boolean paramBoolean, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          localParcel1.writeString(paramString);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(6, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * The int goes before the string, matching case 7.
       */
      public void onWarning(int paramInt, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt);
          localParcel1.writeString(paramString);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(7, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * onRetry, onState and onProgress write identical layouts, so the codes 8, 9 and 10 are the
       * only thing that routes each call.
       */
      public void onRetry(int paramInt1, int paramInt2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(8, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Code 9 pairs with TRANSACTION_onState.
       */
      public void onState(int paramInt1, int paramInt2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(9, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Code 10 pairs with TRANSACTION_onProgress.
       */
      public void onProgress(int paramInt1, int paramInt2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(10, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * A single 1 or 0 int, read back by case 11.
       */
      public void onMuteChanged(boolean paramBoolean)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(11, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * writeByteArray writes the length before the bytes, so createByteArray on the other side
       * rebuilds the array, or null for a null one. The result is read from the reply after
       * readException and before finally recycles the reply, which is why it is returned from
       * inside try.
       */
      public byte[] processBuffer(byte[] paramArrayOfByte, int paramInt1, int paramInt2, boolean paramBoolean)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeByteArray(paramArrayOfByte);
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(12, localParcel1, localParcel2, 0);
          localParcel2.readException();
          byte[] result = localParcel2.createByteArray();
          return result;
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Sends the literal 13, which only case 13 in dispatchTransaction matches, since no named
       * constant exists for it.
       */
      public void onMessage(int paramInt, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt);
          localParcel1.writeString(paramString);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(13, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Sends the literal 14 with one int, matched by case 14.
       */
      public void onCodeChanged(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(14, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * The string goes first, then the two ints, matching case 15.
       */
      public void onVideoSize(String paramString, int paramInt1, int paramInt2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeString(paramString);
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(15, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * The long is written with writeLong between the ints and the string; case 16 reads it with
       * readLong in the same place.
       */
      public void onLogEvent(int paramInt1, int paramInt2, long paramLong, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          localParcel1.writeLong(paramLong);
          localParcel1.writeString(paramString);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(16, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * Bundle.writeToParcel runs only for a non-null Bundle, after a 1 flag; a null Bundle sends
       * just a 0, which case 17 turns back into null.
       */
      public void onDataReady(int paramInt1, int paramInt2, Bundle paramBundle)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          if (paramBundle != null) {
            localParcel1.writeInt(1);
            paramBundle.writeToParcel(localParcel1, 0);
          } else {
            localParcel1.writeInt(0);
          }
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(17, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      /**
       * The four strings go out in parameter order under code 18, and case 18 passes them on in
       * that order.
       */
      public void onLiveEvent(String paramString1, String paramString2, String paramString3, String paramString4)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int token = -1;
        try {
          localParcel1.writeInterfaceToken("com.zaltatro.android.zego.IZegoStateListener");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          localParcel1.writeString(paramString3);
          localParcel1.writeString(paramString4);
          token = com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.beforeClientTransact(localParcel1);
          this.mRemote.transact(18, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally {
          com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper.afterClientTransact(localParcel2, token);
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
