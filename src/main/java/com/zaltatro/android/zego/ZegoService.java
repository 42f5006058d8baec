/*
 * Defines a Binder IPC contract for controlling a streaming session from another process: stream
 * attach and detach, preview, publishing, playback, camera, audio, logging and config. It also
 * defines an abstract Stub that turns incoming transactions into calls on these methods. A
 * concrete subclass of Stub supplies the method bodies. onTransact hands each transaction to
 * dispatchTransaction, which checks the interface token and reads the arguments from the data
 * parcel in a fixed order. It then calls StackTraceHelper.afterDataRead, invokes the method, and
 * writes a no-exception header plus any result into the reply. The transaction codes and the order
 * of parcel fields form the wire contract, so whatever writes the data parcel must match them
 * exactly.
 */
package com.zaltatro.android.zego;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Declaration order here does not set transaction numbers. Each method's code is fixed by its case
 * in Stub.dispatchTransaction; for example, registerCallback, declared late, is code 1. Reordering
 * or adding methods here changes nothing on the wire.
 */
public interface ZegoService extends IInterface {

  /**
   * Arrives as transaction code 40, with no arguments and no result.
   */
  void destroy() throws RemoteException;

  /**
   * Code 3 reads the long id first and then the int type; a caller that writes them in the other
   * order gets garbage values.
   */
  void detachStream(long id, int type) throws RemoteException;

  /**
   * Code 4 reads the long, the int, the string (which may be null) and then the listener as a
   * strong binder, in that order.
   */
  void attachStream(long id, int type, String value, ZegoStateListener listener) throws RemoteException;

  /**
   * Code 5 has the same layout as code 4, except that the third field is an int flag in which any
   * nonzero value means true.
   */
  void attachStreamWithFlag(long id, int type, boolean flag, ZegoStateListener listener) throws RemoteException;

  /**
   * Code 13 reads the long, then the string, then the int mode.
   */
  void setStreamMode(long id, String value, int mode) throws RemoteException;

  /**
   * Code 47 reads the long id, then the key string, then the value string.
   */
  void updateConfig(long id, String key, String value) throws RemoteException;

  /**
   * Code 42 reads the int type before the long id, the reverse of detachStream and attachStream.
   * The int code and the string follow, and the int result is written after the no-exception
   * header.
   */
  int queryStreamState(int type, long id, int code, String value) throws RemoteException;

  /**
   * Code 43 sends the Bundle behind an int presence flag; when that flag is 0 the implementation
   * receives null instead of a Bundle.
   */
  int sendExtraParams(int type, long id, Bundle extras) throws RemoteException;

  void pause() throws RemoteException;

  void reset() throws RemoteException;

  void enableCamera(boolean enabled) throws RemoteException;

  void setLogConfig(boolean enabled, String value) throws RemoteException;

  void setVideoBitrate(int bitrate) throws RemoteException;

  void setOption(int option, String value) throws RemoteException;

  void setFocusMode(int mode) throws RemoteException;

  void flush() throws RemoteException;

  void setExtraInfo(String info) throws RemoteException;

  /**
   * Code 44 writes the returned string into the reply after the header, and a null result is
   * carried as null.
   */
  String getStreamInfo(int type, int value1, int value2, String text) throws RemoteException;

  void registerStreamCallback(ZegoStateListener listener) throws RemoteException;

  /**
   * Code 1; the callback arrives as a strong binder and is wrapped through
   * ZegoCallback.ZegoCallbackStub.asInterface before this is called.
   */
  void registerCallback(ZegoCallback callback) throws RemoteException;

  int getState() throws RemoteException;

  int getPlayState() throws RemoteException;

  void setNoiseSuppression(boolean enabled) throws RemoteException;

  void setSeekEnabled(int type, long id, boolean enabled) throws RemoteException;

  String getVersion() throws RemoteException;

  int getRetryCount() throws RemoteException;

  void setAudioMode(int mode) throws RemoteException;

  void setFlashOn(boolean on) throws RemoteException;

  /**
   * Code 36 reads the stream string and then an int flag, and returns an int result to the caller.
   */
  int startPlaying(String stream, boolean flag) throws RemoteException;

  int setVideoMode(boolean enabled) throws RemoteException;

  void setRoomId(String roomId) throws RemoteException;

  void startPreview() throws RemoteException;

  void release() throws RemoteException;

  void setMute(boolean mute, boolean flag) throws RemoteException;

  void stopPublishing() throws RemoteException;

  void stopPreview() throws RemoteException;

  void resume() throws RemoteException;

  /**
   * Code 16 reads two strings, an int mode and an int flag, in that order, and replies with the
   * int result.
   */
  int startPublishing(String stream, String value, int mode, boolean flag) throws RemoteException;

  /**
   * Code 45 uses the same parcel layout as getStreamInfo (three ints and then a string), but it
   * returns an int instead of a string.
   */
  int sendData(int type, int value1, int value2, String text) throws RemoteException;

