/*
 * Defines a Binder callback contract for party-play sync events, with a Stub that receives calls
 * and a Proxy that sends them to another process. A Proxy method writes the interface token and
 * its arguments into a Parcel in a fixed order, then transacts with a numeric code. On the
 * receiving side the Stub reads the token and arguments back in the same order and calls the
 * matching method on the concrete implementation. It then writes a no-exception reply. Both ends
 * must agree on the descriptor string, the codes and the order of arguments. StackTraceHelper
 * hooks run around every transaction on both sides.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;

/**
 * Every callback declares RemoteException because a caller holding a Proxy is reaching another
 * process through Binder.
 */
public interface PartyListener extends IInterface {
	public void onMessage(long playerid, int mtid, String pack) throws RemoteException;

	public void onNotice(long playerid, int customid, String pack) throws RemoteException;

	public void onStatus(long playerid, int status, String ip_port) throws RemoteException;

	public void onFlags(boolean stream, boolean full, boolean privace) throws RemoteException;

	public void onEvent(long playerid, int event_id, String pack) throws RemoteException;

	public void onTimeUpdate(int current_sec, long system_time, long play_time) throws RemoteException;

	public void onDetails(int current_sec, long system_time, long play_time, String songname, String next_songname) throws RemoteException;

	public void onToggle(long playerid, int toggle_id, boolean isOPen) throws RemoteException;

	public static abstract class Stub extends Binder implements PartyListener {
		/**
		 * Descriptor written as the interface token by every Proxy call and checked by
		 * enforceInterface in the Stub; a mismatch makes enforceInterface throw, so both processes
		 * must use the same string.
		 */
		private static final String IPartyListener = "com.zaltatro.common.player.syncplayer.IPartyListener";
		/**
		 * Transaction codes shared by Proxy and Stub; they start at 1, which is
		 * IBinder.FIRST_CALL_TRANSACTION, and each must map to the same method on both ends.
		 */
		private static final int TRANSACTION_ONMESSAGE = 1;
		private static final int TRANSACTION_ONNOTICE = 2;
		private static final int TRANSACTION_ONSTATUS = 3;
		private static final int TRANSACTION_ONFLAGS = 4;
		private static final int TRANSACTION_ONEVENT = 5;
		private static final int TRANSACTION_ONTIME = 6;
		private static final int TRANSACTION_ONDETAILS = 7;
		private static final int TRANSACTION_TTOGGLE = 8;

		public Stub() {
			// Registers this object under the descriptor so queryLocalInterface in the same
			// process finds it.
			this.attachInterface(this, IPartyListener);
		}

