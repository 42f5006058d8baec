/*
 * Defines a cross-process contract for managing files and download tasks over Android Binder,
 * together with a server-side base class that unpacks incoming calls and a client-side proxy that
 * packs outgoing ones. A caller gets an implementation from FileManagerServiceStub.asInterface.
 * That returns the in-process object when the binder was registered locally, and otherwise wraps
 * the binder in FileManagerServiceProxy. Each proxy method writes the interface token and its
 * arguments into a Parcel in a fixed order, brackets the transaction with
 * StackTraceHelper.markTrace and endTrace, then reads the reply. The stub's dispatchTransact reads
 * the same fields in the same order, calls StackTraceHelper.finishRead, invokes the abstract
 * method and writes the reply, so both sides must agree on every code and every field position.
 */
package com.zaltatro.framework.service.ipc.filemanager;

import android.os.IBinder;
import android.os.IInterface;

import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Every method declares RemoteException because the call may go through the proxy to another
 * process. When asInterface finds the object locally, the same methods are called directly with no
 * Parcel encoding at all.
 */
public interface FileManagerService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
	public static abstract class FileManagerServiceStub extends android.os.Binder implements com.zaltatro.framework.service.ipc.filemanager.FileManagerService
	{
		/**
		 * Used three ways: as the interface token every proxy call writes, as the value each stub
		 * case checks with enforceInterface, and as the key for attachInterface and
		 * queryLocalInterface. Both ends must hold the identical string or every call is rejected.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.framework.service.ipc.iservice.filemanager.IFileManagerService";
		/** Construct the stub at attach it to the interface. */
		public FileManagerServiceStub()
		{
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface hand it back directly when caller and service share a process, skipping
			// the proxy and all parceling.
			this.attachInterface(this, DESCRIPTOR);
		}
		 
		/**
		 * Cast an IBinder object into a FileManagerService interface,
		 * generating a proxy if needed.
		 */
		public static com.zaltatro.framework.service.ipc.filemanager.FileManagerService asInterface(android.os.IBinder obj)
		{
			// A null binder yields null rather than a proxy, so code that calls asInterface before
			// a connection exists must check for null before calling any method.
			if ((obj==null)) {
				return null;
			}
			// queryLocalInterface returns the object attached under DESCRIPTOR only when the
			// binder lives in this process. For a binder from another process it returns null and
			// control falls through to the proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test keeps the cast below from failing if some other interface
			// happened to be attached under the same descriptor.
			if (((iin!=null)&&(iin instanceof com.zaltatro.framework.service.ipc.filemanager.FileManagerService))) {
				return ((com.zaltatro.framework.service.ipc.filemanager.FileManagerService)iin);
			}
			// A fresh proxy is built on every call to asInterface, so two results for the same
			// binder are different objects. Compare their asBinder values, not the proxies, to
			// tell whether they reach the same service.
			return new com.zaltatro.framework.service.ipc.filemanager.FileManagerService.FileManagerServiceStub.FileManagerServiceProxy(obj);
		}
		 
		/**
		 * The stub is itself the Binder, so it returns this; the proxy returns the remote binder
		 * it wraps instead.
		 */
		public android.os.IBinder asBinder()
		{
			return this;
		}
		 
		/**
		 * Entry point for every incoming transaction. The reply goes to StackTraceHelper.onCallHandled
		 * only when dispatch returns normally. If dispatch throws, onCallHandled is skipped and the
		 * exception propagates to the Binder framework. The returned value is dispatch's: true for
		 * a code handled below, otherwise whatever Binder.onTransact returned.
		 */
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// Everything is read from data and written to reply inside this call. onCallHandled only
			// sees the finished reply.
			boolean multiValue = dispatchTransact(code, data, reply, flags);
			StackTraceHelper.onCallHandled(code, reply);
			return multiValue;
		}
		 
		/**
		 * Each case follows the same order: check the token, read the arguments in exactly the
		 * order the matching proxy method wrote them, call finishRead, invoke the implementation,
		 * write the no-exception header, then write any result and any values sent back to the
		 * caller. Adding or reordering a field here without the same change in the proxy shifts
		 * every later read.
		 */
		private boolean dispatchTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// Codes not matched by any case, including unknown values from a mismatched caller,
			// drop out of the switch to Binder.onTransact at the end, and dispatch returns
			// whatever it returns.
			switch (code)
      {
        // Answers a query for the interface name by writing DESCRIPTOR alone. There is no
        // enforceInterface and no exception header, because the caller is asking which interface
        // this is rather than invoking a method.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // Wire format: an int presence flag, then the AppStateChange body only when that flag is
        // non-zero. A zero flag passes null to the implementation. The reply carries only the
        // no-exception header.
        case TRANSACTION_notifyAppState:
        {
          // enforceInterface consumes the token written by the proxy's writeInterfaceToken and
          // throws SecurityException if it differs from DESCRIPTOR. Consuming it is also what puts
          // the read position on the first argument.
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.downloadengine.entity.AppStateChange _arg0;
          // Any non-zero flag counts as present, not only 1. The proxy writes 1 for a value and 0
          // for null.
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.downloadengine.entity.AppStateChange.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          // Placed at the point in the stream matching the proxy's markTrace call, after the last
          // argument and before the implementation runs. Keep the two in step when arguments are
          // added to a transaction.
          StackTraceHelper.finishRead(data);
          this.notifyAppState(_arg0);
          // The proxy's readException reads this header before anything else, so it must come
          // before any result; nothing else follows it for this void method.
          reply.writeNoException();
          return true;
        }
        // Reads a long, an int and a String, in the order the proxy wrote them. A null String from
        // the caller arrives as null, because Parcel encodes it with a negative length.
        case TRANSACTION_notifyTaskEvent:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          int _arg1;
          _arg1 = data.readInt();
          java.lang.String _arg2;
          _arg2 = data.readString();
          StackTraceHelper.finishRead(data);
          this.notifyTaskEvent(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        // Fourteen arguments in a fixed order: two Strings, two ints, a long, four Strings, a
        // long, then four Strings. The implementation's long result is written after the
        // no-exception header, and the proxy reads it back with readLong.
        case TRANSACTION_createDownloadTask:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          long _arg4;
          _arg4 = data.readLong();
          java.lang.String _arg5;
          _arg5 = data.readString();
          java.lang.String _arg6;
          _arg6 = data.readString();
          java.lang.String _arg7;
          _arg7 = data.readString();
          java.lang.String _arg8;
          _arg8 = data.readString();
          long _arg9;
          _arg9 = data.readLong();
          java.lang.String _arg10;
          _arg10 = data.readString();
          java.lang.String _arg11;
          _arg11 = data.readString();
          java.lang.String _arg12;
          _arg12 = data.readString();
          java.lang.String _arg13;
          _arg13 = data.readString();
          StackTraceHelper.finishRead(data);
          // All fourteen reads finish before this call, so the implementation sees fully decoded
          // values. The order of the _arg variables here is the only link between wire position
          // and parameter.
          long _result = this.createDownloadTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9, _arg10, _arg11, _arg12, _arg13);
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        // Reads a String, a long and an int. The KGFile result goes back as a presence int
        // followed by the body only when it is non-null, so a null result costs four bytes and the
        // proxy returns null for it.
        case TRANSACTION_findFile:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _arg1;
          _arg1 = data.readLong();
          int _arg2;
          _arg2 = data.readInt();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFile _result = this.findFile(_arg0, _arg1, _arg2);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells the object it is
            // being written as a return value; the proxy side writes arguments with 0.
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // Reads a String and a long. writeTypedList encodes a null list as length -1, and the
        // proxy's createTypedArrayList turns that back into null, so callers can tell no list from
        // an empty one.
        case TRANSACTION_getFilesByKey:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _arg1;
          _arg1 = data.readLong();
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGFile> _result = this.getFilesByKey(_arg0, _arg1);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // Takes a single int and returns a typed list of KGFileDownloadInfo. As with other list
        // results, null from the implementation reaches the caller as null, not as an empty list.
        case TRANSACTION_getDownloadInfos:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> _result = this.getDownloadInfos(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // The FileHolder argument uses the same presence-flag scheme as every nullable Parcelable
        // here: a zero flag means the implementation receives null and no body is read.
        case TRANSACTION_getDownloadInfosByHolder:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> _result = this.getDownloadInfosByHolder(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // Single String argument. The result is a nullable KGFileDownloadInfo sent as presence
        // flag plus body, so a missing entry reaches the caller as null.
        case TRANSACTION_getDownloadInfo:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFileDownloadInfo _result = this.getDownloadInfo(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // Same shape as getDownloadInfo but returning a KGFile: a String in, and a presence flag
        // followed by the body only when the result is non-null.
        case TRANSACTION_getFileByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFile _result = this.getFileByName(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // Reads a nullable KGFile, a nullable FileHolder, a boolean sent as an int and an int. The
        // reply writes the KGDownloadJob result first and then the KGFile argument again, so
        // changes the implementation made to that file reach the caller's object.
        case TRANSACTION_startDownloadJob:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          // Booleans travel as ints; any non-zero value reads as true, so a caller that wrote 1
          // and one that wrote another non-zero value look the same here.
          _arg2 = (0!=data.readInt());
          int _arg3;
          _arg3 = data.readInt();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.KGDownloadJob _result = this.startDownloadJob(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          // Writes the first argument back after the result, in that order. The proxy reads the
          // job first and then refills the caller's KGFile from this second block, so swapping the
          // two writes would corrupt both reads.
          if ((_arg0!=null)) {
            reply.writeInt(1);
            _arg0.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // Reads a KGFile array, a nullable FileHolder and a boolean. The reply is the int result
        // followed by the same array written back, so element changes made by the implementation
        // are copied into the caller's array.
        case TRANSACTION_updateFiles:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile[] _arg0;
          // createTypedArray reads a length and then one presence flag and body per element. A
          // length of -1 yields a null array.
          _arg0 = data.createTypedArray(com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          int _result = this.updateFiles(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(_result);
          // Sends the array back after the result. The proxy's readTypedArray copies it element by
          // element into the caller's array, which works because the length cannot change between
          // the read here and the write.
          reply.writeTypedArray(_arg0, 1);
          return true;
        }
        // Same arguments and write-back as updateFiles, but the result is a long array written
        // with writeLongArray before the KGFile array. The proxy reads them in that order.
        case TRANSACTION_updateFilesIds:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile[] _arg0;
          _arg0 = data.createTypedArray(com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          // The implementation may change or replace elements of _arg0; those changes are what the
          // second write below sends back to the caller.
          long[] _result = this.updateFilesIds(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeLongArray(_result);
          reply.writeTypedArray(_arg0, 1);
          return true;
        }
        // Same layout as startDownloadJob except the last field is a second boolean instead of an
        // int. The reply again carries the job first and then the KGFile argument.
        case TRANSACTION_startDownloadJobFlag:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          boolean _arg3;
          _arg3 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          // Both the returned job and the possibly modified first argument are written after this
          // call; when _arg0 is null, only a zero flag goes back for it.
          com.zaltatro.common.filemanager.KGDownloadJob _result = this.startDownloadJobFlag(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          if ((_arg0!=null)) {
            reply.writeInt(1);
            _arg0.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // A single long in; the boolean result goes out as 1 or 0, and the proxy reads any
        // non-zero value as true.
        case TRANSACTION_isTaskActive:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isTaskActive(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a long then an int, and returns a boolean as an int. The proxy writes them in that
        // same order.
        case TRANSACTION_isTaskPaused:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          int _arg1;
          _arg1 = data.readInt();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isTaskPaused(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Takes one long and returns a boolean encoded as 1 or 0.
        case TRANSACTION_isFileReady:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isFileReady(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a String, then a FileHolder behind its presence flag. The boolean result is sent
        // as an int.
        case TRANSACTION_isHolderNamed:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.isHolderNamed(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Two Strings in order, either of which may be null on the wire, and a boolean result.
        case TRANSACTION_isSameName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isSameName(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a String, a nullable FileHolder and a boolean flag, and returns a boolean. The
        // FileHolder is passed in only, so changes the implementation makes to it are not sent
        // back.
        case TRANSACTION_checkAndFlag:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkAndFlag(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // A nullable FileHolder in and nothing out beyond the exception header; the proxy still
        // waits for this reply because it transacts synchronously.
        case TRANSACTION_releaseHolder:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          this.releaseHolder(_arg0);
          reply.writeNoException();
          return true;
        }
        // One String argument with no result. Null is a legal value on the wire and reaches the
        // implementation unchanged.
        case TRANSACTION_resumeByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.resumeByName(_arg0);
          reply.writeNoException();
          return true;
        }
        // A long in; the KGDownloadingInfo result is sent as a presence flag plus body, so the
        // caller gets null when the implementation returns null.
        case TRANSACTION_getDownloadingById:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGDownloadingInfo _result = this.getDownloadingById(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // A nullable FileHolder in, and a typed list of KGDownloadingInfo out that keeps the null
        // versus empty distinction.
        case TRANSACTION_getDownloadingByHolder:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result = this.getDownloadingByHolder(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // No arguments after the token, so finishRead immediately follows enforceInterface. The
        // whole list of KGDownloadingInfo goes back in one reply.
        case TRANSACTION_getAllDownloading:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result = this.getAllDownloading();
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // A long in and a boolean out, encoded as an int.
        case TRANSACTION_isDownloading:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isDownloading(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Two Strings in the order the proxy wrote them, and a boolean result.
        case TRANSACTION_isNameMatched:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isNameMatched(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Only a nullable FileHolder in; the boolean answer is written as 1 or 0.
        case TRANSACTION_isHolderActive:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.isHolderActive(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a String and then a boolean encoded as an int. It returns a boolean, so the caller
        // learns the outcome, not just that the call completed.
        case TRANSACTION_setEnabled:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          boolean _result = this.setEnabled(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // A long followed by an int, with no result; the reply holds only the exception header.
        case TRANSACTION_setPriority:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          int _arg1;
          _arg1 = data.readInt();
          StackTraceHelper.finishRead(data);
          this.setPriority(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // No arguments and no result, so the reply carries just the header. The call still blocks
        // the proxy until the implementation returns.
        case TRANSACTION_clearAll:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          this.clearAll();
          reply.writeNoException();
          return true;
        }
        // One String argument and a void result.
        case TRANSACTION_pauseByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.pauseByName(_arg0);
          reply.writeNoException();
          return true;
        }
        // Reads a long, then a FileHolder behind its presence flag; nothing but the header is
        // written back.
        case TRANSACTION_attachHolder:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          this.attachHolder(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Reads a String, a nullable FileHolder and a second String, in that order, and returns a
        // boolean.
        case TRANSACTION_checkHolderPath:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          java.lang.String _arg2;
          _arg2 = data.readString();
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkHolderPath(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // createLongArray reads a length and then that many longs; length -1 gives null. The
        // FileHolder follows the whole array in the stream.
        case TRANSACTION_checkIds:
        {
          data.enforceInterface(DESCRIPTOR);
          long[] _arg0;
          _arg0 = data.createLongArray();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkIds(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a long, a nullable FileHolder and a boolean; returns a boolean as an int.
        case TRANSACTION_checkHolder:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkHolder(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // The FileHolder comes first here and the int follows it, the reverse of several other
        // holder calls. The proxy must write them in this same order.
        case TRANSACTION_checkHolderStatus:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkHolderStatus(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Two ints in order and a boolean result. Swapping them on one side only would pass each
        // value into the other parameter with no error raised.
        case TRANSACTION_checkFlags:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkFlags(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a nullable FileHolder and then a String array; createStringArray returns null when
        // the length is -1. The int result is written after the header.
        case TRANSACTION_countFilesByNames:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.FileHolder _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          java.lang.String[] _arg1;
          _arg1 = data.createStringArray();
          StackTraceHelper.finishRead(data);
          int _result = this.countFilesByNames(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        // Reads a String, an int and a second String, and returns a boolean.
        case TRANSACTION_checkNamed:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          java.lang.String _arg2;
          _arg2 = data.readString();
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkNamed(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Five fields in order: long, int, boolean as int, String, String. The boolean result is
        // written as 1 or 0.
        case TRANSACTION_updateTask:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          int _arg1;
          _arg1 = data.readInt();
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          java.lang.String _arg3;
          _arg3 = data.readString();
          java.lang.String _arg4;
          _arg4 = data.readString();
          StackTraceHelper.finishRead(data);
          boolean _result = this.updateTask(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // A long array, an int, a boolean and a String, in that order; the int result is sent back
        // alone, and the array is not returned.
        case TRANSACTION_updateLongs:
        {
          data.enforceInterface(DESCRIPTOR);
          long[] _arg0;
          _arg0 = data.createLongArray();
          int _arg1;
          _arg1 = data.readInt();
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          java.lang.String _arg3;
          _arg3 = data.readString();
          StackTraceHelper.finishRead(data);
          int _result = this.updateLongs(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        // One String argument and a void result.
        case TRANSACTION_removeByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.removeByName(_arg0);
          reply.writeNoException();
          return true;
        }
        // Reads a String and then an int; returns nothing but the header.
        case TRANSACTION_setTypeForName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          StackTraceHelper.finishRead(data);
          this.setTypeForName(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // The second field is a binder, not a Parcelable.
        // DownloadListenerHolder.DownloadListener2.asInterface turns it into an object the
        // implementation can keep and call back later, which from another process means calling
        // into the original caller.
        case TRANSACTION_addCallback:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          com.zaltatro.common.filemanager.DownloadListenerHolder _arg1;
          // readStrongBinder yields the caller's binder, or null when the proxy wrote null for a
          // missing callback.
          _arg1 = com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2.asInterface(data.readStrongBinder());
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          StackTraceHelper.finishRead(data);
          boolean _result = this.addCallback(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Same int-then-binder layout as addCallback, without the trailing boolean or the boolean
        // result.
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          com.zaltatro.common.filemanager.DownloadListenerHolder _arg1;
          _arg1 = com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2.asInterface(data.readStrongBinder());
          StackTraceHelper.finishRead(data);
          this.registerCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // A single int in and nothing out.
        case TRANSACTION_removeByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          StackTraceHelper.finishRead(data);
          this.removeByType(_arg0);
          reply.writeNoException();
          return true;
        }
        // Receives the caller's FileListener as a binder and wraps it with
        // FileListener.Stub.asInterface. Wrappers from separate calls need not be the same object,
        // so pairing a registration with a later unregisterListener should compare their asBinder
        // values.
        case TRANSACTION_registerListener:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.FileListener _arg0;
          _arg0 = com.zaltatro.common.filemanager.FileListener.Stub.asInterface(data.readStrongBinder());
          StackTraceHelper.finishRead(data);
          this.registerListener(_arg0);
          reply.writeNoException();
          return true;
        }
        // Same binder decoding as registerListener. The wrapper passed here is built fresh from
        // the incoming binder and is not the object received at registration.
        case TRANSACTION_unregisterListener:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.FileListener _arg0;
          _arg0 = com.zaltatro.common.filemanager.FileListener.Stub.asInterface(data.readStrongBinder());
          StackTraceHelper.finishRead(data);
          this.unregisterListener(_arg0);
          reply.writeNoException();
          return true;
        }
        // Decodes the caller's FileObserver binder the same way the listener calls do, with
        // FileObserver.Stub.asInterface.
        case TRANSACTION_registerObserver:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.FileObserver _arg0;
          _arg0 = com.zaltatro.common.filemanager.FileObserver.Stub.asInterface(data.readStrongBinder());
          StackTraceHelper.finishRead(data);
          this.registerObserver(_arg0);
          reply.writeNoException();
          return true;
        }
        // No arguments and a void result.
        case TRANSACTION_stopAll:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          this.stopAll();
          reply.writeNoException();
          return true;
        }
        // Takes one int and returns an int count.
        case TRANSACTION_getCountByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          StackTraceHelper.finishRead(data);
          int _result = this.getCountByType(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        // Reads an int and then a nullable FileHolder; a void result.
        case TRANSACTION_bindHolder:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          this.bindHolder(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Reads an int and then a String, and writes only the exception header back.
        case TRANSACTION_setPathForType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          this.setPathForType(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Same int-then-String layout as setPathForType, with a void result.
        case TRANSACTION_setStringByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          this.setStringByType(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // An int in and a String out; writeString encodes null so the proxy's readString can
        // return null.
        case TRANSACTION_getNameByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.getNameByType(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // One String argument and a void result.
        case TRANSACTION_cancelByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.cancelByName(_arg0);
          reply.writeNoException();
          return true;
        }
        // No arguments; returns a String that may be null on the wire.
        case TRANSACTION_getCurrentName:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.getCurrentName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // Int then String in, nothing out.
        case TRANSACTION_setNameByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          this.setNameByType(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Int then String in, nothing out; the same layout as setNameByType but a different code.
        case TRANSACTION_renameByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          this.renameByType(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Two nullable Parcelables in order, a KGFile and then a FileHolder, each behind its own
        // presence flag. The boolean result is sent as an int.
        case TRANSACTION_isFileHeld:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.isFileHeld(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads a long and a nullable FileHolder, and returns a boolean.
        case TRANSACTION_checkAttach:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.checkAttach(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Same argument layout as checkAttach, a long followed by a nullable FileHolder, with a
        // boolean result.
        case TRANSACTION_releaseFile:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          com.zaltatro.common.filemanager.entity.FileHolder _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.releaseFile(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // A long in; the KGFile result is sent as presence flag plus body.
        case TRANSACTION_getFileById:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFile _result = this.getFileById(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // Reads a long then a String, and returns a boolean.
        case TRANSACTION_isKeyMatched:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          boolean _result = this.isKeyMatched(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // A long array in, null if the proxy sent length -1; a typed list of KGFile out.
        case TRANSACTION_getFilesByIds:
        {
          data.enforceInterface(DESCRIPTOR);
          long[] _arg0;
          _arg0 = data.createLongArray();
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGFile> _result = this.getFilesByIds(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // A nullable KGFile in, passed in only: unlike startDownloadJob, nothing about the file is
        // written back, so changes the implementation makes are not seen by the caller.
        case TRANSACTION_addFile:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          this.addFile(_arg0);
          reply.writeNoException();
          return true;
        }
        // Reads a long, a String and a nullable FileHolder. The result is a typed array written
        // with the return-value flag, and a null array reaches the caller as null.
        case TRANSACTION_getDownloadInfosArray:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          java.lang.String _arg1;
          _arg1 = data.readString();
          com.zaltatro.common.filemanager.entity.FileHolder _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.zaltatro.common.filemanager.entity.FileHolder.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFileDownloadInfo[] _result = this.getDownloadInfosArray(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeTypedArray(_result, 1);
          return true;
        }
        // Only a nullable KGFile in and a boolean out; the file is not written back.
        case TRANSACTION_isFileValid:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.KGFile _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          boolean _result = this.isFileValid(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // A long array in and a KGFile array out; the proxy rebuilds the result with
        // createTypedArray.
        case TRANSACTION_getFilesArray:
        {
          data.enforceInterface(DESCRIPTOR);
          long[] _arg0;
          _arg0 = data.createLongArray();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFile[] _result = this.getFilesArray(_arg0);
          reply.writeNoException();
          reply.writeTypedArray(_result, 1);
          return true;
        }
        // One String in; the KGFile result is nullable and sent as flag plus body.
        case TRANSACTION_findFileByPath:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.KGFile _result = this.findFileByPath(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // No arguments; the result is a raw Map sent with writeMap, which writes each key and
        // value with writeValue. Any entry of a type Parcel cannot write makes writeMap throw
        // while building the reply.
        case TRANSACTION_getStatusMap:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          java.util.Map _result = this.getStatusMap();
          reply.writeNoException();
          // The proxy decodes this with readHashMap and its own class loader, so every key and
          // value class must be loadable in the caller's process.
          reply.writeMap(_result);
          return true;
        }
        // An int in and a typed list of KGDownloadingInfo out.
        case TRANSACTION_getDownloadingByType:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result = this.getDownloadingByType(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // One String in and a typed list of KGDownloadingInfo out.
        case TRANSACTION_getDownloadingByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result = this.getDownloadingByName(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // A long in and a typed list of FileHolder out.
        case TRANSACTION_getHoldersById:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          java.util.List<com.zaltatro.common.filemanager.entity.FileHolder> _result = this.getHoldersById(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        // A long in and a String out, null allowed.
        case TRANSACTION_getNameById:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.getNameById(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // Reads a String, a long and two more Strings, in that order, and returns a String.
        case TRANSACTION_resolveFileUrl:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _arg1;
          _arg1 = data.readLong();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.resolveFileUrl(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // One String argument and a void result.
        case TRANSACTION_pauseByPath:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.pauseByPath(_arg0);
          reply.writeNoException();
          return true;
        }
        // A nullable ResourceTrackerInfo in, using the presence-flag scheme; only the header comes
        // back.
        case TRANSACTION_reportTracker:
        {
          data.enforceInterface(DESCRIPTOR);
          com.zaltatro.common.filemanager.entity.ResourceTrackerInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.zaltatro.common.filemanager.entity.ResourceTrackerInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          StackTraceHelper.finishRead(data);
          this.reportTracker(_arg0);
          reply.writeNoException();
          return true;
        }
        // A String in; the TrackerResult result is sent as a presence flag plus body.
        case TRANSACTION_getTrackerResult:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          com.zaltatro.common.filemanager.entity.TrackerResult _result = this.getTrackerResult(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, 1);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        // A String in and an int out.
        case TRANSACTION_getStatusByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          int _result = this.getStatusByName(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        // Only the length of the caller's long array travels in, not its contents. The stub
        // allocates a fresh zero-filled array of that size, the implementation fills it, and the
        // reply sends the int result followed by the whole array. For example, a caller passing
        // long[3] sends 3, the implementation gets {0,0,0}, and the caller's array receives
        // whatever three values the implementation stored.
        case TRANSACTION_fetchLongValues:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long[] _arg1;
          int _arg1_length = data.readInt();
          // A negative length is how the proxy marks a null array, so the implementation then
          // receives null instead of an array.
          if ((_arg1_length<0)) {
            _arg1 = null;
          }
          else {
            // New arrays of long start as zeros, so any slot the implementation does not set comes
            // back as 0 and overwrites the caller's old value.
            _arg1 = new long[_arg1_length];
          }
          StackTraceHelper.finishRead(data);
          int _result = this.fetchLongValues(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          // Written after the int result; the proxy reads them in that order and copies the array
          // into the caller's own instance.
          reply.writeLongArray(_arg1);
          return true;
        }
        // Five fields in order: String, int, boolean as int, int, int. There is no result.
        case TRANSACTION_notifyNetworkState:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          StackTraceHelper.finishRead(data);
          this.notifyNetworkState(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          return true;
        }
        // A String in and a String out.
        case TRANSACTION_getLocalPath:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.getLocalPath(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // No arguments; returns a boolean as 1 or 0.
        case TRANSACTION_isIdle:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          boolean _result = this.isIdle();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // No arguments and a void result.
        case TRANSACTION_pauseAll:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          this.pauseAll();
          reply.writeNoException();
          return true;
        }
        // No arguments; returns a boolean as an int, with the same shape as isIdle but its own
        // code.
        case TRANSACTION_isRunning:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          boolean _result = this.isRunning();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        // Reads String, String, long, String in that order and returns a String. Placing the long
        // third means adding a String before it would shift every later read.
        case TRANSACTION_resolvePath:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          long _arg2;
          _arg2 = data.readLong();
          java.lang.String _arg3;
          _arg3 = data.readString();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.resolvePath(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // One long in, nothing out.
        case TRANSACTION_pauseTask:
        {
          data.enforceInterface(DESCRIPTOR);
          long _arg0;
          _arg0 = data.readLong();
          StackTraceHelper.finishRead(data);
          this.pauseTask(_arg0);
          reply.writeNoException();
          return true;
        }
        // Reads a String then a long, with a void result.
        case TRANSACTION_setSize:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _arg1;
          _arg1 = data.readLong();
          StackTraceHelper.finishRead(data);
          this.setSize(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Same String-then-long layout as setSize, under its own code.
        case TRANSACTION_setProgress:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          long _arg1;
          _arg1 = data.readLong();
          StackTraceHelper.finishRead(data);
          this.setProgress(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Reads two Strings and returns a long array, which is null on the proxy side when the
        // implementation returns null.
        case TRANSACTION_getIdsByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          long[] _result = this.getIdsByName(_arg0, _arg1);
          reply.writeNoException();
          reply.writeLongArray(_result);
          return true;
        }
        // Two Strings in and a String out.
        case TRANSACTION_getPathByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.getPathByName(_arg0, _arg1);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // Three Strings in order and one String out.
        case TRANSACTION_resolveName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          StackTraceHelper.finishRead(data);
          java.lang.String _result = this.resolveName(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // A String and a byte array in, where createByteArray gives null for length -1; only the
        // int result goes back, so the bytes flow one way.
        case TRANSACTION_writeData:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          byte[] _arg1;
          _arg1 = data.createByteArray();
          StackTraceHelper.finishRead(data);
          int _result = this.writeData(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        // Unlike fetchLongValues, the caller's full byte array is sent in, so the implementation
        // sees its current contents. After the int result the array is written back and copied
        // into the caller's buffer, making it an in-and-out buffer.
        case TRANSACTION_readData:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          byte[] _arg1;
          _arg1 = data.createByteArray();
          StackTraceHelper.finishRead(data);
          int _result = this.readData(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          // Sent after the int result; the proxy's readByteArray copies it into the caller's
          // array, which only works while the length stays the one received.
          reply.writeByteArray(_arg1);
          return true;
        }
        // No arguments and a void result.
        case TRANSACTION_clearAllTasks:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          this.clearAllTasks();
          reply.writeNoException();
          return true;
        }
        // One String in, nothing out.
        case TRANSACTION_deleteByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.deleteByName(_arg0);
          reply.writeNoException();
          return true;
        }
        // One String in, nothing out.
        case TRANSACTION_stopByName:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.stopByName(_arg0);
          reply.writeNoException();
          return true;
        }
        // Reads two Strings then an int, with a void result.
        case TRANSACTION_addRecord:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _arg2;
          _arg2 = data.readInt();
          StackTraceHelper.finishRead(data);
          this.addRecord(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        // One String in, nothing out.
        case TRANSACTION_removeByPath:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          StackTraceHelper.finishRead(data);
          this.removeByPath(_arg0);
          reply.writeNoException();
          return true;
        }
        // Two Strings in order and a void result.
        case TRANSACTION_renameFile:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          StackTraceHelper.finishRead(data);
          this.renameFile(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // No arguments; returns an int.
        case TRANSACTION_getTaskCount:
        {
          data.enforceInterface(DESCRIPTOR);
          StackTraceHelper.finishRead(data);
          int _result = this.getTaskCount();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
      }
      
			// Reached for every code no case matched; its return value becomes dispatch's result
			// and is what onTransact returns.
			return super.onTransact(code, data, reply, flags);
		}
		 
		/**
		 * Client side of the contract. Each interface call becomes one transaction on the wrapped
		 * binder with flags 0, which is a synchronous call, so the caller's thread waits until the
		 * service has written its reply.
		 */
		private static class FileManagerServiceProxy implements com.zaltatro.framework.service.ipc.filemanager.FileManagerService
		{
		    /**
		     * Set once in the constructor; every method transacts on it and asBinder hands it out.
		     */
		    private IBinder remote;
	
	    	/**
	    	 * Package-private, so proxies are made only by asInterface after a local lookup has
	    	 * failed.
	    	 */
	    	FileManagerServiceProxy(IBinder remote) {
	    		this.remote = remote;
	    	}
	
			/**
			 * Returns the wrapped binder rather than this, so callers that register the service or
			 * compare identities work with the real remote object.
			 */
			public IBinder asBinder()
	    {
	      return remote;
	    }
	    
	    /**
	     * Shows the shape every proxy method repeats: take two pooled Parcels, write the token and
	     * arguments, mark the request, transact, let readException rethrow any exception the
	     * service reported, read any results, then end the trace and recycle both Parcels in
	     * finally. Here the AppStateChange is sent behind a presence flag, so null is allowed.
	     */
	    @Override public void notifyAppState(com.zaltatro.common.filemanager.downloadengine.entity.AppStateChange state) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        // Stays -1 if writing the arguments throws before markTrace runs, so endTrace in the
        // finally block always gets a defined value.
        int _scsl = -1;
        try {
          // Read back by the stub's enforceInterface; a mismatch there surfaces here as an
          // exception from readException.
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((state!=null)) {
            _data.writeInt(1);
            // Flag 0 marks an argument write, in contrast to the stub's return-value flag 1.
            state.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Called after the last argument is written, matching finishRead on the stub side after
          // the last read. The value it returns is kept for endTrace.
          _scsl = StackTraceHelper.markTrace(_data);
          // Flags 0 makes this a blocking two-way call. If the remote process has died, transact
          // throws a RemoteException and the finally block still cleans up.
          remote.transact(FileManagerServiceStub.TRANSACTION_notifyAppState, _data, _reply, 0);
          // Consumes the header written by writeNoException, or rethrows the exception the stub
          // reported. It must be the first read from the reply.
          _reply.readException();
	      }
        finally {
  	      // Runs before recycling so it still sees a live reply Parcel; once recycled, both
  	      // Parcels go back to the pool and must not be touched.
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Writes a long, an int and a String in the order the stub reads them; the reply holds
	     * only the header.
	     */
	    @Override public void notifyTaskEvent(long msg, int type, java.lang.String reason) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(msg);
          _data.writeInt(type);
          _data.writeString(reason);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_notifyTaskEvent, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Writes all fourteen arguments in the stub's read order and returns the long that follows
	     * the reply header. The parameter order is all that ties each value to its slot, since
	     * nothing is named on the wire.
	     */
	    @Override public long createDownloadTask(java.lang.String bundleKey, java.lang.String caller, int module, int privilege, long accountId, java.lang.String location, java.lang.String md5, java.lang.String fileSha1, java.lang.String description, long fileSize, java.lang.String downloadUrl, java.lang.String shareUrl, java.lang.String fileId, java.lang.String type) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      // Assigned only inside the try; if transact or readException throws, the finally block
	      // runs and the exception leaves before the return.
	      long _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _data.writeString(caller);
          _data.writeInt(module);
          _data.writeInt(privilege);
          _data.writeLong(accountId);
          _data.writeString(location);
          _data.writeString(md5);
          _data.writeString(fileSha1);
          _data.writeString(description);
          _data.writeLong(fileSize);
          _data.writeString(downloadUrl);
          _data.writeString(shareUrl);
          _data.writeString(fileId);
          _data.writeString(type);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_createDownloadTask, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readLong();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a String, a long and an int. The reply holds a presence flag, then a KGFile body
	     * only when the flag is non-zero, so a null result costs no body read.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFile findFile(java.lang.String bundleKey, long fileId, int fileStatus) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFile _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _data.writeLong(fileId);
          _data.writeInt(fileStatus);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_findFile, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Returns the list built by createTypedArrayList, which is null when the stub wrote a null
	     * list and empty when it wrote an empty one.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGFile> getFilesByKey(java.lang.String bundleKey, long fileId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGFile> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _data.writeLong(fileId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getFilesByKey, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * One int out and a typed list of KGFileDownloadInfo back.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> getDownloadInfos(int status) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(status);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadInfos, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGFileDownloadInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Writes the holder behind a presence flag; null is a legal argument and reaches the
	     * implementation as null.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> getDownloadInfosByHolder(com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadInfosByHolder, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGFileDownloadInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String and returns a KGFileDownloadInfo or null, following the reply's
	     * presence flag.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFileDownloadInfo getDownloadInfo(java.lang.String bundleKey) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFileDownloadInfo _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadInfo, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.KGFileDownloadInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Same decoding as getDownloadInfo but for a KGFile result.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFile getFileByName(java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFile _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getFileByName, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the file and holder behind presence flags, then the boolean as 1 or 0 and the int.
	     * The reply is read as the job first, then an updated copy of the file written into the
	     * caller's own KGFile.
	     */
	    @Override public com.zaltatro.common.filemanager.KGDownloadJob startDownloadJob(com.zaltatro.common.filemanager.entity.KGFile file, com.zaltatro.common.filemanager.entity.FileHolder holder, boolean start, int downloadMode) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.KGDownloadJob _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((file!=null)) {
            _data.writeInt(1);
            file.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Booleans are sent as 1 or 0; the stub treats any non-zero value as true.
          _data.writeInt(((start)?(1):(0)));
          _data.writeInt(downloadMode);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_startDownloadJob, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.KGDownloadJob.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
          // The stub writes a non-zero flag only when it received a file, which happens only when
          // the caller passed a non-null one, so file is not null when this branch runs.
          if ((0!=_reply.readInt())) {
            // Refills the caller's object in place rather than returning a new one, so callers
            // holding file see the implementation's changes after the call.
            file.readFromParcel(_reply);
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the KGFile array, the holder behind a flag, and the boolean. The reply returns an
	     * int and then the array, which is copied back into the caller's array so element changes
	     * made by the service appear in place.
	     */
	    @Override public int updateFiles(com.zaltatro.common.filemanager.entity.KGFile[] files, com.zaltatro.common.filemanager.entity.FileHolder holder, boolean insert) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeTypedArray writes the length and then a presence flag and body for each element,
          // so null elements are allowed.
          _data.writeTypedArray(files, 0);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(((insert)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_updateFiles, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies into the existing array rather than replacing it; Parcel.readTypedArray
          // requires the length read to equal files.length and throws otherwise.
          _reply.readTypedArray(files, com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Same request and array write-back as updateFiles, but the long array result is read
	     * before the KGFile array is refilled.
	     */
	    @Override public long[] updateFilesIds(com.zaltatro.common.filemanager.entity.KGFile[] files, com.zaltatro.common.filemanager.entity.FileHolder holder, boolean insert) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      long[] _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedArray(files, 0);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(((insert)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_updateFilesIds, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createLongArray();
          _reply.readTypedArray(files, com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Same request and reply layout as startDownloadJob, except that the last argument is a
	     * second boolean.
	     */
	    @Override public com.zaltatro.common.filemanager.KGDownloadJob startDownloadJobFlag(com.zaltatro.common.filemanager.entity.KGFile file, com.zaltatro.common.filemanager.entity.FileHolder holder, boolean start, boolean flag) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.KGDownloadJob _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((file!=null)) {
            _data.writeInt(1);
            file.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(((start)?(1):(0)));
          _data.writeInt(((flag)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_startDownloadJobFlag, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.KGDownloadJob.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
          if ((0!=_reply.readInt())) {
            // Updates the caller's KGFile in place, as in startDownloadJob; the returned job is a
            // separate, newly created object.
            file.readFromParcel(_reply);
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long and returns true for any non-zero int in the reply.
	     */
	    @Override public boolean isTaskActive(long taskId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(taskId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isTaskActive, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long then an int, and returns a boolean.
	     */
	    @Override public boolean isTaskPaused(long id, int stage) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(id);
          _data.writeInt(stage);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isTaskPaused, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long and returns a boolean.
	     */
	    @Override public boolean isFileReady(long fileId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isFileReady, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a String and then the holder behind a presence flag; returns a boolean.
	     */
	    @Override public boolean isHolderNamed(java.lang.String holderId, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(holderId);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isHolderNamed, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends two Strings in order; returns a boolean.
	     */
	    @Override public boolean isSameName(java.lang.String location, java.lang.String fileSha1) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _data.writeString(fileSha1);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isSameName, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a String, the holder behind a flag and a boolean as 1 or 0; returns a boolean. The
	     * holder is not read back from the reply.
	     */
	    @Override public boolean checkAndFlag(java.lang.String fileSha1, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean willDownload) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fileSha1);
          if ((fileHolderName!=null)) {
            _data.writeInt(1);
            fileHolderName.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(((willDownload)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkAndFlag, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the holder behind a flag and returns nothing, though it still blocks until the
	     * service has processed the call.
	     */
	    @Override public void releaseHolder(com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((fileHolderName!=null)) {
            _data.writeInt(1);
            fileHolderName.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_releaseHolder, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void resumeByName(java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_resumeByName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one long and returns a KGDownloadingInfo or null per the reply flag.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGDownloadingInfo getDownloadingById(long id) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGDownloadingInfo _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(id);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadingById, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.KGDownloadingInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the holder behind a flag and returns a typed list, null or empty exactly as the
	     * service produced it.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getDownloadingByHolder(com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadingByHolder, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGDownloadingInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends only the token and returns the full list of KGDownloadingInfo.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getAllDownloading() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getAllDownloading, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGDownloadingInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long; returns a boolean.
	     */
	    @Override public boolean isDownloading(long fileId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isDownloading, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends two Strings; returns a boolean.
	     */
	    @Override public boolean isNameMatched(java.lang.String name, java.lang.String fileSha1) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          _data.writeString(fileSha1);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isNameMatched, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the holder behind a flag; returns a boolean.
	     */
	    @Override public boolean isHolderActive(com.zaltatro.common.filemanager.entity.FileHolder holderName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((holderName!=null)) {
            _data.writeInt(1);
            holderName.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isHolderActive, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a String and a boolean as 1 or 0; returns the boolean the service wrote.
	     */
	    @Override public boolean setEnabled(java.lang.String fileSha1, boolean enable) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fileSha1);
          _data.writeInt(((enable)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setEnabled, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long then an int; void.
	     */
	    @Override public void setPriority(long taskId, int priority) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(taskId);
          _data.writeInt(priority);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setPriority, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends only the token; void, but synchronous, so it returns after the service's clearAll
	     * has finished.
	     */
	    @Override public void clearAll() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_clearAll, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void pauseByName(java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_pauseByName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a long and then the holder behind a flag; void.
	     */
	    @Override public void attachHolder(long fileId, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_attachHolder, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a String, the holder behind a flag and a second String, in that order; returns a
	     * boolean.
	     */
	    @Override public boolean checkHolderPath(java.lang.String bundleKey, com.zaltatro.common.filemanager.entity.FileHolder holder, java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkHolderPath, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * writeLongArray sends -1 for a null array, which the stub's createLongArray turns back
	     * into null. The holder follows the array.
	     */
	    @Override public boolean checkIds(long[] fileIds, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLongArray(fileIds);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkIds, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long, the holder behind a flag and a boolean; returns a boolean.
	     */
	    @Override public boolean checkHolder(long fileId, com.zaltatro.common.filemanager.entity.FileHolder holder, boolean multiple) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(((multiple)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkHolder, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Writes the holder before the int, matching the stub's read order for this code.
	     */
	    @Override public boolean checkHolderStatus(com.zaltatro.common.filemanager.entity.FileHolder holder, int filterStatus) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(filterStatus);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkHolderStatus, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends two ints in order and returns a boolean; both values are plain ints, so a swap
	     * would go unnoticed.
	     */
	    @Override public boolean checkFlags(int removeFlag, int addFlag) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(removeFlag);
          _data.writeInt(addFlag);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkFlags, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the holder behind a flag and then a String array; writeStringArray sends -1 for
	     * null. Returns an int.
	     */
	    @Override public int countFilesByNames(com.zaltatro.common.filemanager.entity.FileHolder holderId, java.lang.String[] names) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((holderId!=null)) {
            _data.writeInt(1);
            holderId.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeStringArray(names);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_countFilesByNames, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a String, an int and a String; returns a boolean.
	     */
	    @Override public boolean checkNamed(java.lang.String bundleKey, int fileStatus, java.lang.String status) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _data.writeInt(fileStatus);
          _data.writeString(status);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkNamed, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends long, int, boolean, String, String in that order; returns a boolean.
	     */
	    @Override public boolean updateTask(long id, int status, boolean restartFlag, java.lang.String fileHash, java.lang.String holderName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(id);
          _data.writeInt(status);
          _data.writeInt(((restartFlag)?(1):(0)));
          _data.writeString(fileHash);
          _data.writeString(holderName);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_updateTask, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the long array, an int, a boolean and a String; returns an int. The array is not
	     * read back, so service-side changes to it are not seen here.
	     */
	    @Override public int updateLongs(long[] ids, int stage, boolean value, java.lang.String fileName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLongArray(ids);
          _data.writeInt(stage);
          _data.writeInt(((value)?(1):(0)));
          _data.writeString(fileName);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_updateLongs, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void removeByName(java.lang.String fileName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fileName);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_removeByName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a String then an int; void.
	     */
	    @Override public void setTypeForName(java.lang.String fileName, int position) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fileName);
          _data.writeInt(position);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setTypeForName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends the callback as its binder, or null when no callback is given, so the service can
	     * call back into this process later. Returns a boolean.
	     */
	    @Override public boolean addCallback(int state, com.zaltatro.common.filemanager.DownloadListenerHolder callbackId, boolean isRunning) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(state);
          // asBinder gives the underlying binder of the callback; the service rebuilds a usable
          // object from it with DownloadListener2.asInterface.
          _data.writeStrongBinder((((callbackId!=null))?(callbackId.asBinder()):(null)));
          _data.writeInt(((isRunning)?(1):(0)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_addCallback, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Same int-then-binder request as addCallback, with no trailing boolean and no result.
	     */
	    @Override public void registerCallback(int state, com.zaltatro.common.filemanager.DownloadListenerHolder callbackId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(state);
          _data.writeStrongBinder((((callbackId!=null))?(callbackId.asBinder()):(null)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one int; void.
	     */
	    @Override public void removeByType(int taskType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_removeByType, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Passes the listener as a binder so the service holds a live reference back into this
	     * process rather than a copy.
	     */
	    @Override public void registerListener(com.zaltatro.common.filemanager.FileListener fileListener) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((fileListener!=null))?(fileListener.asBinder()):(null)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_registerListener, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends the same binder used at registration; on the service side that binder, not the
	     * wrapper object, is what identifies this listener.
	     */
	    @Override public void unregisterListener(com.zaltatro.common.filemanager.FileListener fileListener) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((fileListener!=null))?(fileListener.asBinder()):(null)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_unregisterListener, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Passes the observer as a binder, or null if none is given.
	     */
	    @Override public void registerObserver(com.zaltatro.common.filemanager.FileObserver observer) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((observer!=null))?(observer.asBinder()):(null)));
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_registerObserver, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends only the token; void.
	     */
	    @Override public void stopAll() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_stopAll, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one int and returns the int from the reply.
	     */
	    @Override public int getCountByType(int taskType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getCountByType, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends an int then the holder behind a flag; void.
	     */
	    @Override public void bindHolder(int code, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_bindHolder, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends an int then a String; void.
	     */
	    @Override public void setPathForType(int downloadType, java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(downloadType);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setPathForType, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends an int then a String; void.
	     */
	    @Override public void setStringByType(int fileTypeId, java.lang.String resourceId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(fileTypeId);
          _data.writeString(resourceId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setStringByType, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one int and returns a String, which may be null.
	     */
	    @Override public java.lang.String getNameByType(int fileType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(fileType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getNameByType, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void cancelByName(java.lang.String fileName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fileName);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_cancelByName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends only the token and returns a String, possibly null.
	     */
	    @Override public java.lang.String getCurrentName() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getCurrentName, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends an int then a String; void.
	     */
	    @Override public void setNameByType(int fileType, java.lang.String fileName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(fileType);
          _data.writeString(fileName);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setNameByType, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends an int then a String; void.
	     */
	    @Override public void renameByType(int fileType, java.lang.String newName) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(fileType);
          _data.writeString(newName);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_renameByType, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends the file and then the holder, each behind its own presence flag; returns a
	     * boolean. Neither object is read back.
	     */
	    @Override public boolean isFileHeld(com.zaltatro.common.filemanager.entity.KGFile file, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((file!=null)) {
            _data.writeInt(1);
            file.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isFileHeld, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long and then the holder behind a flag; returns a boolean.
	     */
	    @Override public boolean checkAttach(long fileId, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_checkAttach, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Same request as checkAttach under its own code; returns a boolean.
	     */
	    @Override public boolean releaseFile(long fileId, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_releaseFile, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long and returns a KGFile or null per the reply flag.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFile getFileById(long fileId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFile _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getFileById, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long then a String; returns a boolean.
	     */
	    @Override public boolean isKeyMatched(long fileId, java.lang.String bundleKey) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _data.writeString(bundleKey);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isKeyMatched, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long array, -1 for null, and returns a typed list of KGFile.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGFile> getFilesByIds(long[] ids) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGFile> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLongArray(ids);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getFilesByIds, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the file behind a presence flag and reads nothing back, so the caller's KGFile is
	     * not updated by this call.
	     */
	    @Override public void addFile(com.zaltatro.common.filemanager.entity.KGFile kgFile) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((kgFile!=null)) {
            _data.writeInt(1);
            kgFile.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_addFile, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a long, a String and the holder behind a flag. createTypedArray returns null when
	     * the service returned null and an empty array when it returned an empty one.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFileDownloadInfo[] getDownloadInfosArray(long fileId, java.lang.String bundleKey, com.zaltatro.common.filemanager.entity.FileHolder holder) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFileDownloadInfo[] _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _data.writeString(bundleKey);
          if ((holder!=null)) {
            _data.writeInt(1);
            holder.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadInfosArray, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArray(com.zaltatro.common.filemanager.entity.KGFileDownloadInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the file behind a flag and returns a boolean; the file is not read back.
	     */
	    @Override public boolean isFileValid(com.zaltatro.common.filemanager.entity.KGFile kgFile) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((kgFile!=null)) {
            _data.writeInt(1);
            kgFile.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isFileValid, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a long array and returns the KGFile array built from the reply.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFile[] getFilesArray(long[] ids) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFile[] _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLongArray(ids);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getFilesArray, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArray(com.zaltatro.common.filemanager.entity.KGFile.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String and returns a KGFile or null.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.KGFile findFileByPath(java.lang.String path) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.KGFile _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_findFileByPath, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.KGFile.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends only the token and decodes the raw Map the stub wrote.
	     */
	    @Override public java.util.Map getStatusMap() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.Map _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getStatusMap, _data, _reply, 0);
          _reply.readException();
          // Uses this proxy's class loader to resolve any Parcelable or Serializable classes among
          // the map values, and returns a HashMap whatever Map type the service used.
          _result = _reply.readHashMap(getClass().getClassLoader());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one int and returns a typed list of KGDownloadingInfo.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getDownloadingByType(int taskType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadingByType, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGDownloadingInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String and returns a typed list of KGDownloadingInfo.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getDownloadingByName(java.lang.String fitlerStr) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fitlerStr);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getDownloadingByName, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.KGDownloadingInfo.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long and returns a typed list of FileHolder.
	     */
	    @Override public java.util.List<com.zaltatro.common.filemanager.entity.FileHolder> getHoldersById(long fileId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.util.List<com.zaltatro.common.filemanager.entity.FileHolder> _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getHoldersById, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createTypedArrayList(com.zaltatro.common.filemanager.entity.FileHolder.CREATOR);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long and returns a String, possibly null.
	     */
	    @Override public java.lang.String getNameById(long fileId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(fileId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getNameById, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends String, long, String, String in that order; returns a String.
	     */
	    @Override public java.lang.String resolveFileUrl(java.lang.String code, long fileId, java.lang.String bundleKey, java.lang.String hash) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(code);
          _data.writeLong(fileId);
          _data.writeString(bundleKey);
          _data.writeString(hash);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_resolveFileUrl, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void pauseByPath(java.lang.String bundleKey) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_pauseByPath, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends the ResourceTrackerInfo behind a presence flag; void.
	     */
	    @Override public void reportTracker(com.zaltatro.common.filemanager.entity.ResourceTrackerInfo resourceTrackerInfo) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((resourceTrackerInfo!=null)) {
            _data.writeInt(1);
            resourceTrackerInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_reportTracker, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String and returns a TrackerResult or null per the reply flag.
	     */
	    @Override public com.zaltatro.common.filemanager.entity.TrackerResult getTrackerResult(java.lang.String resourceId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      com.zaltatro.common.filemanager.entity.TrackerResult _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(resourceId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getTrackerResult, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.zaltatro.common.filemanager.entity.TrackerResult.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one String and returns an int.
	     */
	    @Override public int getStatusByName(java.lang.String bundleKey) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getStatusByName, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends only the length of outValues, or -1 for null, never its contents. After the int
	     * result, the reply carries the array the service filled, and it is copied into outValues.
	     * Values already in the caller's array are lost: any slot the service does not set comes
	     * back as 0.
	     */
	    @Override public int fetchLongValues(java.lang.String location, long[] outValues) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          // The -1 marker tells the stub to pass null instead of allocating an array.
          if ((outValues==null)) {
            _data.writeInt(-1);
          }
          else {
            _data.writeInt(outValues.length);
          }
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_fetchLongValues, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Copies into the caller's array in place; Parcel.readLongArray requires the incoming
          // length to equal outValues.length, which holds because the stub sized its array from
          // the length sent above.
          _reply.readLongArray(outValues);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends String, int, boolean as 1 or 0, int, int; void.
	     */
	    @Override public void notifyNetworkState(java.lang.String sdcard, int state, boolean allow, int network, int time) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(sdcard);
          _data.writeInt(state);
          _data.writeInt(((allow)?(1):(0)));
          _data.writeInt(network);
          _data.writeInt(time);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_notifyNetworkState, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String and returns a String.
	     */
	    @Override public java.lang.String getLocalPath(java.lang.String bundleKey) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getLocalPath, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends only the token and returns a boolean.
	     */
	    @Override public boolean isIdle() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isIdle, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends only the token; void.
	     */
	    @Override public void pauseAll() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_pauseAll, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends only the token and returns a boolean.
	     */
	    @Override public boolean isRunning() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      boolean _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_isRunning, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends String, String, long, String in that order; returns a String.
	     */
	    @Override public java.lang.String resolvePath(java.lang.String holder, java.lang.String path, long id, java.lang.String vType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(holder);
          _data.writeString(path);
          _data.writeLong(id);
          _data.writeString(vType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_resolvePath, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends one long; void.
	     */
	    @Override public void pauseTask(long taskId) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(taskId);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_pauseTask, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a String then a long; void.
	     */
	    @Override public void setSize(java.lang.String mTag, long assetSize) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(mTag);
          _data.writeLong(assetSize);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setSize, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a String then a long; void.
	     */
	    @Override public void setProgress(java.lang.String description, long batteryLevel) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(description);
          _data.writeLong(batteryLevel);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_setProgress, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends two Strings and returns the long array from the reply, null if the service
	     * returned null.
	     */
	    @Override public long[] getIdsByName(java.lang.String bundleKey, java.lang.String fileType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      long[] _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _data.writeString(fileType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getIdsByName, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createLongArray();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends two Strings and returns a String.
	     */
	    @Override public java.lang.String getPathByName(java.lang.String bundleKey, java.lang.String fileType) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(bundleKey);
          _data.writeString(fileType);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getPathByName, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends three Strings in order and returns a String.
	     */
	    @Override public java.lang.String resolveName(java.lang.String holder, java.lang.String path, java.lang.String description) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      java.lang.String _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(holder);
          _data.writeString(path);
          _data.writeString(description);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_resolveName, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends a String and the whole byte array, -1 for null; returns an int. The bytes are not
	     * read back.
	     */
	    @Override public int writeData(java.lang.String title, byte[] image) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(title);
          _data.writeByteArray(image);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_writeData, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends the full contents of output, unlike fetchLongValues, which sends only a length.
	     * After the int result, the bytes the service left in its copy are written back into
	     * output in place.
	     */
	    @Override public int readData(java.lang.String location, byte[] output) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          // The whole buffer crosses the process boundary in both directions, so large buffers
          // double the Parcel traffic compared with an out-only array.
          _data.writeByteArray(output);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_readData, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
          // Parcel.readByteArray fills output in place and needs the incoming length to match
          // output.length; the stub writes back the array it read, so the length is the one sent.
          _reply.readByteArray(output);
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	    /**
	     * Sends only the token; void.
	     */
	    @Override public void clearAllTasks() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_clearAllTasks, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void deleteByName(java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_deleteByName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void stopByName(java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_stopByName, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends a String, a String and an int; void.
	     */
	    @Override public void addRecord(java.lang.String hash, java.lang.String path, int source) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(hash);
          _data.writeString(path);
          _data.writeInt(source);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_addRecord, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends one String; void.
	     */
	    @Override public void removeByPath(java.lang.String location) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_removeByPath, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends two Strings in order; void.
	     */
	    @Override public void renameFile(java.lang.String location, java.lang.String status) throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(location);
          _data.writeString(status);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_renameFile, _data, _reply, 0);
          _reply.readException();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	    }
	    /**
	     * Sends only the token and returns an int.
	     */
	    @Override public int getTaskCount() throws android.os.RemoteException
	    {
	      android.os.Parcel _data = android.os.Parcel.obtain();
	      android.os.Parcel _reply = android.os.Parcel.obtain();
	      int _result;
        int _scsl = -1;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _scsl = StackTraceHelper.markTrace(_data);
          remote.transact(FileManagerServiceStub.TRANSACTION_getTaskCount, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
	      }
        finally {
  	      StackTraceHelper.endTrace(_reply, _scsl);
  	      _reply.recycle();
  	      _data.recycle();
	      }
	      return _result;
	    }
	  }
    	
    	
    
    /**
     * Codes are consecutive offsets from IBinder.FIRST_CALL_TRANSACTION, which is 1, so they run
     * from 1 to 102. The stub switches on them and the proxy sends them, so inserting a method in
     * the middle renumbers every later code and both sides must change together.
     */
    static final int TRANSACTION_notifyAppState = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_notifyTaskEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_createDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_findFile = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getFilesByKey = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getDownloadInfos = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getDownloadInfosByHolder = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getDownloadInfo = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getFileByName = (IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * This code's reply carries two Parcelables, the job and then the file sent back, unlike most
     * codes, which return at most one value.
     */
    static final int TRANSACTION_startDownloadJob = (IBinder.FIRST_CALL_TRANSACTION + 9);
    /**
     * One of the codes whose reply sends an argument array back to the caller after the result.
     */
    static final int TRANSACTION_updateFiles = (IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_updateFilesIds = (IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_startDownloadJobFlag = (IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_isTaskActive = (IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_isTaskPaused = (IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_isFileReady = (IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_isHolderNamed = (IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_isSameName = (IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_checkAndFlag = (IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_releaseHolder = (IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_resumeByName = (IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_getDownloadingById = (IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_getDownloadingByHolder = (IBinder.FIRST_CALL_TRANSACTION + 22);
    /**
     * Carries no arguments at all; the request holds only the interface token.
     */
    static final int TRANSACTION_getAllDownloading = (IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_isDownloading = (IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_isNameMatched = (IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_isHolderActive = (IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_setPriority = (IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_clearAll = (IBinder.FIRST_CALL_TRANSACTION + 29);
    static final int TRANSACTION_pauseByName = (IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_attachHolder = (IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_checkHolderPath = (IBinder.FIRST_CALL_TRANSACTION + 32);
    static final int TRANSACTION_checkIds = (IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_checkHolder = (IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_checkHolderStatus = (IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_checkFlags = (IBinder.FIRST_CALL_TRANSACTION + 36);
    static final int TRANSACTION_countFilesByNames = (IBinder.FIRST_CALL_TRANSACTION + 37);
    static final int TRANSACTION_checkNamed = (IBinder.FIRST_CALL_TRANSACTION + 38);
    static final int TRANSACTION_updateTask = (IBinder.FIRST_CALL_TRANSACTION + 39);
    static final int TRANSACTION_updateLongs = (IBinder.FIRST_CALL_TRANSACTION + 40);
    static final int TRANSACTION_removeByName = (IBinder.FIRST_CALL_TRANSACTION + 41);
    static final int TRANSACTION_setTypeForName = (IBinder.FIRST_CALL_TRANSACTION + 42);
    /**
     * One of the codes that carry a live binder instead of data, letting the service call back
     * into the caller.
     */
    static final int TRANSACTION_addCallback = (IBinder.FIRST_CALL_TRANSACTION + 43);
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 44);
    static final int TRANSACTION_removeByType = (IBinder.FIRST_CALL_TRANSACTION + 45);
    /**
     * One of three codes that pass a callback object as a binder.
     */
    static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 46);
    static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 47);
    static final int TRANSACTION_registerObserver = (IBinder.FIRST_CALL_TRANSACTION + 48);
    static final int TRANSACTION_stopAll = (IBinder.FIRST_CALL_TRANSACTION + 49);
    static final int TRANSACTION_getCountByType = (IBinder.FIRST_CALL_TRANSACTION + 50);
    static final int TRANSACTION_bindHolder = (IBinder.FIRST_CALL_TRANSACTION + 51);
    static final int TRANSACTION_setPathForType = (IBinder.FIRST_CALL_TRANSACTION + 52);
    static final int TRANSACTION_setStringByType = (IBinder.FIRST_CALL_TRANSACTION + 53);
    static final int TRANSACTION_getNameByType = (IBinder.FIRST_CALL_TRANSACTION + 54);
    static final int TRANSACTION_cancelByName = (IBinder.FIRST_CALL_TRANSACTION + 55);
    static final int TRANSACTION_getCurrentName = (IBinder.FIRST_CALL_TRANSACTION + 56);
    static final int TRANSACTION_setNameByType = (IBinder.FIRST_CALL_TRANSACTION + 57);
    static final int TRANSACTION_renameByType = (IBinder.FIRST_CALL_TRANSACTION + 58);
    static final int TRANSACTION_isFileHeld = (IBinder.FIRST_CALL_TRANSACTION + 59);
    static final int TRANSACTION_checkAttach = (IBinder.FIRST_CALL_TRANSACTION + 60);
    static final int TRANSACTION_releaseFile = (IBinder.FIRST_CALL_TRANSACTION + 61);
    static final int TRANSACTION_getFileById = (IBinder.FIRST_CALL_TRANSACTION + 62);
    static final int TRANSACTION_isKeyMatched = (IBinder.FIRST_CALL_TRANSACTION + 63);
    static final int TRANSACTION_getFilesByIds = (IBinder.FIRST_CALL_TRANSACTION + 64);
    static final int TRANSACTION_addFile = (IBinder.FIRST_CALL_TRANSACTION + 65);
    static final int TRANSACTION_getDownloadInfosArray = (IBinder.FIRST_CALL_TRANSACTION + 66);
    static final int TRANSACTION_isFileValid = (IBinder.FIRST_CALL_TRANSACTION + 67);
    static final int TRANSACTION_getFilesArray = (IBinder.FIRST_CALL_TRANSACTION + 68);
    static final int TRANSACTION_findFileByPath = (IBinder.FIRST_CALL_TRANSACTION + 69);
    /**
     * The only code whose result is sent as a generic Map through writeValue rather than as a
     * typed Parcelable.
     */
    static final int TRANSACTION_getStatusMap = (IBinder.FIRST_CALL_TRANSACTION + 70);
    static final int TRANSACTION_getDownloadingByType = (IBinder.FIRST_CALL_TRANSACTION + 71);
    static final int TRANSACTION_getDownloadingByName = (IBinder.FIRST_CALL_TRANSACTION + 72);
    static final int TRANSACTION_getHoldersById = (IBinder.FIRST_CALL_TRANSACTION + 73);
    static final int TRANSACTION_getNameById = (IBinder.FIRST_CALL_TRANSACTION + 74);
    static final int TRANSACTION_resolveFileUrl = (IBinder.FIRST_CALL_TRANSACTION + 75);
    static final int TRANSACTION_pauseByPath = (IBinder.FIRST_CALL_TRANSACTION + 76);
    static final int TRANSACTION_reportTracker = (IBinder.FIRST_CALL_TRANSACTION + 77);
    static final int TRANSACTION_getTrackerResult = (IBinder.FIRST_CALL_TRANSACTION + 78);
    static final int TRANSACTION_getStatusByName = (IBinder.FIRST_CALL_TRANSACTION + 79);
    /**
     * One of two codes whose reply sends an array back into an argument: this one sends only the
     * length inward, while readData sends the full contents.
     */
    static final int TRANSACTION_fetchLongValues = (IBinder.FIRST_CALL_TRANSACTION + 80);
    static final int TRANSACTION_notifyNetworkState = (IBinder.FIRST_CALL_TRANSACTION + 81);
    static final int TRANSACTION_getLocalPath = (IBinder.FIRST_CALL_TRANSACTION + 82);
    static final int TRANSACTION_isIdle = (IBinder.FIRST_CALL_TRANSACTION + 83);
    static final int TRANSACTION_pauseAll = (IBinder.FIRST_CALL_TRANSACTION + 84);
    static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 85);
    static final int TRANSACTION_resolvePath = (IBinder.FIRST_CALL_TRANSACTION + 86);
    static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 87);
    static final int TRANSACTION_setSize = (IBinder.FIRST_CALL_TRANSACTION + 88);
    static final int TRANSACTION_setProgress = (IBinder.FIRST_CALL_TRANSACTION + 89);
    static final int TRANSACTION_getIdsByName = (IBinder.FIRST_CALL_TRANSACTION + 90);
    static final int TRANSACTION_getPathByName = (IBinder.FIRST_CALL_TRANSACTION + 91);
    static final int TRANSACTION_resolveName = (IBinder.FIRST_CALL_TRANSACTION + 92);
    static final int TRANSACTION_writeData = (IBinder.FIRST_CALL_TRANSACTION + 93);
    /**
     * The full byte buffer travels both ways under this code.
     */
    static final int TRANSACTION_readData = (IBinder.FIRST_CALL_TRANSACTION + 94);
    static final int TRANSACTION_clearAllTasks = (IBinder.FIRST_CALL_TRANSACTION + 95);
    static final int TRANSACTION_deleteByName = (IBinder.FIRST_CALL_TRANSACTION + 96);
    static final int TRANSACTION_stopByName = (IBinder.FIRST_CALL_TRANSACTION + 97);
    static final int TRANSACTION_addRecord = (IBinder.FIRST_CALL_TRANSACTION + 98);
    static final int TRANSACTION_removeByPath = (IBinder.FIRST_CALL_TRANSACTION + 99);
    static final int TRANSACTION_renameFile = (IBinder.FIRST_CALL_TRANSACTION + 100);
    /**
     * Last code, FIRST_CALL_TRANSACTION + 101; a new method takes + 102 unless the existing
     * numbering is rearranged on both sides.
     */
    static final int TRANSACTION_getTaskCount = (IBinder.FIRST_CALL_TRANSACTION + 101);
  }

	/**
	 * May receive null when the caller passes none, because the argument travels behind a presence
	 * flag.
	 */
	public abstract void notifyAppState(com.zaltatro.common.filemanager.downloadengine.entity.AppStateChange appState) throws android.os.RemoteException;
	
	public abstract void notifyTaskEvent(long msg, int type, java.lang.String reason) throws android.os.RemoteException;
    
	/**
	 * Parameter order here defines each value's wire position, and the proxy's copy of this
	 * signature must write them in the same order.
	 */
	public abstract long createDownloadTask(java.lang.String bundleKey, java.lang.String caller, int module, int privilege, long playlistId, java.lang.String location, java.lang.String md5, java.lang.String fileSha1, java.lang.String description, long fileSize, java.lang.String downloadUrl, java.lang.String shareUrl, java.lang.String fileId, java.lang.String fileFormat) throws android.os.RemoteException;
	
	/**
	 * A null return reaches a remote caller as null through the reply's presence flag.
	 */
	public abstract com.zaltatro.common.filemanager.entity.KGFile findFile(java.lang.String fileHolder, long fileId, int mediaType) throws android.os.RemoteException;
    
	/**
	 * Returning null and returning an empty list stay distinct for a remote caller.
	 */
	public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGFile> getFilesByKey(java.lang.String holderName, long status) throws android.os.RemoteException;
    
	public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> getDownloadInfos(int stage) throws android.os.RemoteException;
	/**
	 * clientName may be null when the caller passes no holder.
	 */
	public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGFileDownloadInfo> getDownloadInfosByHolder(com.zaltatro.common.filemanager.entity.FileHolder clientName) throws android.os.RemoteException;

    public abstract com.zaltatro.common.filemanager.entity.KGFileDownloadInfo getDownloadInfo(java.lang.String fileName) throws android.os.RemoteException;
    public abstract com.zaltatro.common.filemanager.entity.KGFile getFileByName(java.lang.String fileName) throws android.os.RemoteException;
    /**
     * Called through the proxy, fileObject is sent back after the call, so changes made to it here
     * appear in the caller's own object. A non-null return reaches the caller as a new object.
     */
    public abstract com.zaltatro.common.filemanager.KGDownloadJob startDownloadJob(com.zaltatro.common.filemanager.entity.KGFile fileObject, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean dataIntegrityCheck, int downloadMode) throws android.os.RemoteException;
    
    /**
     * Elements of fileObjects changed or replaced here are copied back into the caller's array
     * once the int result has been written. The array length itself cannot change.
     */
    public abstract int updateFiles(com.zaltatro.common.filemanager.entity.KGFile[] fileObjects, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean notifyListeners) throws android.os.RemoteException;
    /**
     * Same write-back of fileObjects as updateFiles; the returned long array is sent before the
     * array goes back.
     */
    public abstract long[] updateFilesIds(com.zaltatro.common.filemanager.entity.KGFile[] fileObjects, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean notifyListeners) throws android.os.RemoteException;
	/**
	 * fileObject is written back to the caller after the call, as in startDownloadJob.
	 */
	public abstract com.zaltatro.common.filemanager.KGDownloadJob startDownloadJobFlag(com.zaltatro.common.filemanager.entity.KGFile fileObject, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean isNoMobileNetwork, boolean isAlbum) throws android.os.RemoteException;
    public abstract boolean isTaskActive(long fileGId) throws android.os.RemoteException;
    
    public abstract boolean isTaskPaused(long fileId, int tag) throws android.os.RemoteException;
    
    public abstract boolean isFileReady(long fileId) throws android.os.RemoteException;
    public abstract boolean isHolderNamed(java.lang.String fileHolder, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
    public abstract boolean isSameName(java.lang.String fileHolder, java.lang.String fileSha1) throws android.os.RemoteException;
    public abstract boolean checkAndFlag(java.lang.String fileHolder, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean insert) throws android.os.RemoteException;
	public abstract void releaseHolder(com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;

	public abstract void resumeByName(java.lang.String fileHolder) throws android.os.RemoteException;
    public abstract com.zaltatro.common.filemanager.entity.KGDownloadingInfo getDownloadingById(long fileId) throws android.os.RemoteException;

    public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getDownloadingByHolder(com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
    public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getAllDownloading() throws android.os.RemoteException;
    public abstract boolean isDownloading(long fileGId) throws android.os.RemoteException;
    public abstract boolean isNameMatched(java.lang.String location, java.lang.String nickName) throws android.os.RemoteException;

    public abstract boolean isHolderActive(com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
    
    /**
     * The boolean return is delivered to the caller; void siblings such as setPriority report only
     * success or an exception.
     */
    public abstract boolean setEnabled(java.lang.String fileHolder, boolean insert) throws android.os.RemoteException;
    
	public abstract void setPriority(long fileGId, int lowPriority) throws android.os.RemoteException;
    
	public abstract void clearAll() throws android.os.RemoteException;
	
	public abstract void pauseByName(java.lang.String fileHolder) throws android.os.RemoteException;
	
	public abstract void attachHolder(long fileId, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
	public abstract boolean checkHolderPath(java.lang.String location, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, java.lang.String location2) throws android.os.RemoteException;
	public abstract boolean checkIds(long[] fileGIds, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
	public abstract boolean checkHolder(long fileGId, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, boolean onlyByCallback) throws android.os.RemoteException;
	
	public abstract boolean checkHolderStatus(com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, int minusClient) throws android.os.RemoteException;
	public abstract boolean checkFlags(int clientFlag, int downloadFlag) throws android.os.RemoteException;
	public abstract int countFilesByNames(com.zaltatro.common.filemanager.entity.FileHolder fileHolderName, java.lang.String[] fileNameList) throws android.os.RemoteException;
	public abstract boolean checkNamed(java.lang.String location, int gid, java.lang.String location2) throws android.os.RemoteException;
	public abstract boolean updateTask(long fileGId, int clientFlag, boolean fileSha1Update, java.lang.String fileSha1NameValue, java.lang.String bundleKeyValue) throws android.os.RemoteException;
	
	/**
	 * fileGIds is passed in only; changes to it here are not returned to the caller.
	 */
	public abstract int updateLongs(long[] fileGIds, int startDate, boolean endOfStream, java.lang.String nameValue) throws android.os.RemoteException;

	public abstract void removeByName(java.lang.String fileNameValue) throws android.os.RemoteException;

	public abstract void setTypeForName(java.lang.String fileName, int page) throws android.os.RemoteException;
    
	/**
	 * callbackMsg is rebuilt from the caller's binder, so calling it from a remote caller crosses
	 * back into that caller's process.
	 */
	public abstract boolean addCallback(int taskType, com.zaltatro.common.filemanager.DownloadListenerHolder callbackMsg, boolean remove) throws android.os.RemoteException;
	public abstract void registerCallback(int taskType, com.zaltatro.common.filemanager.DownloadListenerHolder callbackMsg) throws android.os.RemoteException;
	public abstract void removeByType(int stage) throws android.os.RemoteException;
    
	/**
	 * A remote listener arrives as a fresh wrapper on each call; match later removals by
	 * listener.asBinder rather than by object identity.
	 */
	public abstract void registerListener(com.zaltatro.common.filemanager.FileListener listener) throws android.os.RemoteException;
	/**
	 * The listener here is not the same object as the one passed to registerListener, even for the
	 * same caller; compare asBinder values to find it.
	 */
	public abstract void unregisterListener(com.zaltatro.common.filemanager.FileListener listener) throws android.os.RemoteException;

	/**
	 * observer is a callback reference into the caller, decoded from a binder.
	 */
	public abstract void registerObserver(com.zaltatro.common.filemanager.FileObserver observer) throws android.os.RemoteException;

	public abstract void stopAll() throws android.os.RemoteException;

	public abstract int getCountByType(int clientFlag) throws android.os.RemoteException;

	public abstract void bindHolder(int taskType, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;

	public abstract void setPathForType(int taskType, java.lang.String fileNameValue) throws android.os.RemoteException;
    
	public abstract void setStringByType(int record, java.lang.String fileNameValue) throws android.os.RemoteException;
    
	public abstract java.lang.String getNameByType(int statusName) throws android.os.RemoteException;

	public abstract void cancelByName(java.lang.String fileHolder) throws android.os.RemoteException;

	public abstract java.lang.String getCurrentName() throws android.os.RemoteException;


	public abstract void setNameByType(int statusName, java.lang.String fileNameValue) throws android.os.RemoteException;
    
	public abstract void renameByType(int clientLocation, java.lang.String status) throws android.os.RemoteException;


	public abstract boolean isFileHeld(com.zaltatro.common.filemanager.entity.KGFile fileObject, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
    
	public abstract boolean checkAttach(long fileGId, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;
    

	public abstract boolean releaseFile(long fileGId, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;

	public abstract com.zaltatro.common.filemanager.entity.KGFile getFileById(long fileGId) throws android.os.RemoteException;
	public abstract boolean isKeyMatched(long fileGId, java.lang.String fileHolder) throws android.os.RemoteException;
	public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGFile> getFilesByIds(long[] fileGIds) throws android.os.RemoteException;
	/**
	 * kgFile is passed in only; no part of it is returned to the caller.
	 */
	public abstract void addFile(com.zaltatro.common.filemanager.entity.KGFile kgFile) throws android.os.RemoteException;

	public abstract com.zaltatro.common.filemanager.entity.KGFileDownloadInfo[] getDownloadInfosArray(long hashcode, java.lang.String groupName, com.zaltatro.common.filemanager.entity.FileHolder fileHolderName) throws android.os.RemoteException;

	public abstract boolean isFileValid(com.zaltatro.common.filemanager.entity.KGFile fileObject) throws android.os.RemoteException;

	public abstract com.zaltatro.common.filemanager.entity.KGFile[] getFilesArray(long[] fileGIds) throws android.os.RemoteException;

	public abstract com.zaltatro.common.filemanager.entity.KGFile findFileByPath(java.lang.String location) throws android.os.RemoteException;
	
	/**
	 * Every key and value must be a type Parcel.writeValue can encode, or building the reply
	 * fails. The caller always receives a HashMap.
	 */
	public abstract java.util.Map getStatusMap() throws android.os.RemoteException;

	public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getDownloadingByType(int type) throws android.os.RemoteException;

	public abstract java.util.List<com.zaltatro.common.filemanager.entity.KGDownloadingInfo> getDownloadingByName(java.lang.String hashs) throws android.os.RemoteException;
    
	public abstract java.util.List<com.zaltatro.common.filemanager.entity.FileHolder> getHoldersById(long fileGId) throws android.os.RemoteException;
    
	public abstract java.lang.String getNameById(long fileGId) throws android.os.RemoteException;
    
	/**
	 * Parameter order here fixes the wire layout of String, long, String, String for this call.
	 */
	public abstract java.lang.String resolveFileUrl(java.lang.String messageId, long defaultColor, java.lang.String fileId, java.lang.String phone) throws android.os.RemoteException;
    
	public abstract void pauseByPath(java.lang.String fileHolder) throws android.os.RemoteException;
      
	public abstract void reportTracker(com.zaltatro.common.filemanager.entity.ResourceTrackerInfo resourceTrackerInfo) throws android.os.RemoteException;
    
	public abstract com.zaltatro.common.filemanager.entity.TrackerResult getTrackerResult(java.lang.String resourceId) throws android.os.RemoteException;
    
	public abstract int getStatusByName(java.lang.String fileHolder) throws android.os.RemoteException;
	
	/**
	 * anotherArray arrives zero-filled with the length of the caller's array, or null when the
	 * caller passed null. Only what is stored in it here reaches the caller, overwriting the
	 * caller's previous contents.
	 */
	public abstract int fetchLongValues(java.lang.String location, long[] anotherArray) throws android.os.RemoteException;
    
	public abstract void notifyNetworkState(java.lang.String fileHolder, int uid, boolean isMounted, int mountableExtStorage, int mountedStorage) throws android.os.RemoteException;
    
    public abstract java.lang.String getLocalPath(java.lang.String fileHolder) throws android.os.RemoteException;
    
    public abstract boolean isIdle() throws android.os.RemoteException;
    
	public abstract void pauseAll() throws android.os.RemoteException;

    public abstract boolean isRunning() throws android.os.RemoteException;
    
    public abstract java.lang.String resolvePath(java.lang.String externalFile, java.lang.String file, long defaultValue, java.lang.String name) throws android.os.RemoteException;

    public abstract void pauseTask(long fileGId) throws android.os.RemoteException;
    
    public abstract void setSize(java.lang.String MTagKey, long fileSizeKey) throws android.os.RemoteException;
    
    public abstract void setProgress(java.lang.String MTagKey, long tasksSize) throws android.os.RemoteException;
    
    public abstract long[] getIdsByName(java.lang.String location, java.lang.String fileSha1Name) throws android.os.RemoteException;
    
    public abstract java.lang.String getPathByName(java.lang.String fileSha1, java.lang.String assetId) throws android.os.RemoteException;
    
    public abstract java.lang.String resolveName(java.lang.String name, java.lang.String holder, java.lang.String fileFormat) throws android.os.RemoteException;

    /**
     * fileBuffer is passed in only; changes to it here do not reach the caller.
     */
    public abstract int writeData(java.lang.String location, byte[] fileBuffer) throws android.os.RemoteException;
    
    /**
     * fileBuffer arrives with the caller's contents, and whatever it holds when this returns is
     * copied back into the caller's array after the int result.
     */
    public abstract int readData(java.lang.String location, byte[] fileBuffer) throws android.os.RemoteException;
    
    public abstract void clearAllTasks() throws android.os.RemoteException;
    
    public abstract void deleteByName(java.lang.String location) throws android.os.RemoteException;
    
    public abstract void stopByName(java.lang.String location) throws android.os.RemoteException;
    
    public abstract void addRecord(java.lang.String location, java.lang.String callback, int status) throws android.os.RemoteException;
    
    public abstract void removeByPath(java.lang.String path) throws android.os.RemoteException;

    public abstract void renameFile(java.lang.String path, java.lang.String renamePath) throws android.os.RemoteException;
    
    /**
     * An int result delivered after the reply header; there are no arguments.
     */
    public abstract int getTaskCount() throws android.os.RemoteException;

}
