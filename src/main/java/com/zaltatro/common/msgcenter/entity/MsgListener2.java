package com.zaltatro.common.msgcenter.entity;

import android.os.RemoteException;

/**
 * The base of the app's message listeners (MsgCenterManager.registerListener): every callback of
 * ItemInfo does nothing here, so a listener overrides only the ones it wants. The service calls
 * them on a binder thread.
 */
public class MsgListener2 extends ItemInfo.Stub {

    @Override
    public int getPriority() throws RemoteException {
        return 0;
    }

    /** This listener object's identity, the same through every binder proxy that reaches it. */
    @Override
    public int getId() throws RemoteException {
        return System.identityHashCode(this);
    }

    @Override
    public int onNewMsgs(MsgEntity[] msgs, boolean hasMore, int type) throws RemoteException {
        return 0;
    }

    @Override
    public int onMsgPreSent(long msgId, MsgEntity msg, int state) throws RemoteException {
        return 0;
    }

    @Override
    public int onMsgSent(long msgId, MsgEntity msg, boolean success, int errorCode, String errorMsg, int state)
            throws RemoteException {
        return 0;
    }

    @Override
    public void onMsgDeleted(MsgEntity[] msgs) throws RemoteException {
    }

    @Override
    public void onAsyncFetchResult(MsgListEntity result) throws RemoteException {
    }

    @Override
    public void onReconnectTagDone(MsgEntity[] msgs) throws RemoteException {
    }

    @Override
    public void onReconnectAllDone(String[] tags) throws RemoteException {
    }

    @Override
    public void onMultiList(MsgMultiListEntity result) throws RemoteException {
    }

    /**
     * Whether a listener called before this one already took the flag for the messages: the state
     * is the OR of the flags that the earlier listeners returned.
     */
    protected boolean checkState(int flag, int state) {
        return (state & flag) != 0;
    }

    /** The kuqun groups that got an echo message; a listener that shows them overrides this. */
    public void onEchoMsg(String[] groupIds) throws RemoteException {
    }

    @Override
    public void onPushState(boolean success, String reason) throws RemoteException {
    }

    @Override
    public void onConnected() throws RemoteException {
    }

    @Override
    public void onMsgFromSelf(boolean isRecv, String json) throws RemoteException {
    }
}
