package com.zaltatro.common.msgcenter.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The listener that the app registers with the message service (MsgManagerService.registerListener)
 * for a message tag: the service tells it of new, sent and deleted messages, fetch results and the
 * push connection's state. It travels as a binder, so the service, in its own process, calls back
 * through Proxy; the app implements it through Stub (MsgListener2). The Stub reads the arguments in
 * the order the Proxy writes them, one transaction code a method.
 */
public interface ItemInfo extends IInterface {

    /** Listeners of a tag are told in the order of their priority, the highest first. */
    int getPriority() throws RemoteException;

    /** The listener's identity on its side: a listener registered twice for a tag is kept once. */
    int getId() throws RemoteException;

    /** New messages arrived for the tag; the result is the listener's own count of them. */
    int onNewMsgs(MsgEntity[] msgs, boolean hasMore, int type) throws RemoteException;

    /** A message the user sends is about to go out under its temporary id. */
    int onMsgPreSent(long msgId, MsgEntity msg, int state) throws RemoteException;

    /** A message the user sent went out (success) or failed with the server's code and text. */
    int onMsgSent(long msgId, MsgEntity msg, boolean success, int errorCode, String errorMsg, int state)
            throws RemoteException;

    void onMsgDeleted(MsgEntity[] msgs) throws RemoteException;

    /** A page of the tag's messages that was asked for without waiting. */
    void onAsyncFetchResult(MsgListEntity result) throws RemoteException;

    /** The messages the tag missed while the push connection was down. */
    void onReconnectTagDone(MsgEntity[] msgs) throws RemoteException;

    /** Every tag (tags) has fetched what it missed while the push connection was down. */
    void onReconnectAllDone(String[] tags) throws RemoteException;

    /** Messages fetched for several tags at once. */
    void onMultiList(MsgMultiListEntity result) throws RemoteException;

    void onPushState(boolean success, String reason) throws RemoteException;

    void onConnected() throws RemoteException;

    /** A message that the same user sent from another device (isRecv) or from here. */
    void onMsgFromSelf(boolean isRecv, String json) throws RemoteException;