  void setLogLevel(int level) throws RemoteException;

  boolean isCameraOn() throws RemoteException;

  boolean isRunning() throws RemoteException;

  boolean isPublishing() throws RemoteException;

  boolean isLogin() throws RemoteException;

  boolean isSupported(boolean flag) throws RemoteException;

  boolean isConnected() throws RemoteException;

  boolean isMuted() throws RemoteException;

  /**
   * Concrete subclasses supply every ZegoService method. The Stub itself only decodes parcels and
   * encodes replies, holds no state of its own, and the same object serves as both the Binder and
   * the interface.
   */
  public static abstract class Stub extends Binder implements ZegoService {
    public Stub() {
      // Registering the descriptor with this object lets a query for this descriptor in the same
      // process return the object directly instead of going through a parcel.
      attachInterface(this, "com.zaltatro.android.zego.IZegoService");
    }

    @Override
    public IBinder asBinder() {
      // The Stub is itself the Binder, so it returns itself.
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Every transaction is decoded in dispatchTransaction. Its boolean result, which tells
      // Binder whether the code was handled, is returned unchanged.
      boolean r = dispatchTransaction(code, data, reply, flags);
      // Runs after every dispatch, including codes that fall through to the default branch. It
      // does not run when dispatch throws, because the exception leaves this method first.
      StackTraceHelper.afterTransact(code, reply);
      return r;
    }