		/**
		 * A null binder gives null; a binder living in this process returns the Stub itself so
		 * calls skip parceling; any other binder is wrapped in a Proxy.
		 */
		public static PartyListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface(IPartyListener);
			if (((iin != null) && (iin instanceof PartyListener))) {
				return ((PartyListener) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// The helper runs only after handleTransaction has filled the reply, so it sees the
			// finished reply Parcel.
			boolean ret = handleTransaction(code,data,reply,flags);
			StackTraceHelper.onTransactDone(code, reply);
			return ret;
		}
		private boolean handleTransaction(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
				// Descriptor query from the framework, answered without enforceInterface because
				// the caller does not send a token for it.
				case INTERFACE_TRANSACTION: {
					reply.writeString(IPartyListener);
					return true;
				}
				case TRANSACTION_ONMESSAGE: {
					// The token sits at the start of the Parcel, so it must be checked before any
					// argument is read.
					data.enforceInterface(IPartyListener);
					long _arg0;
					_arg0 = data.readLong();
					int _arg1;
					_arg1 = data.readInt();
					String _arg2;
					_arg2 = data.readString();
					// Called after all arguments are consumed and before the implementation runs.
					StackTraceHelper.onArgumentsRead(data);
					this.onMessage(_arg0, _arg1, _arg2);
					// Marks success in the reply; the Proxy's readException consumes this header.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ONNOTICE: {
					data.enforceInterface(IPartyListener);
					long _arg0;
					_arg0 = data.readLong();
					int _arg1;
					_arg1 = data.readInt();
					String _arg2;
					_arg2 = data.readString();
					StackTraceHelper.onArgumentsRead(data);
					this.onNotice(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ONSTATUS: {
					data.enforceInterface(IPartyListener);
					long _arg0;
					_arg0 = data.readLong();
					int _arg1;
					_arg1 = data.readInt();
					String _arg2;
					_arg2 = data.readString();
					StackTraceHelper.onArgumentsRead(data);
					this.onStatus(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ONFLAGS: {
					data.enforceInterface(IPartyListener);
					boolean _arg0;
					// Booleans travel as ints; any nonzero value reads as true, and the Proxy
					// writes 1 or 0.
					_arg0 = 0 != data.readInt();
					boolean _arg1;
					_arg1 = 0 != data.readInt();
					boolean _arg2;
					_arg2 = 0 != data.readInt();
					StackTraceHelper.onArgumentsRead(data);
					this.onFlags(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ONEVENT: {
					data.enforceInterface(IPartyListener);
					long _arg0;
					_arg0 = data.readLong();
					int _arg1;
					_arg1 = data.readInt();
					String _arg2;
					_arg2 = data.readString();
					StackTraceHelper.onArgumentsRead(data);
					this.onEvent(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ONTIME: {
					data.enforceInterface(IPartyListener);
					int _arg0;
					// Read order int, long, long must mirror the Proxy's write order exactly;
					// reading a long where an int was written would shift every later value.
					_arg0 = data.readInt();
					long _arg1;
					_arg1 = data.readLong();
					long _arg2;
					_arg2 = data.readLong();
					StackTraceHelper.onArgumentsRead(data);
					this.onTimeUpdate(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_ONDETAILS: {
					data.enforceInterface(IPartyListener);
					int _arg0;
					_arg0 = data.readInt();
					long _arg1;
					_arg1 = data.readLong();
					long _arg2;
					_arg2 = data.readLong();
					String _arg3;
					// readString yields null when the sender wrote a null string, so song names
					// may arrive null.
					_arg3 = data.readString();
					String _arg4;
					_arg4 = data.readString();
					StackTraceHelper.onArgumentsRead(data);
					this.onDetails(_arg0, _arg1, _arg2, _arg3, _arg4);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_TTOGGLE: {
					data.enforceInterface(IPartyListener);
					long _arg0;
					_arg0 = data.readLong();
					int _arg1;
					_arg1 = data.readInt();
					boolean _arg2;
					_arg2 = 0 != data.readInt();
					StackTraceHelper.onArgumentsRead(data);
					this.onToggle(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall through to Binder.onTransact, which serves the framework's own
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}


		/**
		 * Client-side implementation that sends every callback over the held binder; each call
		 * passes flags 0, so it blocks until the remote method finishes.
		 */
		private static class Proxy implements PartyListener {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onMessage(long playerid, int mtid, String pack)
					throws RemoteException {
				// Both Parcels come from a shared pool and are recycled in the finally block on
				// every path, including when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				// Starts at -1 so afterTransact still gets a value if a write throws before
				// beforeTransact returns.
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeLong(playerid);
					data.writeInt(mtid);
					data.writeString(pack);
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONMESSAGE, data, reply, 0);
					// Rethrows any exception the remote side recorded in the reply instead of it
					// being lost.
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onNotice(long playerid, int customid, String pack)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeLong(playerid);
					data.writeInt(customid);
					data.writeString(pack);
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONNOTICE, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onStatus(long playerid, int status, String ip_port)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeLong(playerid);
					data.writeInt(status);
					data.writeString(ip_port);
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONSTATUS, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onFlags(boolean stream, boolean full, boolean privace)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					// Booleans are sent as 1 or 0 to match the Stub's nonzero test.
					data.writeInt(((stream) ? (1) : (0)));
					data.writeInt(((full) ? (1) : (0)));
					data.writeInt(((privace) ? (1) : (0)));
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONFLAGS, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onEvent(long playerid, int event_id, String pack)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeLong(playerid);
					data.writeInt(event_id);
					data.writeString(pack);
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONEVENT, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onTimeUpdate(int current_sec, long system_time,
					long play_time) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeInt(current_sec);
					data.writeLong(system_time);
					data.writeLong(play_time);
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONTIME, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onDetails(int current_sec, long system_time,
					long play_time, String songname, String next_songname)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeInt(current_sec);
					data.writeLong(system_time);
					data.writeLong(play_time);
					data.writeString(songname);
					data.writeString(next_songname);
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_ONDETAILS, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onToggle(long playerid, int toggle_id, boolean isOPen)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int callerUid = -1;
				try {
					data.writeInterfaceToken(IPartyListener);
					data.writeLong(playerid);
					data.writeInt(toggle_id);
					// Same 1/0 encoding, read back by the Stub as nonzero.
					data.writeInt(((isOPen) ? (1) : (0)));
					callerUid = StackTraceHelper.beforeTransact(data);
					remote.transact(TRANSACTION_TTOGGLE, data, reply, 0);
					reply.readException();
				} finally {
					StackTraceHelper.afterTransact(reply,callerUid);
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