    abstract class Stub extends Binder implements ItemInfo {
        private static final String DESCRIPTOR = "com.zaltatro.common.msgcenter.entity.ItemInfo";
        static final int GET_PRIORITY = 1;
        static final int ON_NEW_MSGS = 2;
        static final int ON_MSG_PRE_SENT = 3;
        static final int ON_MSG_SENT = 4;
        static final int ON_MSG_DELETED = 5;
        static final int ON_ASYNC_FETCH_RESULT = 6;
        static final int ON_RECONNECT_TAG_DONE = 7;
        static final int ON_RECONNECT_ALL_DONE = 8;
        static final int ON_PUSH_STATE = 9;
        static final int ON_CONNECTED = 10;
        static final int ON_MSG_FROM_SELF = 11;
        static final int ON_MULTI_LIST = 12;
        static final int GET_ID = 13;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local listener for a binder of this process, else a Proxy to the remote one; null for null. */
        public static ItemInfo asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ItemInfo) {
                return (ItemInfo) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < GET_PRIORITY || code > GET_ID) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = 0;
            switch (code) {
                case GET_PRIORITY:
                    result = getPriority();
                    break;
                case GET_ID:
                    result = getId();
                    break;
                case ON_NEW_MSGS:
                    result = onNewMsgs(data.createTypedArray(MsgEntity.CREATOR), data.readInt() != 0, data.readInt());
                    break;
                case ON_MSG_PRE_SENT:
                    result = onMsgPreSent(data.readLong(), read(data, MsgEntity.CREATOR), data.readInt());
                    break;
                case ON_MSG_SENT:
                    result = onMsgSent(data.readLong(), read(data, MsgEntity.CREATOR), data.readInt() != 0,
                            data.readInt(), data.readString(), data.readInt());
                    break;
                case ON_MSG_DELETED:
                    onMsgDeleted(data.createTypedArray(MsgEntity.CREATOR));
                    break;
                case ON_ASYNC_FETCH_RESULT:
                    onAsyncFetchResult(read(data, MsgListEntity.CREATOR));
                    break;
                case ON_RECONNECT_TAG_DONE:
                    onReconnectTagDone(data.createTypedArray(MsgEntity.CREATOR));
                    break;
                case ON_RECONNECT_ALL_DONE:
                    onReconnectAllDone(data.createStringArray());
                    break;
                case ON_MULTI_LIST:
                    onMultiList(read(data, MsgMultiListEntity.CREATOR));
                    break;
                case ON_PUSH_STATE:
                    onPushState(data.readInt() != 0, data.readString());
                    break;
                case ON_CONNECTED:
                    onConnected();
                    break;
                default:
                    onMsgFromSelf(data.readInt() != 0, data.readString());
                    break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static <T> T read(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        private static void write(Parcel data, Parcelable value) {
            if (value == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                value.writeToParcel(data, 0);
            }
        }

        /** Calls a listener that lives in another process; each call waits for its answer. */
        private static class Proxy implements ItemInfo {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call and gives the listener's int answer (0 for the void methods). */
            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPriority() throws RemoteException {
                return call(GET_PRIORITY, start());
            }

            @Override
            public int getId() throws RemoteException {
                return call(GET_ID, start());
            }

            @Override
            public int onNewMsgs(MsgEntity[] msgs, boolean hasMore, int type) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(msgs, 0);
                data.writeInt(hasMore ? 1 : 0);
                data.writeInt(type);
                return call(ON_NEW_MSGS, data);
            }

            @Override
            public int onMsgPreSent(long msgId, MsgEntity msg, int state) throws RemoteException {
                Parcel data = start();
                data.writeLong(msgId);
                write(data, msg);
                data.writeInt(state);
                return call(ON_MSG_PRE_SENT, data);
            }

            @Override
            public int onMsgSent(long msgId, MsgEntity msg, boolean success, int errorCode, String errorMsg,
                                 int state) throws RemoteException {
                Parcel data = start();
                data.writeLong(msgId);
                write(data, msg);
                data.writeInt(success ? 1 : 0);
                data.writeInt(errorCode);
                data.writeString(errorMsg);
                data.writeInt(state);
                return call(ON_MSG_SENT, data);
            }

            @Override
            public void onMsgDeleted(MsgEntity[] msgs) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(msgs, 0);
                call(ON_MSG_DELETED, data);
            }

            @Override
            public void onAsyncFetchResult(MsgListEntity result) throws RemoteException {
                Parcel data = start();
                write(data, result);
                call(ON_ASYNC_FETCH_RESULT, data);
            }

            @Override
            public void onReconnectTagDone(MsgEntity[] msgs) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(msgs, 0);
                call(ON_RECONNECT_TAG_DONE, data);
            }

            @Override
            public void onReconnectAllDone(String[] tags) throws RemoteException {
                Parcel data = start();
                data.writeStringArray(tags);
                call(ON_RECONNECT_ALL_DONE, data);
            }

            @Override
            public void onMultiList(MsgMultiListEntity result) throws RemoteException {
                Parcel data = start();
                write(data, result);
                call(ON_MULTI_LIST, data);
            }

            @Override
            public void onPushState(boolean success, String reason) throws RemoteException {
                Parcel data = start();
                data.writeInt(success ? 1 : 0);
                data.writeString(reason);
                call(ON_PUSH_STATE, data);
            }

            @Override
            public void onConnected() throws RemoteException {
                call(ON_CONNECTED, start());
            }

            @Override
            public void onMsgFromSelf(boolean isRecv, String json) throws RemoteException {
                Parcel data = start();
                data.writeInt(isRecv ? 1 : 0);
                data.writeString(json);
                call(ON_MSG_FROM_SELF, data);
            }
        }
    }
}