    private boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Unlike every numbered case, this branch neither checks nor reads the data parcel. Its
        // reply holds only the descriptor string, with no no-exception header in front.
        case 1598968902:
          // interface descriptor query
          reply.writeString("com.zaltatro.android.zego.IZegoService");
          return true;
        case 1: {
          // Every numbered case begins by checking the interface token that the caller wrote. A
          // mismatch makes enforceInterface throw before any argument is read or any method runs.
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          ZegoCallback _arg0 = ZegoCallback.ZegoCallbackStub.asInterface(data.readStrongBinder());
          // In every numbered case this hook runs after the last argument is read and before the
          // implementation is invoked, so adding a field means reading it above this call.
          StackTraceHelper.afterDataRead(data);
          registerCallback(_arg0);
          // The no-exception header is written only after the method returns normally. If the
          // implementation throws, neither the header nor a result is written.
          reply.writeNoException();
          return true;
        }
        case 2: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          boolean _result = isLogin();
          reply.writeNoException();
          // A boolean result travels as an int, 1 for true and 0 for false, after the header; this
          // is the same encoding used for boolean arguments.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 3: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          // Fields must be read in exactly the order they were written. The long comes first, then
          // the int, matching detachStream(id, type).
          long _arg0 = data.readLong();
          int _arg1 = data.readInt();
          StackTraceHelper.afterDataRead(data);
          detachStream(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case 4: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          long _arg0 = data.readLong();
          int _arg1 = data.readInt();
          String _arg2 = data.readString();
          // A listener crosses the process boundary as a strong binder and is converted through
          // ZegoStateListener.Stub.asInterface before use.
          ZegoStateListener _arg3 = ZegoStateListener.Stub.asInterface(data.readStrongBinder());
          StackTraceHelper.afterDataRead(data);
          attachStream(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case 5: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          long _arg0 = data.readLong();
          int _arg1 = data.readInt();
          // Any nonzero int counts as true, so 1 or 2 both give true and only 0 gives false.
          boolean _arg2 = data.readInt() != 0;
          ZegoStateListener _arg3 = ZegoStateListener.Stub.asInterface(data.readStrongBinder());
          StackTraceHelper.afterDataRead(data);
          attachStreamWithFlag(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case 6:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          // Cases with no arguments still check the token and call the hook before the method, so
          // every numbered code follows the same sequence.
          startPreview();
          reply.writeNoException();
          return true;
        case 7: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          ZegoStateListener _arg0 = ZegoStateListener.Stub.asInterface(data.readStrongBinder());
          StackTraceHelper.afterDataRead(data);
          registerStreamCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case 8:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          stopPreview();
          reply.writeNoException();
          return true;
        case 9:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          stopPublishing();
          reply.writeNoException();
          return true;
        case 10: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          boolean _result = isPublishing();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 11: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          String _arg0 = data.readString();
          StackTraceHelper.afterDataRead(data);
          setRoomId(_arg0);
          reply.writeNoException();
          return true;
        }
        case 12: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          setNoiseSuppression(_arg0);
          reply.writeNoException();
          return true;
        }
        case 13: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          long _arg0 = data.readLong();
          String _arg1 = data.readString();
          int _arg2 = data.readInt();
          StackTraceHelper.afterDataRead(data);
          // The argument order is passed straight through: the long, then the string, then the int
          // mode.
          setStreamMode(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case 14:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          release();
          reply.writeNoException();
          return true;
        case 15: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          StackTraceHelper.afterDataRead(data);
          setLogLevel(_arg0);
          reply.writeNoException();
          return true;
        }
        case 16: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          String _arg0 = data.readString();
          String _arg1 = data.readString();
          int _arg2 = data.readInt();
          // The fourth field is a boolean encoded as an int, read after the int mode.
          boolean _arg3 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          int _result = startPublishing(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          // An int result follows the no-exception header, so the caller reads the header first
          // and then the int.
          reply.writeInt(_result);
          return true;
        }
        case 17: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          String _arg0 = data.readString();
          StackTraceHelper.afterDataRead(data);
          setExtraInfo(_arg0);
          reply.writeNoException();
          return true;
        }
        case 18: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          StackTraceHelper.afterDataRead(data);
          setVideoBitrate(_arg0);
          reply.writeNoException();
          return true;
        }
        case 19: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          StackTraceHelper.afterDataRead(data);
          setFocusMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case 20: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          int _result = getState();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 21: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          int _result = getPlayState();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 22: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          StackTraceHelper.afterDataRead(data);
          setAudioMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case 23: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          // Two booleans are read in sequence: the first becomes mute and the second becomes flag.
          // Swapping the write order on the sending side would silently swap their meaning.
          boolean _arg1 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          setMute(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case 24: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          StackTraceHelper.afterDataRead(data);
          setOption(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case 25: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          String _result = getVersion();
          reply.writeNoException();
          // The string result, which may be null, follows the header.
          reply.writeString(_result);
          return true;
        }
        case 26: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          enableCamera(_arg0);
          reply.writeNoException();
          return true;
        }
        case 27: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          boolean _result = isCameraOn();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 28: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          boolean _result = isMuted();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 29: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          boolean _result = isConnected();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 30: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          int _result = getRetryCount();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 31:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          pause();
          reply.writeNoException();
          return true;
        case 32:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          resume();
          reply.writeNoException();
          return true;
        case 33: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          // Here the int comes before the long, the opposite of case 3, so each case must be
          // matched to its own signature rather than a shared pattern.
          long _arg1 = data.readLong();
          boolean _arg2 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          setSeekEnabled(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case 34:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          reset();
          reply.writeNoException();
          return true;
        case 35:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          flush();
          reply.writeNoException();
          return true;
        case 36: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          String _arg0 = data.readString();
          boolean _arg1 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          int _result = startPlaying(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 37: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          int _result = setVideoMode(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 38: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          setFlashOn(_arg0);
          reply.writeNoException();
          return true;
        }
        case 39: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          String _arg1 = data.readString();
          StackTraceHelper.afterDataRead(data);
          setLogConfig(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case 40:
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          destroy();
          reply.writeNoException();
          return true;
        case 41: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          StackTraceHelper.afterDataRead(data);
          boolean _result = isRunning();
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 42: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          long _arg1 = data.readLong();
          int _arg2 = data.readInt();
          String _arg3 = data.readString();
          StackTraceHelper.afterDataRead(data);
          // The reply order is the header and then the int. Reading the int before the header on
          // the caller side would misparse the reply.
          int _result = queryStreamState(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 43: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          long _arg1 = data.readLong();
          // A 0 flag skips the Bundle entirely and passes null. A nonzero flag means a Bundle was
          // written right after it and is rebuilt from the same parcel.
          Bundle _arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
          StackTraceHelper.afterDataRead(data);
          int _result = sendExtraParams(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 44: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          int _arg1 = data.readInt();
          int _arg2 = data.readInt();
          String _arg3 = data.readString();
          StackTraceHelper.afterDataRead(data);
          // getStreamInfo and sendData (case 45) read the same three ints and string; only the
          // method called and the reply type differ.
          String _result = getStreamInfo(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case 45: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          int _arg0 = data.readInt();
          int _arg1 = data.readInt();
          int _arg2 = data.readInt();
          String _arg3 = data.readString();
          StackTraceHelper.afterDataRead(data);
          int _result = sendData(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case 46: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          boolean _arg0 = data.readInt() != 0;
          StackTraceHelper.afterDataRead(data);
          // The boolean argument and the boolean result are both encoded as ints, and the result
          // is written as 1 or 0.
          boolean _result = isSupported(_arg0);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case 47: {
          data.enforceInterface("com.zaltatro.android.zego.IZegoService");
          long _arg0 = data.readLong();
          String _arg1 = data.readString();
          String _arg2 = data.readString();
          StackTraceHelper.afterDataRead(data);
          // This is the highest code handled here; any new method needs its own case and an unused
          // code.
          updateConfig(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
          // Codes not matched above go to Binder's own onTransact, and its return value is passed
          // back unchanged; afterTransact still runs for them in onTransact.
          return super.onTransact(code, data, reply, flags);
      }
    }
  }
}
